/*
 * Does no work of its own and only waits: it reports completion after delayMillis, or at once when
 * the delay is zero or negative.
 */
package com.sankuai.meituan.video.persona.task;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.video.persona.PersonaContextProvider;

public class DelayedTask extends PersonaTask {
    public int delayMillis;

    public DelayedTask(PersonaContextProvider inst, int delay) {
        super(inst);
        delayMillis = delay;
    }

    @Override
    public void execute() {
        if (delayMillis > 0) {
            // Posting to the main looper means completion is reported on the main thread,
            // whichever thread called execute.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DelayedTask.this.complete();
                }
            }, delayMillis);
        } else {
            DelayedTask.this.complete();
        }
    }
}
