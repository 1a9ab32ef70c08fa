// Stand-in for the Weibo SDK (com.sina.weibo.sdk): makes the IWeiboShareAPI. No network.
// sendRequest: the share goes to the Weibo app (package com.sina.weibo) as an ACTION_SEND intent
//   (EXTRA_TEXT = the text, extras "weibo_req_appKey", "weibo_req_transaction", "weibo_req_description",
//   "weibo_req_caller" = the ComponentName of the activity to answer); false when no app takes it.
// handleWeiboResponse: Weibo (or a test playing it) answers by starting that activity again with the int extra
//   "weibo_resp_errCode" (0 done, 1 cancelled, 2 failed); that answer goes to response.onResponse.
//   An intent without "weibo_resp_errCode" is not Weibo's answer: false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

	/**
	 * The context is ignored in this stub, unlike the Weibo SDK, which keeps it to reach the Weibo
	 * app.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInWeiboShareAPI(appKey);
	}

	private static class StandInWeiboShareAPI implements IWeiboShareAPI {
		private static final String WEIBO_PACKAGE = "com.sina.weibo";
		private final String appKey;

		StandInWeiboShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WEIBO_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra("weibo_req_appKey", appKey);
			intent.putExtra("weibo_req_transaction", request.transaction);
			intent.putExtra("weibo_req_caller", activity.getComponentName());
			intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
			intent.putExtra("weibo_req_description", request.multiMessage.textObject.description);
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w("WeiboShareSDK", "Weibo is not installed");
				return false;
			}
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (!intent.hasExtra("weibo_resp_errCode")) {
				return false;
			}
			BaseResponse baseResp = new BaseResponse();
			baseResp.errCode = intent.getIntExtra("weibo_resp_errCode", 0);
			response.onResponse(baseResp);
			return true;
		}
	}
}
