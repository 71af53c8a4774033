package com.meituan.like.android.home;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.passport.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * With forced login switched on in the app's config, home sends a logged-out user to login two seconds after it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeForcedLoginTest {

    @Test
    public void forcedLoginSendsALoggedOutUserToLogin() throws Exception {
        // the config the Horn client holds on the device for the app
        AppStart.hornConfig("{\"force_login_enable\":true}");
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(AcceptedStart.awaitStarted(LoginActivity.class));
        home.pause().stop().destroy();
    }
}
