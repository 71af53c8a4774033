/*
 * Initializes the KNB web container at start-up and builds the arguments it needs. init,
 * registered as knb.init, gets its parameters from the annotation-driven injector. Each @Builder
 * method here names knb.init and one of its parameters, and produces the environment, setting,
 * white set, JS bridge performer or thread-pool service. init hands these to KNBWebManager. It
 * then sets debug mode from the static debugMode flag and installs a Titans service manager that
 * returns the injected thread pool. debugMode is read once from the build parameter group when the
 * class loads, and it also drives the environment's choice of app id.
 */
package com.talmetia.android.wrapper.knb;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.shark.SharkManager;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.apimodel.FingerprintParams;
import com.dianping.titansmodel.apimodel.ShareParams;
import com.dianping.titansmodel.e_2;
import com.dianping.titansmodel.TTUserInfo;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Builder;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.mmpaas.MmpaasParams;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;
import com.sankuai.titans.adapter.base.ThreadPoolService;
import com.sankuai.titans.adapter.base.TitansServiceManager;
import com.sankuai.titans.protocol.services.ICookieService;
import com.sankuai.titans.protocol.services.IThreadPoolService;
import com.sankuai.titans.protocol.utils.ServiceManagerUtil;

import java.util.Map;

public class KNBInitAdapter {
    /**
     * Fixed once at class load, so isDebug and the environment's getKNBAppId see the same value
     * for the life of the process.
     */
    public static final boolean debugMode;

    static {
        // Falls back to Boolean.FALSE when the build group has no debug entry, so the flag is
        // false unless that group sets it.
        debugMode = MmpaasParams.INSTANCE.group("build").get("debug", Boolean.FALSE);
    }

