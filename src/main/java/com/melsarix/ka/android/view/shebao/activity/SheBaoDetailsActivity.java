/*
 * Shows the paged payment history of one social insurance record, for one of six insurance kinds
 * picked by queryType. init reads the record and type from the launching intent, shows a progress
 * dialog and calls initData. initData resets the list, picks the endpoint and header, and starts
 * loadDetails on a background thread. loadDetails parses the returned page and passes it to
 * updateContext on the UI thread, which appends rows or an end marker. A touch listener on the
 * scroll view asks for later pages, guarded by isLoading and loadAll, and result code 11 from the
 * type chooser restarts the list with a new queryType.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.domain.HibernatePage;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoBuChongRecord;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoGongShangRecord;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoShengYuRecord;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoShiYeRecord;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoYangLaoRecord;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoYiLiaoRecord;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shebao_details)
public class SheBaoDetailsActivity extends BaseActivity{
	
	@ViewById
	TextView shebaoMainHeader;
	@ViewById
	LinearLayout shebaoLayout;
	@ViewById
	TextView otherHeader;
	@ViewById
	ImageButton shebaoHeaderBack;
	@ViewById
	ScrollView queryLoad;
	
	@ViewById
	LinearLayout doDateLayout;
	@ViewById
	LinearLayout doTypeLayout;
	@ViewById
	LinearLayout companyAmountLayout;
	@ViewById
	LinearLayout personAmountLayout;
	/**
	 * Header cell for the company column; initData shows it only for queryType 0 and 1, the two
	 * types whose rows get an extra company cell in updateContext.
	 */
	@ViewById
	LinearLayout companyLayout;
	
	
	/**
	 * Read from the intent extra; its id is sent as userSheBaoId with every request.
	 */
	private UserSheBaoInfo userSheBaoInfo;
	/**
	 * Judging by the headers, 0 to 5 mean pension, medical, work injury, unemployment, maternity
	 * and supplementary insurance; any other value falls back to the pension endpoint, but the
	 * record switches then handle no elements.
	 */
	int queryType;
	/**
	 * The last page received. Null means no page yet, so the next request omits paging parameters;
	 * it is also nulled when a response carries no details.
	 */
	HibernatePage details;
	private SweetAlertDialog sweetAlertDialog;
	private String url;
	/**
	 * The "loading" footer added by the scroll listener; updateContext hides it but never removes
	 * it.
	 */
	TextView loadData;
	
	/**
	 * Set before each request and cleared only at the end of loadDetails, so scroll touches cannot
	 * start overlapping requests.
	 */
	boolean isLoading = false;
	/**
	 * Set once an empty page arrives; it stops further paging until initData clears it.
	 */
	boolean loadAll = false;
	@Bean
	ToastUtils toastUtils;
	
	/**
	 * Runs once after view injection. The listeners are wired before loading, and the dialog is
	 * shown only while the activity is not finishing, so no window is opened for an activity on
	 * its way out.
	 */
	@Override
	@AfterViews
	public void init(){
		super.init();
		addEvent();
		// If the extra is missing this is null, and the getId call in loadDetails throws inside
		// its try block, which ends in the network error dialog.
		userSheBaoInfo = (UserSheBaoInfo)getIntent().getSerializableExtra("userSheBaoInfo");
		queryType = getIntent().getIntExtra("queryType", 0);
		otherHeader.setText("其他");
		otherHeader.setVisibility(View.VISIBLE);
		sweetAlertDialog = new SweetAlertDialog(SheBaoDetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("努力加载缴纳明细中......");
		if(!isFinishing()){
			sweetAlertDialog.show();
		}
		initData();
	}
	
	/**
	 * Brings the screen back to page one for the current type: removes the old rows, drops details
	 * so the first request carries no paging values, sets isLoading so scrolling cannot fire
	 * during the load, and clears loadAll.
	 */
	private void initData() {
		shebaoLayout.removeAllViews();
		details = null;
		isLoading = true;
		loadAll = false;
		switch (queryType) {
		case 0:
			url = "/shebao/yangLaoDetails";
			shebaoMainHeader.setText("养老保险缴纳明细");
			companyLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			url = "/shebao/yiLiaoDetails";
			shebaoMainHeader.setText("医疗保险缴纳明细");
			companyLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			url = "/shebao/gongShangDetails";
			shebaoMainHeader.setText("工伤保险缴纳明细");
			companyLayout.setVisibility(View.GONE);
			break;
		case 3:
			url = "/shebao/shiYeDetails";
			shebaoMainHeader.setText("失业保险缴纳明细");
			companyLayout.setVisibility(View.GONE);
			break;
		case 4:
			url = "/shebao/shengYuDetails";
			shebaoMainHeader.setText("生育保险缴纳明细");
			companyLayout.setVisibility(View.GONE);
			break;
		case 5:
			url = "/shebao/buChongDetails";
			shebaoMainHeader.setText("补充保险缴纳明细");
			companyLayout.setVisibility(View.GONE);
			break;
		// Unknown types load the pension endpoint with the company column hidden.
		default:
			url = "/shebao/yangLaoDetails";
			shebaoMainHeader.setText("养老保险缴纳明细");
			companyLayout.setVisibility(View.GONE);
			break;
		}
		loadDetails();
	}
	
	@Background
	public void loadDetails(){
		try {
			String postUrl = getBaseUrl() + url;
			Map<String, String> params = getBaseParams();
			params.put("userSheBaoId", userSheBaoInfo.getId()+"");
			// After the first page the client asks for the next one. For example, if the page
			// reports a next page number of 2 and a page size of 10, the request sends curPage=2
			// and pageSize=10.
			if(details != null){
				params.put("curPage", details.getNextPageNumber()+"");
				params.put("pageSize", details.getPageSize()+"");
			}
			String result = HttpUtils.doPost(postUrl, params, cookie);
			Log.i("loadDetails result=", result+"");
			if(JSONUtils.isSuccess(result)){
				if(JSONUtils.getData(result).get("details") != null){
					// Gson needs a TypeToken to know the element class inside the generic page.
					// updateContext casts elements to the same class for each queryType, so the
					// two switches must stay in step.
					switch (queryType) {
					case 0:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoYangLaoRecord>>() {});
						break;
					case 1:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoYiLiaoRecord>>() {});
						break;
					case 2:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoGongShangRecord>>() {});
						break;
					case 3:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoShiYeRecord>>() {});
						break;
					case 4:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoShengYuRecord>>() {});
						break;
					case 5:
						details = JSONUtils.fromJson(JSONUtils.getData(result).get("details").toString(), new TypeToken<HibernatePage<UserSheBaoBuChongRecord>>() {});
						break;
					default:
						break;
					}
					updateContext();
				}else{
					// A response without details is handled like an empty page: updateContext
					// shows the end marker and sets loadAll.
					details = null;
					updateContext();
				}
			}else{
				// On a server failure the message is shown in a retry dialog and details keeps its
				// last value.
				loadFailShow(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailShow("网络异常,请重试~");
		}
		// isLoading is cleared one second after every attempt, even a failed one, which limits how
		// fast scrolling can request pages; an interrupt skips the reset and leaves paging
		// blocked.
		try {
			Thread.sleep(1000);
			isLoading = false;
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Appends to the rows already shown, so pages build up until initData clears the layout.
	 */
	@UiThread
	public void updateContext() {
		if(details!=null && details.getElements() != null && details.getElements().size()>0){
			for(int i = 0;i<details.getElements().size();i++){
				LinearLayout lineLayout = new LinearLayout(this);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lineLayout.setLayoutParams(lineParams);
				
				LinearLayout dateLayout = new LinearLayout(this);
				dateLayout.setGravity(Gravity.CENTER);
				// Zero width with weight 1 makes the columns split the row equally. The same
				// params object is reused for every cell, so a row has four quarter-width cells,
				// or five fifths when the company cell is added.
				LinearLayout.LayoutParams paramsDate = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.WRAP_CONTENT,1);
				dateLayout.setLayoutParams(paramsDate);
				TextView dateText = new TextView(this);
				dateText.setGravity(Gravity.CENTER);
				dateText.setTextSize(12); 
				dateLayout.addView(dateText);
				
				LinearLayout baseLayout = new LinearLayout(this);
				baseLayout.setGravity(Gravity.CENTER);
				baseLayout.setLayoutParams(paramsDate);
				TextView baseText = new TextView(this);
				baseText.setGravity(Gravity.CENTER);
				baseText.setTextSize(12); 
				baseLayout.addView(baseText);
				
				LinearLayout companyAmountLayout = new LinearLayout(this);
				companyAmountLayout.setGravity(Gravity.CENTER);
				companyAmountLayout.setLayoutParams(paramsDate);
				TextView companyAmountText = new TextView(this);
				companyAmountText.setGravity(Gravity.CENTER);
				companyAmountText.setTextSize(12); 
				companyAmountLayout.addView(companyAmountText);
				
				LinearLayout personAmountLayout = new LinearLayout(this);
				personAmountLayout.setGravity(Gravity.CENTER);
				personAmountLayout.setLayoutParams(paramsDate);
				TextView personAmountText = new TextView(this);
				personAmountText.setGravity(Gravity.CENTER);
				personAmountText.setTextSize(12); 
				personAmountLayout.addView(personAmountText);
				
				// Company column, only added for pension and medical records
				LinearLayout companyNameLayout = new LinearLayout(this);
				companyNameLayout.setGravity(Gravity.CENTER);
				companyNameLayout.setLayoutParams(paramsDate);
				TextView companyView = new TextView(this);
				companyView.setGravity(Gravity.CENTER);
				companyView.setTextSize(12); 
				companyNameLayout.addView(companyView);
				
				
				lineLayout.addView(dateLayout);
				lineLayout.addView(baseLayout);
				lineLayout.addView(companyAmountLayout);
				lineLayout.addView(personAmountLayout);
				
				// Placeholders only; each case below overwrites the values it uses.
				Date doDate = new Date();
				BigDecimal baseAmount = BigDecimal.ZERO;
				BigDecimal companyAmount = BigDecimal.ZERO;
				BigDecimal personAmount = BigDecimal.ZERO;
				
				// Cases 2, 4 and 5 never read a personal amount and show fixed text meaning "no
				// payment needed". Only cases 0 and 1 add the company cell as a fifth column.
				switch (queryType) {
				case 0:
					UserSheBaoYangLaoRecord yangLao = (UserSheBaoYangLaoRecord)details.getElements().get(i);
					doDate = yangLao.getDoDate();
					baseAmount = yangLao.getBaseAmount();
					companyAmount = yangLao.getCompanyAmount();
					personAmount = yangLao.getPersonAmount();
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText(personAmount.toPlainString());
					companyView.setText(yangLao.getCompany());
					lineLayout.addView(companyNameLayout);
					break;
				case 1:
					UserSheBaoYiLiaoRecord yiliao = (UserSheBaoYiLiaoRecord)details.getElements().get(i);
					doDate = yiliao.getDoDate();
					baseAmount = yiliao.getBaseAmount();
					companyAmount = yiliao.getCompanyAmount();
					personAmount = yiliao.getPersonAmount();
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText(personAmount.toPlainString());
					companyView.setText(yiliao.getCompany());
					lineLayout.addView(companyNameLayout);
					break;
				case 2:
					UserSheBaoGongShangRecord gongShang = (UserSheBaoGongShangRecord)details.getElements().get(i);
					doDate = gongShang.getDoDate();
					baseAmount = gongShang.getBaseAmount();
					companyAmount = gongShang.getCompanyAmount();
					
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText("不用缴纳");
					break;
				case 3:
					UserSheBaoShiYeRecord shiYe = (UserSheBaoShiYeRecord)details.getElements().get(i);
					doDate = shiYe.getDoDate();
					baseAmount = shiYe.getBaseAmount();
					companyAmount = shiYe.getCompanyAmount();
					personAmount = shiYe.getPersonAmount();
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText(personAmount.toPlainString());
					break;
				case 4:
					UserSheBaoShengYuRecord sheng = (UserSheBaoShengYuRecord)details.getElements().get(i);
					doDate = sheng.getDoDate();
					baseAmount = sheng.getBaseAmount();
					companyAmount = sheng.getCompanyAmount();
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText("不用缴纳");
					break;
				case 5:
					UserSheBaoBuChongRecord buChong = (UserSheBaoBuChongRecord)details.getElements().get(i);
					doDate = buChong.getDoDate();
					baseAmount = buChong.getBaseAmount();
					companyAmount = buChong.getCompanyAmount();
					dateText.setText(DateUtils.getFormatDate(doDate));
					baseText.setText(baseAmount.toPlainString());
					companyAmountText.setText(companyAmount.toPlainString());
					personAmountText.setText("不用缴纳");
					break;
				default:
					break;
				}
				// Each row is followed by a 1-pixel light grey divider.
				shebaoLayout.addView(lineLayout);
				View viewLine = new View(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				viewLine.setLayoutParams(lp);
				viewLine.setBackgroundColor(Color.parseColor("#E0E0E0"));
				shebaoLayout.addView(viewLine);
			}
		}else{
			// A null or empty page means the list is complete; the text reads "all details
			// loaded". This local shadows the field, so the flag is set through this.loadAll.
			TextView loadAll = new TextView(this);
			loadAll.setText("已加载所有明细");
			loadAll.setTextSize(16);
			loadAll.setTextColor(Color.parseColor("#FE5502"));
			loadAll.setGravity(Gravity.CENTER);
			shebaoLayout.addView(loadAll);
			this.loadAll = true;
		}
		// Whichever dialog the field holds at this point is dismissed, but only if it is showing
		// and the activity is still alive.
		if(sweetAlertDialog != null && sweetAlertDialog.isShowing()){
			if(!isFinishing()){
				sweetAlertDialog.dismiss();
			}
		}
		if(loadData != null){
			loadData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancel closes the activity. Confirm calls loadDetails again with details unchanged, so the
	 * same next page is requested again, or the first page if none has loaded yet.
	 */
	@UiThread
	public void loadFailShow(String message){
		// This closes the loading dialog and replaces the field, so a later updateContext()
		// dismisses this dialog.
		sweetAlertDialog.dismiss();
		sweetAlertDialog = new SweetAlertDialog(SheBaoDetailsActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		sweetAlertDialog.setTitleText(message);
		sweetAlertDialog.setCancelText("放弃");
		sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				finish();
			}
		});
		sweetAlertDialog.setConfirmText("再试一次");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(
					SweetAlertDialog sweetAlertDialog) {
				loadDetails();
			}
		});
		if(!isFinishing()){
			sweetAlertDialog.show();
		}
	}
	
	/**
	 * Wires the back arrow to finish, the "other" header to the type chooser, and the scroll view
	 * to on-demand paging. A chosen type arrives in onActivityResult as result code 11.
	 */
	private void addEvent() {
		shebaoHeaderBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		otherHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				doActivity(ChoseTypeActivity_.class, false);
			}
		});
		queryLoad.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Load the next page once the scroll position is near the bottom
				View contentView = queryLoad.getChildAt(0);
				// The distance in pixels from the visible bottom to the content's end. For
				// example, content 3000 tall, viewport 1800 and scrollY 600 give 600, which is at
				// most 700, so a load starts.
				int remaining = contentView.getHeight() - queryLoad.getHeight() - queryLoad.getScrollY();
				if (remaining <= 700 && !isLoading && !loadAll) {
					// The flag is set here on the UI thread before the background call starts, so
					// the next touch event cannot also pass the check.
					isLoading = true;
					loadData = new TextView(SheBaoDetailsActivity.this);
					loadData.setGravity(Gravity.CENTER);
					loadData.setText("加载中...");
					loadData.setTextSize(16);
					loadData.setTextColor(Color.parseColor("#FE5502"));
					shebaoLayout.addView(loadData);
					loadDetails();
				}
				// The listener's return value decides whether the scroll view still handles the
				// touch; a false result lets it keep scrolling.
				return SheBaoDetailsActivity.this.onTouchEvent(event);
			}
		});
	}
	
	
	/**
	 * Only result code 11 with a queryType of 0 or more switches the list. A missing extra gives
	 * -1 and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.i("onActivityResult requestCode=", requestCode+"");
		Log.i("onActivityResult resultCode=", resultCode+"");
		if(11 == resultCode){
			int choseType = data.getIntExtra("queryType", -1);
			if(choseType >= 0){
				queryType = choseType;
				sweetAlertDialog = new SweetAlertDialog(SheBaoDetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
				sweetAlertDialog.setTitleText("努力加载缴纳明细中......");
				if(!isFinishing()){
					sweetAlertDialog.show();
				}
				initData();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press and ignores held-key repeats; super is never called and
		// the method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
	// Swallows IllegalArgumentException thrown while dispatching touch events
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays false when the caught exception skips the assignment, so the touch counts as not
		// handled.
		boolean flag = false;
		try {
			flag = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return flag;
	}
}
