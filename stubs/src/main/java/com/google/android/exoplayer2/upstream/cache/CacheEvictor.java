// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): decides which cached media goes.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
