/*
 * Full-screen chooser of a share target that does no sharing itself. Each option finishes with its
 * own result code, 50 to 54, and the intent the window was started with. The caller's
 * onActivityResult acts on the choice. Cancel shows a toast and finishes without a result, as does
 * a touch outside any option.
 */
package com.melsarix.ka.android.view.common.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_window)
public class ShareWindow extends Activity
{
	@ViewById
	LinearLayout qq;
	@ViewById
	LinearLayout qzone;
	@ViewById
	LinearLayout pengyouQuan;
	@ViewById
	LinearLayout pengyou;
	@ViewById
	LinearLayout weibo;
	@ViewById
	TextView cancel;
	@Bean
	ToastUtils toastUtils;
	/**
	 * Result codes the caller matches to know which target was picked.
	 */
	public static final int PENGYOU_QUAN = 50;
	public static final int PENGYOU = 51;
	public static final int WEIBO = 52;
	public static final int QQ = 53;
	public static final int QZONE = 54;

	@AfterViews
	public void init()
	{
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pengyouQuan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The starting intent is returned unchanged, so any extras the caller passed in
				// come back with the choice.
				ShareWindow.this.setResult(PENGYOU_QUAN, ShareWindow.this.getIntent());
				ShareWindow.this.finish();
			}

		});
		pengyou.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareWindow.this.setResult(PENGYOU, ShareWindow.this.getIntent());
				ShareWindow.this.finish();
			}
		});
		weibo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareWindow.this.setResult(WEIBO, ShareWindow.this.getIntent());
				ShareWindow.this.finish();
			}
		});
		qq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareWindow.this.setResult(QQ, ShareWindow.this.getIntent());
				ShareWindow.this.finish();
			}
		});
		qzone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareWindow.this.setResult(QZONE, ShareWindow.this.getIntent());
				ShareWindow.this.finish();
			}
		});
		// No result is set here, so the caller receives the default RESULT_CANCELED.
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toastUtils.showToast("取消");
				ShareWindow.this.finish();
			}
		});
	}

	/**
	 * Gets only touches no option handled, so tapping the backdrop closes the window.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		this.finish();
		return true;
	}

}
