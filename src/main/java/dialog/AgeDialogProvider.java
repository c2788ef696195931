/*
 * Decides whether to show an age-check dialog and records the user's answer. showAge compares the
 * caller's control key with the online age_control setting and checks the stored age and days
 * since the last show. On a match it reports an event, stamps the show time, marks the stored age
 * "4" and builds the dialog on the UI thread; the answer is cached, saved, reported and passed to
 * the callback and listener. Otherwise the callback gets the current age with false. The age and
 * last-show time live in shared preferences.
 */
package dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.AppEventManager;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ObjectUtil;
import com.common.route.age.AgeOptionListener;
import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;

import java.util.HashMap;

import m4.AgeDialog;

public class AgeDialogProvider implements AgeProvider {
    private AgeOptionListener ageListener;
    private String cachedAgeControl;
    private String cachedAge;

    public AgeDialogProvider() {
    }

    /**
     * True when the day interval DisplayUtils reports between the stored show time (0 if none
     * stored) and now is at least minDays.
     */
    private boolean isIntervalPassed(int minDays) {
        long lastShowTime = SharedPreferencesUtil.getInstance().getLong("show_dialog_time", 0L);
        int delta = DisplayUtils.getIntervalDay(lastShowTime, System.currentTimeMillis());
        return delta >= minDays;
    }

    /**
     * Ages "0" (the default when nothing is stored), "3" and "4" qualify; "4" is written just
     * before the dialog opens, so a dialog left unanswered stays eligible. Only when
     * age_dialog_interval is 1 is a one-day wait also required.
     */
    private boolean shouldShowByConfig() {
        String intervalConfig = AppEventManager.getOnlineConfigParams("age_dialog_interval");
        int dialogInterval = ObjectUtil.ObjectToIntDef(intervalConfig, 0);
        String ageValue = getAgeValue();
        boolean isValidAge = "0".equals(ageValue) || "3".equals(ageValue) || "4".equals(ageValue);

        if (dialogInterval == 1) {
            return isValidAge && isIntervalPassed(1);
        }
        return isValidAge;
    }

    /**
     * A stored "1" uses adult_retry_interval and "2" uses child_retry_interval; any other age
     * keeps 0, and 0 or a missing setting disables retrying. For example, age "2" with
     * child_retry_interval 7 retries once the interval since the last show reaches 7.
     */
    private boolean shouldRetryByConfig() {
        String ageValue = getAgeValue();
        int retryInterval = 0;
        if (TextUtils.equals(ageValue, "1")) {
            String adultInterval = AppEventManager.getOnlineConfigParams("adult_retry_interval");
            retryInterval = ObjectUtil.ObjectToIntDef(adultInterval, 0);
        } else if (TextUtils.equals(ageValue, "2")) {
            String childInterval = AppEventManager.getOnlineConfigParams("child_retry_interval");
            retryInterval = ObjectUtil.ObjectToIntDef(childInterval, 0);
        }
        return retryInterval >= 1 && isIntervalPassed(retryInterval);
    }

    /**
     * The age_control value is read once (default "0") and then kept in the field, so later online
     * changes are not seen by this instance; the caller's key must equal it exactly before the
     * show and retry rules are checked.
     */
    private boolean isAgeControlMatch(String controlValue) {
        String configValue = this.cachedAgeControl;
        if (configValue == null) {
            String onlineConfigParams = AppEventManager.getOnlineConfigParams("age_control");
            configValue = ObjectUtil.ObjectToStringDef(onlineConfigParams, "0");
        }
        this.cachedAgeControl = configValue;

        return TextUtils.equals(controlValue, configValue) && (shouldShowByConfig() || shouldRetryByConfig());
    }

    private void onNewEvent(String eventType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", eventType);
        AppEventManager.onNewEvent("age_dialog", params);
    }

    @Override
    public String getAgeValue() {
        // An answer cached by a finished dialog wins; an empty or missing cache falls back to the
        // stored preference, default "0".
        if (TextUtils.isEmpty(cachedAge)) {
            return SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0");
        }
        return cachedAge;
    }

    @Override
    public void setAgeOptionListener(AgeOptionListener listener) {
        this.ageListener = listener;
    }

    @Override
    public void showAge(Activity activity, String controlKey, ShowAgeCallBack callback) {
        if (isAgeControlMatch(controlKey)) {
            onNewEvent("age_dialog_show");
            Logger2.LogD("年龄弹窗展示");
            // The time and the "4" marker are written before the dialog opens, so the show counts
            // toward the intervals even if no answer ever arrives.
            SharedPreferencesUtil.getInstance().setLong("show_dialog_time", System.currentTimeMillis());
            SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", "4");
            activity.runOnUiThread(() ->
                    new AgeDialog(activity).onCreateView((ageValue, showJumpIcon) -> {
                        Logger2.LogD("年龄弹窗展示结束，年龄大于13：" + ageValue + "\n");
                        cachedAge = ageValue;
                        SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", ageValue);

                        // "1" reports an above-age click, "2" a below-age click, and any other
                        // value is reported as a close.
                        if (TextUtils.equals(ageValue, "1")) {
                            onNewEvent("age_above_click");
                        } else if (TextUtils.equals(ageValue, "2")) {
                            onNewEvent("age_below_click");
                        } else {
                            onNewEvent("age_dialog_close");
                        }

                        if (callback != null) {
                            callback.ageFinish(ageValue, showJumpIcon);
                        }
                        if (ageListener != null) {
                            ageListener.onResult(showJumpIcon);
                        }
                    }));
        } else {
            // No dialog: the callback still finishes at once with the current age and showJumpIcon
            // false.
            String currentAge = getAgeValue();
            if (callback != null) {
                callback.ageFinish(currentAge, false);
            }
        }
    }
}
