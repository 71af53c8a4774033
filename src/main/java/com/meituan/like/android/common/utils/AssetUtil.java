/*
 * Copies a bundled asset into the app cache under a "video" folder and returns its absolute path;
 * copyAssetToLocal does the copy, the async variants run it on a Jarvis thread and drop the
 * result, and getLocalPathOfAssetName reuses an existing copy or copies on demand.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtil {
    private static final int BUFFER_SIZE = 2048;
    public static final String DEFAULT_ASSET_FILE_NAME = "banban_video.mp4";

    public static String copyAssetToLocal(Context context, String assetFile) {
        if (context == null || TextUtils.isEmpty(assetFile)) {
            return null;
        }
        File tmpFile = new File(getTmpDir(context, assetFile));
        File pFile = tmpFile.getParentFile();
        // assetFile may contain subfolders, so missing parent folders are created; if creating
        // them fails, null is returned.
        if (pFile != null && !pFile.exists() && !pFile.mkdirs()) {
            return null;
        }
        AssetManager am = context.getAssets();
        // FileOutputStream truncates an existing file, so a repeat copy overwrites rather than
        // appends; both streams close automatically.
        try (InputStream is = am.open(assetFile);
             OutputStream os = new FileOutputStream(tmpFile)
        ) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return tmpFile.getAbsolutePath();
        } catch (IOException ignored) {
            // A read or write error removes the partly written file so a later lookup does not
            // find it, then falls through to return null.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return null;
    }

    public static void copyAssetToLocalAsync(Context context) {
        copyAssetToLocalAsync(context, DEFAULT_ASSET_FILE_NAME);
    }

    public static void copyAssetToLocalAsync(Context context, String fileName) {
        Jarvis.newThread("copy_asset_to_local", () -> copyAssetToLocal(context, fileName)).start();
    }

    public static String getLocalPathOfAssetName(Context context, String assetFile) {
        File tmpFile = new File(getTmpDir(context, assetFile));
        // An existing file is returned as it is, with no size or content check.
        if (tmpFile.exists()) {
            return tmpFile.getAbsolutePath();
        }
        return copyAssetToLocal(context, assetFile);
    }

    private static String getTmpDir(Context context, String assetFile) {
        return new File(context.getCacheDir(), "video" + File.separator + assetFile).getAbsolutePath();
    }
}
