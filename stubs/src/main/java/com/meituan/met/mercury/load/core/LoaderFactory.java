// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): one loader per channel.
package com.meituan.met.mercury.load.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoaderFactory {
    private static final Map<String, Loader> LOADERS = new ConcurrentHashMap<>();

    public static Loader getLoader(String channel) {
        return LOADERS.computeIfAbsent(channel, Loader::new);
    }
}
