/*
 * Robolectric test of the debug environment-switch deep link, with three links opened in a fixed
 * order against one shared preferences file. A link without virtualEnv and one naming an unknown
 * env must leave "current_env" unset, and only the refusal toast may appear. A listed env must
 * then be saved as Gson JSON of KLEnvInfo. It must also reopen HomeActivity with CLEAR_TOP, finish
 * the page and show a second, success toast. The unset check has to run before the success case,
 * because that case writes the key.
 */
package com.rentenia.android.debug.switchenv.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.home.activity.HomeActivity;
import com.rentenia.android.debug.switchenv.model.KLEnvInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SwitchVirtualTransferActivityTest {

    /**
     * Sets the explicit class on the VIEW intent, so the link reaches this activity without
     * intent-filter matching. setup() drives create, start and resume before the instance is
     * returned.
     */
    private static SwitchVirtualTransferActivity open(MainApplication app, String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SwitchVirtualTransferActivity.class);
        return Robolectric.buildActivity(SwitchVirtualTransferActivity.class, link).setup().get();
    }

    @Test
    public void virtualEnvLinkSwitchesToTheListedEnvAndReopensHome() throws Exception {
        MainApplication app = AcceptedStart.start();
        // The link is meant to be opened from outside the app, so the manifest entry must be
        // exported.
        assertTrue(app.getPackageManager().getActivityInfo(
                new ComponentName(app, SwitchVirtualTransferActivity.class), 0).exported);
        SharedPreferences prefs = app.getSharedPreferences("kl_debug_env", Context.MODE_PRIVATE);

        // without virtualEnv nothing is loaded; an unknown name is refused: the refusal is the only toast
        open(app, "wow://debug/switchenv");
        open(app, "wow://debug/switchenv?virtualEnv=nowhere");
        // The toast may be posted later, so the test polls until one exists. A count of exactly 1
        // then shows that the first link showed none.
        AcceptedStart.await(ShadowToast::getLatestToast);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("切换虚拟环境失败:指定虚拟环境不存在", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("current_env", null));

        // a listed env that extends another is stored with the hosts of both, and home is reopened
        SwitchVirtualTransferActivity page = open(app, "wow://debug/switchenv?virtualEnv=test_web");
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);
        // Masks the flags so that any other flags on the started intent don't affect the check.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AcceptedStart.await(() -> page.isFinishing() ? Boolean.TRUE : null);
        // A count of 2 means the earlier refusal toast plus the success toast for test_web.
        AcceptedStart.await(() -> ShadowToast.shownToastCount() == 2 ? Boolean.TRUE : null);
        assertEquals("切换虚拟环境:test_web成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> hosts = new HashMap<>();
        hosts.put("api", "http://api.test.example");
        hosts.put("h5", "https://web.test.example");
        // Comparing the hosts as maps ignores entry order. The result must hold both the api and
        // h5 entries.
        KLEnvInfo stored = new Gson().fromJson(prefs.getString("current_env", null), KLEnvInfo.class);
        assertEquals("test_web", stored.getName());
        assertEquals(hosts, stored.getHosts());
    }
}
