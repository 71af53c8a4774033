/*
 * Builds, on first need, a table of API definitions from the IMsiApi providers that ServiceLoader
 * lists, and picks one definition per call. ensureInitialized loads each provider class and passes
 * it to register, which turns each annotated public method into an ApiDefinition under scope +
 * name. findApiDefinition then chooses among the definitions sharing a key by the calling
 * container. Every method that touches the table is synchronized on the class.
 */
package com.meituan.msi.api;

import com.meituan.msi.annotations.MsiApiEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.log.MsiLog;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every API that ServiceLoader registers under IMsiApi, keyed by scope + name. A registered class
 * that cannot be loaded contributes nothing, so its calls are not found.
 */
public class ApiRegistry {
    /**
     * A plain HashMap, guarded by the class lock that every method reading or writing it holds.
     */
    public static final Map<String, List<ApiDefinition>> definitions = new HashMap<>();
    public static volatile boolean initialized;

    public static synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        // Classes are loaded by name from the provider entries; entry keys are used only in the
        // log.
        Map<String, String> providers = ServiceLoader.getProviders(IMsiApi.class.getName(), null);
        for (Map.Entry<String, String> entry : providers.entrySet()) {
            Class<?> apiClass;
            try {
                apiClass = Class.forName(entry.getValue());
            } catch (Throwable e) {
                MsiLog.log("api class not found: " + entry.getKey() + " " + entry.getValue());
                // A class that fails to load is logged and skipped without stopping the others.
                continue;
            }
            register(apiClass);
        }
        // Set only after the loop, so if register throws, the next call scans again.
        initialized = true;
    }

    public static synchronized void register(Class<?> apiClass) {
        MsiApiEnv env = apiClass.getAnnotation(MsiApiEnv.class);
        // getMethods includes inherited public methods, so annotated methods declared in an
        // abstract base class such as IMtLogin are registered for its subclass.
        for (Method method : apiClass.getMethods()) {
            MsiApiMethod annotation = method.getAnnotation(MsiApiMethod.class);
            if (annotation == null) {
                continue;
            }
            ApiDefinition definition = new ApiDefinition(apiClass, method, annotation,
                    env == null ? null : Collections.singleton(env.name()));
            List<ApiDefinition> list = definitions.get(definition.getKey());
            if (list == null) {
                list = new ArrayList<>();
                definitions.put(definition.getKey(), list);
            }
            // No duplicate check: registering a class twice adds its definitions twice, kept in
            // registration order.
            list.add(definition);
        }
    }

    /**
     * Prefers a definition made for this source, then one open to every source.
     */
    public static synchronized ApiDefinition findApiDefinition(String key, String source) {
        List<ApiDefinition> list = definitions.get(key);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Example: for source "msc", a definition limited to "msc" wins even if an open one was
        // registered first.
        for (ApiDefinition definition : list) {
            if (definition.allowedSources != null && definition.allowedSources.contains(source)) {
                return definition;
            }
        }
        for (ApiDefinition definition : list) {
            if (definition.allowedSources == null) {
                return definition;
            }
        }
        // When no definition names this source and none is open, the first registered one is still
        // returned.
        return list.get(0);
    }
}
