/*
 * Tests the mortgage calculator. Each case picks a loan type and a repayment type with radio
 * buttons, enters amounts and spinner choices, and submits. It then compares the four result
 * fields with amounts computed here from the same formulas. Equal instalments use the annuity
 * formula. Equal principal uses principal/n plus a shrinking interest part. Each result is parsed
 * from text ending in 元 and must match within half a fen.
 */
package com.melsarix.ka.android.view.tool;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.tool.activity.ToolDKActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.type;
import static org.junit.Assert.assertEquals;

/** 房贷计算器: the app's default base rates (gjj >5y 3.25%, bus 1-3y and 3-5y 5%), formulas computed here. */
@RunWith(RobolectricTestRunner.class)
public class ToolDKActivityTest {

    /**
     * A fresh activity per test, built in open.
     */
    private ToolDKActivity_ a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(ToolDKActivity_.class).setup().get();
    }

    @Test
    public void housingFundEqualInstalmentsPresetRateAndTerm() {
        choose(R.id.dkType, 1);            // 公积金贷款
        choose(R.id.hkType, 0);            // 等额本息
        type(a, R.id.gjjAmount, "100000");    // 20年 and 基准利率 are the defaults
        submit();
        // Monthly rate 0.0325/12 ≈ 0.002708 over 240 months gives about 567.19 a month, about
        // 136126 in total and about 36126 in interest.
        double r = 0.0325 / 12, m = annuity(100000, r, 240);
        // Equal instalments stay the same each month, so the monthly decrease is 0.
        assertShown(m, 0, m * 240 - 100000, m * 240);
    }

    @Test
    public void commercialEqualPrincipalDiscountRate() {
        choose(R.id.dkType, 0);            // 商业贷款
        choose(R.id.hkType, 1);            // 等额本金
        type(a, R.id.busAmount, "200000");
        select(R.id.busRateSp, 4);         // 85折
        select(R.id.dkTimeSp, 6);          // 5年 = 60 months, 3-5y base rate
        submit();
        // 200000/60 = 3333.33 principal plus first interest 708.33 gives 4041.67; payments fall by
        // 11.81 a month; total interest p·r·(n+1)/2 = 21604.17.
        double p = 200000, r = 0.85 * 0.05 / 12, interest = p * r * 61 / 2;
        assertShown(p / 60 + p * r, p / 60 * r, interest, p + interest);
    }

    @Test
    public void combinedCustomRateAndCustomTerm() {
        choose(R.id.dkType, 2);            // 组合贷款
        choose(R.id.hkType, 0);
        type(a, R.id.busAmount, "300000");
        type(a, R.id.gjjAmount, "100000");
        select(R.id.busRateSp, 1);         // 自定义
        type(a, R.id.busRateInput, "4.9");
        select(R.id.gjjRateSp, 2);         // any non-base preset: 110% of base
        select(R.id.dkTimeSp, 1);          // 自定义: the months field appears
        // The custom months field is the first child of the third child of dkTimeLayout; it exists
        // only after the custom term is chosen.
        EditText months = (EditText) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.dkTimeLayout)).getChildAt(2)).getChildAt(0);
        months.setText("18");              // 1-3y: gjj base 2.75%
        submit();
        // A combined loan is paid as two separate annuities at their own rates over the same 18
        // months, summed, against a 400000 total principal.
        double mb = annuity(300000, 0.049 / 12, 18), mg = annuity(100000, 1.1 * 0.0275 / 12, 18);
        assertShown(mb + mg, 0, (mb + mg) * 18 - 400000, (mb + mg) * 18);
    }

    @Test
    public void emptyOrZeroAmountRefused() {
        choose(R.id.dkType, 0);
        submit();
        assertEquals("请输入商业贷款金额", ShadowToast.getTextOfLatestToast());
        choose(R.id.dkType, 1);
        type(a, R.id.gjjAmount, "0");
        submit();
        assertEquals("请输入公积金贷款金额", ShadowToast.getTextOfLatestToast());
        // After a refusal no result is written, so the total stays empty.
        assertEquals("", text(a, R.id.hkAll));
    }

    @Test
    public void loneDecimalPointAmountRefused() {
        choose(R.id.dkType, 0);
        type(a, R.id.busAmount, ".");
        submit();
        assertEquals("请输入正确的商业贷款金额", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Equal-instalment payment p·r·(1+r)^n / ((1+r)^n − 1) for monthly rate r over n months.
     */
    private static double annuity(double p, double r, int n) {
        return p * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
    }

    /**
     * The shown amounts have two decimals, so 0.005 allows for their rounding.
     */
    private void assertShown(double month, double monthSub, double interest, double all) {
        assertEquals(month, yuan(R.id.hkMonth), 0.005);
        assertEquals(monthSub, yuan(R.id.hkMonthSub), 0.005);
        assertEquals(interest, yuan(R.id.hkRate), 0.005);
        assertEquals(all, yuan(R.id.hkAll), 0.005);
    }

    /**
     * Checks that the trailing character is 元 and parses the number before it.
     */
    private double yuan(int id) {
        String s = text(a, id);
        assertEquals("元", s.substring(s.length() - 1));
        return Double.parseDouble(s.substring(0, s.length() - 1));
    }

    private void choose(int group, int index) {
        ((RadioGroup) a.findViewById(group)).getChildAt(index).performClick();
    }

    /**
     * Idling the main looper lets the Spinner's selection callback run before the next step reads
     * or submits.
     */
    private void select(int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling afterwards makes any posted work, such as toasts, finish before the test asserts.
     */
    private void submit() {
        a.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
    }
}
