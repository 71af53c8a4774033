/*
 * Builds the scroll events of a lazy-load list and sends them through the event dispatcher of the
 * React context that the view's context resolves to, targeting the view's id. Scroll amounts
 * arrive in pixels and are sent divided by the screen density.
 */
package com.meituan.msc.mmpviews.lazyload.event;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.lazyload.LazyLoadScrollView;
import com.meituan.msc.uimanager.PixelUtil;
import com.meituan.msc.uimanager.events.Event;
import com.meituan.msc.uimanager.util.RenderErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scroll events of a lazy-load list (scroll, scrolltoupper, scrolltolower), with the scroll
 * position in dp.
 */
public class LazyLoadEventDispatcher {
    /**
     * A call with no movement on either axis produces no scroll event.
     */
    public boolean shouldDispatchScroll(int dx, int dy) {
        return dx != 0 || dy != 0;
    }

    public void dispatchScroll(LazyLoadScrollView view, int deltaX, int deltaY) {
        JSONObject data = new JSONObject();
        try {
            // For example, a 300 px scroll position at density 3 is sent as 100.
            float density = PixelUtil.density();
            data.put("scrollTop", view.getComputeScrollY() / density);
            data.put("deltaX", deltaX / density);
            data.put("deltaY", deltaY / density);
        } catch (JSONException e) {
            // plain numbers
        }
        // The event is sent even if a put failed, in which case data may lack some fields.
        dispatch(view, "onScroll", data);
    }

    public void dispatchScrollToUpper(LazyLoadScrollView view) {
        dispatch(view, "onScrollToUpper", new JSONObject());
    }

    public void dispatchScrollToLower(LazyLoadScrollView view) {
        dispatch(view, "onScrollToLower", new JSONObject());
    }

    private static void dispatch(LazyLoadScrollView view, String name, JSONObject data) {
        // When no React context can be found for the view, the event is dropped without error.
        ReactContext reactContext = RenderErrorReporter.getReactContext(view.getContext());
        if (reactContext != null) {
            reactContext.getUIImplementation().getEventDispatcher().dispatchEvent(new Event(view.getId(), name, data));
        }
    }
}
