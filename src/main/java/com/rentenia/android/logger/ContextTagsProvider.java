/*
 * Implements RaptorTagsProvider by holding a Context; it adds no methods of its own.
 */
package com.rentenia.android.logger;

import android.content.Context;

public class ContextTagsProvider implements RaptorTagsProvider {
    public Context context;

    public ContextTagsProvider(Context context) {
        this.context = context;
    }


}
