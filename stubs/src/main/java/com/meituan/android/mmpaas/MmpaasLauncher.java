package com.meituan.android.mmpaas;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.meituan.android.aurora.AuroraTaskManager;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Builder;
import com.meituan.android.mmpaas.annotation.Init;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's mmpaas SDK: the init runner. prepare collects the Init and Builder methods of the classes
 * the app's adapter names (a class that is absent is skipped); dispatchStage runs the Inits of that stage once each,
 * after the Inits they depend on, filling their parameters from the parameter store, the adapter and the Builders.
 * The appCreate stage is the app's start: the startup tasks (AuroraTaskManager) wait for it.
 */
public final class MmpaasLauncher {

    private static final String TAG = "MmpaasLauncher";

    private static Application sApplication;
    private static InitAdapter sAdapter;
    private static final Map<String, Method> INITS = new LinkedHashMap<>();
    private static final Map<String, Method> BUILDERS = new LinkedHashMap<>();
    private static final Set<String> DONE = new HashSet<>();

    private MmpaasLauncher() {
    }

    public static void init(Application application, InitAdapter adapter) {
        sApplication = application;
        sAdapter = adapter;
    }

    public static synchronized void prepare(Context context) {
        if (sAdapter == null) {
            return;
        }
        for (String className : sAdapter.initClassNames()) {
            Class<?> clazz;
            try {
                clazz = Class.forName(className);
            } catch (Throwable e) {
                continue;
            }
            for (Method method : clazz.getDeclaredMethods()) {
                method.setAccessible(true);
                Init init = method.getAnnotation(Init.class);
                if (init != null) {
                    INITS.put(init.id(), method);
                }
                Builder builder = method.getAnnotation(Builder.class);
                if (builder != null) {
                    BUILDERS.put(builder.targetMethod() + "/" + builder.targetParameter(), method);
                }
            }
        }
    }

    public static synchronized void dispatchStage(String stage) {
        if ("appCreate".equals(stage)) {
            // the app starts here: the startup SDK's tasks run before this stage's inits
            AuroraTaskManager.startTasks();
        }
        for (Map.Entry<String, Method> entry : INITS.entrySet()) {
            if (stage.equals(entry.getValue().getAnnotation(Init.class).runStage())) {
                run(entry.getKey());
            }
        }
    }

    /** Keeps the scheme host and URL the app was launched with in the "launch" group. */
    public static void handleLaunch(String schemeHost, String url, boolean fromBackground) {
        MmpaasParams.INSTANCE.group("launch").put("schemeHost", schemeHost).put("url", url);
    }

    private static void run(String id) {
        Method method = INITS.get(id);
        if (method == null || !DONE.add(id)) {
            return;
        }
        for (String dependency : method.getAnnotation(Init.class).dependsInitIds()) {
            run(dependency);
        }
        try {
            method.invoke(null, arguments(method, id));
        } catch (Throwable e) {
            Log.e(TAG, "init " + id + " failed", e);
        }
    }

    private static Object[] arguments(Method method, String id) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            AutoWired wired = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof AutoWired) {
                    wired = (AutoWired) annotation;
                }
            }
            Object value = null;
            if (wired == null) {
                value = Context.class.isAssignableFrom(types[i]) ? sApplication : null;
            } else if (!wired.propArea().isEmpty()) {
                value = MmpaasParams.INSTANCE.group(wired.propArea()).get(wired.propKey(), null);
            } else if (!wired.appSupplyOnlyName().isEmpty()) {
                value = sAdapter.supply(wired.appSupplyOnlyName());
            } else if (BUILDERS.containsKey(id + "/" + wired.id())) {
                Method builder = BUILDERS.get(id + "/" + wired.id());
                value = builder.invoke(null, arguments(builder, builder.getAnnotation(Builder.class).id()));
            } else {
                value = sAdapter.supply(wired.id());
            }
            args[i] = value != null || !types[i].isPrimitive() ? value : primitiveDefault(types[i]);
        }
        return args;
    }

    private static Object primitiveDefault(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        return type == char.class ? (Object) (char) 0 : (Object) 0;
    }
}
