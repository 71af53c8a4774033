/*
 * Answers the MRN engine's questions about the host app by reading the shared parameter groups.
 * The constructor looks up five groups once, and each getter reads a single key at call time with
 * a fixed fallback. The only derived value is the web URL prefix, which is built from two "knb"
 * entries.
 */
package com.talmetia.android.wrapper.mrn;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.mrn.config.BaseAppProvider;

public class MRNAppConfig extends BaseAppProvider {

    /**
     * The groups are resolved once here, but their values are read per call, so later puts are
     * still seen.
     */
    public final ParamGroup serviceProps, buildProps, deviceProps, knbProps, mrnProps;

    public MRNAppConfig(){
        MmpaasParams params = MmpaasParams.INSTANCE;
        serviceProps = params.group("service");
        buildProps = params.group("build");
        deviceProps = params.group("device");
        knbProps = params.group("knb");
        mrnProps = params.group("mrn");
    }
    @Override
    public String getWebUrlPrefix() {
        // One trailing slash is dropped before the query is appended. For example, an openURL
        // ending in "/web/" with key "url" gives a prefix ending in "/web?url=", and only a single
        // slash is removed.
        String url = knbProps.get("openURL", "imeituan://www.meituan.com/web");
        String param = knbProps.get("urlParameterKey", "url");
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url + "?" + param + "=";
    }

    @Override
    public int getVersionCode() {
        // Returns -1 when "versionCode" is unset, and getAppId does the same for "catAppId".
        return buildProps.get("versionCode", -1);
    }

    @Override
    public String getPerfTokenDebug() {
        return serviceProps.get("perfTokenDebug", "");
    }

    @Override
    public String getPerfAppName() {
        return serviceProps.get("perfAppName", "");
    }

    @Override
    public String getPerfToken() {
        return serviceProps.get("perfToken", "");
    }

    @Override
    public int getAppId() {
        return serviceProps.get("catAppId", -1);
    }

    @Override
    public String getAppName() {
        return serviceProps.get("ddAppName", "");
    }

    @Override
    public String getChannel() {
        return buildProps.get("channel", "");
    }

    @Override
    public String getUUID() {
        return deviceProps.get("uuid", "");
    }

    @Override
    public String getVersionName() {
        return buildProps.get("versionName", "");
    }

    @Override
    public boolean isUseTag() {
        // Both boolean flags default to false when their key is absent.
        return mrnProps.get("useTag", Boolean.FALSE);
    }

    @Override
    public boolean isDebug() {
        return buildProps.get("debug", Boolean.FALSE);
    }

    @Override
    public String getPerfAppNameDebug() {
        return serviceProps.get("perfAppNameDebug", "");
    }

    @Override
    public String getAppUrlPrefix() {
        return mrnProps.get("appUrlPrefix", "url");
    }
}
