package com.meituan.msc.modules.engine;

/**
 * Told when the engine a renderer is bound to is ready or fails.
 */
public interface EngineCallback {
    void onEngineReady(Engine engine);

    void onEngineError(Engine engine, Exception e);
}
