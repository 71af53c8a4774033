package com.meituan.android.common.horn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** From the app's start: the app's config key gets the config held on the device; HornDebug's switch is kept. */
@RunWith(RobolectricTestRunner.class)
public class HornConfigTest {

    @Test
    public void startRegistersTheAppKeyAndGetsTheLocallyHeldConfig() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "horn");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "wow_android_app_config"))) {
            out.write("{\"greeting\":\"hi\"}".getBytes("UTF-8"));
        }

        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);

        assertEquals("hi", WowAndroidHornConfigManager.getInstance().getString("greeting", "none"));
        assertEquals("none", WowAndroidHornConfigManager.getInstance().getString("missing", "none"));

        HornDebug.enable(app);
        assertTrue(CIPStorageCenter.instance(app, "horn_debug").getBoolean("enabled", false));
    }
}
