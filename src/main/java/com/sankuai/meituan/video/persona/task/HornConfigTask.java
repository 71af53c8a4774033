/*
 * Registers with Horn under one key and copies three feature switches from the returned JSON into
 * PersonaSwitches, which the A/B, ks and mt tasks read before doing any work.
 */
package com.sankuai.meituan.video.persona.task;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.video.persona.PersonaContextProvider;
import com.sankuai.meituan.video.persona.PersonaSwitches;

import org.json.JSONObject;

public class HornConfigTask extends PersonaTask {
    public HornConfigTask(PersonaContextProvider inst) {
        super(inst);
    }

    @Override
    public void execute() {
        Horn.register("MTVOD_DEVICE_PERSONA", new HornCallback() {
            @Override
            public void onChanged(boolean isSuccess, String result) {
                if(!isSuccess){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean falls back to the current value, so a missing key leaves that
                    // switch unchanged.
                    PersonaSwitches.ksEnabled = jsonObject.optBoolean("ks_enable_add", PersonaSwitches.ksEnabled);
                    PersonaSwitches.mtEnabled = jsonObject.optBoolean("mt_enable_add", PersonaSwitches.mtEnabled);
                    PersonaSwitches.abTestEnabled = jsonObject.optBoolean("abtest_enable", PersonaSwitches.abTestEnabled);
                    // complete() is reached only when the fetch succeeded and the JSON parsed;
                    // otherwise the owner is never told this task finished.
                    complete();
                } catch (Exception e) {
                }
            }
        });
    }
}
