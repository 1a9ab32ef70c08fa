/*
 * Lets the user take a photo or pick one from the gallery, then returns its file path under
 * "imagePath". The result code is the request code, 161 for camera and 160 for gallery. A camera
 * shot is written to the image cache root under a random name kept in fileName, which is saved in
 * instance state so it survives the activity being recreated while the camera is open. Cancelling
 * either source shows a toast and finishes without setting a result.
 */
package com.melsarix.ka.android.view.common.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;

import java.io.File;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.show_chose_photo)
public class SelectPhotoPopupWindow extends Activity
{
	@ViewById
	TextView avatarActive;
	@ViewById
	TextView avatarFromPhoto;
	@ViewById
	TextView avatarCancel;
	@Bean
	ToastUtils toastUtils;
	public static final int CODE_PHOTO_REQUEST = 160;
	public static final int CODE_CAMERA_REQUEST = 161;
	/**
	 * Stays null when no sdcard was found at capture time, which onActivityResult treats as no
	 * file.
	 */
	@InstanceState
	String fileName;

	@AfterViews
	public void init()
	{
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		avatarActive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choseHeadImageFromCameraCapture();
			}

		});
		avatarFromPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choseHeadImageFromGallery();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		this.finish();
		return true;
	}

	private void choseHeadImageFromGallery()
	{
		// ACTION_PICK over external images returns the chosen image's URI in the result's data.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, CODE_PHOTO_REQUEST);

	}

	/**
	 * 拍照获取图片
	 */
	private void choseHeadImageFromCameraCapture()
	{
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (BaseApplication.hasSdcard())
		{
			// A random name per shot keeps captures from overwriting each other, for example
			// "<uuid>.jpg".
			fileName = UUID.randomUUID().toString() + ".jpg";
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BaseApplication.getImageCacheRoot(), fileName)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath = "";
		if (resultCode == Activity.RESULT_CANCELED)
		{
			Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
			finish();
		} else
		{
			if (requestCode == CODE_CAMERA_REQUEST)
			{
					// Without an sdcard the camera was given no file to write, so no path comes back.
					if (fileName == null)
					{
						toastUtils.showToast("没有SDCard!");
						finish();
						return;
					}
					// Rebuilds the same path the camera was told to write to via EXTRA_OUTPUT.
					imagePath = BaseApplication.getImageCacheRoot() + "/" + fileName;
			} else if (requestCode == CODE_PHOTO_REQUEST)
			{
				if (!BaseApplication.hasSdcard())
				{
					toastUtils.showToast("没有SDCard!");
					finish();
					return;
				}
				Uri uri = data.getData();

				// A null or file scheme gives the path directly, and a content scheme is resolved
				// through the DATA column; any other scheme leaves dataPath, and so imagePath,
				// null.
				String scheme = uri.getScheme();
				String dataPath = null;
				if (scheme == null)
				{
					dataPath = uri.getPath();
				} else if (ContentResolver.SCHEME_FILE.equals(scheme))
				{
					dataPath = uri.getPath();
				} else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
				{
					Cursor cursor = getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
					if (null != cursor)
					{
						if (cursor.moveToFirst())
						{
							int index = cursor.getColumnIndex(ImageColumns.DATA);
							// getColumnIndex returns -1 when the column is absent, so the path
							// stays null then.
							if (index > -1)
							{
								dataPath = cursor.getString(index);
							}
						}
						cursor.close();
					}
				}
				imagePath = dataPath;
			}
			
			Log.i("onActivityResult imagePath===","" + imagePath);
			Intent intent = new Intent();
			intent.putExtra("imagePath", imagePath);
			// Using the request code as the result code tells the caller whether the path came
			// from the camera or the gallery.
			this.setResult(requestCode, intent);
			finish();
		}
	}

}
