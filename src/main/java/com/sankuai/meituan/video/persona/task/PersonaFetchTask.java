/*
 * Asks the persona service for this device's hardware-decode config, keyed by the manager's
 * cellarKey and the device info, and saves it locally when the reply carries one. The task is
 * skipped when the manager reports itself disabled. Completion comes from the network callbacks,
 * so the owner waits until the request succeeds or fails, and a reply that cannot be parsed still
 * completes the task.
 */
package com.sankuai.meituan.video.persona.task;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaConfigManager;
import com.sankuai.meituan.video.persona.PersonaConfigStore;
import com.sankuai.meituan.video.persona.PersonaContextProvider;
import com.sankuai.meituan.video.persona.PersonaGson;
import com.sankuai.meituan.video.persona.DeviceInfoUtil2;
import com.sankuai.meituan.video.persona.network.PersonaServiceUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigFetchRequestBean;
import com.sankuai.meituan.video.persona.network.VideoPersonaResponseBean;

public class PersonaFetchTask extends PersonaTask {
    public PersonaFetchTask(PersonaContextProvider inst) {
        super(inst);
    }

    @Override
    public void execute() {
        if (!PersonaConfigManager.getInstance().isEnabled()) {
            complete();
            return;
        }
        PersonaServiceUtil.fetchConfig(
                new VideoPersonaConfigFetchRequestBean(
                        "vod",
                        PersonaConfigManager.getInstance().getCellarKey(),
                        DeviceInfoUtil2.getDeviceInfo(PersonaContextProvider.getInstance().getContext()),
                        DeviceInfoUtil2.getSource(),
                        ""),
                new Callback<VideoPersonaResponseBean>() {
                    @Override
                    public void onFailure(Call<VideoPersonaResponseBean> call, Throwable t) {
                        Log.d("TAG", "onFailure: " + t.toString());
                        complete();
                    }

                    @Override
                    public void onResponse(Call<VideoPersonaResponseBean> call, Response<VideoPersonaResponseBean> response) {
                        Log.d("TAG", "onResponse: " + response);
                        try {
                            // A missing link anywhere in body().data.deviceInfo.payload throws
                            // NullPointerException, caught below; the payload is JSON text parsed
                            // a second time into the model.
                            PersonaConfigHWDecodeModel configModel = PersonaGson.gson.fromJson(response.body().data.deviceInfo.payload, PersonaConfigHWDecodeModel.class);
                            if (configModel != null && configModel.config != null) {
                                // Only a model with a non-null config is saved, so an empty or
                                // partial payload leaves the store untouched.
                                PersonaConfigStore.getInstance().save(configModel);
                            }
                        } catch (Exception e) {
                            Log.d("PersonaFetchTask", "onResponse: error cause by " + e.toString());
                        } finally {
                            // finally ensures this reply leads to one complete() whether saving
                            // succeeded or threw.
                            complete();
                        }
                    }
                }
        );
    }
}
