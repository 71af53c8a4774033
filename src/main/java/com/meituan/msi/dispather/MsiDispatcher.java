/*
 * Runs one container's MSI calls. invoke turns a scope, name and JSON params into an ApiBean,
 * finds the ApiInvocation through ApiManager, converts and checks the params, then calls the API
 * method by reflection on the current thread or the main thread. Every failure before or during
 * the call answers through the bean, which passes on only its first answer. The same object is its
 * own EventDispatcher and keeps the modules. It forwards lifecycle and container events to
 * ApiManager first and then to the modules, and it routes activity results back by request code to
 * the bean that started them. Until onCreate runs the module list is empty, so those events reach
 * only ApiManager.
 */
package com.meituan.msi.dispather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.api.ApiDefinition;
import com.meituan.msi.api.ApiInvocation;
import com.meituan.msi.api.ApiManager;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.ErrorCodes;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.bean.MsiException;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.context.PermissionResultCallback;
import com.meituan.msi.lifecycle.Lifecycle2;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.module.ApiModule;
import com.meituan.msi.privacy.permission.PermissionGuard;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The MSI dispatcher of one container. A call by (scope, name, params) finds the class that
 * ServiceLoader registers for it, runs the annotated method with the parsed params and answers
 * with the method's response or error. Events from APIs and modules go to the container's
 * listeners.
 */
public class MsiDispatcher extends EventDispatcher {
    /**
     * Codes used in error answers: bad params, no matching API, and failures while running.
     */
    public static final int CODE_PARAM_ERROR = 400;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_INTERNAL_ERROR = 500;

    /**
     * One shared Gson that turns request args into each API's request class.
     */
    public static final Gson GSON = new Gson();

    /**
     * An API that needs the container it serves; told before each of its calls.
     */
    public interface ContainerAware {
        void attachContainer(ApiContext apiContext);
    }

