package com.meituan.like.android.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // The first launch opens the onboarding pager once the consent is accepted (MainApplicationTest); here its one page.

    @Test
    public void singlePageOnboardingShowsTheMoreButtonWhichGoesHome() {
        MainApplication app = AcceptedStart.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();

        assertEquals(1, ((ViewPager) splash.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(1, splash.dotViews.size());
        // the only page is the last one
        assertEquals(View.VISIBLE, splash.findViewById(R.id.more_func).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.to_home).getVisibility());

        splash.findViewById(R.id.more_func).performClick();
        assertNotNull(AcceptedStart.awaitStarted(HomeActivity.class));
    }
}
