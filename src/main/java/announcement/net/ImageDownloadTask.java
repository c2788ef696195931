/*
 * Downloads one image with an HTTP GET on a TaskRunner cache thread and stores it as
 * <imageName>.png in the external files directory. On a 200 reply the bytes are streamed to the
 * file and ImageDownloadCallback reports the name on the UI thread. Any IOException removes the
 * file if it was opened and reports onFailed with code "-1" and failureMessage.
 */
package announcement.net;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.Logger2;
import com.common.common.workmanager.CacheTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends CacheTask {
    final String url;
    final Context context;
    final String imageName;
    final long startMillis;
    final ResultCallback callback;
    final String failureMessage;

    ImageDownloadTask(String name, String url, Context context, String imageName, long startMillis, ResultCallback callback, String failureMessage) {
        super(name);
        this.url = url;
        this.context = context;
        this.imageName = imageName;
        this.startMillis = startMillis;
        this.callback = callback;
        this.failureMessage = failureMessage;
    }

    @Override
    public void execute() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File fileItem = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 5 000 ms before a timeout exception ends the task through
            // the catch block.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // HttpURLConnection throws an IOException here for error statuses such as 404, so
            // those also end in onFailed.
            inputStream = connection.getInputStream();
            File fileDir = context.getExternalFilesDir(null);
            fileItem = new File(fileDir, imageName + ".png");
            // Any other non-200 status, such as 204, is turned into an IOException so it takes the
            // same failure path.
            if (connection.getResponseCode() == 200) {
                fos = new FileOutputStream(fileItem);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 024-byte chunks until read returns -1 at the end of the stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                long gap = System.currentTimeMillis() - startMillis;
                Logger2.LogD("COM-AnnouncementProvider", "gap:" + gap);
                ((Activity) context).runOnUiThread(new ImageDownloadCallback(this));
            } else {
                throw new IOException("response " + connection.getResponseCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // a partly written image is not kept, so a later call downloads it again
            if (fos != null) {
                fileItem.delete();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // failureMessage is the defUrl given to downloadImage; a null value is
                        // sent as the text "null".
                        callback.onFailed("-1", "" + failureMessage);
                    }
                }
            });
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
