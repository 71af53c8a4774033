/*
 * Creates a content Uri for a new picture or video. On API 34 (UPSIDE_DOWN_CAKE) and above it
 * inserts a MediaStore row through the resolver that ContentResolverProvider returns for microApp.
 * Below that it defers to PicturePathUtil.createMediaUri with the same arguments.
 */
package com.meituan.like.android.common.hook;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.sankuai.titans.result.util.ContentResolverProvider;
import com.sankuai.titans.result.util.PicturePathUtil;

import java.io.File;

/**
 * Android 14 上创建图片、视频的 Uri
 */
public class PicturePathUtilHook {

    /**
     * @param isImage        图片/视频
     * @param picturePathFile 文件
     */
    public static Uri hookCreateMediaUri(Context context,
                                         boolean isImage,
                                         File picturePathFile,
                                         String microApp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContentValues values = new ContentValues();
            // Only DISPLAY_NAME is taken from the file, so the path of picturePathFile is not
            // passed to MediaStore. A null Uri from insert is returned to the caller as is.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, picturePathFile.getName());
            Uri tableUri;
            if (isImage) {
                tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            return ContentResolverProvider.getContentResolver(context, microApp).insert(tableUri, values);
        }
        return PicturePathUtil.createMediaUri(context, isImage, picturePathFile, microApp);
    }
}
