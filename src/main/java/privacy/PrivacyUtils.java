/*
 * Wraps the consent state held by UmpDialogUtil. isAllowCollectUserInfoNorLogError simply returns
 * it, while allowCollectUserInfo also logs an error when consent is missing. getOccasionLimitation
 * depends only on the OS version.
 */
package privacy;

import android.os.Build;

import com.common.common.utils.Logger2;
import com.jh.utils.UmpDialogUtil;

/**
 * Whether the user lets the app collect user info: not after declining the consent notice.
 */
public class PrivacyUtils {
    public static boolean isAllowCollectUserInfoNorLogError() {
        return UmpDialogUtil.getInstance().isUserConsent();
    }

    /**
     * Whether the system keeps hardware identifiers (IMEI, SIM serial, subscriber id) from apps,
     * as from Android 10 on.
     */
    public static boolean getOccasionLimitation() {
        // VERSION_CODES.Q is API level 29, so every device on 29 or later returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean allowCollectUserInfo() {
        boolean allowed = isAllowCollectUserInfoNorLogError();
        if (!allowed) {
            Logger2.LogE("COM-Privacy", "collecting user info is not allowed");
        }
        return allowed;
    }
}