    /**
     * Declared to run after serviceloader.setup and config.init. whiteSet, setting and sharkModule
     * are optional injections. catAppId is read from the service property area under the key
     * catAppId, and suffixUA comes from the app-supplied appUA value.
     */
    @Init(id = "knb.init",
            dependsInitIds = {
                    "serviceloader.setup",
                    "config.init"
            })
    public static void init(Context context, @AutoWired(id = "whiteSet", optional = true) KNBWebManager.IWhiteSet whiteSet,
                            @AutoWired(id = "setting", optional = true) KNBWebManager.ISetting setting,
                            @AutoWired(id = "abstractJSBPerformer") AbstractJSBPerformer abstractJSBPerformer,
                            @AutoWired(id = "titansThreadPoolService") IThreadPoolService threadPoolService,
                            @AutoWired(appSupplyOnlyName = "appUA", id = "appUA") String suffixUA,
                            @AutoWired(id = "catAppId", propArea = "service", propKey = "catAppId") int catAppId,
                            @AutoWired(id = "environment") KNBWebManager.IEnvironment environment,
                            @AutoWired(id = "sharkModule", optional = true) SharkManager.ISharkModule module) {
        // KNBWebManager.init has an overload that takes the Shark module. Without a module the
        // shorter form is used, so a missing sharkModule is never passed in as null.
        if (module != null) {
            KNBWebManager.init(context, whiteSet, setting, abstractJSBPerformer, suffixUA, catAppId, environment, module);
        } else {
            KNBWebManager.init(context, whiteSet, setting, abstractJSBPerformer, suffixUA, catAppId, environment);
        }

        KNBWebManager.enableDebugMode(isDebug());
        // Both calls use the same static flag, so the manager's debug mode and the Titans service
        // manager agree.
        ServiceManagerUtil.setTitansService(new TitansServiceManager(context, isDebug()) {
            @Override
            public ICookieService getCookieService() {
                return null;
            }

            @NonNull
            @Override
            public IThreadPoolService getThreadPoolService() {
                return threadPoolService;
            }
        });
    }

    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * Builder for the environment argument of knb.init. The parameter groups are looked up once
     * here and captured, and each getter reads its key from them on every call instead of caching
     * the value.
     */
    @Builder(id = "environmentBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "environment")
    public static KNBWebManager.IEnvironment getIEnvironment(final Context context) {
        final ParamGroup cityProvider = MmpaasParams.INSTANCE.group("city");
        final ParamGroup userProvider = MmpaasParams.INSTANCE.group("user");
        final ParamGroup deviceProvider = MmpaasParams.INSTANCE.group("device");
        final ParamGroup locationProvider = MmpaasParams.INSTANCE.group("location");
        final ParamGroup serviceProvider = MmpaasParams.INSTANCE.group("service");
        final ParamGroup knbProvider = MmpaasParams.INSTANCE.group("knb");
        final ParamGroup buildProvider = MmpaasParams.INSTANCE.group("build");

        return new KNBWebManager.IEnvironment() {
            @Override
            public String getCityId() {
                // -1 marks that no city is set: an id of -1 gives an empty string, while 10 gives
                // "10".
                long id = cityProvider.get("cityId", -1L);
                if (id == -1L) {
                    return "";
                } else {
                    return String.valueOf(id);
                }
            }

            @Override
            public String getCityName() {
                return cityProvider.get("cityName", "");
            }

            @Override
            public String getLat() {
                // If no location is stored, latitude here and longitude below are empty strings
                // rather than a number.
                MtLocation mtLocation = locationProvider.get("location", null);
                return mtLocation == null ? "" : String.valueOf(mtLocation.getLatitude());
            }

            @Override
            public String getLng() {
                MtLocation mtLocation = locationProvider.get("location", null);
                return mtLocation == null ? "" : String.valueOf(mtLocation.getLongitude());
            }

            @Override
            public String getLocateCityId() {
                // Uses the same -1 rule as getCityId, applied to the located city id.
                long id = cityProvider.get("locateCityId", -1L);
                if (id == -1L) {
                    return "";
                } else {
                    return String.valueOf(id);
                }
            }

            @Override
            public String getUserId() {
                return userProvider.get("userId", "");
            }

            @Override
            public String getUserToken() {
                return userProvider.get("token", "");
            }

            @Override
            public String getLocateCityName() {
                return cityProvider.get("locateCityName", "");
            }

            @Override
            public String getDeviceId() {
                return deviceProvider.get("deviceId", "");
            }

            @Override
            public String getUUID() {
                return deviceProvider.get("uuid", "");
            }

            @Override
            public String getFingerprint() {
                return null;
            }

            @Override
            public boolean geolocationEnable() {
                return knbProvider.get("geoLocationEnable", false);
            }

            @Override
            public String getWebviewUri() {
                return knbProvider.get("openURL", "");
            }

            @Override
            public String getKNBAppId() {
                // A debug build reads appIdDebug and any other build reads appId; both fall back
                // to an empty string.
                return KNBInitAdapter.isDebug() ?
                        serviceProvider.get("appIdDebug", "") :
                        serviceProvider.get("appId", "");
            }

            @Override
            public Map<String, String> getAppInfoExtras() {
                return null;
            }

            @Override
            public String getChannel() {
                return buildProvider.get("channel", "");
            }

            @Override
            public String getDeviceLevel() {
                // A null device level is reported as the UN_KNOW name, so this getter never
                // returns null.
                com.meituan.metrics.util.DeviceUtil.DeviceLevel deviceLevel = com.meituan.metrics.util.DeviceUtil.getDeviceLevel(context);
                if (deviceLevel == null) {
                    return com.meituan.metrics.util.DeviceUtil.DeviceLevel.UN_KNOW.name();
                }
                return deviceLevel.name();
            }

            @Override
            public String getIMEI() {
                return AppUtil.getIMEI1(context);
            }

            @Override
            public String getMac() {
                return AppUtil.getWifiMac(context);
            }
        };
    }

    /**
     * Builder for the optional setting argument of knb.init, supplying the library's
     * DefaultSettingImpl.
     */
    @Builder(id = "settingBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "setting")
    public static KNBWebManager.ISetting getISetting() {
        return new DefaultSettingImpl();
    }

    /**
     * Builder for the optional white-set argument of knb.init, supplying DefaultWhiteSetImpl.
     */
    @Builder(id = "whiteSetBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "whiteSet")
    public static KNBWebManager.IWhiteSet getIWhiteSet() {
        return new DefaultWhiteSetImpl();
    }


    /**
     * Builder for the JS bridge performer, a required argument of knb.init.
     */
    @Builder(id = "abstractJSBPerformerBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "abstractJSBPerformer")
    public static AbstractJSBPerformer getAbstractJSBPerformer() {
        return new AbstractJSBPerformer() {
            @Override
            public void getUserInfo(IJSHandlerDelegate<TTUserInfo> jsHandlerDelegate) {

            }

            @Override
            public void share(ShareParams shareParams, IJSHandlerDelegate<com.dianping.titansmodel.TTShareResult> jsHandlerDelegate) {

            }

            @Override
            public void uploadPhoto(com.dianping.titansmodel.apimodel.UploadPhotoParams uploadPhotoParams, IJSHandlerDelegate<Object> jsHandlerDelegate) {

            }

            @Override
            public void logout(IJSHandlerDelegate<e_2> jsHandlerDelegate) {

            }

            @Override
            public void login(IJSHandlerDelegate<e_2> jsHandlerDelegate) {

            }

            @Override
            public void getCityInfo(IJSHandlerDelegate<Object> jsHandlerDelegate) {

            }

            @Override
            public void pay(com.dianping.titansmodel.apimodel.PayParams payParams, IJSHandlerDelegate<Object> jsHandlerDelegate) {

            }

            @Override
            public void bind(com.dianping.titansmodel.apimodel.BindParams bindParams, IJSHandlerDelegate<Object> jsHandlerDelegate) {

            }

            @Override
            public void getFingerprint(FingerprintParams fingerprintParams, IJSHandlerDelegate<com.dianping.titansmodel.TTFingerprintResult> jsHandlerDelegate) {

            }
        };
    }

    /**
     * Builder for the titansThreadPoolService argument; init returns this instance from the
     * service manager's getThreadPoolService.
     */
    @Builder(id = "titansThreadPoolServiceBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "titansThreadPoolService")
    public static IThreadPoolService getTitansThreadPoolService() {
        return new ThreadPoolService();
    }

}
