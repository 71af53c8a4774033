/*
 * Static holder for the host's environment, city controller and user center. Setters write
 * volatile fields so other threads see them, and getters return whatever was last set, which may
 * be null.
 */
package com.meituan.msc.extern;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host environment of MSC, set once by the "msc.init" task.
 */
public class MSCEnvHelper {
    public static volatile IEnvInfo envInfo;
    public static volatile CityController cityController;
    public static volatile MSCUserCenter userCenter;

    public static void init(IEnvInfo info) {
        envInfo = info;
    }

    public static boolean isInited() {
        // True once init has received a non-null IEnvInfo; passing null to init makes it false
        // again.
        return envInfo != null;
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        // Needs init first: with no env info, getContext returns null and this call throws a
        // NullPointerException.
        return getContext().getSharedPreferences("msc_default", Context.MODE_PRIVATE);
    }

    public static IEnvInfo getEnvInfo() {
        return envInfo;
    }

    public static Context getContext() {
        // Null before init, so callers of getContext and getSystemService must handle null.
        return envInfo == null ? null : envInfo.getApplicationContext();
    }

    public static Object getSystemService(String name) {
        Context context = getContext();
        return context == null ? null : context.getSystemService(name);
    }

    public static void setCityController(CityController controller) {
        cityController = controller;
    }

    public static CityController getCityController() {
        return cityController;
    }

    public static void setMSCUserCenter(MSCUserCenter center) {
        userCenter = center;
    }

    public static MSCUserCenter getMSCUserCenter() {
        return userCenter;
    }
}
