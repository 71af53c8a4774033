// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): the loader of one channel. It keeps the bundles it was asked for; a bundle is answered from
// the channel's folder (files/ddd/CHANNEL/NAME) of the app's data, and fails when
// the file is not there, since no CDN is reachable from this machine.
package com.meituan.met.mercury.load.core;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Loader {
    public final String channel;
    public final List<String> requested = new CopyOnWriteArrayList<>();

    Loader(String channel) {
        this.channel = channel;
    }

    public void load(Set<String> bundles, DDLoadStrategy strategy, DDLoadParams params, LoadCallback callback) {
        if (bundles == null) {
            return;
        }
        for (String name : bundles) {
            requested.add(name);
            Context context = ContextSingleton.getInstance();
            File file = context == null ? null : new File(new File(new File(context.getFilesDir(), "ddd"), channel), name);
            if (callback == null) {
                continue;
            }
            if (file != null && file.exists()) {
                callback.onSuccess(new DDResource(channel, name, file));
            } else {
                callback.onFail(new Exception("bundle " + name + " of " + channel + " is not available"));
            }
        }
    }
}
