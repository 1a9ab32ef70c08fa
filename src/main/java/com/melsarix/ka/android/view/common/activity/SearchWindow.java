/*
 * Full-screen window that takes a search keyword and hands it back to its caller with result code
 * 4. The keyword is put under the "search" extra of the intent this window was started with. The
 * button and the Enter key apply the same non-empty check, and a touch that no view handles closes
 * the window with no result set.
 */
package com.melsarix.ka.android.view.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsarix.ka.R;
import com.melsarix.ka.android.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.show_search_window)
public class SearchWindow extends Activity
{
	@ViewById
	EditText search;
	@ViewById
	Button submit;

	@AfterViews
	public void init()
	{
		// Stretches the window to the full screen whatever size its theme gives it.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String searchStr = search.getEditableText().toString().trim();
				if (StringUtils.isEmpty(searchStr))
				{
					Toast.makeText(getApplication(), "请填写搜索关键词", Toast.LENGTH_LONG).show();
				} else
				{

					Intent intent = SearchWindow.this.getIntent();
					intent.putExtra("search", searchStr);
					// The caller must look for result code 4 and read "search" from the returned
					// intent.
					SearchWindow.this.setResult(4, intent);
					SearchWindow.this.finish();
				}

			}
		});
	}
	
	/**
	 * Gets only touches no child view handled, so tapping the backdrop closes the window.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		this.finish();
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter submits like the button, once a press (on its down event). An empty keyword only
		// shows a toast and leaves the window open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			String searchStr = search.getEditableText().toString().trim();
			if (StringUtils.isEmpty(searchStr))
			{
				Toast.makeText(getApplication(), "请填写搜索关键词", Toast.LENGTH_LONG).show();
			} else
			{

				Intent intent = this.getIntent();
				intent.putExtra("search", searchStr);
				this.setResult(4, intent);
				this.finish();
			}
		}
		// The key event is still passed on, so the EditText also receives Enter.
		return super.dispatchKeyEvent(event);
	}
}
