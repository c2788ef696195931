/*
 * Checks how AdzConfigManager picks its ad configuration. On a fresh install it uses an asset
 * chosen by device memory, then by country. Later launches use a stored copy in the files
 * directory, and network updates are written through a temp file and a backup. fresh deletes the
 * stored file and drops the singleton, so each case starts like a new install. memoryMb sets the
 * total memory the shadow ActivityManager reports. The "country" field of each JSON text names the
 * asset it came from.
 */
package com.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.common.common.utils.AppLauncherDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdzConfigManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setStatic(AdzConfigManager.class, "instance", null);
    }

    private void memoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes; 1024 gives 1,073,741,824.
        info.totalMem = mb * 1024 * 1024;
        ShadowActivityManager shadow = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        shadow.setMemoryInfo(info);
    }

    /** A fresh install of the ad config: no stored copy yet. */
    private AdzConfigManager fresh() {
        new File(app.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE).delete();
        TestSupport.setStatic(AdzConfigManager.class, "instance", null);
        return AdzConfigManager.getInstance();
    }

    private String country(String content) {
        // Takes the value of "country" out of the JSON text with a regex, so tests can tell which
        // asset or copy was returned.
        return content.replaceAll(".*\"country\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void assetIsChosenByMemoryThenCountryThenOther() {
        // With 1 GB the low-memory asset wins whatever the country. With 4 GB the US locale picks
        // the US asset, and Japan falls to OTHER.
        memoryMb(1024);
        assertEquals("OTHER_MEMORY", country(fresh().getConfigContant(app)));
        memoryMb(4096);
        assertEquals("US", country(fresh().getConfigContant(app)));
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("OTHER", country(fresh().getConfigContant(app)));
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals("pixelcoloring", AdzConfigManager.getAdzConfigAppId(app));
        assertEquals("pixelcoloring-max", AdzConfigManager.getInstance().getMaxSdkKey());
    }

    @Test
    public void storedConfigIsReadAfterTheFirstLaunchAndReplacedThroughTempAndBackup() throws Exception {
        memoryMb(4096);
        // the app's start counted a launch: the stored copy of the asset is read
        assertTrue(AppLauncherDay.getInstance().getUserLauncherCount() > 0);
        AdzConfigManager manager = fresh();
        // Because a launch has already been counted, the asset is copied to the stored file and
        // read from there.
        assertEquals("US", country(manager.getConfigContant(app)));
        File stored = new File(app.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE);
        assertTrue(stored.exists());

        String fresh = "{\"appId\":\"pixelcoloring\",\"country\":\"NET\"}";
        // Both writes succeed. The second replaces an existing stored file, which leaves the
        // ADZ_CONFIG_FILE_BK backup behind.
        assertTrue(manager.modifyNetConfig(app, fresh));
        assertTrue(manager.modifyNetConfig(app, fresh));
        assertEquals(fresh, new String(Files.readAllBytes(stored.toPath())).trim());
        assertTrue(new File(app.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE_BK).exists());
        assertEquals("NET", country(manager.getConfigContant(app)));

        // nothing to store: the stored config stays
        assertFalse(manager.modifyNetConfig(app, null));
        assertEquals("NET", country(manager.getConfigContant(app)));

        // a stored config of another app gives way to the asset
        manager.modifyNetConfig(app, "{\"appId\":\"other\",\"country\":\"NET\"}");
        assertEquals("US", country(manager.getConfigContant(app)));
    }
}
