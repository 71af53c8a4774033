/*
 * Builds and caches the Retrofit service proxies used to fetch Horn configs, and sends fetch tasks
 * to batch or single workers. Four HornService variants (shark or not, primary or backup) and one
 * IHorn3Service are each created at most once under the instance lock by createServiceWithOptions.
 * That method picks a call factory and base URL from the global configuration and from the
 * switches that loadConfig reads out of the stored "horn_refactor" record. The switches start
 * null, and the first getter that finds its own switch null loads all four at once. dispatchBatch
 * and dispatchRequest route each task by whether the repository marks its type as shark.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn2.storage.ConfigRecord;
import com.meituan.android.common.horn2.storage.HornStorage;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HornServiceController {

    /**
     * The service fields are volatile so that the double-checked reads outside the lock see a
     * fully built proxy. Each one is written only once, while holding this.
     */
    @GuardedBy("this") public volatile HornService service;
    @GuardedBy("this") public volatile HornService backupService;
    @GuardedBy("this") public volatile HornService sharkService;
    @GuardedBy("this") public volatile HornService sharkBackupService;
    @GuardedBy("this") public volatile IHorn3Service horn3Service;

    /**
     * Null means the switch is not loaded yet. loadConfig assigns all four on every path, so a
     * getter never unboxes null once it has run.
     */
    public Boolean sharkEnabled;
    public Boolean retryEnabled;
    public Boolean horn3SharkEnabled;
    public Integer batchType;

    public final HornRepository repository;
    public final HornStorage storage;
    public final HornLogger logger = new HornLogger("HornServiceController", 3);

    /**
     * One interceptor instance is shared by every Retrofit this controller builds. It delegates to
     * interceptMock so tests can call the redirect logic directly.
     */
    public final com.sankuai.meituan.retrofit2.Interceptor mockInterceptor = new com.sankuai.meituan.retrofit2.Interceptor() {
        @Override
        public com.sankuai.meituan.retrofit2.raw.RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain)
                throws IOException {
            return interceptMock(chain);
        }
    };

    /**
     * This field is static and replaceable, and it decides the call factory and builder setup for
     * shark services. A replacement affects only services created after it, because cached proxies
     * keep what they were built with. The default configureBuilder is empty, so shark services
     * built with it do not install the mock interceptor.
     */
    public static RetrofitCustomizer defaultCustomizer = new RetrofitCustomizer() {
        @Override
        @NonNull
        public com.sankuai.meituan.retrofit2.raw.RawCall.Factory createCallFactory() {
            return com.meituan.android.singleton.h_2.c("defaultnvnetwork");
        }

        @Override
        public void configureBuilder(@NonNull Retrofit.Builder builder,
                @NonNull com.sankuai.meituan.retrofit2.Interceptor interceptor) {
        }
    };

    public HornServiceController(HornRepository repository, HornStorage storage) {
        this.repository = repository;
        this.storage = storage;
    }

    /**
     * The useShark argument has no effect here, because createServiceWithOptions handles
     * IHorn3Service in its own branch. That branch uses isHorn3SharkEnabled to choose the call
     * factory and always uses the alternate base URL.
     */
    public IHorn3Service getHorn3Service() {
        if (horn3Service == null) {
            synchronized (this) {
                if (horn3Service == null) {
                    horn3Service = createService(IHorn3Service.class, false);
                }
            }
        }
        return horn3Service;
    }

    /**
     * fallback=true caches a separate proxy that points at the alternate base URL; false uses the
     * primary base URL.
     */
    public HornService getService(boolean fallback) {
        if (fallback) {
            if (backupService == null) {
                synchronized (this) {
                    if (backupService == null) {
                        backupService = createServiceWithOptions(HornService.class, false, true);
                    }
                }
            }
            return backupService;
        } else {
            if (service == null) {
                synchronized (this) {
                    if (service == null) {
                        service = createServiceWithOptions(HornService.class, false, false);
                    }
                }
            }
            return service;
        }
    }

    /**
     * Missing config or unparseable config both produce 2.
     */
    public int getBatchType() {
        if (batchType == null) {
            synchronized (this) {
                if (batchType == null) {
                    loadConfig();
                }
            }
        }
        return batchType;
    }

    /**
     * These proxies only use defaultCustomizer's call factory when isSharkEnabled is true and the
     * configuration supplies no call factory of its own. Otherwise they fall back to URL
     * connection or to the configured factory.
     */
    public HornService getSharkService(boolean fallback) {
        if (fallback) {
            if (sharkBackupService == null) {
                synchronized (this) {
                    if (sharkBackupService == null) {
                        sharkBackupService = createServiceWithOptions(HornService.class, true, true);
                    }
                }
            }
            return sharkBackupService;
        } else {
            if (sharkService == null) {
                synchronized (this) {
                    if (sharkService == null) {
                        sharkService = createServiceWithOptions(HornService.class, true, false);
                    }
                }
            }
            return sharkService;
        }
    }

    // Reads the switches from the "horn_refactor" config, falling back to defaults.
    public final void loadConfig() {
        ConfigRecord cfg = storage.getRecord("horn_refactor", 0);
        // A missing or empty record yields the defaults: shark and retry off, horn3 shark on,
        // batch type 2.
        if (cfg == null || TextUtils.isEmpty(cfg.data)) {
            sharkEnabled = retryEnabled = false;
            horn3SharkEnabled = true;
            batchType = 2;
            return;
        }
        try {
            JSONObject json = new JSONObject(cfg.data);
            // Absent keys take the same defaults as a missing record. For example,
            // {"hornUseShark":true} gives shark on, retry off, horn3 shark on and batch type 2.
            retryEnabled = json.optBoolean("hornUseRetry", false);
            sharkEnabled = json.optBoolean("hornUseShark", false);
            horn3SharkEnabled = json.optBoolean("horn3UseShark", true);
            batchType = json.optInt("hornBatchType", 2);
        } catch (Throwable e) {
            sharkEnabled = retryEnabled = false;
            horn3SharkEnabled = true;
            batchType = 2;
        }
    }

    public final <T> T createServiceWithOptions(Class<T> clazz, boolean useShark, boolean useFallback) {
        HornConfiguration context = HornGlobal.getConfiguration();
        boolean shark = false;
        String bizCode = "Horn";
        com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory;
        // IHorn3Service is checked first, so it ignores both context.callFactory() and useShark.
        if (clazz == IHorn3Service.class) {
            shark = isHorn3SharkEnabled();
            callFactory = shark ? defaultCustomizer.createCallFactory()
                    : com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory.create();
        } else if (context.callFactory() != null) {
            callFactory = context.callFactory();
        } else if (useShark) {
            shark = isSharkEnabled();
            callFactory = shark ? defaultCustomizer.createCallFactory()
                    : com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory.create();
        } else {
            // The batch type picks the transport and the bizCode tag. 3 gives the "defaultokhttp"
            // factory tagged "okhttp". 1 gives URL connection tagged "uc_r". Any other value,
            // including the default 2, gives URL connection tagged "uc_nr".
            int type = getBatchType();
            if (type == 3) {
                callFactory = com.meituan.android.singleton.h_2.c("defaultokhttp");
                bizCode = "okhttp";
            } else {
                callFactory = com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory.create();
                bizCode = type == 1 ? "uc_r" : "uc_nr";
            }
        }

        final String baseUrl;
        if (clazz == IHorn3Service.class) {
            baseUrl = context.alternateBaseUrl();
        } else {
            baseUrl = useFallback ? context.alternateBaseUrl() : context.baseUrl();
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(callFactory)
                .from(bizCode)
                .addConverterFactory(com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory.create());
        // shark is true only when defaultCustomizer's factory was chosen. Only in that case is
        // installing the mock interceptor left to the customizer.
        if (!shark) {
            // nvnetwork being an exception, all others use interceptors.
            builder.addInterceptor(mockInterceptor);
        } else {
            defaultCustomizer.configureBuilder(builder, mockInterceptor);
        }
        return builder.build().create(clazz);
    }

    /**
     * Always uses the primary base URL, except for IHorn3Service, which always uses the alternate
     * one.
     */
    public final <T> T createService(Class<T> clazz, boolean useShark) {
        return createServiceWithOptions(clazz, useShark, false);
    }

    // Redirects the request to the mock server when mocking is enabled.
    @VisibleForTesting
    public com.sankuai.meituan.retrofit2.raw.RawResponse interceptMock(com.sankuai.meituan.retrofit2.Interceptor.Chain chain)
            throws IOException {
        Request request = chain.request();
        try {
            // With mocking off the request passes through untouched.
            if (storage.isMockEnabled()) {
                String reqUrl = request.url();
                URI uri = new URI(reqUrl);
                HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder()
                        .scheme("http")
                        .host("appmock.example")
                        .encodedPath(uri.getRawPath())
                        .encodedQuery(uri.getRawQuery());
                Request.Builder newReqBuilder = request.newBuilder()
                        .url(httpUrlBuilder.build().toString())
                        .addHeader("MKOriginHost", uri.getHost())
                        .addHeader("MKScheme", uri.getScheme())
                        .addHeader("MKTunnelType", "http")
                        .addHeader("MKAppID", "YOUR_APP_ID");
                String unionId = HornGlobal.getConfiguration().unionIdProvider().getUnionId(HornGlobal.context);
                // The union id header is added only when the provider returns a non-empty id.
                if (!TextUtils.isEmpty(unionId)) {
                    newReqBuilder.addHeader("mkunionid", unionId);
                }
                request = newReqBuilder.build();
            }
        } catch (Throwable e) {
            logger.logException(e);
        }
        return chain.proceed(request);
    }

    /**
     * Same lazy pattern as getBatchType: a null switch triggers one loadConfig under the lock.
     */
    public final boolean isHorn3SharkEnabled() {
        if (horn3SharkEnabled == null) {
            synchronized (this) {
                if (horn3SharkEnabled == null) {
                    loadConfig();
                }
            }
        }
        return horn3SharkEnabled;
    }

    public final boolean isSharkEnabled() {
        if (sharkEnabled == null) {
            synchronized (this) {
                if (sharkEnabled == null) {
                    loadConfig();
                }
            }
        }
        return sharkEnabled;
    }

    /**
     * Returns false when the config is absent or malformed.
     */
    public boolean isRetryEnabled() {
        if (retryEnabled == null) {
            synchronized (this) {
                if (retryEnabled == null) {
                    loadConfig();
                }
            }
        }
        return retryEnabled;
    }

    /**
     * createCallFactory must not return null. configureBuilder receives the mock interceptor and
     * decides whether to install it, because for shark services createServiceWithOptions does not
     * add it.
     */
    public interface RetrofitCustomizer {
        @NonNull
        com.sankuai.meituan.retrofit2.raw.RawCall.Factory createCallFactory();

        void configureBuilder(@NonNull com.sankuai.meituan.retrofit2.Retrofit.Builder builder,
                @NonNull com.sankuai.meituan.retrofit2.Interceptor mockInterceptor);
    }

    /**
     * Splits tasks into normal and shark groups, keeping their order, and fetches the normal group
     * first, then the shark group, on the calling thread. When forceSingle is set, each group is
     * fetched task by task through one reused worker instead of a batch fetcher.
     */
    @WorkerThread
    public void dispatchBatch(@NonNull List<HornFetchTask> tasks, String unionId) {
        List<HornFetchTask> normal = new ArrayList<>();
        List<HornFetchTask> shark = new ArrayList<>();
        for (HornFetchTask task : tasks) {
            if (repository.isSharkType(task.request.type)) {
                shark.add(task);
            } else {
                normal.add(task);
            }
        }
        if (!normal.isEmpty()) {
            if (HornBatchFetcher.forceSingle) {
                HornFetchWorker worker = new HornFetchWorker(repository, storage, false);
                for (HornFetchTask task : normal) {
                    worker.fetch(task);
                }
            } else {
                new HornBatchFetcher(storage, repository, HornGlobal.context, false).fetch(normal, unionId);
            }
        }
        if (!shark.isEmpty()) {
            if (HornBatchFetcher.forceSingle) {
                HornFetchWorker worker = new HornFetchWorker(repository, storage, true);
                for (HornFetchTask task : shark) {
                    worker.fetch(task);
                }
            } else {
                new HornBatchFetcher(storage, repository, HornGlobal.context, true).fetch(shark, unionId);
            }
        }
    }

    @WorkerThread
    public void dispatchRequest(@NonNull HornFetchTask task) {
        // Runs a single task on a new worker whose shark flag follows the task's type.
        boolean shark = repository.isSharkType(task.request.type);
        HornFetchWorker worker = new HornFetchWorker(repository, storage, shark);
        worker.fetch(task);
    }
}
