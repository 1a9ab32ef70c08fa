/*
 * Web screen that loads a single address chosen at start: the "toUrl" extra, unless a Topic extra
 * is present, in which case the topic's content is the address. init runs once the views are
 * injected, configures the WebView, then loads that URL.
 */
package com.melsarix.ka.android.view.common.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.bbs.domain.Topic;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页页面: 打开 extra "toUrl" 的地址, 或 H5 类型帖子 (extra "topic") 内容中的地址;
 * 页面的 JavaScript 通过 JSObject 调用应用
 */
@EActivity(R.layout.activity_h5)
public class H5Activity extends BaseActivity {

	@ViewById
	WebView h5WebView;

	@Override
	@AfterViews
	public void init() {
		super.init();

		// JavaScript must be on, or pages could not call the object registered as jsObject below.
		h5WebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		h5WebView.setWebViewClient(new WebViewClient());
		// 页面 JavaScript 中 JSObject 的名字为 jsObject
		h5WebView.addJavascriptInterface(new JSObject(this), "jsObject");

		String url = getIntent().getStringExtra("toUrl");
		Topic topic = (Topic) getIntent().getSerializableExtra("topic");
		// When both extras arrive, the topic wins and toUrl is discarded.
		if (topic != null) {
			// H5 帖子的内容是网页地址, 相对地址加上服务器地址
			url = topic.getContent();
			// startsWith("http") also covers "https"; any other content, such as "/bbs/1.html", is
			// taken as relative and gets getBaseUrl() prepended.
			if (!url.startsWith("http")) {
				url = getBaseUrl() + url;
			}
		}
		h5WebView.loadUrl(url);
	}

	public BaseApplication getAppContext() {
		return appContext;
	}
}
