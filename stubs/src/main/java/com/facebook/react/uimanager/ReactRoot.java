package com.facebook.react.uimanager;

/**
 * Stand-in for the RN runtime's root: knows its root view tag.
 */
public interface ReactRoot {

    int getRootViewTag();
}
