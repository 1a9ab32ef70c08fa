package com.melsarix.ka.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类: 解码、按比例缩小、压缩保存
 */
public class ImageFactory {

    private ImageFactory() {
        throw new AssertionError();
    }

    /**
     * 解码图片文件, 文件不存在或无法解码时返回 null
     * 
     * @param path
     * @return
     */
    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 缩小解码图片文件: 采样率取 2 的幂, 保证宽高都不小于 reqSize 像素;
     * 文件不存在或无法解码时返回 null
     * 
     * @param path
     * @param reqSize
     * @return
     */
    public static Bitmap decodeFile(String path, int reqSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqSize
                && options.outHeight / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按比例缩小图片, 使宽不超过约 pixelW、高不超过约 pixelH (采样率取整); 无法解码时返回 null
     * 
     * @param imgPath
     * @param pixelW
     * @param pixelH
     * @return
     */
    public static Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);
        int be = (int) Math.max(options.outWidth / pixelW, options.outHeight / pixelH);
        if (be <= 0) {
            be = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 按 JPEG 质量压缩图片(每次降 10)直到不超过 maxSize KB, 写入 outPath;
     * 质量降到 0 仍超过时抛出 IOException
     * 
     * @param image
     * @param outPath
     * @param maxSize 单位 KB
     * @throws IOException
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize)
            throws IOException {
        if (image == null) {
            throw new IOException("图片为空");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() / 1024 > maxSize) {
            if (quality <= 0) {
                throw new IOException("图片压缩后仍超过 " + maxSize + "KB");
            }
            os.reset();
            quality = Math.max(quality - 10, 0);
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        writeFile(os.toByteArray(), outPath);
    }

    /**
     * 解码 imgPath 后压缩到不超过 maxSize KB 写入 outPath, needsDelete 时删除原文件
     * 
     * @param imgPath
     * @param outPath
     * @param maxSize 单位 KB
     * @param needsDelete
     * @throws IOException
     */
    public static void compressAndGenImage(String imgPath, String outPath, int maxSize,
            boolean needsDelete) throws IOException {
        Bitmap bitmap = decodeFile(imgPath);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + imgPath);
        }
        compressAndGenImage(bitmap, outPath, maxSize);
        if (needsDelete) {
            new File(imgPath).delete();
        }
    }

    /**
     * 以 JPEG(质量 100) 保存图片
     * 
     * @param bitmap
     * @param outPath
     * @throws IOException
     */
    public static void saveImage(Bitmap bitmap, String outPath) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        writeFile(os.toByteArray(), outPath);
    }

    private static void writeFile(byte[] data, String outPath) throws IOException {
        File file = new File(outPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
