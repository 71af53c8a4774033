/*
 * Checks how pre-download rules are matched against activity launches. The first test sets up the
 * manager with a config and two "asNeed" rules, then installs the instrumentation through
 * ArbiterHook. It then starts an activity by URL and waits until the expected loader records a
 * request, checking that the other loader stays untouched. It also checks that the processed
 * marker on the launch intent is removed on its second pass. The second test calls
 * PreDownloadUrlUtil.findMatchingBeans directly on a wrapped link.
 */
package com.sankuai.meituan.predownload.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.met.mercury.load.core.LoaderFactory;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.ipredownload.ResEntity;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager2;
import com.sankuai.meituan.predownload.impl.util.PreDownloadUrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * With the pre-download instrumentation hooked in, an activity start whose URL matches an "asNeed" rule dispatches
 * the rule's resources to the registered "ddd" engine, off the starting thread; the launch goes on, marked so that
 * its second pass (activity creation) is not handled again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreDownloadInstrumentationTest {

    /**
     * Builds one "asNeed" rule with a single ddd resource. The channel names the loader that
     * LoaderFactory returns, and the bundle is the name that loader should record as requested.
     */
    private static PreDownloadBean rule(String routerUrl, String channel, String bundle) {
        ResEntity entity = new ResEntity();
        entity.isDDD = true;
        entity.channel = channel;
        entity.bundleNameList = Collections.singletonList(bundle);
        PreDownloadBean bean = new PreDownloadBean();
        bean.routerURL = routerUrl;
        bean.preloadType = "asNeed";
        bean.resList = Collections.singletonList(entity);
        return bean;
    }

    @Test
    public void matchingLaunchDispatchesToTheDddEngine() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
        PreDownloadManager2 manager = PreDownloadManager2.getInstance();
        // The config gives the application as context, with preload enabled, a sample rate of 0, a
        // maximum concurrency of 1 and empty pending and preloaded URL maps.
        manager.init(new PreDownloadConfig() {
            public String getUUID() { return "uuid"; }
            public String getAppId() { return "1"; }
            public String getChannel() { return "test"; }
            public boolean isDebug() { return false; }
            public double getSampleRate() { return 0; }
            public HashMap<String, Boolean> getPendingUrls() { return new HashMap<>(); }
            public HashMap<String, Boolean> getPreloadedUrls() { return new HashMap<>(); }
            public int getMaxConcurrency() { return 1; }
            public Context getContext() { return app; }
            public boolean isPreloadEnabled() { return true; }
        });
        // The two rules differ only in the agent parameter and the channel. Which loader gets a
        // request therefore shows which rule matched.
        manager.setPreDownloadBeans(Arrays.asList(
                rule("like://www.like.example/chat?agent=7", "chat_bundles", "chat"),
                rule("like://www.like.example/chat?agent=8", "other_bundles", "other")));

        // The hook must be in place before startActivity, or the launch would not pass through the
        // instrumentation.
        ArbiterHook.addMTInstrumentation(PreDownloadInstrumentation.getInstance());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch URL has an extra path segment and an extra from parameter, and it is still
        // expected to match the agent=7 rule alone.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("like://www.like.example/chat/page?agent=7&from=home")));
        // Robolectric records the started intent instead of launching it, so this is the same
        // intent the instrumentation marked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.hasExtra(PreDownloadInstrumentation.INTENT_PROCESSED_KEY));

        // Dispatch happens off the starting thread, so this polls every 20 ms for up to 5 s. If
        // time runs out, the assertion below fails on the still-empty list.
        long deadline = System.currentTimeMillis() + 5000;
        while (LoaderFactory.getLoader("chat_bundles").requested.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("chat"), LoaderFactory.getLoader("chat_bundles").requested);
        // The agent=8 rule must not fire, because its agent value differs from the launch's
        // agent=7.
        assertTrue(LoaderFactory.getLoader("other_bundles").requested.isEmpty());

        // The second pass of the same launch (newActivity) only clears the marker.
        PreDownloadInstrumentation.getInstance().handleIntent(intent);
        // Passing the marked intent through handleIntent again removes the extra and does not
        // dispatch a second time.
        assertFalse(intent.hasExtra(PreDownloadInstrumentation.INTENT_PROCESSED_KEY));
    }

    /**
     * A link wrapped in the web container's url parameter is matched with all of its own query
     * parameters.
     */
    @Test
    public void wrappedLinkMatchesWithAllItsParameters() {
        ContextSingleton.init(RuntimeEnvironment.getApplication());
        List<PreDownloadBean> rules = Collections.singletonList(rule("like://www.like.example/chat?agent=7&from=home", "chat_bundles", "chat"));
        PreDownloadManager2.getInstance().setPreDownloadBeans(rules);
        final List<PreDownloadBean> matched = new ArrayList<>();
        // Uri.encode keeps the inner link's ? and & from being read as parameters of the wrapper,
        // so the whole link arrives as the single url value.
        Uri wrapper = Uri.parse("iexampleapp://www.shop.example/web?url=" + Uri.encode("like://www.like.example/chat?agent=7&from=home"));
        // The assertion right after this call does not wait. The test therefore relies on
        // onSuccess having run before findMatchingBeans returns.
        PreDownloadUrlUtil.findMatchingBeans("asNeed", wrapper, rules, new PreDownloadCallback<List<PreDownloadBean>>() {
            @Override
            public void onSuccess(List<PreDownloadBean> result) {
                matched.addAll(result);
            }
        });
        // The rule has both agent and from, so a match requires every query parameter of the
        // unwrapped link to be seen.
        assertEquals(rules, matched);
    }
}
