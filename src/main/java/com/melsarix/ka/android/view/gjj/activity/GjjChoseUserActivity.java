/*
 * Lists the user's stored housing-fund accounts from the app context. The user can choose one,
 * make one the default, delete one, or go add a new one. initData rebuilds the whole list from
 * appContext on the UI thread. The default and delete buttons each open a confirmation dialog;
 * confirming shows a progress dialog, kept in the sweetAlertDialog field, and starts a background
 * request. Both background methods dismiss that dialog, store the account data from the reply in
 * appContext and call initData again, so the rows follow the cached data. Tapping a row only sets
 * the local default and closes the screen.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gjj_show_users) public class GjjChoseUserActivity extends BaseActivity {
	private final static String DEFAULT_USER_URL = "/gjj/defaultUser";
	private final static String DELETE_USER_URL = "/gjj/delete";
	@ViewById
	TextView gjjMainHeader;
	@ViewById
	TextView otherHeader;
	@ViewById
	ImageButton gjjHeaderBack;
	@ViewById
	LinearLayout userLayout;
	@ViewById
	Button addUser;
	@Bean
	ToastUtils toastUtils;
	/**
	 * The progress dialog is shared between the confirm listeners and the two background methods.
	 * It is assigned before each request starts, so the background code has a dialog to dismiss.
	 */
	SweetAlertDialog sweetAlertDialog;

	@AfterViews public void init() {
		super.init();
		initData();
		addEvents();
	}

	private void addEvents() {
		gjjHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GjjLoginActivity_ receives "fromAddUser" set to "yes" through doActivity.
				Map<String, Object> paras = new HashMap<String, Object>();
				paras.put("fromAddUser", "yes");
				doActivity(GjjLoginActivity_.class, paras);
			}
		});

	}

	/**
	 * Marked for the UI thread, so the background methods can call it directly after a server
	 * reply.
	 */
	@UiThread public void initData() {
		gjjMainHeader.setText("选择账户");
		// Clearing first keeps a rebuild from appending a second copy of every row.
		userLayout.removeAllViews();
		List<UserGjjInfo> userGjjInfos = appContext.getUserGjjInfos();
		// A null list leaves the screen empty; no request is made here to fill it.
		if (userGjjInfos != null) {
			for (final UserGjjInfo userGjjInfo : userGjjInfos) {
				LinearLayout userGjjLayout = new LinearLayout(this);
				userGjjLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams userGjjLayoutPara = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				userGjjLayoutPara.setMargins(0, 10, 0, 10);
				userGjjLayout.setLayoutParams(userGjjLayoutPara);
				userGjjLayout.setBackgroundResource(R.drawable.linearlayout_touch);
				TextView userText = new TextView(this);
				// Used only in the confirmation titles: a real name "A" with area code "B" gives
				// "A-B公积金".
				final String userTextStr = userGjjInfo.getRealName() + "-" + userGjjInfo.getAreaCode() + "公积金";
				userText.setText(userGjjInfo.getRealName());
				userText.setPadding(20, 10, 20, 10);
				TextView areaText = new TextView(this);
				areaText.setText(userGjjInfo.getAreaCode() + "公积金");
				areaText.setPadding(20, 10, 20, 10);
				TextView updateTimeText = new TextView(this);
				updateTimeText.setText("最后查询时间:" + DateUtils.getFormatDateOnTime(userGjjInfo.getUpdateDate()));
				updateTimeText.setPadding(20, 10, 20, 10);
				LinearLayout buttonLayout = new LinearLayout(this);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams buttParaLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonLayout.setLayoutParams(buttParaLayout);
				// 设置为默认账户的按钮
				Button defaultButton = new Button(this);
				// Width 0 with weight 1 gives the two buttons equal halves. Both buttons share this
				// params object.
				LinearLayout.LayoutParams buttPara = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				defaultButton.setLayoutParams(buttPara);
				defaultButton.setTextSize(15);
				defaultButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
				// 删除账户
				Button deleteButton = new Button(this);
				deleteButton.setLayoutParams(buttPara);
				deleteButton.setTextSize(15);
				deleteButton.setBackgroundResource(R.drawable.edit_view_sharp_nosna);
				// 默认账户不能删除
				if (userGjjInfo.getUserGjjType() == UserGjjInfo.UserGjjType.DEFAULT) {
					defaultButton.setText("默认账户");
					// For the default account neither button gets a listener and delete is made
					// unclickable. So the default account can't be deleted or re-set from this
					// screen.
					deleteButton.setClickable(false);
					deleteButton.setText("----");
				} else {
					defaultButton.setText("设为默认账户");
					deleteButton.setText("删除账户");
					defaultButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SweetAlertDialog dialog = new SweetAlertDialog(GjjChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
							dialog.setTitleText("确认要设置[" + userTextStr + "]为默认账户吗?");
							dialog.setConfirmText("确定");
							dialog.setCancelText("取消");
							dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog swalog) {
									// Stored in the field before the request starts because
									// doUserGjjInfoDefault dismisses it when the reply or an
									// exception arrives.
									sweetAlertDialog = new SweetAlertDialog(GjjChoseUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
									sweetAlertDialog.setTitleText("设置中...");
									if (!isFinishing()) sweetAlertDialog.show();
									swalog.dismiss();
									doUserGjjInfoDefault(userGjjInfo.getId());
								}
							});

							dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									// This parameter shadows the field of the same name. It is the
									// confirmation dialog, so cancelling leaves the progress
									// dialog untouched.
									sweetAlertDialog.dismiss();
								}
							});
							if (!isFinishing()) dialog.show();
						}
					});
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SweetAlertDialog dialog = new SweetAlertDialog(GjjChoseUserActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
							dialog.setTitleText("确认要删除[" + userTextStr + "]吗?");
							dialog.setConfirmText("删除");
							dialog.setCancelText("取消");
							dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog swalog) {
									// Same ordering as the default button: the field is set before
									// deleteUserGjjInfo, which dismisses it.
									sweetAlertDialog = new SweetAlertDialog(GjjChoseUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
									sweetAlertDialog.setTitleText("删除中...");
									if (!isFinishing()) sweetAlertDialog.show();
									swalog.dismiss();
									deleteUserGjjInfo(userGjjInfo.getId());
								}
							});

							dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
							if (!isFinishing()) dialog.show();
						}
					});
				}
				buttonLayout.addView(defaultButton);
				buttonLayout.addView(deleteButton);
				// A light grey full-width line, 1 pixel high, tops each account block; topLp
				// supplies its size.
				View viewTitleLine = new View(this);
				ViewGroup.LayoutParams topLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				viewTitleLine.setLayoutParams(topLp);
				viewTitleLine.setBackgroundColor(Color.parseColor("#e2e6e9"));
				View viewBottomLine = new View(this);
				viewBottomLine.setLayoutParams(topLp);
				viewBottomLine.setBackgroundColor(Color.parseColor("#bbbbbb"));
				userGjjLayout.addView(viewTitleLine);
				userGjjLayout.addView(userText);
				userGjjLayout.addView(areaText);
				userGjjLayout.addView(updateTimeText);
				userGjjLayout.addView(buttonLayout);
				userLayout.addView(userGjjLayout);
				// Tapping the block outside its buttons only changes the default in the app
				// context. Unlike the default button, no request reaches the server.
				userGjjLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appContext.setDefaultUserGjjInfo(userGjjInfo);
						finish();
					}
				});
			}
		}
	}

	/**
	 * 删除用户
	 */
	@Background public void deleteUserGjjInfo(long id) {
		String url = super.getBaseUrl() + DELETE_USER_URL;
		Map<String, String> params = super.getBaseParams();
		// The account id is sent as a decimal string; for example, 42 becomes "42".
		params.put("userGjjId", id + "");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("deleteUserGjjInfo result=", result + "");
			// Dismissed before the result is checked, so the dialog closes on both success and
			// failure replies; the catch dismisses it when an exception is thrown.
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				// userGjjInfo and userGjjInfos each replace their cached value only when present
				// in the reply; a missing key keeps the old value.
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>() {
					});
					appContext.setUserGjjInfos(userGjjInfos);
				}
				toastUtils.showToast("删除成功");
				// Rebuilds the rows from the cache: the list the reply provided, or the previous
				// one when it gave none.
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	/**
	 * 设置默认账户
	 */
	@Background public void doUserGjjInfoDefault(long id) {
		// Same flow as deleteUserGjjInfo, against the default-user endpoint. It reads userGjjInfo
		// and userGjjInfos from the reply in the same way.
		String url = super.getBaseUrl() + DEFAULT_USER_URL;
		Map<String, String> params = super.getBaseParams();
		params.put("userGjjId", id + "");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("doUserGjjInfoDefault result=", result + "");
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>() {
					});
					appContext.setUserGjjInfos(userGjjInfos);
				}
				toastUtils.showToast("设置成功");
				// The redraw shows the new default row as "默认账户" without button listeners, and the
				// previous default regains both buttons.
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sweetAlertDialog.dismiss();
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	/**
	 * Only the first back press finishes; held-key repeats and other keys return false without
	 * further handling here.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
