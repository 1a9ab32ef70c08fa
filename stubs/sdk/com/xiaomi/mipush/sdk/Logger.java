// Stand-in for the Xiaomi push SDK: Logger keeps the app's LoggerInterface; MiPushClient writes its records to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	private static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		} else {
			Log.d("MiPushClient", content);
		}
	}
}
