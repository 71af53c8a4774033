/*
 * Two image-file helpers built on BitmapFactory: a JPEG re-encode capped at a size in kilobytes,
 * and a size read that decodes only the bounds.
 */
package com.meituan.msi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.msi.log.MsiLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
    /**
     * Re-encodes srcPath as JPEG into destPath, lowering the quality (then the size) until it fits
     * in maxSizeKb. A file already small enough is copied as it is.
     */
    public static boolean compressImage(String srcPath, String destPath, int maxSizeKb) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        // The kilobyte limit is widened to long before multiplying, so a large maxSizeKb cannot
        // overflow int.
        long maxBytes = maxSizeKb * 1024L;
        if (src.length() <= maxBytes) {
            // When source and destination are the same path, this counts as success and nothing is
            // written.
            return srcPath.equals(destPath) || com.meituan.msi.util.file.FileUtils.copyFile(srcPath, destPath, "compress");
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        try {
            // Quality steps down 90, 80, and so on to 10. After that, each pass halves both sides
            // at quality 10, for example 800x600 to 400x300, until the result fits or reaches 1x1.
            int quality = 90;
            byte[] data;
            while (true) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                data = out.toByteArray();
                // A 1x1 bitmap at quality 10 ends the loop even if it is still over the limit, and
                // that last encoding is written.
                if (data.length <= maxBytes || (quality <= 10 && bitmap.getWidth() <= 1 && bitmap.getHeight() <= 1)) {
                    break;
                }
                if (quality > 10) {
                    quality -= 10;
                } else {
                    Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                    // The old bitmap is recycled as soon as its replacement exists, so only one
                    // decoded copy is held at a time.
                    bitmap.recycle();
                    bitmap = smaller;
                }
            }
            // Only the final encoding is written; destPath is not touched during the earlier
            // passes.
            FileOutputStream fos = new FileOutputStream(destPath);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            MsiLog.log("compressImage failed: " + e.getMessage());
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * {width, height} of the image at path; {0, 0} when it cannot be read.
     */
    public static int[] getImageSize(String path) {
        // inJustDecodeBounds reads only the header, so no pixels are allocated. outWidth and
        // outHeight are -1 when decoding fails, and Math.max turns that into 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
