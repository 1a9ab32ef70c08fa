/*
 * Logs in a user who has a mobile number and an e-mail, and checks that the profile shows both. It
 * then stands in for the photo picker by handing the profile a result whose imagePath extra points
 * to a picture. The upload must put the server's avatar name into UserInfo, and opening the me
 * screen afterwards must write that file into the header-picture folder. A file that cannot be
 * decoded must instead get a toast and close the upload dialog.
 */
package com.melsarix.ka.android.view.user;

import android.content.Intent;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeActivity_;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.text;
import static org.junit.Assert.assertEquals;

/** The profile (MeDataActivity): the user's data, and an avatar from the photo picker uploaded and then shown. */
@RunWith(RobolectricTestRunner.class)
public class MeDataActivityTest {

    @Test
    public void profileShowsDataAndTheChosenAvatarIsUploadedThenShown() throws Exception {
        User user = Steps.newUser("pw123456", "data@example.com");
        // Set before Steps.loggedIn, so that the profile opened afterwards has a mobile number to
        // show.
        user.mobile = "13900000009";
        Steps.loggedIn(user);
        MeDataActivity_ data = Steps.open(MeDataActivity_.class, null);
        assertEquals(user.userName, text(data, R.id.userName));
        assertEquals("13900000009", text(data, R.id.myMobileNo));
        assertEquals("data@example.com", text(data, R.id.myEmailNo));

        data.findViewById(R.id.meHeader).performClick();
        Intent picker = Steps.started(data);
        assertEquals(SelectPhotoPopupWindow_.class.getName(), Steps.screenOf(picker));
        String photo = Steps.photo("photo.jpg", 200).getPath();
        // The picker never runs. Its result is delivered directly with CODE_PHOTO_REQUEST, so the
        // profile must accept that code and read the path from imagePath.
        Steps.shadow(data).receiveResult(picker, SelectPhotoPopupWindow.CODE_PHOTO_REQUEST, new Intent().putExtra("imagePath", photo));
        Steps.waitToast("上传成功");
        // user.avatar is the name the server gave the upload, and UserInfo must hold the same
        // name, read through getAvatatPath.
        assertEquals(user.avatar, Steps.app().getUserInfo().getAvatatPath());

        Steps.open(MeActivity_.class, null);                         // loads it from the CDN and keeps it
        // The file must be named user.avatar inside getHeaderPicturePath(), so changing the folder
        // or the file naming breaks this wait.
        waitFor(() -> new File(BaseApplication.getHeaderPicturePath(), user.avatar).exists());
    }

    @Test
    public void aChosenFileThatIsNoPictureClosesTheUploadDialog() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);           // decoding it gives null, as on a phone
        Steps.loggedIn(Steps.newUser("pw123456", "nopicture@example.com"));
        MeDataActivity_ data = Steps.open(MeDataActivity_.class, null);
        data.findViewById(R.id.meHeader).performClick();
        File file = new File(Steps.app().getCacheDir(), "note.jpg");
        // Plain text under a .jpg name, so only decoding, not the file extension, can reject it.
        Files.write(file.toPath(), "not a picture".getBytes());
        Steps.shadow(data).receiveResult(Steps.started(data), SelectPhotoPopupWindow.CODE_PHOTO_REQUEST, new Intent().putExtra("imagePath", file.getPath()));
        Steps.waitToast("文件太大,请重新选择");
        // The toast alone is not enough: the upload dialog opened for this file must also stop
        // showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
