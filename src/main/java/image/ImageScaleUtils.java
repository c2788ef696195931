/*
 * Makes a JPEG copy of an image Uri whose longer side is at most MAX_SIDE pixels, in two decode
 * passes and a final exact resize. The first pass reads only the size, the second decodes with a
 * power-of-two sample size, and the resize trims the rest. The Uri is opened twice because each
 * pass consumes its stream. The copy goes to a temp file named by the current time and is written
 * at JPEG quality 90.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.common.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Scales a picked image down so that its longer side is at most MAX_SIDE pixels.
 */
public class ImageScaleUtils {
    static final int MAX_SIDE = 1280;

    /**
     * The scaled copy's path in the cache (a JPEG).
     */
    public static String getFilePathAfterScale(Uri uri, Context context) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixels are allocated; for a stream that
        // isn't an image they stay non-positive, which the check below rejects.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            throw new IllegalArgumentException("not an image: " + uri);
        }
        // decode at the smallest power-of-two step that keeps the longer side at MAX_SIDE or more
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 5000-pixel side gives 5000/2 = 2500 ≥ 1280, so the sample becomes 2; then
        // 5000/4 = 1250 < 1280 stops the loop, so the decode is about 2500 pixels and the resize
        // below brings it to 1280.
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // For an image already at 1280 or less the scale is 1, so it is only recompressed; both
        // sides are multiplied by the same factor, so the aspect ratio is kept.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File out = FileUtils.getTempFile(context, "scaled_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out.getPath();
    }
}
