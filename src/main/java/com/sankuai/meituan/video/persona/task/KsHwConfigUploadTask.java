/*
 * Reads the stored SDK config map from the azeroth.xml preferences, pulls the on-demand player's
 * hardware codec settings and the live player's benchmark settings out of it, and uploads both as
 * one hardware-decode config tagged "ks". Each nested entry is JSON text parsed in turn. A failure
 * inside the try drops the upload silently, and the task still completes.
 */
package com.sankuai.meituan.video.persona.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.meituan.video.persona.DeviceInfoUtil2;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaContextProvider;
import com.sankuai.meituan.video.persona.PersonaGson;
import com.sankuai.meituan.video.persona.PersonaSwitches;
import com.sankuai.meituan.video.persona.network.PersonaServiceUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigUploadRequestBean;

import java.util.Objects;

import org.json.JSONObject;

public class KsHwConfigUploadTask extends PersonaTask {
    public KsHwConfigUploadTask(PersonaContextProvider inst) {
        super(inst);
    }

    @Override
    public void execute() {
        if (!PersonaSwitches.ksEnabled) {
            complete();
            return;
        }
        Context context = PersonaContextProvider.getInstance().getContext();
        try {
            SharedPreferences sp = context.getSharedPreferences("azeroth.xml", Context.MODE_PRIVATE);
            String configJson = sp.getString("KEY_SDK_CONFIG_MAP", "");
            if (TextUtils.isEmpty(configJson)) {
                // Completes without uploading when no config is stored.
                complete();
                return;
            }
            JSONObject configJsonObj = new JSONObject(configJson);
            // The ksvodplayer entry is itself a JSON string, so it is parsed again; a missing key
            // gives "", and new JSONObject("") throws, ending in the catch.
            String vodConfigJson = configJsonObj.optString("ksvodplayer");
            JSONObject vodConfigObj = new JSONObject(vodConfigJson);
            JSONObject vodConfig = vodConfigObj.optJSONObject("config");
            // requireNonNull turns a missing "config" object into a NullPointerException, which
            // the catch absorbs like a parse error.
            String vodHwConfigJson = Objects.requireNonNull(vodConfig).optString("vodHWCodecConfig", "");

            String livePlayerConfigStr = configJsonObj.optString("ksliveplayer");
            JSONObject livePlayerConfigObj = new JSONObject(livePlayerConfigStr);
            JSONObject livePlayerConfig = livePlayerConfigObj.optJSONObject("config");
            String liveHwConfigStr = Objects.requireNonNull(livePlayerConfig).optString("benchmarkHwConfig", "");

            // Gson returns null for an empty string, so a missing codec entry yields a null
            // sub-config rather than an exception.
            PersonaConfigHWDecodeModel.VodHwPlayerConfig vodHwPlayerConfig = PersonaGson.gson.fromJson(vodHwConfigJson, PersonaConfigHWDecodeModel.VodHwPlayerConfig.class);
            PersonaConfigHWDecodeModel.LiveHwPlayerConfig liveHwPlayerConfig = PersonaGson.gson.fromJson(liveHwConfigStr, PersonaConfigHWDecodeModel.LiveHwPlayerConfig.class);

            PersonaConfigHWDecodeModel personaConfig = new PersonaConfigHWDecodeModel(vodHwPlayerConfig, liveHwPlayerConfig);

            PersonaServiceUtil.uploadConfig(new VideoPersonaConfigUploadRequestBean(
                    "vod",
                    "ks",
                    DeviceInfoUtil2.getDeviceInfo(context),
                    DeviceInfoUtil2.getSource(),
                    PersonaGson.gson.toJson(personaConfig))
            );
        } catch (Exception e) {
        }
        // Reached after the upload is enqueued and after any caught failure alike; the upload's
        // own result is not awaited.
        complete();
    }
}
