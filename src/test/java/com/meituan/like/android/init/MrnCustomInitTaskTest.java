/*
 * Starts the app the way a normal launch does, with privacy already agreed, and checks that any
 * MRN instance built afterwards exposes the app's voice-call and chat-message modules under their
 * JS names. Registration can finish after startApp returns, so the test polls fresh instances
 * until the modules appear or five seconds pass.
 */
package com.meituan.like.android.init;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.mrn.module.message.ChatMessageModule;
import com.meituan.like.android.common.mrn.module.voice.WowVoiceCallModule;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * From the app's start, MrnCustomInitTask has given every MRN instance the app's RN modules under
 * their JS names.
 */
@RunWith(RobolectricTestRunner.class)
public class MrnCustomInitTaskTest {

    @Test
    public void appStartRegistersTheAppModulesWithTheMrnContainer() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // With privacy agreed and not pending, startApp runs its full init path instead of waiting
        // for consent.
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);

        Map<String, NativeModule> modules = null;
        // Every 20 ms a new instance is built and its module map checked; if the deadline passes,
        // modules keeps the last map and the asserts below fail on it.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            modules = new MRNInstance(new ReactApplicationContext(app)).getNativeModules();
            // Two entries are enough to stop, since the test looks up exactly two modules.
            if (modules.size() >= 2) {
                break;
            }
            Thread.sleep(20);
        }

        assertTrue(modules.get("WowVoiceCallModule") instanceof WowVoiceCallModule);
        assertTrue(modules.get("WowChatMsgModule") instanceof ChatMessageModule);
    }
}
