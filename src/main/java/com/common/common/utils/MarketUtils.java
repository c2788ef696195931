/*
 * Opens a market details page for a package, pinned to the app named by KnownPackages.PACKAGES[7],
 * either as a plain activity start or for a result, and shows a hint when the launch fails.
 * gotoMaket refuses outright for channels whose name contains chuanyin and turns off AppContext's
 * interstitial display before launching; showComment reuses it for the app's own package.
 * showCommentForResult launches with request code 119, which commentResult recognizes when given a
 * finished activity's request code, storing the first comment time. The hint is a dialog on a live
 * Activity and a toast otherwise.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.AppContext;
import com.common.common.KnownPackages;
import com.common.common.R;

import feedback.UserFeedbackUtils;

/**
 * 应用市场跳转与评论
 */
public class MarketUtils {
    /**
     * A finishing Activity can no longer show a dialog, so it and any non-Activity context get a
     * toast; the dialog is posted to the UI thread so this can be called from any thread.
     */
    private static void showNoMarketHint(Context context) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(() -> showNoMarketDialog(context));
            } else {
                ToastUtils.getInstances().showToastInThread(context, context.getString(R.string.no_market_hint), true);
            }
        } else {
            ToastUtils.getInstances().showToastInThread(context, context.getString(R.string.no_market_hint), true);
        }
    }

    /**
     * Returns true for request code 119 whatever the result code or data, and stores the current
     * time under COMMENT only if nothing is saved yet, so the time of the first attempt is kept.
     */
    public static boolean commentResult(int requestCode, int resultCode, Intent data) {
        if (119 == requestCode) {
            String commentTime = SharedPreferencesUtil.getInstance().getString("COMMENT", "");
            if (commentTime == null || "".equals(commentTime)) {
                SharedPreferencesUtil.getInstance().setString("COMMENT", DisplayUtils.getCurDateTimeStr());
            }
            return true;
        }

        return false;
    }

    public static boolean gotoMaket(Context context, String packagename, String levelpackagename, boolean iscomment) {
        Logger2.LogD("UserFeedbackUtils", "gotoMarket" + "-> packageName:" + packagename + ",marketPackageName:" + levelpackagename + ",isComment:" + iscomment);
        boolean isSussess = false;

        String tag = ChannelUtil.instance().getAppChannel();
        //传音渠道不允许跳转到三方应用
        if (tag != null && tag.contains("chuanyin")) {
            Logger2.LogD("UserFeedbackUtils", "传音官方要求，需要移除所有会引导用户跳转到三方应用");
            return false;
        }

        // Done before the launch attempt, so the flag stays off even when the market app is
        // missing.
        AppContext.setAllowShowInter(false);//过滤弹出页
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packagename));
        // With the package pinned, a missing app makes the start throw instead of offering a
        // chooser, which sends control to the hint.
        intent.setPackage(KnownPackages.PACKAGES[7]);
        Logger2.LogD("");
        try {
            startActivityWithLog(context, intent);
            isSussess = true;
            Logger2.LogD("");
        } catch (Exception e) {
            Logger2.LogD("跳转失败：Google play 不存在");
            showNoMarketHint(context);
        }

        return isSussess;
    }

    private static void showNoMarketDialog(Context context) {
        AppContext.showMessage(context, context.getString(R.string.hint), context.getString(R.string.no_market_hint));
    }

    /**
     * 跳转到google play去评论
     */
    public static boolean showComment(Context context) {
        return gotoMaket(context, AppContext.getAppPkgName(context), "", true);
    }

    /**
     * 跳转到google play去评论
     */
    public static boolean showCommentForResult(Activity context) {
        // A null argument falls back to AppContext's top Activity, and the method returns false if
        // there is none.
        if (null == context) {
            context = AppContext.getTopAct();
        }
        if (null == context) {
            return false;
        }
        boolean isSussess = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the running application's package name and reports failure with a toast on the
        // application context rather than the dialog.
        intent.setData(Uri.parse("market://details?id=" + AppContext.curApp().getPackageName()));
        intent.setPackage(KnownPackages.PACKAGES[7]);
        try {
            startActivityForResultWithLog(context, intent, 119);
            isSussess = true;
            Logger2.LogD("");
        } catch (Exception e) {
            Logger2.LogD("跳转失败：Google play 不存在");
            ToastUtils.getInstances().showToastInThread(AppContext.curApp(), AppContext.curApp().getString(R.string.no_market_hint), true);
        }
        return isSussess;
    }

    public static void showFeedback(Context context) {
        UserFeedbackUtils.showFeedback(context);
    }

    /**
     * 跳转到google play
     */
    public static boolean gotoMaket(Context context, String packagename, String levelpackagename) {
        return gotoMaket(context, packagename, levelpackagename, false);
    }

    /**
     * Logs the call, then ignores a null Intent without error; exceptions from the start itself,
     * such as a missing activity, reach the caller.
     */
    public static void startActivityForResultWithLog(Activity activity, Intent intent, int requestCode) {
        Logger2.LogD("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the for-result variant, without a request code; callers from a non-Activity context
     * need FLAG_ACTIVITY_NEW_TASK on the Intent.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger2.LogD("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
