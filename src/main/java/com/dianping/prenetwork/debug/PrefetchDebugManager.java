/*
 * Holds debug-mode bookkeeping for prefetching and runs a debug workflow. The static side finds a
 * debug server host, either from the route or by reflection into debug manager classes. It also
 * persists a debug-open flag, starts an overlay debug service, and downloads an index config from
 * the debug host, whose mrnConf is handed to the provider's prefetchAssets. The singleton instance
 * records models, header entries, page names and request/response map pairs. When an activity
 * resumes with models recorded, the current batch and counter are archived and the static
 * pageChanged flag is raised; the next startPage or recordParams consumes that flag and resets the
 * params for a new page. Most recording methods do nothing unless PrefetchManager's debugMode is
 * on.
 */
package com.dianping.prenetwork.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.dianping.prenetwork.PrefetchLogger;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchModel;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.AppProviderHolder;
import com.meituan.android.mrn.router.RouteInfo;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PrefetchDebugManager {

    /**
     * Lazily created by the synchronized getInstance.
     */
    public static PrefetchDebugManager instance;
    /**
     * Opened once by initStorage; setDebugOpen writes through it, so initStorage must have run
     * before setDebugOpen is called.
     */
    public static CIPStorageCenter storage;
    /**
     * In-memory copy of the persisted "debug_open" flag, read in initStorage and written by
     * setDebugOpen.
     */
    public static boolean debugOpen = false;

    /**
     * One archived model batch per resume; entries line up by position with indexHistory. Example:
     * two addModel calls and three increaseCounter(true) calls, then a resume, append a 2-model
     * list here and 3 to indexHistory.
     */
    public List<List<PrefetchModel>> modelHistory = new ArrayList<>();
    /**
     * Raw list of Integer counter values, one per archived batch in modelHistory.
     */
    public List indexHistory = new ArrayList();
    public int counter = 0;
    /**
     * Models added since the last archive; replaced by a fresh list, not cleared, so the archived
     * list object stays intact.
     */
    public List<PrefetchModel> currentModels = new ArrayList<>();
    public List<TimedNameEntry> visitedPages = new ArrayList<>();

    /**
     * Set only when a pending page change is consumed by startPage or recordParams.
     */
    public String currentPage = null;
    /**
     * Pairs moved in by flushParams; replaced with an empty list whenever a new page starts.
     */
    public List<Map> savedParams = new ArrayList<>();
    /**
     * Grows two maps per recordParams call, request first and response second.
     */
    public List<Map> pendingParams = new ArrayList<>();
    public List<TimedParamEntry> headerEntries = new ArrayList<>();
    /**
     * Static flag raised by the resume callback and cleared by whichever of startPage or
     * recordParams runs first afterwards.
     */
    public static boolean pageChanged = false;

    /**
     * A non-empty debug server on the route wins. Otherwise the provider's bundle key for the
     * route URI is passed to resolveDebugHost. A null router or URI passes null, which yields only
     * the default host.
     */
    public static String resolveHost(RouteInfo router) {
        String host = null;
        if (router != null && !TextUtils.isEmpty(router.getDebugServer())) {
            host = router.getDebugServer();
        } else {
            host = resolveDebugHost(router != null && router.getUri() != null ? PrefetchManager.getInstance().getProvider().getBundleKey(router.getUri()) : null);
        }
        return host;
    }

    public static synchronized PrefetchDebugManager getInstance() {
        if (instance == null) {
            instance = new PrefetchDebugManager();
        }

        return instance;
    }

    /**
     * Resolves the host by reflection. It first tries MRNDebugManagerImpl, with an instance from
     * the static create on IMRNDebugManager. If any step throws, it falls back to the static
     * INSTANCE of BundleDebugServerHostManager. The finally block then asks whichever class was
     * found for getDebugServerHost(host) and uses getDefaultDebugHost when that is empty. Every
     * failure is logged and leaves null.
     */
    public static String resolveDebugHost(String host) {
        String ret = null;
        Class clazz = null;
        Object instance = null;
        try {
            // reading a static field loads the debug manager interface
            String debugManagerTag = com.meituan.android.mrn.debug.interfaces.IMRNDebugManager.TAG;
            clazz = Class.forName("com.meituan.android.mrn.debug.MRNDebugManagerImpl");
            // create is invoked with a null target, so it must be a static method.
            Method create_func = com.meituan.android.mrn.debug.interfaces.IMRNDebugManager.class.getDeclaredMethod("create");
            instance = create_func.invoke(null);
        } catch (Exception e) {
            try {
                clazz = Class.forName("com.meituan.android.mrn.debug.BundleDebugServerHostManager");
                Field field = clazz.getField("INSTANCE");
                // INSTANCE is a static field, so the argument passed to get is ignored.
                instance = field.get(field);
            } catch (Exception exp) {
                PrefetchLogger.logException(exp);
            }
        } finally {
            try {
                // getDeclaredMethod only finds methods declared in the resolved class itself, not
                // inherited ones.
                Method getHost_Func = clazz.getDeclaredMethod("getDebugServerHost", String.class);
                Method getDefaultHost_Func = clazz.getDeclaredMethod("getDefaultDebugHost");

                // A null bundle key skips the per-bundle lookup and goes straight to the default
                // host.
                ret = host != null ? (String) getHost_Func.invoke(instance, host) : null;
                if (TextUtils.isEmpty(ret)) {
                    ret = (String) getDefaultHost_Func.invoke(instance);
                }
            } catch (Exception exp) {
                PrefetchLogger.logException(exp);
            }
        }

        return ret;
    }

    /**
     * Loads storage and restarts the service first, then registers the resume callback on the
     * singleton.
     */
    public static void init(Context context) {
        initDebugState(context);
        PrefetchDebugManager.getInstance().registerActivityCallbacks(context);
    }

    /**
     * Everything here is gated on debugMode. The service is restarted only if the persisted flag
     * was already on.
     */
    public static void initDebugState(Context context) {
        if (PrefetchManager.getInstance().debugMode) {
            initStorage(context);

            if (debugOpen) {
                startDebugService(context);
            }
        }
    }

    /**
     * The flag is loaded only on the first call; later changes go through setDebugOpen, which
     * updates memory and storage together.
     */
    public static void initStorage(Context context) {
        if (storage == null) {
            storage = CIPStorageCenter.instance(context, "prenetwork_debug", 2);
            debugOpen = storage.getBoolean("debug_open", false);
        }
    }

    /**
     * Without overlay permission, this opens the system permission screen and, for an Activity
     * context, shows a snackbar. The flag is not persisted in that case. With permission, the flag
     * is persisted as open and the service class is started by name; a failure there is only
     * printed.
     */
    public static void startDebugService(final Context context) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        if (!Settings.canDrawOverlays(context)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                SnackbarBuilder snackbarBuilder = new SnackbarBuilder((Activity) context, "请先打开悬浮窗权限", -1);

                snackbarBuilder.setDuration(17);
                snackbarBuilder.show();
            }
        } else {
            setDebugOpen(true);
            try {
                Intent intent = new Intent(context, Class.forName("com.dianping.pndebug.PrefetchDebugService"));
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads index.config from the resolved debug host and passes its data.mrnConf to the
     * provider's prefetchAssets. execute runs synchronously on the calling thread. Every exception
     * is swallowed, so any failure just means no asset prefetch.
     */
    public static void fetchIndexConfig(final Context context, final RouteInfo router, boolean homepage) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        try {
            String tunnelServer = resolveHost(router);
            if (context == null || TextUtils.isEmpty(tunnelServer) || router.getUri() == null) {
                return;
            }

            tunnelServer = tunnelServer.replaceFirst("https?://", "");
            final Uri uri = router.getUri();
            // Only on a homepage, a URI text that starts with "?" is prefixed, so "?a=1" becomes
            // "doraemon?a=1"; every other URI is passed unchanged.
            final Uri targetUri = homepage && uri.toString().startsWith("?") ? Uri.parse("doraemon" + uri.toString()) : uri;

            final String requestUrl = String.format(Locale.US, "http://%s/index.config", tunnelServer);
            AppProvider env = AppProviderHolder.getAppProvider();

            Uri indexURI = Uri.parse(requestUrl).buildUpon()
                    .appendQueryParameter("platform", "android")
                    .appendQueryParameter("appName", env.getAppName())
                    .build();
            Request request = new Request.Builder()
                    .url(indexURI.toString())
                    .get()
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();

            JSONObject responseJson = new JSONObject(response.body().string());

            // Both data and data.mrnConf must be JSON objects; if either is missing, nothing is
            // prefetched.
            if (responseJson.has("data")) {
                JSONObject data = responseJson.optJSONObject("data");
                if (data == null || !data.has("mrnConf")) {
                    return;
                }

                JSONObject mrnConf = data.optJSONObject("mrnConf");
                if (mrnConf == null) {
                    return;
                }

                PrefetchManager.getInstance().getProvider().prefetchAssets(context, mrnConf, tunnelServer, targetUri);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Persists immediately; needs storage to be opened by initStorage first.
     */
    public static void setDebugOpen(boolean open) {
        debugOpen = open;
        storage.setBoolean("debug_open", open);
    }

    public void recordHeader(String key, String value) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        headerEntries.add(new TimedParamEntry(key, value));
    }

    /**
     * Appends the pending maps to savedParams and starts an empty pending list.
     */
    public void flushParams() {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }
        savedParams.addAll(pendingParams);
        pendingParams = new ArrayList<>();

    }

    public void registerActivityCallbacks(Context context) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        // The application context must be an Application for this cast to succeed.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume with no recorded models leaves the counter and pageChanged untouched.
                if (currentModels.size() > 0) {
                    modelHistory.add(currentModels);
                    currentModels = new ArrayList<>();
                    indexHistory.add(counter);
                    counter = 0;
                    pageChanged = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    public void recordPageName(String pageName) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        visitedPages.add(new TimedNameEntry(pageName));
    }

    /**
     * Not gated on debugMode. It always discards pending params, but resets currentPage and
     * savedParams only when a page change is pending.
     */
    public void startPage(String pageName) {
        pendingParams = new ArrayList<>();

        if (pageChanged) {
            pageChanged = false;
            currentPage = pageName;
            savedParams = new ArrayList<>();
        }
    }

    /**
     * If a page change is pending, all params are reset for the new page before this pair is
     * added, keeping pendingParams as request/response pairs.
     */
    public void recordParams(String pageName, Map requestParams, Map responseParams) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        if (pageChanged) {
            pageChanged = false;
            currentPage = pageName;
            savedParams = new ArrayList<>();
            pendingParams = new ArrayList<>();
        }

        pendingParams.add(requestParams);
        pendingParams.add(responseParams);
    }

    public void addModel(PrefetchModel model) {
        if (!PrefetchManager.getInstance().debugMode) {
            return;
        }

        currentModels.add(model);
    }

    /**
     * Not gated on debugMode; only true calls count. The value is archived and reset to 0 on the
     * next resume that has models.
     */
    public void increaseCounter(boolean increase) {
        if (increase) {
            counter++;
        }
    }

    /**
     * The timestamp is taken when the entry is constructed. Being an inner class, each entry holds
     * a reference to its manager.
     */
    public class TimedNameEntry {
        public long timestamp = System.currentTimeMillis();
        public String name;

        public TimedNameEntry(String name) {
            this.name = name;
        }
    }

    /**
     * Header key/value stamped with its construction time.
     */
    public class TimedParamEntry {
        public long timestamp = System.currentTimeMillis();
        public String key;
        public String value;

        public TimedParamEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
