package com.meituan.like.android.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.activity.WaitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {

    @Test
    public void signedInUserOnARootedDeviceIsHeldOnTheWaitPage() {
        MainApplication app = AcceptedStart.start();
        AcceptedStart.login(4001);
        ShadowBuild.setTags("test-keys");
        // finished in onCreate, so Android takes it no further
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create().get();
        assertTrue(home.isFinishing());
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, AcceptedStart.awaitStarted(WaitActivity.class)).setup().get();

        wait.findViewById(R.id.iv_back).performClick();
        assertTrue(wait.isFinishing());
    }
}
