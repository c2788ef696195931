/*
 * Lets an activity get an image path from either the system photo picker or the camera, optionally
 * rescaled, and delivers it to a PhotoPickCallBack, with "" for every failure that calls back.
 * registerPickLauncher must be called with an AppCompatActivity beforehand, because
 * registerForActivityResult has to run before that activity starts. Launchers live in two
 * SparseArrays keyed by activity.hashCode(). Each holder also stores the compress flag and
 * callback of its latest request, and the result handlers read them back. A camera capture is
 * written to temp_img.jpg, and any scaling runs as a TaskRunner task.
 */
package app.provider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.utils.FileUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ToastUtils;
import com.common.common.workmanager.CacheTask;
import com.common.common.workmanager.TaskRunner;
import com.common.pay.R;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import image.ImageScaleUtils;

import java.io.File;
import java.util.List;

public class PhotoPickProviderImp implements PhotoPickProvider {
    /**
     * Both maps are keyed by activity.hashCode() and filled by registerPickLauncher; the 2 is only
     * the initial capacity.
     */
    private final SparseArray<LauncherHolder> photoPickerLaunchers = new SparseArray<>(2);
    private final SparseArray<LauncherHolder> cameraLaunchers = new SparseArray<>(2);

    /**
     * A null callback makes the request do nothing at all, not even show a toast.
     */
    private void launchCamera(Activity activity, boolean needCompress, PhotoPickCallBack callBack) {
        if (callBack == null) {
            return;
        }

        // When FileUtils.isAvailable() returns false, a toast is shown and "" is delivered at
        // once, without opening the camera.
        if (!FileUtils.isAvailable()) {
            ToastUtils.getInstances().showToast(activity, AppContext.curApp().getString(R.string.SD_not_exist));
            callBack.onImagePickSuccess("");
            return;
        }
        // The holder is null if this activity was never registered or is not an AppCompatActivity,
        // and then "" is returned.
        LauncherHolder launcherDataHolder = getHolder(cameraLaunchers, activity);

        if (launcherDataHolder != null) {
            Logger2.LogD("COM-PhotoProvider", "pickPicFromAlbum request launcher ");
            // Interstitial display is switched off before leaving for the camera app.
            AppContext.setAllowShowInter(false);
            // The flag and callback are stored before launching so that onCameraResult sees this
            // request's values; a second request made before the first returns overwrites them.
            launcherDataHolder.setData(needCompress, callBack);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write to the temp file. handleCameraResult later looks for
            // temp_img.jpg in the external cache dir, so that must be the same file getTempFile
            // returns.
            attachOutputUri(activity, FileUtils.getTempFile(activity, "temp_img.jpg"), intent);

            // The result is read from the output file, not from image data in the returned intent.
            intent.putExtra("return-data", false);
            try {
                // launch throws ActivityNotFoundException when no app handles the intent, and the
                // catch turns that into "".
                launcherDataHolder.launcher.launch(intent);
            } catch (Exception e) {
                Logger2.LogD("COM-PhotoProvider", "PickPicFromCamera launch exception:" + e.getMessage());
                callBack.onImagePickSuccess("");
            }
        } else {
            callBack.onImagePickSuccess("");
        }
    }

    /**
     * 获取Holder对象
     */
    private LauncherHolder getHolder(SparseArray<LauncherHolder> launchers, Activity activity) {
        // Looks the holder up by the activity's hashCode, the same key used when registering.
        return launchers.get(activity.hashCode());
    }

    /**
     * Same checks as launchCamera, but it uses the photo-picker launcher and requests images only.
     */
    private void launchAlbumPicker(Activity activity, boolean needCompress, PhotoPickCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!FileUtils.isAvailable()) {
            ToastUtils.getInstances().showToast(activity, AppContext.curApp().getString(R.string.SD_not_exist));
            callBack.onImagePickSuccess("");
            return;
        }
        LauncherHolder launcherDataHolder = getHolder(photoPickerLaunchers, activity);

