/*
 * Process-wide singleton installed as the default uncaught-exception handler. On a crash it turns
 * the stack trace into a string and posts it, together with the common parameters, to the crash
 * URL from a helper thread. It waits at most REPORT_WAIT ms and then passes the exception on to
 * the handler that was installed before it. init must be given a Context before any crash, because
 * sendCrash needs it for getBaseParams.
 */
package com.melsarix.ka.android.base.exception;

import android.content.Context;

import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.HttpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * 未捕获异常处理: 把崩溃信息发送到服务器 (BaseApplication.APP_CRASH_URL), 再交给系统默认的处理
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashExceptionHandler INSTANCE = new CrashExceptionHandler();

	/** 等待发送崩溃信息的最长时间 */
	private static final long REPORT_WAIT = 3000;

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashExceptionHandler() {
	}

	public static CrashExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次初始化时不能把自己当成默认处理
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final String exception = getStackTrace(ex);
		// 网络请求不能在主线程, 在新线程里发送并等待
		Thread report = new Thread(new Runnable() {
			@Override
			public void run() {
				sendCrash(exception);
			}
		});
		report.start();
		try {
			// The timed join bounds the delay, so a slow network still lets the crash continue
			// after 3 s; an interrupt just ends the wait early.
			report.join(REPORT_WAIT);
		} catch (InterruptedException e) {
		}
		// Without an earlier handler, nothing further is done with the exception here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void sendCrash(String exception) {
		try {
			// Reads the same ka.baseUrl property as BaseActivity.getBaseUrl, so crash reports and
			// requests go to one server.
			String url = System.getProperty("ka.baseUrl", BaseApplication.SERVER_NAME)
					+ BaseApplication.APP_CRASH_URL;
			Map<String, String> params = BaseActivity.getBaseParams(context);
			params.put("exception", exception);
			HttpUtils.doPost(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
