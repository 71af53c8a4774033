/*
 * On API 33 (TIRAMISU) and above, requestPermissions passes the caller's array through
 * replaceReadExternalStorage before handing it to ActivityCompat.requestPermissions; that step
 * swaps READ_EXTERNAL_STORAGE for the three READ_MEDIA_* permissions. Below API 33 the original
 * array is requested unchanged.
 */
package com.meituan.like.android.common.hook;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityCompatHook {
    /**
     * 动态权限请求时，将 'android.permission.READ_EXTERNAL_STORAGE' 替换为 [
     * 'android.permission.READ_MEDIA_IMAGES',
     * 'android.permission.READ_MEDIA_AUDIO',
     * 'android.permission.READ_MEDIA_VIDEO'
     * ]
     */
    public static String[] replaceReadExternalStorage(String[] permissions) {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size and would
        // throw on remove or add. Only the first READ_EXTERNAL_STORAGE is replaced, and the media
        // permissions are appended at the end, so {CAMERA, READ_EXTERNAL_STORAGE} becomes {CAMERA,
        // READ_MEDIA_IMAGES, READ_MEDIA_AUDIO, READ_MEDIA_VIDEO}.
        List<String> list = new ArrayList<>(Arrays.asList(permissions));
        int index = list.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (index > -1) {
            list.remove(index);
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
            list.add(Manifest.permission.READ_MEDIA_AUDIO);
            list.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        return list.toArray(new String[0]);
    }
    // Android 13 及以上替换存储读取权限后再请求
    public static void requestPermissions(@NonNull final Activity activity, @NonNull final String[] permissions, @IntRange(from = 0L) final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] newPermissions = replaceReadExternalStorage(permissions);
            ActivityCompat.requestPermissions(activity, newPermissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
