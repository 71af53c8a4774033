/*
 * When the A/B test switch is on, refreshes the config manager with the app context, then reports
 * completion; with the switch off it completes at once.
 */
package com.sankuai.meituan.video.persona.task;

import com.sankuai.meituan.video.persona.PersonaConfigManager;
import com.sankuai.meituan.video.persona.PersonaContextProvider;
import com.sankuai.meituan.video.persona.PersonaSwitches;

public class AbTestReportTask extends PersonaTask {

    public AbTestReportTask(PersonaContextProvider inst) {
        super(inst);
    }

    @Override
    public void execute() {
        if (!PersonaSwitches.abTestEnabled) {
            complete();
            return;
        }
        PersonaConfigManager.getInstance().refresh(PersonaContextProvider.getInstance().getContext());
        complete();
    }
}
