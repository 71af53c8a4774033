/*
 * Keeps a static registry that maps interface class names to keyed implementation class names,
 * fills it once from hard-coded tables, and builds instances of those classes on request. init
 * records an error listener and the application context, then calls ensureLoaded, which runs
 * loadProviderMap and loadRegisteredClasses under the class lock. The lookup path is loadInstances
 * (or load/newInstances) to createInstances to getProviders, and from there to InstanceCreator
 * with the class loader picked by getClassLoader. Each instance that comes back null is passed to
 * reportError and left out of the result, so callers get a shorter list rather than an exception.
 * All state is in static fields shared by every caller.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static; the registry, the listener and the context are process-wide and are
 * never reset once set.
 */
public class ServiceLoader {
    /**
     * Outer key is an interface's fully qualified name; inner map goes from a lookup key to an
     * implementation class name. It is null until ensureLoaded runs, and after that never null
     * because ensureLoaded falls back to an empty map.
     */
    public static volatile Map<String, Map<String, String>> providers;

    /**
     * Implementation class names, each mapped to Void.class; like providers, it becomes an empty
     * map if loading fails before it is assigned.
     */
    public static volatile Map<String, Object> registeredClasses;

    /**
     * Set only at the end of ensureLoaded; volatile so that isLoaded on another thread sees the
     * write without taking the lock.
     */
    public static volatile boolean loaded;

    /**
     * Null until setAppContext receives a usable context; its presence drives isInitialized and
     * decides which class loader getClassLoader returns.
     */
    public static Context appContext;

    /**
     * Synchronized on the class, so concurrent first callers run the loaders once: the second
     * caller waits, then sees loaded and returns.
     */
    public static synchronized void ensureLoaded() {
        // After the first completed run this returns at once, even if that run failed, so a failed
        // load is not retried.
        if (loaded) {
            return;
        }
        try {
            // Providers go first; if loadProviderMap throws, loadRegisteredClasses is skipped and
            // its field stays null until the fallback below.
            loadProviderMap();
            loadRegisteredClasses();
        } catch (Throwable throwable) {
            // A loader failure is wrapped and reported, not rethrown. If the listener itself
            // throws, that exception leaves this method before loaded is set, so the next call
            // tries loading again.
            reportError(new RuntimeException("ServiceLoader fail to load meta info.", throwable));
        }
        // loadProviderMap assigns the field before filling it, so a throw partway leaves the
        // entries put so far; only a throw before assignment leaves null, which is replaced here
        // so lookups never meet a null registry.
        if (providers == null) {
            providers = Collections.emptyMap();
        }
        if (registeredClasses == null) {
            registeredClasses = Collections.emptyMap();
        }
        // Written last so a thread that reads loaded as true through isLoaded also sees both maps
        // assigned.
        loaded = true;
    }

    /**
     * Looks up one interface's providers. An empty or null key returns the whole inner map; any
     * other key narrows it to at most one entry. For an inner map {a=X, b=Y}: key null gives both,
     * key "a" gives {a=X}, key "c" gives an empty map.
     */
    public static Map<String, String> getProviders(String interfaceClassName, String key) {
        // Loading is triggered lazily, so lookups work even if init was never called; only the
        // context and listener would be missing.
        ensureLoaded();
        Map<String, String> map = providers.get(interfaceClassName);
        // Unknown interfaces and empty tables both give an immutable empty map, so callers can
        // test isEmpty without a null check.
        if (map == null || map.isEmpty()) {
            return Collections.emptyMap();
        }
        // TextUtils.isEmpty is true for both null and "", so the two are treated alike as no key.
        if (TextUtils.isEmpty(key)) {
            return map;
        } else {
            //包含key的特殊处理
            String className = map.get(key);
            // A key that is missing, or that maps to an empty class name, gives an empty map
            // rather than a failure.
            if (TextUtils.isEmpty(className)) {
                return Collections.emptyMap();
            } else {
                // Returns an immutable one-entry map that keeps the caller's key, so
                // createInstances can still name it in an error report.
                return Collections.singletonMap(key, className);
            }
        }
    }

    /**
     * 初始化：记录错误监听与应用 Context，并加载映射表
     *
     * @param context APPcontext
     */
    public static void init(Context context, OnErrorListener errorListener) {
        // A null listener leaves any earlier listener in place rather than clearing it.
        if (errorListener != null) {
            ServiceLoader.errorListener = errorListener;
        }
        // A null context, or one without an application context, is ignored here and appContext
        // keeps its previous value.
        setAppContext(context);
        // Called after the listener is stored so that a load failure reaches it; if loading
        // already happened through an earlier lookup, this returns at once and init only updates
        // the listener and context.
        ensureLoaded();
    }

