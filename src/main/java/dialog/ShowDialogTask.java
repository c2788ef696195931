/*
 * Runs on the UI thread to build the force-upgrade dialog, store it on the manager, attach
 * DismissHandler and report the show event before showing it.
 */
package dialog;

import android.app.Activity;

import m4.ForceUpdateDialog;

/**
 * 在主线程中显示强制升级弹窗，并在弹窗关闭时处理后续逻辑。
 */
class ShowDialogTask implements Runnable {
    final ForceUpdateManager manager;
    final Activity activity;

    ShowDialogTask(ForceUpdateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        manager.dialog = new ForceUpdateDialog(activity);
        manager.dialog.setOnDismissListener(new DismissHandler(this));
        // 上报 强制升级弹窗展示事件
        manager.reportShowEvent();
        manager.dialog.show();
    }
}
