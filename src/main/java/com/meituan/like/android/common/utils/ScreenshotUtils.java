/*
 * Renders every adapter item of a RecyclerView, including those off screen, into one tall bitmap,
 * and writes bitmaps as PNG into MediaStore's Pictures collection. shotRecyclerView builds its own
 * view holders, so the on-screen views are not touched. saveRecycleViewToGallery chains the two
 * steps and returns the content uri string, or null on any failure.
 */
package com.meituan.like.android.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;

/**
 * 截图工具：RecyclerView 长图与保存到相册
 */
public final class ScreenshotUtils {

    private static final String TAG = "ScreenshotUtils";

    private ScreenshotUtils() {
    }

    /**
     * 把 RecyclerView 的全部条目依次绘制成一张长图，没有条目时返回 null
     */
    @SuppressWarnings("unchecked")
    public static Bitmap shotRecyclerView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        // Returns null before any drawing when there is no adapter, no items, or the list has not
        // been measured yet.
        if (adapter == null || adapter.getItemCount() == 0 || recyclerView.getMeasuredWidth() <= 0) {
            return null;
        }
        int width = recyclerView.getMeasuredWidth();
        int count = adapter.getItemCount();
        Bitmap[] items = new Bitmap[count];
        int height = 0;
        for (int i = 0; i < count; i++) {
            // A fresh holder is created and bound for each position instead of reusing the
            // on-screen children, so items outside the viewport are drawn too; each holder is used
            // once and then dropped.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View itemView = holder.itemView;
            // The width is forced to the list's width and the height is left unconstrained, so
            // each item takes its natural wrap-content height.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            // An item with zero height leaves a null slot in items and adds nothing to the total
            // height.
            if (itemView.getMeasuredHeight() <= 0) {
                continue;
            }
            // Every item gets its own ARGB_8888 bitmap, and all of them are held until
            // composition; for example, 50 items of 1080x300 px take 50*1080*300*4 bytes, about 65
            // MB, at the same time.
            Bitmap bitmap = Bitmap.createBitmap(width, itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            itemView.draw(new Canvas(bitmap));
            items[i] = bitmap;
            height += itemView.getMeasuredHeight();
        }
        // Reached when every item measured to zero height.
        if (height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The list's own background is stretched over the whole long image; when there is none,
        // white is painted, so transparent areas of items show on white.
        if (recyclerView.getBackground() != null) {
            recyclerView.getBackground().setBounds(0, 0, width, height);
            recyclerView.getBackground().draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        int top = 0;
        // Items are stacked top to bottom in adapter order, and each item bitmap is recycled right
        // after it is copied, so the items array cannot be used afterwards.
        for (Bitmap item : items) {
            if (item == null) {
                continue;
            }
            canvas.drawBitmap(item, 0, top, null);
            top += item.getHeight();
            item.recycle();
        }
        return result;
    }

    /**
     * 把 RecyclerView 长图保存到相册，返回保存后的 uri 字符串，失败返回 null
     */
    public static String saveRecycleViewToGallery(Context context, RecyclerView recyclerView) {
        Bitmap bitmap = shotRecyclerView(recyclerView);
        if (bitmap == null) {
            return null;
        }
        return saveBitmapToGallery(context, bitmap, "like_screenshot");
    }

    /**
     * 以 fileNamePrefix + 时间戳命名保存到相册 Pictures 目录，返回 uri 字符串，失败返回 null
     */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap, String fileNamePrefix) {
        if (context == null || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The file name is the prefix, an underscore, the current epoch milliseconds and .png; for
        // example, the prefix photo gives photo_<millis>.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileNamePrefix + "_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a MediaStore column available from API 29.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = null;
        try {
            // insert creates the gallery row before any bytes are written; a null uri ends the
            // method here with nothing to clean up.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A null stream or a failed compress deletes the row just inserted, so no empty
                // entry stays in the gallery; PNG is lossless, so the quality of 100 has no
                // effect.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            }
            return uri.toString();
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapToGallery error", e);
            // An exception after a successful insert also deletes the row before the method
            // returns null.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