    public final ApiContext apiContext;
    public final ContainerInfo containerInfo;
    public final ApiManager apiManager;
    /**
     * Filled by onCreate with the modules that initialized, in load order; cleared by onDestroy.
     */
    public final List<ApiModule> modules = new ArrayList<>();
    /**
     * Calls waiting for an activity result, keyed by request code; ApiBean.startActivityForResult
     * fills it and onActivityResult empties it.
     */
    public final SparseArray<ApiBean> pendingResults = new SparseArray<>();
    /**
     * Moves calls whose definition asks for the UI thread onto the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MsiDispatcher(ApiContext apiContext, ContainerInfo containerInfo) {
        this.apiContext = apiContext;
        this.containerInfo = containerInfo;
        this.apiManager = new ApiManager(null, null);
    }

    public ApiContext getApiContext() {
        return apiContext;
    }

    public ContainerInfo getContainerInfo() {
        return containerInfo;
    }

    public EventDispatcher getEventDispatcher() {
        return this;
    }

    /**
     * Steps run in order: build the request, parse the JSON, find the invocation, convert to the
     * request class, check annotated fields, then run. Each failure answers through the bean and
     * returns, so the callback gets at most one answer.
     */
    public void invoke(String scope, String name, String params, IEventListener<ApiResponse<?>> callback) {
        ApiRequest<Object> request = new ApiRequest<>();
        // An empty or null scope becomes "default", the same scope EventDispatcher uses when none
        // is given.
        request.scope = TextUtils.isEmpty(scope) ? "default" : scope;
        request.name = name;
        request.source = containerInfo == null ? null : containerInfo.type;
        request.containerContext = this;
        final ApiBean bean = new ApiBean(request, this, callback);
        try {
            // Empty or null params become JsonNull rather than an error; malformed JSON answers
            // 400 before any lookup.
            request.args = TextUtils.isEmpty(params) ? JsonNull.INSTANCE : JsonParser.parseString(params);
        } catch (Exception e) {
            bean.onError(CODE_PARAM_ERROR, "invalid params: " + e.getMessage(), ErrorCodes.ofCode(CODE_PARAM_ERROR));
            return;
        }
        final ApiInvocation invocation;
        try {
            // findApiInvocation may throw MsiException, whose own code and message become the
            // answer.
            invocation = apiManager.findApiInvocation(request);
        } catch (MsiException e) {
            bean.onError(e.getCode(), e.getMessage(), null);
            return;
        }
        // No match answers 404; e.g. scope "" and name "foo" gives "api not found: default.foo".
        if (invocation == null) {
            bean.onError(CODE_NOT_FOUND, "api not found: " + request.scope + "." + name, ErrorCodes.ofCode(CODE_NOT_FOUND));
            return;
        }
        ApiDefinition definition = invocation.definition;
        Object param = null;
        // APIs without a request class skip conversion and checks and get a null param.
        if (definition.requestClass != null) {
            try {
                param = GSON.fromJson(request.args, definition.requestClass);
            } catch (Exception e) {
                bean.onError(CODE_PARAM_ERROR, "invalid params: " + e.getMessage(), ErrorCodes.ofCode(CODE_PARAM_ERROR));
                return;
            }
            // Checks see both the raw JSON and the parsed object, so a key missing from the JSON
            // counts as absent even when the field has a default.
            String invalid = checkParams(request.args, param);
            if (invalid != null) {
                bean.onError(CODE_PARAM_ERROR, invalid, ErrorCodes.ofCode(CODE_PARAM_ERROR));
                return;
            }
        }
        request.params = param;
        // Kept on the bean so onActivityResult can later reach the API instance that started an
        // activity.
        bean.apiInstance = invocation.instance;
        final Object finalParam = param;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invokeMethod(invocation, finalParam, bean);
            }
        };
        // A UI-thread call made from a background thread is posted and runs later; in every other
        // case it runs synchronously inside invoke.
        if (definition.onUiThread && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(call);
        } else {
            call.run();
        }
    }

    /**
     * Returns the first broken rule of the params' @MsiParamChecker fields, or null.
     */
    public static String checkParams(JsonElement args, Object param) {
        // A null param means no request class, so there is nothing to check.
        if (param == null) {
            return null;
        }
        // Non-object args such as JsonNull or an array count as empty, so every required field is
        // then missing.
        JsonObject json = args != null && args.isJsonObject() ? args.getAsJsonObject() : new JsonObject();
        // getFields covers only public fields, inherited public ones included.
        for (Field field : param.getClass().getFields()) {
            MsiParamChecker checker = field.getAnnotation(MsiParamChecker.class);
            if (checker == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(param);
            } catch (IllegalAccessException e) {
                // An unreadable field is skipped rather than failing the call.
                continue;
            }
            // Present means the key exists with a non-null JSON value; {"url":null} is not
            // present.
            boolean present = json.has(field.getName()) && !json.get(field.getName()).isJsonNull();
            // A required primitive field boxes to a non-null value, so only a missing key makes it
            // fail; e.g. required url with {"url":null} returns "param url is required".
            if (checker.required() && (!present || value == null)) {
                return "param " + field.getName() + " is required";
            }
            // Only numbers that came from the JSON are range-checked; e.g. with max 10 a value of
            // 12 fails, but a missing numeric field keeps its default unchecked.
            if (present && value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (number < checker.min() || number > checker.max()) {
                    return "param " + field.getName() + " is out of range [" + checker.min() + ", " + checker.max() + "]";
                }
            }
        }
        return null;
    }

    /**
     * Fills each method parameter by type: one that accepts the bean gets the bean, MsiApiContext
     * gets a new wrapper of it, and any other gets the parsed param. The bean check comes first,
     * so a parameter typed Object or ApiContext gets the bean, not the param.
     */
    public void invokeMethod(ApiInvocation invocation, Object param, ApiBean bean) {
        Method method = invocation.definition.method;
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(bean)) {
                args[i] = bean;
            } else if (types[i] == MsiApiContext.class) {
                args[i] = new MsiApiContext(bean);
            } else {
                args[i] = param;
            }
        }
        // Runs before each call, so the instance holds this dispatcher's context when its method
        // runs.
        if (invocation.instance instanceof ContainerAware) {
            ((ContainerAware) invocation.instance).attachContainer(apiContext);
        }
        try {
            // A non-null return answers as success unless the method already answered; a void or
            // null-returning method must answer through the bean itself.
            Object result = method.invoke(invocation.instance, args);
            // APIs that return their answer instead of reporting it.
            if (result != null && !bean.answered) {
                bean.onSuccess(result);
            }
        } catch (InvocationTargetException e) {
            // The API's own exception is unwrapped: an MsiException keeps its code, and any other
            // becomes 500 with the exception's text.
            Throwable cause = e.getCause();
            MsiLog.log("api " + invocation.definition.getKey() + " failed: " + MsiLog.getStackTraceString(cause));
            if (cause instanceof MsiException) {
                bean.onError(((MsiException) cause).getCode(), cause.getMessage(), null);
            } else {
                bean.onError(CODE_INTERNAL_ERROR, String.valueOf(cause), ErrorCodes.of(CODE_INTERNAL_ERROR));
            }
        } catch (Exception e) {
            // Reflection failures other than a thrown API exception, such as wrong argument types,
            // also answer 500.
            bean.onError(CODE_INTERNAL_ERROR, String.valueOf(e), ErrorCodes.of(CODE_INTERNAL_ERROR));
        }
    }

    /**
     * Creates the modules ServiceLoader registers under ApiModule (one it cannot create is left
     * out) and starts the container's lifecycle.
     */
    public void onCreate() {
        Context context = apiContext == null ? null : apiContext.getContext();
        // All modules share one bean with no request and no listener, so what they answer through
        // it is only logged, and after its first answer later ones are dropped.
        ApiBean containerBean = new ApiBean(null, this, null);
        for (ApiModule module : ServiceLoader.loadInstances(ApiModule.class, null)) {
            try {
                module.setBean(containerBean);
                module.initialize(context, this);
                // A module is kept only after setBean and initialize both succeed, so lifecycle
                // calls skip modules that failed.
                modules.add(module);
            } catch (Throwable e) {
                MsiLog.log("module init failed: " + MsiLog.getStackTraceString(e));
            }
        }
        // ApiManager gets onCreate after every module has initialized and before the modules'
        // Lifecycle2 onCreate.
        apiManager.onCreate();
        for (ApiModule module : modules) {
            if (module instanceof Lifecycle2) {
                ((Lifecycle2) module).onCreate();
            }
        }
    }

    public void onResume() {
        // Resume and pause both reach ApiManager first, then the Lifecycle2 modules in load order.
        apiManager.onResume();
        for (ApiModule module : modules) {
            if (module instanceof Lifecycle2) {
                ((Lifecycle2) module).onResume();
            }
        }
    }

    public void onPause() {
        apiManager.onPause();
        for (ApiModule module : modules) {
            if (module instanceof Lifecycle2) {
                ((Lifecycle2) module).onPause();
            }
        }
    }

    public void onDestroy() {
        // Afterwards modules are released and both lists cleared, so later events reach no
        // listener and later lifecycle calls reach no module.
        apiManager.onDestroy();
        Context context = apiContext == null ? null : apiContext.getContext();
        for (ApiModule module : modules) {
            if (module instanceof Lifecycle2) {
                ((Lifecycle2) module).onDestroy();
            }
            // release runs for every module, Lifecycle2 or not, after its onDestroy.
            module.release(context);
        }
        modules.clear();
        eventListeners.clear();
    }

    /**
     * Container events such as "onConfigurationChanged", for the APIs and modules that listen.
     */
    public void dispatchContainerEvent(String event, Object param) {
        // APIs hear a container event before modules do.
        apiManager.dispatchEvent(event, param);
        for (ApiModule module : modules) {
            if (module instanceof IContainerEvent) {
                ((IContainerEvent) module).dispatchEvent(event, param);
            }
        }
    }

    public void addPendingResult(int requestCode, ApiBean bean) {
        pendingResults.put(requestCode, bean);
    }

    /**
     * Hands an activity result to the API that started it, through its
     * onActivityResult(int, Intent, ApiBean). Returns false when no call waits for requestCode.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ApiBean bean = pendingResults.get(requestCode);
        // An unknown code returns false, telling the caller that no MSI call took the result.
        if (bean == null) {
            return false;
        }
        // Removed before the handler runs, so each registered code is delivered once.
        pendingResults.remove(requestCode);
        Object instance = bean.apiInstance;
        try {
            // Found by reflection as a public onActivityResult(int, Intent, ApiBean); resultCode
            // fills the int, not requestCode.
            Method method = instance.getClass().getMethod("onActivityResult", int.class, Intent.class, ApiBean.class);
            method.invoke(instance, resultCode, data, bean);
        } catch (NoSuchMethodException e) {
            MsiLog.log("no onActivityResult in " + instance.getClass().getName());
            // No handler answers 500 at once; the bean still drops this answer if the call was
            // already answered.
            bean.onError(CODE_INTERNAL_ERROR, "no onActivityResult in " + instance.getClass().getName(), ErrorCodes.of(CODE_INTERNAL_ERROR));
        } catch (Exception e) {
            MsiLog.log("onActivityResult failed: " + MsiLog.getStackTraceString(e));
            // Any other failure from the handler answers 500 only when the call has not answered
            // yet.
            if (!bean.answered) {
                bean.onError(CODE_INTERNAL_ERROR, String.valueOf(e), ErrorCodes.of(CODE_INTERNAL_ERROR));
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, String sceneToken, PermissionResultCallback callback) {
        // Passes PermissionGuard's result on to MSI's callback with null as data; with a null
        // callback the result is dropped.
        PermissionGuard.getInstance().requestMtPermissions(activity, permissions, sceneToken, new PermissionGuard.PermissionRequest() {
            @Override
            public void onResult(String token, String[] permissions, int[] results) {
                if (callback != null) {
                    callback.onResult(token, permissions, results, null);
                }
            }
        });
    }
}
