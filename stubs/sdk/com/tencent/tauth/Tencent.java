// Stand-in for the QQ open SDK (com.tencent.tauth): shares go to the QQ app, its answer to the IUiListener. No network.
// shareToQQ / shareToQzone: startActivityForResult of an ACTION_SEND intent to package com.tencent.mobileqq carrying
//   the caller's Bundle (plus "tauth_appId"), request code 10103 (QQ) or 10104 (QZone); if no app takes it,
//   the listener gets onError with no detail.
// The answer comes back as that request's result (onActivityResult -> Tencent.onActivityResultData or
//   tencent.onActivityResult), handed once to a listener:
//   RESULT_CANCELED -> onCancel(); a returned Intent with the String extra "tauth_error_detail" -> onError;
//   otherwise onComplete(org.json.JSONObject parsed from the String extra "tauth_response", {} when absent).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final int REQUEST_QQ_SHARE = 10103;
	private static final int REQUEST_QZONE_SHARE = 10104;

	// the share waiting for its answer: one at a time, as only one share screen is open at a time
	private static int pendingRequestCode;
	private static IUiListener pendingListener;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored in this stub, unlike the QQ SDK, which keeps it.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("tauth_appId", appId);
		pendingRequestCode = requestCode;
		pendingListener = listener;
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			pendingRequestCode = 0;
			pendingListener = null;
			listener.onError(new UiError(null));
		}
	}

	/**
	 * Hands the result of a pending share to the given listener.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (pendingRequestCode == 0 || requestCode != pendingRequestCode) {
			return false;
		}
		pendingRequestCode = 0;
		pendingListener = null;
		deliver(resultCode, data, listener);
		return true;
	}

	/**
	 * Hands the result of a pending share to the listener given to the share call.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return onActivityResultData(requestCode, resultCode, data, pendingListener);
	}

	private static void deliver(int resultCode, Intent data, IUiListener listener) {
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (data != null && data.hasExtra("tauth_error_detail")) {
			listener.onError(new UiError(data.getStringExtra("tauth_error_detail")));
		} else {
			String response = data == null ? null : data.getStringExtra("tauth_response");
			try {
				listener.onComplete(new JSONObject(response == null ? "{}" : response));
			} catch (JSONException e) {
				listener.onError(new UiError(response));
			}
		}
	}
}
