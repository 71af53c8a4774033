/*
 * Source-retained annotation with no members, so it does not survive compilation.
 */
package com.meituan.passport.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ILogin$CodeResultType {
    }
