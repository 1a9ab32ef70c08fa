// Stand-in for the app's own server: the RSA key pair it makes at start, for the fields the app sends encrypted.
package com.melsarix.ka.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 密钥对: 公钥以 Base64 的 X.509 编码给 app(AppIndex.publicKey),
 * app 用 "RSA/ECB/PKCS1Padding" 加密, 密文 Base64.
 */
public class Rsa {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final KeyPair keyPair;

    Rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keyPair = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 的 X.509 公钥 */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** 解密 Base64 密文(可含换行), 失败返回 null */
    public String decrypt(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            StubServer.log("cannot decrypt field: " + e);
            return null;
        }
    }
}
