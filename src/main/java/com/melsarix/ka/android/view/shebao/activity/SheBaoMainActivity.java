/*
 * Shows the default social-insurance account's per-category contributions and retirement estimate,
 * and lets the user share that estimate through WeChat, Weibo, QQ or QZone. After the views are
 * bound, init picks the DEFAULT account and starts a background poll that waits until the server
 * has finished fetching details, then re-renders on the UI thread through initData. Share targets
 * come back through onActivityResult from ShareWindow, and each share builds its link with
 * buildShareUrl. Share text, image and rank are held in mutable fields that initData, calWinNumber
 * and calBitId rewrite each time the data is rendered.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.common.activity.ShareWindow_;
import com.melsarix.ka.android.view.common.activity.WeiboShareActivity_;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_shebao_main)
public class SheBaoMainActivity extends BaseActivity {

	@ViewById
	ImageButton shebaoHeaderBack;

	@ViewById
	Button updateAmount;

	@ViewById
	TextView otherHeader;
	
	@ViewById
	TextView shebaoMainHeader;
	
	@ViewById
	LinearLayout yangLaoLayout;
	
	@ViewById
	TextView yangLaoStatus;
	
	@ViewById
	TextView yangLaoCom;
	
	@ViewById
	TextView yangLaoPerson;
	
	@ViewById
	LinearLayout yiLiaoLayout;
	
	@ViewById
	TextView yiLiaoStatus;
	
	@ViewById
	TextView yiLiaoCom;
	
	@ViewById
	TextView yiLiaoPerson;
	
	@ViewById
	LinearLayout shengYuLayout;
	
	@ViewById
	TextView shengYuStatus;
	
	@ViewById
	TextView shengYuCom;
	
	@ViewById
	TextView shengYuPerson;

	@ViewById
	LinearLayout gongShangLayout;
	
	@ViewById
	TextView gongShangStatus;
	
	@ViewById
	TextView gongShangCom;
	
	@ViewById
	TextView gongShangPerson;
	
	@ViewById
	LinearLayout shiYeLayout;
	
	@ViewById
	TextView shiYeStatus;
	
	@ViewById
	TextView shiYeCom;
	
	@ViewById
	TextView shiYePerson;
	
	@ViewById
	LinearLayout buChongLayout;
		
	@ViewById
	TextView buChongStatus;
	
	@ViewById
	TextView buChongCom;
	
	@ViewById
	TextView buChongPerson;
	
	@ViewById
	View buChongView;
	
	@ViewById
	TextView shebaoQueryDate;
	
	@ViewById
	TextView compayDoDate;
	
	@ViewById
	TextView shebaoShowShare;
	
	@ViewById
	ImageView shebaoShareImage;
	
	@ViewById
	LinearLayout shebaoShare;

	private UserSheBaoInfo userSheBaoInfo;
	
	private IWXAPI wxApi;
	 
	@Bean
	ToastUtils toastUtils;
	
	private Tencent tencent;
	
	@Override
	@AfterViews
	public void init() { 
		super.init();
		// Picks the first account whose type is DEFAULT; if none matches, userSheBaoInfo stays
		// null and the later calls that read it fail.
		List<UserSheBaoInfo> usershebaoInfos = appContext.getUserSheBaoInfos();
		for (UserSheBaoInfo myUsershebaoInfo : usershebaoInfos) {
			if (myUsershebaoInfo.getUserType()==UserSheBaoInfo.UserType.DEFAULT) {
				this.userSheBaoInfo = myUsershebaoInfo;
				break;
			}
		}
		otherHeader.setVisibility(View.VISIBLE);
		otherHeader.setText("切换账号");
		// Starts polling before the first render, so the screen first shows the cached account
		// data and is refreshed again once the server reports the details are ready.
		getIsAsyncDetails();
		initData();
		addEvents();
		try {
			// Registers the WeChat API with the app id from the app index; any exception there,
			// such as a missing index, falls back to the fixed id below so wxApi is never left
			// null for shareWeixin.
			wxApi = WXAPIFactory.createWXAPI(this, appContext.getAppIndex().getWxAppId());
			wxApi.registerApp(appContext.getAppIndex().getWxAppId());
		} catch (Exception e) {
			wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
			wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		}
	}

	/**
	 * 监听点击事件
	 */
	private void addEvents() {
		
		otherHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doActivity(SheBaoChoseUserActivity_.class,false);
			}
		});
		
		shebaoHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SheBaoMainActivity.this.finish();
			}
		});

		updateAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doActivity(SheBaoImageActivity_.class, false);
			}
		});

		shebaoShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doActivity(ShareWindow_.class,false);
			}
		});
		
		// Each category row opens the details screen with its own queryType: pension 0, medical 1,
		// work injury 2, unemployment 3, maternity 4, supplementary 5, plus the current account.
		yangLaoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 0);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
		yiLiaoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 1);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
		shiYeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 3);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
		shengYuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 4);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
		gongShangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 2);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
		buChongLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("queryType", 5);
				params.put("userSheBaoInfo", userSheBaoInfo);
				doActivity(SheBaoDetailsActivity_.class, params, false);
			}
		});
		
	}

	/**
	 * share to weixin
	 * @param flag 0: chat session; 1: moments
	 */
	private void shareWeixin(int flag){
		// Builds a webpage message whose title is the current share sentence and whose thumbnail
		// is the drawable chosen by calBitId, then sends it to WeChat.
		Log.i("shareWeixin",appContext.getAppIndex().getWxAppId()+"");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl()+"&from=weixin";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title=showShare+",壕:你也来查查吧.";
		msg.description=description;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), bitId);
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag identifying this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 targets a chat session; any other value targets the timeline (moments).
		req.scene=flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * Rank bucket 1 to 9 set by calBitId and sent as topNumber in the share link; it starts at 0
	 * and the lowest bucket does not change it.
	 */
	int shareTopNumber=0;
	
	private String buildShareUrl(){
		// Uses the description while the loading text is shown. The choice is encoded below, or
		// kept raw if encoding fails.
		String desc=showShare.startsWith("后台正在")?description:showShare;
		try {
			// Encoded twice, so a comma becomes %252C rather than %2C in the final link.
			desc=URLEncoder.encode(URLEncoder.encode(desc+",你也来查查吧.", "utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Appends type, rank, message and the account's user id to the base share URL; each caller
		// then adds its own from parameter.
		return super.buildUlr("/share/shareMsg")+"&type=shebao&topNumber="+shareTopNumber+"&msg="+desc+"&userId="+userSheBaoInfo.getUserId();
	}
	
	/**receive **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult requestCode=",requestCode+"");
		Log.i("onActivityResult resultCode=",resultCode+"");
		// Returns from any launched screen, including the account switcher, reload the default
		// account, restart polling and re-render before handling a share choice.
		this.userSheBaoInfo = appContext.getDefaultUserSheBaoInfo();
		getIsAsyncDetails();
		initData();
		// The result code from ShareWindow selects the share target; codes matching none of them
		// only refresh the data.
		if (ShareWindow.PENGYOU==resultCode) {
			shareWeixin(0);
		}else if (ShareWindow.PENGYOU_QUAN==resultCode) {
			shareWeixin(1);
		}else if (ShareWindow.WEIBO==resultCode) {
			shareWeibo();
		}else if (ShareWindow.QQ==resultCode) {
			shareQQ();
		}else if (ShareWindow.QZONE==resultCode) {
			shareQZone();
		}
		// QQ and QZone results must be forwarded to the Tencent instance so that BaseUiListener
		// receives its callbacks.
		if (tencent!=null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
/**
 * share to weibo
 */
	private void shareWeibo(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("description", description);
		// Weibo gets the share sentence with the link appended as plain text; the image is passed
		// as the drawable id for WeiboShareActivity to use.
		params.put("text", showShare+",壕:你来也查查吧. "+buildShareUrl()+"&from=weibo");
		params.put("bitId", bitId);
		doActivity(WeiboShareActivity_.class, params, false);
	}
	/**
	 * qq shared
	 */
	private void shareQQ() {
		Bundle params = new Bundle();
		// Both QQ shares send the title, summary, link and a remote image named by shareImageUrl;
		// QZone takes the image as a list.
		params.putInt("req_type", 1);
		params.putString("title", showShare);
		params.putString("summary",	description);
		params.putString("targetUrl", buildShareUrl()+"&from=qq");
		params.putString("imageUrl", "http://m.appshare.example/mobileimage/shareImage/"+shareImageUrl);
		params.putString("appName", "");
		// A new Tencent instance is created for every share and kept in the field so
		// onActivityResult can forward results to it.
		tencent = Tencent.createInstance("TENCENT_APP_ID_PLACEHOLDER", getApplicationContext());
		tencent.shareToQQ(this, params, new BaseUiListener());
	}
	
	/**
	 * qzone shared
	 */
	private void shareQZone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", showShare);
		params.putString("summary",	description);
		params.putString("targetUrl",  buildShareUrl()+"&from=qzone");
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add("http://m.appshare.example/mobileimage/shareImage/"+shareImageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent = Tencent.createInstance("TENCENT_APP_ID_PLACEHOLDER", getApplicationContext());
		tencent.shareToQzone(this, params, new BaseUiListener());
	}
	
/**
 * send share ok message
 */
	@Background
	public void sendShare(){
		String url=super.getBaseUrl()+"/share/sendResult";
		try {
			String result=HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				int getNum = JSONUtils.getData(result).get("getNum").getAsInt();
				if (getNum>0) {
					toastUtils.showToast("+"+getNum+"瓜子");
					if (JSONUtils.getData(result).get("guaZiInfo")!=null) {
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					}else {
						appContext.setGuaZiInfo(null);
					}
				}
			}else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**qq shared listener**/
	public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject; any other type would throw ClassCastException
            // here.
            doComplete((JSONObject)response);
        }
        protected void doComplete(JSONObject values) {
        	toastUtils.showToast("感谢分享");
        	// Called on the outer activity, so the background annotation still moves the network
        	// call off the UI thread.
        	sendShare();
        }
        @Override
        public void onError(UiError e) {
        	if (e.errorDetail==null) {
        		toastUtils.showToast("异常");
			}else {
				toastUtils.showToast(e.errorDetail);
			}
        }
		@Override
		public void onCancel() {
			toastUtils.showToast("取消");
		}
    }
	
	boolean shareFlag=false;//true while the details are still being loaded in the background
	/**
	 * Default share sentence shown while details load; buildShareUrl detects it by its prefix and
	 * sends description instead.
	 */
	String showShare="后台正在加载明细和计算退休金额,请等待...";
	/**
	 * bitId and shareImageUrl name the same picture, a local drawable and its server file name,
	 * and calBitId updates both together.
	 */
	int bitId=R.drawable.share_top_default;
	String description = "社保公积金管家:一个app管理全家人的五险一金";
	String shareImageUrl="share_top_default.png";
	
	@UiThread
	public void initData() {
		// While the server is still fetching, shareFlag keeps the update button disabled and
		// labelled as updating.
		if (shareFlag) {
			updateAmount.setText("更新数据中...");
			updateAmount.setClickable(false);
		}else {
			updateAmount.setText("更新数据");
			updateAmount.setClickable(true);
		}
		try {
			//是否有补充医疗保险，是就增加一栏显示
			if (userSheBaoInfo.getHasBuChong()==1) {
				shebaoShare.setPadding(0, 0, 0, 0);
				buChongLayout.setVisibility(View.VISIBLE);
				buChongView.setVisibility(View.VISIBLE);
			}else {
				shebaoShare.setPadding(0, 20, 0, 0);
				buChongLayout.setVisibility(View.GONE);
				buChongView.setVisibility(View.GONE);
			}
			//name
			shebaoMainHeader.setText(userSheBaoInfo.getRealName());
			//yanglao
			yangLaoStatus.setText(userSheBaoInfo.getYangLaoStatus()+"");
			// covenBigDecimal turns a missing amount into "0" and prints others without exponent
			// notation.
			yangLaoCom.setText(covenBigDecimal(userSheBaoInfo.getYaoLaoComToAmount()));
			yangLaoPerson.setText(covenBigDecimal(userSheBaoInfo.getTotalAmount()));
			//yiliao
			yiLiaoStatus.setText(userSheBaoInfo.getYiBaoStatus()+"");
			yiLiaoCom.setText(covenBigDecimal(userSheBaoInfo.getYiLiaoComToAmount()));
			yiLiaoPerson.setText(covenBigDecimal(userSheBaoInfo.getYiLiaoPerToAmount()));
			// For this one area name, unemployment, injury and maternity show status only, with
			// both amounts as "--"; elsewhere only the employer share is shown and the personal
			// column stays "--".
			if ("深圳".equals(userSheBaoInfo.getArea())) {
				//shiye,shengyu,gongshang~show "--"
				shiYeStatus.setText(userSheBaoInfo.getShiYeStatus()+"");
				shiYeCom.setText("--");
				shiYePerson.setText("--");
				//gongshang
				gongShangStatus.setText(userSheBaoInfo.getGongShangStatus()+"");
				gongShangCom.setText("--");
				gongShangPerson.setText("--");
				//shengyu
				shengYuStatus.setText(userSheBaoInfo.getShengYuStatus()+"");
				shengYuCom.setText("--");
				shengYuPerson.setText("--");
			}else {
				//shiye
				shiYeStatus.setText(userSheBaoInfo.getShiYeStatus()+"");
				shiYeCom.setText(covenBigDecimal(userSheBaoInfo.getShiYeComToAmount()));
				shiYePerson.setText(covenBigDecimal(userSheBaoInfo.getShiYePerToAmount()));
				//gongshang
				gongShangStatus.setText(userSheBaoInfo.getGongShangStatus()+"");
				gongShangCom.setText(covenBigDecimal(userSheBaoInfo.getGongShangComToAmount()));
				gongShangPerson.setText("--");
				//shengyu
				shengYuStatus.setText(userSheBaoInfo.getShengYuStatus()+"");
				shengYuCom.setText(covenBigDecimal(userSheBaoInfo.getShengYuComToAmount()));
				shengYuPerson.setText("--");
			}
			//buchong
			buChongStatus.setText(userSheBaoInfo.getYangLaoStatus()+"");
			buChongCom.setText(covenBigDecimal(userSheBaoInfo.getBuChongComToAmount()));
			//date
			shebaoQueryDate.setText("查询日期:"+DateUtils.getFormatDate(userSheBaoInfo.getUpdateDate()));
			// Without a last payment date the label shows the date pattern itself as placeholder
			// text.
			if (userSheBaoInfo.getLastDoDate()!=null) {
				compayDoDate.setText("最后缴纳日期:"+DateUtils.getFormatDate(userSheBaoInfo.getLastDoDate()));
			}else {
				compayDoDate.setText("最后缴纳日期:yyyy-MM-dd");
			}
			//share
			if(userSheBaoInfo.getTuiXiuAmount()!=null&&userSheBaoInfo.getTuiXiuAmount().intValue()>0){
				winNumber=calWinNumber(userSheBaoInfo.getTuiXiuAmount().doubleValue());
				bitId=calBitId();
				String fir="";
				// winNumber picks the wording: above 90 and above 70 add an exclamation prefix,
				// and 50 or more uses the future word instead of "only". For an estimate of 1000,
				// winNumber is 19.21, so there is no prefix and "only" is used.
				if (winNumber>90) {
					fir="哇塞,";
				}else if (winNumber>70) {
					fir="哇,";
				}
				String tan = "才";
				if (winNumber>= 50) {
					tan = "将";
				}
				showShare = fir+"我退休后,每个月"+tan+"领取"+userSheBaoInfo.getTuiXiuAmount().intValue()+"元";
				shebaoShowShare.setText(showShare);
				shebaoShareImage.setImageResource(bitId);
			}else if (userSheBaoInfo.getYangLaoStatus() == UserSheBaoInfo.SheBaoStatus.NOACTION) {
				showShare = "泪奔,为什么不给我缴纳养老保险,说好的养老靠国家呢";
				shebaoShowShare.setText(showShare);
				shebaoShareImage.setImageResource(bitId);
			} else {
				showShare = "后台正在加载明细和计算退休金额,请等待...";
				shebaoShowShare.setText(showShare);
				shebaoShareImage.setImageResource(bitId);
			}
		} catch (Exception e) {
			toastUtils.showToast("数据异常,请重启应用,重启后还是无效,请删除当前帐号或联系客服-support@mail.example", true);
		}
	}
	/**
	 * solve BigDecimal null
	 * @param amount
	 * @return
	 */
	private String covenBigDecimal(BigDecimal amount) {
		// Null becomes "0"; toPlainString keeps values like 1E+3 printed as 1000.
		return amount==null?"0":amount.toPlainString();
	}
	/**
	 * 排名
	 */
	double winNumber; // 当分享时排名的名次
	/**
	 * get detail of sheBao
	 */
	@Background
	public void getIsAsyncDetails() {
		// The id is captured once so the result can be checked against whichever account is
		// default when polling ends.
		long userSheBaoId = userSheBaoInfo.getId();
		String url = super.getBaseUrl() + "/shebao/isAsyncGetDetail";
		Map<String, String> params = super.getBaseParams();
		params.put("userSheBaoId", userSheBaoId + "");
		// Polls every 1.5 s until the server says the details are no longer being fetched. Failed
		// requests and unsuccessful replies are retried, and the loop ends through the break below
		// or once the activity is finishing.
		while (!isFinishing()) {
			try {
				String result = HttpUtils.doPost(url, params, cookie);
				Log.i("getIsAsyncDetails result ==", result + "");
				if (JSONUtils.isSuccess(result)) {
					boolean isAsync = JSONUtils.getData(result).get("isAsync").getAsBoolean();
					Log.i("getIsAsyncDetails isAsync==", isAsync + "");
					// isAsync false means the server has finished; the refreshed default account
					// and account list replace the cached ones, and a missing list clears the
					// cache.
					if (!isAsync) {
						if (JSONUtils.getData(result).get("userSheBaoInfo")!=null) {
							appContext.setDefaultUserSheBaoInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class));
						}
						if (JSONUtils.getData(result).get("userSheBaoInfos")!=null) {
							List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {});
							appContext.setUserSheBaoInfos(usershebaoInfos);
						}else {
							appContext.setUserSheBaoInfos(null);
						}
						//reset info if current is the default account
						if (userSheBaoId==appContext.getDefaultUserSheBaoInfo().getId()) {
							this.userSheBaoInfo = appContext.getDefaultUserSheBaoInfo();
							shareFlag=false;
							initData();
						}
						break;
					} else {
						// Marks loading so the next initData disables the update button.
						shareFlag = true;
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The 1.5 s pause runs after every attempt, including failed ones; an interrupt
				// only cuts the pause short.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * cal shebao 
	 * @param amount
	 * @return
	 */
	private double calWinNumber(double amount) {
		if (amount>80000) {
			return 99.997;
		}
		double number = 11.11;
		// Each band's loop starts where the previous left off, so a band is entered only if enough
		// amount remains after the earlier deductions.
		while (amount > 0&&number<18) {
			amount -= 100;
			number += 1.35;
		}
		while (amount >= 500&&number<28) {
			amount -= 100;
			number += 1.99;
		}
		while (amount >= 1500&&number<38) {
			amount -= 100;
			number += 0.59;
		}
		while (amount >= 2500&&number<48) {
			amount -= 200;
			number += 1.01;
		}
		while (amount >= 4000&&number<58) {
			amount -= 200;
			number += 1.27;
		}
		while (amount >= 6000&&number<68) {
			amount -= 200;
			number += 0.99;
		}
		while (amount >= 8000&&number<78) {
			amount -= 200;
			number += 0.99;
		}
		while (amount >= 10000&&number<88) {
			amount -= 200;
			number += 0.99;
		}
		while (amount >= 80000&&number<99.77) {
			amount -= 1000;
			number += 0.141;
		}
		
		// Rounds to three decimals through a US-locale string, removing the floating drift of the
		// repeated additions, for example 19.209999 to 19.21.
		return Double.parseDouble(String.format(Locale.US, "%.3f", number));
	}
	
	/**
	 * Buckets winNumber into nine tiers from 98.77 down to 18, setting the drawable, the matching
	 * server image name and shareTopNumber; below 18 gives the default image. Example: 19.21 gives
	 * tier 9.
	 */
	private int calBitId() {
		int bitId;
		if (winNumber >= 98.77) {
			bitId = R.drawable.share_top_1;
			shareImageUrl="share_top_1.png";
			shareTopNumber=1;
		} else if (winNumber >= 88) {
			bitId = R.drawable.share_top_2;
			shareImageUrl="share_top_2.png";
			shareTopNumber=2;
		} else if (winNumber >= 78) {
			bitId = R.drawable.share_top_3;
			shareImageUrl="share_top_3.png";
			shareTopNumber=3;
		} else if (winNumber >= 68) {
			bitId = R.drawable.share_top_4;
			shareImageUrl="share_top_4.png";
			shareTopNumber=4;
		} else if (winNumber >= 58) {
			bitId = R.drawable.share_top_5;
			shareImageUrl="share_top_5.png";
			shareTopNumber=5;
		} else if (winNumber >= 48) {
			bitId = R.drawable.share_yanglao_6;
			shareImageUrl="share_yanglao_6.png";
			shareTopNumber=6;
		} else if (winNumber >= 38) {
			bitId = R.drawable.share_top_7;
			shareImageUrl="share_top_7.png";
			shareTopNumber=7;
		} else if (winNumber >= 28) {
			bitId = R.drawable.share_yanglao_8;
			shareImageUrl="share_yanglao_8.png";
			shareTopNumber=8;
		} else if (winNumber >= 18) {
			bitId = R.drawable.share_top_9;
			shareImageUrl="share_top_9.png";
			shareTopNumber=9;
		} else {
			bitId = R.drawable.share_top_default;
			shareImageUrl="share_top_default.png";
		}
		return bitId;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SheBaoMainActivity.this.finish();
		}
		// Returns false for every key, so events are reported as unhandled; a first back press
		// finishes the activity first.
		return false;
	}
}
