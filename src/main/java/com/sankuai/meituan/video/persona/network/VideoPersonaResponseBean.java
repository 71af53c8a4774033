/*
 * Gson model of the persona service reply: a code, message and status string, plus data holding
 * the cellarKey and device info whose payload is itself JSON text.
 */
package com.sankuai.meituan.video.persona.network;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VideoPersonaResponseBean {
    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public ResponseData data;

    public static class ResponseData {
        @SerializedName("cellarKey")
        public String cellarKey;

        @SerializedName("deviceInfo")
        public DeviceInfo deviceInfo;
    }

    public static class DeviceInfo {
        // JSON text of the hardware decode config
        @SerializedName("data")
        public String payload;

        @SerializedName("time")
        public String time;

        @SerializedName("source")
        public String source;
    }

    @SerializedName("status")
    public String status;
}
