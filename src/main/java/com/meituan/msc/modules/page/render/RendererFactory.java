/*
 * Builds renderers by type: the WebView type is constructed directly, and every other type is
 * looked up in a map of creators found through ServiceLoader on first use. The map is built once
 * under the class lock and then reused for all later lookups. If two loaded creators report the
 * same type, the one loaded later replaces the earlier in the map. A created renderer is
 * initialised only when an engine is passed.
 */
package com.meituan.msc.modules.page.render;

import android.content.Context;

import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.manager.RendererException;
import com.meituan.msc.modules.page.render.webview.WebViewRenderer;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.Map;

public class RendererFactory {
    /**
     * Volatile so that the double-checked build in getCreators publishes a fully filled map to
     * other threads.
     */
    public static volatile Map<RendererType, IRendererCreator> rendererCreators;

    @SuppressWarnings("unchecked")
    public static <T extends Renderer> T createRenderer(RendererType type, Context context, Engine appEngine) {
        Renderer renderer = null;
        if (type == RendererType.WEBVIEW) {
            renderer = new WebViewRenderer();
        } else {
            renderer = getRendererByType(type);
        }
        // Reached when no creator is registered for the type or when a creator returned null.
        if (renderer == null) {
            throw new RendererException("not support rendererType" + type.toString());
        }
        // With a null engine, the renderer is returned without init being called on it.
        if (appEngine != null) {
            renderer.init(context, appEngine);
        }
        // The cast is unchecked, so a caller expecting the wrong subclass gets a
        // ClassCastException at its own assignment.
        return (T) renderer;
    }

    public static Renderer getRendererByType(RendererType type) {
        IRendererCreator creator = getCreator(type);
        if (creator != null) {
            return creator.createRenderer();
        }
        return null;
    }

    public static Map<RendererType, IRendererCreator> getCreators() {
        if (rendererCreators == null) {
            synchronized (RendererFactory.class) {
                if (rendererCreators == null) {
                    Map<RendererType, IRendererCreator> creatorMap = new HashMap<>();
                    final Iterable<IRendererCreator> creators = ServiceLoader.loadInstances(IRendererCreator.class, null);
                    for (IRendererCreator creator : creators) {
                        creatorMap.put(creator.getRendererType(), creator);
                    }
                    rendererCreators = creatorMap;
                }
            }
        }
        return rendererCreators;
    }

    public static IRendererCreator getCreator(RendererType type) {
        return getCreators().get(type);
    }
}
