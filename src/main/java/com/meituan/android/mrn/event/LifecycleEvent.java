/*
 * Mutable holder of the page, bundle and Android state passed with each container lifecycle
 * callback. Its fields are set directly and read by listeners.
 */
package com.meituan.android.mrn.event;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

public class LifecycleEvent {
    @NonNull
    public int pageId = -1;
    public int sourceType;
    public String bundleName;
    public int sceneId = -1;
    public String enterUri;
    public Activity activity;
    public KeyEvent keyEvent;
    public Configuration configuration;
    public Bundle savedState;

    @NonNull
    @Override
    public String toString() {
        // Omits sourceType, activity, keyEvent, configuration and savedState, and logs only
        // identifiers after the default object string.
        return super.toString() +
                " bundleName:" + bundleName +
                " sceneId: " + sceneId +
                " PageId:" + pageId +
                " enterUri:" + enterUri;
    }
}
