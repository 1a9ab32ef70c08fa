/*
 * Streams a file through an MD5 MessageDigest in 8 KB chunks, so large files are never loaded
 * whole. try-with-resources closes the stream on both the success and the failure path.
 */
package com.melsarix.ka.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件 MD5 工具类
 */
public class MD5FileUtils {

    /**
     * 文件内容的 MD5, 32 位小写十六进制; 文件读取失败返回 null
     * 
     * @param file
     * @return
     */
    public static String getMd5ByFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md5.update(buffer, 0, count);
            }
            // Signum 1 makes the digest a positive number, and %032x restores the leading zeros
            // BigInteger drops; a digest starting with byte 0x0f would otherwise lose its first
            // "0".
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
