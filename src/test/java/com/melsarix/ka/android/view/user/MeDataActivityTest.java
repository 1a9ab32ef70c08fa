package com.melsarix.ka.android.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeActivity_;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The profile (MeDataActivity): the user's data, and an avatar from the photo picker uploaded and then shown. */
@RunWith(RobolectricTestRunner.class)
public class MeDataActivityTest {

    @Test
    public void profileShowsDataAndTheChosenAvatarIsUploadedThenShown() throws Exception {
        User user = Steps.newUser("pw123456", "data@example.com");
        user.mobile = "13900000009";
        Steps.loggedIn(user);
        MeDataActivity_ data = Robolectric.buildActivity(MeDataActivity_.class).setup().get();
        assertEquals(user.userName, text(data, R.id.userName));
        assertEquals("13900000009", text(data, R.id.myMobileNo));
        assertEquals("data@example.com", text(data, R.id.myEmailNo));

        data.findViewById(R.id.meHeader).performClick();
        Intent picker = Steps.started(data);
        assertEquals(SelectPhotoPopupWindow_.class.getName(), Steps.screenOf(picker));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity phone = Shadow.extract(data);
        phone.receiveResult(picker, 160, new Intent().putExtra("imagePath", photo.getPath()));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(user.avatar, app.getUserInfo().getAvatatPath());

        Robolectric.buildActivity(MeActivity_.class).setup();      // loads it from the CDN and keeps it
        waitFor(() -> new File(BaseApplication.getHeaderPicturePath(), user.avatar).exists());
    }

    private static String text(MeDataActivity_ a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
