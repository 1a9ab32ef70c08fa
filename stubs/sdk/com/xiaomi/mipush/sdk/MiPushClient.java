// Stand-in for the Xiaomi push SDK: registration and alias calls are recorded in the log only; no push service, no network.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
		Logger.log("registerPush appId=" + appId);
	}

	public static void setAlias(Context context, String alias, String category) {
		Logger.log("setAlias alias=" + alias + ",category=" + category);
	}
}
