package com.melsarix.ka.android.view.common.activity;

import android.webkit.WebSettings;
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

	/**
	 * 页面 JavaScript 中 JSObject 的名字
	 */
	private static final String JS_OBJECT_NAME = "jsObject";

	@ViewById
	WebView h5WebView;

	@Override
	@AfterViews
	public void init() {
		super.init();

		WebSettings settings = h5WebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		h5WebView.setWebViewClient(new WebViewClient());
		h5WebView.addJavascriptInterface(new JSObject(this), JS_OBJECT_NAME);

		String url = getIntent().getStringExtra("toUrl");
		Topic topic = (Topic) getIntent().getSerializableExtra("topic");
		if (url == null && topic != null) {
			// H5 帖子的内容是网页地址, 相对地址加上服务器地址
			url = topic.getContent();
			if (url != null && !url.startsWith("http")) {
				url = getBaseUrl() + url;
			}
		}
		if (url != null) {
			h5WebView.loadUrl(url);
		}
	}

	public BaseApplication getAppContext() {
		return appContext;
	}
}
