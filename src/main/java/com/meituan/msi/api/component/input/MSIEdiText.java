package com.meituan.msi.api.component.input;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The EditText under MSI's native input components.
 */
public class MSIEdiText extends AppCompatEditText {
    public MSIEdiText(Context context) {
        super(context);
    }
}
