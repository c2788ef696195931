package badge;

import android.content.ComponentName;
import android.content.Context;

import com.onesignal.shortcutbadger.ShortcutBadgeException;

import java.util.List;

public interface LauncherBadger {
    /**
     * Supported launchers list.
     *
     * @return list of supported launchers
     */
    List<String> getSupportLaunchers();

    /**
     * Execute badge for supported launchers.
     *
     * @param context  Any context
     * @param launcher Launcher component name
     * @param badge    Number of items to set in badge
     * @throws ShortcutBadgeException if there are any errors
     */
    void executeBadge(Context context, ComponentName launcher, int badge) throws ShortcutBadgeException;
}
