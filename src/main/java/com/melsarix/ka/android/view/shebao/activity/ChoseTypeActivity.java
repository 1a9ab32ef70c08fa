/*
 * A picker screen of six insurance types. Tapping one writes a queryType from 0 to 5 into the
 * launching intent, returns it with result code 11, and closes the screen. Setup depends on the
 * app context's default user: without one, no option is wired up. A touch that no option consumes,
 * or a back press, closes the screen without setting a result.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shebao_chose_type)
public class ChoseTypeActivity extends BaseActivity {
	
	@ViewById
	TextView yanglao;
	
	@ViewById
	TextView yiliao;
	
	@ViewById
	TextView gongshang;
	
	@ViewById
	TextView shiye;
	
	@ViewById
	TextView shengyu;
	
	@ViewById
	TextView buchong;
	
	@Bean
	ToastUtils toastUtils;
	
	/**
	 * Runs after view injection. If there is no default user, the window is not resized and no
	 * listeners are attached, so the options do nothing and only a touch or the back key closes
	 * the screen.
	 */
	@AfterViews
	public void init() {
		super.init();
		
		UserSheBaoInfo defaultUser = appContext.getDefaultUserSheBaoInfo();
		if (defaultUser != null) {
			// For this area the last option is hidden, so only queryType values 0 to 4 can come
			// back.
			if ("成都".equals(defaultUser.getArea())) {
				buchong.setVisibility(View.GONE);
			}
			this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addEvents();
		}
	}
	
	private void addEvents() {
		yanglao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getIntent() returns the intent that started this screen. Any extras the caller
				// passed in therefore come back together with queryType, and the caller must test
				// for result code 11.
				Intent intent = getIntent();
				intent.putExtra("queryType", 0);
				setResult(11, intent);
				finish();
			}
		});
		yiliao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("queryType", 1);
				setResult(11, intent);
				finish();
			}
		});
		gongshang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("queryType", 2);
				setResult(11, intent);
				finish();
			}
		});
		shiye.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("queryType", 3);
				setResult(11, intent);
				finish();
			}
		});
		shengyu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("queryType", 4);
				setResult(11, intent);
				finish();
			}
		});
		buchong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("queryType", 5);
				setResult(11, intent);
				finish();
			}
		});
	}
	
	/**
	 * Reached only for touches that no child view consumed. The screen finishes without calling
	 * setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * Only the first back press finishes the screen, because key repeats are ignored. Every other
	 * key gets no handling, since super.onKeyDown is never called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        return false;
    }	
}