    /**
     * Builds one instance for each provider of clazz, or for the single provider under key,
     * passing no constructor arguments.
     */
    public static <T> List<T> loadInstances(Class<T> clazz, String key) {
        // The cast passes a null array as the varargs parameter rather than an array holding one
        // null element.
        return createInstances(clazz, key, (Object[]) null);
    }

    /**
     * Same behavior as loadInstances under another name.
     */
    public static <T> List<T> load(Class<T> clazz, String key) {
        return loadInstances(clazz, key);
    }

    /**
     * Same behavior as loadInstances under another name; each call creates new instances, as
     * loadInstances does.
     */
    public static <T> List<T> newInstances(Class<T> clazz, String key) {
        return loadInstances(clazz, key);
    }

    /**
     * Whether init has given the registry the app's context.
     */
    public static boolean isInitialized() {
        // True only after setAppContext stored a context; loading the tables does not depend on
        // it.
        return appContext != null;
    }

    /**
     * Resolves providers through getProviders and creates each listed class through
     * InstanceCreator with arg. A null clazz or an interface with no providers gives an immutable
     * empty list; otherwise the list is new and modifiable.
     */
    @Deprecated
    public static <T> List<T> createInstances(Class<T> clazz, String key, Object... arg) {
        if (clazz == null) {
            return Collections.emptyList();
        }
        // The interface is matched by clazz.getName(), so a nested interface has to be registered
        // under its binary name containing '$'.
        Map<String, String> providers = getProviders(clazz.getName(), key);
        if (providers.isEmpty()) {
            return Collections.emptyList();
        }
        // Sized to the provider count, which is the upper bound since failed entries are skipped.
        ArrayList<T> res = new ArrayList<>(providers.size());
        // Read once before the loop so every instance in one call comes from the same loader, even
        // if setAppContext runs meanwhile.
        ClassLoader classLoader = getClassLoader();
        // The inner maps are HashMaps, so with an empty key the order of the returned list follows
        // hash order, not the order the table entries were put.
        for (Map.Entry<String, String> entry : providers.entrySet()) {
            String className = entry.getValue();
            // Entries with empty class names are skipped silently, without a report.
            if (!TextUtils.isEmpty(className)) {
                Object instance = InstanceCreator.create(classLoader, className, arg);
                // A null instance is reported with both key and class name and left out, so one
                // bad provider does not stop the rest; with three providers and one failure the
                // list holds two.
                if (instance == null) {
                    reportError(new Exception("serviceloader fail to create instance for key="
                            + entry.getKey() + " className=" + className));
                } else {
                    // The cast is unchecked and erased at run time, so an instance that does not
                    // implement T is only detected where the caller uses it as T.
                    res.add((T) instance);
                }
            }
        }
        // An empty list here means every provider failed or was skipped, unlike the immutable
        // empty list returned when nothing is registered.
        return res;
    }

    /**
     * 错误捕获
     */
    public interface OnErrorListener {
        /**
         * Called on the thread that hit the error; during ensureLoaded that thread still holds the
         * class lock.
         */
        void onError(Throwable throwable);
    }

    /**
     * Plain static field with no volatile or lock; init sets it, and reportError reads it.
     */
    public static OnErrorListener errorListener;

