/*
 * Sets the preferred color space on decoder options so later BitmapFactory decodes using them
 * target it.
 */
package bitmap;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class BitmapUtil {

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace preferredColorSpace) {
        options.inPreferredColorSpace = preferredColorSpace;
    }
}
