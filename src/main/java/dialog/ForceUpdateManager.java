/*
 * Shows a force-upgrade dialog when the online ForceUpgrade setting equals "1". startCheck posts a
 * ShowDialogTask to the activity's UI thread; that task stores the dialog in the dialog field read
 * by isShowing and reports the show event, while DismissHandler later reports the jump event and
 * reads jumpPage.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.common.common.AppEventManager;
import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;
import com.common.route.upgrade.ForceUpdateProvider;

import java.util.HashMap;

import m4.ForceUpdateDialog;

public class ForceUpdateManager implements ForceUpdateProvider {
    private static String TAG = "COM-ForceUpdateProvider";

    static String getTag() {
        return TAG;
    }

    private String forceUpgradeFlag = null;
    String jumpPage = null;
    ForceUpdateDialog dialog;

    public ForceUpdateManager() {
    }

    final void reportJumpEvent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "2");
        AppEventManager.onNewEvent("app_force_upgrade", map);
        Logger2.LogD(TAG, "强制升级弹窗跳转事件上报");
    }

    final void reportShowEvent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "1");
        AppEventManager.onNewEvent("app_force_upgrade", map);
        Logger2.LogD(TAG, "强制升级弹窗展示事件上报");
    }

    @Override
    public boolean isShowing() {
        Dialog current = dialog;
        return current != null && current.isShowing();
    }

    @Override
    public void startCheck(Activity activity) {
        // An empty or missing flag is read again on the next call, so a value that arrives later
        // is still picked up; once non-empty it is kept and not refreshed.
        if (TextUtils.isEmpty(forceUpgradeFlag)) {
            forceUpgradeFlag = ObjectUtil.ObjectToStringDef(AppEventManager.getOnlineConfigParams("ForceUpgrade"), null);
        }

        if ("1".equals(forceUpgradeFlag)) {
            if (activity != null) {
                // The jump target is re-read on each passing check with a non-null activity, and
                // may stay null.
                jumpPage = ObjectUtil.ObjectToStringDef(AppEventManager.getOnlineConfigParams("UpgradeAppID"), null);
                activity.runOnUiThread(new ShowDialogTask(this, activity));
            }
        }
    }
}
