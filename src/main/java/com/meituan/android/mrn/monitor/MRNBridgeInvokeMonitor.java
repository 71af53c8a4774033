/*
 * Watches React Native bridge traffic (native module calls, events emitted to JS, view creation)
 * and reports it to Babel on the "prism-report-mrn" channel. registerAllListeners installs
 * listeners with BridgeInvokeManager, each gated by Horn config when it is registered. The
 * listeners drop ignored modules, events and views, resolve the MRNInstance to get bundle name and
 * version, and call reportBridgeCall. That method reports a call once per bundle and
 * module_function key, remembered in the shared reportedBundleKeys map, and also at random with
 * probability one in the sample rate. Listeners added through the add methods receive the same
 * callbacks.
 */
package com.meituan.android.mrn.monitor;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.log.BridgeInvokeManager;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.config.horn.HornFeatureSwitch;
import com.meituan.android.mrn.config.horn.HornViewConfig;
import com.meituan.android.mrn.config.horn.MRNHornConfig;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNContainerFragment;
import com.meituan.android.mrn.engine.BundleInfoUtils;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNEngineManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.MRNInstanceUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MRNBridgeInvokeMonitor {
    /**
     * Shared by every thread that samples in reportBridgeCall; java.util.Random tolerates
     * concurrent use.
     */
    public static final Random random = new Random();
    /**
     * Bundle name mapped to the set of module_function keys already sent as a first-seen report
     * for that bundle. Only the key's presence matters; the value is always true.
     */
    public static Map<String, Map<String, Boolean>> reportedBundleKeys = new ConcurrentHashMap<>();
    /**
     * Calls to these modules are never reported, but BridgeApiListeners are still notified of
     * them.
     */
    public static final String[] ignoredModules = new String[]{
            "MRNReportModule", "UIManager", "MSIModule", "MRNNativeCall", "MRNRaptorMetricsModule", "Timing", "NativeAnimatedModule", "MRNNativeToJSConfig"
    };
    public static final String[] ignoredViewNames = new String[]{
            "RCTView", "RCTText", "RCTRawText"
    };
    /**
     * Events with these names, emitted through RCTDeviceEventEmitter, are not reported.
     */
    public static final String[] msiEventNames = new String[]{
            "msi.event"
    };
    public static final String[] msiIgnoredMethods = new String[]{
            "reportMSIMetrics"
    };

    /**
     * The two registrations are gated separately, so either one can be skipped while the other is
     * still installed.
     */
    public static void registerAllListeners() {
        registerCreateViewListener();
        registerBridgeListeners();
    }

    public static void registerBridgeListeners() {
        // The report switch is read only here, at registration. Turning it on later does not
        // install the bridge listeners.
        if (!MRNHornConfig.instance.isReportEnabled()) {
            com.facebook.common.logging.a_2.l("[MRNBridgeInvokeMonitor@setBridgeAndEventListener", "report is disable ");
            return;
        }
        BridgeInvokeManager.e(bridgeInvokeListener);
        BridgeInvokeManager.f(onCallFunctionListener);
    }


    public static void registerCreateViewListener() {
        if (!HornViewConfig.instance.isCreateViewListenerEnabled()) {
            com.facebook.common.logging.a_2.l("[MRNBridgeInvokeMonitor@setCreateViewListener", "setCreateViewListener is disable ");
            return;
        }
        BridgeInvokeManager.g(uiManagerListener);
    }

    /**
     * Only ReactContextBaseJavaModule instances expose the application context that maps a call to
     * its MRNInstance. Other modules are ignored entirely, and their calls reach no listener.
     */
    public static BridgeInvokeManager.BridgeInvokeListener bridgeInvokeListener = new BridgeInvokeManager.BridgeInvokeListener() {
        @Override
        public void onInvoke(BaseJavaModule module, String name) {
            if (!(module instanceof ReactContextBaseJavaModule)) {
                return;
            }
            String moduleName = module.getName();
            try {
                ReactApplicationContext reactApplicationContext = ((ReactContextBaseJavaModule) module).getReactApplicationContext();
                // The ignore list and Horn switch decide only whether the call is reported. Every
                // BridgeApiListener is called either way.
                if (shouldReportApi(moduleName)) {
                    reportMRNApiCall(Event.API, moduleName, name, reactApplicationContext);
                }
                if (getApiListeners() != null) {
                    for (BridgeApiListener listener : getApiListeners()) {
                        listener.onApiCall(reactApplicationContext, moduleName, name);
                    }
                }
            } catch (AssertionError e) {
                // pass
            }
        }
    };

    /**
     * Handles only RCTDeviceEventEmitter.emit with exactly two arguments, the first being the
     * event name. For example, emit("keyboardDidShow", payload) is reported with type "event",
     * module RCTDeviceEventEmitter and name keyboardDidShow, while emit("msi.event", payload) is
     * dropped. Any exception is swallowed.
     */
    public static BridgeInvokeManager.OnCallFunctionListener onCallFunctionListener = new BridgeInvokeManager.OnCallFunctionListener() {
        @Override
        public void onCallFunction(CatalystInstance instance, String moduleName, String methodName, Object[] args) {
            if (!TextUtils.equals("RCTDeviceEventEmitter", moduleName) || !TextUtils.equals("emit", methodName)) {
                return;
            }
            if (args != null && args.length == 2) {
                try {
                    if (args[0] instanceof String) {
                        boolean shouldIgnored = false;
                        String eventName = (String) args[0];
                        if (getMsiEventNames().length > 0) {
                            for (String msiEventName : getMsiEventNames()) {
                                if (TextUtils.equals(msiEventName, eventName)) {
                                    shouldIgnored = true;
                                    break;
                                }

                            }
                        }
                        if (!shouldIgnored) {
                            reportEventWithInstance(Event.EVENT, moduleName, (String) args[0], instance);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    };


    /**
     * Copy-on-write, so a listener that adds or removes listeners during a callback does not break
     * the loop in progress.
     */
    public static List<BridgeInvokeManager.UIManagerListener> uiManagerListeners = new CopyOnWriteArrayList<>();

    public static BridgeInvokeManager.UIManagerListener uiManagerListener = new BridgeInvokeManager.UIManagerListener() {
        @Override
        public void onCreateView(ReactApplicationContext reactApplicationContext, String s, int i) {
            // The report runs before the listeners. An exception from it means no listener hears
            // about the view.
            reportCreateView(reactApplicationContext, s);
            if (getUIManagerListeners() != null) {
                for (BridgeInvokeManager.UIManagerListener listener : getUIManagerListeners()) {
                    listener.onCreateView(reactApplicationContext, s, i);
                }
            }
        }

        // Updates are passed to listeners only and never reported.
        @Override
        public void onUpdateView(ReactApplicationContext reactApplicationContext, String s, int i) {
            if (getUIManagerListeners() != null) {
                for (BridgeInvokeManager.UIManagerListener listener : getUIManagerListeners()) {
                    listener.onUpdateView(reactApplicationContext, s, i);
                }
            }
        }
    };

    public static List<BridgeApiListener> bridgeApiListeners = new CopyOnWriteArrayList<>();

    public static void addBridgeApiListener(BridgeApiListener apiListener) {
        // Null and an already present listener (by equals) are ignored, so each listener is called
        // once per event.
        if (apiListener != null && !bridgeApiListeners.contains(apiListener)) {
            bridgeApiListeners.add(apiListener);
        }
    }

    public static void addUIManagerListener(BridgeInvokeManager.UIManagerListener apiListener) {
        if (apiListener != null && !uiManagerListeners.contains(apiListener)) {
            uiManagerListeners.add(apiListener);
        }
    }

    /**
     * Empty names and ignored modules are rejected here. Every other module is left to the
     * per-module Horn switch.
     */
    public static boolean isReportableModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return false;
        }
        for (String ignoredModuleName : ignoredModules) {
            if (TextUtils.equals(ignoredModuleName, moduleName)) {
                return false;
            }
        }
        return MRNHornConfig.instance.isModuleEnabled(moduleName);
    }

    /**
     * Whether calls of the given MSI method are reported.
     */
    public static boolean isMsiMetricEnabled(String methodName) {
        return shouldReportMsiMetric(methodName);
    }

    /**
     * Returns false for an empty name or an ignored MSI method, true otherwise.
     */
    public static boolean shouldReportMsiMetric(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return false;
        }
        if (msiIgnoredMethods != null) {
            for (String ignoreName : msiIgnoredMethods) {
                if (TextUtils.equals(ignoreName, methodName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Forgets which keys were already sent for this bundle, so each of its module_function pairs
     * gets one more first-seen report. Empty names do nothing.
     */
    public static void removeReportedBundle(String name) {
        if (reportedBundleKeys == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (reportedBundleKeys.containsKey(name)) {
            reportedBundleKeys.remove(name);
        }
    }

    /**
     * Scans every engine instance and matches by identity on the CatalystInstance of its current
     * React context. Instances without a manager or context are skipped. Null is returned when
     * nothing matches or the scan throws, and reportMRNEvent then drops the report.
     */
    public static MRNInstance findMRNInstance(CatalystInstance instance) {
        if (instance == null) {
            return null;
        }
        try {
            List<MRNInstance> instances = MRNEngineManager.getInstance().getAllInstances();
            for (MRNInstance mrnInstance : instances) {
                if (mrnInstance == null
                        || mrnInstance.getReactInstanceManager() == null
                        || mrnInstance.getReactInstanceManager().getCurrentReactContext() == null) {
                    continue;
                }
                if (mrnInstance.getReactInstanceManager().getCurrentReactContext()
                        .getCatalystInstance() == instance) {
                    return mrnInstance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void removeBridgeApiListener(BridgeApiListener apiListener) {
        if (apiListener != null && bridgeApiListeners.contains(apiListener)) {
            bridgeApiListeners.remove(apiListener);
        }
    }

    public static void removeUIManagerListener(BridgeInvokeManager.UIManagerListener apiListener) {
        if (apiListener != null && uiManagerListeners.contains(apiListener)) {
            uiManagerListeners.remove(apiListener);
        }
    }

    public static void reportMRNApiCall(String event, String moduleName, String callFuncName, ReactApplicationContext reactApplicationContext) {
        reportMRNEvent(event, moduleName, callFuncName, "", MRNInstanceUtils.getMRNInstance(reactApplicationContext));
    }

    /**
     * Whatever arrives as apiName becomes the report's "scope". postReportMsiApi passes its bundle
     * name in this position.
     */
    public static void reportMRNInstanceEvent(String event, String moduleName, String callFuncName, String apiName, MRNInstance instance) {
        reportMRNEvent(event, moduleName, callFuncName, apiName, instance);
    }

    public static void reportMRNEvent(String event, String moduleName, String callFuncName, String apiName, MRNInstance instance) {
        if (instance == null) {
            return;
        }
        // A loaded bundle supplies both name and version. Without one, only the instance's
        // bundleName is known, the version stays null and "bundle_version" is left out.
        MRNBundle bundle = instance.bundle;
        String bundleName, version = null;
        if (bundle != null) {
            bundleName = bundle.name;
            version = bundle.version;
        } else {
            bundleName = instance.bundleName;
        }
        reportBridgeCall(event, moduleName, callFuncName, bundleName, version, "mrn", apiName);
    }


    /**
     * The module filter is applied here because KNB calls don't pass through bridgeInvokeListener.
     * Reports are tagged "knb" with an empty scope.
     */
    public static void reportKnbApi(String event, String moduleName, String callFuncName, String bundleName, String bundleVersion) {
        if (!isReportableModule(moduleName)) return;
        reportBridgeCall(event, moduleName, callFuncName, bundleName, bundleVersion, "knb", "");
    }

    /**
     * Reports a call once per bundle and key, and additionally at the configured sample rate.
     */
    public static void reportBridgeCall(String event, String moduleName, String callFuncName, String bundleName, String bundleVersion, String moduleFrom, String apiName) {
        // Both the global switch and the switch for this exact module and function must be on.
        if (!MRNHornConfig.instance.isReportEnabled() || !MRNHornConfig.instance.isApiEnabled(moduleName, callFuncName)) {
            return;
        }
        // Null both when there is no bundle name and when nothing has been recorded yet for the
        // bundle.
        Map<String, Boolean> bundleKeys = TextUtils.isEmpty(bundleName) ? null : reportedBundleKeys.get(bundleName);
        String keyTmp = buildReportKey(moduleName, callFuncName);
        boolean shouldReportInMonth = !TextUtils.isEmpty(keyTmp) && (bundleKeys == null || !bundleKeys.containsKey(keyTmp));
        if (shouldReportInMonth) {
            // Without a bundle name there is nowhere to record the key, so only the random sample
            // can report.
            shouldReportInMonth = !TextUtils.isEmpty(bundleName);
        }
        // A non-positive rate falls back to 100000. nextInt(sample) is uniform over 0..sample-1,
        // so matching sample-1 happens with probability 1/sample; a rate of 1000 reports one call
        // in a thousand, and a rate of 1 reports every call.
        int sample = MRNHornConfig.instance.getSampleRate();
        if (sample <= 0) {
            sample = 100000;
        }
        boolean shouldReport = random.nextInt(sample) == sample - 1;
        // Returning here, before the parameters are built, is the path most calls take.
        if (!shouldReportInMonth && !shouldReport) {
            return;
        }
        Map<String, Object> params = ReportParamsFactory.create();
        params.put("type", event);
        params.put("module_name", moduleName);
        params.put("name", callFuncName);
        if (!TextUtils.isEmpty(bundleName)) {
            params.put("bundle_name", bundleName);
            String biz = BundleInfoUtils.getBizName(bundleName);
            if (!TextUtils.isEmpty(biz)) {
                params.put("biz", biz);
            }
        }
        params.put("from", moduleFrom);
        if (!TextUtils.isEmpty(bundleVersion)) {
            params.put("bundle_version", bundleVersion);
        }
        // Always present, even when empty.
        params.put("scope", apiName);
        if (shouldReportInMonth) {
            // The lock makes threads that meet a new bundle at the same moment share one inner map
            // instead of each putting its own. The key is written outside the lock into the
            // concurrent inner map.
            synchronized (MRNBridgeInvokeMonitor.class) {
                bundleKeys = reportedBundleKeys.get(bundleName);
                if (bundleKeys == null) {
                    bundleKeys = new ConcurrentHashMap<>();
                    reportedBundleKeys.put(bundleName, bundleKeys);
                }
            }
            // Once recorded, later calls of the same module and function in this bundle can only
            // be reported through sampling.
            bundleKeys.put(keyTmp, true);
            BabelClient.report(new Log.Builder("").tag("MRNBridgeReportForBundle").optional(params).reportChannel("prism-report-mrn").value(0L).lv4LocalStatus(true).build());
        }
        // Independent of the first-seen report, so one call can produce both logs. "$sr" holds the
        // sampling fraction, for example 0.001 for a rate of 1000.
        if (shouldReport) {
            params.put("$sr", 1.0 / sample);
            BabelClient.report(new Log.Builder("").tag("MRNBridgeReport").optional(params).reportChannel("prism-report-mrn").value(0L).lv4LocalStatus(true).build());
        }
    }

    public static void reportEventWithInstance(String event, String moduleName, String callFuncName, CatalystInstance instance) {
        reportApiWithInstance(event, moduleName, callFuncName, instance);
    }

    /**
     * Reports are dropped when the CatalystInstance belongs to no current engine instance.
     */
    public static void reportApiWithInstance(String event, String moduleName, String callFuncName, CatalystInstance instance) {
        reportMRNEvent(event, moduleName, callFuncName, "", findMRNInstance(instance));
    }

    public static void reportActivityContainer(Activity activity, String bundleName) {
        if (activity == null) {
            return;
        }
        // The class is compared exactly, so subclasses of MRNBaseActivity are reported under their
        // own canonical name.
        if (activity.getClass() == MRNBaseActivity.class) {
            return;
        }
        reportContainerExtend(ContainerExtendType.ACTIVITY, activity.getClass().getCanonicalName(), bundleName);
    }

    /**
     * An exact MRNContainerFragment is reported as type FRAGMENT under its host activity's class,
     * and nothing is sent while it is detached. Any other fragment class, subclasses included, is
     * reported as type ACTIVITY under its own class name.
     */
    public static void reportFragmentContainer(Fragment fragment, String bundleName) {
        if (fragment == null) {
            return;
        }
        if (fragment.getClass() == MRNContainerFragment.class) {
            if (fragment.getActivity() == null) {
                return;
            }
            reportContainerExtend(ContainerExtendType.FRAGMENT, fragment.getActivity().getClass().getCanonicalName(), bundleName);
        } else {
            reportContainerExtend(ContainerExtendType.ACTIVITY, fragment.getClass().getCanonicalName(), bundleName);
        }
    }

    /**
     * Sent on every call while reporting is enabled, with no sampling or deduplication.
     * getCanonicalName returns null for anonymous and local classes, so "parent_container" can be
     * null.
     */
    public static void reportContainerExtend(String type, String parentName, String bundleName) {
        if (!MRNHornConfig.instance.isReportEnabled()) {
            return;
        }
        Map<String, Object> params = ReportParamsFactory.create();
        params.put("extend_type", type);
        params.put("parent_container", parentName);
        params.put("bundle_name", bundleName);
        BabelClient.report(new Log.Builder("").tag("MRNContainerExtendReport").optional(params).reportChannel("prism-report-mrn").value(0L).lv4LocalStatus(true).build());
    }

    /**
     * Passes through only when the "MRNCreateView" feature switch is on and the view is not a
     * basic view. It is then reported as a component call of "UIManagerCreateView" named after the
     * view, and so goes through the once-per-bundle and sampling rules.
     */
    public static void reportCreateView(ReactApplicationContext reactContext, String viewName) {
        if (!HornFeatureSwitch.instance.isEnabled("MRNCreateView")) {
            return;
        }
        for (String ignoredViewName : ignoredViewNames) {
            if (TextUtils.equals(ignoredViewName, viewName)) {
                return;
            }
        }
        reportMRNApiCall(Event.COMPONENT, "UIManagerCreateView", viewName, reactContext);
    }

    /**
     * @param name Native API name
     */
    public static void postReportMsiApi(String name, String bundleName, WeakReference<ReactApplicationContext> reactBaseContextWeakReference) {
        final String apiName = name;
        final String bundle = bundleName;
        final WeakReference<ReactApplicationContext> contextRef = reactBaseContextWeakReference;
        NetworkConfig.post(new Runnable() {
            @Override
            public void run() {
                if (isMsiMetricEnabled(apiName) && contextRef != null && contextRef.get() != null) {
                    reportMRNInstanceEvent(Event.API, "MSIModule", apiName, bundle, MRNInstanceUtils.getMRNInstance(contextRef.get()));
                }
            }
        });
    }

    /**
     * Same deferral as postReportMsiApi. A context that has been collected by then means nothing
     * is reported.
     */
    public static void postReportCreateView(final String viewName, final WeakReference<ReactApplicationContext> reactBaseContextWeakReference) {
        NetworkConfig.post(new Runnable() {
            @Override
            public void run() {
                if (reactBaseContextWeakReference != null && reactBaseContextWeakReference.get() != null) {
                    MRNBridgeInvokeMonitor.reportCreateView(reactBaseContextWeakReference.get(), viewName);
                }
            }
        });
    }


    /**
     * Values written to the report's "type" field.
     */
    private static class Event {

        /**
         * Api tag in report
         */
        private final static String API = "api";

        /**
         * Event tag in report
         */
        private final static String EVENT = "event";

        /**
         * Component (like View) tag in report
         */
        private final static String COMPONENT = "component";

    }


    /**
     * Values written to "extend_type" by reportContainerExtend.
     */
    private static class ContainerExtendType {

        private static final String ACTIVITY = "0";
        private static final String FRAGMENT = "1";
    }

    /**
     * Called for every ReactContextBaseJavaModule invocation, ignored modules included, with the
     * invoked method's name as apiName.
     */
    public interface BridgeApiListener {
        void onApiCall(ReactApplicationContext context, String moduleName, String apiName);
    }

    public static boolean shouldReportApi(String moduleName) {
        return isReportableModule(moduleName);
    }

    public static List<BridgeApiListener> getApiListeners() {
        return bridgeApiListeners;
    }

    public static String[] getMsiEventNames() {
        return msiEventNames;
    }

    public static List<BridgeInvokeManager.UIManagerListener> getUIManagerListeners() {
        return uiManagerListeners;
    }

    /**
     * Builds the key checked in each bundle's reportedBundleKeys entry. For example, ("Storage",
     * "getItem") gives "Storage_getItem", and null parts are written as "null".
     */
    public static String buildReportKey(String moduleName, String apiName) {
        return String.format("%s_%s", moduleName, apiName);
    }
}