        if (launcherDataHolder != null) {
            Logger2.LogD("COM-PhotoProvider", "pickPicFromAlbum request launcher ");
            AppContext.setAllowShowInter(false);
            launcherDataHolder.setData(needCompress, callBack);
            try {
                launcherDataHolder.launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(
                        ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            } catch (Exception e) {
                Logger2.LogD("COM-PhotoProvider", "PickVisualMedia launch exception:" + e.getMessage());
                callBack.onImagePickSuccess("");
            }
        } else {
            callBack.onImagePickSuccess("");
        }
    }

    private void scaleAndReturn(Activity activity, Uri uri, PhotoPickCallBack back) {
        // Scaling is handed to TaskRunner as a CacheTask, so this callback may arrive on a
        // different thread from the direct callbacks elsewhere.
        TaskRunner.runCache(new CacheTask("uncategorized-scaleImgThread") {
            @Override
            protected void execute() {
                String scaleStr;
                try {
                    // Any exception during scaling turns into "", so the callback is always
                    // invoked once.
                    scaleStr = ImageScaleUtils.getFilePathAfterScale(uri, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    scaleStr = "";
                }
                back.onImagePickSuccess(scaleStr);
            }
        });
    }

    private void handlePhotoPickerResult(Activity activity, Uri uri, boolean needScale,
                                         PhotoPickCallBack back) {
        Logger2.LogD("COM-PhotoProvider", "pickPicFromPhotoPicker success");
        // The picker's content URI is resolved to a file path; scaling then works from a file URI
        // built from that path.
        String path = FileUtils.getFileAbsolutePath(activity, uri);
        if (!TextUtils.isEmpty(path)) {
            if (needScale) {
                scaleAndReturn(activity, Uri.fromFile(new File(path)), back);
            } else {
                Logger2.LogD("COM-PhotoProvider", "PICK_PIC_FOR_PATH---path:" + path);
                back.onImagePickSuccess(path);
            }
        } else {
            Logger2.LogD("COM-PhotoProvider", "file is null");
            back.onImagePickSuccess("");
        }
    }

    private void handleCameraResult(Activity activity, boolean needScale, ActivityResult result,
                                    PhotoPickCallBack back) {
        // A finishing activity gets no callback at all from this method.
        if (activity.isFinishing()) return;
        Logger2.LogD("COM-PhotoProvider", "handlePicFromCamera needCompress:" + needScale);
        File file = new File(FileUtils.getExternalCacheDir(activity), "temp_img.jpg");
        // A missing temp file and a result other than RESULT_OK, which includes a cancelled
        // capture, both give "".
        if (!file.exists() || result.getResultCode() != Activity.RESULT_OK) {
            back.onImagePickSuccess("");
        } else if (needScale) {
            scaleAndReturn(activity, Uri.fromFile(file), back);
        } else {
            back.onImagePickSuccess(file.getPath());
        }
    }

    /**
     * Called by the picker launcher; PickVisualMedia delivers a null uri when the user closes the
     * picker without choosing.
     */
    private void onPhotoPicked(Activity activity, Uri uri) {
        // 执行回调函数，获取图片Path
        LauncherHolder holder = getHolder(photoPickerLaunchers, activity);

        // Without a registered holder, a stored callback and a live activity, the result is
        // dropped and no callback runs.
        if (holder != null
                && holder.pickBack != null
                && !activity.isFinishing()) {
            if (uri != null) {
                handlePhotoPickerResult(activity, uri, holder.isNeedCompress(), holder.getPickBack());
            } else {
                Logger2.LogD("COM-PhotoProvider", "pickPicFromPhotoPicker: failed, url is null");
                holder.getPickBack().onImagePickSuccess("");
            }
        }
    }

    private boolean containsHolder(SparseArray<LauncherHolder> launchers, Activity activity) {
        // indexOfKey returns a negative number when the key is absent, so a result of 0 or more
        // means the activity is already registered.
        return launchers.indexOfKey(activity.hashCode()) >= 0;
    }

    private void registerCameraLauncher(final Activity activity) {
        Logger2.LogD("COM-PhotoProvider", "registerPicFromCamera ");
        // Activities that are not AppCompatActivity are skipped, so later launches from them call
        // back "" at once.
        if (activity instanceof AppCompatActivity
                && !containsHolder(cameraLaunchers, activity)) {
            // The callback lambda keeps a reference to the activity until unregisterPickLauncher
            // removes its holder.
            ActivityResultLauncher<Intent> mLauncher =
                    ((AppCompatActivity) activity).registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            result -> onCameraResult(activity, result)
                    );
            cameraLaunchers.put(
                    activity.hashCode(),
                    new LauncherHolder(mLauncher)
            );
        }
    }

