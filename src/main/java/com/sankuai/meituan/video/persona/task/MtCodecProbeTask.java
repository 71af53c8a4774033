/*
 * Queries platform decoder capabilities for AVC and HEVC, maps their instance counts and maximum
 * sizes into both the on-demand and live configs, and uploads the result tagged "mt". The task
 * completes at once when the mt switch is off or a capability query throws, otherwise right after
 * the upload is enqueued.
 */
package com.sankuai.meituan.video.persona.task;

import android.content.Context;
import android.util.Size;

import com.sankuai.meituan.video.persona.CodecCapabilityUtil;
import com.sankuai.meituan.video.persona.DeviceInfoUtil2;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaContextProvider;
import com.sankuai.meituan.video.persona.PersonaGson;
import com.sankuai.meituan.video.persona.PersonaSwitches;
import com.sankuai.meituan.video.persona.network.PersonaServiceUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigUploadRequestBean;

/**
 * Probes the device's hardware AVC/HEVC decoders and uploads the resulting config.
 */
public class MtCodecProbeTask extends PersonaTask {
    public MtCodecProbeTask(PersonaContextProvider inst) {
        super(inst);
    }

    @Override
    public void execute() {
        if (!PersonaSwitches.mtEnabled) {
            complete();
            return;
        }
        Context context = PersonaContextProvider.getInstance().getContext();
        int avcCnt;
        int hevcCnt;
        Size avcSize;
        Size hevcSize;
        try {
            avcCnt = CodecCapabilityUtil.getMaxInstances("video/avc", false);
            hevcCnt = CodecCapabilityUtil.getMaxInstances("video/hevc", false);

            avcSize = CodecCapabilityUtil.getMaxSize("video/avc", false);
            hevcSize = CodecCapabilityUtil.getMaxSize("video/hevc", false);
        } catch (Exception e) {
            // Returning here is required: the counts and sizes below would otherwise be
            // unassigned.
            complete();
            return;
        }

        PersonaConfigHWDecodeModel.VodHwPlayerConfig vodHwPlayerConfig = new PersonaConfigHWDecodeModel.VodHwPlayerConfig();
        PersonaConfigHWDecodeModel.LiveHwPlayerConfig liveHwPlayerConfig = new PersonaConfigHWDecodeModel.LiveHwPlayerConfig();

        // The larger count across both codecs wins, e.g. avcCnt 16 and hevcCnt 4 give 16; a codec
        // with count 0 is flagged as not used in hardware.
        vodHwPlayerConfig.vodMaxCnt = Math.max(hevcCnt, avcCnt);
        vodHwPlayerConfig.useVod264Hw = avcCnt > 0 ? 1 : 0;
        // Limits copy each codec's maximum size, 264 fields from AVC and 265 from HEVC, e.g. a
        // 4096x2304 AVC size gives widthLimit264Hw 4096 and heightLimit264Hw 2304.
        vodHwPlayerConfig.heightLimit264Hw = avcSize.getHeight();
        vodHwPlayerConfig.heightLimit265Hw = hevcSize.getHeight();
        vodHwPlayerConfig.useVod265Hw = hevcCnt > 0 ? 1 : 0;
        vodHwPlayerConfig.widthLimit264Hw = avcSize.getWidth();
        vodHwPlayerConfig.widthLimit265Hw = hevcSize.getWidth();

        // The live config gets the same count and limits but no per-codec enable flags.
        liveHwPlayerConfig.hwMaxCnt = Math.max(hevcCnt, avcCnt);
        liveHwPlayerConfig.heightLimit264Hw = avcSize.getHeight();
        liveHwPlayerConfig.heightLimit265Hw = hevcSize.getHeight();
        liveHwPlayerConfig.widthLimit264Hw = avcSize.getWidth();
        liveHwPlayerConfig.widthLimit265Hw = hevcSize.getWidth();

        PersonaConfigHWDecodeModel personaConfig = new PersonaConfigHWDecodeModel(vodHwPlayerConfig, liveHwPlayerConfig);

        PersonaServiceUtil.uploadConfig(new VideoPersonaConfigUploadRequestBean(
                "vod",
                "mt",
                DeviceInfoUtil2.getDeviceInfo(context),
                DeviceInfoUtil2.getSource(),
                PersonaGson.gson.toJson(personaConfig))
        );
        complete();
    }
}
