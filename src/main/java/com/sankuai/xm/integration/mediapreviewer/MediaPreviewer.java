/*
 * Opens the system image viewer for one item of a media list: show() takes the item at
 * currentIndex, picks its bestUri and sends that in an ACTION_VIEW intent.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.util.Log;

import java.util.List;

/**
 * Shows images full screen: with(context).setUid(..).setCookie(..).setCurrentIndex(i).show(list).
 * The current image is handed to the system's image viewer.
 */
public class MediaPreviewer {
    private static final String TAG = "MediaPreviewer";

    private final Context context;
    private String uid;
    private String cookie;
    private int currentIndex;

    private MediaPreviewer(Context context) {
        this.context = context;
    }

    public static MediaPreviewer with(Context context) {
        return new MediaPreviewer(context);
    }

    public MediaPreviewer setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MediaPreviewer setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public MediaPreviewer setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public void show(List<MediaInfo> medias) {
        // A null context or list, or an index out of range such as 3 for a list of three, shows
        // nothing.
        if (context == null || medias == null || currentIndex < 0 || currentIndex >= medias.size()) {
            return;
        }
        Uri uri = medias.get(currentIndex).bestUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // Lets the viewer read content Uris that the app itself can read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "show failed for " + uid, e);
        }
    }
}