    private void onCameraResult(Activity activity, ActivityResult result) {
        LauncherHolder launcherDataHolder = getHolder(cameraLaunchers, activity);

        if (launcherDataHolder != null
                && launcherDataHolder.pickBack != null
                && !activity.isFinishing()) {
            handleCameraResult(activity, launcherDataHolder.needCompress, result, launcherDataHolder.getPickBack());
        }
    }

    private void registerPhotoPickerLauncher(final Activity activity) {
        Logger2.LogD("COM-PhotoProvider", "registerPicFromPhotoPicker ");
        if (activity instanceof AppCompatActivity
                && !containsHolder(photoPickerLaunchers, activity)) {
            ActivityResultLauncher<PickVisualMediaRequest> mLauncher =
                    ((AppCompatActivity) activity).registerForActivityResult(
                            new ActivityResultContracts.PickVisualMedia(),
                            uri -> onPhotoPicked(activity, uri));
            photoPickerLaunchers.put(
                    activity.hashCode(),
                    new LauncherHolder(mLauncher)
            );
        }
    }

    private void attachOutputUri(Activity activity, File tempFile, Intent captureIntent) {
        Uri out = AppEventManager.getFileUri(activity, tempFile);

        // From API 24 (N), each app that can handle the capture intent is granted read and write
        // access to the output URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // If no camera app is found, a toast is shown and the output URI is still set, but no
            // permissions are granted.
            if (resInfoList.isEmpty()) {
                ToastUtils.getInstances().showToast(activity, AppContext.curApp().getString(R.string.no_camera_exist));
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, out);
                return;
            }

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, out, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.grantUriPermission(packageName, out, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, out);
    }


    /**
     * 从相册选择图片
     */
    @Override
    public void pickPicFromAlbum(Activity activity, boolean needScale, PhotoPickCallBack pickBack) {
        Logger2.LogD("COM-PhotoProvider", "pickPicFromAlbum needCompress:" + needScale);
        launchAlbumPicker(activity, needScale, pickBack);
    }

    /**
     * 通过相机拍照获取图片
     */
    @Override
    public void pickPicFromCamera(Activity activity, boolean needCompress, PhotoPickCallBack pickBack) {
        Logger2.LogD("COM-PhotoProvider", "pickPicFromCamera needCompress:" + needCompress);
        launchCamera(activity, needCompress, pickBack);
    }

    @Override
    public void registerPickLauncher(Activity activity) {
        Logger2.LogD("COM-PhotoProvider", "registerPickLauncher ");
        this.registerPhotoPickerLauncher(activity);
        this.registerCameraLauncher(activity);
    }

    @Override
    public void unregisterPickLauncher(Activity activity) {
        Logger2.LogD("COM-PhotoProvider", "unregisterPickLauncher ");
        // Removes both holders by the same hashCode key, which drops the launcher and callback
        // references kept for that activity.
        photoPickerLaunchers.remove(activity.hashCode());
        cameraLaunchers.remove(activity.hashCode());
    }


    /**
     * Pairs one registered launcher with the settings of the latest request made through it.
     */
    private static class LauncherHolder {

        /**
         * The raw type lets one holder class store both the Intent launcher and the
         * PickVisualMediaRequest launcher.
         */
        private ActivityResultLauncher launcher;
        private boolean needCompress;
        private PhotoPickCallBack pickBack;

        public LauncherHolder(ActivityResultLauncher launcher) {
            this.launcher = launcher;
        }

        public ActivityResultLauncher getLauncher() {
            return launcher;
        }

        public PhotoPickCallBack getPickBack() {
            return pickBack;
        }

        public boolean isNeedCompress() {
            return needCompress;
        }

        /**
         * Called on every launch, so only the most recent request's flag and callback survive
         * until the result arrives.
         */
        public void setData(boolean needCompress, PhotoPickCallBack pickBack) {
            this.needCompress = needCompress;
            this.pickBack = pickBack;
        }

    }

}
