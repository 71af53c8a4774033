package com.facebook.react.bridge;

/**
 * Stand-in for React Native's BaseJavaModule.
 */
public abstract class BaseJavaModule implements NativeModule {

    @Override
    public void initialize() {
    }
}
