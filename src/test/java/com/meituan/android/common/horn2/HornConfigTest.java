package com.meituan.android.common.horn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.android.share.common.plugins.ShareUserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A registered config key gets the config held on the device; HornDebug's switch is kept in storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HornConfigTest {

    @Test
    public void registeredKeyGetsTheLocallyHeldConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
        HornDebug.enable(app);
        assertTrue(CIPStorageCenter.instance(app, "horn_debug").getBoolean("enabled", false));

        List<String> answers = new ArrayList<>();
        Horn.register("share_user_defined", (success, result) -> answers.add(success + ":" + result));
        assertNull(ShareUserConfig.getInstance().getUserDefined());

        File dir = new File(app.getFilesDir(), "horn");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "share_user_defined"))) {
            out.write("{\"title\":\"hi\"}".getBytes("UTF-8"));
        }
        Horn.register("share_user_defined", (success, result) -> answers.add(success + ":" + result));
        assertEquals("{\"title\":\"hi\"}", ShareUserConfig.getInstance().getUserDefined());
        assertEquals("false:null", answers.get(0));
        assertEquals("true:{\"title\":\"hi\"}", answers.get(1));
    }
}
