/*
 * ServiceLoader must return DDLoaderPreload first for IPreDownloadDDD. Its preload runs
 * asynchronously, so the test polls the mrn_bundles loader's recorded requests for up to five
 * seconds. The three entities cover a DDD entity naming "home" twice, a non-DDD entity on the same
 * channel and a DDD entity on the msc channel. Only a single "home" may reach mrn_bundles, and msc
 * must get nothing.
 */
package com.meituan.met.mercury.load.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.met.mercury.load.core.LoaderFactory;
import com.sankuai.meituan.ipredownload.IPreDownloadDDD;
import com.sankuai.meituan.ipredownload.ResEntity;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The "ddd" pre-download engine is found through ServiceLoader and asks the channel's loader for the DDD bundles only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDLoaderPreloadTest {

    /**
     * The varargs become a fixed-size list via Arrays.asList, so a repeated name stays repeated in
     * bundleNameList.
     */
    private static ResEntity entity(boolean ddd, String channel, String... bundles) {
        ResEntity entity = new ResEntity();
        entity.isDDD = ddd;
        entity.channel = channel;
        entity.bundleNameList = Arrays.asList(bundles);
        return entity;
    }

    @Test
    public void preloadAsksTheChannelLoaderForDddBundles() throws Exception {
        // The Robolectric application is placed in ContextSingleton before any engine is loaded or
        // run.
        ContextSingleton.init(RuntimeEnvironment.getApplication());
        List<IPreDownloadDDD> engines = ServiceLoader.load(IPreDownloadDDD.class, null);
        assertTrue(engines.get(0) instanceof DDLoaderPreload);

        engines.get(0).preload("biz", "sign", Arrays.asList(
                entity(true, "mrn_bundles", "home", "home"),
                entity(false, "mrn_bundles", "not_ddd"),
                entity(true, "msc", "skipped")), Collections.emptyMap());
        // The loop stops on the first request or after 5000 ms; a timeout fails at the equality
        // check below instead of hanging the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (LoaderFactory.getLoader("mrn_bundles").requested.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Exactly one "home": the duplicate collapses, and "not_ddd" is left out because its
        // entity is not DDD.
        assertEquals(Collections.singletonList("home"), LoaderFactory.getLoader("mrn_bundles").requested);
        assertTrue(LoaderFactory.getLoader("msc").requested.isEmpty());
    }
}
