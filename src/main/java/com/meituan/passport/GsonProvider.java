/*
 * Lazily creates one shared GsonProvider whose Gson is built from its GsonBuilder on the first
 * getGson call.
 */
package com.meituan.passport;

import androidx.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GsonProvider {
    public static GsonProvider instance;
    public final GsonBuilder gsonBuilder = new GsonBuilder();
    public Gson gson;

    public static synchronized GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            buildGson();
        }
        return gson;
    }

    /**
     * Builds from the builder's current settings, so builder changes made after the first getGson
     * call only take effect when this is called again.
     */
    public void buildGson() {
        gson = gsonBuilder.create();
    }
}
