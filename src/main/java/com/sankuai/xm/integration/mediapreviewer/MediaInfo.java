package com.sankuai.xm.integration.mediapreviewer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One image to preview: local copies first, then the remote thumbnail, normal and origin uris,
 * each remote uri with the headers its download needs.
 */
public class MediaInfo {
    public Uri localThumbnailUri;
    public Uri localUri;
    public Uri thumbnailUri;
    public Uri normalUri;
    public Uri originUri;
    public final Map<Uri, Map<String, String>> headers = new HashMap<>();

    public void addHeaders(Uri uri, Map<String, String> uriHeaders) {
        if (uri == null || uriHeaders == null) {
            return;
        }
        Map<String, String> map = headers.get(uri);
        if (map == null) {
            map = new HashMap<>();
            headers.put(uri, map);
        }
        map.putAll(uriHeaders);
    }

    /** The best uri to show: a local copy, else the largest remote one. */
    Uri bestUri() {
        if (localUri != null) {
            return localUri;
        }
        if (originUri != null) {
            return originUri;
        }
        if (normalUri != null) {
            return normalUri;
        }
        return thumbnailUri != null ? thumbnailUri : localThumbnailUri;
    }
}
