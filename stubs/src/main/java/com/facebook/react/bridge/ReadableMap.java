package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMap: a map passed from JS.
 */
public interface ReadableMap {

    String getString(String name);
}
