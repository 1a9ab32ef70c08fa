/*
 * Tests both steps of credit-centre registration and the checks step one makes before contacting
 * the centre. firstStep fills and submits step one. identityChecked runs it with valid data and
 * returns the intent for step two. The step-two test builds that screen from this intent and takes
 * the SMS code from the server api.
 */
package com.melsarix.ka.android.view.pbc;

import android.content.Intent;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcRegisterFirstActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcRegisterSecondActivity_;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.type;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;

/** 征信注册: step 1 checks the identity with the centre, step 2 makes the centre account with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PbcRegisterTest {

    @Before
    public void start() {
        Pbc.startApp();
    }

    private PbcRegisterFirstActivity_ firstStep(String name, String idNo, String code) {
        PbcRegisterFirstActivity_ a = open(PbcRegisterFirstActivity_.class, null);
        type(a, R.id.userNameText, name);
        type(a, R.id.cardNumberText, idNo);
        // A null code waits for the drawn captcha. Any other value, "" included, is typed as given
        // so that refusals can be tested.
        type(a, R.id.pbcTextValidateCode, code == null ? Pbc.captcha(null) : code);
        a.findViewById(R.id.registerButton).performClick();
        return a;
    }

    private Intent identityChecked() {
        PbcRegisterFirstActivity_ a = firstStep("陈静", "110105199203150046", null);
        waitToast("身份验证通过,请填写注册信息");
        return Pbc.started(a, PbcRegisterSecondActivity_.class);
    }

    @Test
    public void stepOneChecksIdentityAndOpensStepTwo() {
        // The step-two intent carries the identity's info id as a Long extra.
        assertEquals(Long.class, identityChecked().getSerializableExtra("userPbcInfoId").getClass());
    }

    @Test
    public void stepTwoWithSmsCodeMakesTheAccount() {
        PbcRegisterSecondActivity_ a = open(PbcRegisterSecondActivity_.class, identityChecked());
        type(a, R.id.mobileText, "13600000044");
        a.findViewById(R.id.mobileCodebutton).performClick();
        // The button has the server send a code to this number, and the test waits until the
        // server holds it, then types it in.
        waitFor(() -> Pbc.api.smsCode("13600000044") != null);
        type(a, R.id.userNameText, "chenjing92");
        type(a, R.id.passwordText, "cj920315");
        type(a, R.id.mobileCode, Pbc.api.smsCode("13600000044"));
        a.findViewById(R.id.registerButton).performClick();
        waitToast("注册成功请登录~");
        Pbc.started(a, PbcLoginActivity_.class);
        assertEquals("chenjing92", Pbc.account().getLoginname());
        // Straight after registration the stored account has the new login name and status
        // REGISTER, before any login has happened.
        assertEquals(PbcInfoStatus.REGISTER, Pbc.account().getStatus());
    }

    @Test
    public void stepOneRefusesBadNameIdNumberOrEmptyCaptcha() {
        // Each call opens a fresh step-one screen, and only one field is wrong each time: first a
        // Latin name, then an ID number that differs only in its last digit, then an empty
        // captcha.
        firstStep("Chen Jing", "110105199203150046", "AAAA");
        // These refusals come without a server round trip, so the latest toast is read at once
        // without waiting.
        assertEquals("请填写中文姓名", ShadowToast.getTextOfLatestToast());
        firstStep("陈静", "110105199203150047", "AAAA");
        assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
        firstStep("陈静", "110105199203150046", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }
}
