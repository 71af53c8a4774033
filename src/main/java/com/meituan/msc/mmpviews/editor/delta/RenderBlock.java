package com.meituan.msc.mmpviews.editor.delta;

import java.util.HashMap;
import java.util.Map;

/**
 * A line of the document as DeltaEditor renders it: its ops (null for a block embed), the block
 * attributes, and the block formats to apply (starting as a copy of the attributes).
 */
public class RenderBlock {
    public final String type;
    public final Map<String, Object> attributes;
    public final Map<String, Object> parsedAttributes;
    public final Delta delta;

    public RenderBlock(String type, Map<String, Object> attributes, Delta delta) {
        this.type = type;
        this.attributes = attributes;
        this.parsedAttributes = attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes);
        this.delta = delta;
    }
}
