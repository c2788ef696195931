/*
 * Static helpers in which file names resolve inside the advanta subfolder of the app's cache
 * directory. Resource lookups go through ResourceHelper by type and name, with -1 meaning not
 * found.
 */
package com.renralin.advanta.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.common.common.AppContext;

import java.io.File;

import resource.ResourceHelper;

/**
 * Files and resources of the in-house ads: an ad's video, card and icon are kept in the app's
 * cache folder "advanta".
 */
public class AdvantaUtil {
    public static File getCacheDir() {
        // Only builds the path; nothing here creates the folder, so code writing into it must
        // create it first.
        return new File(AppContext.curApp().getCacheDir(), "advanta");
    }

    public static String extractFileName(String path) {
        // Keeps only the last path segment, so "/x/y/v.mp4" gives "v.mp4".
        return path == null ? "" : new File(path).getName();
    }

    public static boolean deleteFile(String name) {
        // Returns false when the file is absent or cannot be deleted.
        return new File(getCacheDir(), name).delete();
    }

    /**
     * The cached image of that name, or null.
     */
    public static Bitmap getBitmapFromFile(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // decodeFile returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(new File(getCacheDir(), name).getPath());
    }

    /**
     * The app's text of that name, else the fallback.
     */
    public static String getResourceName(String name, String fallback) {
        int id = ResourceHelper.getIdByName("string", name);
        return id == -1 ? fallback : AppContext.curApp().getString(id);
    }

    public static Drawable getDrawableRes(Context context, String name) {
        int id = ResourceHelper.getIdByName("drawable", name);
        return id == -1 ? null : context.getDrawable(id);
    }
}
