/*
 * A single callback that receives the picked image path as a String.
 */
package com.common.route.photopick;

public interface PhotoPickCallBack {
    /**
     * @param path the picked image's file, "" when cancelled or failed
     */
    void onImagePickSuccess(String path);
}
