/*
 * Fetches the current announcement from the server and shows it. With no image it shows the text
 * dialog at once; with an image it first downloads the file and then shows the image dialog under
 * the name the download returns. Both paths end in show, which fills the dialog from the same
 * server response and shows it only while the activity is still alive. A failure in either request
 * is only logged, so no dialog appears.
 */
package announcement;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.Logger2;
import com.common.route.announcement.AnnouncementProvider;

import announcement.net.AnnouncementApi;
import announcement.net.ResultCallback;

/**
 * Asks the announcement server, fetches the image when the announcement has one, and shows the
 * text or image dialog.
 */
public class AnnouncementProviderImp implements AnnouncementProvider {
    private static final String TAG = "COM-AnnouncementProvider";

    @Override
    public void showAnnouncement(Activity activity) {
        AnnouncementApi.getInfo(activity, new ResultCallback<AnnouncementGetInfoResponse>() {
            @Override
            public void onSuccess(AnnouncementGetInfoResponse info) {
                String image = info.getData().getAnnouncementInfoDTO().getAnnouncementImage();
                // A null or empty image value marks a text-only announcement, so no download is
                // started.
                if (TextUtils.isEmpty(image)) {
                    show(activity, new AnnouncementTextDialog(activity), info);
                    return;
                }
                // The image is requested only after the info request has succeeded, and the image
                // dialog is built only once the download reports a name.
                AnnouncementApi.downloadImage(activity, image, "announcement", new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String imageName) {
                        AnnouncementImageDialog dialog = new AnnouncementImageDialog(activity);
                        dialog.setName(imageName);
                        show(activity, dialog, info);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Logger2.LogD(TAG, "image failed " + code + " " + message);
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                Logger2.LogD(TAG, "no announcement " + code + " " + message);
            }
        });
    }

    private static void show(Activity activity, AnnouncementBaseDialog dialog, AnnouncementGetInfoResponse info) {
        // The callbacks can arrive after the user has left the screen. On a finishing activity the
        // dialog is neither filled nor shown, and the announcement is dropped for this call.
        if (!activity.isFinishing()) {
            dialog.setDialogInfo(info);
            dialog.show();
        }
    }
}
