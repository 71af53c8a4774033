/*
 * Initializes FFPInitializer at start-up with a view matcher factory and an optional config. init
 * runs as the ffp2.init step after its three listed dependencies, only in the listed processes. It
 * uses an injected ffpShell factory when one exists, and otherwise DefaultMatcherFactory.
 * DefaultMatcherFactory finds matchers through ServiceLoader: each IViewMatcherProvider registered
 * under a key yields at most one matcher. The key "mrn" is served by createMRNMatcher, and every
 * other key is collected by createPageMatchers for a given page.
 */
package com.talmetia.android.wrapper.ffp2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.weaver.impl.FFPConfig;
import com.meituan.android.common.weaver.impl.ViewMatcherFactory;
import com.meituan.android.common.weaver.impl.FFPInitializer;
import com.meituan.android.common.weaver.impl.natives.Page;
import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FfpAdapter {

    @Init(id = "ffp2.init",
            dependsInitIds = {
                    "config.init",
                    "serviceloader.setup",
                    "BabelTask"
            }, onlyRunOnProcess = {
            "main",
            ":miniApp0",
            ":miniApp1",
            ":miniApp2",
            ":miniApp3"
    }, supportMultipleProcess = true)
    public static void init(final Context context,
                            @AutoWired(id = "ffpShell", optional = true) ViewMatcherFactory shell,
                            @AutoWired(id = "ffpConfig", optional = true) FFPConfig config) {
        // The injected factory is optional, so a null one is replaced by DefaultMatcherFactory;
        // config is passed through as it is, including null.
        if (shell == null) {
            FFPInitializer.init(context, new DefaultMatcherFactory(), config);
        } else {
            FFPInitializer.init(context, shell, config);
        }
    }

    public static class DefaultMatcherFactory implements ViewMatcherFactory {
        /**
         * Looks the key up with no page, so the provider receives a null Page.
         */
        public static ViewMatcher createMatcher(String name) {
            return findMatcher(name, null);
        }

        public static ViewMatcher findMatcher(String name, Page page) {
            // Only the first provider registered under the key is used, and an empty lookup result
            // is reported as a null matcher.
            List<IViewMatcherProvider> providers = ServiceLoader.loadInstances(IViewMatcherProvider.class, name);
            if (providers.isEmpty()) {
                return null;
            }
            return providers.get(0).provideMatcher(page);
        }

        @Nullable
        @Override
        public ViewMatcher createMRNMatcher() {
            return createMatcher("mrn");
        }

        @NonNull
        @Override
        public List<ViewMatcher> createPageMatchers(@NonNull Page page) {
            List<ViewMatcher> matcherList = new ArrayList<>();
            // The registry is read as a map whose keys are the provider keys under the
            // IViewMatcherProvider interface name. A missing or empty entry returns an immutable
            // empty list, while the normal path returns a mutable ArrayList.
            Map<String, String> providers = (Map<String, String>) ServiceLoader.getAllProviders().get(IViewMatcherProvider.class.getName());
            if (providers == null || providers.isEmpty()) {
                return Collections.emptyList();
            }
            for (String key : providers.keySet()) {
                // Keys mrn and x, for example, give at most one matcher, from x, because mrn comes
                // from createMRNMatcher; providers that return null are dropped.
                if ("mrn".equals(key)) {
                    // MRN特殊处理
                    continue;
                }
                ViewMatcher viewMatcher = findMatcher(key, page);
                if (viewMatcher != null) {
                    matcherList.add(viewMatcher);
                }
            }
            return matcherList;
        }
    }
}
