/*
 * Shows one section of a credit report as bordered cards built in code. init reads a serialized
 * PbcReportInfo and a "from" string from the launching Intent, and finishes at once if the report
 * is missing. Otherwise loadUi groups the report's detail rows and query records into a map of
 * section header to content header to text lines, picks the section named by "from", and adds one
 * card per content header to detailContext. If there is nothing to show, it opens a warning dialog
 * whose button closes the screen instead.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog.OnSweetClickListener;
import com.melsarix.ka.android.view.pbc.domain.PbcCreditDetail;
import com.melsarix.ka.android.view.pbc.domain.PbcQueryInfo;
import com.melsarix.ka.android.view.pbc.domain.PbcReportInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 征信详情
 */
@EActivity(R.layout.activity_pbc_report_detail)
public class PbcReportDetailActivity extends BaseActivity {
	@ViewById
	ImageButton pbcHeaderBack;
	@ViewById
	TextView pbcHeaderTitle;
	@ViewById
	LinearLayout detailContext;
	private PbcReportInfo pbcReportInfo;
	/**
	 * loadUi recognizes "credit", "room", "other", "query" and "common". Any other value, or null,
	 * leaves creditMap empty, so the "none yet" dialog appears.
	 */
	private String from;// 判断从征信的哪个区域查看

	@Override
	@AfterViews
	public void init() {
		super.init();
		// The else branch is what keeps loadUi from running when the report is absent, since
		// finish() does not stop this method.
		pbcReportInfo = (PbcReportInfo) getIntent().getSerializableExtra(
				"pbcReportInfo");
		if (pbcReportInfo == null) {
			finish();
		} else {
			from = getIntent().getStringExtra("from");
			loadUi();
			addEvent();
		}

	}

