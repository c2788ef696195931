package org.cocos2dx.lib;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain (AppCompat)
 * activity with no game view and no native library.
 */
public class Cocos2dxActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Cocos2dxActivity", "engine stand-in: no game view");
    }
}
