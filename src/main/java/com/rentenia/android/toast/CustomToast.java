package com.rentenia.android.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The native toast with a custom view that KLToast shows.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }
}
