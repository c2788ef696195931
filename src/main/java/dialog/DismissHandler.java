/*
 * Handles dismissal of the force-upgrade dialog: it reports the jump event through the owning
 * manager, then opens the page read from online config or, when none was read, the app's own store
 * page. The manager and activity come from the ShowDialogTask that attached it.
 */
package dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.MarketUtils;

/**
 * 弹窗消失事件处理器，处理外部后续逻辑
 */
class DismissHandler implements DialogInterface.OnDismissListener {
    final ShowDialogTask task;

    DismissHandler(ShowDialogTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 上报 强制升级弹窗跳转事件
        task.manager.reportJumpEvent();

        // 优先跳转到指定页面，否则跳转到自己的商店页面
        if (!TextUtils.isEmpty(task.manager.jumpPage)) {
            Logger2.LogD(ForceUpdateManager.getTag(), "onDismiss: 跳转指定的页面 " + task.manager.jumpPage);
            MarketUtils.gotoMaket(task.activity, task.manager.jumpPage, DisplayUtils.getChannelApp(), false);
        } else {
            Logger2.LogD(ForceUpdateManager.getTag(), "onDismiss:  跳转自己的商店页面 ");
            MarketUtils.showComment(task.activity);
        }
    }
}
