/*
 * Hands unzip requests to TaskRunner.runCache as a CacheTask and reports each outcome through an
 * UnZipCallback. The one shared instance holds no fields, so requests do not affect each other.
 */
package app.zip;

import android.text.TextUtils;

import com.common.common.workmanager.CacheTask;
import com.common.common.workmanager.TaskRunner;
import com.common.common.zipfile.UnZipException;

public class UnZipHelper {

    /**
     * volatile lets getInstance's double-checked locking publish a fully built object to threads
     * that skip the lock.
     */
    private static volatile UnZipHelper instance;

    private UnZipHelper() {

    }

    public static UnZipHelper getInstance() {
        if (instance == null) {
            synchronized (UnZipHelper.class) {
                if (instance == null) {
                    instance = new UnZipHelper();
                }
            }
        }
        return instance;
    }

    public void unZipFile(String path, String outputDir,
                          String filterName,
                          UnZipCallback callback) {
        TaskRunner.runCache(new CacheTask("UnZipHelper") {
            @Override
            public void execute() {
                try {
                    if(!TextUtils.isEmpty(path)) {
                        String unzippedDir;
                        if (path.startsWith("@assets/")) {
                            unzippedDir = ZipUtils.unZipAssetsFile(path, outputDir);
                        } else {
                            unzippedDir = ZipUtils.unZipCacheFile(path, outputDir);
                        }
                        callback.onSuccess(filterName, unzippedDir);
                    } else{
                        callback.onFailure(filterName, path);
                    }
                } catch (UnZipException e) {
                    e.printStackTrace();
                    callback.onFailure(filterName, path);
                }
            }
        });
    }
}
