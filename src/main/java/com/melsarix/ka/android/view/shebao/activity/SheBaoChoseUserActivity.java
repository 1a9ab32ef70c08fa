/*
 * Shows the stored accounts from appContext as stacked cards, each with buttons to make that
 * account the default or delete it; tapping a card selects it and closes the screen. init runs
 * after views are bound, builds the cards with initData and wires the back and add buttons.
 * Confirming a dialog shows a progress dialog kept in the sweetAlertDialog field, then a
 * background method posts to the server, dismisses that dialog, stores the returned default and
 * list in appContext and redraws with initData.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog.OnSweetClickListener;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shebao_show_users)
public class SheBaoChoseUserActivity extends BaseActivity {
	/**
	 * Both paths are appended to getBaseUrl(), and each POST adds the chosen record's id as
	 * userSheBaoId to getBaseParams().
	 */
	private static final String DELETE_USER_URL ="/shebao/delete";
	private static final String DEFAULT_USER_URL ="/shebao/defaultUser";
	/**
	 * The confirm listeners create and show this progress dialog, and the background methods
	 * dismiss it, so it must be assigned before either request starts; a second confirm before the
	 * first request returns replaces the reference.
	 */
	SweetAlertDialog sweetAlertDialog;
	@ViewById
	TextView shebaoMainHeader;
	@ViewById
	TextView otherHeader;
	@ViewById
	LinearLayout userLayout;
	@ViewById
	Button addUser;
	@ViewById
	ImageButton shebaoHeaderBack;
	@Bean
	ToastUtils toastUtils;
	@Override
	@AfterViews
	public void init(){
		super.init();
		initData();
		addEvents();
	}
	private void addEvents() {
		shebaoHeaderBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fromAddUser=yes entry is handed to the login screen through doActivity.
				Map<String, Object> paras = new HashMap<String, Object>();
				paras.put("fromAddUser", "yes");
				doActivity(SheBaoLoginActivity_.class,paras);
			}
		});
	}
	@UiThread
	public void initData() {
		shebaoMainHeader.setText("选择账户");
		userLayout.removeAllViews();
		final List<UserSheBaoInfo> userSheBaoInfos = appContext.getUserSheBaoInfos();
		if(userSheBaoInfos!=null){
			for(final UserSheBaoInfo userSheBaoInfo:userSheBaoInfos){
				LinearLayout userSheBaoLayout = new LinearLayout(this);
				userSheBaoLayout.setOrientation(LinearLayout.VERTICAL);
				LayoutParams userSheBaoLayoutPara = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				userSheBaoLayoutPara.setMargins(0, 10, 0, 10);
				userSheBaoLayout.setLayoutParams(userSheBaoLayoutPara);
				userSheBaoLayout.setBackgroundResource(R.drawable.linearlayout_touch);
				
				TextView userText = new TextView(this);
				// Joins name and area for the confirmation titles only; e.g. name "A" and area "B"
				// give "A-B" plus the suffix, while the card itself shows name and area on
				// separate lines.
				final String userTextStr = userSheBaoInfo.getRealName()+"-"+userSheBaoInfo.getArea()+"社保";
				userText.setText(userSheBaoInfo.getRealName());
				userText.setPadding(20, 10, 20, 10);
				
				TextView areaText = new TextView(this);
				areaText.setText(userSheBaoInfo.getArea()+"社保");
				areaText.setPadding(20, 10, 20, 10);
				
				TextView updateTimeText = new TextView(this);
				updateTimeText.setText("最后查询时间:"+DateUtils.getFormatDateOnTime(userSheBaoInfo.getUpdateDate()));
				updateTimeText.setPadding(20, 10, 20, 10);
				
				LinearLayout buttonLayout = new LinearLayout(this);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams buttParaLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				buttonLayout.setLayoutParams(buttParaLayout);
				
				Button defaultButton = new Button(this);
				// Width 0 with weight 1.0 splits the row evenly, and this one params object is
				// reused for the delete button so both halves match.
				LayoutParams buttPara = new LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
				defaultButton.setLayoutParams(buttPara);
				defaultButton.setTextSize(15.0f);
				defaultButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
				
				Button deleteButton = new Button(this);
				deleteButton.setLayoutParams(buttPara);
				deleteButton.setTextSize(15.0f);
				deleteButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
				// The default account gets no button listeners: its delete button is unclickable
				// with a placeholder label, so only non-default accounts can be set or deleted.
				if(userSheBaoInfo.getUserType()==UserSheBaoInfo.UserType.DEFAULT){
					defaultButton.setText("默认账户");
					deleteButton.setClickable(false);
					deleteButton.setText("----");
				}else{
					defaultButton.setText("设为默认账户");
					deleteButton.setText("删除账户");
				
					defaultButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// dialog type 4: confirmation, type 5: progress
							final SweetAlertDialog dialog = new SweetAlertDialog(SheBaoChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
							dialog.setConfirmText("确定");
							dialog.setTitleText("确认要设置["+userTextStr+"]为默认账户吗?");
							dialog.setCancelText("取消");
							dialog.setConfirmClickListener(new OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog swalog) {
									// Stored in the field before the request because
									// doUserSheBaoInfoDefault dismisses it; isFinishing() keeps a
									// window from being shown on a closing activity.
									sweetAlertDialog = new SweetAlertDialog(SheBaoChoseUserActivity.this,SweetAlertDialog.PROGRESS_TYPE);
									sweetAlertDialog.setTitleText("设置中...");
									if (!isFinishing()) {
										sweetAlertDialog.show();
									}
									swalog.dismiss();
									// Returns at once since the method is @Background; the outcome
									// arrives later through toasts and initData.
									doUserSheBaoInfoDefault(userSheBaoInfo.getId());
									
								}
							});
							dialog.setCancelClickListener(new OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
							if (!isFinishing()) {
								dialog.show();
							}
						}
					});
					
					deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final SweetAlertDialog dialog = new SweetAlertDialog(SheBaoChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
							dialog.setConfirmText("删除");
							dialog.setTitleText("确认要删除["+userTextStr+"]吗?");
							dialog.setCancelText("取消");
							dialog.setConfirmClickListener(new OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog swalog) {
									sweetAlertDialog = new SweetAlertDialog(SheBaoChoseUserActivity.this,SweetAlertDialog.PROGRESS_TYPE);
									sweetAlertDialog.setTitleText("删除中...");
									if (!isFinishing()) {
										sweetAlertDialog.show();
									}
									swalog.dismiss();
									deleteUserSheBaoInfo(userSheBaoInfo.getId());
								}
							});
							dialog.setCancelClickListener(new OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
							if (!isFinishing()) {
								dialog.show();
							}
						}
					});
				}
				buttonLayout.addView(defaultButton);
				buttonLayout.addView(deleteButton);
				
				View viewTitleLine=new View(this);
				// A full-width line one pixel high, drawn as the top divider of each card.
				ViewGroup.LayoutParams topLp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				viewTitleLine.setLayoutParams(topLp);
				viewTitleLine.setBackgroundColor(Color.parseColor("#e2e6e9"));
				
				userSheBaoLayout.addView(viewTitleLine);
				userSheBaoLayout.addView(userText);
				userSheBaoLayout.addView(areaText);
				userSheBaoLayout.addView(updateTimeText);
				userSheBaoLayout.addView(buttonLayout);
				
				userLayout.addView(userSheBaoLayout);
				
				// Tapping the card outside its buttons makes this record the default in appContext
				// only, with no server call, and then closes the screen.
				userSheBaoLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						appContext.setDefaultUserSheBaoInfo(userSheBaoInfo);
						SheBaoChoseUserActivity.this.finish();
					}
				});
			}
		}
	}

	/**
	 * Runs off the UI thread. On success the response data may carry userSheBaoInfo (the new
	 * default) and userSheBaoInfos (the updated list); each is applied only if present, so a
	 * missing key leaves the old value in appContext, and initData then redraws. A failed status
	 * toasts the server message.
	 */
	@Background
	public void deleteUserSheBaoInfo(final long id){
		String url = getBaseUrl() + DELETE_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userSheBaoId", id+"");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("deleteUserSheBaoInfo result=", result+"");
			// Dismissed before the status check so the progress dialog closes on both success and
			// failure; the catch block covers a throw from doPost, which never reaches this line.
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				if(JSONUtils.getData(result).get("userSheBaoInfo")!=null){
					UserSheBaoInfo userSheBaoInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class);
					appContext.setDefaultUserSheBaoInfo(userSheBaoInfo);
				}
				if(JSONUtils.getData(result).get("userSheBaoInfos")!=null){
					// The TypeToken carries the List element type so the JSON array is built into
					// UserSheBaoInfo objects rather than untyped maps.
					List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {});
					appContext.setUserSheBaoInfos(usershebaoInfos);
				}
				toastUtils.showToast("删除成功");
				initData();
	        }else{
	        	toastUtils.showToast(JSONUtils.getMessage(result));
	        }
		} catch (Exception e) {
			// Any exception, including a parse failure after the dismiss above, ends here with a
			// network error toast.
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}
	/**
	 * Same flow as deleteUserSheBaoInfo but against the default-user path; only the success toast
	 * text differs.
	 */
	@Background
	public void doUserSheBaoInfoDefault(final long id){
		String url = getBaseUrl() + DEFAULT_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userSheBaoId", id+"");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("doUserSheBaoInfoDefault result=", result+"");
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				if(JSONUtils.getData(result).get("userSheBaoInfo")!=null){
					UserSheBaoInfo userSheBaoInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class);
					appContext.setDefaultUserSheBaoInfo(userSheBaoInfo);
				}
				if(JSONUtils.getData(result).get("userSheBaoInfos")!=null){
					List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {});
					appContext.setUserSheBaoInfos(usershebaoInfos);
				}
				toastUtils.showToast("设置成功");
				initData();
	        }else{
	        	toastUtils.showToast(JSONUtils.getMessage(result));
	        }
		} catch (Exception e) {
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) closes the screen, so auto-repeats from a
		// held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}
}
