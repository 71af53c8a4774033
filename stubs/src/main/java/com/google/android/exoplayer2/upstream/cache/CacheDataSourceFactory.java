// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): reads media through a cache in front of an upstream.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final SimpleCache cache;
    private final DataSource.Factory upstream;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }
}
