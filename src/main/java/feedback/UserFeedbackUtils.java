/*
 * Builds a subject from the app label, the version name, the device model and the Android release.
 * It then offers a mailto compose through a chooser. If no app can take it, the failure is only
 * logged.
 */
package feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.common.common.AppContext;
import com.common.common.utils.Logger2;

/**
 * The feedback entry: a mail to write, with the app and device filled in.
 */
public class UserFeedbackUtils {
    public static void showFeedback(Context context) {
        String subject = context.getApplicationInfo().loadLabel(context.getPackageManager()) + " "
                + AppContext.getVersionName(context) + " (" + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")";
        // SENDTO with a bare mailto: URI limits the handlers to mail apps and leaves the recipient
        // empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser is a new Intent, so it needs its own NEW_TASK flag for when the context
            // is not an activity.
            context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger2.LogE("COM-Feedback", "no mail app: " + e.getMessage());
        }
    }
}
