/*
 * Four disk cache strategies, ALL, NONE, SOURCE and RESULT, with no behaviour attached to them
 * here.
 */
package com.squareup.picasso;

public enum DiskCacheStrategy {
    ALL,

    NONE,

    SOURCE,

    RESULT;
}
