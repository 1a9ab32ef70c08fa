/*
 * Bitmap helpers for shrinking and saving photos. The sized decoders first decode only the bounds
 * to pick an inSampleSize, then decode for real. compressAndGenImage re-encodes a bitmap as JPEG
 * at falling quality until it fits a size limit, and only then writes the file. Decoding yields
 * null for missing or undecodable files, while the write paths throw IOException.
 */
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

    /**
     * 解码图片文件, 文件不存在或无法解码时返回 null
     * 
     * @param path
     * @return
     */
    public static Bitmap decodeFile(String path) {
        if (!new File(path).isFile()) {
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
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: 4000x3000 with reqSize 1000 goes to 2 (2000x1500 still fits) but stops before
        // 4, because 3000/4 = 750 < 1000.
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
        // Set before the real decode and kept for it, asking the decoder for RGB_565 output.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false;
        // 小于 1 时按 1 处理
        options.inSampleSize = (int) Math.max(options.outWidth / pixelW, options.outHeight / pixelH);
        // Example: 3000x2000 with pixelW 480 and pixelH 800 gives max(6.25, 2.5), truncated to 6.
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
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Size is counted in whole KB, so 1535 bytes counts as 1. Quality steps through 100, 90,
        // ..., 0, for at most 11 encodes.
        while (os.size() / 1024 > maxSize) {
            // Checked before lowering, so quality 0 is still tried once and quality never goes
            // negative.
            if (quality == 0) {
                throw new IOException("图片压缩后仍超过 " + maxSize + "KB");
            }
            // Drops the previous attempt's bytes before re-encoding.
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        // The file is created only after an encoding within the limit has been found.
        FileOutputStream fos = new FileOutputStream(outPath);
        os.writeTo(fos);
        fos.close();
    }

    /**
     * 解码 imgPath 后压缩到不超过 maxSize KB 写入 outPath (调用者都不删除原文件)
     * 
     * @param imgPath
     * @param outPath
     * @param maxSize 单位 KB
     * @param needsDelete
     * @throws IOException
     */
    public static void compressAndGenImage(String imgPath, String outPath, int maxSize,
            boolean needsDelete) throws IOException {
        // Decodes at full resolution, so the limit is met only by lowering JPEG quality, never by
        // scaling.
        compressAndGenImage(decodeFile(imgPath), outPath, maxSize);
    }

    /**
     * 以 JPEG(质量 100) 保存图片
     * 
     * @param bitmap
     * @param outPath
     * @throws IOException
     */
    public static void saveImage(Bitmap bitmap, String outPath) throws IOException {
        FileOutputStream fos = new FileOutputStream(outPath);
        // Quality 100 with no size limit; use compressAndGenImage when the output must stay under
        // a size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }
}
