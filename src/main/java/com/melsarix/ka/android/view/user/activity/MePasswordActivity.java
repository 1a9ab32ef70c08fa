/*
 * Lets the user change the password by entering the old and the new one. The button handler checks
 * that both trimmed fields are non-empty, shows a progress dialog and calls updatePassword. That
 * method runs in the background and posts both values to the server. They are RSA-encrypted with
 * the app index's public key when its isPass flag is "1", and sent as plain text otherwise.
 * Success closes the screen; a server message or a network error is shown as a toast.
 */
package com.melsarix.ka.android.view.user.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.RSAUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.main.domain.AppIndex;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改密码
 */
@EActivity(R.layout.activity_me_password)
public class MePasswordActivity extends BaseActivity {

    @ViewById
    LinearLayout meHeaderBack;
    @ViewById
    EditText oldPassword;
    @ViewById
    EditText newPassword;
    @ViewById
    Button updatePassword;

    private static final String UPDATE_PASSWORD_URL = "/user/updatePassword";
    /**
     * Created on each button press and dismissed by updatePassword once the request returns or
     * fails.
     */
    SweetAlertDialog dialog;
    @Bean
    ToastUtils toastUtils;

    @Override
    @AfterViews
    public void init() {
        super.init();

        // 返回
        meHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back opens MeDataActivity through doActivity instead of simply finishing this
                // screen.
                doActivity(MeDataActivity_.class);

            }
        });

        // 更新密码
        updatePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String oldPasswordStr = oldPassword.getEditableText()
                    .toString().trim();
                String newPasswordStr = newPassword.getEditableText()
                    .toString().trim();

                if (StringUtils.isEmpty(oldPasswordStr)) {
                    toastUtils.showToast("请输入原密码");
                    return;
                }

                if (StringUtils.isEmpty(newPasswordStr)) {
                    toastUtils.showToast("请输入新密码");
                    return;
                }

                dialog = new SweetAlertDialog(MePasswordActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("RSA三重加密提交中...");
                if (!isFinishing()) {
                    dialog.show();
                }

                // Runs on a background thread, so the progress dialog is already showing while the
                // request is in flight.
                updatePassword(oldPasswordStr, newPasswordStr);

            }
        });
    }

    @Background
    public void updatePassword(String oldPasswordStr, String newPasswordStr) {
        String url = super.getBaseUrl() + UPDATE_PASSWORD_URL;
        Map<String, String> params = super.getBaseParams();

        // 获取RSA加密信息
        AppIndex appIndex = appContext.getAppIndex();

        // Only the exact string "1" turns encryption on; any other value, including null, sends
        // plain text.
        if ("1".equals(appIndex.getIsPass())) {
            String publicKey = appIndex.getPublicKey();
            // Both passwords are encrypted with the same public key taken from the app index.
            params.put("oldPassword",
                RSAUtils.encrypt(oldPasswordStr, publicKey));
            params.put("newPassword",
                RSAUtils.encrypt(newPasswordStr, publicKey));
        } else {
            // 未开启密码加密
            params.put("oldPassword", oldPasswordStr);
            params.put("newPassword", newPasswordStr);
        }

        try {
            String result = HttpUtils.doPost(url, params, cookie);

            // The dialog is closed before the result is checked, so it goes away on both success
            // and server error.
            if (!isFinishing()) {
                dialog.dismiss();
            }

            if (JSONUtils.isSuccess(result)) {
                toastUtils.showToast("修改成功");
                // On success the screen is finished; on failure it stays open so the user can
                // correct the input and try again.
                finish();
            } else {
                toastUtils.showToast(JSONUtils.getMessage(result));
            }
        } catch (Exception e) {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            e.printStackTrace();
            toastUtils.showToast("更新异常,请检查网络");
        }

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
