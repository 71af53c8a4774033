// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): what a player plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
