/*
 * Tests the salary calculator. It enters a pre-tax salary, optionally picks an area, and submits.
 * It then checks the rate table and the net-pay and tax result against values computed here with
 * BigDecimal. Personal contributions are each rate applied to the contribution base, which is
 * capped in 上海. Tax applies the seven brackets with quick deductions to what is left above 3500.
 */
package com.melsarix.ka.android.view.tool;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.tool.activity.ToolGZActivity_;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.android.view.main.Steps.text;
import static org.junit.Assert.assertEquals;

/** 工资计算器: personal rates per area (养老, 医疗, 失业, 工伤, 生育, 公积金), tax over 3500 by the 7 brackets, computed here. */
@RunWith(RobolectricTestRunner.class)
public class ToolGZActivityTest {

    /**
     * A fresh activity per test, built in open.
     */
    private ToolGZActivity_ a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(ToolGZActivity_.class).setup().get();
    }

    @Test
    public void beijingThenShanghaiAfterChangingArea() {
        // Personal rates sum to 22.2%, or 2220, leaving 7780; 4280 above 3500 is taxed 10% minus
        // 105 = 323, giving net 7457.00.
        calc("10000");                                        // 北京 is the first area; 3878 <= 10000 < 19389
        String[] bjCompany = {"20", "10", "1", "0.3", "0.8", "12"}, bjPerson = {"8", "2", "0.2", "0", "0", "12"};
        for (int i = 0; i < 6; i++) {
            assertEquals(0, cell(i, 2).compareTo(pct("10000", bjCompany[i])));
            assertEquals(0, cell(i, 4).compareTo(pct("10000", bjPerson[i])));
        }
        assertNetAndTax("10000", "10000", "8", "2", "0.2", "0", "0", "12");

        // Personal rates sum to 18% of the capped 16353 = 2943.54, leaving 17056.46; 13556.46 ×
        // 25% − 1005 = 2384.115, shown 2384.12, net 14672.35.
        select(1);                                            // 上海: its rates, and 20000 is capped at 16353
        calc("20000");
        assertEquals(0, cell(0, 2).compareTo(pct("16353", "22")));
        assertNetAndTax("20000", "16353", "8", "2", "1", "0", "0", "7");
    }

    @Test
    public void otherAreaAfterChangingArea() {
        // Personal rates sum to 24%, or 2880, leaving 9120; 5620 × 20% − 555 = 569, giving net
        // 8551.00.
        select(2);                                            // 深圳: not capped, each amount is the salary × its row's rate
        calc("12000");
        for (int i = 0; i < 6; i++) {
            assertEquals(0, cell(i, 2).compareTo(pct("12000", text(row(i).getChildAt(1)))));
            assertEquals(0, cell(i, 4).compareTo(pct("12000", text(row(i).getChildAt(3)))));
        }
        assertNetAndTax("12000", "12000", "8", "2", "1", "0", "0", "13");
    }

    @Test
    public void emptyOrInvalidSalaryRefused() {
        calc("");
        assertEquals("请填写税前工资", ShadowToast.getTextOfLatestToast());
        calc(".");                                            // the decimal keyboard lets it through
        assertEquals("请填写正确的税前工资", ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote anything to the result layout.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.result)).getChildCount());
    }

    /**
     * Personal contributions use base, which differs from amount when capped; net pay is result
     * child 1 and tax is child 3, both rounded half-up to two decimals.
     */
    private void assertNetAndTax(String amount, String base, String... personPct) {
        BigDecimal person = BigDecimal.ZERO;
        for (String p : personPct) {
            person = person.add(pct(base, p));
        }
        BigDecimal income = new BigDecimal(amount).subtract(person), tax = tax(income);
        LinearLayout result = (LinearLayout) a.findViewById(R.id.result);
        assertEquals(income.subtract(tax).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
                text(result.getChildAt(1)));
        assertEquals(tax.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
                text(result.getChildAt(3)));
    }

    /**
     * upTo holds each bracket's upper bound of taxable income over 3500; the loop stops at the
     * first bound not below t, so exactly 1500 stays at 3%; the final MAX_VALUE bound ends the
     * loop for any larger value.
     */
    private static BigDecimal tax(BigDecimal income) {
        BigDecimal t = income.subtract(new BigDecimal("3500"));
        int[] upTo = {1500, 4500, 9000, 35000, 55000, 80000, Integer.MAX_VALUE};
        int[] rate = {3, 10, 20, 25, 30, 35, 45}, quick = {0, 105, 555, 1005, 2755, 5505, 13505};
        if (t.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        int i = 0;
        while (t.compareTo(new BigDecimal(upTo[i])) > 0) {
            i++;
        }
        return t.multiply(new BigDecimal(rate[i])).divide(new BigDecimal("100")).subtract(new BigDecimal(quick[i]));
    }

    private static BigDecimal pct(String base, String percent) {
        // Dividing by 100 always terminates, so BigDecimal.divide without a scale never throws
        // here.
        return new BigDecimal(base).multiply(new BigDecimal(percent)).divide(new BigDecimal("100"));
    }

    /**
     * Rows sit at even children starting at 2 of baseRate; the children before and between them
     * are skipped.
     */
    private LinearLayout row(int item) {
        return (LinearLayout) ((LinearLayout) a.findViewById(R.id.baseRate)).getChildAt(2 + 2 * item);
    }

    /**
     * Columns are 1 company rate, 2 company amount, 3 personal rate and 4 personal amount.
     */
    private BigDecimal cell(int item, int column) {
        return new BigDecimal(text(row(item).getChildAt(column)));
    }

    /**
     * Idling lets the area Spinner's selection callback apply the new rates before calc.
     */
    private void select(int position) {
        ((Spinner) a.findViewById(R.id.areaSp)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the salary text, submits, and idles so the toast or result is in place before
     * asserting.
     */
    private void calc(String amount) {
        ((EditText) a.findViewById(R.id.amountEdit)).setText(amount);
        a.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
    }
}
