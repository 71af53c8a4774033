/*
 * Base presenter that stores only a dynamic proxy of the view. attachView builds the proxy over
 * the interfaces the view's class declares, and the proxy's handler reaches the real view through
 * a WeakReference. Proxied calls, and runnables passed to post or postIfAttached, are skipped once
 * the presenter is destroyed or the view is collected. postOnUiThread and postIfAttached move work
 * to the main thread through one shared static Handler.
 */
package com.meituan.passport.onekeylogin.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.meituan.passport.utils.ArrayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

public abstract class ViewPresenter<VIEW> implements Presenter<VIEW> {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean destroyed = false;
    public VIEW view;
    public ViewInvocationHandler proxyHandler;
    public boolean attached = false;
    public Activity activity;

    public ViewPresenter(VIEW view) {
        attachView(view);
    }

    @CallSuper
    @Override
    public void destroy() {
        // The activity is held only when requiresActivity is true, and is released here. The
        // destroyed flag alone makes the proxy stop forwarding calls.
        destroyed = true;
        if (requiresActivity()) {
            activity = null;
        }
    }

    /**
     * Subclasses return true to have attachView store the view's Activity and destroy clear it.
     */
    public boolean requiresActivity() {
        return false;
    }

    /**
     * An Activity view is returned as is; a support or framework Fragment yields its host
     * Activity, which may be null; anything else gives null.
     */
    public final Activity getActivityFromView(VIEW view) {
        if (view != null) {
            if (view instanceof Activity) {
                return (Activity) view;
            } else if (view instanceof Fragment) {
                return ((Fragment) view).getActivity();
            } else if (view instanceof android.app.Fragment) {
                return ((android.app.Fragment) view).getActivity();
            }
        }
        return null;
    }

    /**
     * Collects only interfaces declared directly on the class and on each superclass, not those
     * the interfaces extend. Repeats are possible, and getUniqueInterfaces removes them.
     */
    public final Class<?>[] getAllInterfaces(Class<?> clazz) {
        Class<?>[] interfaces = clazz.getInterfaces();
        if (clazz.getSuperclass() != null) {
            Class<?>[] superClsInterfaces = getAllInterfaces(clazz.getSuperclass());
            if (superClsInterfaces != null) {
                interfaces = ArrayUtils.concatArrays(interfaces, superClsInterfaces);
            }
        }
        return interfaces;
    }

    /**
     * Proxy rejects an interface listed twice. The HashSet gives each interface once, in no fixed
     * order.
     */
    public final Class<?>[] getUniqueInterfaces(Class<?> clazz) {
        Class<?>[] interfaces = getAllInterfaces(clazz);
        HashSet<Class<?>> set = new HashSet<>(Arrays.asList(interfaces));
        return set.toArray(new Class<?>[0]);
    }

    public VIEW getView() {
        System.out.println(view);
        return view;
    }

    /**
     * With checkIfAttached false the runnable runs even when inactive. Off the main thread it is
     * posted; on it, it runs synchronously.
     */
    public void postOnUiThread(Runnable runnable, boolean checkIfAttached) {
        if (checkIfAttached) {
            if (!isActive()) {
                return;
            }
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 检查是否处于活动状态，如果不是则不执行 runnable
     */
    public void postIfAttached(Runnable runnable) {
        if (!isActive()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            // 在主线程时延迟 100ms 执行
            mainHandler.postDelayed(runnable, 100);
        }
    }

    @SuppressWarnings("unchecked")
    @CallSuper
    public void attachView(@NonNull VIEW view) {
        this.attached = true;
        if (requiresActivity()) {
            this.activity = getActivityFromView(view);
        }
        // The handler holds the view only weakly. this.view becomes a proxy over the view class's
        // unique interfaces, so VIEW must be one of them for the unchecked cast to hold where the
        // view is used.
        this.proxyHandler = new ViewInvocationHandler(view);
        this.view = (VIEW) Proxy.newProxyInstance(
                getClass().getClassLoader(),
                getUniqueInterfaces(view.getClass()),
                proxyHandler);
    }

    /**
     * Active requires that attachView has run, destroy has not been called, and the weakly held
     * view still exists.
     */
    public boolean isActive() {
        return attached && !destroyed && proxyHandler != null && proxyHandler.isViewAlive(proxyHandler);
    }

    public void post(Runnable runnable) {
        postOnUiThread(runnable, true);
    }

    public class ViewInvocationHandler implements InvocationHandler {
        public final WeakReference<VIEW> viewRef;

        public ViewInvocationHandler(VIEW view) {
            viewRef = new WeakReference<>(view);
        }

        public boolean isViewAlive(ViewInvocationHandler handler) {
            return handler.hasLiveView();
        }

        public final boolean hasLiveView() {
            return viewRef != null && viewRef.get() != null;
        }

        /**
         * Forwards to the real view only while active. Otherwise, or if the view was collected,
         * the call is dropped and null is returned, which fits LoginView's void methods.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (isActive()) {
                VIEW view = viewRef.get();
                if (view != null) {
                    return method.invoke(view, args);
                }
            }
            System.out.println("ignore method call:" + method.getName());
            return null;
        }
    }
}
