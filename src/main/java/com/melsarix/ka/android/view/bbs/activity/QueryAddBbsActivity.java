/*
 * Composes and posts a forum topic with a title, content, up to three tag toggles and up to three
 * images. Images come back from the photo picker through onActivityResult; showImage puts each one
 * in the first hidden slot and records its path in imagePaths. Submit validates the text, shows a
 * progress dialog and hands off to submitContext on a background thread. That method compresses
 * and uploads the visible images, collects the returned server paths, then posts the topic with
 * the selected tags. Slot visibility decides which images are sent, and the six flags plus
 * shoseNumber hold the tag selection that both the click handlers and submitContext read.
 */
package com.melsarix.ka.android.view.bbs.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.FileUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow_;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_query_addbbs)
public class QueryAddBbsActivity extends BaseActivity {
	/**
	 * Relative paths appended to getBaseUrl(): this one is for the topic post, the next for the
	 * image upload.
	 */
	private static final String ADD_BBS_URL = "/bbs/sendTopic";
	private static final String ADD_BBS_IMAGE_URL = "/kaFile/bbsImage";
	@ViewById
	Button choseSB;
	@ViewById
	Button choseGJJ;
	@ViewById
	Button choseTL;
	@ViewById
	EditText bbsContent;
	@ViewById
	EditText bbsTitle;
	@ViewById
	Button choseJY;
	@ViewById
	Button choseZX;
	@ViewById
	TextView submit;
	@ViewById
	RelativeLayout showImageLayout1;
	@ViewById
	RelativeLayout showImageLayout2;
	@ViewById
	RelativeLayout showImageLayout3;
	@ViewById
	ImageButton showImage1;
	@ViewById
	ImageButton showImage2;
	@ViewById
	ImageButton showImage3;
	@ViewById
	ImageButton choseImage;
	
	@ViewById
	LinearLayout addHeaderBack;
	
	@ViewById
	LinearLayout showImage;
	@ViewById
	Button choseQZ;
	
	@Bean
	ToastUtils toastUtils;
	
	SweetAlertDialog dialog;
	
	@ViewById
	TextView delImage1;
	@ViewById
	TextView delImage2;
	@ViewById
	TextView delImage3;
	/**
	 * Count of selected tag buttons. The toggle handlers keep it equal to the number of true flags
	 * below and stop it from rising past 3.
	 */
	int shoseNumber = 0;
	/**
	 * Each flag marks whether its tag button is selected. submitContext reads them in a fixed
	 * order (SB, GJJ, ZX, JY, TL, QZ), whatever order they were clicked in.
	 */
	boolean zxFlag;
	boolean jyFlag;
	boolean tlFlag;
	boolean gjjFlag;
	boolean sbFlag;
	boolean qzFlag;
	/**
	 * Number of image slots shown; the picker button is hidden while it is 3.
	 */
	int imageNumber = 0;
	/**
	 * Maps slot keys "1", "2" and "3" to local image paths. showImage writes an entry and
	 * submitContext reads it to build cache filenames. Hiding a slot leaves its entry in place,
	 * and refilling the slot overwrites it.
	 */
	Map<String,String> imagePaths = new HashMap<String,String>();

	@Override
	@AfterViews
	public void init() {
		super.init();
		addEvents();
	}

