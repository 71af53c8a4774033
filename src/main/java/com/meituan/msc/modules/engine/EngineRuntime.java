/*
 * The concrete engine; it is its own runtime. It hands out JS module objects built with
 * java.lang.reflect.Proxy. Each call of an interface method on such an object is appended to
 * jsCalls as a JSCall, logged and answered with null. Calls of Object methods are answered on the
 * spot.
 */
package com.meituan.msc.modules.engine;

import com.meituan.msc.jse.bridge.JavaScriptModule;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running engine. With no JS engine in this build, a call to a JS module is recorded in
 * jsCalls (module, method, args) and goes no further.
 */
public class EngineRuntime extends Engine {
    public static class JSCall {
        public final String module;
        public final String method;
        public final Object[] args;

        public JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return module + "." + method + Arrays.toString(args);
        }
    }

    public final List<JSCall> jsCalls = new CopyOnWriteArrayList<>();
    public boolean launchPathEnabled = true;

    public EngineRuntime(String appId) {
        // The id is set on the field, not through setAppId, so no module is updated here.
        this.appId = appId;
    }

    @Override
    public EngineRuntime getRuntime() {
        return this;
    }

    public boolean isLaunchPathEnabled() {
        return launchPathEnabled;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleClass) {
        // Each call makes a new proxy, so two proxies for the same interface are different objects
        // and not equal.
        return (T) Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // hashCode and equals go by identity; toString and any other Object method return
                // the interface's simple name.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return moduleClass.getSimpleName();
                    }
                }
                // A no-argument call has null args, which is stored as an empty array, so the call
                // prints as, for example, "Name.method[]".
                JSCall call = new JSCall(moduleClass.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                jsCalls.add(call);
                MSCLogger.d("EngineRuntime", appId, "js call", call);
                // Returning null limits module methods to void or object return types; with a
                // primitive return type the proxy would throw NullPointerException.
                return null;
            }
        });
    }
}
