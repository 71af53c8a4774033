package com.meituan.like.android.common.hook;

import android.media.MediaDrm;
import android.os.Build;

import com.meituan.like.android.common.utils.LogUtil;

import java.util.UUID;

/**
 * Wraps MediaDrm scheme queries so that null arguments or thrown exceptions return false instead
 * of reaching the caller.
 */
public class MediaDrmHook {
    /**
     * Query if the given scheme identified by its UUID is supported on
     * this device.
     *
     * @param uuid
     *            The UUID of the crypto scheme.
     */
    public static boolean hookIsCryptoSchemeSupported(final UUID uuid) {
        LogUtil.logDebug(() -> "hookIsCryptoSchemeSupported1：" + uuid);
        // A null uuid is answered locally and never passed to MediaDrm.
        if (uuid == null) {
            return false;
        }
        // Exceptions are reported, not rethrown. Callers cannot tell an unsupported scheme from a
        // failed query.
        try {
            return MediaDrm.isCryptoSchemeSupported(uuid);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            LogUtil.reportRaptor(MediaDrmHook.class, "hookIsCryptoSchemeSupported1", "error = " + errorMsg);
            return false;
        }
    }

    /**
     * Query if the given scheme identified by its UUID is supported on
     * this device, and whether the drm plugin is able to handle the
     * media container format specified by mimeType.
     *
     * @param uuid
     *            The UUID of the crypto scheme.
     *
     * @param mimeType
     *            The MIME type of the media container, e.g. "video/mp4"
     *            or "video/webm"
     */
    public static boolean hookIsCryptoSchemeSupported(final UUID uuid, final String mimeType) {
        LogUtil.logDebug(() -> "hookIsCryptoSchemeSupported2：" + uuid + " mimeType：" + mimeType);
        // Either argument being null gives false without querying.
        if (uuid == null || mimeType == null) {
            return false;
        }
        try {
            return MediaDrm.isCryptoSchemeSupported(uuid, mimeType);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            LogUtil.reportRaptor(MediaDrmHook.class, "hookIsCryptoSchemeSupported2", "error = " + errorMsg);
            return false;
        }
    }

    /**
     * The securityLevel variant of isCryptoSchemeSupported exists only from Q (API 29).
     */
    public static boolean hookIsCryptoSchemeSupported(final UUID uuid, final String mimeType, final int securityLevel) {
        LogUtil.logDebug(() -> "hookIsCryptoSchemeSupported2：" + uuid + " mimeType：" + mimeType + " securityLevel：" + securityLevel);
        if (uuid == null || mimeType == null) {
            return false;
        }
        try {
            // On versions below Q no query is made and the method falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return MediaDrm.isCryptoSchemeSupported(uuid, mimeType, securityLevel);
            }
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            LogUtil.reportRaptor(MediaDrmHook.class, "hookIsCryptoSchemeSupported3", "error = " + errorMsg);
        }
        return false;
    }
}
