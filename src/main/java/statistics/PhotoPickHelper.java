/*
 * Static entry points for picking a photo from the album or the camera. Each forwards to a
 * PhotoPickProvider found through ProviderManager, which is cached after the first successful
 * lookup. Every call is a silent no-op when no provider is registered, and in that case the
 * callback is never handed on.
 */
package statistics;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import router.ProviderManager;

public class PhotoPickHelper {
    private static PhotoPickProvider provider;

    private static PhotoPickProvider getProvider(){
        if(provider == null){
            provider = ProviderManager.getInstance().getSingleProvider(PhotoPickProvider.class);
        }
        return provider;
    }

    /**
     * The boolean passed to the provider selects compression: false here, and true in the
     * WithCompress variants.
     */
    public static void pickPicFromAlbum(Activity pActivity, PhotoPickCallBack back) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.pickPicFromAlbum(pActivity,false,back);
        }
    }

    public static void pickPicFromAlbumWithCompress(Activity pActivity,  PhotoPickCallBack back) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.pickPicFromAlbum(pActivity,true,back);
        }
    }

    public static void pickPicFromCamera(Activity pActivity,  PhotoPickCallBack back) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.pickPicFromCamera(pActivity,false,back);
        }
    }

    public static void pickPicFromCameraWithCompress(Activity pActivity,  PhotoPickCallBack back) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.pickPicFromCamera(pActivity,true,back);
        }
    }

    /**
     * Registration and unregistration are forwarded for each activity, and no state is kept in
     * this class.
     */
    public static void registerPickLauncher(Activity pActivity) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.registerPickLauncher(pActivity);
        }
    }

    public static void unregisterPickLauncher(Activity pActivity) {
        PhotoPickProvider provider = getProvider();
        if(provider != null){
            provider.unregisterPickLauncher(pActivity);
        }
    }
}
