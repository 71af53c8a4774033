package com.facebook.react.uimanager;

/**
 * Stand-in for the RN runtime's root node (obfuscated name kept): knows its root view tag.
 */
public interface g0 {

    int getRootViewTag();
}
