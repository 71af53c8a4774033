/*
 * Process-wide store of prefetch models keyed by full URL, backed by a ConcurrentHashMap so
 * threads can read and write it together. Null keys or models are ignored, because the map rejects
 * them. Callers can take the live map, through which they change the store, or copies of the map
 * and key set, which leave it untouched.
 */
package com.dianping.prenetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The prefetch models in memory, by full URL.
 */
public final class PrefetchModelStore {

    private static final PrefetchModelStore INSTANCE = new PrefetchModelStore();

    private final Map<String, PrefetchModel> models = new ConcurrentHashMap<>();

    public static PrefetchModelStore getInstance() {
        return INSTANCE;
    }

    public PrefetchModel getModel(String url) {
        // ConcurrentHashMap.get throws on a null key, hence the check.
        return url == null ? null : models.get(url);
    }

    public void putModel(String url, PrefetchModel model) {
        // The map would throw on a null key or value; a second put under the same URL replaces the
        // earlier model.
        if (url != null && model != null) {
            models.put(url, model);
        }
    }

    public void removeModel(String url) {
        if (url != null) {
            models.remove(url);
        }
    }

    /**
     * The live map: changes to it change the store.
     */
    public Map<String, PrefetchModel> getModelMap() {
        return models;
    }

    /**
     * A copy of the map.
     */
    public Map<String, PrefetchModel> getModels() {
        return new HashMap<>(models);
    }

    public Set<String> getModelKeys() {
        return new HashSet<>(models.keySet());
    }

    /**
     * Keys with no model are skipped, so the list can be shorter than keys; its order follows the
     * collection's iteration order.
     */
    public List<PrefetchModel> getModelsByKeys(Collection<String> keys) {
        List<PrefetchModel> list = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                PrefetchModel model = getModel(key);
                if (model != null) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Drops the models whose data has expired.
     */
    public void cleanExpired() {
        // A ConcurrentHashMap iterator does not fail on concurrent changes, and it.remove()
        // deletes from the store itself.
        Iterator<Map.Entry<String, PrefetchModel>> it = models.entrySet().iterator();
        while (it.hasNext()) {
            // Values are never null because the map rejects them, so isDataNoExpired() needs no
            // null check.
            if (!it.next().getValue().isDataNoExpired()) {
                it.remove();
            }
        }
    }
}
