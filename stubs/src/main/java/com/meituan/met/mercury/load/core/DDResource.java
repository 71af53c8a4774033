// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): a loaded bundle and its local file.
package com.meituan.met.mercury.load.core;

import java.io.File;

public class DDResource {
    public final String channel;
    public final String name;
    public final File file;

    public DDResource(String channel, String name, File file) {
        this.channel = channel;
        this.name = name;
        this.file = file;
    }
}
