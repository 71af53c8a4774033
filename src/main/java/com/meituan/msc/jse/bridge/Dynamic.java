package com.meituan.msc.jse.bridge;

/**
 * A prop value from JS whose type is known only when it arrives.
 */
public interface Dynamic {
    ReadableType getType();

    boolean isNull();

    boolean asBoolean();

    double asDouble();

    int asInt();

    String asString();
}
