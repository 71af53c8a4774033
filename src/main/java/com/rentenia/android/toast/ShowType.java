package com.rentenia.android.toast;

/**
 * How a KLToast is shown when its context is an Activity: as a native toast (when notifications are on) or as a
 * snackbar.
 */
public enum ShowType {
    SHOW_USE_TOAST,
    SHOW_USE_SNACKBAR
}
