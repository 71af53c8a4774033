package com.squareup.picasso;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.squareup.picasso.load.data.c_2;
import com.squareup.picasso.model.e_2;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the image loader: Picasso.with(context) starts a request (load: URL, resource or Uri; loadFile: file path)
 * whose RequestCreator loads it through Glide into an ImageView or a target. Every result also reaches the global
 * listener, which hands load data to the reporter set with setImageDataReporter().
 */
public class Picasso {

    /**
     * Where a loaded image came from.
     */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static volatile Context appContext;
    private static volatile ImageDataReporter reporter;
    private static volatile c_2 dataLoader;
    private static volatile e_2 loaderConfig;
    private static volatile boolean memoryCallbacksRegistered;
    private static volatile RequestManager requestManager;

    /**
     * Start times of the loads in flight, by model, for the reports of the global listener.
     */
    static final Map<Object, Long> loadStarts = new ConcurrentHashMap<>();

    /**
     * Called on every load result after the per-request listeners; it reports the load to the global reporter.
     */
    @SuppressWarnings("rawtypes")
    public static final com.bumptech.glide.request.RequestListener globalRequestListener =
            new com.bumptech.glide.request.RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target,
                        boolean isFirstResource) {
                    ImageDataReporter current = reporter;
                    LoadMetrics metrics = metricsOf(model, false);
                    if (current != null && metrics != null) {
                        metrics.setError(e);
                        current.onLoadError(metrics.toErrorMap(), metrics.toFullMap());
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model,
                        com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache,
                        boolean isFirstResource) {
                    ImageDataReporter current = reporter;
                    LoadMetrics metrics = metricsOf(model, true);
                    if (current != null && metrics != null) {
                        current.reportImageData(metrics.toBasicMap(), metrics.toFullMap());
                    }
                    return false;
                }
            };

    private static LoadMetrics metricsOf(Object model, boolean success) {
        if (model == null) {
            return null;
        }
        Long start = loadStarts.remove(model);
        LoadMetrics metrics = new LoadMetrics();
        metrics.originalUrl = String.valueOf(model);
        metrics.success = success;
        metrics.t7EndRequestImageTime = System.currentTimeMillis();
        if (start != null) {
            metrics.t1StartRequestImageTime = start;
            metrics.t2StartRequestCacheTime = start;
            metrics.totalDuration = metrics.t7EndRequestImageTime - start;
        }
        return metrics;
    }

    /**
     * One request manager for the whole app, always started: loads are not tied to an Activity's lifecycle.
     */
    static RequestManager requestManager() {
        if (requestManager == null) {
            synchronized (Picasso.class) {
                if (requestManager == null) {
                    requestManager = new RequestManager(appContext, new Lifecycle() {
                        @Override
                        public void addListener(LifecycleListener listener) {
                            listener.onStart();
                        }
                    }, new RequestManagerTreeNode() {
                        @Override
                        public Set<RequestManager> getDescendants() {
                            return Collections.emptySet();
                        }
                    });
                }
            }
        }
        return requestManager;
    }

    final Context context;

    Picasso(Context context) {
        this.context = context;
    }

    /**
     * The loader for the given context.
     */
    public static Picasso with(Context context) {
        U(context);
        return new Picasso(context);
    }

    /**
     * Initialises the loader with the application context.
     */
    public static void U(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Glide.get(appContext);
        }
    }

    /**
     * Lets the memory cache follow the system's memory warnings.
     */
    public static void X(Context context) {
        U(context);
        if (appContext == null || memoryCallbacksRegistered) {
            return;
        }
        memoryCallbacksRegistered = true;
        appContext.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                Glide.get(appContext).trimMemory(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                Glide.get(appContext).clearMemory();
            }
        });
    }

    /**
     * Sets the custom data loader of the app, if any.
     */
    public static void s0(c_2 loader) {
        dataLoader = loader;
    }

    /**
     * Sets the loader configuration of the app, if any.
     */
    public static void r0(e_2 config) {
        loaderConfig = config;
    }

    /**
     * Sets the global image data reporter.
     */
    public static void setImageDataReporter(ImageDataReporter imageDataReporter) {
        reporter = imageDataReporter;
    }

    /**
     * Loads a URL (or a local path).
     */
    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    /**
     * Loads a drawable resource.
     */
    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, resourceId);
    }

    /**
     * Loads a Uri.
     */
    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    /**
     * Loads a file by its path.
     */
    public RequestCreator loadFile(String path) {
        return new RequestCreator(this, path == null ? null : new File(path));
    }
}
