/*
 * Shares a text-and-image message through the Weibo client and, when the client reports success,
 * tells the server so the user can be credited. init reads the message parts from the launching
 * intent, registers with the SDK, and sends the request unless the intent already carries the
 * client's answer. That answer reaches onResponse from init or from onNewIntent. onResponse shows
 * the outcome, starts the background sendShare only on success, and closes the activity
 * afterwards.
 */
package com.melsarix.ka.android.view.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.weibo_share) public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {
	private IWeiboShareAPI weiboApi;
	private String description;
	private String text;
	private int bitId;
	/**
	 * Set only when the intent carries a "bitmap" byte array; when it is non-null, shareWeibo uses
	 * it instead of the bitId drawable.
	 */
	Bitmap bitmap;
	@Bean
  ToastUtils toastUtils;

	@AfterViews public void init() {
		super.init();
		description = getIntent().getStringExtra("description");
		text = getIntent().getStringExtra("text");
		// Without a "bitId" extra, the launcher icon becomes the fallback image.
		bitId = getIntent().getIntExtra("bitId", R.drawable.ic_launcher);
		byte[] bis = getIntent().getByteArrayExtra("bitmap");
		if (bis != null) {
			bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		}
		try {
			// If reading the app id from the app context throws, the fixed key in the catch is
			// used, so weiboApi is not left null before registerApp.
			weiboApi = WeiboShareSDK.createWeiboAPI(this, appContext.getAppIndex().getWbAppId());
		} catch (Exception e) {
			weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		}
		weiboApi.registerApp();
		if (!weiboApi.handleWeiboResponse(getIntent(), this)) { // 当Activity被重新初始化时（该Activity处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。
			// Not sent again when this start brings the client's answer (the activity was re-created).
			shareWeibo();
		}
	}
	/**
	 * The first back press closes the screen; held-key repeats and all other keys just return
	 * false.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	private void shareWeibo() {
		// The image is chosen by priority: the decoded intent bitmap first, otherwise the drawable
		// resource named by bitId.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.description = description;
		textObject.text = text;
		weiboMessage.textObject = textObject;
		ImageObject imageObject = new ImageObject();
		if (bitmap != null) {
			imageObject.setImageObject(bitmap);
		} else {
			Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), bitId);
			imageObject.setImageObject(bitmapImage);
		}
		weiboMessage.mediaObject = imageObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds, turned into a string, tags this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		weiboApi.sendRequest(this, request);

	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		weiboApi.handleWeiboResponse(intent, this);
	}

	// 接收微博客户端请求的响应数据。
	@Override public void onResponse(BaseResponse baseResp) {
		try {
			// As handled here, 0 thanks the user and reports the share, 1 reports a cancel and 2
			// reports a failure. Any other code shows nothing but still finishes.
			switch (baseResp.errCode) {
					case 0:
						toastUtils.showToast("感谢分享");
						sendShare();
						break;
					case 1:
						toastUtils.showToast("取消分享");
						break;
					case 2:
						toastUtils.showToast("分享失败");
						break;
			}
		} catch (Exception e) {

		}
		// Runs even when a toast throws, because the catch above is empty, so an answer always
		// closes the activity.
		finish();
	}

	/**
	 * Runs off the UI thread. onResponse calls finish right after starting it, so the activity may
	 * already be closing while this posts.
	 */
	@Background public void sendShare() {
		String url = super.getBaseUrl() + "/share/sendResult";
		try {
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				// getNum is the reward the server granted. At 0 or below nothing is shown and the
				// cached GuaZiInfo stays as it was; a value of 3 shows "+3瓜子".
				int getNum = JSONUtils.getData(result).get("getNum").getAsInt();
				if (getNum > 0) {
					toastUtils.showToast("+" + getNum + "瓜子");
					// A present guaZiInfo replaces the cached one; an absent one sets the cache to
					// null.
					if (JSONUtils.getData(result).get("guaZiInfo") != null) {
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					} else {
						appContext.setGuaZiInfo(null);
					}
				}
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			// Network and parse failures are only logged, and the user sees no message.
			e.printStackTrace();
		}
	}
}
