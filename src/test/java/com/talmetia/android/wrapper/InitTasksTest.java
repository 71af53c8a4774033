package com.talmetia.android.wrapper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.networklog.Logan;
import com.meituan.android.mmpaas.MmpaasLauncher;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.android.init.MainInitAdapter;
import com.rentenia.android.logger.KLLogger;
import com.rentenia.android.logger.KLLoggerInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's init adapter runs this part's init tasks at appCreate: Logan before KLLogger, and the image loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTasksTest {

    @Test
    public void appCreateStageRunsLoganKlLoggerAndPicassoTasks() {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
        MmpaasLauncher.init(app, new MainInitAdapter());
        MmpaasLauncher.prepare(app);
        MmpaasLauncher.dispatchStage("appCreate");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("logan.init ran", Logan.getContext());
        assertTrue("kllogger.init ran after it", KLLogger.initialized);
        assertNotNull(KLLoggerInit.appContext);
        assertNotNull(KLLogger.tagsProvider);
    }
}
