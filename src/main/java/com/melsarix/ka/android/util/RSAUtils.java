/*
 * Encrypts short strings with the server's RSA public key in one call. The steps run Base64 key,
 * then X.509 spec, then PKCS#1 v1.5 cipher, then Base64 output. Neither the key nor the cipher is
 * cached between calls.
 */
package com.melsarix.ka.android.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密工具类
 */
public class RSAUtils {

    /**
     * 用服务器公钥加密.
     * 格式: publicKey = Base64(X.509 SubjectPublicKeyInfo DER); 返回 Base64(NO_WRAP) 的 RSA/ECB/PKCS1Padding(UTF-8 明文) 密文.
     * 
     * @param data 明文
     * @param publicKey AppIndex.getPublicKey()
     * @return 密文
     */
    public static String encrypt(String data, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding uses 11 bytes, so a 2048-bit key accepts at most 245 bytes of UTF-8
            // input, and each Chinese character takes 3 bytes. Longer data fails in doFinal and
            // surfaces as the RuntimeException below.
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including malformed Base64 or a bad key, is rethrown unchecked with
            // the cause kept.
            throw new RuntimeException("RSA加密失败", e);
        }
    }
}
