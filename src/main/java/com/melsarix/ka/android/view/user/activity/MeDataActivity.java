/*
 * Shows the signed-in user's profile: name, mobile, email and avatar, all read from the app
 * context's UserInfo, plus rows that open the back, photo-picker, email-binding and password
 * screens. The avatar is read from the local header-picture directory when its file exists there.
 * Otherwise it is downloaded from the CDN and saved to that same path. A photo chosen in the
 * picker comes back through onActivityResult, which shows a progress dialog and passes the path to
 * uploadAvatar on a background thread. That method compresses the image onto the avatar file,
 * redraws it, posts it to the server and stores the UserInfo the server returns.
 */
package com.melsarix.ka.android.view.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_data)
public class MeDataActivity extends BaseActivity {

    /**
     * Relative endpoint appended to getBaseUrl() for the multipart avatar upload.
     */
    private static final String AVATAR_UPLOAD_URL = "/kaFile/uploadAvatar";
    /**
     * Path segment placed between getCdnUrl() and the avatar file name when the avatar has to be
     * downloaded.
     */
    private static final String AVARAR_URL = "/avatar/";

    @ViewById
    LinearLayout meHeaderBack, meHeader, myMobile, myEmail, myPassword;

    @ViewById
    TextView userName, myMobileNo, myEmailNo;

    @ViewById
    ImageView heaherGif;

    @Bean
    ToastUtils toastUtils;

    /**
     * Created by showDialog and dismissed by onActivityResult or uploadAvatar; it stays null until
     * the first photo result arrives.
     */
    private SweetAlertDialog uploadDialog;

