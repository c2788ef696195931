/*
 * Builds and sends the announcement info request and fetches announcement images into the app's
 * external files directory. downloadImage derives a file name with getImgName and reports an
 * existing <name>.png at once. Otherwise it hands an ImageDownloadTask to TaskRunner, and both
 * paths report on the UI thread of the Activity passed in. getInfo fills an
 * AnnouncementGetInfoRequest from build, channel, app id, locale and version data and posts it
 * through AnnouncementRequests.postEcode, which parses the reply into AnnouncementGetInfoResponse.
 */
package announcement.net;

import android.app.Activity;
import android.content.Context;

import com.common.common.AppType;
import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.announcement.net.AnnouncementGetInfoRequest;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.AppIdUtils;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.Logger2;
import com.common.common.workmanager.TaskRunner;
import com.google.gson.reflect.TypeToken;
import crypto.StringDecryptor;

import java.io.File;

public class AnnouncementApi {
    private static final String urlPrefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    private static String logTag = "AnnouncementNetUtil";

    private static void logInfo(String log) {
        Logger2.LogD(logTag, logTag + "---" + log);
    }

    public static void downloadImage(final Context context, String url, String defUrl, final ResultCallback<String> callback) {

        // The caller passes a path relative to urlPrefix. The local file is keyed by the derived
        // name, not the full URL, so two URLs ending in the same file name share one stored image.
        String absUrl = urlPrefix + url;
        final long startTime = System.currentTimeMillis();
        final String imageName = AnnouncementApi.getImgName(absUrl, defUrl);

        // context must be an Activity, because both the stored-file path below and the download
        // task cast it to post their result to the UI thread.
        File fileDir = context.getExternalFilesDir(null);
        File fileItem = new File(fileDir, imageName + ".png");
        if (fileItem.exists()) {
            long gap = System.currentTimeMillis() - startTime;
            Logger2.LogD("COM-AnnouncementProvider", "gap:" + gap);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(imageName);
                    }
                }
            });
            return;
        }

        ImageDownloadTask downloadTask = new ImageDownloadTask("announcement-AnnouncementNetUtil", absUrl, context, imageName, startTime, callback, defUrl);
        TaskRunner.runCache(downloadTask);

    }

    /**
     * Takes the last '/' segment and strips its extension. For example, "img/ad/banner.jpg" gives
     * "banner", "a/pic.v2.webp" gives "pic" (cut at the first dot), and a URL without '/' falls
     * back to defUrl. String.split drops trailing empty parts, so "a/b/" yields "b".
     */
    public static String getImgName(String url, String defUrl) {
        logInfo("getImgName---path:" + url);
        String imageName = defUrl;
        if (url.contains("/")) {
            String[] split = url.split("/");
            if (split != null && split.length > 0) {
                imageName = split[split.length - 1];
                if (imageName.contains(".jpg") || imageName.contains(".png")) {
                    // replace removes every ".jpg" and ".png", not only a trailing one:
                    // "x.png.jpg" becomes "x".
                    imageName = imageName.replace(".jpg", "").replace(".png", "");
                } else if (imageName.contains(".")) {
                    int point = imageName.indexOf(".");
                    // point > 0 leaves a name that starts with a dot, such as ".cfg", unchanged.
                    if (point > 0) {
                        imageName = imageName.substring(0, point);
                    }
                }
            }
        }

        logInfo("getImgName---result:" + imageName);

        return imageName;
    }

    public static void getInfo(Context context, ResultCallback<AnnouncementGetInfoResponse> callback) {
        AnnouncementGetInfoRequest request = new AnnouncementGetInfoRequest();
        // State 1 is sent for test builds and 2 for all others.
        if (AdsConfig.getAdsContantValueBool("IsBuildTest", false)) {
            request.setAnnouncementState(1);
        } else {
            request.setAnnouncementState(2);
        }

        request.setChannelCode(ChannelUtil.instance().getCachedCHNL_FLAG());
        request.setCtime(System.currentTimeMillis());

        // SDK apps send the id from AppIdUtils; other app types send the app key held by
        // AppContext.
        if (AppType.SDK.equals(AppContext.getAppType())) {
            request.setAid(AppIdUtils.getAppId(AppContext.curApp()));
        } else {
            request.setAid(AppContext.getUmengAppKey());
        }

        String locale = LocaleUtils.getInstance().getLocaleLanguageString(AppContext.curApp());
        request.setLanguageCode(locale);
        request.setVersionNo(AppContext.getVersionName(context));
        // Empty pData and pName mean no version pair is sent beside ENCODE_DATA. The TypeToken
        // gives Gson the response class to parse into.
        AnnouncementRequests.postEcode(request, "https://announcement.api.example:8629", "/AnnouncementServ/announcement/getInfo", new TypeToken<AnnouncementGetInfoResponse>() {
        }.getType(), "", "", callback);
    }
}
