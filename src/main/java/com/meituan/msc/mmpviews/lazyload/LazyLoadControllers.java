/*
 * Keeps one LazyLoadController per tag in a SparseArray, plus a SparseBooleanArray of enabled
 * tags, and routes bind, unbind and removal calls to them. A tag must be created before
 * setVisibleItems or updateItems use it, since both throw for an unknown tag. Removals go to
 * controllers in array order until one accepts the item.
 */
package com.meituan.msc.mmpviews.lazyload;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.jse.bridge.ReadableArray;
import com.meituan.msc.modules.page.render.MSCRenderConfig;

import java.util.List;

public class LazyLoadControllers {
    public final boolean renderOptimized;
    public final ReactContext reactContext;
    public final SparseBooleanArray enabledControllers;
    public final SparseArray<LazyLoadController> controllers;

    public LazyLoadControllers(ReactContext reactContext) {
        this.reactContext = reactContext;
        enabledControllers = new SparseBooleanArray();
        controllers = new SparseArray<>();
        renderOptimized = MSCRenderConfig.isRenderOptimized();
    }

    public void setVisibleItems(int controllerTag, ReadableArray visibleItems) {
        LazyLoadController controller = controllers.get(controllerTag);
        if (controller == null) {
            throw new RuntimeException("controller is null " + controllerTag);
        }
        // Each item is bound at its index in the array, so the item at index 0 goes to position 0.
        for (int i = 0; i < visibleItems.size(); i++) {
            controller.bindItem(controllerTag, i, visibleItems.getInt(i));
        }
    }

    public void updateItems(
            int controllerTag,
            ReadableArray appearedItems,
            ReadableArray positions,
            ReadableArray disappearedItems
    ) {
        LazyLoadController controller = controllers.get(controllerTag);
        if (controller == null) {
            throw new RuntimeException("controller is null " + controllerTag);
        }
        // Disappeared items are unbound before appeared ones are bound; a null or empty
        // disappearedItems skips this step.
        if (disappearedItems != null && disappearedItems.size() > 0) {
            for (int i = 0; i < disappearedItems.size(); i++) {
                controller.unbindItem(disappearedItems.getInt(i));
            }
        }
        // positions is read in step with appearedItems, so it needs at least as many entries, and
        // appearedItems must be non-null.
        for (int i = 0; i < appearedItems.size(); i++) {
            controller.bindItem(controllerTag, positions.getInt(i), appearedItems.getInt(i));
        }
    }

    public LazyLoadController getController(int controllerTag) {
        return controllers.get(controllerTag);
    }

    public void createController(int controllerTag) {
        // Creating an existing tag again replaces the stored controller.
        enabledControllers.put(controllerTag, true);
        controllers.put(controllerTag, new LazyLoadController(reactContext, controllerTag, renderOptimized));
    }

    // Stops at the first controller that handles the removed item.
    public void dispatchItemRemoved(int itemTag) {
        for (int i = 0; i < controllers.size(); i++) {
            if (controllers.valueAt(i).tryRemoveItem(itemTag)) {
                return;
            }
        }
    }

    public void dispatchItemsRemoved(List<Integer> allDisappearedItems) {
        // Each item reaches at most one controller, since the inner loop breaks at the first that
        // accepts it; an item no controller accepts is dropped.
        for (int item : allDisappearedItems) {
            for (int i = 0; i < controllers.size(); i++) {
                if (controllers.valueAt(i).tryRemoveItem(item)) {
                    break;
                }
            }
        }
    }

    public void refreshAllControllers() {
        // The disappear flag is read once and the same value goes to every controller.
        boolean disappearEnabled = this.reactContext.getUIImplementation().isDisappearEnabled();
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).refresh(disappearEnabled);
        }
    }

    public void destroyController(int controllerTag) {
        // Without render optimization the controller stays registered and enabled.
        if (!renderOptimized) {
            return;
        }
        enabledControllers.delete(controllerTag);
        controllers.get(controllerTag).destroy();
        controllers.delete(controllerTag);
    }

    public boolean isControllerEnabled(int controllerTag) {
        // An unknown or destroyed tag reads as false, the SparseBooleanArray default.
        return enabledControllers.get(controllerTag);
    }
}
