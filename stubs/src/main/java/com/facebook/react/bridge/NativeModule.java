package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a native module known to JS by its name.
 */
public interface NativeModule {

    String getName();

    void initialize();
}
