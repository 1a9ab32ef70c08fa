/*
 * A salary calculator screen. It builds an editable table of contribution rates for the region
 * picked in a spinner, reads those rates back when submit is tapped, and turns them into company
 * and personal contribution amounts on a base. From those it derives income tax and after-tax pay.
 * initData appends the rows into baseRate, calc parses the rate cells into a Rate,
 * calBeijingOrShanghai or calOther multiply a base by each rate, showAmounts writes the amounts
 * back into the same rows, and showResult runs calShuiShou and fills result. The shared state is
 * the child layout of baseRate: calc and showAmounts find cells only by position, so they must
 * stay in step with the row and cell order initData creates.
 */
package com.melsarix.ka.android.view.tool.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.domain.BaseModel;
import com.melsarix.ka.android.util.StringUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tool_gz)
public class ToolGZActivity extends BaseActivity{
	
	@ViewById
	ImageButton toolHeaderBack;
	
	@ViewById
	TextView toolMainHeader;
	
	@ViewById
	Spinner areaSp;
	
	/**
	 * downShow is the tappable bar that shows or hides baseRate. baseRate holds the rate table,
	 * with the table rows at even child indexes and a divider after each row.
	 */
	@ViewById
	LinearLayout downShow,baseRate;
	
	@ViewById
	ImageView downShowImage;
	
	@ViewById
	Button submit;
	
	/**
	 * result is refilled on every calculation with the after-tax pay and tax labels, and
	 * showResult makes it visible.
	 */
	@ViewById
	LinearLayout result;
	
	/**
	 * amountEdit holds the pre-tax salary. amountBaseEdit is optional; when filled, its value
	 * replaces the salary as the contribution base in both calculation paths.
	 */
	@ViewById
	EditText amountEdit,amountBaseEdit;
	
	@Bean
	ToastUtils toastUtils;
	
	@Override
	@AfterViews
	public void init() {
		super.init();
		toolMainHeader.setText("工资计算器");
		initData();
		addEvent();
	}

	/**
	 * 按所选地区填充费率表；地区改变时重新填充
	 */
	@ItemSelect
	void areaSp(boolean selected, int position) {
		// initData only appends views. Without this clear, a region change would stack a second
		// table under the first, and calc would keep reading the old rows at indexes 2 to 12.
		baseRate.removeAllViews();
		initData();
	}

