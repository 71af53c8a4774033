/*
 * Holds one lazily created API implementation object per class, keyed by class name, and resolves
 * each request to one of them. findApiInvocation looks up the registered definition and may swap
 * it for its parent definition. It then checks the request source and the activity state, and
 * creates or reuses the instance before wrapping it in an ApiInvocation. Every other method passes
 * a host event on to the stored instances: container events to IContainerEvent implementers, page
 * lifecycle to Lifecycle2 implementers, and per-request API events to the callbacks that
 * LifecycleProvider implementers expose. Only instances already created through findApiInvocation
 * receive these events.
 */
package com.meituan.msi.api;

import androidx.lifecycle.Lifecycle;

import com.meituan.msi.bean.MsiException;
import com.meituan.msi.bean.ResultCode;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.dispather.IContainerEvent;
import com.meituan.msi.lifecycle.Lifecycle2;
import com.meituan.msi.lifecycle.LifecycleCallbacks;
import com.meituan.msi.lifecycle.LifecycleEventListener2;
import com.meituan.msi.lifecycle.LifecycleProvider;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.util.StateUtils;
import com.meituan.msi.view.ContainerViewHost;
import com.meituan.msi.view.MsiNativeViewApi;
import com.meituan.msi.view.ViewContext;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiManager extends LifecycleCallbacks implements Lifecycle2, IContainerEvent {
    /**
     * Keyed by the implementation's Class.getName(). Entries are added on first lookup and never
     * removed here, so each instance lives as long as this manager.
     */
    public final Map<String, Object> apiInstances = new ConcurrentHashMap<>();
    public final ContainerViewHost viewHost;
    public final ViewContext containerView;

    /**
     * containerView may be null, in which case it is never pushed to native view APIs.
     */
    public ApiManager(ContainerViewHost viewHost, ViewContext containerView) {
        this.viewHost = viewHost;
        this.containerView = containerView;
    }

    @Override
    public void dispatchEvent(String event, Object param) {
        // Map iteration order is unspecified, so the order in which instances see an event is
        // unspecified too.
        for (Object instance : apiInstances.values()) {
            if (instance instanceof IContainerEvent) {
                ((IContainerEvent) instance).dispatchEvent(event, param);
            }
        }
    }

    @Override
    public boolean shouldIntercept(int reqId, ResultCode resultCode) {
        // Returns true at the first provider whose callbacks intercept, and providers after it are
        // not asked. Because the map order is unspecified, which providers are skipped can vary.
        // Providers that return null callbacks are passed over.
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null && lifecycleCallbacks.shouldIntercept(reqId, resultCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onApiBegin(int reqId, ResultCode resultCode) {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiBegin(reqId, resultCode);
                }
            }
        }
    }

    @Override
    public void onApiFinish(int reqId, ResultCode resultCode) {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiFinish(reqId, resultCode);
                }
            }
        }
    }

    @Override
    public void onApiPause(int reqId, ResultCode resultCode) {
        // A LifecycleProvider takes precedence, so an instance that is both receives only its
        // callbacks. A plain LifecycleEventListener2 receives just the request id, without the
        // result code.
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiPause(reqId, resultCode);
                }
            } else if (instance instanceof LifecycleEventListener2) {
                ((LifecycleEventListener2) instance).onApiPause(reqId);
            }
        }
    }

    @Override
    public void onApiResume(int reqId, ResultCode resultCode) {
        // Same dispatch rule as onApiPause: providers first, otherwise the listener with the
        // request id only.
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiResume(reqId, resultCode);
                }
            } else if (instance instanceof LifecycleEventListener2) {
                ((LifecycleEventListener2) instance).onApiResume(reqId);
            }
        }
    }

    @Override
    public void onApiError(int reqId, ResultCode resultCode) {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiError(reqId, resultCode);
                }
            }
        }
    }

    @Override
    public void onApiCancel(int reqId, ResultCode resultCode) {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof LifecycleProvider) {
                LifecycleCallbacks lifecycleCallbacks = ((LifecycleProvider) instance).getLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onApiCancel(reqId, resultCode);
                }
            }
        }
    }

    public <T> ApiInvocation findApiInvocation(ApiRequest<T> request) throws MsiException {
        // The registry is initialized before any lookup. The key is the scope string directly
        // followed by the name, and the request source is passed along.
        ApiRegistry.ensureInitialized();
        ApiDefinition apiDefinition = ApiRegistry.findApiDefinition(request.getScope() + request.getName(), request.getSource());
        if (apiDefinition != null) {
            ApiDefinition implDefinition = null;
            // prefer a definition whose instance already exists, the parent's if needed
            boolean usingParent = false;
            // Example: for definition D with parent P, an existing D instance picks D. Otherwise
            // an existing P instance picks P with usingParent true. Otherwise the next check may
            // still pick P.
            if (apiInstances.containsKey(apiDefinition.apiClass.getName())) {
                implDefinition = apiDefinition;
            } else if (apiDefinition.parent != null && apiInstances.containsKey(apiDefinition.parent.apiClass.getName())) {
                implDefinition = apiDefinition.parent;
                usingParent = true;
            }

            if (implDefinition == null && apiDefinition.parent != null && StateUtils.isActive(apiDefinition.state)) {
                // no instance yet: switch to the parent when the state allows it
                implDefinition = apiDefinition.parent;
                usingParent = true;
            }
            // When no rule chose a definition, the requested one is kept and its instance is
            // created below.
            if (implDefinition != null) {
                apiDefinition = implDefinition;
            }
            Set<String> allowedSources = apiDefinition.allowedSources;
            // A null set means any source is allowed. The check uses the chosen definition, so the
            // parent's set applies when the parent was picked. A rejected source yields null, not
            // an exception.
            if (allowedSources != null && !allowedSources.contains(request.getSource())) {
                //api定义安全的source
                return null;
            }
            //判断当前activity是否有效
            if (apiDefinition.requiresActivity) {
                boolean hasActivity = false;
                ApiContext apiContext = request.getContainerContext().getApiContext();
                if (apiContext != null && apiContext.getActivity() != null) {
                    Lifecycle.State state = apiContext.getLifecycleState();
                    // DESTROYED and INITIALIZED fail isAtLeast(CREATED), while CREATED, STARTED
                    // and RESUMED pass.
                    if (state != null && state.isAtLeast(Lifecycle.State.CREATED)) {
                        hasActivity = true;
                    }
                }
                // Thrown before the try block, so it reaches the caller instead of being logged
                // and turned into null.
                if (!hasActivity) {
                    //当前activity无效时，返回fallbackValue
                    throw new NoActivityException("no activity attached, api " + request.getName() + " returns fallback value");
                }
            }

            try {
                String className = apiDefinition.apiClass.getName();
                Object instance = apiInstances.get(className);
                if (instance == null) {
                    // Class.newInstance needs an accessible no-argument constructor, and any
                    // failure falls to the catch below. Once stored, the instance is reused by
                    // later lookups of the same class name.
                    instance = apiDefinition.apiClass.newInstance();
                    apiInstances.put(className, instance);
                }

                // The host is set on every lookup, not only on creation. The view context is left
                // as is when this manager has none.
                if (instance instanceof MsiNativeViewApi) {
                    ((MsiNativeViewApi) instance).setViewHost(viewHost);
                    if (containerView != null) {
                        ((MsiNativeViewApi) instance).setViewContext(containerView);
                    }
                }

                // usingParent tells the invocation whether the parent definition replaced the
                // requested one.
                return new ApiInvocation(instance, apiDefinition, usingParent);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while creating or configuring the instance is logged as a negative
                // response with error code 9994, and the caller gets null instead of an exception.
                MsiLog.logApiResponse(ApiResponse.negativeResponse(null, e, ApiResponse.ResponseType.callbackValue, ErrorCodes.build(9994)));
                return null;
            }
        }
        // Reached when the registry has no definition for this scope, name and source.
        return null;
    }

    @Override
    public void onCreate() {
        // Page lifecycle events go only to Lifecycle2 implementers, whether or not they are also
        // LifecycleProviders.
        for (Object instance : apiInstances.values()) {
            if (instance instanceof Lifecycle2) {
                ((Lifecycle2) instance).onCreate();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof Lifecycle2) {
                ((Lifecycle2) instance).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof Lifecycle2) {
                ((Lifecycle2) instance).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (Object instance : apiInstances.values()) {
            if (instance instanceof Lifecycle2) {
                ((Lifecycle2) instance).onResume();
            }
        }
    }

    public Object getApiInstance(String className) {
        // Returns null for a class not yet instantiated by findApiInvocation. The key must be the
        // fully qualified name from Class.getName().
        return apiInstances.get(className);
    }
}
