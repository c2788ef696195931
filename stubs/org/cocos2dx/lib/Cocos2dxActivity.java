package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with
 * no game view and no native library.
 */
public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Cocos2dxActivity", "engine stand-in: no game view");
    }
}
