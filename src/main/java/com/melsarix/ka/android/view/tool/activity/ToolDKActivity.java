/*
 * Computes mortgage repayments for commercial, housing-fund (gjj) or combined loans and shows the
 * totals on screen. init binds the listeners, reads the rate table from appContext and preselects
 * the first radio option in each group. Spinner listeners show or hide the custom-rate and
 * custom-term inputs. On submit, the code validates the inputs, turns the term into months, picks
 * base rates by term tier and applies the chosen rate option. It then runs either the
 * equal-installment or the equal-principal formula for each loan part and sums the parts into four
 * result fields.
 */
package com.melsarix.ka.android.view.tool.activity;

import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.tool.domain.DKRateInfo;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tool_dk)
public class ToolDKActivity extends BaseActivity{
	@ViewById
	ImageButton toolHeaderBack;		// 返回按钮
	@ViewById
	TextView toolMainHeader;		// 标题


	@ViewById
	RadioGroup dkType;				// 贷款类型（一个View）
	@ViewById
	RadioGroup hkType;				// 还款类型（一个View）
	
	@ViewById
	EditText busAmount;				// 商业贷款金额（输入）
	@ViewById
	Spinner busRateSp;				// 商业贷款利率（选择）
	
	@ViewById
	LinearLayout busRateLayout;		// 商业贷款——自定义利率View
	
	@ViewById
	EditText gjjAmount;				// 公积金贷款金额（输入）
	@ViewById
	Spinner gjjRateSp;				// 公积金贷款利率（选择）
	
	@ViewById
	LinearLayout gjjRateLayout;		// 公积金贷款——自定义利率View
	
	
	@ViewById
	Spinner dkTimeSp;				// 贷款时间（选择）
	
	@ViewById
	LinearLayout dkTimeLayout;		// 贷款时间（自定义）
	
	@ViewById
	TextView hkAll;					// 还款总额（显示）
	@ViewById
	TextView hkMonth;				// 每月还款总额（显示）
	@ViewById
	TextView hkRate;				// 还款利息（显示）
	
	@ViewById
	TextView hkMonthSub;			// 递减还款的每月递减额
	
	@Bean
	ToastUtils toastUtils;
	@ViewById
	Button submit;
	
	/**
	 * Runs after the annotated views are bound. addEvent must come before initData so the spinner
	 * listeners exist when the layout first selects items. dkRateInfo must be set here because
	 * submit reads it without a null check.
	 */
	@Override
	@AfterViews
	public void init() {
		super.init();
		addEvent();
		
		toolMainHeader.setText("房贷计算器");
		dkRateInfo = appContext.getDkRateInfo();
		initData();
	}
	
