package com.dianping.prenetwork.web;

import android.content.Context;

import com.dianping.prenetwork.PrefetchStorage;

/**
 * Prefetch of web pages' resources; holds the app context and the prefetch storage once set up.
 */
public class PrefetchWebManager {

    private static final PrefetchWebManager INSTANCE = new PrefetchWebManager();

    private Context context;
    private PrefetchStorage storage;

    public static PrefetchWebManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PrefetchStorage storage) {
        this.context = context.getApplicationContext();
        this.storage = storage;
    }
}
