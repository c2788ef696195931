/*
 * File helpers for the app cache and for picked content. getTempFile places files in the external
 * cache, or in the internal cache when the external one is unavailable. getFileAbsolutePath copies
 * non-file uris there, so callers get a plain path or null.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Whether the shared storage is there to write to.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir is null when shared storage is unavailable, hence the internal
        // fallback.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getTempFile(Context context, String name) {
        return new File(getExternalCacheDir(context), name);
    }

    /**
     * The file behind the uri: its path for a file uri, else a copy of its content in the cache;
     * null when it cannot be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Each call writes a new file, named by the current millisecond with a .jpg suffix
        // whatever the content type.
        File copy = getTempFile(context, "picked_" + System.currentTimeMillis() + ".jpg");
        // A null stream from the resolver throws inside the try and ends as null, like any read
        // error.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            Logger2.LogE("COM-FileUtils", "cannot read " + uri + ": " + e.getMessage());
            return null;
        }
    }
}
