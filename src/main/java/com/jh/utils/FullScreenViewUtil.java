/*
 * Covers an Activity's content with a full-screen, empty RelativeLayout that first swallows every
 * touch. After 5 seconds it swaps in a touch handler that calls the close-ad listener and no
 * longer consumes the touch. The Context must be an Activity, because it is cast to Activity for
 * isFinishing, addContentView and runOnUiThread. Adding and removing both run on the main thread.
 * Removal cancels the pending 5-second task, and adding first removes any overlay that is still
 * attached, so at most one attached overlay is tracked.
 */
package com.jh.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FullScreenViewUtil {

    private final Handler mHandler ;
    private final Context mContext;
    private RelativeLayout fullScreenView; // 自定义视图

    /**
     * Volatile because addFullScreenView may set it off the main thread, while the touch handler
     * reads it on the main thread.
     */
    private volatile OnTouchCloseAdListener onTouchCloseAdListener = null;

    private final static String TAG = "FullScreenViewUtil  ";

    public FullScreenViewUtil(Context context) {
        this.mContext = context;
        mHandler = new Handler (Looper.getMainLooper());
    }

    private Runnable fullViewTask = new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after the overlay is added; the field may already be null if the
                // overlay was removed in the meantime.
                if (fullScreenView != null) {
                    fullScreenView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The listener is only notified while the overlay is still attached;
                            // returning false lets the touch go on to other handlers.
                            if (fullScreenView != null && fullScreenView.getParent() != null ){
                                onTouchCloseAdListener.onTouchCloseAd();
                            }
                            return false;
                        }
                    });
                }
            }
        };

    private void addView(){
        // The isFinishing check stops a view from being added to an Activity that is closing.
        if(mContext == null || ((Activity) mContext).isFinishing())
           return;

        // Clears any previous overlay and its pending task, so a second call replaces the overlay
        // instead of stacking another on top.
        removeView();

        fullScreenView = new RelativeLayout(mContext);
        fullScreenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch blocks input to the content underneath for the first 5
                // seconds.
                return true;
            }
        });
        ((Activity) mContext).addContentView(fullScreenView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        mHandler.postDelayed(fullViewTask, 5000);
    }

    /**
     * @param closeAdListener 关闭广告的点击事件
     */
    public void addFullScreenView(OnTouchCloseAdListener closeAdListener ){
        this.onTouchCloseAdListener = closeAdListener;
        // View operations must run on the main thread, so calls from other threads are posted to
        // the main-looper handler.
        if(Looper.myLooper() == Looper.getMainLooper()){
            addView();
        }else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addView();
                }
            });
        }
    }

    private void removeView(){
        if(fullScreenView == null || fullScreenView.getParent() == null ||(!(fullScreenView.getParent() instanceof ViewGroup)) ){
            return;
        }
        // Cancelling the task keeps it from rebinding touch handling on a view that is being
        // detached.
        mHandler.removeCallbacks(fullViewTask);

        // The field is cleared only when detaching succeeds.
        try{
            ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
            fullScreenView = null;
        }catch (Exception e){
            // If detaching throws, the overlay stays attached, so it gets a handler that returns
            // false and stops consuming touches.
            if (fullScreenView != null) {
                fullScreenView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
    }


    //去掉全屏view
    public void removeFullScreenView(){
        // runOnUiThread runs removeView at once when already on the main thread, and otherwise
        // posts it.
        if( mContext == null || ((Activity) mContext).isFinishing()){
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });

    }

    private void log(String msg){
    }


    public interface OnTouchCloseAdListener{
        void onTouchCloseAd();
    }

}
