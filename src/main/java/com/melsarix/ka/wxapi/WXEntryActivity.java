/*
 * Receives share-result callbacks from the IWXAPI. onCreate builds the API with the app id from
 * the app index and hands it the launching intent, which leads to onResp. onResp shows a toast for
 * the outcome and, on ERR_OK, posts the share result on a new thread; the activity finishes after
 * every response. sendShare updates the stored GuaZiInfo only when the reply grants a positive
 * getNum.
 */
package com.melsarix.ka.wxapi;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init();
		// The literal is kept when the app index is null or reading it throws.
		String appid = "YOUR_WX_APP_ID";
		try{
			if(appContext.getAppIndex()!=null){
				appid = appContext.getAppIndex().getWxAppId();
			}
		}catch(Exception e){
			
		}
		api = WXAPIFactory.createWXAPI(this, appid , false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("onRespresp.errCode:" + resp.errCode, ",resp.errStr:"+ resp.errStr);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "感谢分享", Toast.LENGTH_SHORT).show();
				// The HTTP post runs off the main thread, where Android disallows network calls;
				// finish below does not wait for it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendShare();
					}
				}).start();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "拒绝", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				break;
		}
		// Reached for every error code, including codes that no case matches.
		finish();
	}
	
	public void sendShare() {
		String url = super.getBaseUrl()+"/share/sendResult";
		try {
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				// For example, getNum 3 updates GuaZiInfo and shows "+3瓜子", while 0 or less leaves
				// appContext untouched and shows nothing.
				int getNum = JSONUtils.getData(result).get("getNum").getAsInt();
				if (getNum > 0) {
					if (JSONUtils.getData(result).get("guaZiInfo")!=null) {
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					}else{
						appContext.setGuaZiInfo(null);
					}
					// The toast is shown on the main thread, so this thread ends here.
					runOnUiThread(() -> Toast.makeText(this, "+" +getNum+"瓜子" , Toast.LENGTH_SHORT).show());
				}
			} else {
				runOnUiThread(() -> Toast.makeText(this, JSONUtils.getMessage(result), Toast.LENGTH_SHORT).show());
			}
		} catch (Exception e) {
			// Failures are only logged, and the user sees no toast.
			e.printStackTrace();
		}
	}
}