	/**
	 * 加载征信详情
	 */
	private void loadUi() {
		List<PbcCreditDetail> details = pbcReportInfo.getPbcCreditInfo()
				.getDetails();
		// Maps section header to content header to lines. Lines keep input order, but HashMap
		// gives cards no fixed order.
		Map<String, Map<String, List<String>>> detailMap = new HashMap<String, Map<String, List<String>>>();
		for (PbcCreditDetail pbcCreditDetail : details) {
			Map<String, List<String>> deMap = new HashMap<String, List<String>>();
			List<String> set;
			// Example: two details both with section "信用卡" and content header "A" end up as one
			// entry "A" holding two lines, so they render as one card with two numbered rows.
			if (detailMap.containsKey(pbcCreditDetail.getCreditHeader())) {
				deMap = detailMap.get(pbcCreditDetail.getCreditHeader());
				if(deMap.containsKey(pbcCreditDetail.getContextHeader())){
					set = deMap.get(pbcCreditDetail.getContextHeader());
					set.add(pbcCreditDetail.getContext());
				}else{
					set = new ArrayList<String>();
					set.add(pbcCreditDetail.getContext());
				}				
				deMap.put(pbcCreditDetail.getContextHeader(), set);
			} else {
				deMap = new HashMap<String, List<String>>();
				set = new ArrayList<String>();
				set.add(pbcCreditDetail.getContext());
				deMap.put(pbcCreditDetail.getContextHeader(), set);
			}
			detailMap.put(pbcCreditDetail.getCreditHeader(), deMap);

		}

		List<PbcQueryInfo> querys = pbcReportInfo.getPbcCreditInfo()
				.getQuerys();
		if (querys != null && querys.size() > 0) {
			for (PbcQueryInfo pbcQueryInfo : querys) {
				Map<String, List<String>> deMap = new HashMap<String, List<String>>();
				String header = "";
				String context = "";
				// Type 0 is read as an institution query, and every other type as a personal one.
				// For a self query ("本人") the description fills the verb slot; otherwise the query
				// person names the channel.
				if (pbcQueryInfo.getType() == 0) {// 机构查询
					header = "机构查询记录";
					context = pbcQueryInfo.getQueryPerson() + "在"
							+ pbcQueryInfo.getQueryDate() + "因为"
							+ pbcQueryInfo.getQueryDesc() + "查询了你的信用报告";
				} else {
					header = "个人查询记录";
					if ("本人".equals(pbcQueryInfo.getQueryPerson())) {
						context = "您在"+ pbcQueryInfo.getQueryDate() + "通过"
								+ pbcQueryInfo.getQueryDesc() + "了您的信用报告";
					} else {
						context = "您在"+ pbcQueryInfo.getQueryDate() + "通过"
								+ pbcQueryInfo.getQueryPerson() + "查询了您的信用报告";
					}

				}
				// Every query goes into the fixed section "信用查询记录", keyed by the institution or
				// personal header. It merges with any detail rows that already used that section
				// name.
				if (detailMap.containsKey("信用查询记录")) {
					deMap = detailMap.get("信用查询记录");
					List<String> set;
					if(deMap.containsKey(header)){
						set = deMap.get(header);
						set.add(context);
					}else{
						set = new ArrayList<String>();
						set.add(context);
					}	
					deMap.put(header, set);
				} else {
					deMap = new HashMap<String, List<String>>();
					List<String> set = new ArrayList<String>();
					set.add(context);
					deMap.put(header, set);
				}
				detailMap.put("信用查询记录", deMap);
			}

		}
		Map<String, List<String>> creditMap = new HashMap<String, List<String>>();
		// The from value picks both the title and the section. get returns null when the report
		// has no such section, which the check after this chain turns into the empty-state dialog.
		if ("credit".equals(from)) {
			pbcHeaderTitle.setText("信用卡记录");
			creditMap = detailMap.get("信用卡");
		} else if ("room".equals(from)) {
			pbcHeaderTitle.setText("房贷记录");
			creditMap = detailMap.get("住房贷款");
		} else if ("other".equals(from)) {
			pbcHeaderTitle.setText("其他贷款");
			creditMap = detailMap.get("其他贷款");
		} else if ("query".equals(from)) {
			pbcHeaderTitle.setText("信用查询记录");
			creditMap = detailMap.get("信用查询记录");
		} else if ("common".equals(from)) {
			pbcHeaderTitle.setText("公共记录");
			// For "common" the dialog is always shown and the method returns, whatever the report
			// holds.
			SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
			dialog.setTitleText("央行征信中心尚未录入较全的公共记录,待央行征信中心完善后我们将即刻跟进");
			dialog.setConfirmText("有点遗憾");
			dialog.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					finish();
				}
			});
			// Showing the dialog is skipped once the activity is finishing, since its window is
			// going away.
			if (!this.isFinishing()) {
				dialog.show();
			}
			return;
		}
		if (creditMap != null && !creditMap.isEmpty()) {
			Iterator<Map.Entry<String, List<String>>> it = creditMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, List<String>> entry=it.next();
				String contextHeader=entry.getKey();
				List<String> contextSet=entry.getValue();
				
				
				TextView contextHeaderView = new TextView(this);
				LinearLayout oneContextHeader = new LinearLayout(this);
				oneContextHeader.setBackgroundResource(R.drawable.view_sharp);
				LayoutParams headerLay = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
				// These margins and the paddings below are raw pixels, so their on-screen size
				// depends on screen density.
				headerLay.setMargins(35, 15, 35, 15);
				oneContextHeader.setLayoutParams(headerLay);
				oneContextHeader.setOrientation(LinearLayout.VERTICAL);
				contextHeaderView.setText(contextHeader);
				contextHeaderView.setPadding(10, 10, 10, 5);
				TextPaint tp = contextHeaderView.getPaint(); 
				tp.setFakeBoldText(true);
				contextHeaderView.setTextSize(16F);
				View line = new View(this);  
				LayoutParams lineLay = new LayoutParams(LayoutParams.MATCH_PARENT,1);  
				line.setLayoutParams(lineLay);
				line.setBackgroundColor(Color.parseColor("#E0E0E0"));
				oneContextHeader.addView(contextHeaderView);
				oneContextHeader.addView(line);
				// Numbering restarts at 1 for each card, so the second line of a card reads "2、 "
				// followed by its text.
				int number=1;
				for (String context : contextSet) {					
					TextView contextView = new TextView(this);
					contextView.setText(number+"、 "+context);
					contextView.setPadding(20, 10, 0, 10);
					contextView.setTextSize(15F);
					oneContextHeader.addView(contextView);
					number++;
				}
				
				detailContext.addView(oneContextHeader);
			}
		} else {
			SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
			// The title text is whatever the chain above set. For an unrecognized from it is the
			// layout's original header text.
			dialog.setTitleText("你目前尚未有:" + pbcHeaderTitle.getText());
			dialog.setConfirmText("返回");
			dialog.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					finish();
				}
			});
			if (!this.isFinishing()) {
				dialog.show();
			}

		}

	}

	private void addEvent() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held back key calls finish only once. Returning
		// false leaves every key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
