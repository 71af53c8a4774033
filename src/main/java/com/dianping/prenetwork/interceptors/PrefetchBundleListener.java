/*
 * Reacts to bundle fetch events whose getFetched is false. It first asks the debug manager to
 * fetch the index config, which does nothing outside debug mode, and then starts a bundle prefetch
 * through PrefetchManager. Events without an Activity or a router are ignored.
 */
package com.dianping.prenetwork.interceptors;

import android.app.Activity;
import android.net.Uri;

import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchValueResolver;
import com.dianping.prenetwork.debug.PrefetchDebugManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.MRNBundleListener;
import com.meituan.android.mrn.utils.ContextUtils;

public class PrefetchBundleListener extends MRNBundleListener {

    @Override
    public void onBundleDidFetch(IMRNBundleListener.BundleFetchEvent event) {
        if (event != null && !event.getFetched()) {
            final Activity activity = ContextUtils.getActivity(event.getContainer());
            MRNBundle bundle = event.getBundle();
            if (activity == null || event.getRouter() == null) {
                return;
            }

            Uri uri = event.getRouter().getUri();
            boolean homepage = PrefetchValueResolver.isDoraemonPage(event.getContainer());

            if (uri != null) {
                PrefetchDebugManager.fetchIndexConfig(activity, event.getRouter(), homepage);
            }

            // The prefetch is skipped when the URI is null, when the container is a doraemon page,
            // or when the query has mrn_gcpn=0. The index config fetch above has still run for a
            // non-null URI.
            if (uri == null || homepage || "0".equals(uri.getQueryParameter("mrn_gcpn"))) {
                return;
            }

            PrefetchManager.getInstance().prefetchBundle(activity, bundle, uri, event.getRouter().getComponentName());
        }
    }
}
