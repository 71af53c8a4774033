package com.meituan.android.mrn.network;

import android.content.Context;

/**
 * The MRN request module's mapi requester. There is no mapi tunnel here: a mapi request goes out
 * as a plain HTTP request.
 */
public class MapiRequester extends HttpRequester {

    public MapiRequester(Context context) {
        super(context);
    }
}
