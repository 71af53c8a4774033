package com.sankuai.android.share.bean;

/**
 * What the poster request brings: the poster image, or the trace of the share.
 */
public enum PosterFeatureType {
    IMAGE("image"), TRACE("trace");

    private final String type;

    PosterFeatureType(String type) {
        this.type = type;
    }

    public boolean matches(String type) {
        return this.type.equals(type);
    }
}
