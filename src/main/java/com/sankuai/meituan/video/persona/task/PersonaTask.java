/*
 * Base for the persona tasks: subclasses work in execute() and finish by calling complete(), which
 * notifies the provider.
 */
package com.sankuai.meituan.video.persona.task;

import com.sankuai.meituan.video.persona.PersonaContextProvider;

public abstract class PersonaTask {
    public final PersonaContextProvider persona;

    public PersonaTask(PersonaContextProvider inst) {
        this.persona = inst;
    }

    public abstract void execute();

    // Reports this task as finished to its owner
    public void complete() {
        // A null provider makes this a no-op, and callback exceptions are swallowed.
        if (persona != null) {
            try {
                persona.onTaskComplete();
            } catch (Exception e) {
            }
        }
    }
}
