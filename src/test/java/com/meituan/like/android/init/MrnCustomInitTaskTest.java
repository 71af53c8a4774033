package com.meituan.like.android.init;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * After MrnCustomInitTask, every MRN instance carries the app's RN modules under their JS names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MrnCustomInitTaskTest {

    @Test
    public void registersTheAppModulesWithTheMrnContainer() {
        Application app = RuntimeEnvironment.getApplication();

        new MrnCustomInitTask().execute(app);
        Map<String, NativeModule> modules = new MRNInstance(new ReactApplicationContext(app)).getNativeModules();

        assertTrue(modules.get("WowVoiceCallModule") instanceof com.meituan.like.android.common.mrn.module.voice.WowVoiceCallModule);
        assertTrue(modules.get("WowChatMsgModule") instanceof com.meituan.like.android.common.mrn.module.message.ChatMessageModule);
    }
}
