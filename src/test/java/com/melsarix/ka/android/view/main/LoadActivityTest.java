/*
 * Runs the splash screen against the server. A start from a known device yields a guest session,
 * the stored app index and rate data, and the home screen; a start without a device id is sent to
 * login. Update prompts come from setting server.app.version to "101", and noUpdate restores "100"
 * after every test so no prompt leaks into later tests. The shortcut check counts install
 * broadcasts over two starts.
 */
package com.melsarix.ka.android.view.main;

import android.app.Dialog;
import android.content.Intent;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.activity.LoadActivity_;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The splash (LoadActivity): guest session and app data from /about/index, the update prompt, the shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    /**
     * The server and application are taken once per test instance, which JUnit creates anew for
     * each test.
     */
    private final StubServer server = AppTestSupport.server();
    private final BaseApplication app = app();

    @After
    public void noUpdate() {
        server.app.version = "100";
    }

    @Test
    public void startTakesGuestSessionAndAppDataThenGoesHome() {
        Intent next = Steps.guest();
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(next));
        assertEquals(UserInfo.UserStatus.GUEST, app.getUserInfo().getUserStatus());
        // A non-empty value is stored under MELSARIX_KA, the server's RSA public key is held as
        // the app index key, and the loan rate arrives as an exact BigDecimal.
        assertNotEquals("", SPUtils.get(app, "MELSARIX_KA", ""));
        assertEquals(server.rsa.publicKeyBase64(), app.getAppIndex().getPublicKey());
        assertEquals(new BigDecimal("0.0475"), app.getDkRateInfo().getBusOneToThreeRate());
    }

    @Test
    public void refusedStartGoesToLoginWithServersMessage() {
        // Without a device id the server refuses the start; the splash sends the user to login
        // with from=load and shows the server's message.
        Intent next = Steps.splash();            // a phone without a device id
        assertEquals(LoginActivity_.class.getName(), Steps.screenOf(next));
        assertEquals("load", next.getStringExtra("from"));
        waitToast("无法识别您的设备,请注册登录");
    }

    /** A new version (optional) on the server: the splash of a new device prompts for it. */
    private LoadActivity_ promptedForAnOptionalUpdate() {
        server.app.version = "101";
        // A new device is registered before the splash opens; the test then waits for the update
        // dialog.
        Steps.newDevice();
        LoadActivity_ load = open(LoadActivity_.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return load;
    }

    @Test
    public void optionalUpdateDeclinedGoesOnAndIsRememberedForThatVersion() {
        LoadActivity_ load = promptedForAnOptionalUpdate();
        assertTrue(Steps.dialogTexts().contains("1.修复已知问题\n2.优化启动速度"));
        // Declining writes the offered version under UPDATE_VERSION_FLAG and lets the splash go on
        // to home. After ShadowDialog.reset, the next splash shows no dialog for the same version.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("101", SPUtils.get(app, "UPDATE_VERSION_FLAG", ""));
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(Steps.started(load)));

        ShadowDialog.reset();
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(Steps.splash()));   // next start: no prompt
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceptedUpdateOfAnotherPackageIsRefusedAndPromptedAgain() {
        promptedForAnOptionalUpdate();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Confirming downloads the package into the update path as kahuizong.apk. The app rejects
        // it with a toast and shows a new prompt, told apart from the first by identity and by its
        // confirm button.
        Steps.confirm();
        waitToast("更新异常");
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button) != null);
        assertTrue(new File(BaseApplication.getUpdateAppPath(), "kahuizong.apk").exists());
    }

    @Test
    public void shortcutIsMadeOnce() {
        Steps.guest();
        // The flag "1" marks the shortcut as made, so the second splash must send no further
        // INSTALL_SHORTCUT broadcast. Exactly one is counted across both starts, named 卡汇总.
        waitFor(() -> "1".equals(SPUtils.get(app, "createShortcut", "")));
        Steps.splash();
        int made = 0;
        ShadowApplication phone = Shadow.extract(app);
        for (Intent i : phone.getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                made++;
                assertEquals("卡汇总", i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, made);
    }
}
