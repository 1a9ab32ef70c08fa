/*
 * Static file helpers that read a whole asset into a string, look up a MIME type from a path's
 * extension, write a bitmap as JPEG, and copy or compress images into the directory returned by
 * BaseApplication.getImageCacheRoot(). Failures are printed or swallowed rather than thrown, so
 * callers get null or simply no file.
 */
package com.melsarix.ka.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.melsarix.ka.android.base.application.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab"; any failure, including a missing
     * asset, returns null.
     */
    public static String getFromAssets(String assetsFile, Context ctx) {
        try {

            InputStreamReader inputReader = new InputStreamReader(ctx.getResources().getAssets().open(assetsFile));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";

            while ((line = bufReader.readLine()) != null) {
                result += line;
            }

            if (bufReader != null) {
                bufReader.close();
            }

            if (inputReader != null) {
                inputReader.close();
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
    
    /**
     * The extension is the text after the last dot, so "img/a.photo.png" gives "png"; a path with
     * no dot is looked up whole, and an unknown extension gives null.
     */
    public static String getMimeType(String filePath){
    	String type;
    	MimeTypeMap mtm = MimeTypeMap.getSingleton();
    	Log.i("getMimeType==",""+filePath);
        String[] parts = filePath.split("\\.");
		type = mtm.getMimeTypeFromExtension(parts[parts.length-1]);
    	return type;
    }
    
    /**
     * Compresses at JPEG quality 80 and creates missing parent directories first; an IOException
     * gives the caller no signal.
     */
    public static void saveFile(Bitmap mBitmap, String path){
    	try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			return;
		}
		
	}
    
    
    /**
     * The logged size uses integer division, so 2047 bytes shows as 1k; the source path is used as
     * given, while the target sits under the image cache root.
     */
    public static void saveAndCompressBbsCacheFile(String fromFileName,String fileName){
    	try{
    		String bbsImagePath=BaseApplication.getImageCacheRoot()+"/"+fileName;
    		
    		File file = new File(fromFileName);
    		Log.i("saveAndCompressBbsCacheFile before size===",""+file.length()/1024+"k");
			
    		ImageFactory.compressAndGenImage(fromFileName, bbsImagePath, 280, false);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    
    public static void saveBbsCacheFile(Bitmap bitmap,String fileName){
    	try{
    		String bbsImagePath=BaseApplication.getImageCacheRoot()+"/"+fileName;
			
    		ImageFactory.saveImage(bitmap, bbsImagePath);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Both names resolve under the image cache root, and the copy runs in 1 KB chunks until read
     * returns no more bytes.
     */
    public static void saveBbsCacheFile(String fromFileName,String fileName){
    	try{
    		String bbsImagePath=BaseApplication.getImageCacheRoot()+"/"+fileName;
    		String bbsImageFromPath=BaseApplication.getImageCacheRoot()+"/"+fromFileName;
    		
			FileInputStream in = new FileInputStream(bbsImageFromPath);
            FileOutputStream out = new FileOutputStream(bbsImagePath);
            byte[] bt = new byte[1024];
            int count;
            while ((count = in.read(bt)) > 0) {
                out.write(bt, 0, count);
            }
            in.close();
            out.close();
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
}
