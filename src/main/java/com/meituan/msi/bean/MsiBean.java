package com.meituan.msi.bean;

import android.app.Activity;

/**
 * The call as hooks see it. ApiBean implements it.
 */
public interface MsiBean {
    Activity getActivity();
}
