/*
 * Shows the app context's default user record: update time, name, masked ID number and score. From
 * there the user can fetch the parsed report, redo the answer flow, switch user or share the
 * score. Fetching is a chain: a background login check, then a code input dialog on the UI thread,
 * then a background POST whose success opens the summary screen. Sharing opens a share window; its
 * result code, read in onActivityResult, picks a WX, Weibo, QQ or QZone path, and the WX and Weibo
 * paths need the bitmap initData draws.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.common.activity.ShareWindow_;
import com.melsarix.ka.android.view.common.activity.WeiboShareActivity_;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;
import com.melsarix.ka.android.view.pbc.domain.PbcReportInfo;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_pbc_report_success)
public class PbcReportSuccessActvity extends BaseActivity {
	/**
	 * Score picture drawn by createDrawable; it is the WX thumbnail and the PNG bytes sent to the
	 * Weibo share screen, and stays null until initData has run.
	 */
	private Bitmap scoreImage;
	Drawable shareDrawable;
	private AlertDialog inputDialog;
	@Bean
	ToastUtils toastUtils;
	/**
	 * Progress dialog shared by the fetch and login-check paths; a background method dismisses
	 * whichever instance the last click created.
	 */
	SweetAlertDialog dialog;
	@ViewById
	Button reportSuccessShow;
	@ViewById
	Button reportSuccessUpdate;
	@ViewById
	LinearLayout pbcShare;
	@ViewById
	ImageButton pbcHeaderBack;
	@ViewById
	TextView pbcChoseUser;
	private UserPbcInfo userPbcInfo;
	/**
	 * Share text with a fixed default; initData replaces it with the real score before any share
	 * path reads it.
	 */
	String showShare = "我的西瓜信用分数已达到777分";
	@ViewById
	TextView pbcReportStatusShow;
	@ViewById
	TextView pbcShareContent;
	@ViewById
	TextView pbcShowShare;
	private Tencent tencent;
	private IWXAPI wxApi;
	String description = "社保公积金管家:一个app管理全家人的五险一金";

	@Override
	@AfterViews
	public void init() {
		// The base init runs first, so appContext and the helpers that later methods use are
		// ready.
		super.init();

		try {
			// Registers with the app id from the app index; any exception there (for example, no
			// index yet) drops to the catch, which registers a fixed id instead, so wxApi is never
			// left null.
			wxApi = WXAPIFactory.createWXAPI(this, appContext.getAppIndex()
					.getWxAppId());
			// 将应用的appId注册到微信
			wxApi.registerApp(appContext.getAppIndex().getWxAppId());
		} catch (Exception e) {
			wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
			// 将应用的appId注册到微信
			wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		}
		// A failure while reading or showing the record becomes a toast instead of a crash;
		// addEvent still runs afterwards, so the buttons keep working.
		try {
			pbcChoseUser.setVisibility(View.VISIBLE);
			userPbcInfo = appContext.getDefaultUserPbcInfo();
			initData();
		} catch (Exception e) {
			toastUtils.showToast("此账号数据异常，建议删除后重新添加即可");
		}

		addEvent();
	}

	@UiThread
	public void initData() {

		// A record in ANSWER or ISHASREPORT state needs a code to get the report, so the input
		// dialog opens right away; other states only fill in the fields.
		if (userPbcInfo != null
				&& (userPbcInfo.getStatus() == PbcInfoStatus.ANSWER || userPbcInfo
						.getStatus() == PbcInfoStatus.ISHASREPORT)) {
			showInputDialog();
		}
		Log.i("initData", userPbcInfo + "");
		TextView reportSuccessTime = (TextView) findViewById(R.id.reportSuccessTime);
		TextView reportSuccessName = (TextView) findViewById(R.id.reportSuccessName);
		TextView reportSuccessIdNo = (TextView) findViewById(R.id.reportSuccessIdNo);
		reportSuccessTime.setText(DateUtils.getFormatDate(userPbcInfo
				.getUpdateDate()));
		if (!StringUtils.isEmpty(userPbcInfo.getRealName())) {
			reportSuccessName.setText(userPbcInfo.getRealName());
		}
		if (!StringUtils.isEmpty(userPbcInfo.getIdNo())) {
			// Fifteen asterisks plus the last four characters, e.g. an ID ending in 1234 shows as
			// fifteen stars then 1234; an ID shorter than four characters throws here, which
			// init's catch turns into the data-error toast.
			reportSuccessIdNo.setText("***************"
					+ userPbcInfo.getIdNo().substring(
							userPbcInfo.getIdNo().length() - 4));
		}
		if (userPbcInfo.getStatus() == PbcInfoStatus.EXPIRE) {
			pbcReportStatusShow.setText("你的征信报告已解析");
		}
		// A score of zero or below shows the not-calculated label instead of a number.
		pbcShowShare
				.setText("西瓜信用分\n"
						+ (userPbcInfo.getXiGuaScore() <= 0 ? "未计算"
								: userPbcInfo.getXiGuaScore()));
		// The share text takes the raw score even when it is not positive, e.g. a score of 0 gives
		// the text ending in 0分.
		showShare = String.format("我的西瓜信用分数已达到%s分",
				userPbcInfo.getXiGuaScore() + "");
		pbcShareContent.setText(showShare);

		// Also fills scoreImage as a side effect, which the share paths depend on.
		shareDrawable = createDrawable(userPbcInfo.getXiGuaScore() + "");
	}

	private void showInputDialog() {
		View customDialog = getLayoutInflater().inflate(
				R.layout.alert_dialog_input, null);
		final EditText searchInput = (EditText) customDialog
				.findViewById(R.id.searchInput);
		// The dialog is shown before setContentView because the custom layout replaces the window
		// content of a dialog already shown; when the activity is finishing it is not shown, but
		// the view is still set.
		inputDialog = new AlertDialog.Builder(this).create();
		if (!this.isFinishing()) {
			inputDialog.show();
		}
		inputDialog.setContentView(customDialog);
		// An AlertDialog window is created without IME focus by default; clearing these two flags
		// lets the EditText in the custom layout raise the soft keyboard.
		inputDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		inputDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		searchInput.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		Button submit = (Button) customDialog
				.findViewById(R.id.pbcReportSuccessButton);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String code = searchInput.getEditableText().toString();
				// An empty code does nothing, so the dialog stays open with no request sent.
				if (!StringUtils.isEmpty(code)) {
					// 5: 进度类型对话框
					dialog = new SweetAlertDialog(PbcReportSuccessActvity.this,
							SweetAlertDialog.PROGRESS_TYPE);
					dialog.setTitleText("努力解析征信报告...");
					if (!PbcReportSuccessActvity.this.isFinishing()) {
						dialog.show();
					}
					// Runs on a background thread; the progress dialog stored in the field is what
					// getReport dismisses.
					getReport(code);
				}
			}

		});

	}

	@Background
	public void getReport(String code) {
		try {
			// Posts the entered code with the record id; the progress dialog is dismissed whatever
			// the outcome, before the result is read.
			String url = super.getBaseUrl() + "/pbc/user/report";
			Map<String, String> params = super.getBaseParams();
			params.put("code", code);
			params.put("userPbcInfoId", userPbcInfo.getId() + "");
			String result = HttpUtils.doPost(url, params, cookie);
			if (!this.isFinishing()) {
				dialog.dismiss();
			}
			Log.i("getReport", result + "");
			// On success the input dialog closes, the new default record and user list go into the
			// app context, and the parsed report info is handed to the summary screen.
			if (JSONUtils.isSuccess(result)) {
				// 关闭dialog
				if (!this.isFinishing() && inputDialog != null
						&& inputDialog.isShowing()) {
					inputDialog.dismiss();
				}
				// This local shadows the field, so the field keeps the old record while the app
				// context gets the new one.
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils
						.getData(result).get("userPbcInfo").toString(),
						UserPbcInfo.class);
				appContext.setDefaultUserPbcInfo(userPbcInfo);
				// A missing user list clears the stored list rather than leaving the old one.
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(
							JSONUtils.getData(result).get("userPbcInfos")
									.toString(),
							new TypeToken<List<UserPbcInfo>>() {
							});
					appContext.setUserPbcInfos(userPbcInfos);
				} else {
					appContext.setUserPbcInfos(null);
				}
				PbcReportInfo pbcReportInfo = JSONUtils.fromJson(
						JSONUtils.getData(result).get("pbcReportInfo")
								.toString(), PbcReportInfo.class);

				// 放入数据
				Map<String, Object> activityParams = new HashMap<String, Object>();
				activityParams.put("pbcReportInfo", pbcReportInfo);
				toastUtils.showToast("获取成功,即将展示信用报告", true);
				doActivity(PbcReportSummaryActivity_.class, activityParams,
						false);

			} else if (JSONUtils.pbcLoginTimeout(result)) {
				// A session timeout sends the user to PbcImageActivity_ to enter a verification
				// code and log in again.
				toastUtils.showToast("登录状态超时,请输入验证码重新登录", true);
				// 重新输入验证码
				doActivity(PbcImageActivity_.class, false);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			// Any failure, including a parse error after success, dismisses the progress dialog
			// and shows a retry toast.
			e.printStackTrace();
			if (!this.isFinishing()) {
				dialog.dismiss();
			}
			toastUtils.showToast("服务异常,请重试即可");
		}
	}

	private void addEvent() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		pbcChoseUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doActivity(PbcChoseUserActivity_.class, false);
			}

		});

		// Asks for confirmation first; only the confirm button starts PbcAnswerActivity_, and
		// cancel just closes the dialog.
		reportSuccessUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SweetAlertDialog dialog = new SweetAlertDialog(
						PbcReportSuccessActvity.this,
						SweetAlertDialog.CUSTOM_IMAGE_TYPE);

				dialog.setTitleText("确定要重新答题获取\n征信报告吗？");
				dialog.setCancelText("取消");
				dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				dialog.setConfirmText("确定");
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// 重新走答题流程

						doActivity(PbcAnswerActivity_.class);
					}
				});
				if (!PbcReportSuccessActvity.this.isFinishing()) {
					dialog.show();
				}

			}

		});
		reportSuccessShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断是否过期
				if (userPbcInfo.getStatus() == PbcInfoStatus.EXPIRE) {
					doActivity(PbcReportSummaryActivity_.class, false);

				} else {
					dialog = new SweetAlertDialog(
							PbcReportSuccessActvity.this,
							SweetAlertDialog.PROGRESS_TYPE);
					dialog.setTitleText("检查登陆...");
					dialog.show();
					// 检查是否在线
					checkPbcLogin();
				}
			}

		});
		pbcShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The share window returns a channel code as its result, which onActivityResult
				// turns into a share call.
				doActivity(ShareWindow_.class, false);

			}
		});
	}

	@Background
	public void checkPbcLogin() {
		try {
			// Checks whether the remote login for this record is still valid; the progress dialog
			// closes before the result is read.
			String url = super.getBaseUrl() + "/pbc/login/checkLogin";
			Map<String, String> paras = super.getBaseParams();
			paras.put("userPbcInfoId", userPbcInfo.getId() + "");
			String result = HttpUtils.doPost(url, paras, cookie);
			Log.i("checkPbcLogin", result + "");
			if (dialog != null && !this.isFinishing()) {
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				// showInputDialog inflates views and shows a dialog, so it is posted to the UI
				// thread from this background method.
				runOnUiThread(() -> showInputDialog());
			} else if (JSONUtils.pbcLoginTimeout(result)) {
				// 登录态过期
				toastUtils.showToast("请输入验证码登录征信中心", true);
				// An expired login leads to the verification code screen, like the timeout branch
				// in getReport.
				doActivity(PbcImageActivity_.class, false);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			if (dialog != null && !this.isFinishing()) {
				dialog.dismiss();
			}
			Log.i("checkPbcLogin=", e.getMessage() + "");
			toastUtils.showToast("网络异常,请重试即可");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the Tencent SDK so a QQ or QZone share started here reaches
		// BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				new BaseUiListener());
		// Rereads the default record after any returning activity, since a user switch or new
		// answers may have changed it, and routes by its status: before answering goes to login,
		// ANSWER to apply, ISHASREPORT or EXPIRE refreshes this screen.
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		if (userPbcInfo != null) {
			if (PbcInfoStatus.BEFORE_ANSWER.contains(userPbcInfo.getStatus())) {
				doActivity(PbcLoginActivity_.class);
			} else if (userPbcInfo.getStatus() == PbcInfoStatus.ANSWER) {
				doActivity(PbcReportApplyAcitvity_.class);

			} else if (userPbcInfo.getStatus() == PbcInfoStatus.ISHASREPORT
					|| userPbcInfo.getStatus() == PbcInfoStatus.EXPIRE) {
				initData();
			}
		}
		// 分享窗口返回的结果码决定分享渠道
		if (ShareWindow.PENGYOU == resultCode) {
			shareWeixin(0);
		} else if (ShareWindow.PENGYOU_QUAN == resultCode) {
			shareWeixin(1);
		} else if (ShareWindow.WEIBO == resultCode) {
			shareWeibo();
		} else if (ShareWindow.QQ == resultCode) {
			shareQQ();
		} else if (ShareWindow.QZONE == resultCode) {
			shareQZone();
		}
		// tencent is set only once a QQ or QZone share has run; before that this step is skipped.
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String buildShareUrl() {
		// Falls back to the plain share text, without the suffix, if encoding fails.
		String desc = showShare;
		try {
			// Encodes twice, so the server sees once-encoded text after its own decoding, e.g. a
			// space becomes + then %2B, and a %E6 byte becomes %25E6.
			desc = URLEncoder.encode(
					URLEncoder.encode(showShare + ",你也来查查吧.", "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Every channel uses this link and adds its own from parameter, so the server can tell the
		// channels apart.
		return super.buildUlr("/share/shareMsg") + "&type=pbc&topNumber="
				+ userPbcInfo.getXiGuaScore() + "&msg=" + desc + "&userId=pbc";
	}

	/**
	 * qqzone
	 */
	private void shareQZone() {

		Bundle params = new Bundle();
		// Each QQ or QZone share builds a new Tencent instance and keeps it in the field, so
		// onActivityResult can forward the result to it.
		params.putInt("req_type", 1);
		params.putString("title", showShare + ",你也来查查吧.");
		params.putString("summary", description);
		params.putString("targetUrl", buildShareUrl()
				+ "&from=qzone");
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls
				.add("http://m.share-host.example/mobileimage/shareImage/pbc_xigua_score_share.png");
		// QZone takes a list of image URLs, while QQ below takes a single imageUrl string.
		params.putStringArrayList("imageUrl", imageUrls);
		tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
				getApplicationContext());
		tencent.shareToQzone(this, params, new BaseUiListener());
	}

	private void shareQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", showShare + ",你也来查查吧.");
		params.putString("summary", description);
		params.putString("targetUrl", buildShareUrl()
				+ "&from=qq");
		params.putString(
				"imageUrl",
				"http://m.share-host.example/mobileimage/shareImage/pbc_xigua_score_share.png");
		params.putString("appName", "");
		tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
				getApplicationContext());
		tencent.shareToQQ(this, params, new BaseUiListener());
	}

	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

			// Casts the SDK response to JSONObject; doComplete ignores its contents and only
			// thanks the user and reports the share.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			toastUtils.showToast("感谢分享");
			// Runs in the background and asks the server for any share reward.
			sendShare();
		}

		@Override
		public void onError(UiError e) {
			// Falls back to a generic error toast when the SDK gives no detail.
			if (e.errorDetail == null) {
				toastUtils.showToast("异常");
			} else {
				toastUtils.showToast(e.errorDetail);
			}
		}

		@Override
		public void onCancel() {
			toastUtils.showToast("取消");
		}
	}

	@Background
	public void sendShare() {
		// Reports a finished share; a positive getNum shows the reward and stores the updated
		// info, zero does nothing, and errors are only printed.
		String url = super.getBaseUrl() + "/share/sendResult";
		try {
			String result = HttpUtils
					.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				int getNum = JSONUtils.getData(result).get("getNum").getAsInt();
				if (getNum > 0) {
					toastUtils.showToast("+" + getNum + "瓜子");
					// A missing info object clears the stored value instead of keeping the old
					// one.
					if (JSONUtils.getData(result).get("guaZiInfo") != null) {
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(
								JSONUtils.getData(result).get("guaZiInfo")
										.toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					} else {
						appContext.setGuaZiInfo(null);
					}
				}
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareWeixin(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl() + "&from=weixin";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = showShare + ",你也来查查吧.";
		msg.description = description;
		// Needs scoreImage from createDrawable, so initData must have run before this share.
		msg.setThumbImage(scoreImage);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time serves as the transaction id that the WX API returns with its response.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	private void shareWeibo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("description", description);
		params.put("text", showShare + ",你也来查查吧. " + buildShareUrl() + "&from=weibo");
		params.put("bitId", R.drawable.pbc_xigua_score_share);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; the bytes travel with the
		// link text to WeiboShareActivity_.
		scoreImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapByte = baos.toByteArray();
		params.put("bitmap", bitmapByte);
		doActivity(WeiboShareActivity_.class, params, false);
	}

	/**
	 * Draws the score onto a copy of the share image and also stores that copy in scoreImage.
	 * shareWeixin and shareWeibo read scoreImage, so initData must have run before either share path.
	 */
	private Drawable createDrawable(String scoreText) {
		// Decodes the resource fresh on each call, then copies it onto a new mutable ARGB_8888
		// bitmap of the same size, since a decoded resource cannot be drawn on.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.pbc_xigua_score_share);
		int width = thumb.getWidth();
		int height = thumb.getHeight();

		// 创建一个空的Bitmap(内存区域),宽高等于源图
		// 需要显示的效果图就是出来的这个Bitmap
		scoreImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scoreImage); // 初始化画布绘制的图像到icon上
		Paint photoPaint = new Paint(); // 建立画笔
		photoPaint.setDither(true); // 获取跟清晰的图像采样
		photoPaint.setFilterBitmap(true); // 过滤一些
		Rect src = new Rect(0, 0, width, height);// 创建一个指定的新矩形的坐标

		Rect dst = new Rect(0, 0, width, height);// 创建一个指定的新矩形的坐标
		// Source and target rectangles match, so the picture is copied at its own size without
		// scaling.
		canvas.drawBitmap(thumb, src, dst, photoPaint);// 将photo
														// 缩放或则扩大到
														// dst使用的填充区photoPaint
		// 设置画笔
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(20.0f);// 字体大小
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);// 采用默认粗体
		textPaint.setColor(Color.parseColor("#03DB88"));// 采用的颜色
		// The text starts 15 px left of center with its baseline 40 px below center, e.g. on a 200
		// by 200 picture at x 85, y 140.
		canvas.drawText(scoreText, (width / 2) - 15, height / 2 + 40, textPaint);// 绘制上去字，开始未知x,y采用那只笔绘制
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();
		return (new BitmapDrawable(getResources(), scoreImage));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press finishes the activity; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 按非第一次按下时不响应，这样的话，按住菜单键不弹开
			// 当返回键按下时，执行动作

			finish();
		}
		// Returns false for every key, so the framework's default handling still runs after this.
		return false;
	}
}
