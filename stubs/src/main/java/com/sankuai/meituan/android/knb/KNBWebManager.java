// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.dianping.titans.shark.SharkManager;
import com.dianping.titansadapter.AbstractJSBPerformer;

import java.util.Map;
import java.util.Set;

/**
 * The container's global setup: white lists, settings, the app's bridge performer, the UA suffix
 * and the environment the pages read.
 */
public final class KNBWebManager {

    public interface IWhiteSet {
        Set<String> getHostWhiteSet();

        Set<String> getPrefixWhiteSet();

        Set<String> getSchemeWhiteSet();
    }

    public interface ISetting {
    }

    public interface IEnvironment {
        String getCityId();

        String getCityName();

        String getLat();

        String getLng();

        String getLocateCityId();

        String getUserId();

        String getUserToken();

        String getLocateCityName();

        String getDeviceId();

        String getUUID();

        String getFingerprint();

        boolean geolocationEnable();

        String getWebviewUri();

        String getKNBAppId();

        Map<String, String> getAppInfoExtras();

        String getChannel();

        String getDeviceLevel();

        String getIMEI();

        String getMac();
    }

    private static Context appContext;
    private static IWhiteSet whiteSet;
    private static ISetting setting;
    private static AbstractJSBPerformer performer;
    private static String suffixUA;
    private static IEnvironment environment;
    private static SharkManager.ISharkModule sharkModule;
    private static boolean debugMode;
    private static KNBInitCallback initCallback;

    private KNBWebManager() {
    }

    public static void init(Context context, IWhiteSet whiteSet, ISetting setting, AbstractJSBPerformer performer,
                            String suffixUA, int catAppId, IEnvironment environment) {
        appContext = context == null ? null : context.getApplicationContext();
        KNBWebManager.whiteSet = whiteSet;
        KNBWebManager.setting = setting;
        KNBWebManager.performer = performer;
        KNBWebManager.suffixUA = suffixUA;
        KNBWebManager.environment = environment;
    }

    public static void init(Context context, IWhiteSet whiteSet, ISetting setting, AbstractJSBPerformer performer,
                            String suffixUA, int catAppId, IEnvironment environment, SharkManager.ISharkModule module) {
        init(context, whiteSet, setting, performer, suffixUA, catAppId, environment);
        sharkModule = module;
    }

    public static void enableDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static IEnvironment getEnvironment() {
        return environment;
    }

    public static IWhiteSet getWhiteSet() {
        return whiteSet;
    }

    public static AbstractJSBPerformer getJSBPerformer() {
        return performer;
    }

    public static String getSuffixUA() {
        return suffixUA;
    }

    public static KNBInitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(KNBInitCallback callback) {
        initCallback = callback;
    }
}
