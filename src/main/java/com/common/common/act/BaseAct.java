/*
 * Base screen that ties each activity to the shared app state. It restores AppContext data on
 * re-creation and saves it on stop, forwards resume and pause to AppContext and AppEventManager,
 * and pins the font scale to 1 through getResources. onCreate restores first, then runs the
 * framework's onCreate, then initActivity. initActivity calls initContent before it creates the
 * AppEventManager, so a subclass's initContent runs while baseHelper is still null.
 */
package com.common.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.common.common.AppContext;
import com.common.common.AppEventManager;

public class BaseAct extends AppCompatActivity {

    protected AppEventManager baseHelper = null;

    protected boolean started = false;

    private Resources fontScaleResources;

    public BaseAct() {

    }

    protected void onCreate(Bundle savedInstanceState) {

        // A non-null bundle means the system is re-creating the screen, so the app data saved in
        // onStop is read back before super.onCreate runs.
        if(savedInstanceState != null) {
            AppContext.getInstance().restoreAppInfo();
        }

        super.onCreate(savedInstanceState);

        initActivity();
    }

    public void initBaseActivityHelper() {
        baseHelper =  new AppEventManager();
        baseHelper.init(this);
    }

    protected void initContent() {

    }

    public AppEventManager getBaseHelper() {
        return baseHelper;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On re-creation this runs after onStart, so the app data is loaded a second time after
        // the load in onCreate.
        AppContext.getInstance().restoreAppInfo();
    }

    protected void onResume() {
        super.onResume();
        AppContext.getInstance().onResume(this);
        AppEventManager.onResume(this);
        // A subclass that overrides onStartRun without calling super leaves started false, so its
        // onStartRun runs again on every resume.
        if(!started) {
            onStartRun();
        }
    }

    protected void onPause() {
        super.onPause();
        AppEventManager.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();

    }

    protected void onStop() {
        // The save happens before super.onStop, each time the screen leaves view, so onCreate has
        // data to restore.
        AppContext.getInstance().saveAppInfo();
        super.onStop();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Forces font scale 1 so the system font size does not resize text. With density 3.0,
        // scaledDensity also becomes 3.0, so 14sp is always 42px. A copy of the configuration is
        // changed, so the one the screens share stays as the system gave it; each screen makes its
        // scale-1 resources once and keeps them.
        if (config.fontScale!=1 && fontScaleResources == null) {//非默认值
            config = new Configuration(config);
            config.fontScale = 1;
            Context configurationContext = createConfigurationContext(config);
            fontScaleResources = configurationContext.getResources();
            metrics.scaledDensity = metrics.density * config.fontScale;
        }
        // Once the scale-1 resources are cached they are returned on every later call, and the
        // font scale check is skipped.
        return fontScaleResources != null ? fontScaleResources : res;
    }

    protected void initActivity() {
        initContent();
        initBaseActivityHelper();
    }

    public Activity getAct() {
        return this;
    }

    public void finishAct() {
        this.finish();
    }

    public void onStartRun()
    {
        started = true;
    }

}