	private void addEvents() {
		choseImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the picker without finishing this screen. The chosen path comes back
				// through onActivityResult.
				doActivity(SelectPhotoPopupWindow_.class, false);
			}
		});

		// Each tag toggle follows the same rules. A selected tag is cleared and the count drops.
		// Otherwise the click is refused with a toast at 3 selected, or the tag is selected.
		// Example: with SB, GJJ and ZX selected (count 3), tapping JY only toasts; tapping GJJ
		// first brings the count to 2, and then JY can be selected.
		choseSB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sbFlag == true){
					choseSB.setTextColor(Color.parseColor("#000000"));
					choseSB.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					sbFlag = false;
					return;
				}
				// The deselect branch runs first, so a selected tag can still be cleared when the
				// limit is reached.
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				sbFlag = true;
				choseSB.setTextColor(Color.parseColor("#ffffff"));
				// Selection swaps the drawable for a solid colour. Deselecting restores the
				// drawable, which also brings back the unselected look.
				choseSB.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});

		// Same toggle rules as choseSB, driven by gjjFlag.
		choseGJJ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (gjjFlag == true){
					choseGJJ.setTextColor(Color.parseColor("#000000"));
					choseGJJ.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					gjjFlag = false;
					return;
				}
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				gjjFlag = true;
				choseGJJ.setTextColor(Color.parseColor("#ffffff"));
				choseGJJ.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});

		// Same toggle rules, driven by zxFlag.
		choseZX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (zxFlag == true){
					choseZX.setTextColor(Color.parseColor("#000000"));
					choseZX.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					zxFlag = false;
					return;
				}
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				zxFlag = true;
				choseZX.setTextColor(Color.parseColor("#ffffff"));
				choseZX.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});

		// Same toggle rules, driven by jyFlag.
		choseJY.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (jyFlag == true){
					choseJY.setTextColor(Color.parseColor("#000000"));
					choseJY.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					jyFlag = false;
					return;
				}
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				jyFlag = true;
				choseJY.setTextColor(Color.parseColor("#ffffff"));
				choseJY.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});

		// Same toggle rules, driven by tlFlag.
		choseTL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tlFlag == true){
					choseTL.setTextColor(Color.parseColor("#000000"));
					choseTL.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					tlFlag = false;
					return;
				}
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				tlFlag = true;
				choseTL.setTextColor(Color.parseColor("#ffffff"));
				choseTL.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});
		// Tapping a shown image removes it from the post. The picker button comes back only when
		// all three slots were full before the decrement: 3 becomes 2 and the picker reappears,
		// while 2 becomes 1 with no change. A hidden slot is skipped by submitContext and is the
		// first one refilled by showImage.
		showImageLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				if (imageNumber == 3){
					choseImage.setVisibility(View.VISIBLE);
				}
				imageNumber --;
			}
		});
		showImageLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				if (imageNumber == 3){
					choseImage.setVisibility(View.VISIBLE);
				}
				imageNumber --;
				
			}
		});
		showImageLayout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				if (imageNumber == 3){
					choseImage.setVisibility(View.VISIBLE);
				}
				imageNumber --;
				
			}
		});
		
		// Same toggle rules, driven by qzFlag.
		choseQZ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (qzFlag == true){
					choseQZ.setTextColor(Color.parseColor("#000000"));
					choseQZ.setBackgroundResource(R.drawable.chose_tag_button_click);
					shoseNumber--;
					qzFlag = false;
					return;
				}
				if (shoseNumber >= 3) {
					toastUtils.showToast("最多只能选择3个标签.");
					return;
				}
				shoseNumber++;
				qzFlag = true;
				choseQZ.setTextColor(Color.parseColor("#ffffff"));
				choseQZ.setBackgroundColor(Color.parseColor("#ff6156"));
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed first, so text made only of whitespace counts as empty.
				// The title is checked before the content.
				String content = bbsContent.getEditableText().toString().trim();
				String title = bbsTitle.getEditableText().toString().trim();
				if (StringUtils.isEmpty(title)){
					Toast.makeText(QueryAddBbsActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isEmpty(content)){
					Toast.makeText(QueryAddBbsActivity.this, "请填写你要发表的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// progress-style dialog
				dialog = new SweetAlertDialog(QueryAddBbsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("发布中...");
				dialog.show();
				
				// @Background makes this return at once; all network and file work happens off the
				// UI thread.
				submitContext(title,content);
				
			}
		});
		
		addHeaderBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Background
	public void submitContext(String title,String content){
		try {
			String result =null;
			String url = null;
			String imageBigUrls="";
			String imageThumUrls="";
			Map<String,File> files = new HashMap<String, File>();
			if (showImageLayout1.getVisibility() == View.VISIBLE){
				// The cache name is "bbs_" plus the slot number plus the original extension, taken
				// from the last dot. Example: "/sdcard/DCIM/a.jpg" in slot 1 becomes "bbs_1.jpg".
				// The compressed copy under the image cache root is sent as multipart part
				// "image1".
				String filename = "bbs_"+1+imagePaths.get("1").substring(imagePaths.get("1").lastIndexOf("."));
				FileUtils.saveAndCompressBbsCacheFile(imagePaths.get("1"), filename);
				files.put("image1", new File(BaseApplication.getImageCacheRoot()+"/"+filename));
			}
			if (showImageLayout2.getVisibility() == View.VISIBLE){
				String filename = "bbs_"+2+imagePaths.get("2").substring(imagePaths.get("2").lastIndexOf("."));
				FileUtils.saveAndCompressBbsCacheFile(imagePaths.get("2"), filename);
				files.put("image2", new File(BaseApplication.getImageCacheRoot()+"/"+filename));
			}
			if (showImageLayout3.getVisibility() == View.VISIBLE){
				String filename = "bbs_"+3+imagePaths.get("3").substring(imagePaths.get("3").lastIndexOf("."));
				FileUtils.saveAndCompressBbsCacheFile(imagePaths.get("3"), filename);
				files.put("image3", new File(BaseApplication.getImageCacheRoot()+"/"+filename));
			}
			
			Log.i("submitContext files==", files+"");
			// One params map serves both requests. The topic fields are added only after the
			// upload, so the upload carries just the base params.
			Map<String,String> params = super.getBaseParams();
			
			// An upload failure is caught here and shown; the topic is still posted, just without images.
			if (!files.isEmpty()){
				try {
					url = super.getBaseUrl() + ADD_BBS_IMAGE_URL;
					result = HttpUtils.doPost(url, params, files, cookie);
					Log.i("submitContext files result==",result+"");
					if (JSONUtils.isSuccess(result)){
						// Each of path1 to path3 in the response data is optional. For each
						// non-empty one, the local cache name and the server file name go to
						// FileUtils.saveBbsCacheFile, and the path is appended to both URL lists,
						// comma-separated. Example: path1 "/u/x1.jpg" and path3 "/u/x3.jpg" give
						// "/u/x1.jpg,/u/x3.jpg".
						if (JSONUtils.getData(result).get("path1") != null && !StringUtils.isEmpty(JSONUtils.getData(result).get("path1").getAsString())) {
							String path = JSONUtils.getData(result).get("path1").getAsString();
							// The server file name is the text after the last slash, so
							// "/img/bbs/abc.jpg" gives "abc.jpg".
							String bigImageName = path.substring(path.lastIndexOf("/")+1);
							String filename = "bbs_"+1+imagePaths.get("1").substring(imagePaths.get("1").lastIndexOf("."));
							FileUtils.saveBbsCacheFile(filename, bigImageName);
							imageBigUrls=path;
							imageThumUrls=path;
							}
							
							if (JSONUtils.getData(result).get("path2") != null && !StringUtils.isEmpty(JSONUtils.getData(result).get("path2").getAsString())) {
								String path = JSONUtils.getData(result).get("path2").getAsString();
							String bigImageName = path.substring(path.lastIndexOf("/")+1);
							String filename = "bbs_"+2+imagePaths.get("2").substring(imagePaths.get("2").lastIndexOf("."));
							FileUtils.saveBbsCacheFile(filename, bigImageName);
								if (StringUtils.isEmpty(imageBigUrls)){
									imageBigUrls=path;
								}else{
									imageBigUrls += "," + path;
								}
								if (StringUtils.isEmpty(imageThumUrls)){
									imageThumUrls=path;
								}else{
									imageThumUrls += "," + path;
								}
							}
							
							if (JSONUtils.getData(result).get("path3") != null && !StringUtils.isEmpty(JSONUtils.getData(result).get("path3").getAsString())) {
								String path = JSONUtils.getData(result).get("path3").getAsString();
								String bigImageName = path.substring(path.lastIndexOf("/")+1);
								String filename = "bbs_"+3+imagePaths.get("3").substring(imagePaths.get("3").lastIndexOf("."));
								FileUtils.saveBbsCacheFile(filename, bigImageName);
								if (StringUtils.isEmpty(imageBigUrls)){
									imageBigUrls=path;
								}else{
									imageBigUrls += "," + path;
								}
								if (StringUtils.isEmpty(imageThumUrls)){
									imageThumUrls=path;
								}else{
									imageThumUrls += "," + path;
								}
							}
					}else{
						toastUtils.showToast("上传图片文件错误,请稍候尝试...");
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					toastUtils.showToast("上传图片文件错误,请稍候尝试...");
				}
			}
			
			url = super.getBaseUrl() + ADD_BBS_URL;
			
			params.put("content",content);
			params.put("title",title);
			// Tags are joined with commas in flag order and stay empty when none is selected.
			// Example: GJJ and TL selected give GJJ's label, a comma, then TL's label. At most
			// three labels appear, because shoseNumber caps the flags.
			String tag = "";
			if (sbFlag){
				tag = "社保";
			}
			if (gjjFlag){
				if (StringUtils.isEmpty(tag)){
					tag = tag + "公积金";
				}else{
					tag = tag + ","+ "公积金";
				}
			}
			if (zxFlag){
				if (StringUtils.isEmpty(tag)){
					tag = tag +"征信";
				}else{
					tag = tag + "," +"征信";
				}
			}
			if (jyFlag){
				if (StringUtils.isEmpty(tag)){
					tag = tag +"建议";
				}else{
					tag = tag + "," +"建议";
				}
			}
			if (tlFlag){
				if (StringUtils.isEmpty(tag)){
					tag = tag +"讨论";
				}else{
					tag = tag + "," +"讨论";
				}
			}
			if (qzFlag){
				if (StringUtils.isEmpty(tag)){
					tag = tag +"求助";
				}else{
					tag = tag + "," +"求助";
				}
			}
			params.put("tag",tag);
				
			// The image fields are sent only when the upload returned at least one path. The big
			// and thumbnail lists always hold the same values.
			if (!StringUtils.isEmpty(imageBigUrls)){
				params.put("imageBigUrls",imageBigUrls);
				params.put("imageThumUrls",imageThumUrls);					
			}	
			
			result = HttpUtils.doPost(url, params, cookie);
			
			// The dialog is dismissed only while the activity is still active.
			if (!this.isFinishing()){
				dialog.dismiss();
			}
			
			Log.i("submitContext result===", result+"");
			
			if (JSONUtils.isSuccess(result)){			
				toastUtils.showToast("发帖成功...");
				Intent intent = getIntent();
				// Result code 3 goes back to the caller with the launching intent before the
				// screen closes.
				setResult(3,intent);
				finish();
			}else{
				// On a server-side failure the server's message is shown, and the form stays
				// filled so the user can try again.
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
					
		} catch (Exception e) {
			// The topic post, image compression or response parsing can all fail. Any such
			// exception dismisses the progress dialog and shows the network-error toast.
			if (!this.isFinishing()){
				dialog.dismiss();
			}
			e.printStackTrace();
			toastUtils.showToast("网络异常,请重试");
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		String imagePath = null;
		
		// The picker reports its source in resultCode. Photo and camera both put the path in the
		// "imagePath" extra, and any other code leaves imagePath null so nothing is shown.
		switch (resultCode) {
		case SelectPhotoPopupWindow.CODE_PHOTO_REQUEST:
			imagePath = intent.getStringExtra("imagePath");
			break;
		case SelectPhotoPopupWindow.CODE_CAMERA_REQUEST:
			imagePath = intent.getStringExtra("imagePath");
			Log.i("CODE_CAMERA_REQUEST imagePath ===", imagePath + "");
			break;
		default:
			break;
		}
		
		if (!StringUtils.isEmpty(imagePath)){
			try{				
				// A failure thrown by showImage is caught here and reported as an image-too-large
				// toast.
				showImage(imagePath);
			}catch(Exception e){
				e.printStackTrace();
				toastUtils.showToast("图片太大，请重新选择");
			}
		}
	}
	
	@UiThread
	public void showImage(String imagePath){
		
		// The image row becomes visible with the first image and is not hidden again here.
		showImage.setVisibility(View.VISIBLE);
		// The first hidden slot is filled; with all three shown, further paths are ignored.
		if (showImageLayout1.getVisibility() != View.VISIBLE){
			imageNumber++;
			imagePaths.put("1", imagePath);
			showImageLayout1.setVisibility(View.VISIBLE);
			showImage1.setImageBitmap(ImageFactory.decodeFile(imagePath));
			showImage1.setScaleType(ScaleType.CENTER_CROP);
		} else if (showImageLayout2.getVisibility() != View.VISIBLE){
			imageNumber++;
			imagePaths.put("2", imagePath);
			showImageLayout2.setVisibility(View.VISIBLE);
			showImage2.setImageBitmap(ImageFactory.decodeFile(imagePath));
			showImage2.setScaleType(ScaleType.CENTER_CROP);
		} else if (showImageLayout3.getVisibility() != View.VISIBLE){
			imageNumber++;
			imagePaths.put("3", imagePath);
			showImageLayout3.setVisibility(View.VISIBLE);
			showImage3.setImageBitmap(ImageFactory.decodeFile(imagePath));
			showImage3.setScaleType(ScaleType.CENTER_CROP);
		} 
		// At three shown images the picker button is hidden. Removing any slot brings it back.
		if (imageNumber == 3){
			choseImage.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back pressed with no repeat closes the screen. Every key, including that one, returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
		}
		return false;
	}

}