    public static void reportError(Throwable throwable) {
        // Copied to a local once so that a concurrent change between the null check and the call
        // cannot cause a NullPointerException.
        OnErrorListener listener = errorListener;
        // With no listener set, errors are dropped silently.
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    /**
     * Reads the volatile flag without locking and without triggering a load.
     */
    public static boolean isLoaded() {
        return loaded;
    }


    /**
     * Builds a new registry and assigns it to providers before filling it, discarding any earlier
     * map. Each interface gets its own inner map, so one key may appear under several interfaces
     * (for example "prefetch" and "ffp.record"), while a repeated key within one map would replace
     * the earlier value.
     */
    public static void loadProviderMap() {
        // The HashMap argument is only an initial capacity; the map grows if more interfaces are
        // added.
        providers = new HashMap<>(47);
        Map<String, String> mapiServiceProviders = new HashMap<>(2);
        mapiServiceProviders.put("common_mapi_service_provider", "com.sankuai.network.MTMapiServiceProviderImpl");
        // Each inner map is attached to the registry right after it is filled; callers read the
        // registry only after ensureLoaded completes, because it holds the class lock while this
        // runs.
        providers.put("com.dianping.mapi.msi.IMapiServiceProvider", mapiServiceProviders);
        Map<String, String> jsHandlers = new HashMap<>(50);
        jsHandlers.put("MRN.callNativeModules", "com.meituan.android.mrn.knb.CallNativeModuleJsHandler");
        jsHandlers.put("MRN.closePage", "com.meituan.android.mrn.module.jshandler.pageRouter.PageCloseJsHandler");
        jsHandlers.put("MRN.currentSNTPTimeInterval", "com.meituan.android.mrn.module.jshandler.SNTPTimeJsHandler");
        jsHandlers.put("MRN.getABStrategy", "com.meituan.android.mrn.module.jshandler.ABTestStrategyJsHandler");
        jsHandlers.put("MRN.getBundleInfo", "com.meituan.android.mrn.module.jshandler.MRNInfoJsHandler");
        jsHandlers.put("MRN.listContainers", "com.meituan.android.mrn.module.jshandler.pageRouter.ListContainersHandler");
        jsHandlers.put("MRN.lxTrack", "com.meituan.android.mrn.module.jshandler.StatisticsJsHandler");
        jsHandlers.put("MRN.mapi", "com.meituan.android.mrn.module.jshandler.MapiRequestJsHandler");
        jsHandlers.put("MRN.openPage", "com.meituan.android.mrn.module.jshandler.pageRouter.OpenUrlWithResultCustomHandler");
        jsHandlers.put("MRN.preLoadByPageURL", "com.meituan.android.mrn.module.jshandler.MRNDeepPreLoadJsHandler");
        jsHandlers.put("MRN.registerHorn", "com.meituan.android.mrn.module.jshandler.RegisterHornJsHandler");
        jsHandlers.put("MRN.request", "com.meituan.android.mrn.module.jshandler.RequestJSHandler");
        jsHandlers.put("MRN.switchPage", "com.meituan.android.mrn.module.jshandler.pageRouter.SwitchPageJsHandler");
        jsHandlers.put("ffp.addCustomTags", "com.meituan.android.common.weaver.impl.knb.FFPCustomTags");
        jsHandlers.put("ffp.record", "com.meituan.android.common.weaver.impl.knb.FFPJsHandlerO");
        jsHandlers.put("getAccessibilityStatus", "com.dianping.titans.js.jshandler.GetAccessibilityStatusJsHandler");
        jsHandlers.put("getOfflineBundle", "com.dianping.titans.offline.bridge.GetOfflineBundleJsHandler");
        jsHandlers.put("location.getLocationFingerprint", "com.meituan.android.common.locate.util.LocationFingerprintJsHandler");
        jsHandlers.put("location.getLocationFingerprintWithGzip", "com.meituan.android.common.locate.util.LocationFingerprintWithGzipJsHandler");
        jsHandlers.put("mlive.liveNetFlowInfoReport", "com.sankuai.meituan.mtlive.core.jsbrige.LiveNetFlowInfoJsHandler");
        jsHandlers.put("speechAsr.endRecognize", "com.meituan.ai.speech.sdk.knb.JsStopRecogHandler");
        jsHandlers.put("speechAsr.getSpeechSDKInfo", "com.meituan.ai.speech.sdk.knb.JsSDKInfoHandler");
        jsHandlers.put("speechAsr.init", "com.meituan.ai.speech.sdk.knb.JsInitSpeechRecognizerHandler");
        jsHandlers.put("speechAsr.startRecognize", "com.meituan.ai.speech.sdk.knb.JsStartRecogHandler");
        jsHandlers.put("speechTTS.init", "com.meituan.ai.speech.tts.knb.JsTTSInitHandler");
        jsHandlers.put("speechTTS.pause", "com.meituan.ai.speech.tts.knb.JsTTSPauseHandler");
        jsHandlers.put("speechTTS.play", "com.meituan.ai.speech.tts.knb.JsTTSPlayHandler");
        jsHandlers.put("speechTTS.resume", "com.meituan.ai.speech.tts.knb.JsTTSResumeHandler");
        jsHandlers.put("speechTTS.stop", "com.meituan.ai.speech.tts.knb.JsTTSStopHandler");
        jsHandlers.put("unregisterServiceWorker", "com.dianping.titans.offline.bridge.UnregisterServiceWorkerJsHandler");
        jsHandlers.put("uuid.getoaid", "com.meituan.android.common.unionid.oneid.OaidJsHandler");
        jsHandlers.put("yoda.getSensorData", "com.meituan.android.yoda.bridge.knb.GetSensorDataJsHandler");
        jsHandlers.put("yoda.resizeDialogVerifySize", "com.meituan.android.yoda.bridge.knb.PopWindowResizeJsHandler");
        jsHandlers.put("yoda.startPickSensorData", "com.meituan.android.yoda.bridge.knb.StartPickSensorDataJsHandler");
        jsHandlers.put("yoda.stopPickSensorData", "com.meituan.android.yoda.bridge.knb.StopPickSensorDataJsHandler");
        jsHandlers.put("yoda.useMobileNetRequest", "com.meituan.android.yoda.bridge.knb.UseMobileNetRequestJsHandler");
        jsHandlers.put("yoda.yodaInfo", "com.meituan.android.yoda.bridge.knb.YodaInfoJsHandler");
        // With key "ffp.record", getProviders on this interface yields only the class registered
        // here, separate from the class under the same key at the other interface further down.
        providers.put("com.dianping.titans.js.jshandler.BaseJsHandler", jsHandlers);
        Map<String, String> onlineTts = new HashMap<>(2);
        onlineTts.put("fuse_tts_online", "com.meituan.ai.speech.tts.online.OnlineTTSManager");
        providers.put("com.meituan.ai.speech.tts.base.interfaces.IOnlineTTS", onlineTts);
        Map<String, String> businessCleaners = new HashMap<>(3);
        businessCleaners.put("container", "com.meituan.android.mrn.monitor.MRNCIPSBusinessCleaner");
        businessCleaners.put("logan", "com.dianping.networklog.LoganCIPSBusinessCleaner");
        providers.put("com.meituan.android.cipstorage.CIPSBusinessCleaner", businessCleaners);
        Map<String, String> blankPlugins = new HashMap<>(2);
        blankPlugins.put("ffp.knb.o", "com.meituan.android.common.weaver.impl.knb.KNBBlankPluginO");
        providers.put("com.meituan.android.common.weaver.interfaces.blank.IKNBBlankPluginO", blankPlugins);
        Map<String, String> topPages = new HashMap<>(2);
        topPages.put("ffp", "com.meituan.android.common.weaver.impl.utils.FFPTopPageImpl");
        providers.put("com.meituan.android.common.weaver.interfaces.ffp.IFFPTopPage", topPages);
        Map<String, String> configInits = new HashMap<>(2);
        configInits.put("ConfigInit", "com.meituan.android.httpdns.business.ConfigInitImpl");
        providers.put("com.meituan.android.httpdns.IConfigInit", configInits);
        Map<String, String> dnsListeners = new HashMap<>(2);
        dnsListeners.put("DnsListener", "com.meituan.android.httpdns.business.DefaultDnsListener");
        providers.put("com.meituan.android.httpdns.IDnsListener", dnsListeners);
        Map<String, String> packageBuilders = new HashMap<>(3);
        packageBuilders.put("mrn_viewpager", "com.talmetia.android.wrapper.mrnviewpager.MRNViewPagerPackageBuilder");
        packageBuilders.put("prenetwork-module", "com.dianping.prenetwork.module.PrefetchPackageBuilder");
        providers.put("com.meituan.android.mrn.IMRNPackageBuilder", packageBuilders);
        Map<String, String> mrnServices = new HashMap<>(2);
        mrnServices.put("mrn.babel.report", "com.meituan.android.mrn.services.MrnBabelReportService");
        providers.put("com.meituan.android.mrn.base.service.IMrnService", mrnServices);
        Map<String, String> pageViewProviders = new HashMap<>(3);
        pageViewProviders.put("mrn_page_view_knb_provider", "com.meituan.android.mrn.knb.KNBPageViewProvider");
        pageViewProviders.put("mrn_page_view_mrn_provider", "com.meituan.android.mrn.component.MRNPageViewProvider");
        providers.put("com.meituan.android.mrn.component.pageview.IMRNPageViewProvider", pageViewProviders);
        Map<String, String> configProviders = new HashMap<>(2);
        configProviders.put("rnstastics", "com.meituan.android.common.mrn.analytics.library.RNStasticsConfigProvider");
        providers.put("com.meituan.android.mrn.config.IMRNConfigProvider", configProviders);
        Map<String, String> listenerRegisters = new HashMap<>(2);
        listenerRegisters.put("prefetch", "com.dianping.prenetwork.interceptors.PrefetchBundleListeners");
        providers.put("com.meituan.android.mrn.event.IMRNListenerRegister", listenerRegisters);
        Map<String, String> requestInterceptors = new HashMap<>(3);
        requestInterceptors.put("elinkToLog", "com.dianping.ELinkToLog.ELinkToLogMRNRequestInterceptors");
        requestInterceptors.put("prefetch", "com.dianping.prenetwork.interceptors.PrefetchRequestInterceptors");
        providers.put("com.meituan.android.mrn.network.IMRNRequestModuleInterceptors", requestInterceptors);
        Map<String, String> youXuanAbConfigs = new HashMap<>(2);
        youXuanAbConfigs.put("msc_youxuan_ab", "com.meituan.msc.modules.router.GetYouXuanABConfig");
        providers.put("com.meituan.msc.common.lib.IGetYouXuanABConfig", youXuanAbConfigs);
        Map<String, String> whiteScreenReporters = new HashMap<>(2);
        whiteScreenReporters.put("mp_white_screen_check_reporter", "com.meituan.android.common.weaver.impl.msc.BlankListener");
        providers.put("com.meituan.msc.common.lib.IWhiteScreenCheckReporter", whiteScreenReporters);
        Map<String, String> preloadBiz = new HashMap<>(2);
        preloadBiz.put("mscPreloadBiz", "com.meituan.msc.modules.preload.MSCPreloadBizImpl");
        providers.put("com.meituan.msc.common.lib.preload.IMSCPreloadBiz", preloadBiz);
        Map<String, String> navigationReporters = new HashMap<>(2);
        navigationReporters.put("msc_navigation_start_time_reporter", "com.meituan.android.common.weaver.impl.msc.MSCRouteListener");
        providers.put("com.meituan.msc.lib.interfaces.IMSCNavigationReporter", navigationReporters);
        Map<String, String> pageListeners = new HashMap<>(2);
        pageListeners.put("like", "com.meituan.like.android.common.msc.PageListener");
        providers.put("com.meituan.msc.lib.interfaces.MSCPageListener", pageListeners);
        Map<String, String> libraryInterfaces = new HashMap<>(2);
        libraryInterfaces.put("IMSCLibraryInterface", "com.meituan.msc.core.IMSCLibraryInterfaceImpl");
        providers.put("com.meituan.msc.modules.manager.IMSCLibraryInterface", libraryInterfaces);
        Map<String, String> rendererCreators = new HashMap<>(3);
        rendererCreators.put("mp-native", "com.meituan.msc.render.rn.MPRendererCreator");
        rendererCreators.put("react-native", "com.meituan.msc.render.rn.RNRendererCreator");
        providers.put("com.meituan.msc.modules.page.render.IRendererCreator", rendererCreators);
        Map<String, String> msi = new HashMap<>(139);
        msi.put("CipherApi", "com.meituan.msi.api.cipher.CipherApi");
        msi.put("FileSystemManager", "com.meituan.msi.api.file.FileApi");
        msi.put("PageResult", "com.meituan.msi.api.result.SetPageResultApi");
        msi.put("Record", "com.meituan.msi.api.record.RecordApi");
        msi.put("accelerometer", "com.meituan.msi.api.accelerometer.AccelerometerApi");
        msi.put("accessibility", "com.meituan.msi.api.accessibility.AccessibilityApi");
        msi.put("actionsheet", "com.meituan.msi.api.dialog.ActionSheetApi");
        msi.put("addPhoneContact", "com.meituan.msi.api.contact.AddPhoneContactApi");
        msi.put("addPinShortcutApi", "com.meituan.msi.api.shortcut.PinShortcutApi");
        msi.put("address", "com.meituan.msi.api.address.ChooseAddress");
        msi.put("alita", "com.meituan.msi.api.Alita.AlitaApi");
        msi.put("audio", "com.meituan.msi.api.audio.AudioApi");
        msi.put("audioDevice", "com.meituan.msi.api.audio.AudioDeviceChangeApi");
        msi.put("authorize", "com.meituan.msi.api.authorize.AuthorizeApi");
        msi.put("batterOptimizations", "com.meituan.msi.api.batteryinfo.BatteryOptimizationsApi");
        msi.put("batteryinfo", "com.meituan.msi.api.batteryinfo.GetBatteryInfoApi");
        msi.put("calendar", "com.meituan.msi.api.calendar.CalendarApi");
        msi.put("canIUse", "com.meituan.msi.api.caniuse.CanIUseApi");
        msi.put("captureScreen", "com.meituan.msi.api.capturescreen.CaptureScreenApi");
        msi.put("chooseContact", "com.meituan.msi.api.contact.ChooseContactApi");
        msi.put("cityPanel", "com.meituan.msi.api.city.PickCityApi");
        msi.put("clipboard", "com.meituan.msi.api.clipboard.ClipboardApi");
        msi.put("compass", "com.meituan.msi.api.compass.CompassApi");
        msi.put("component_canvas", "com.meituan.msi.api.component.canvas.MsiCanvasViewApi");
        msi.put("customSampling", "com.meituan.msi.api.report.CustomSamplingApi");
        msi.put("devicemotion", "com.meituan.msi.api.devicemotion.DeviceMotionApi");
        msi.put("download_new", "com.sankuai.meituan.kernel.net.msi.DownloadApi");
        msi.put("fingerprintData", "com.meituan.msi.api.fingerprint.DeviceFingerprintDataApi");
        msi.put("fspRecord", "com.meituan.android.common.weaver.impl.msi.MSIBridge");
        msi.put("gyroscope", "com.meituan.msi.api.gyroscope.GyroscopeApi");
        msi.put("headSet", "com.meituan.msi.api.audio.HeadsetApi");
        msi.put("horn", "com.meituan.android.common.horn.msi.HornMSIBridge");
        msi.put("image", "com.meituan.msi.api.image.ImageApi");
        msi.put("isAppsInstalled", "com.meituan.msi.api.appsinstalled.IsAppsInstalledApi");
        msi.put("jumptolink", "com.meituan.msi.api.router.JumpToLink");
        msi.put("location", "com.meituan.msi.api.location.LocationApi");
        msi.put("logan", "com.meituan.msi.api.Logan.LoganAPI");
        msi.put("lx", "com.meituan.lx.MsiLx");
        msi.put("mapi_base_biz_adaptor", "com.dianping.mapi.msi.MsiMapiSendRequest");
        msi.put("media", "com.meituan.msi.api.video.MediaAPI");
        msi.put("modal", "com.meituan.msi.api.dialog.ModalApi");
        msi.put("mrn_msi_preDownload", "com.meituan.android.mrn.module.msi.api.predownload.MSIPreDownloadApi");
        msi.put("mscRouteMapping", "com.meituan.msc.modules.api.RouteMappingModule");
        msi.put("msc_FileProtocolApi", "com.meituan.msc.modules.api.msi.api.FileApi");
        msi.put("msc_appInfo", "com.meituan.msc.modules.api.msi.api.AppInfoApi");
        msi.put("msc_background", "com.meituan.msc.modules.api.msi.api.BackgroundApi");
        msi.put("msc_component_cover_image_view", "com.meituan.msc.modules.api.msi.components.CoverImageApi");
        msi.put("msc_component_cover_scroll_view", "com.meituan.msc.modules.api.msi.components.CoverScrollViewApi");
        msi.put("msc_component_cover_view", "com.meituan.msc.modules.api.msi.components.CoverTextViewApi");
        msi.put("msc_component_web_view", "com.meituan.msc.modules.api.msi.webview.WebViewComponentApi");
        msi.put("msc_font_face", "com.meituan.msc.modules.api.msi.api.FontApi");
        msi.put("msc_initialCache", "com.meituan.msc.modules.api.msi.api.InitialCacheApi");
        msi.put("msc_keyboardApi", "com.meituan.msc.modules.api.msi.api.KeyboardApi");
        msi.put("msc_menu_button", "com.meituan.msc.modules.api.MenuButton.MenuButtonApi");
        msi.put("msc_miniprogram", "com.meituan.msc.modules.api.msi.navigation.MiniProgramApi");
        msi.put("msc_navigation", "com.meituan.msc.modules.api.msi.navigation.NavigationApi");
        msi.put("msc_navigation_bar", "com.meituan.msc.modules.api.msi.api.NavigationBarApi");
        msi.put("msc_pageApi", "com.meituan.msc.modules.api.msi.api.BeforeUnloadApi");
        msi.put("msc_pageScrollTo", "com.meituan.msc.modules.api.msi.api.ui.PageScrollApi");
        msi.put("msc_preload", "com.meituan.msc.modules.api.msi.preload.PreloadApi");
        msi.put("msc_pullDownRefresh", "com.meituan.msc.modules.api.msi.api.PullDownRefreshApi");
        msi.put("msc_reportBizTagsApi", "com.meituan.msc.modules.api.msi.api.ReportBizTagsApi");
        msi.put("msc_requestPrefetch", "com.meituan.msc.modules.api.network.RequestPrefetchApi");
        msi.put("msc_sharemenu", "com.meituan.msc.modules.api.msi.api.ShareMenuApi");
        msi.put("msc_tabbar", "com.meituan.msc.modules.api.msi.tabbar.TabBarApi");
        msi.put("msc_transition", "com.meituan.msc.modules.api.msi.api.TransitionApi");
        msi.put("msc_updateManagerApi", "com.meituan.msc.modules.api.msi.api.UpdateManagerApi");
        msi.put("msi-keyboard", "com.meituan.msi.api.keyboard.KeyboardApi");
        msi.put("msiSendSMS", "com.meituan.msi.api.sendmessage.SendSMSApi");
        msi.put("msi_component_input", "com.meituan.msi.api.component.input.InputApi");
        msi.put("msi_component_textArea", "com.meituan.msi.api.component.textaera.TextAreaApi");
        msi.put("msi_getCityById", "com.meituan.msi.api.city.GetCityByIdApi");
        msi.put("msi_picker", "com.meituan.msi.api.component.picker.PickerApi");
        msi.put("msi_process", "com.meituan.msi.api.process.ProcessApi");
        msi.put("msi_publish_sub_event", "com.meituan.msi.api.event.PublishSubApi");
        msi.put("network", "com.meituan.msi.api.network.NetworkTypeApi");
        msi.put("network.ip", "com.meituan.msi.api.network.GetLocalIPAddressAPI");
        msi.put("network.status", "com.meituan.msi.api.network.GetNetworkStatusAPI");
        msi.put("openwxminiprogram", "com.meituan.msi.api.router.OpenWxMiniProgram");
        msi.put("phoneCall", "com.meituan.msi.api.phonecall.MakePhoneCallApi");
        msi.put("report", "com.meituan.msi.api.report.ReportApi");
        msi.put("reportMsi", "com.meituan.msi.api.report.ReportMSIMetricsApi");
        msi.put("request_new", "com.sankuai.meituan.kernel.net.msi.RequestApi");
        msi.put("schema", "com.meituan.msi.api.schema.OpenLinkApi");
        msi.put("screen", "com.meituan.msi.api.screen.ScreenApi");
        msi.put("setting", "com.meituan.msi.api.setting.SettingApi");
        msi.put("sharedStorage", "com.meituan.msi.api.sharedstorage.SharedStorageApi");
        msi.put("sound", "com.meituan.msi.api.audio.SoundApi");
        msi.put("speech_asr", "com.meituan.ai.speech.asr.msi.ASRMsiExtendApi");
        msi.put("speech_fuse_tts", "com.meituan.ai.fusetts.msi.api.FuseTTSMsiApiImpl");
        msi.put("statusBar", "com.meituan.msi.api.systemui.statusbar.StatusBarApi");
        msi.put("storage", "com.meituan.msi.api.storage.StorageApi");
        msi.put("systemInfo", "com.meituan.msi.api.systeminfo.SystemInfoApi");
        msi.put("time", "com.meituan.msi.api.time.TimeApi");
        msi.put("toast", "com.meituan.msi.api.toast.ToastApi");
        msi.put("updatehost", "com.meituan.msi.updatehost.UpdateHost");
        msi.put("upload_new", "com.sankuai.meituan.kernel.net.msi.UploadApi");
        msi.put("user", "com.meituan.msi.user.MTUserAPI");
        msi.put("vibrate", "com.meituan.msi.api.vibrate.VibrateApi");
        msi.put("video", "com.meituan.msi.api.video.VideoApi");
        msi.put("webSocket_new", "com.sankuai.meituan.kernel.net.msi.WebSocketApi");
        msi.put("wifi", "com.meituan.msi.api.wifi.WifiApi");
        msi.put("xm_msi_bridge", "com.sankuai.xm.im.bridge.msi.MSIBridge");
        msi.put("yoda", "com.meituan.msi.yoda.YodaAPI");
        // Lookups on this interface with an empty key create an instance of every class in this
        // table in one createInstances call, so a key is the way to get just one.
        providers.put("com.meituan.msi.api.IMsiApi", msi);
        Map<String, String> msiComponents = new HashMap<>(5);
        msiComponents.put("MSICanvas", "com.meituan.msi.api.component.canvas.MsiNativeCanvas");
        msiComponents.put("MSIInput", "com.meituan.msi.api.component.input.Input");
        msiComponents.put("MSITextArea", "com.meituan.msi.api.component.textaera.TextArea");
        // Registered under the component interface; these keys differ from the component keys in
        // the table above, which sits under a different interface.
        providers.put("com.meituan.msi.component.IMsiComponent", msiComponents);
        Map<String, String> msiEvents = new HashMap<>(5);
        msiEvents.put("onScreenCapture", "com.meituan.msi.module.OnScreenCaptureEvent");
        msiEvents.put("onUserLoginStatusChange", "com.meituan.msi.user.OnUserLoginStatusChangeEvent");
        msiEvents.put("onWindowChanged", "com.meituan.msi.module.OnWindowInfoChangedEvent");
        // This table is keyed by event names and sits under a module interface name, so
        // getProviders on that name returns these three entries.
        providers.put("com.meituan.msi.module.ApiModule", msiEvents);
        Map<String, String> passportProviders = new HashMap<>(2);
        passportProviders.put("passport.status.debug", "com.meituan.passport.moduleinterface.PassportProviderImpl");
        providers.put("com.meituan.passport.api.IPassportProvider", passportProviders);
        Map<String, String> exchangeLoginProviders = new HashMap<>(2);
        exchangeLoginProviders.put("passport.exchange.report", "com.meituan.passport.moduleinterface.ReportExChangeLoginImpl");
        providers.put("com.meituan.passport.api.ReportExChangeLoginProvider", exchangeLoginProviders);
        Map<String, String> operatorProviders = new HashMap<>(2);
        operatorProviders.put("passport.operatorlogin", "com.meituan.passport.onekeylogin.moduleinterface.OperatorModuleInterface");
        providers.put("com.meituan.passport.interfaces.OperatorProvider", operatorProviders);
        Map<String, String> viewMatcherProviders = new HashMap<>(2);
        viewMatcherProviders.put("mrn", "com.talmetia.android.wrapper.ffp_mrn.MRNViewMatcherProvider");
        providers.put("com.talmetia.android.wrapper.ffp2.IViewMatcherProvider", viewMatcherProviders);
        Map<String, String> preDownloads = new HashMap<>(5);
        preDownloads.put("mrn", "com.meituan.android.mrn.update.MRNPreDownload");
        preDownloads.put("msc", "com.meituan.android.mercury.msc.adaptor.core.MSCAdaptorPreload");
        preDownloads.put("titansx", "com.dianping.titans.offline.predownload.OfflinePreDownload");
        // An empty-key lookup here returns three providers, so loadInstances builds three
        // instances in one call.
        providers.put("com.sankuai.meituan.ipredownload.IPreDownload", preDownloads);
        Map<String, String> preDownloadsDdd = new HashMap<>(2);
        preDownloadsDdd.put("ddd", "com.meituan.met.mercury.load.preload.DDLoaderPreload");
        providers.put("com.sankuai.meituan.ipredownload.IPreDownloadDDD", preDownloadsDdd);
        Map<String, String> preDownloadSources = new HashMap<>(2);
        preDownloadSources.put("PreDownloadSource", "com.sankuai.meituan.predownload.impl.PreDownloadSourceImpl");
        providers.put("com.sankuai.meituan.ipredownload.IPreDownloadSource", preDownloadSources);
        Map<String, String> netFactories = new HashMap<>(2);
        netFactories.put("kernel", "com.sankuai.meituan.kernel.net.impl.INetFactoryImpl");
        providers.put("com.sankuai.meituan.kernel.net.INetFactory", netFactories);
        Map<String, String> skyeyeMonitors = new HashMap<>(2);
        skyeyeMonitors.put("skyeye", "com.sankuai.meituan.skyeye.library.core.SkyeyeMonitorImpl");
        providers.put("com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor", skyeyeMonitors);
        Map<String, String> absJsHandlers = new HashMap<>(2);
        absJsHandlers.put("ffp.record", "com.meituan.android.common.weaver.impl.knb.FFPJsHandler");
        // A second, separate table holds "ffp.record" under a different interface, mapping it to a
        // different class than the entry at the earlier handler table.
        providers.put("com.sankuai.titans.protocol.jsbridge.AbsJsHandler", absJsHandlers);
        Map<String, String> bridgeDelegates = new HashMap<>(2);
        bridgeDelegates.put("knb-web-bridge-delegate", "com.dianping.titans.js.jshandler.DelegateHandlerFactory");
        providers.put("com.sankuai.titans.protocol.jsbridge.IKnbWebBridgeDelegate", bridgeDelegates);
    }

    /**
     * 加载 registeredClasses 相关代码
     */
    public static void loadRegisteredClasses() {
        // Assigned before filling, like providers; a throw here leaves a partial map, and
        // ensureLoaded substitutes an empty map only when the field is still null.
        registeredClasses = new HashMap<>(5);
        // Each of these names also appears as a provider in loadProviderMap; the values are all
        // Void.class.
        registeredClasses.put("com.sankuai.meituan.predownload.impl.PreDownloadSourceImpl", Void.class);
        registeredClasses.put("com.sankuai.meituan.kernel.net.impl.INetFactoryImpl", Void.class);
        registeredClasses.put("com.meituan.ai.speech.tts.online.OnlineTTSManager", Void.class);
    }

    /**
     * Stores the application-level context rather than the given one, which keeps a short-lived
     * context such as an Activity from being held by this static field.
     */
    public static void setAppContext(Context context) {
        // Calls getApplicationContext twice; if either the context or its application context is
        // null, the field is left unchanged.
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Returns a copy of the whole registry, loading it first if needed; it is empty when loading
     * failed before anything was put.
     */
    public static Map<String, Map<String, String>> getAllProviders() {
        ensureLoaded();
        // The outer map and every inner map are new HashMaps, so callers may change the result
        // without touching the registry.
        Map<String, Map<String, String>> allProvider = new HashMap<>();
        if (providers != null && !providers.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> entry : providers.entrySet()) {
                Map<String, String> copy = new HashMap<>();
                // A null inner map becomes an empty copy rather than a null value in the result.
                if (entry.getValue() != null) {
                    copy.putAll(entry.getValue());
                }
                allProvider.put(entry.getKey(), copy);
            }
        }
        return allProvider;
    }

    /**
     * 优先使用应用 Context 的 ClassLoader，未初始化时使用本类的 ClassLoader
     *
     * @return curClassLoader
     */
    public static ClassLoader getClassLoader() {
        // Read into a local so the null check and the call see the same value.
        Context context = appContext;
        if (context == null) {
            // Used before a context is set, for example when lookups trigger loading before init;
            // this is the loader that loaded ServiceLoader itself.
            return ServiceLoader.class.getClassLoader();
        }
        return context.getClassLoader();
    }

}
