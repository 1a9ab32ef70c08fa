/*
 * Shows a captcha image for the app's default UserSheBaoInfo record and sends the code the user
 * types to the server to refresh that record. init fetches the image path in the background, and
 * setValidateCode loads the bitmap on the UI thread. Tapping the image fetches a new one. The
 * submit button or the Enter key calls reload, which shows a progress dialog on the UI thread and
 * then hands off to reloadData in the background. The dialog field links the two: reload creates
 * it and reloadData dismisses it on every outcome. On success reloadData replaces the stored
 * default record and list in appContext and closes the screen.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.show_shebao_image_code)
public class SheBaoImageActivity extends BaseActivity {

    /**
     * The response to this endpoint holds a "randomCodePath", which is itself appended to the base
     * URL to build the image address.
     */
    private static final String LOGIN_IMAGE_URL = "/shebao/loginImage";
    @ViewById
    ImageButton shebaoValidateCode;
    @ViewById
    EditText search;
    @ViewById
    Button submit;
    /**
     * Read from appContext once in init. getSheBaoImageCode skips its request while this is null,
     * and reloadData reads its id.
     */
    UserSheBaoInfo userSheBaoInfo;
    @Bean
    ToastUtils toastUtils;
    /**
     * A new dialog is built on each reload and dismissed from the background thread in reloadData
     * on success, failure or exception.
     */
    SweetAlertDialog dialog;
    private static final String RELOAD_SHEBAO_INFO = "/shebao/reload";

    @AfterViews
    @Override
    public void init() {
        super.init();
        // Stretches the window to full screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userSheBaoInfo = appContext.getDefaultUserSheBaoInfo();
        // The first image request starts before the click listeners are attached.
        getSheBaoImageCode();
        shebaoValidateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a loading drawable until setValidateCode replaces the background with the
                // new bitmap. If that load fails, the loading drawable stays.
                shebaoValidateCode.setBackgroundResource(R.drawable.image_loading);
                getSheBaoImageCode();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String searchStr = search.getEditableText().toString().trim();
                // The input is trimmed, so text made only of spaces counts as empty and no request
                // is sent.
                if (StringUtils.isEmpty(searchStr)) {
                    toastUtils.showToast("请填写验证码");
                } else {
                    reload(searchStr);
                }
            }
        });

    }

    @Background
    public void getSheBaoImageCode() {
        String url = super.getBaseUrl() + LOGIN_IMAGE_URL;
        Map<String, String> params = super.getBaseParams();
        // With no record there is no area to send, so nothing is requested and no toast is shown.
        if (userSheBaoInfo != null) {
            params.put("area", userSheBaoInfo.getArea());
            try {
                String result = HttpUtils.doPost(url, params, cookie);
                if (JSONUtils.isSuccess(result)) {
                    String codePath = JSONUtils.getData(result).get("randomCodePath").getAsString();
                    setValidateCode(super.getBaseUrl() + codePath);
                } else {
                    toastUtils.showToast(JSONUtils.getMessage(result), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                toastUtils.showToast("网络异常,请重新刷新验证码", true);
            }
        }
    }

    @UiThread
    public void setValidateCode(String url) {
        // No target view is passed. The listener sets the bitmap as the button background itself,
        // and nothing changes if loading fails.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                shebaoValidateCode.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
            }

        });
    }

    // Any touch reaching the activity closes the dialog-style screen
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach here, such as taps outside the content.
        this.finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press finishes the activity, not auto-repeats. Returning false
                // reports the key as unhandled.
                if (event.getRepeatCount() == 0) {
                    this.finish();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Filtering on ACTION_DOWN means one Enter press starts one reload instead of two, once
        // for down and once for up. The event is still passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String searchStr = search.getEditableText().toString().trim();
            if (StringUtils.isEmpty(searchStr)) {
                toastUtils.showToast("请填写验证码");
            } else {
                reload(searchStr);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @UiThread
    public void reload(String code) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("吼吼加密更新中...");
        // The dialog is only shown while the activity is not finishing, but reloadData runs either
        // way.
        if (!isFinishing()) {
            dialog.show();
        }
        // reloadData is a @Background method, so the request runs after the dialog has been
        // queued, off the UI thread.
        reloadData(code);
    }

    @Background
    public void reloadData(final String code) {
        String url = super.getBaseUrl() + RELOAD_SHEBAO_INFO;
        Map<String, String> params = super.getBaseParams();
        params.put("code", code);
        try {
            // This sits inside the try, so a null record ends in the catch branch and its network
            // toast.
            params.put("userSheBaoId", userSheBaoInfo.getId() + "");
            String result = HttpUtils.doPost(url, params, cookie);
            Log.i("reloadData result=", result + "");
            if (JSONUtils.isSuccess(result)) {
                dialog.dismiss();
                // A missing key clears the stored default to null instead of keeping the old
                // value. The list below follows the same rule.
                if (JSONUtils.getData(result).get("userSheBaoInfo") != null) {
                    appContext.setDefaultUserSheBaoInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class));
                } else {
                    appContext.setDefaultUserSheBaoInfo(null);
                }
                if (JSONUtils.getData(result).get("userSheBaoInfos") != null) {
                    List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {
                    });
                    appContext.setUserSheBaoInfos(usershebaoInfos);
                } else {
                    appContext.setUserSheBaoInfos(null);
                }
                toastUtils.showToast("操作成功,正在更新数据..");
                // The screen closes only after success. A server error keeps it open so the user
                // can try another code.
                this.finish();
            } else {
                dialog.dismiss();
                toastUtils.showToast(JSONUtils.getMessage(result), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            // Any failure lands here, including network errors and JSON parsing errors.
            toastUtils.showToast("更新异常,请检查网络");
        }

    }

}
