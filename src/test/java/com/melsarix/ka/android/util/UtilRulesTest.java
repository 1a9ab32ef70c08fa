/*
 * Checks the helpers the screens rely on, each against fixed inputs. RSA output is undone with the
 * matching private key, and the server's JSON envelope is read for status, message and data. Dates
 * are formatted and compared with today, and ID card, name and mobile inputs are validated. Only
 * fileOfNoKnownTypeIsPosted needs the stub server from AppTestSupport; the other tests run on
 * local values alone.
 */
package com.melsarix.ka.android.util;

import com.google.gson.JsonObject;
import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: RSA for passwords, the server's envelope, dates, input checks. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void rsaEncryptsForTheMatchingPrivateKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key with PKCS#1 padding takes at most 117 bytes of plaintext; the test string
        // is 13 bytes in UTF-8 (two 3-byte characters plus seven ASCII ones), well inside that.
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        // RSAUtils takes the public key as Base64 of its encoded form, which getEncoded gives as
        // X.509 for an RSA public key.
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        String sealed = RSAUtils.encrypt("密码pass123", publicKey);

        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decoding with the standard Base64 alphabet and reading the bytes as UTF-8 pins both the
        // text form RSAUtils returns and the charset it encrypts in.
        assertEquals("密码pass123", new String(c.doFinal(Base64.getDecoder().decode(sealed)), "UTF-8"));
    }

    @Test
    public void jsonEnvelopes() {
        // The date carries a trailing millisecond field after the seconds; the last assertion
        // shows it is still parsed and then printed to the minute.
        String ok = "{\"status\":\"1\",\"message\":\"\",\"data\":{\"guaZiInfo\":{\"lastSignDate\":\"2016-03-05 14:07:09 123\"}}}";
        String failed = "{\"status\":\"0\",\"message\":\"密码错误\"}";
        String timeout = "{\"status\":\"302\",\"message\":\"登录超时\"}";
        assertTrue(JSONUtils.isSuccess(ok));
        assertFalse(JSONUtils.isSuccess(failed));
        // Input that is not JSON, and null, give false instead of throwing.
        assertFalse(JSONUtils.isSuccess("<html>"));
        assertFalse(JSONUtils.isSuccess(null));
        assertEquals("密码错误", JSONUtils.getMessage(failed));
        // An envelope with no data member gives null.
        assertNull(JSONUtils.getData(failed));
        // Status 302 is what marks a lost login; a success envelope is not taken as a timeout.
        assertTrue(JSONUtils.pbcLoginTimeout(timeout));
        assertFalse(JSONUtils.pbcLoginTimeout(ok));
        // the data's dates come in the server's format
        JsonObject data = JSONUtils.getData(ok);
        GuaZiInfo info = JSONUtils.fromJson(data.get("guaZiInfo").toString(), GuaZiInfo.class);
        assertEquals("2016-03-05 14:07", DateUtils.getFormatDateOnTime(info.getLastSignDate()));
    }

    @Test
    public void fileOfNoKnownTypeIsPosted() throws Exception {
        // With no extension, the upload's content type cannot be picked from the file name; the
        // stub's /main/loadBanner answering with success shows the multipart post was still built
        // and sent.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo");   // no extension
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar", file);
        assertTrue(JSONUtils.isSuccess(HttpUtils.doPost(AppTestSupport.server().getBaseUrl() + "/main/loadBanner", null, files, null)));
    }

    @Test
    public void dateFormatsAndToday() {
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds, which none of the formats below
        // print.
        cal.set(2016, Calendar.MARCH, 5, 14, 7, 9);
        Date d = cal.getTime();
        assertEquals("2016-03-05", DateUtils.getFormatDate(d));
        assertEquals("20160305", DateUtils.getFormatDate(d, "yyyyMMdd"));
        assertEquals("2016-03-05 14:07", DateUtils.getFormatDateOnTime(d));
        // A null date formats as an empty string rather than failing.
        assertEquals("", DateUtils.getFormatDate(null));
        assertTrue(DateUtils.isTodayTime(new Date()));
        assertFalse(DateUtils.isTodayTime(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        assertFalse(DateUtils.isTodayTime(null));
    }

    @Test
    public void validatorIdCardNameMobile() {
        assertTrue(Validator.isIDCard("11010519491231002X"));
        assertTrue(Validator.isIDCard("11010519491231002x"));
        // The same digits as the first case with only the last character changed, so the check
        // digit alone decides.
        assertFalse(Validator.isIDCard("110105194912310021"));   // wrong check digit
        // The birth date part reads 19490230, so the validator checks the calendar date and not
        // only the digit count.
        assertFalse(Validator.isIDCard("110105194902300028"));   // no 30 February
        // The 15-digit form has a two-digit year (491231 here) and no check digit.
        assertTrue(Validator.isIDCard("110105491231002"));       // 15 digits
        assertTrue(Validator.isChinese("张三"));
        assertFalse(Validator.isChinese("张3"));
        assertFalse(Validator.isChinese(""));
        assertTrue(Validator.isMobile("13812345678"));
        // A mobile number starting 12 is rejected, and ten digits are too few.
        assertFalse(Validator.isMobile("12812345678"));
        assertFalse(Validator.isMobile("1381234567"));
    }
}
