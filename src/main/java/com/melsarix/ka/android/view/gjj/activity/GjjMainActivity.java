/*
 * Shows the default account's housing-fund summary, with masked or visible amounts, and a
 * percentile-style ranking that picks a share image and share text. It also polls the server in
 * the background until the account's detail records are ready, then enables the detail button.
 * init loads the account from appContext, starts that poll, fills the views and wires the click
 * handlers. onActivityResult reloads whichever account is now the default, restarts the poll, and
 * sends the share the user chose to WeChat, Weibo, QQ or QZone. A finished QQ or QZone share
 * reports back to the server through sendShare.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.common.activity.ShareWindow_;
import com.melsarix.ka.android.view.common.activity.WeiboShareActivity_;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_gjj_main)
public class GjjMainActivity extends BaseActivity {

	@ViewById
	TextView gjjMainHeader;//标题
	
	@ViewById
	TextView otherHeader;//切换人员标题
	
	@ViewById
	TextView gjjCompayType;//缴存状态
	
	@ViewById
	TextView gjjNowAmount;//当前余额
	
	@ViewById
	LinearLayout gjjShowAmount;//点击显示余额

	@ViewById
	TextView showHadd;//点击显示余额
	
	@ViewById
	TextView gjjTotalGet;//累计缴纳
	
	@ViewById
	TextView gjjTotalOut;//累计提取
	
	@ViewById
	TextView gjjQueryDate;//更新日期
	
	@ViewById
	TextView compayDoDate;//最后缴纳时间
	
	@ViewById
	LinearLayout gjjShare;//分享
	
	@ViewById
	TextView gjjShowShare;//显示战斗力
	
	@ViewById
	Button updateAmount;//更新余额
	
	@ViewById
	Button showHistory;//查看明细
	
	@ViewById
	ImageButton gjjHeaderBack;//返回
	
	@ViewById
	ImageView gjjShareImage;
	
	@Bean
	ToastUtils toastUtils;
	
	private UserGjjInfo userGjjInfo;
	private IWXAPI wxApi;
	
	private Tencent tencent;
	
	private BaseUiListener qqListener =new BaseUiListener();
	
	/**
	 * When true, initData shows the real amounts instead of asterisks; it is set on entry from
	 * login and after switching to another account.
	 */
	boolean isShowAmount = false;
	
	/**
	 * Rank tier from 1 to 9 written by calBitId and sent as topNumber in the share URL; it stays 0
	 * until a tier is reached.
	 */
	int shareTopNumber = 0;
	
	/**
	 * Default share sentence; initData replaces it with one built from the area code and
	 * winNumber.
	 */
	String showShare = "吼吼.我缴纳的公积金在20年后居然能让我发家致富,你也来查查吧";
	String description = "社保公积金管家:一个app管理全家人的五险一金";
	String shareImageUrl = "share_top_default.png";
	
	/**
	 * Percentage shown in the share text. It is taken from the server when positive, otherwise it
	 * is computed by calWinNumber.
	 */
	double winNumber;
	
	/**
	 * Drawable id chosen by calBitId, used for the on-screen image, the WeChat thumbnail and the
	 * Weibo share.
	 */
	int bitId;//分享图片
	
	@Override
	@AfterViews
	public void init(){
		super.init();
		userGjjInfo = appContext.getDefaultUserGjjInfo();
		otherHeader.setVisibility(View.VISIBLE);
		otherHeader.setText("切换账号");
		
		try {
			// A missing or non-String extra lands in the empty catch, so the amounts simply stay
			// masked.
			String from = (String) getIntent().getSerializableExtra("from");
			if ("login".equals(from)) {
				isShowAmount = true;
			}
		} catch (Exception e) {
		}
		// The poll runs on a background thread, so the views are filled by initData without
		// waiting for it.
		getIsAsyncDetails();
		initData();
		addEvents();
		try {
			// If reading the app id from appContext throws, the catch registers a fixed id
			// instead, so wxApi is set either way.
			wxApi = WXAPIFactory.createWXAPI(GjjMainActivity.this, appContext.getAppIndex().getWxAppId());  
			wxApi.registerApp(appContext.getAppIndex().getWxAppId());
		} catch (Exception e) {
			wxApi = WXAPIFactory.createWXAPI(GjjMainActivity.this, "YOUR_WX_APP_ID");  
			wxApi.registerApp("YOUR_WX_APP_ID");
		}
	}
	
	/**
	 * Polls every second until the server reports isAsync false. isStop is never set, so the loop
	 * ends through the return or once the activity is finishing. Failed requests and exceptions
	 * just wait and retry.
	 */
	@Background
	public void getIsAsyncDetails(){
		// The id is captured once so that a result arriving after the user switched accounts does
		// not overwrite the new account.
		long userGjjId = userGjjInfo.getId();
		String url = super.getBaseUrl() + "/gjj/isAsyncGetDetail";
		boolean isStop = false;
		Map<String, String> params = super.getBaseParams();
		params.put("userGjjId", userGjjId+"");
		do{
			try {
				String result = HttpUtils.doPost(url, params, cookie);
				Log.i("getIsAsyncDetails result ==", result+"");
				if(JSONUtils.isSuccess(result)){
					boolean isAsync = JSONUtils.getData(result).get("isAsync").getAsBoolean();
					if(!isAsync){
						// Compares against the live field: if the account changed meanwhile, the
						// result is dropped and the poll still ends.
						if(userGjjId == userGjjInfo.getId()){
							if(JSONUtils.getData(result).get("userGjjInfo")!=null){
								UserGjjInfo userGjjInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class);
								appContext.setDefaultUserGjjInfo(userGjjInfo);
								// Re-reads from appContext so the field holds the same object that
								// appContext stores.
								this.userGjjInfo = appContext.getDefaultUserGjjInfo();
								initData();
							}
							showHistory(true);
						}
						return;
					}else{
						showHistory(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
		}while(!isStop && !isFinishing());
	}
	
	@UiThread
	public void showHistory(boolean show){
		if(show){
			showHistory.setText("查看明细");
			showHistory.setClickable(true);
			showHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userGjjInfo", userGjjInfo);
					doActivity(GjjDetailsActivity_.class,params,false);
				}
			});
		}else{
			showHistory.setText("获取明细...");
			showHistory.setClickable(false);
		}
	}
	
	/**
	 * 添加各种事件
	 */
	private void addEvents() {
		otherHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doActivity(GjjChoseUserActivity_.class,false);
			}
		});
		gjjHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gjjShowAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the display. Showing reads the current userGjjInfo values, and a missing
				// total falls back to dashes.
				if(!isShowAmount){
					if(userGjjInfo.getNowAmount()!=null){
						gjjNowAmount.setText(userGjjInfo.getNowAmount().toPlainString());
					}else{
						gjjNowAmount.setText("未获取到金额");
					}
					showHadd.setText("点击可隐藏金额");
					
					String totalGet = "累计缴纳: ----";
					if(userGjjInfo.getTotalGet()!=null){
						totalGet = "累计缴纳:" + "<font color='#ff6156'>" + userGjjInfo.getTotalGet()+ "</font>";  
					}
					String totalOut = "累计提取: ----";
					if(userGjjInfo.getTotalOut()!=null){
						totalOut = "累计提取:" + "<font color='#ff6156'>" + userGjjInfo.getTotalOut()+ "</font>";  
					}
					gjjTotalGet.setText(Html.fromHtml(totalGet));
					gjjTotalOut.setText(Html.fromHtml(totalOut));
					isShowAmount = !isShowAmount;
				}else{
					gjjNowAmount.setText("******");
					showHadd.setText("点击可显示金额");
					gjjTotalGet.setText("累计缴纳: ****");
					gjjTotalOut.setText("累计提取: ****");
					isShowAmount = !isShowAmount;
				}
			}
		});
		
		updateAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				// Only the area code is passed; GjjImageActivity_ works out the update from it.
				params.put("area", userGjjInfo.getAreaCode());
				doActivity(GjjImageActivity_.class,params,false);
			}
		});
		showHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userGjjInfo", userGjjInfo);
				doActivity(GjjDetailsActivity_.class,params,false);
			}
		});
		gjjShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ShareWindow_ without a request code of its own here; the chosen channel
				// comes back as the resultCode in onActivityResult.
				doActivity(ShareWindow_.class, false);
			}
		});
	}
	
	/**
	 * A flag of 0 sends to a WeChat chat, and any other value sends to the timeline. The link
	 * carries from=weixin so the server can tell the channel.
	 */
	private void shareWeixin(int flag){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl() + "&from=weixin";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = showShare+",你也来查查吧.";
		msg.description = description;
		
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), bitId);
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * 计算分享图片
	 * @return 分享图片资源id
	 */
	private int calBitId(){
		int bitId;
		if(winNumber >= 98.77d){
			bitId = R.drawable.share_top_1;
			shareImageUrl = "share_top_1.png";
			shareTopNumber = 1;
		}else if(winNumber >= 88d){
			bitId = R.drawable.share_top_2;
			shareImageUrl = "share_top_2.png";
			shareTopNumber = 2;
		}else if(winNumber >= 78d){
			bitId = R.drawable.share_top_3;
			shareImageUrl = "share_top_3.png";
			shareTopNumber = 3;
		}else if(winNumber >= 68d){
			bitId = R.drawable.share_top_4;
			shareImageUrl = "share_top_4.png";
			shareTopNumber = 4;
		}else if(winNumber >= 58d){
			bitId = R.drawable.share_top_5;
			shareImageUrl = "share_top_5.png";
			shareTopNumber = 5;
		}else if(winNumber >= 48d){
			bitId = R.drawable.share_top_6;
			shareImageUrl = "share_top_6.png";
			shareTopNumber = 6;
		}else if(winNumber >= 38d){
			bitId = R.drawable.share_top_7;
			shareImageUrl = "share_top_7.png";
			shareTopNumber = 7;
		}else if(winNumber >= 28d){
			bitId = R.drawable.share_top_8;
			shareImageUrl = "share_top_8.png";
			shareTopNumber = 8;
		}else if(winNumber >= 18d){
			bitId = R.drawable.share_top_9;
			shareImageUrl = "share_top_9.png";
			shareTopNumber = 9;
		}else{
			bitId = R.drawable.share_top_default;
			shareImageUrl = "share_top_default.png";
		}
		return bitId;
	}
	
	@UiThread
	public void initData(){
		try {
			gjjMainHeader.setText(userGjjInfo.getRealName());
			// The word for normal status is prefixed only for DEPOSIT, ahead of the type's own
			// text.
			gjjCompayType.setText((userGjjInfo.getCompanyDoType()==UserGjjInfo.CompanyDoType.DEPOSIT?"正常":"")+userGjjInfo.getCompanyDoType().toString());
			gjjCompayType.setTextColor(Color.parseColor("#Ff6156"));
			// The current text decides the case when amounts are not forced visible. Empty or
			// asterisk text stays masked, and text the user already unmasked stays visible with
			// the new value.
			String oldAmount = gjjNowAmount.getText().toString();
			if(isShowAmount){
				gjjNowAmount.setText(userGjjInfo.getNowAmount().toPlainString());
				showHadd.setText("点击可隐藏金额");
			}else if(StringUtils.isEmpty(oldAmount)||oldAmount.contains("*")){
				gjjNowAmount.setText("******");
				showHadd.setText("点击可显示金额");
			}else{
				gjjNowAmount.setText(userGjjInfo.getNowAmount().toPlainString());
				showHadd.setText("点击可隐藏金额");
			}
			gjjNowAmount.setTextColor(Color.parseColor("#FF6156"));
			
			// The totals follow isShowAmount alone, and a null total shows dashes in either state.
			String totalGet = "累计缴纳:";
			if(userGjjInfo.getTotalGet()!=null){
				if(isShowAmount){
					totalGet += "<font color='#ff6156'>" +userGjjInfo.getTotalGet()+"</font>";
				}else{
					totalGet += " ****";
				}
			}else{
				totalGet += " ----";
			}
			String totalOut = "累计提取:";
			if(userGjjInfo.getTotalOut()!=null){
				if(isShowAmount){
					totalOut +=  "<font color='#ff6156'>" + userGjjInfo.getTotalOut()+"</font>";
				}else{
					totalOut += " ****";
				}
			}else{
				totalOut += " ----";
			}
			gjjTotalGet.setText(Html.fromHtml(totalGet));
			gjjTotalOut.setText(Html.fromHtml(totalOut));
			gjjQueryDate.setText("查询日期:"+DateUtils.getFormatDate(userGjjInfo.getUpdateDate()));
			compayDoDate.setText("最后缴纳日期:"+DateUtils.getFormatDate(userGjjInfo.getLastDoDate()));
			
			// A server-supplied winNumber of 0 or less means none was sent, so the local estimate
			// from the balance is used.
			if(userGjjInfo.getWinNumber()>0d){
				winNumber = userGjjInfo.getWinNumber();
			}else{
				winNumber = calWinNumber(userGjjInfo.getNowAmount().doubleValue());
			}
			bitId = calBitId();
			String fir = "";
			String tan = "才";
			// Above 70 the sentence gains an exclamation, a stronger one above 90, and the softer
			// connective word is swapped for a stronger one.
			if(winNumber>70){
				fir = winNumber>90?"哇塞,":"哇,";
				tan = "已然";
			}
			showShare = fir+"我的公积金余额在"+userGjjInfo.getAreaCode()+tan+"超过"+winNumber+"%的居民";
			gjjShowShare.setText(showShare);
			gjjShareImage.setImageResource(bitId);
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.showToast("数据异常,请删除当前帐号或联系客服-support@example.com");
		}
	}
	
	/**
	 * 计算占比
	 * @param money
	 * @return
	 */
	private double calWinNumber(double money){
		// Balances over 800000 return 99.997 at once. Zero or negative balances skip every loop
		// and give 11.11.
		if(money>800000){
			return 99.997d;
		}
		double winNumber = 11.11d;
		while (money>0){
			if(winNumber>=18d){
				break;
			}
			winNumber+=1.35d;
			money-=1000d;
		}
		
		while (money>=5000){
			if(winNumber>=28d){
				break;
			}
			winNumber+=1.99d;
			money-=1000d;
		}
		while (money>=15000){
			if(winNumber>=38d){
				break;
			}
			winNumber+=0.59d;
			money-=1000d;
		}
		while (money>=25000){
			if(winNumber>=48d){
				break;
			}
			winNumber+=1.01d;
			money-=2000d;
		}
		while (money>=40000){
			if(winNumber>=58d){
				break;
			}
			winNumber+=1.27d;
			money-=2000d;
		}
		while (money>=60000){
			if(winNumber>=68d){
				break;
			}
			winNumber+=0.99d;
			money-=2000d;
		}
		while (money>=80000){
			if(winNumber>=78d){
				break;
			}
			winNumber+=0.99d;
			money-=2000d;
		}
		while (money>=100000){
			if(winNumber>=88d){
				break;
			}
			winNumber+=0.99d;
			money-=2000d;
		}
		while (money>=800000){
			if(winNumber>=99.77d){
				break;
			}
			winNumber+=0.141d;
			money-=10000d;
		}
		// Rounds to three decimals; Locale.US keeps a dot as the separator so parseDouble accepts
		// the text.
		winNumber = Double.parseDouble(String.format(Locale.US, "%.3f", winNumber));
		return winNumber;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held key, so only the first press
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK 
                && event.getRepeatCount() == 0) {
        	finish();
        }
		return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult requestCode=", requestCode+"");
		Log.i("onActivityResult resultCode=", resultCode+"");
		// Masks the amounts again unless the default account changed while the user was away, in
		// which case the new account is shown unmasked.
		isShowAmount = false;
		if(userGjjInfo.getId()!=appContext.getDefaultUserGjjInfo().getId()){
			isShowAmount = true;
		}
		userGjjInfo = appContext.getDefaultUserGjjInfo();
		initData();
		// Starts another poll for the reloaded account; the id check inside keeps an older loop
		// from applying results to this account.
		getIsAsyncDetails();
		
		Log.i("onActivityResult tencent=", tencent+"");
		Log.i("onActivityResult qqListener=", qqListener+"");
		//QQ / QZone 分享返回
		if (requestCode == 10103 || requestCode == 10104) {
			// QQ and QZone return under these request codes, and the SDK passes the outcome to
			// qqListener.
			Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);
		}
		
		// The reload above runs first, so every share uses the current account's text, tier and
		// image.
		if(ShareWindow.PENGYOU==resultCode){
			shareWeixin(0);
		}else if(ShareWindow.PENGYOU_QUAN==resultCode){
			shareWeixin(1);
		}else if(ShareWindow.WEIBO==resultCode){//微博
			shareWeibo();
		}else if(ShareWindow.QQ==resultCode){//QQ
			shareQQ();
		}else if(ShareWindow.QZONE==resultCode){//QZONE
			shareQZone();
		}
	}
	
	private void shareQZone(){
		final Bundle params = new Bundle();
		// req_type 1 with targetUrl shares a link with a title, summary and image, which QZone
		// takes as a list of URLs.
		params.putInt("req_type", 1);
		params.putString("title", showShare+",你也来查查吧.");
		params.putString("summary",	description);
		params.putString("targetUrl", buildShareUrl() + "&from=qzone");
		ArrayList<String> imageUrls = new ArrayList<String>();  
		imageUrls.add("http://m.host-one.example/mobileimage/shareImage/"+shareImageUrl);
		params.putStringArrayList("imageUrl", imageUrls);  
		// A new Tencent instance is created for each share and kept in the field.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		tencent.shareToQzone(this, params, qqListener);
	}
	
	/**
	 * The message is URL-encoded twice. A space becomes "+" and then "%2B", and a comma becomes
	 * "%2C" and then "%252C". If encoding throws, the raw showShare text is appended instead.
	 */
	private String buildShareUrl(){
		String desc = showShare;
		try {
			desc = URLEncoder.encode(URLEncoder.encode(showShare+",你也来查查吧.","utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return super.buildUlr("/share/shareMsg") + "&type=gjj&topNumber="+shareTopNumber+"&msg="+ desc + "&userId="+userGjjInfo.getUserId();
	}
	
	private void shareQQ(){
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", showShare+",你也来查查吧.");
		params.putString("summary",	description);
		params.putString("targetUrl",	buildShareUrl() + "&from=qq");
		// QQ takes a single image URL, unlike QZone, which takes a list.
		params.putString("imageUrl", "http://m.host-two.example/mobileimage/shareImage/"+shareImageUrl);
		params.putString("appName", "");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		tencent.shareToQQ(this, params, qqListener);
	}
	
	@Background
	public void sendShare(){
		String url = super.getBaseUrl() + "/share/sendResult";
		try {
			String result = HttpUtils.doPost(url,super.getBaseParams(),cookie);
			if (JSONUtils.isSuccess(result)) {
				int getNum = JSONUtils.getData(result).get("getNum").getAsInt();
				if(getNum>0){
					toastUtils.showToast("+"+getNum+"瓜子");
					if(JSONUtils.getData(result).get("guaZiInfo")!=null){
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					}else{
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
	
	private void shareWeibo(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("description", description);
		// Weibo receives plain text with the link appended, plus the drawable id rather than an
		// image URL.
		params.put("text", showShare + ",你也来查查吧. "+ buildShareUrl() + "&from=weibo");
		params.put("bitId", bitId);
		doActivity(WeiboShareActivity_.class, params, false);
	}
	
	/**
	 * Receives QQ and QZone share outcomes. Only a completed share leads to sendShare.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Log.i("onActivityResult response=", response+"");
				// Casts the response to JSONObject, and doComplete then thanks the user and
				// reports the share.
				doComplete((JSONObject) response);
		}
		
		protected void doComplete(JSONObject values) {
			toastUtils.showToast("感谢分享");
			sendShare();
		}
		@Override
		public void onError(UiError e) {
			// Shows the SDK's error detail when it has one, otherwise a generic message.
			if(e.errorDetail==null){
				toastUtils.showToast("异常");
			}else{
				toastUtils.showToast(e.errorDetail);
			}
		}
		@Override
		public void onCancel() {
			toastUtils.showToast("取消");
		}
	}
}
