/*
 * Keeps the device's country, upper-cased, and answers consent questions. isUMP checks the online
 * GDPRCustom value. The location check treats a missing country as inside the set, and the consent
 * queries defer to UmpDialogUtil's isUserConsent.
 */
package consent;

import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.UmpDialogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's consent and where the device is, as the location service told at start.
 */
public class ConsentManager {
    private static final Set<String> EEA = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO",
            "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));
    /**
     * volatile, so a country set on one thread is seen by readers on other threads.
     */
    private static volatile String locationCountry;

    public static void setLocationCountry(String country) {
        // Locale.ENGLISH fixes the case mapping, so "li" becomes "LI" and matches the set even
        // under a Turkish default locale.
        locationCountry = country == null ? null : country.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Whether Google's consent form (online GDPRCustom 1) asks for the consent, rather than the
     * app's own notice.
     */
    public static boolean isUMP() {
        return "1".equals(UmpDialogUtil.getInstance().getGDPRCustom());
    }

    public static boolean locationInEeaOrUnknown() {
        // Returns true while the country is null or empty, as it is before any setLocationCountry
        // call.
        return TextUtils.isEmpty(locationCountry) || EEA.contains(locationCountry);
    }

    public static boolean canCollectDataInEEA(Context context) {
        return UmpDialogUtil.getInstance().isUserConsent();
    }

    public static boolean isAllowShowPersonalAds(Context context) {
        return UmpDialogUtil.getInstance().isUserConsent();
    }
}
