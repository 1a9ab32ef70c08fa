/*
 * Shows a full-screen chooser whose result tells the launching screen what to do. Tapping
 * queryHistory returns result code 10 and downReport returns 11, each passing back the launching
 * intent before the chooser closes. downReport is hidden at startup, so only the history choice is
 * visible. Touching elsewhere or pressing back closes the chooser without setting a result.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.show_pbc_report_chose_action)
public class PbcChoseActionActivity extends BaseActivity {

	@ViewById
	TextView downReport, queryHistory;
	@Bean
	ToastUtils toastUtils;

	@Override
	@AfterViews
	public void init() {
		super.init();
		downReport.setVisibility(View.GONE);
		getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		addEvents();
	}

	private void addEvents() {
		queryHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				PbcChoseActionActivity.this.setResult(10, intent);
				finish();
			}
		});

		downReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				PbcChoseActionActivity.this.setResult(11, intent);
				finish();
			}
		});
	}

	// any touch that reaches the activity itself closes the chooser
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the chooser; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