	/**
	 * Gives every radio button in both groups a listener that swaps its left compound drawable
	 * between the checked and unchecked images, then checks each group's first child.
	 */
	private void initData(){
		for (int i = 0; i < hkType.getChildCount(); i++) {
			RadioButton rb = (RadioButton) hkType.getChildAt(i);
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						Drawable drawable = getResources().getDrawable(R.drawable.radiobutton_checked);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						buttonView.setCompoundDrawables(drawable, null, null, null);
					}else {
						Drawable drawable = getResources().getDrawable(R.drawable.radiobutton_unchecked);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						buttonView.setCompoundDrawables(drawable, null, null, null);
					}
				}
			});
			// The listener is attached before setChecked, so checking the first child also draws
			// its checked image at startup.
			if(i == 0){
				rb.setChecked(true);
			}
			
		}
		
		for (int i = 0; i < dkType.getChildCount(); i++) {
			RadioButton rb = (RadioButton) dkType.getChildAt(i);
			
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						Drawable drawable = getResources().getDrawable(R.drawable.radiobutton_checked);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						buttonView.setCompoundDrawables(drawable, null, null, null);
					}else {
						Drawable drawable = getResources().getDrawable(R.drawable.radiobutton_unchecked);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						buttonView.setCompoundDrawables(drawable, null, null, null);
					}
				}
			});
			if(i == 0){
				rb.setChecked(true);
			}
			
		}
	}
	
	/**
	 * Wires back, submit and the three spinners. In every spinner, position 1 means a custom
	 * value, so the input the user types into is only shown or created for that position.
	 */
	private void addEvent(){
		toolHeaderBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ToolDKActivity.this.finish();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		
		dkTimeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds an EditText for the term in months plus a "个月" label and appends them as
				// a third child of dkTimeLayout. submit later reads that child by index 2.
				if(position == 1){
					LinearLayout inputLayout = new LinearLayout(ToolDKActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
					inputLayout.setLayoutParams(params);
					inputLayout.setOrientation(LinearLayout.HORIZONTAL);
					EditText inputTime = new EditText(ToolDKActivity.this);
					inputTime.setHint("贷款月数");
					inputTime.setTextSize(14);
					inputTime.setInputType(InputType.TYPE_CLASS_NUMBER);
					TextView month = new TextView(ToolDKActivity.this);
					month.setPadding(10, 0, 10, 0);
					month.setText("个月");
					inputLayout.addView(inputTime);
					inputLayout.addView(month);
					dkTimeLayout.addView(inputLayout);
				}else {
					// Any other term choice removes the third child, so only the first two
					// children remain.
					if(dkTimeLayout.getChildCount()>2){
						dkTimeLayout.removeViewAt(2);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		busRateSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 1){
					busRateLayout.setVisibility(View.VISIBLE);
				}else{
					busRateLayout.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		gjjRateSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 1){
					gjjRateLayout.setVisibility(View.VISIBLE);
				}else{
					gjjRateLayout.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	/**
	 * Loaded in init and read on every submit for the base rate tiers.
	 */
	DKRateInfo dkRateInfo;

	
	/**
	 * Annual base rates picked by term tier on each submit. They are kept as fields, but each
	 * submit recomputes them before use.
	 */
	BigDecimal busBaseRate;
	BigDecimal gjjBaseRate;
	
	
	/**
	 * Each validation failure shows a toast and returns, so the result fields keep their previous
	 * values. The loan type is matched by its button text: "商业" needs the commercial amount, "公积金"
	 * needs the fund amount and "组合" needs both.
	 */
	private void submit(){
		// getCheckedRadioButtonId returns -1 when nothing is checked.
		if(dkType.getCheckedRadioButtonId()<=0){
			toastUtils.showToast("请选择贷款方式");
			return;
		}
		if(hkType.getCheckedRadioButtonId()<=0){
			toastUtils.showToast("请选择还款方式");
			return;
		}
		//贷款方式
		int dkId = dkType.getCheckedRadioButtonId();
		RadioButton dkBtn = (RadioButton)findViewById(dkId);
		String dkStr = dkBtn.getText().toString();
		// 商业贷款金额
		String busAmountStr = busAmount.getEditableText().toString();
		// An empty amount counts as zero. It is only rejected when the chosen loan type needs that
		// part.
		if(StringUtils.isEmpty(busAmountStr)){
			busAmountStr = "0";
		}
		
		BigDecimal busBigDecimal;
		try {
			busBigDecimal = new BigDecimal(busAmountStr);
		} catch (Exception e) {
			toastUtils.showToast("请输入正确的商业贷款金额");
			return;
		}
		// compareTo != 1 rejects zero and negative amounts.
		if((dkStr.contains("商业") || dkStr.contains("组合"))&& busBigDecimal.compareTo(BigDecimal.ZERO) != 1){
			toastUtils.showToast("请输入商业贷款金额");
			return;
		}
		// 公积金贷款金额
		String gjjAmountStr = gjjAmount.getEditableText().toString();
		if(StringUtils.isEmpty(gjjAmountStr)){
			gjjAmountStr = "0";
		}
		BigDecimal gjjBigDecimal;
		try {
			gjjBigDecimal = new BigDecimal(gjjAmountStr);
		} catch (Exception e) {
			toastUtils.showToast("请输入正确的公积金贷款金额");
			return;
		}
		if((dkStr.contains("公积金") || dkStr.contains("组合"))&& gjjBigDecimal.compareTo(BigDecimal.ZERO) != 1){
			toastUtils.showToast("请输入公积金贷款金额");
			return;
		}
		
		
		String dkTimeStr = dkTimeSp.getSelectedItem().toString();
		
		
		int dkTimeNumber = 0;
		if(dkTimeStr.contains("自定义")){
			// This relies on the custom EditText sitting at child index 2 of dkTimeLayout, which
			// is where the spinner listener adds it.
			LinearLayout inputLayout = (LinearLayout) dkTimeLayout.getChildAt(2);
			EditText inputTime = (EditText) inputLayout.getChildAt(0);
			try {
				String dkTimeProgressStr = inputTime.getEditableText().toString();
				dkTimeNumber = Integer.valueOf(dkTimeProgressStr);
			} catch (Exception e) {
				toastUtils.showToast("请输入正确的贷款时间");
				return;
			}
		}else {
			// Preset items are year counts with the "年" suffix. For example, "20年" becomes 20 × 12
			// = 240 months.
			dkTimeNumber = Integer.valueOf(dkTimeStr.replace("年","")) * 12;
		}
		if(dkTimeNumber<=0){
			toastUtils.showToast("请选择的贷款时间");
			return;
		}
		
		
		//基础利率
		if(dkTimeNumber<=6){
			// 0.5年以下利率
			busBaseRate = dkRateInfo.getBusHalfYearDownRate();
			// Terms of 60 months or less share the fund's five-years-and-under rate, while the
			// commercial rate has four tiers: up to 6, 12, 36 and 60 months. Anything longer takes
			// the over-five-years rates.
			gjjBaseRate = dkRateInfo.getGjjFiveDownRate();
		}else if (dkTimeNumber<=12) {
			// 0.5年-1年利率
			busBaseRate = dkRateInfo.getBusHalfYearUpRate();
			gjjBaseRate = dkRateInfo.getGjjFiveDownRate();
		}else if (dkTimeNumber<=36) {
			// 1年-3年利率
			busBaseRate = dkRateInfo.getBusOneToThreeRate();
			gjjBaseRate = dkRateInfo.getGjjFiveDownRate();
		}else if (dkTimeNumber<=60) {
			// 3年-5年利率
			busBaseRate = dkRateInfo.getBusThreeToFiveRate();
			gjjBaseRate = dkRateInfo.getGjjFiveDownRate();
		}else if (dkTimeNumber>60) {	
			// 5年以上利率
			busBaseRate = dkRateInfo.getBusFiveUpRate();
			gjjBaseRate = dkRateInfo.getGjjFiveUpRate();
		}else {
			// 其他利率
			busBaseRate = dkRateInfo.getBusFiveUpRate();
			gjjBaseRate = dkRateInfo.getGjjFiveUpRate();
		}
		
		
		//商业贷款利率
		BigDecimal busRate = BigDecimal.ZERO;
		String busRateStr = busRateSp.getSelectedItem().toString();
		// A custom rate is typed as an annual percentage. For example, an input of 4.9 gives
		// 0.049. Dividing by 100 always gives an exact BigDecimal result.
		if(busRateStr.contains("自定义")){
			EditText input = (EditText) busRateLayout.getChildAt(0);
			try {
				String busRateSrc = input.getEditableText().toString();
				busRate = new BigDecimal(busRateSrc).divide(new BigDecimal("100"));
			} catch (Exception e) {
				toastUtils.showToast("请输入正确的利率");
				return;
			}
		}else {
			// A preset item has "基准利率" and "折" stripped, and the number left over is a percentage
			// of the base rate. The plain "基准利率" item leaves an empty string, which becomes 100,
			// so 1.00 × base.
			String busRateAfter = busRateStr.replace("基准利率", "");
			if(StringUtils.isEmpty(busRateAfter)){
				busRateAfter = "100";
			} 
			busRate = new BigDecimal(busRateAfter.replace("折", "")).divide(new BigDecimal("100")).multiply(busBaseRate);
		}
		
		//公积金贷款利率
		BigDecimal gjjRate = BigDecimal.ZERO;
		String gjjRateStr = gjjRateSp.getSelectedItem().toString();
		if(gjjRateStr.contains("自定义")){
			EditText input = (EditText) gjjRateLayout.getChildAt(0);
			try {
				String gjjRateSrc = input.getEditableText().toString(); 
				gjjRate = new BigDecimal(gjjRateSrc).divide(new BigDecimal("100"));
			} catch (Exception e) {
				toastUtils.showToast("请输入正确的利率");
				return;
			}
		}else {
			// For the fund rate, the plain base item gives 100% of the base, and any other preset
			// text gives 110%.
			String gjjRateAfter = gjjRateStr.replace("基准利率", "");
			if(StringUtils.isEmpty(gjjRateAfter)){
				gjjRateAfter = "100";
			}else {
				gjjRateAfter = "110";
			}
			gjjRate = new BigDecimal(gjjRateAfter).divide(new BigDecimal("100")).multiply(gjjBaseRate);
		}
		
		// These rate checks run only after both rates are computed. A zero or negative rate is
		// rejected only for the loan parts that are actually used.
		if((dkStr.contains("商业") || dkStr.contains("组合")) && busRate.compareTo(BigDecimal.ZERO) != 1){
			toastUtils.showToast("请选择商业贷款利率");
			return;
		}
		
		if((dkStr.contains("公积金") || dkStr.contains("组合")) && gjjRate.compareTo(BigDecimal.ZERO) != 1){
			toastUtils.showToast("请选择公积金贷款利率");
			return;
		}
		
		BigDecimal monthDec = BigDecimal.ZERO;//每月还款
		BigDecimal monthSubDec = BigDecimal.ZERO;//每次递减
		BigDecimal allRateDec = BigDecimal.ZERO;//总计利息
		BigDecimal allDec = BigDecimal.ZERO;//总计款额
		
		
		int hkId = hkType.getCheckedRadioButtonId();
		RadioButton hkBtn = (RadioButton)findViewById(hkId);
		String hkStr = hkBtn.getText().toString();
		Log.i("gjjRate==", gjjRate.toPlainString()+"");
		Log.i("busRate==", busRate.toPlainString()+"");
		//	等额本息
		if(hkStr.contains("本息")){
			//公积金贷款利息
			if(dkStr.contains("公积金") || dkStr.contains("组合")){
				// Monthly rate R is the annual rate divided by 12, kept to 12 decimals and rounded
				// half-up.
				BigDecimal monthR = gjjRate.divide(new BigDecimal("12"),12, BigDecimal.ROUND_HALF_UP);
				// 每月还款 = 贷款额 × R × (1+R)^n ÷ ((1+R)^n - 1)
				BigDecimal fDec = gjjBigDecimal.multiply(monthR).multiply(new BigDecimal("1").add(monthR).pow(dkTimeNumber));
				BigDecimal sDec = new BigDecimal("1").add(monthR).pow(dkTimeNumber).subtract(new BigDecimal("1"));
				// For example, 100000 at an annual 0.06 over 12 months gives R = 0.005, (1+R)^12 ≈
				// 1.0616778 and a payment of about 8606.64.
				monthDec = fDec.divide(sDec,12, BigDecimal.ROUND_HALF_UP);
				
				// Total interest is the payment × months − principal. In the example above, that
				// is about 103279.7 − 100000 ≈ 3279.7.
				allRateDec = monthDec.multiply(new BigDecimal(dkTimeNumber)).subtract(gjjBigDecimal);
				allDec = gjjBigDecimal.add(allRateDec);
			}
			
			//商业贷款利息
			if(dkStr.contains("商业") || dkStr.contains("组合")){
				BigDecimal monthR = busRate.divide(new BigDecimal("12"),12, BigDecimal.ROUND_HALF_UP);
				// 每月还款 = 贷款额 × R × (1+R)^n ÷ ((1+R)^n - 1)
				
				BigDecimal fDec = busBigDecimal.multiply(monthR).multiply(new BigDecimal("1").add(monthR).pow(dkTimeNumber));
				BigDecimal sDec = new BigDecimal("1").add(monthR).pow(dkTimeNumber).subtract(new BigDecimal("1"));
				BigDecimal busMonthDec = fDec.divide(sDec, 12, BigDecimal.ROUND_HALF_UP);
				BigDecimal busRateDec = busMonthDec.multiply(new BigDecimal(dkTimeNumber)).subtract(busBigDecimal);
				// For combined loans, the commercial results are added onto the fund results
				// computed above. For a commercial-only loan, the fund values are still zero.
				monthDec= busMonthDec.add(monthDec);
				
				allRateDec = busRateDec.add(allRateDec);
				allDec = busBigDecimal.add(busRateDec).add(allDec);
			}
			
		}else{//等额本金
			//公积金贷款利息
			if(dkStr.contains("公积金") || dkStr.contains("组合")){
				BigDecimal monthR = gjjRate.divide(new BigDecimal("12"),12, BigDecimal.ROUND_HALF_UP);
				//首月还款：（贷款额/还贷月数）+(贷款金额-累计已还金额)×月利率＝首月还款额（元）
				//贷款金额/还贷月数 = 每月本金
				//(贷款金额-累计已还金额)×月利率 = 首月利息
				monthDec = gjjBigDecimal.divide(new BigDecimal(dkTimeNumber),12, BigDecimal.ROUND_HALF_UP).add(gjjBigDecimal.multiply(monthR));
				// Each month the payment falls by principal/n × R. In the same example, that is
				// 10000 × 0.005 = 50.
				monthSubDec = gjjBigDecimal.divide(new BigDecimal(dkTimeNumber),12, BigDecimal.ROUND_HALF_UP).multiply(monthR);
				// ( 总还款月数+1 ) × 贷款额 × 月利率 ÷ 2
				allRateDec = gjjBigDecimal.multiply(monthR).multiply((new BigDecimal(dkTimeNumber).add(new BigDecimal("1")))).divide(new BigDecimal("2"));
				
				allDec = gjjBigDecimal.add(allRateDec);
			}
			
			//商业贷款利息
			if(dkStr.contains("商业") || dkStr.contains("组合")){
				BigDecimal monthR = busRate.divide(new BigDecimal("12"),12, BigDecimal.ROUND_HALF_UP);
				//首月还款：（贷款额/还贷月数）+(贷款金额-累计已还金额)×月利率＝首月还款额（元）
				//贷款金额/还贷月数 = 每月本金
				//(贷款金额-累计已还金额)×月利率 = 首月利息
				monthDec = busBigDecimal.divide(new BigDecimal(dkTimeNumber),12, BigDecimal.ROUND_HALF_UP).add(busBigDecimal.multiply(monthR)).add(monthDec);
				
				monthSubDec = busBigDecimal.divide(new BigDecimal(dkTimeNumber),12, BigDecimal.ROUND_HALF_UP).multiply(monthR).add(monthSubDec);
				// ( 总还款月数+1 ) × 贷款额 × 月利率 ÷ 2
				BigDecimal busRateDec = busBigDecimal.multiply(monthR).multiply((new BigDecimal(dkTimeNumber).add(new BigDecimal("1")))).divide(new BigDecimal("2"));
				allRateDec = busRateDec.add(allRateDec);
				
				allDec = busBigDecimal.add(busRateDec).add(allDec);
			}
			
		}
		
		// All four results are rounded half-up to 2 decimals. The monthly decrease stays 0.00 for
		// equal installments because only the equal-principal branch sets it.
		hkMonthSub.setText(monthSubDec.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"元");
		hkMonth.setText(monthDec.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"元");
		hkRate.setText(allRateDec.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"元");
		hkAll.setText(allDec.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"元");
		
	}
	
	



	/**
	 * The back key closes the screen on its first press and ignores auto-repeat events. The method
	 * returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode){  
         case KeyEvent.KEYCODE_BACK:  
             if(event.getRepeatCount() == 0){
            	 ToolDKActivity.this.finish();
             }
             break;
		 }
		return false;
	}
}
