/*
 * Routes download progress to listeners registered per key: one shared ImageProgressListener holds
 * a map from key to listener and forwards each update to the listener whose key equals the
 * update's url. addListener and removeListener edit that map, and getListener returns the shared
 * instance that download code reports to.
 */
package com.squareup.picasso;

import java.util.HashMap;

public class Progress {

    public interface ProgressListener {
        void update(String url, long bytesRead, long contentLength, boolean done);
    }

    public static void addListener(String key, ProgressListener listener) {
        ProgressListenerHolder.getListener().addProgressListener(key, listener);
    }

    public static void removeListener(String key) {
        ProgressListenerHolder.getListener().removeProgressListener(key);
    }

    public static ProgressListener getListener() {
        return ProgressListenerHolder.getListener();
    }

    public static final class ImageProgressListener implements ProgressListener {
        private HashMap<String, ProgressListener> progressListenerMap;

        private ImageProgressListener() {
            progressListenerMap = new HashMap<>();
        }

        private synchronized void addProgressListener(String key, ProgressListener listener) {
            progressListenerMap.put(key, listener);
        }

        private synchronized void removeProgressListener(String key) {
            progressListenerMap.remove(key);
        }

        @Override
        public void update(String url, long bytesRead, long contentLength, boolean done) {
            ProgressListener progressListener = null;
            // Only the lookup holds the lock; the listener runs outside it, so a slow callback
            // does not block other threads adding or removing listeners.
            synchronized (this) {
                progressListener = progressListenerMap.get(url);
            }
            if (progressListener == null) {
                return;
            }
            progressListener.update(url, bytesRead, contentLength, done);
            // After the final update the entry is dropped, so a later download of the same url
            // reaches a listener only if it is registered again.
            if (done) {
                removeProgressListener(url);
            }
        }
    }

    public static class ProgressListenerHolder {
        public static ImageProgressListener listener = new ImageProgressListener();

        public static ImageProgressListener getListener() {
            return listener;
        }
    }
}
