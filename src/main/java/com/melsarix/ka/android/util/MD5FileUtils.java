package com.melsarix.ka.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件 MD5 工具类
 */
public class MD5FileUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MD5FileUtils() {
        throw new AssertionError();
    }

    /**
     * 文件内容的 MD5, 32 位小写十六进制; 文件读取失败返回 null
     * 
     * @param file
     * @return
     */
    public static String getMd5ByFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md5.update(buffer, 0, count);
            }
            byte[] digest = md5.digest();
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
