package com.sankuai.xm.integration.mediapicker;

import android.net.Uri;

/**
 * One item the user picked: its content uri, its media type (1 image) and whether the original
 * file is to be sent.
 */
public class MediaResult {
    private final Uri uri;
    private final int mediaType;
    private final boolean original;

    public MediaResult(Uri uri, int mediaType, boolean original) {
        this.uri = uri;
        this.mediaType = mediaType;
        this.original = original;
    }

    public Uri getUri() {
        return uri;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isOriginal() {
        return original;
    }
}
