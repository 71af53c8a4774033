package com.meituan.like.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.tabconfig.HomePageTabConfig;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.chat.ChatFragment;

import com.meituan.passport.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensHomeOnConfiguredTabsAndSwitchesToChatList() {
        MainApplication app = AcceptedStart.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();

        int[] tabIds = {R.id.cl_tab_one, R.id.cl_tab_two, R.id.cl_tab_three, R.id.cl_tab_four, R.id.cl_tab_five};
        int shown = 0;
        for (int id : tabIds) {
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        assertEquals(HomePageTabConfig.getHomeTabConfig().getTabConfigs().size(), shown);
        // discover is the default tab of the configuration
        assertEquals("surprise_fragment", home.getName());

        home.findViewById(R.id.cl_tab_two).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("chat_fragment", home.getName());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("chat_fragment"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("chat_fragment") instanceof ChatFragment);
    }

    @Test
    public void loginBarSendsALoggedOutUserToLogin() {
        MainApplication app = AcceptedStart.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        View loginBar = home.findViewById(R.id.cl_login_bar);
        assertEquals(View.VISIBLE, loginBar.getVisibility());

        loginBar.performClick();
        assertNotNull(AcceptedStart.awaitStarted(LoginActivity.class));
    }
}
