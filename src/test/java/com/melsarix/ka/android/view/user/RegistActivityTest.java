/*
 * Registers on a fresh device after the splash. It checks that the home screen follows, that
 * UserInfo holds the new name, and that the server's guest record for this device now carries the
 * password. Name checks are started by moving focus away from the name field. A name that is too
 * short is refused at once, a taken name only after the server replies, and a free name swaps the
 * background of registNameClear to ic_input_success.
 */
package com.melsarix.ka.android.view.user;

import android.content.Intent;
import android.widget.EditText;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.user.activity.RegistActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Registration (RegistActivity): the name checked when its field loses focus; the guest becomes the registered user. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * The id returned by Steps.newDevice in registScreen. It is used to find this device's guest
     * on the server and to build a name that differs from device to device.
     */
    private String device;

    private RegistActivity_ registScreen() {
        device = Steps.newDevice();
        // The splash runs before registration, so the server already has a guest for this device
        // when the register screen opens.
        Steps.splash();
        return Steps.open(RegistActivity_.class, new Intent().putExtra("from", "load"));
    }

    @Test
    public void registerFromSplashOpensHomeAsTheRegisteredGuest() {
        RegistActivity_ a = registScreen();
        User guest = AppTestSupport.server().state.guestFor(device);
        Steps.type(a, R.id.userNameText, "newcomer" + guest.id);
        Steps.type(a, R.id.passwordText, "pw123456");
        a.findViewById(R.id.registButton).performClick();
        waitFor(a::isFinishing);
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(Steps.started(a)));
        UserInfo info = Steps.app().getUserInfo();
        assertEquals("newcomer" + guest.id, info.getUserName());
        assertEquals(UserInfo.UserStatus.NORMAL, info.getUserStatus());
        assertEquals("pw123456", guest.password);          // the same account, same session, now registered
    }

    @Test
    public void nameIsCheckedWhenItsFieldLosesFocus() {
        RegistActivity_ a = registScreen();
        EditText name = (EditText) a.findViewById(R.id.userNameText);
        // Three letters get a toast that is read without waiting, so the length check runs on the
        // device.
        leave(a, name, "abc");
        assertEquals("帐号需要4位", ShadowToast.getTextOfLatestToast());
        leave(a, name, "zhangsan");
        // The test expects zhangsan to be registered on the stub server already; the taken-name
        // toast comes only after the server's reply.
        Steps.waitToast("该帐号已被注册");
        leave(a, name, "free" + device.hashCode());
        waitFor(() -> icon(a) == R.drawable.ic_input_success);
    }

    /**
     * Setting the text alone starts no check. Focus is given to the name field and then moved to
     * the password field, so that the name field loses it.
     */
    private void leave(RegistActivity_ a, EditText name, String text) {
        name.setText(text);
        name.requestFocus();
        a.findViewById(R.id.passwordText).requestFocus();
        waitFor(() -> true);
    }

    /**
     * Returns the resource id that the background drawable of registNameClear was made from, so
     * the test can compare it with ic_input_success.
     */
    private int icon(RegistActivity_ a) {
        ShadowDrawable d = Shadow.extract(a.findViewById(R.id.registNameClear).getBackground());
        return d.getCreatedFromResId();
    }
}
