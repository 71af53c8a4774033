/*
 * Maps each container activity class, together with its paired process activity class, to one of
 * four route types, and looks a route type up from a class or a class name. Each constant's
 * constructor puts both of its classes into its own list. The static block then indexes every
 * listed class by class object and by name. Lookups try an exact map hit first. On a miss they
 * scan for a registered supertype, and the name lookup loads the class reflectively before falling
 * back to the class lookup.
 */
package com.meituan.msc.modules.container.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.msc.common.process.MSCActivity0;
import com.meituan.msc.common.process.ProcessTask1Activity;
import com.meituan.msc.common.process.ProcessTask2Activity;
import com.meituan.msc.common.process.ProcessTask3Activity;
import com.meituan.msc.modules.container.MSCActivity;
import com.meituan.msc.modules.container.DefaultContainerTaskB;
import com.meituan.msc.modules.container.DefaultContainerTaskC;
import com.meituan.msc.modules.container.DefaultContainerTaskD;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ActivityRouteType {
    OTHER(MSCActivity.class, MSCActivity0.class),
    TASK_1(DefaultContainerTaskB.class, ProcessTask1Activity.class),
    TASK_2(DefaultContainerTaskC.class, ProcessTask2Activity.class),
    TASK_3(DefaultContainerTaskD.class, ProcessTask3Activity.class);

    /**
     * Filled only by the static block. If a class were listed under two constants, the constant
     * declared later would overwrite the earlier entry.
     */
    public final static Map<Class<? extends MSCActivity>, ActivityRouteType> activityTypeByClass = new HashMap<>();
    public final static Map<String, ActivityRouteType> activityTypeByClassName = new HashMap<>();

    static {
        // Enum constants are constructed before this block runs, so each activityClasses list
        // already holds its two classes here.
        for (ActivityRouteType type : values()) {
            for (Class<? extends MSCActivity> cls : type.activityClasses) {
                activityTypeByClass.put(cls, type);
                activityTypeByClassName.put(cls.getName(), type);
            }
        }
    }

    public final Class<? extends MSCActivity> activityClass;
    public final Class<? extends MSCActivity> processClass;
    /**
     * Always holds exactly two entries, activityClass first and then processClass.
     */
    public final List<Class<? extends MSCActivity>> activityClasses = new ArrayList<>();

    ActivityRouteType(Class<? extends MSCActivity> activityClass, Class<? extends MSCActivity> processClass) {
        this.activityClass = activityClass;
        this.processClass = processClass;
        this.activityClasses.add(this.activityClass);
        this.activityClasses.add(this.processClass);
    }

    @Nullable
    public static ActivityRouteType findByClass(Class<? extends MSCActivity> cls) {
        // An exact hit returns at once, so a registered subclass never resolves to a superclass's
        // type.
        ActivityRouteType routeType = activityTypeByClass.get(cls);
        if (routeType != null) {
            return routeType;
        }
        // fall back to a registered class that is a supertype of the given one
        for (Map.Entry<Class<? extends MSCActivity>, ActivityRouteType> entry : activityTypeByClass.entrySet()) {
            if (entry.getKey().isAssignableFrom(cls)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    public static ActivityRouteType findByClassName(@NonNull String clsName) {
        // The name map avoids loading a class for any registered name.
        ActivityRouteType routeType = activityTypeByClassName.get(clsName);
        if (routeType != null) {
            return routeType;
        }
        try {
            // Resolves unregistered names, such as subclasses of registered activities. Load
            // failures are logged and the method returns null.
            Class<? extends MSCActivity> aClass = (Class<? extends MSCActivity>) Class.forName(clsName);
            return findByClass(aClass);
        } catch (ClassNotFoundException | ClassCastException e) {
            MSCLogger.logException(e);
        }
        return null;
    }
}
