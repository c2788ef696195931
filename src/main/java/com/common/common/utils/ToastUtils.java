/*
 * Shows short or long toasts through one stateless shared instance. showToast and showToastLong
 * call Toast directly, so their callers must be on a Looper thread, normally the main one.
 * showToastInThread posts to the main looper first, and the context must outlive that posting.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstances() {
        return instance;
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the toast on the main thread, from any thread.
     */
    public void showToastInThread(Context context, String msg, boolean isLong) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
