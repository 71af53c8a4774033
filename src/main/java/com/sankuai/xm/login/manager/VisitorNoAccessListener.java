/*
 * Answers access checks by delegating to an AccessPolicy held in a LazyComponent. __mAccess()
 * builds that LazyComponent at most once, using double-checked locking, and passes this object as
 * its factory. create() is the factory method: it returns a new DefaultAccessPolicy for the field
 * id "mAccess" with type AccessPolicy and null for any other request. Both allow methods go
 * through __mAccess().get() on every call.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.base.component.ComponentFactory;
import com.sankuai.xm.base.component.InjectContext;
import com.sankuai.xm.base.component.Injectable;
import com.sankuai.xm.base.component.LazyComponent;
import com.sankuai.xm.base.component.anno.Component;
import com.sankuai.xm.base.AccessPolicy;
import com.sankuai.xm.base.DefaultAccessPolicy;

import java.util.concurrent.ConcurrentHashMap;

@Component
public abstract class VisitorNoAccessListener extends AccessConnListener implements Injectable, ComponentFactory {
    private final ConcurrentHashMap<String, Object> lazyParams = new ConcurrentHashMap<>();
    private final Object lock = new Object();
    /**
     * Volatile so a thread that sees a non-null value on the unlocked check also sees a fully
     * constructed LazyComponent.
     */
    private volatile LazyComponent mAccess = null;

    public LazyComponent __mAccess() {
        // The unlocked check lets calls after the first skip the lock entirely.
        if (mAccess == null) {
            synchronized (lock) {
                // Re-checked under the lock because another thread may have created the component
                // between the first check and acquiring the lock.
                if (mAccess == null) {
                    mAccess = new LazyComponent<>(AccessPolicy.class, "mAccess", this);
                }
            }
        }
        return mAccess;
    }

    @Override
    public void autoInject(InjectContext context) {

    }

    @Override
    public final boolean allowAccessData(int type) {
        return ((AccessPolicy) __mAccess().get()).allowAccessData(type);
    }

    @Override
    public boolean allowAccessConnectStatus(int status) {
        return ((AccessPolicy) __mAccess().get()).allowAccessConnectStatus(status);
    }

    @Override
    public <T> T create(String fieldId, Class<T> fClazz, InjectContext injectContext) {
        Object o = null;
        boolean access = "mAccess".equals(fieldId) && fClazz == AccessPolicy.class;
        if (access) {
            Object created = null;
            if ("mAccess".equals(fieldId) && fClazz == AccessPolicy.class) {
                created = new DefaultAccessPolicy();
            }
            o = created;
        }
        // A created object that is itself Injectable is injected with the caller's context before
        // being returned.
        if (o instanceof Injectable) {
            ((Injectable) o).autoInject(injectContext);
        }

        // Guards the cast below: an object of the wrong type becomes null, and casting null
        // returns null instead of throwing.
        if (!fClazz.isInstance(o)) {
            o = null;
        }

        return fClazz.cast(o);
    }

}
