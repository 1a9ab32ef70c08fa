/*
 * Dialog whose layout is built in code: a warning mark, a custom image, a spinner, title, content
 * and a cancel/confirm button row, stacked vertically. alertType decides which of the first three
 * appear and whether the buttons show. The fluent setters store values and call update(), which
 * copies them to the views only once onCreate has built them. onCreate calls update() itself, so
 * settings made before show() still appear. A button calls its listener or, if none is set,
 * dismisses the dialog.
 */
package com.melsarix.ka.android.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

	/**
	 * Only these three values change the layout; any other alertType shows no icon and keeps the
	 * buttons.
	 */
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;
	public static final int PROGRESS_TYPE = 5;

	private int alertType;
	private String titleText;
	private String contentText;
	private String confirmText = "确定";
	private String cancelText = "取消";
	/**
	 * The cancel button stays hidden until showCancelButton(true) or setCancelText is called.
	 */
	private boolean showCancel = false;
	private Drawable customImage;
	private OnSweetClickListener confirmClickListener;
	private OnSweetClickListener cancelClickListener;

	/**
	 * These view fields stay null until onCreate; update() treats a null titleView as the sign
	 * that the views do not exist yet.
	 */
	private ImageView customImageView;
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
		// The back key cancels the dialog, but touches outside it do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, since window features cannot be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// 16dp in pixels, e.g. 32 px at density 2.0.
		int padding = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);
		root.setMinimumWidth(dp(260));

		TextView warningView = addText(root, 36, "#F8BB86");
		warningView.setText("!");
		// Set only once, because alertType never changes after the constructor.
		warningView.setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);

		customImageView = new ImageView(context);
		customImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Always added at 80x80dp; update() hides it unless the type is CUSTOM_IMAGE_TYPE and an
		// image is set.
		root.addView(customImageView, new LinearLayout.LayoutParams(dp(80), dp(80)));

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		root.addView(progressBar, wrap());

		titleView = addText(root, 18, "#575757");
		contentView = addText(root, 14, "#797979");

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, padding, 0, 0);
		// 加载中不显示按钮
		buttons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		// Added first so cancel sits to the left of confirm.
		cancelButton = addButton(buttons, R.id.cancel_button, false);
		confirmButton = addButton(buttons, R.id.confirm_button, true);
		root.addView(buttons, wrap());
		setContentView(root);
		// Pushes values set before show() onto the new views.
		update();
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText = text;
		return update();
	}

	public SweetAlertDialog setContentText(String text) {
		contentText = text;
		return update();
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmText = text;
		return update();
	}

	/**
	 * 设置取消按钮文字并显示取消按钮
	 */
	public SweetAlertDialog setCancelText(String text) {
		cancelText = text;
		// Setting cancel text therefore always reveals the cancel button.
		return showCancelButton(true);
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		return update();
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		// Listeners are read at click time, so no update() is needed.
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCustomImage(int resourceId) {
		// Loads the resource and hands it to the Drawable overload.
		return setCustomImage(getContext().getResources().getDrawable(resourceId));
	}

	public SweetAlertDialog setCustomImage(Drawable drawable) {
		customImage = drawable;
		return update();
	}

	/**
	 * 把设置的内容显示到视图上; onCreate 之前只保存, 由 onCreate 显示
	 */
	private SweetAlertDialog update() {
		if (titleView != null) {
			showText(titleView, titleText);
			showText(contentView, contentText);
			confirmButton.setText(confirmText);
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
			customImageView.setImageDrawable(customImage);
			// An image set on another dialog type is kept in the view but stays hidden.
			customImageView.setVisibility(alertType == CUSTOM_IMAGE_TYPE && customImage != null
					? View.VISIBLE : View.GONE);
		}
		return this;
	}

	private void showText(TextView view, String text) {
		view.setText(text);
		// null or "" hides the view, so it takes no space in the column.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private TextView addText(LinearLayout parent, int size, String color) {
		TextView text = new TextView(getContext());
		text.setTextSize(size);
		text.setTextColor(Color.parseColor(color));
		text.setGravity(Gravity.CENTER);
		parent.addView(text, wrap());
		return text;
	}

	/**
	 * 没有设置点击监听时, 按钮关闭对话框
	 */
	private Button addButton(LinearLayout parent, int id, final boolean confirm) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// confirm is fixed for each button when it is created, but the listener is looked
				// up on every click, so it can be replaced later.
				OnSweetClickListener listener = confirm ? confirmClickListener : cancelClickListener;
				if (listener != null) {
					// The listener receives the dialog and must dismiss it itself if the dialog
					// should close.
					listener.onClick(SweetAlertDialog.this);
				} else {
					dismiss();
				}
			}
		});
		parent.addView(button, wrap());
		return button;
	}

	private LinearLayout.LayoutParams wrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int dp(int value) {
		// Scales by display density and truncates; e.g. 260dp at 1.33 gives 345 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
