/*
 * Contract for the host that owns an engine's renderers: it adds, removes and looks up
 * BaseRenderer instances by string, binds them to a context and EngineCallback, checks and loads
 * pages, and tracks foreground state.
 */
package com.meituan.msc.modules.engine;

import android.content.Context;
import android.view.View;

import com.meituan.msc.modules.page.render.BaseRenderer;
import com.meituan.msc.modules.page.render.RendererType;

public interface EngineRendererHost {

    BaseRenderer getRenderer(String str);

    void bindRenderer(Context context, EngineCallback engineDelegate);

    void onRendererDestroy();

    void addView(View view);

    boolean canLoadPage(Context context, String str);

    void loadPage(Context context, String str);

    int getRenderType(RendererType rendererType);

    void attachContext(Context activity);

    void setForeground(boolean isForeground);

    void removeRenderer(BaseRenderer renderer);

    void addRenderer(BaseRenderer renderer);
}
