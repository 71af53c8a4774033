/*
 * Creates one kind of native view and its shadow node, and registers both under the same tag.
 * Props are applied by reflection: each prop name is matched against @ReactProp on public methods,
 * with two-argument (view, value) setters on the manager and one-argument setters on the node.
 * convert adapts numbers and wraps values for Dynamic parameters before the call. Setter failures
 * are logged, and the remaining props are still applied.
 */
package com.meituan.msc.mmpviews.shell;

import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.DynamicFromObject;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.uimanager.UiManagerContext;
import com.meituan.msc.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes one kind of native view and its shadow node, and sets their props through the methods
 * marked @ReactProp: on the manager (view, value) for the view, on the node (value) for layout.
 */
public abstract class MPShellDelegateViewManager<V extends View, S extends MPLayoutShadowNode> {
    @NonNull
    public abstract String getName();

    @NonNull
    public abstract V createViewInstance(@NonNull UiManagerContext uiManagerContext);

    public abstract S createShadowNodeInstance();

    public abstract Class<? extends S> getShadowNodeClass();

    /**
     * Removes the shadow node by the view's id, which createView set to the tag; this happens only
     * when the view's context is a UiManagerContext.
     */
    public void onDropViewInstance(@NonNull V view) {
        if (view.getContext() instanceof UiManagerContext) {
            ((UiManagerContext) view.getContext()).getUIImplementation().removeShadowNode(view.getId());
        }
    }

    /**
     * The view for tag, with its shadow node registered under the same tag.
     */
    public V createView(int tag, UiManagerContext context) {
        V view = createViewInstance(context);
        view.setId(tag);
        S node = createShadowNodeInstance();
        node.reactTag = tag;
        node.setThemedContext(context);
        context.getUIImplementation().registerShadowNode(tag, node);
        context.getUIImplementation().registerView(tag, view);
        return view;
    }

    /**
     * Props that have no matching setter are ignored; each prop scans all public methods of the
     * manager.
     */
    public void updateProperties(V view, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            Method setter = findSetter(getClass(), prop.getKey(), 2);
            if (setter != null) {
                invoke(setter, this, view, prop.getValue());
            }
        }
    }

    public void updateShadowNodeProperties(S node, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            Method setter = findSetter(node.getClass(), prop.getKey(), 1);
            if (setter != null) {
                invoke(setter, node, null, prop.getValue());
            }
        }
    }

    /**
     * getMethods returns public methods, inherited ones included, in no defined order, so when two
     * methods share a name and parameter count, the one found first wins.
     */
    public static Method findSetter(Class<?> cls, String name, int paramCount) {
        for (Method method : cls.getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == paramCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * The value is converted to the type of the last parameter, which is the value slot in both
     * setter forms.
     */
    public static void invoke(Method setter, Object target, View view, Object value) {
        Class<?>[] types = setter.getParameterTypes();
        Object arg = convert(types[types.length - 1], value);
        try {
            if (types.length == 2) {
                setter.invoke(target, view, arg);
            } else {
                setter.invoke(target, arg);
            }
        } catch (Exception e) {
            MSCLogger.e("ViewManager", "set prop failed", setter.getName(), value, e);
        }
    }

    /**
     * Numbers are narrowed or widened to the declared type; for example, 12.7 for an int parameter
     * becomes 12 because intValue truncates. Any other value, or a number for another parameter
     * type, is passed unchanged.
     */
    public static Object convert(Class<?> type, Object value) {
        if (type == Dynamic.class) {
            return new DynamicFromObject(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
        }
        return value;
    }
}
