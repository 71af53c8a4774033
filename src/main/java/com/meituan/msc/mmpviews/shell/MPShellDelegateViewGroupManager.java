/*
 * Creates a view group whose kind may depend on its initial props, and registers the view and a
 * new shadow node under one tag. createView builds the view through createViewWithProps, applies
 * every prop through the reflective setters, then calls onAfterUpdateTransaction.
 */
package com.meituan.msc.mmpviews.shell;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.meituan.msc.uimanager.StylesDiffMap;
import com.meituan.msc.uimanager.UiManagerContext;

import java.util.Map;

/**
 * Manager of a native view group whose view depends on its first props: the view is made with
 * them (createViewWithProps), then every prop is set and the update transaction ends.
 */
public abstract class MPShellDelegateViewGroupManager<V extends ViewGroup> extends MPShellDelegateViewManager<V, MPLayoutShadowNode> {
    @NonNull
    public abstract V createViewPlaceholder(@NonNull UiManagerContext reactContext);

    /**
     * The default ignores tag and props and returns the placeholder; subclasses override it to
     * pick the view from the initial props.
     */
    public V createViewWithProps(int tag, @NonNull UiManagerContext reactContext, StylesDiffMap props) {
        return createViewPlaceholder(reactContext);
    }

    @NonNull
    @Override
    public V createViewInstance(@NonNull UiManagerContext uiManagerContext) {
        return createViewPlaceholder(uiManagerContext);
    }

    /**
     * Unlike the base createView, this overload receives the props, so the view is made and
     * configured in one call.
     */
    public V createView(int tag, UiManagerContext context, Map<String, Object> props) {
        V view = createViewWithProps(tag, context, new StylesDiffMap(props));
        view.setId(tag);
        MPLayoutShadowNode node = createShadowNodeInstance();
        node.reactTag = tag;
        node.setThemedContext(context);
        context.getUIImplementation().registerShadowNode(tag, node);
        context.getUIImplementation().registerView(tag, view);
        // With null props no setter runs, but the after-update hook still does.
        if (props != null) {
            updateProperties(view, props);
        }
        onAfterUpdateTransaction(view);
        return view;
    }

    /**
     * Called last in createView, after all props are set, so subclasses can apply changes that
     * depend on several props together.
     */
    public void onAfterUpdateTransaction(@NonNull V view) {
    }

    /**
     * Defaults to zero refreshers.
     */
    public int getRefresherCount(V view) {
        return 0;
    }
}
