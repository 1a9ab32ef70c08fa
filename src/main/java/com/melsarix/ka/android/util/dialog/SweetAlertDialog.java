package com.melsarix.ka.android.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsarix.ka.R;

/**
 * 提示对话框: 3 警告, 4 自定义图片, 5 加载中
 */
public class SweetAlertDialog extends Dialog {

	private static final int WARNING_TYPE = 3;
	private static final int CUSTOM_IMAGE_TYPE = 4;
	private static final int PROGRESS_TYPE = 5;

	private int alertType;
	private String titleText;
	private String contentText;
	private String confirmText = "确定";
	private String cancelText = "取消";
	private boolean showCancel = false;
	private Drawable customImage;
	private OnSweetClickListener confirmClickListener;
	private OnSweetClickListener cancelClickListener;

	private TextView warningView;
	private ImageView customImageView;
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;
	private Button cancelButton;

	public static interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		this.alertType = alertType;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int padding = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);
		root.setMinimumWidth(dp(260));

		warningView = new TextView(context);
		warningView.setText("!");
		warningView.setTextSize(36);
		warningView.setTextColor(Color.parseColor("#F8BB86"));
		warningView.setGravity(Gravity.CENTER);
		root.addView(warningView, wrap());

		customImageView = new ImageView(context);
		customImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		root.addView(customImageView, new LinearLayout.LayoutParams(dp(80), dp(80)));

		progressBar = new ProgressBar(context);
		root.addView(progressBar, wrap());

		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.parseColor("#575757"));
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, wrap());

		contentView = new TextView(context);
		contentView.setTextSize(14);
		contentView.setTextColor(Color.parseColor("#797979"));
		contentView.setGravity(Gravity.CENTER);
		root.addView(contentView, wrap());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, padding, 0, 0);

		cancelButton = new Button(context);
		cancelButton.setId(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelClickListener != null) {
					cancelClickListener.onClick(SweetAlertDialog.this);
				} else {
					dismiss();
				}
			}
		});
		buttons.addView(cancelButton, wrap());

		confirmButton = new Button(context);
		confirmButton.setId(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmClickListener != null) {
					confirmClickListener.onClick(SweetAlertDialog.this);
				} else {
					dismiss();
				}
			}
		});
		buttons.addView(confirmButton, wrap());

		root.addView(buttons, wrap());
		setContentView(root);

		warningView.setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		// 加载中不显示按钮
		buttons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);

		setTitleText(titleText);
		setContentText(contentText);
		setConfirmText(confirmText);
		cancelButton.setText(cancelText);
		showCancelButton(showCancel);
		setCustomImage(customImage);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText = text;
		if (titleView != null) {
			titleView.setText(text);
			titleView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText = text;
		if (contentView != null) {
			contentView.setText(text);
			contentView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmText = text;
		if (confirmButton != null) {
			confirmButton.setText(text);
		}
		return this;
	}

	/**
	 * 设置取消按钮文字并显示取消按钮
	 */
	public SweetAlertDialog setCancelText(String text) {
		cancelText = text;
		if (cancelButton != null) {
			cancelButton.setText(text);
		}
		if (text != null && text.length() > 0) {
			showCancelButton(true);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		if (cancelButton != null) {
			cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCustomImage(int resourceId) {
		return setCustomImage(getContext().getResources().getDrawable(resourceId));
	}

	public SweetAlertDialog setCustomImage(Drawable drawable) {
		customImage = drawable;
		if (customImageView != null) {
			customImageView.setImageDrawable(drawable);
			customImageView.setVisibility(alertType == CUSTOM_IMAGE_TYPE && drawable != null
					? View.VISIBLE : View.GONE);
		}
		return this;
	}

	private LinearLayout.LayoutParams wrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
