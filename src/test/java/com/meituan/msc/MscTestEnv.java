package com.meituan.msc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its consent's accept path does; its "msc.init" task (MSCInitAdapter) sets up
 * MSC and MSI.
 */
public class MscTestEnv {
    public static void init() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
