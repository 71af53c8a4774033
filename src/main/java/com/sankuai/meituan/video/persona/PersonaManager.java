package com.sankuai.meituan.video.persona;

import android.content.Context;

/**
 * The device persona (its video codec profile) that players start once. The profiling tasks (video/persona/task)
 * are not in the build, so init keeps the application context once and starts no task.
 */
public class PersonaManager {

    public static final PersonaManager instance = new PersonaManager();

    public volatile Context appContext;

    public static PersonaManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
