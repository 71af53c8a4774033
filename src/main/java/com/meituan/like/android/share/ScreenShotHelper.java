/*
 * Detects user screenshots by watching the external images collection in MediaStore and notifies a
 * weakly held listener. init creates a main-looper ContentObserver and registers it on a
 * background executor; setEnabled registers or unregisters it later. On each change the observer
 * debounces, checks storage-read permission, and asks isRecentScreenShot whether the newest image
 * is fresh enough and named like a screenshot. Only then is lastScreenShotTime updated and the
 * listener told. Without permission it asks the listener once to request it, stores that it did
 * so, and afterwards reports only suspected screenshots.
 */
package com.meituan.like.android.share;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyContentResolver;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.msi.module.ScreenCaptureUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.lang.ref.WeakReference;

public class ScreenShotHelper {

    /**
     * Written on the executor thread in registerObserver and read on the thread that calls
     * setEnabled, hence volatile.
     */
    public volatile boolean registered = false;

    /**
     * Checked by setEnabled, by the observer on every change, and by isRecentScreenShot. When
     * false, both the observer and isRecentScreenShot ignore incoming changes.
     */
    public boolean enabled = true;

    /**
     * When true, notifyScreenShot stays silent. The permission-callback path calls the listener
     * directly and is not affected.
     */
    public boolean suspectedEnabled = false;

    public ScreenShotObserver observer;

    /**
     * Epoch seconds of the last confirmed screenshot. The observer uses it to drop changes that
     * arrive within 2 seconds of it.
     */
    public long lastScreenShotTime;

    /**
     * Held weakly so that the static shared helper does not keep the listener, and whatever it
     * references, alive. Callers must keep their own strong reference.
     */
    public WeakReference<OnScreenShotListener> listenerRef;

    public Application application;

    public static ScreenShotHelper instance;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static ScreenShotHelper getInstance() {
        if (instance == null) {
            instance = new ScreenShotHelper();
        }

        return instance;
    }

    public ScreenShotHelper() {
    }

    /**
     * Any positive status from the privacy guard counts as granted; zero or a negative status
     * means denied.
     */
    public final boolean hasStoragePermission() {
        int status = Privacy.createPermissionGuard().checkPermission(MainApplication.getAppContext(), "Storage.read", "jcyf-e4b399808a333f25");
        return status > 0;
    }

