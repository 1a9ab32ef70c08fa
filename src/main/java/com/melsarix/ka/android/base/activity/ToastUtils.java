/*
 * AndroidAnnotations bean that shows short or long toasts in its root context. REUSE propagation
 * shows the toast directly when the caller is already on the UI thread and posts it otherwise.
 */
package com.melsarix.ka.android.base.activity;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Toast 工具, 可以在后台线程调用, 总在 UI 线程显示
 */
@EBean
public class ToastUtils {

    /**
     * Injected by AndroidAnnotations from the component that creates the bean.
     */
    @RootContext
    Context context;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param longTime true 时显示较长时间
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(String msg, boolean longTime) {
        Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
