/*
 * Route interface that pairs register and unregister calls per activity with album and camera
 * picks. The picked paths arrive through PhotoPickCallBack.
 */
package com.common.route.photopick;

import android.app.Activity;

/**
 * Picks an image from the photo picker or the camera, for a screen that registered first.
 */
public interface PhotoPickProvider {
    void pickPicFromAlbum(Activity activity, boolean needScale, PhotoPickCallBack pickBack);

    void pickPicFromCamera(Activity activity, boolean needCompress, PhotoPickCallBack pickBack);

    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);
}
