package com.sankuai.xm.im.message.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Makes the thumbnails of media files before they are sent.
 */
public class ThumbnailService {
    private static final int THUMB_SIZE = 320;

    /**
     * Writes a JPEG of at most 320 px a side of the image at src to dst; false when src is no image.
     */
    public boolean createThumbnail(String src, String dst) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / THUMB_SIZE);
        Bitmap bmp = BitmapFactory.decodeFile(src, opts);
        if (bmp == null) {
            return false;
        }
        int longest = Math.max(bmp.getWidth(), bmp.getHeight());
        if (longest > THUMB_SIZE) {
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() * THUMB_SIZE / longest),
                    Math.max(1, bmp.getHeight() * THUMB_SIZE / longest), true);
            if (scaled != bmp) {
                bmp.recycle();
                bmp = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        } finally {
            com.sankuai.xm.base.util.IOUtils.closeQuietly(out);
            bmp.recycle();
        }
    }
}