    /**
     * Runs after views are bound, so every ViewById field is set before these calls; click
     * listeners are registered last, through addEvents.
     */
    @Override
    @AfterViews
    public void init() {
        super.init();
        UserInfo userInfo = appContext.getUserInfo();

        userName.setText(userInfo.getUserName());
        userName.setTextColor(Color.parseColor("#000000"));

        // The default picture is set first so the view has an image while the avatar path is empty
        // or a download is still pending.
        heaherGif.setImageResource(R.drawable.me_defalut_header);
        if (!StringUtils.isEmpty(userInfo.getAvatatPath())) {
            // Local cache path is the header-picture directory plus the avatar file name, e.g.
            // directory "/x/header" and name "a.jpg" give "/x/header/a.jpg".
            final String headerPath = BaseApplication.getHeaderPicturePath()
                + File.separator + userInfo.getAvatatPath();

            File file = new File(headerPath);

            if (file.exists()) {
                // 头像已经存在 直接显示
                heaherGif.setImageBitmap(ImageFactory.decodeFile(headerPath));
            } else {
                // 从后台获取
                String headerUrl = super.getCdnUrl() + AVARAR_URL
                    + userInfo.getAvatatPath();

                // The downloaded bitmap is both displayed and written to headerPath, so the next
                // init finds the file and skips the network.
                ImageLoader.getInstance().loadImage(headerUrl,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                            heaherGif.setImageBitmap(loadedImage);
                            FileUtils.saveFile(loadedImage, headerPath);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            heaherGif.setImageResource(R.drawable.image_loading);
                        }
                    });
            }
        }

        if (!StringUtils.isEmpty(userInfo.getMobile())) {
            myMobileNo.setText(userInfo.getMobile());
            myMobileNo.setTextColor(Color.parseColor("#000000"));
        } else {
            // An empty mobile leaves the text blank; email has no else branch, so myEmailNo keeps
            // whatever text the layout defines.
            myMobileNo.setText("");
        }

        if (!StringUtils.isEmpty(userInfo.getEmail())) {
            myEmailNo.setText(userInfo.getEmail());
            myEmailNo.setTextColor(Color.parseColor("#000000"));
        }

        addEvents();
    }

    /**
     * Wires the five rows; the mobile row's listener has an empty body, so tapping it does
     * nothing.
     */
    private void addEvents() {
        // 返回
        meHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doActivity(MeActivity_.class);
            }
        });

        // 选择头像
        meHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker's chosen image path comes back to this activity through
                // onActivityResult below.
                doActivity(SelectPhotoPopupWindow_.class, false);
            }
        });

        // 绑定手机
        myMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 绑定邮箱
        myEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doActivity(MeBindEmailActivity_.class);
            }
        });

        // 修改密码
        myPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
    }

    /**
     * A password change is allowed only when an email or a mobile is bound; if both are empty,
     * only a toast is shown.
     */
    protected void updatePassword() {
        // 需要绑定手机或者邮箱才能修改密码
        UserInfo userInfo = appContext.getUserInfo();

        if (StringUtils.isEmpty(userInfo.getEmail())
            && StringUtils.isEmpty(userInfo.getMobile())) {
            toastUtils.showToast("请绑定手机或者邮箱后再修改密码");
        } else {
            doActivity(MePasswordActivity_.class, false);
        }
    }

    /**
     * The picker's outcome is read from resultCode: the photo and camera codes both carry the file
     * path in the "imagePath" extra, and any other code leaves imagePath null so nothing is
     * uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String imagePath = null;

        switch (resultCode) {

            case SelectPhotoPopupWindow.CODE_PHOTO_REQUEST:
                imagePath = intent.getStringExtra("imagePath");
                break;

            case SelectPhotoPopupWindow.CODE_CAMERA_REQUEST:
                imagePath = intent.getStringExtra("imagePath");
                break;
            default:
                break;
        }

        // showDialog and uploadAvatar are UiThread and Background methods that post their work, so
        // this catch only sees exceptions raised while posting.
        if (!StringUtils.isEmpty(imagePath)) {
            try {
                showDialog();
                uploadAvatar(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                toastUtils.showToast("图片太大，请重新选择");
                uploadDialog.dismiss();
            }
        }
    }

    /**
     * Builds a new progress dialog on every call and shows it only while the activity is not
     * finishing; any exception during creation is swallowed.
     */
    @UiThread
    public void showDialog() {
        try {
            uploadDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            uploadDialog.setTitleText("吼吼上传中...");
            if (!isFinishing()) {
                uploadDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Posted to the UI thread because uploadAvatar calls it from its background thread after
     * writing the compressed file.
     */
    @UiThread
    public void updateGifHeader(String headerPath) {
        heaherGif.setImageBitmap(ImageFactory.decodeFile(headerPath));
    }

    /**
     * Scales the picked image to 100x100 bounds and writes it at quality 50 onto the current
     * avatar path. It then shows that image and posts the file as the "avatar" part, together with
     * the base params and the cookie.
     */
    @Background
    public void uploadAvatar(String imagePath) {

        String url = super.getBaseUrl() + AVATAR_UPLOAD_URL;
        UserInfo userInfo = appContext.getUserInfo();

        // The compressed image goes to the path named by the avatar already in UserInfo, so the
        // locally cached avatar file is replaced in place.
        final String headerPath = BaseApplication.getHeaderPicturePath()
            + File.separator + userInfo.getAvatatPath();

        try {
            // 对图片进行压缩
            Bitmap upBitmap = ImageFactory.ratio(imagePath, 100f, 100f);

            ImageFactory.compressAndGenImage(upBitmap, headerPath, 50);
            updateGifHeader(headerPath);
        } catch (Exception e1) {
            e1.printStackTrace();
            toastUtils.showToast("文件太大,请重新选择");
            // Dismissal is posted to the UI thread and the method returns, so no upload is tried
            // when scaling or compression fails.
            runOnUiThread(() -> uploadDialog.dismiss());
            return;
        }

        try {

            Map<String, File> files = new HashMap<String, File>();

            files.put("avatar", new File(headerPath));
            Log.i("uploadAvatar file", headerPath + "");
            String result = HttpUtils.doPost(url, super.getBaseParams(), files,
                cookie);
            Log.i("uploadAvatar result", result + "");
            if (JSONUtils.isSuccess(result)) {

                // On success the server's data.userInfo object replaces the app-wide UserInfo, so
                // later screens see the new avatar path and any other changed fields.
                userInfo = new Gson().fromJson(JSONUtils.getData(result)
                    .get("userInfo").toString(), UserInfo.class);

                appContext.setUserInfo(userInfo);

                toastUtils.showToast("上传成功");
            } else {
                toastUtils.showToast(JSONUtils.getMessage(result));

            }
        } catch (Exception e) {
            e.printStackTrace();
            toastUtils.showToast("上传失败,服务异常");
        }
        // Reached after success, server error or exception; only the compression-failure path
        // returns before this.
        uploadDialog.dismiss();
    }

    /**
     * The first Back press finishes the activity and repeated key events are ignored; false is
     * returned in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
