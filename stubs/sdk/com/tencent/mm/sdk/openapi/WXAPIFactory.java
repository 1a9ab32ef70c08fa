// Stand-in for the WeChat SDK (old com.tencent.mm.sdk): makes the IWXAPI. No network.
// sendReq: a SendMessageToWX.Req goes to the WeChat app (package com.tencent.mm) as an ACTION_SEND intent
//   (EXTRA_SUBJECT = title, EXTRA_TEXT = web page url, extras "wx_req_transaction", "wx_req_scene",
//   "wx_req_description", "wx_req_appId"); false when no app takes it.
// handleIntent: WeChat (or a test playing it) answers by starting the app's wxapi.WXEntryActivity with the
//   int extra "wx_resp_errCode" (a BaseResp.ErrCode value) and the String extra "wx_resp_errStr";
//   that answer goes to handler.onResp. An intent without "wx_resp_errCode" is not WeChat's: false.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context, appId);
	}

	/**
	 * checkSignature is ignored in this stub, unlike the WeChat SDK, which uses it to decide
	 * whether to verify the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context, appId);
	}

	private static class StandInWXAPI implements IWXAPI {
		private static final String WX_PACKAGE = "com.tencent.mm";
		private final Context context;
		private final String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Any request other than SendMessageToWX.Req throws ClassCastException in this stub,
			// unlike the WeChat SDK, which sends other request types too.
			SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WX_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra("wx_req_appId", appId);
			intent.putExtra("wx_req_transaction", sendReq.transaction);
			intent.putExtra("wx_req_scene", sendReq.scene);
			intent.putExtra(Intent.EXTRA_SUBJECT, sendReq.message.title);
			intent.putExtra("wx_req_description", sendReq.message.description);
			intent.putExtra(Intent.EXTRA_TEXT, sendReq.message.mediaObject.webpageUrl);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w("WXAPI", "WeChat is not installed");
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra("wx_resp_errCode")) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("wx_resp_errCode", BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra("wx_resp_errStr");
			handler.onResp(resp);
			return true;
		}
	}
}
