/*
 * Shares one default Gson through a lazily created instance, using double-checked locking on a
 * volatile field, though the public constructor still allows separate providers.
 */
package com.sankuai.meituan.abtestv2;

import com.google.gson.Gson;

public class GsonProvider {

    public final Gson gson;

    public static volatile GsonProvider instance;

    public GsonProvider() {
        gson = new Gson();
    }

    public static GsonProvider getInstance() {
        if(instance == null) {
            synchronized (GsonProvider.class) {
                if(instance == null) {
                    instance = new GsonProvider();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
