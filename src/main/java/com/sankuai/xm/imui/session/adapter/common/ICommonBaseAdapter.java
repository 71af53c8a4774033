/*
 * Shared constants and annotations for the common adapter interfaces: three style codes for left,
 * right and middle placement, and two annotations with source retention, which are discarded after
 * compilation.
 */
package com.sankuai.xm.imui.session.adapter.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ICommonBaseAdapter {

    int STYLE_LEFT = 1;
    int STYLE_RIGHT = 2;
    int STYLE_MIDDLE = 3;
    @Retention(RetentionPolicy.SOURCE)
    @interface Style {

    }

    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {

    }
}
