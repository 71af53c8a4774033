package com.facebook.react.uimanager;

/**
 * Stand-in for the RN runtime's root view (obfuscated name kept): a() gives its root node.
 */
public interface r0 {

    ReactRoot a();
}
