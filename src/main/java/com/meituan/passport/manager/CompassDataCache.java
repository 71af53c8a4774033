/*
 * Reads a parcelable CompassData.Data from passport CIP storage, turns its login entries into a
 * name-to-extraParam map, and answers lookups from that map. getLoginExtraParam uses the in-memory
 * cache field first and only goes to storage while the cache is still null. loadLoginTypeMap
 * chains loadCompassData and toLoginTypeMap to build a fresh map on each call.
 */
package com.meituan.passport.manager;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.pojo.CompassData;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompassDataCache {
    public static CompassDataCache instance = null;
    public Map<String, String> cache;

    public static CompassDataCache getInstance() {
        if (instance == null) {
            instance = new CompassDataCache();
        }
        return instance;
    }

    // 从 CIPStorageCenter 中读取原始 CompassData.Data
    public final CompassData.Data loadCompassData() {
        CIPStorageCenter cipStorageCenter = SSOSharePrefrenceHelper.getPassportCIPStorage(ContextSingleton.getInstance());
        if (cipStorageCenter != null) {
            return cipStorageCenter.getParcelable("KEY_COMPASS_DATA", CompassData.Data.CREATOR);
        }
        return null;
    }

    public final Map<String, String> loadLoginTypeMap() {
        CompassData.Data compassData = loadCompassData();
        return (compassData != null) ? toLoginTypeMap(compassData) : null;
    }

    public String getLoginExtraParam(String stype) {
        if (TextUtils.isEmpty(stype)) {
            return null;
        }
        String param = null;
        // An empty loaded map is not stored in cache, so every later call reads storage again
        // until a non-empty map is found. A non-empty map is kept for the life of the instance.
        if (cache != null) {
            param = cache.get(stype);
        } else {
            Map<String, String> map = loadLoginTypeMap();
            if (map != null) {
                if (map.size() > 0) {
                    cache = map;
                }
                param = map.get(stype);
            }
        }
        return param;
    }

    public final Map<String, String> toLoginTypeMap(CompassData.Data data) {
        if (data != null) {
            List<CompassData.LoginType> list = data.loginEntities;
            if (list != null) {
                Map<String, String> map = new HashMap<>();
                for (CompassData.LoginType loginType : list) {
                    if (loginType != null) {
                        // Null entries are skipped, and when two entries share a name the later
                        // entry's extraParam wins.
                        map.put(loginType.name, loginType.extraParam);
                    }
                }
                return map;
            }
        }
        return null;
    }
}