	/**
	 * Each string is one comma-separated row. The header has five titles, while each data row has
	 * three fields: item name, company percent and personal percent. The data rows are ordered 养老,
	 * 医疗, 失业, 工伤, 生育, 公积金, and calc depends on that order.
	 */
	private void initData() {
		List<String> beiRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,20,8","医疗,10,2","失业,1,0.2",
				"工伤,0.3,0","生育,0.8,0","公积金,12,12");
		List<String> shangRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,22,8","医疗,12,2","失业,2,1",
				"工伤,0.5,0","生育,0.5,0","公积金,7,7");
		List<String> shenRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,14,8","医疗,6.5,2","失业,2,1",
				"工伤,0.8,0","生育,0.5,0","公积金,13,13");
		List<String> guangRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,20,8","医疗,8,2","失业,2,1",
				"工伤,0.5,0","生育,0.85,0","公积金,0,0");
		List<String> tianRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,20,8","医疗,10,2","失业,2,1",
				"工伤,0.5,0","生育,0.8,0","公积金,11,11");
		List<String> otherRate=Arrays.asList("项目,单位缴纳%,单位金额,个人缴纳%,个人金额","养老,20,8","医疗,10,2","失业,1,1",
				"工伤,0.5,0","生育,0.5,0","公积金,8,8");
		// If no region name matches the selected item, the Beijing table is shown.
		List<String> showBaseRate=beiRate;
		if(areaSp.getSelectedItem().toString().contains("北京")){
			showBaseRate=beiRate;
		}else if(areaSp.getSelectedItem().toString().contains("上海")){
			showBaseRate=shangRate;
		}else if(areaSp.getSelectedItem().toString().contains("深圳")){
			showBaseRate=shenRate;
		}else if(areaSp.getSelectedItem().toString().contains("广州")){
			showBaseRate=guangRate;
		}else if(areaSp.getSelectedItem().toString().contains("天津")){
			showBaseRate=tianRate;
		}else if(areaSp.getSelectedItem().toString().contains("其他")){
			showBaseRate=otherRate;
		}
		
		// Each row is followed by a one-pixel divider, so table row i lands at child 2i of
		// baseRate: the header at 0, 养老 at 2, and 公积金 at 12.
		for(int i=0;i<showBaseRate.size();i++){
			LinearLayout line=new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			// One params object with width 0 and weight 1 is shared by all five cells, which
			// splits the row into equal columns.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			line.setPadding(10, 5, 10, 0);
			TextView one=new TextView(this);
			one.setGravity(Gravity.CENTER);
			one.setText(showBaseRate.get(i).split(",")[0]);
			one.setLayoutParams(params);
			one.setTextSize(14);
			line.addView(one);
			// The header row has five plain text cells, one per title.
			if(i==0){
				TextView two=new TextView(this);
				two.setGravity(Gravity.CENTER);
				two.setText(showBaseRate.get(i).split(",")[1]);
				two.setLayoutParams(params);
				two.setTextSize(14);
				TextView twoOne=new TextView(this);
				twoOne.setGravity(Gravity.CENTER);
				twoOne.setText(showBaseRate.get(i).split(",")[2]);
				twoOne.setLayoutParams(params);
				twoOne.setTextSize(14);
				TextView three=new TextView(this);
				three.setGravity(Gravity.CENTER);
				three.setText(showBaseRate.get(i).split(",")[3]);
				three.setLayoutParams(params);
				three.setTextSize(14);
				TextView threeOne=new TextView(this);
				threeOne.setGravity(Gravity.CENTER);
				threeOne.setText(showBaseRate.get(i).split(",")[4]);
				threeOne.setLayoutParams(params);
				threeOne.setTextSize(14);
				line.addView(two);
				line.addView(twoOne);
				line.addView(three);
				line.addView(threeOne);
			}else{
				// In data rows, cells 1 and 3 are editable percentages taken from fields 1 and 2
				// of the row string. Cells 2 and 4 start at 0.00 until showAmounts overwrites
				// them.
				EditText two=new EditText(this);
				two.setGravity(Gravity.CENTER);
				two.setText(showBaseRate.get(i).split(",")[1]);
				two.setLayoutParams(params);
				two.setTextSize(14);
				TextView twoOne=new TextView(this);
				twoOne.setGravity(Gravity.CENTER);
				twoOne.setText("0.00");
				twoOne.setLayoutParams(params);
				twoOne.setTextSize(14);
				twoOne.setTextColor(Color.parseColor("#FF6156"));
				EditText three=new EditText(this);
				three.setGravity(Gravity.CENTER);
				three.setText(showBaseRate.get(i).split(",")[2]);
				three.setLayoutParams(params);
				three.setTextSize(14);
				TextView threeOne=new TextView(this);
				threeOne.setGravity(Gravity.CENTER);
				threeOne.setText("0.00");
				threeOne.setLayoutParams(params);
				threeOne.setTextSize(14);
				threeOne.setTextColor(Color.parseColor("#FF6156"));
				line.addView(two);
				line.addView(twoOne);
				line.addView(three);
				line.addView(threeOne);
			}
			baseRate.addView(line);
			
			View view=new View(this);
			LinearLayout.LayoutParams linePara=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(linePara);
			view.setBackgroundColor(Color.parseColor("#E0E0E0"));
			baseRate.addView(view);
		}
	}

	private void calc() {
		// With an empty salary field, only the toast is shown and nothing is computed or cleared.
		if(StringUtils.isEmpty(amountEdit.getEditableText().toString())){
			toastUtils.showToast("请填写税前工资");
		}else{
			try {
				BigDecimal amount=new BigDecimal(amountEdit.getEditableText().toString());
				// Each percentage cell is stored as a fraction by dividing it by 100; for example,
				// 工伤 0.5 becomes 0.005. Dividing by 100 always gives an exact decimal, so divide
				// needs no scale here.
				Rate calRate=new Rate();
				//baseRate中每行后跟一条分隔线，故数据行位于偶数下标；行内1为单位缴纳%，3为个人缴纳%
				calRate.setYlPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(2)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setYlCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(2)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setCalPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(4)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setCalCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(4)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setShiyPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(6)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setShiyCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(6)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setGsPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(8)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setGsCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(8)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setSyPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(10)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setSyCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(10)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setGjjPersion(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(12)).getChildAt(3))).getEditableText().toString()).divide(new BigDecimal("100")));
				calRate.setGjjCompany(new BigDecimal(((EditText)(((LinearLayout)baseRate.getChildAt(12)).getChildAt(1))).getEditableText().toString()).divide(new BigDecimal("100")));
				// Beijing and Shanghai get a base limited by a cap and floors. Every other
				// selection uses the salary or the typed base unchanged.
				if(areaSp.getSelectedItem().toString().contains("北京")||areaSp.getSelectedItem().toString().contains("上海")){
					calBeijingOrShanghai(amount,calRate);
				}else{
					calOther(amount,calRate);
				}
			} catch (Exception e) {
				Log.i("calc==", e.getMessage()+"");
				toastUtils.showToast("请填写正确的税前工资");
			}
		}
	}
	
	/**
	 * For example, with a salary of 10000, an empty base field and the 其他 table, the personal
	 * rates add up to 8+2+1+0+0+8 = 19 percent, so personal contributions total 1900.
	 */
	private void calOther(BigDecimal amount,Rate rate){
		BigDecimal personAmount=BigDecimal.ZERO;
		BigDecimal cpmpanyAmount=BigDecimal.ZERO;
		BigDecimal calPerson=BigDecimal.ZERO;
		BigDecimal gjjPerson=BigDecimal.ZERO;
		BigDecimal shiyPerson=BigDecimal.ZERO;
		BigDecimal syPerson=BigDecimal.ZERO;
		BigDecimal ylPerson=BigDecimal.ZERO;
		BigDecimal gsPerson=BigDecimal.ZERO;
		BigDecimal calCompany=BigDecimal.ZERO;
		BigDecimal gjjCompany=BigDecimal.ZERO;
		BigDecimal shiyCompany=BigDecimal.ZERO;
		BigDecimal syCompany=BigDecimal.ZERO;
		BigDecimal ylCompany=BigDecimal.ZERO;
		BigDecimal gsCompany=BigDecimal.ZERO;
		String amountBaseStr=amountBaseEdit.getEditableText().toString();
		// The salary itself is the base when the base field is empty, and no cap or floor applies
		// here.
		BigDecimal amountBase=amount;
		if(!StringUtils.isEmpty(amountBaseStr)){
			amountBase=new BigDecimal(amountBaseStr);
		}
		calPerson=amountBase.multiply(rate.getCalPersion());
		gjjPerson=amountBase.multiply(rate.getGjjPersion());
		shiyPerson=amountBase.multiply(rate.getShiyPersion());
		syPerson=amountBase.multiply(rate.getSyPersion());
		ylPerson=amountBase.multiply(rate.getYlPersion());
		gsPerson=amountBase.multiply(rate.getGsPersion());
		calCompany=amountBase.multiply(rate.getCalCompany());
		gjjCompany=amountBase.multiply(rate.getGjjCompany());
		shiyCompany=amountBase.multiply(rate.getShiyCompany());
		syCompany=amountBase.multiply(rate.getSyCompany());
		ylCompany=amountBase.multiply(rate.getYlCompany());
		gsCompany=amountBase.multiply(rate.getGsCompany());
		
		// Only the personal total goes on to showResult, where it is subtracted before tax.
		personAmount=personAmount.add(calPerson).add(gjjPerson).add(shiyPerson).add(syPerson).add(ylPerson).add(gsPerson);
		cpmpanyAmount.add(calCompany).add(gjjCompany).add(shiyCompany).add(syCompany).add(ylCompany).add(gsCompany);
		// The argument order must stay company then personal for 养老, 医疗, 失业, 工伤, 生育, 公积金, because
		// showAmounts maps each argument's position to a row and cell.
		showAmounts(ylCompany, ylPerson, calCompany, calPerson, shiyCompany, shiyPerson, gsCompany, gsPerson, syCompany, syPerson, gjjCompany, gjjPerson);
		showResult(amount, personAmount);
	}
	
	/**
	 * For example, a salary of 10000 with 1900 personal contributions gives 8100 before tax.
	 * calShuiShou returns 7735, so 7735.00 is shown as after-tax pay and 365.00 as tax.
	 */
	private void showResult(BigDecimal amount,BigDecimal personAmount){
		BigDecimal getAmount=amount.subtract(personAmount);
		BigDecimal endAmount=calShuiShou(getAmount);
		BigDecimal shuiAmount=getAmount.subtract(endAmount);
		// Clearing first keeps repeated submits from appending a second set of labels.
		result.removeAllViews();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		TextView descView=new TextView(this);
		descView.setText("税后收入:");
		descView.setTextSize(16);
		descView.setPadding(10, 0, 10, 0);
		descView.setLayoutParams(params);
		TextView endView=new TextView(this);
		// Rounding to two places is for display only; the amounts computed earlier are not
		// rounded.
		endView.setText(endAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		endView.setPadding(10, 0, 10, 0);
		endView.setTextColor(Color.parseColor("#FE5502"));
		endView.setTextSize(16);
		endView.setLayoutParams(params);
		TextView descShuiView=new TextView(this);
		descShuiView.setText("缴税:");
		descShuiView.setTextSize(16);
		descShuiView.setPadding(10, 0, 10, 0);
		descShuiView.setLayoutParams(params);
		TextView shuiView=new TextView(this);
		shuiView.setText(shuiAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		shuiView.setPadding(10, 0, 10, 0);
		shuiView.setTextColor(Color.parseColor("#FE5502"));
		shuiView.setTextSize(16);
		shuiView.setLayoutParams(params);
		result.addView(descView);
		result.addView(endView);
		result.addView(descShuiView);
		result.addView(shuiView);
		result.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When the base field is empty, the salary is clamped as a base. Amounts at or above maxAmount
	 * use maxAmount, and amounts from minSAmount up to below maxAmount use the salary itself.
	 * Lower amounts use minYAmount for 医疗 and 公积金 and minSAmount for the other four items.
	 */
	private void calBeijingOrShanghai(BigDecimal amount,Rate rate){
		BigDecimal maxAmount=new BigDecimal("19389");
		BigDecimal minYAmount=new BigDecimal("2585");
		BigDecimal minSAmount=new BigDecimal("3878");
		// Shanghai swaps in its own cap, and there both floors are equal, so all six items share
		// one floor.
		if(areaSp.getSelectedItem().toString().contains("上海")){
			maxAmount=new BigDecimal("16353");
			minYAmount=new BigDecimal("3271");
			minSAmount=new BigDecimal("3271");
		}
		Log.i("calBeijingOrShanghai==", rate+"");
		BigDecimal personAmount=BigDecimal.ZERO;
		BigDecimal cpmpanyAmount=BigDecimal.ZERO;
		BigDecimal calPerson=BigDecimal.ZERO;
		BigDecimal gjjPerson=BigDecimal.ZERO;
		BigDecimal shiyPerson=BigDecimal.ZERO;
		BigDecimal syPerson=BigDecimal.ZERO;
		BigDecimal ylPerson=BigDecimal.ZERO;
		BigDecimal gsPerson=BigDecimal.ZERO;
		BigDecimal calCompany=BigDecimal.ZERO;
		BigDecimal gjjCompany=BigDecimal.ZERO;
		BigDecimal shiyCompany=BigDecimal.ZERO;
		BigDecimal syCompany=BigDecimal.ZERO;
		BigDecimal ylCompany=BigDecimal.ZERO;
		BigDecimal gsCompany=BigDecimal.ZERO;
		String amountBaseStr=amountBaseEdit.getEditableText().toString();
		// A typed base is used as it is, with no cap or floor applied.
		if(!StringUtils.isEmpty(amountBaseStr)){
			BigDecimal amountBase=new BigDecimal(amountBaseStr);
			calPerson=amountBase.multiply(rate.getCalPersion());
			gjjPerson=amountBase.multiply(rate.getGjjPersion());
			shiyPerson=amountBase.multiply(rate.getShiyPersion());
			syPerson=amountBase.multiply(rate.getSyPersion());
			ylPerson=amountBase.multiply(rate.getYlPersion());
			gsPerson=amountBase.multiply(rate.getGsPersion());
			calCompany=amountBase.multiply(rate.getCalCompany());
			gjjCompany=amountBase.multiply(rate.getGjjCompany());
			shiyCompany=amountBase.multiply(rate.getShiyCompany());
			syCompany=amountBase.multiply(rate.getSyCompany());
			ylCompany=amountBase.multiply(rate.getYlCompany());
			gsCompany=amountBase.multiply(rate.getGsCompany());
		}else{
			// For example, a Beijing salary of 25000 is capped to 19389, so personal 养老 at 8
			// percent is 1551.12.
			if(amount.compareTo(maxAmount)>=0){
				calPerson=maxAmount.multiply(rate.getCalPersion());
				gjjPerson=maxAmount.multiply(rate.getGjjPersion());
				shiyPerson=maxAmount.multiply(rate.getShiyPersion());
				syPerson=maxAmount.multiply(rate.getSyPersion());
				ylPerson=maxAmount.multiply(rate.getYlPersion());
				gsPerson=maxAmount.multiply(rate.getGsPersion());
				calCompany=maxAmount.multiply(rate.getCalCompany());
				gjjCompany=maxAmount.multiply(rate.getGjjCompany());
				shiyCompany=maxAmount.multiply(rate.getShiyCompany());
				syCompany=maxAmount.multiply(rate.getSyCompany());
				ylCompany=maxAmount.multiply(rate.getYlCompany());
				gsCompany=maxAmount.multiply(rate.getGsCompany());
			}else if(amount.compareTo(minSAmount)>=0&&amount.compareTo(maxAmount)==-1){
				calPerson=amount.multiply(rate.getCalPersion());
				gjjPerson=amount.multiply(rate.getGjjPersion());
				shiyPerson=amount.multiply(rate.getShiyPersion());
				syPerson=amount.multiply(rate.getSyPersion());
				ylPerson=amount.multiply(rate.getYlPersion());
				gsPerson=amount.multiply(rate.getGsPersion());
				calCompany=amount.multiply(rate.getCalCompany());
				gjjCompany=amount.multiply(rate.getGjjCompany());
				shiyCompany=amount.multiply(rate.getShiyCompany());
				syCompany=amount.multiply(rate.getSyCompany());
				ylCompany=amount.multiply(rate.getYlCompany());
				gsCompany=amount.multiply(rate.getGsCompany());
			}else{
				// For example, a Beijing salary of 3000 is below 3878. Personal 医疗 at 2 percent is
				// then taken on 2585, giving 51.70, and 养老 at 8 percent is taken on 3878, giving
				// 310.24.
				calPerson=minYAmount.multiply(rate.getCalPersion());
				gjjPerson=minYAmount.multiply(rate.getGjjPersion());
				shiyPerson=minSAmount.multiply(rate.getShiyPersion());
				syPerson=minSAmount.multiply(rate.getSyPersion());
				ylPerson=minSAmount.multiply(rate.getYlPersion());
				gsPerson=minSAmount.multiply(rate.getGsPersion());
				calCompany=minYAmount.multiply(rate.getCalCompany());
				gjjCompany=minYAmount.multiply(rate.getGjjCompany());
				shiyCompany=minSAmount.multiply(rate.getShiyCompany());
				syCompany=minSAmount.multiply(rate.getSyCompany());
				ylCompany=minSAmount.multiply(rate.getYlCompany());
				gsCompany=minSAmount.multiply(rate.getGsCompany());
			}
		}

		personAmount=personAmount.add(calPerson).add(gjjPerson).add(shiyPerson).add(syPerson).add(ylPerson).add(gsPerson);
		cpmpanyAmount.add(calCompany).add(gjjCompany).add(shiyCompany).add(syCompany).add(ylCompany).add(gsCompany);
		
		showAmounts(ylCompany, ylPerson, calCompany, calPerson, shiyCompany, shiyPerson, gsCompany, gsPerson, syCompany, syPerson, gjjCompany, gjjPerson);

		showResult(amount, personAmount);
	}
	
	/**
	 * Writes each item's company and personal amounts, in pairs from 养老 to 公积金, into cells 2
	 * and 4 of its row (rows 2, 4, ..., 12).
	 */
	private void showAmounts(BigDecimal... amounts){
		// Position i maps to row 2 + (i/2)*2 and cell 2 + (i%2)*2. For example, i = 5 (shiyPerson)
		// goes to row 6 (失业), cell 4. The values are written unrounded.
		for (int i = 0; i < amounts.length; i++) {
			((TextView)(((LinearLayout)baseRate.getChildAt(2 + i / 2 * 2)).getChildAt(2 + i % 2 * 2))).setText(amounts[i].toPlainString());
		}
	}
	
	/**
	 * Returns the income left after tax, using the quick-deduction formula: tax = (income − 3500)
	 * × rate / 100 − deduction. Each bracket includes its upper bound. For example, 5000 gives a
	 * taxable part of 1500 at 3 percent, so tax is 45 and 4955 is returned. An income of 3500 or
	 * less is returned unchanged.
	 */
	private BigDecimal calShuiShou(BigDecimal salaryBeforeTax){
		int taxrate=0;//税率
		int quickdeduction=0;//速算扣除数
		BigDecimal taxbase=salaryBeforeTax.subtract(new BigDecimal("3500"));//税基=实际帐面收入-费用扣除标准（费用扣除标准3500）
		if(taxbase.compareTo(BigDecimal.ZERO)>0){
			if(taxbase.compareTo(new BigDecimal("1500"))<=0){//不超过1500元的
				taxrate=3;quickdeduction=0;
			}else if(taxbase.compareTo(new BigDecimal("4500"))<=0){//超过1500元至4500元的部分
				taxrate=10;quickdeduction=105;
			}else if(taxbase.compareTo(new BigDecimal("9000"))<=0){//超过4500元至9000元的部分
				taxrate=20;quickdeduction=555;
			}else if(taxbase.compareTo(new BigDecimal("35000"))<=0){//超过9000元至35000元的部分
				taxrate=25;quickdeduction=1005;
			}else if(taxbase.compareTo(new BigDecimal("55000"))<=0){//超过35000元至55000元的部分
				taxrate=30;quickdeduction=2755;
			}else if(taxbase.compareTo(new BigDecimal("80000"))<=0){//超过55000元至80000元的部分
				taxrate=35;quickdeduction=5505;
			}else{//超过80000元的
				taxrate=45;quickdeduction=13505;
			}
			// Dividing the product by 100 is always exact, so the tax keeps full precision until
			// showResult rounds it.
			salaryBeforeTax=salaryBeforeTax.subtract((taxbase.multiply(new BigDecimal(taxrate))).divide(new BigDecimal("100")).subtract(new BigDecimal(quickdeduction)));
		}
		return salaryBeforeTax;
	}
	
	/**
	 * Holds the twelve rates from the table as fractions, a company and a personal value for each
	 * of the six items. calc fills it and the two calculation methods read it.
	 */
	class Rate extends BaseModel{
		private static final long serialVersionUID = 2105455658529564962L;
		BigDecimal ylCompany;//养老保险
		BigDecimal ylPersion;
		
		BigDecimal calCompany;//医疗保险
		BigDecimal calPersion;
		
		BigDecimal shiyCompany;//失业保险
		BigDecimal shiyPersion;
		
		BigDecimal gsCompany;//工伤保险
		BigDecimal gsPersion;
		
		BigDecimal syCompany;//生育保险
		BigDecimal syPersion;
		
		BigDecimal gjjCompany;//住房公积金
		BigDecimal gjjPersion;
		
		public BigDecimal getYlPersion() {
			return ylPersion;
		}
		public void setYlPersion(BigDecimal ylPersion) {
			this.ylPersion = ylPersion;
		}
		public BigDecimal getYlCompany() {
			return ylCompany;
		}
		public void setYlCompany(BigDecimal ylCompany) {
			this.ylCompany = ylCompany;
		}
		
		public BigDecimal getCalPersion() {
			return calPersion;
		}
		public void setCalPersion(BigDecimal calPersion) {
			this.calPersion = calPersion;
		}
		public BigDecimal getCalCompany() {
			return calCompany;
		}
		public void setCalCompany(BigDecimal calCompany) {
			this.calCompany = calCompany;
		}
		public BigDecimal getShiyPersion() {
			return shiyPersion;
		}
		public void setShiyPersion(BigDecimal shiyPersion) {
			this.shiyPersion = shiyPersion;
		}
		public BigDecimal getShiyCompany() {
			return shiyCompany;
		}
		public void setShiyCompany(BigDecimal shiyCompany) {
			this.shiyCompany = shiyCompany;
		}
		public BigDecimal getGsPersion() {
			return gsPersion;
		}
		public void setGsPersion(BigDecimal gsPersion) {
			this.gsPersion = gsPersion;
		}
		public BigDecimal getGsCompany() {
			return gsCompany;
		}
		public void setGsCompany(BigDecimal gsCompany) {
			this.gsCompany = gsCompany;
		}
		public BigDecimal getSyPersion() {
			return syPersion;
		}
		public void setSyPersion(BigDecimal syPersion) {
			this.syPersion = syPersion;
		}
		public BigDecimal getSyCompany() {
			return syCompany;
		}
		public void setSyCompany(BigDecimal syCompany) {
			this.syCompany = syCompany;
		}
		public BigDecimal getGjjPersion() {
			return gjjPersion;
		}
		public void setGjjPersion(BigDecimal gjjPersion) {
			this.gjjPersion = gjjPersion;
		}
		public BigDecimal getGjjCompany() {
			return gjjCompany;
		}
		public void setGjjCompany(BigDecimal gjjCompany) {
			this.gjjCompany = gjjCompany;
		}
		
	}
	
	/**
	 * Wires the header back button to close the screen, submit to run calc, and the downShow bar
	 * to show or hide the rate table.
	 */
	private void addEvent() {
		
		toolHeaderBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calc();
			}
		});
		
		downShow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches of the toggle hide the soft keyboard from whichever view has
				// focus, if any.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 if(baseRate.getVisibility()==View.GONE){
					 baseRate.setVisibility(View.VISIBLE);
					 View view = getCurrentFocus();
					 if (view != null) {
					    im.hideSoftInputFromWindow(view.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					 }
					 downShowImage.setImageResource(R.drawable.image_up);
				 }else{
					 // Focus is moved to the salary field before the table is hidden, so it does
					 // not stay on a rate cell that is about to disappear.
					 amountEdit.requestFocus();
					 downShowImage.setImageResource(R.drawable.image_down);
					 baseRate.setVisibility(View.GONE);
					 View view = getCurrentFocus();
					 if (view != null) {
					    im.hideSoftInputFromWindow(view.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					 }
				 }
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back closes the screen, while repeats from a held key are ignored.
		// The method returns false for every key, so it never reports a key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
