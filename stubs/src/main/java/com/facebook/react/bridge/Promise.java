package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise: the answer of a native method to JS.
 */
public interface Promise {

    void resolve(Object value);
}
