/*
 * Lists the user's messages. init shows a progress dialog and starts getMessage in the background,
 * which posts a page request and parses data.pages into the pages field. showMessage then builds,
 * on the UI thread, one row per message: an icon, a bold header and shortened text, followed by a
 * one-pixel divider. Tapping a row opens a dialog with the full message and, for a NEW message,
 * calls readMessage to mark it read on the server. Any load failure shows a warning dialog whose
 * button closes the screen.
 */
package com.melsarix.ka.android.view.user.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.domain.HibernatePage;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.user.domain.UserMessageInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 消息显示
 */
@EActivity(R.layout.activity_me_message)
public class MessageActivity extends BaseActivity {

    @ViewById
    LinearLayout meHeaderBack, contextMessage;
    SweetAlertDialog dialog;
    /**
     * Last page returned by the server; it is null until the first successful load and decides
     * which page getMessage requests.
     */
    HibernatePage<UserMessageInfo> pages;

    @Override
    @AfterViews
    public void init() {
        super.init();
        // The dialog is shown before getMessage starts, because getMessage dismisses it once the
        // request ends in either outcome.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("吼吼,获取消息中...");
        if (!isFinishing()) {
            dialog.show();
        }
        getMessage();

        // 返回
        meHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Runs off the UI thread and hands the parsed page to showMessage, or the error text to
     * showLoadFail; both of those are posted back to the UI thread.
     */
    @Background
    public void getMessage() {
        try {

            String url = super.getBaseUrl() + "/message/getMessage";
            Map<String, String> params = super.getBaseParams();

            // With no page loaded yet it requests page 1 with size 10. Afterwards it asks for
            // pages.getNextPageNumber() with the page size the server returned.
            if (pages != null) {
                params.put("curPage", pages.getNextPageNumber() + "");
                params.put("pageSize", pages.getPageSize() + "");
            } else {
                params.put("curPage", "1");
                params.put("pageSize", "10");
            }

            String result = HttpUtils.doPost(url, params, cookie);

            // Dismissed before the result is checked, so the progress dialog closes on both
            // success and failure responses.
            dialog.dismiss();

            if (JSONUtils.isSuccess(result)) {
                // The data.pages element is parsed through a TypeToken so Gson keeps the
                // UserMessageInfo element type inside HibernatePage.
                pages = new Gson().fromJson(JSONUtils.getData(result)
                    .get("pages"),
                    new TypeToken<HibernatePage<UserMessageInfo>>() {
                    }.getType());

                showMessage(pages);
            } else {
                showLoadFail(JSONUtils.getMessage(result));
            }
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            showLoadFail("获取消息失败!");
        }
    }

    /**
     * Rows are appended to contextMessage without clearing it, so each call adds new rows below
     * the ones already shown.
     */
    @UiThread
    public void showMessage(HibernatePage<UserMessageInfo> pages) {
        List<UserMessageInfo> messageInfos = pages.getElements();

        for (final UserMessageInfo userMessageInfo : messageInfos) {
            // 添加的View
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(15, 15, 15, 15);

            final ImageView leftImage = new ImageView(this);

            // The icon is fixed at 80x80 pixels, and the loader is asked for the same ImageSize so
            // it can decode the image at that size.
            leftImage.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
            leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // System messages use a bundled drawable; other messages load the image at
            // getBaseUrl() plus the message's path, with a loading placeholder shown first.
            if (userMessageInfo.getType() == UserMessageInfo.MessageType.SYSTEM) {
                leftImage.setImageResource(R.drawable.system_message);
            } else {
                ImageSize imageSize = new ImageSize(80, 80);
                ImageLoader.getInstance().loadImage(
                    super.getBaseUrl() + userMessageInfo.getPath(), imageSize,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            leftImage.setImageResource(R.drawable.image_loading);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                            leftImage.setImageBitmap(loadedImage);
                        }

                    });
            }

            linearLayout.addView(leftImage);

            LinearLayout right = new LinearLayout(this);

            right.setPadding(15, 0, 0, 0);

            right.setOrientation(LinearLayout.VERTICAL);

            TextView header = new TextView(this);

            header.setText(userMessageInfo.getHeader());

            header.getPaint().setFakeBoldText(true);// 设置加粗
            right.addView(header);

            // 内容过长时只显示前几个字
            TextView context = new TextView(this);
            // Text of 10 or more characters is cut to its first 7 plus "...". A 12-character text
            // shows 7 characters and the dots, while a 9-character text is shown whole.
            context.setText(userMessageInfo.getContext().length() >= 10
                ? userMessageInfo.getContext().subSequence(0, 7) + "..."
                : userMessageInfo.getContext());
            right.addView(context);

            linearLayout.addView(right);

            // 将消息加入另一个layout中
            contextMessage.addView(linearLayout);
            // 设置分隔线
            View line = new View(this);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            // The divider is as wide as the default display and 1 pixel high.
            line.setLayoutParams(new ViewGroup.LayoutParams(getWindowManager()
                .getDefaultDisplay().getWidth(), 1));
            contextMessage.addView(line);

            // linearLayout添加点击事件
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new dialog is built on each tap and shows the full text, which the row may
                    // have shortened.
                    final SweetAlertDialog dialog = new SweetAlertDialog(
                        MessageActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

                    dialog.setTitleText(userMessageInfo.getHeader());
                    dialog.setContentText(userMessageInfo.getContext());
                    if (userMessageInfo.getType() == UserMessageInfo.MessageType.SYSTEM) {
                        dialog.setCustomImage(R.drawable.system_message);
                    } else {
                        ImageSize imageSize = new ImageSize(80, 80);
                        ImageLoader.getInstance().loadImage(
                            getBaseUrl() + userMessageInfo.getPath(), imageSize,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                    View view) {
                                    dialog.setCustomImage(R.drawable.image_loading);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                    dialog.setCustomImage(new BitmapDrawable(
                                        getResources(), loadedImage));
                                }

                            });
                    }
                    dialog.setConfirmText("返回");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });

                    // Not cancelable, so only the "返回" button closes it.
                    dialog.setCancelable(false);
                    if (!isFinishing()) {
                        dialog.show();
                    }

                    // 将该消息设置为已读
                    if (userMessageInfo.getStatus() == UserMessageInfo.MessageStatus.NEW) {
                        // Only messages still marked NEW are reported. The local userMessageInfo
                        // status is not changed here, so tapping the row again before a reload
                        // sends the request again.
                        readMessage(userMessageInfo.getId());
                    }
                }

            });

        }
    }

    // 将消息设置为已读
    @Background
    public void readMessage(long id) {
        // The response is ignored and any exception is swallowed, so a failure leaves the message
        // unread on the server with no notice to the user.
        try {
            String url = super.getBaseUrl() + "/message/readMessage";
            Map<String, String> params = super.getBaseParams();

            params.put("messageId", id + "");
            HttpUtils.doPost(url, params, cookie);
        } catch (Exception e) {

        }
    }

    /**
     * The confirm button also finishes the activity, so a failed load always leads out of this
     * screen once confirmed.
     */
    @UiThread
    public void showLoadFail(String message) {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

        dialog.setTitleText(message);

        dialog.setConfirmText("返回");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                finish();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The first Back press finishes the activity and repeated key events are ignored; false is
     * returned in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

}