    /**
     * Runs on the executor through startObserving. On Android Q and above the observer is
     * registered with notifyForDescendants, so changes to individual item URIs under the
     * collection are also delivered. Failures are only logged and leave registered false, so a
     * later setEnabled(true) tries again.
     */
    private void registerObserver(Application application) {
        try {
            if (!registered) {
                ContentResolver cr = application.getContentResolver();
                if (null != cr) {
                    cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, observer);
                    registered = true;
                }
            }
        } catch (Exception e) {
            LogUtil.logDebug("registerContentObserver error " + e);
        }
    }

    /**
     * Returns true only when three things hold: the uri lies under the external images collection,
     * the newest row was modified within getTimeWindow seconds of timestamp, and its display or
     * bucket name looks like a screenshot. timestamp and the stored dates are both in seconds. For
     * example, timestamp 1000 and date_modified 997 give a difference of 3, which is rejected on
     * newer systems (window 2) but accepted on legacy ones (window 6). Any exception or missing
     * row yields false, and the cursor is closed in every case.
     */
    @SuppressLint({"Range"})
    public final boolean isRecentScreenShot(Uri uri, long timestamp) {
        String ssPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();
        Cursor cursor = null;
        if (uri.getPath() != null && !TextUtils.isEmpty(ssPath) && !TextUtils.isEmpty(uri.getPath()) && uri.getPath().startsWith(ssPath)) {
            try {
                PrivacyContentResolver resolver = null;
                if (!isEnabled()) {
                    return false;
                } else {
                    resolver = Privacy.createContentResolver(MainApplication.getAppContext(), "");
                    if (resolver == null) {
                        return false;
                    } else {
                        // Before R, the sort clause orders rows by date_modified descending and
                        // keeps one row. From R onward, the query instead passes a limit query
                        // parameter on the uri.
                        cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? resolver.query(uri.buildUpon().appendQueryParameter("limit", "").build(), null, null, null, null) : resolver.query(uri, null, null, null, "date_modified DESC LIMIT 1");
                        if (cursor != null && cursor.moveToFirst()) {
                            long timeDiff = 0L;
                            String data = cursor.getString(cursor.getColumnIndex("_data"));
                            String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                            String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                            timeDiff = cursor.getLong(cursor.getColumnIndex("date_modified"));
                            // Falls back to date_added when the modified time is absent or zero.
                            if (timeDiff == 0L) {
                                timeDiff = cursor.getLong(cursor.getColumnIndex("date_added"));
                            }

                            // On legacy systems the file on disk is also checked. Its lastModified
                            // value, converted from milliseconds to seconds, fills in a time that
                            // is still missing.
                            if (ScreenCaptureUtils.isLegacyAndroid() && !TextUtils.isEmpty(data)) {
                                File tmp = new File(data);
                                if (timeDiff == 0L) {
                                    timeDiff = tmp.lastModified() / 1000L;
                                }

                                // A ".pending" file is still being written
                                if (tmp.getName().startsWith(".pending")) {
                                    return false;
                                }
                            }

                            // A negative difference, meaning the row is newer than timestamp, also
                            // passes the window check.
                            timeDiff = timestamp - timeDiff;
                            if (timeDiff > this.getTimeWindow()) {
                                return false;
                            }

                            if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(bucketName)) {
                                return false;
                            }

                            // A screenshot-like display name or a screenshot-like bucket name is
                            // enough on its own.
                            if (!ScreenCaptureUtils.isScreenshotName(displayName) && !ScreenCaptureUtils.isScreenshotName(bucketName)) {
                                return false;
                            }

                            return true;
                        }

                        return false;
                    }
                }
            } catch (Exception e) {
                if (cursor == null) {
                    return false;
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }

            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Skipped while suspected mode is on or once the listener has been garbage-collected.
     */
    public final void notifyScreenShot() {
        if (listenerRef != null && listenerRef.get() != null && !isSuspectedEnabled()) {
            listenerRef.get().onScreenShot();
        }
    }

    /**
     * Registration on enable is asynchronous, so registered may still be false briefly after this
     * returns. Before init, application is null, and the register and unregister attempts only log
     * an error.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled && !registered) {
            this.startObserving(application);
        } else if (!this.enabled && registered) {
            this.unregisterObserver(application);
        }

    }

    /**
     * Maximum age, in seconds, for an image to count as a fresh screenshot: 6 on legacy Android
     * and 2 otherwise.
     */
    public final long getTimeWindow() {
        return ScreenCaptureUtils.isLegacyAndroid() ? 6L : 2L;
    }

    public void clearListener() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    /**
     * registered is cleared only if unregistering throws nothing.
     */
    public final void unregisterObserver(Application application) {
        try {
            ContentResolver cr = application.getContentResolver();
            cr.unregisterContentObserver(observer);
            registered = false;
        } catch (Exception e) {
            LogUtil.logDebug("unRegisterContentObserver error " + e);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSuspectedEnabled() {
        return this.suspectedEnabled;
    }

    public void setSuspectedEnabled(boolean suspectedEnabled) {
        this.suspectedEnabled = suspectedEnabled;
    }

    public final boolean hasObserver() {
        return observer != null;
    }

    public void setListener(OnScreenShotListener listener) {
        this.listenerRef = new WeakReference<OnScreenShotListener>(listener);
    }

    /**
     * Registration runs on the Jarvis executor instead of the calling thread. The observer's
     * callbacks still arrive on the main looper because of the handler supplied in init.
     */
    public final void startObserving(final Application application) {
        Jarvis.obtainExecutor().execute(new Runnable() {
            public void run() {
                registerObserver(application);
            }
        });
    }

    /**
     * Only the first call creates the observer and starts registration; later calls just replace
     * the stored application.
     */
    public void init(Application application) {
        this.application = application;
        if (!hasObserver()) {
            this.observer = new ScreenShotObserver(new Handler(Looper.getMainLooper()));
            this.startObserving(application);
        }

    }

    // Accessors used by the observer
    public static long getLastScreenShotTime(ScreenShotHelper helper) {
        return helper.lastScreenShotTime;
    }

    public static long setLastScreenShotTime(ScreenShotHelper helper, long time) {
        return helper.lastScreenShotTime = time;
    }

    public static boolean checkStoragePermission(ScreenShotHelper helper) {
        return helper.hasStoragePermission();
    }

    public static boolean checkScreenShotUri(ScreenShotHelper helper, Uri uri, long timestamp) {
        return helper.isRecentScreenShot(uri, timestamp);
    }

    public static void dispatchScreenShot(ScreenShotHelper helper) {
        helper.notifyScreenShot();
    }

    public static WeakReference getListenerRef(ScreenShotHelper helper) {
        return helper.listenerRef;
    }

    public class ScreenShotObserver extends ContentObserver {
        public ScreenShotObserver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on the main looper for each change under the images collection. now is in seconds.
         * A change that arrives less than 2 seconds after the last confirmed screenshot is
         * dropped, which collapses repeated notifications for one capture.
         */
        @Override
        public void onChange(boolean selfChange, final Uri uri) {

            if (!ScreenShotHelper.this.isEnabled()) {
                return;
            }

            final long now = System.currentTimeMillis() / 1000L;

            if (now - ScreenShotHelper.getLastScreenShotTime(ScreenShotHelper.this) < 2L) {
                return;
            }

            if (ScreenShotHelper.checkStoragePermission(ScreenShotHelper.this)) {
                if (ScreenShotHelper.checkScreenShotUri(ScreenShotHelper.this, uri, now)) {
                    ScreenShotHelper.setLastScreenShotTime(ScreenShotHelper.this, now);
                    ScreenShotHelper.dispatchScreenShot(ScreenShotHelper.this);
                }
            } else {
                // The listener is asked for the permission at most once, as recorded in
                // ConfigStorageUtil. The flag is set right after the listener is asked, whatever
                // the outcome. After that, changes seen without permission are reported only as
                // suspected screenshots, since the media cannot be inspected.
                boolean permissionRequested = ConfigStorageUtil.getInstance().getBoolean("screenshot_read_storage_permission_requested", false);
                if (!permissionRequested) {
                    if (ScreenShotHelper.getListenerRef(ScreenShotHelper.this) != null && ScreenShotHelper.getListenerRef(ScreenShotHelper.this).get() != null) {
                        ((OnScreenShotListener)ScreenShotHelper.getListenerRef(ScreenShotHelper.this).get()).requestReadStoragePermission(new PermissionCallback() {
                            @Override
                            public void notifyScreenShot(OnScreenShotListener listener) {
                                // The uri and now captured when the change happened are reused
                                // here. If the permission is answered later than the time window
                                // allows, the check fails and no screenshot is reported.
                                if (ScreenShotHelper.checkScreenShotUri(ScreenShotHelper.this, uri, now)) {
                                    ScreenShotHelper.setLastScreenShotTime(ScreenShotHelper.this, now);
                                    if (listener != null) {
                                        listener.onScreenShot();
                                    }
                                }
                            }

                            @Override
                            public void notifySuspectedScreenShot(OnScreenShotListener listener) {
                                if (listener != null) {
                                    listener.onSuspectedScreenShot();
                                }
                            }
                        });
                        ConfigStorageUtil.getInstance().setBoolean("screenshot_read_storage_permission_requested", true);
                    }
                } else if (ScreenShotHelper.getListenerRef(ScreenShotHelper.this) != null && ScreenShotHelper.getListenerRef(ScreenShotHelper.this).get() != null) {
                    ((OnScreenShotListener)ScreenShotHelper.getListenerRef(ScreenShotHelper.this).get()).onSuspectedScreenShot();
                }
            }
        }
    }

    /**
     * Passed to the listener so that it can report the outcome of its permission request.
     * notifyScreenShot rechecks the original change before calling onScreenShot.
     */
    public interface PermissionCallback {
        void notifyScreenShot(OnScreenShotListener listener);
        void notifySuspectedScreenShot(OnScreenShotListener listener);
    }
    /**
     * Implemented by the component that reacts to screenshots; the helper holds it only weakly.
     */
    public interface OnScreenShotListener {
        void onScreenShot();
        void onSuspectedScreenShot();
        void requestReadStoragePermission(PermissionCallback callback);
    }
}
