/*
 * Wraps one update's props map so view code can test for a key and read its value as a Dynamic.
 */
package com.meituan.msc.uimanager;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.DynamicFromObject;

import java.util.Collections;
import java.util.Map;

/**
 * The props of one view update.
 */
public class StylesDiffMap {
    public final Map<String, Object> props;

    public StylesDiffMap(Map<String, Object> props) {
        // A null map becomes an empty one, so hasKey is then false and no lookup throws.
        this.props = props == null ? Collections.<String, Object>emptyMap() : props;
    }

    public boolean hasKey(String name) {
        return props.containsKey(name);
    }

    public Dynamic getDynamic(String name) {
        // Wraps whatever get returns, which is null for an absent key.
        return new DynamicFromObject(props.get(name));
    }
}
