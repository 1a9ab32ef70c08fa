/*
 * Lists the credit accounts kept in the shared appContext and lets the user pick one, make one the
 * default, delete one, or go add a new one. initData rebuilds a card for each account from
 * appContext.getUserPbcInfos() on the UI thread. Confirming a default or delete action shows a
 * progress dialog, stores it in the sweetAlertDialog field, and starts a background request. That
 * request dismisses the stored dialog, writes the returned default account and list back to
 * appContext, and calls initData to redraw. Tapping a card sets it as the default in appContext
 * and closes the screen.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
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

@EActivity(R.layout.activity_pbc_show_users)
public class PbcChoseUserActivity extends BaseActivity {

	/**
	 * These paths are appended to getBaseUrl() when each request is built.
	 */
	private static final String DELETE_USER_URL = "/pbc/user/delete";
	private static final String DEFAULT_USER_URL = "/pbc/user/defaultUser";
	@ViewById
	LinearLayout userLayout;
	@ViewById
	Button addUser;
	
	@ViewById
	ImageButton pbcHeaderBack;
	
	@ViewById
	TextView otherHeader;
	
	@ViewById
	TextView pbcMainHeader;

	/**
	 * Holds the progress dialog created by the latest confirm. The background methods dismiss
	 * whichever dialog it holds when their request returns.
	 */
	SweetAlertDialog sweetAlertDialog;

	@Bean
	ToastUtils toastUtils;

	@AfterViews
	@Override
	public void init() {
		super.init();
		initData();
		addEvents();
	}
	
	private void addEvents() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the generated PbcLoginActivity_ with "fromAddUser" set to "yes" through
		// BaseActivity.doActivity.
		addUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> paras = new HashMap<String, Object>();
				paras.put("fromAddUser", "yes");
				doActivity(PbcLoginActivity_.class,paras);
			}
		});
	}

	@UiThread
	public void initData() {
		pbcMainHeader.setText("选择账户");
		
		userLayout.removeAllViews();
		// The list is read from appContext on every call, so the lists stored by the background
		// methods show up on the next redraw.
		final List<UserPbcInfo> userPbcInfos = appContext.getUserPbcInfos();
		if (userPbcInfos == null)
			return;

		for (final UserPbcInfo userPbcInfo : userPbcInfos) {
			// 显示征信账户信息
			LinearLayout userPbcLayout = new LinearLayout(this);
			userPbcLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams userPbcLayoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			userPbcLayoutPara.setMargins(0, 10, 0, 10);
			userPbcLayout.setLayoutParams(userPbcLayoutPara);
			userPbcLayout.setBackgroundResource(R.drawable.linearlayout_touch);
			// Shows the login name, followed by "-" and the real name when one is set. For
			// example, login "u1" with real name "R" gives "u1-R", and with an empty real name
			// just "u1".
			final String userName = userPbcInfo.getLoginname() + (StringUtils.isEmpty(userPbcInfo.getRealName()) ? "" : "-" + userPbcInfo.getRealName());
			TextView userText = new TextView(this);
			userText.setText(userName);
			userText.setPadding(20, 10, 20, 10);
			TextView areaText = new TextView(this);
			areaText.setText("征信账户");
			areaText.setPadding(20, 10, 20, 10);
			TextView updateTimeText = new TextView(this);
			updateTimeText.setText("最后查询时间:" + DateUtils.getFormatDateOnTime(userPbcInfo.getUpdateDate()));
			updateTimeText.setPadding(20, 10, 20, 10);

			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams buttParaLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayout.setLayoutParams(buttParaLayout);

			Button defaultButton = new Button(this);
			// buttPara is shared by both buttons; weight 1 each with width 0 splits the row into
			// two equal halves.
			LinearLayout.LayoutParams buttPara = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			defaultButton.setLayoutParams(buttPara);
			defaultButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
			Button deleteButton = new Button(this);
			deleteButton.setLayoutParams(buttPara);
			deleteButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
			// For the default account, neither button gets a listener and the delete button is
			// marked unclickable, so that account can be neither re-set nor deleted here.
			if (userPbcInfo.getUserType() == UserSheBaoInfo.UserType.DEFAULT) {
				defaultButton.setText("默认账户");
				deleteButton.setText("----");
				deleteButton.setClickable(false);
			} else {
				defaultButton.setText("设为默认账户");
				deleteButton.setText("删除账户");
				// 设为默认事件
				defaultButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A confirmation dialog is shown first; no request is sent unless the user
						// presses confirm.
						final SweetAlertDialog dialog = new SweetAlertDialog(PbcChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
						dialog.setConfirmText("确定");
						dialog.setTitleText("确认要设置[" + userName + "]为默认账户吗?");
						dialog.setCancelText("取消");
						dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog swalog) {
								// The progress dialog must be stored in the field before
								// doUserPbcInfoDefault starts, because that method dismisses the
								// field once the server replies.
								sweetAlertDialog = new SweetAlertDialog(PbcChoseUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
								sweetAlertDialog.setTitleText("设置中...");
								// Showing a dialog on a finishing activity makes Android throw a
								// window-token error, so the dialog is shown only while the
								// activity is still alive.
								if (!isFinishing()) {
									sweetAlertDialog.show();
								}
								swalog.dismiss();
								doUserPbcInfoDefault(userPbcInfo.getId());
							}
						});
						dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

				// 删除
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final SweetAlertDialog dialog = new SweetAlertDialog(PbcChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
						dialog.setConfirmText("删除");
						dialog.setTitleText("确认要删除[" + userName + "]吗?");
						dialog.setCancelText("取消");
						dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog swalog) {
								// As with the default action, the field is set before
								// deleteUserPbcInfo runs, since that method dismisses it.
								sweetAlertDialog = new SweetAlertDialog(PbcChoseUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
								sweetAlertDialog.setTitleText("删除中...");
								if (!isFinishing()) {
									sweetAlertDialog.show();
								}

								swalog.dismiss();
								deleteUserPbcInfo(userPbcInfo.getId());
							}
						});
						dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

			userPbcLayout.addView(userText);
			userPbcLayout.addView(areaText);
			userPbcLayout.addView(updateTimeText);
			userPbcLayout.addView(buttonLayout);
			userLayout.addView(userPbcLayout);

			// Tapping anywhere on the card except a button makes that account the default locally,
			// with no server call, and returns to the previous screen.
			userPbcLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appContext.setDefaultUserPbcInfo(userPbcInfo);
					finish();
				}
			});
		}

	}

	@Background
	public void deleteUserPbcInfo(long id) {
		String url = getBaseUrl() + DELETE_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userPbcInfoId", id + "");
		try {

			String result = HttpUtils.doPost(url, params, cookie);

			Log.i("deleteUserPbcInfo result=", result + "");
			// Closes the progress dialog stored by the confirm handler before the reply is
			// examined, so the dialog closes on success and on failure alike.
			sweetAlertDialog.dismiss();

			if (JSONUtils.isSuccess(result)) {
				// A successful reply carries the account that is now the default, and it replaces
				// the one in appContext.
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class);
				appContext.setDefaultUserPbcInfo(userPbcInfo);
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfoList = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>() {
					});

					appContext.setUserPbcInfos(userPbcInfoList);

				}else{
					// When the reply has no list, the stored list is cleared, so the initData call
					// below draws no cards.
					appContext.setUserPbcInfos(null);
				}
				toastUtils.showToast("删除成功");
				// initData is posted to the UI thread, and the redraw shows the list just stored.
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}

		}catch(Exception e){
			// Any exception, from the request or from parsing the reply, closes the dialog and
			// shows the network error toast.
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	@Background
	public void doUserPbcInfoDefault(long id) {
		String url = getBaseUrl() + DEFAULT_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userPbcInfoId", id + "");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("doUserPbcInfoDefault result=", result + "");
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class);
				appContext.setDefaultUserPbcInfo(userPbcInfo);
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfoList = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>() {
					});
					appContext.setUserPbcInfos(userPbcInfoList);
				}else{
					appContext.setUserPbcInfos(null);
				}
				toastUtils.showToast("设置成功");
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}

		}catch(Exception e){
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event finishes the activity. The method returns false every
		// time, which reports the key as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			finish();
		}
		return false;

	}
}
