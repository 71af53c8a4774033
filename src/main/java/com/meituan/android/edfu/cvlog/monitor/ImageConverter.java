/*
 * Turns raw frames into JPEG bytes, shrinking them by an integer factor when asked. compressRgb
 * expands packed 3-byte RGB into ARGB ints for a Bitmap, scales it with a Matrix and compresses
 * it. compressYuv encodes NV21 through YuvImage and, when shrinking, re-encodes the full-quality
 * JPEG through rescaleJpeg. Errors are printed and give a null or empty result rather than
 * propagating.
 */
package com.meituan.android.edfu.cvlog.monitor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.sankuai.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;

public class ImageConverter {

    // 每3个字节的rgb转换为一个不透明的argb像素，不足3字节的尾部记为黑色
    private static int[] rgbToArgb(byte[] rgbBytes) {
        final int originSize = rgbBytes.length;
        if (originSize == 0) {
            return null;
        }

        boolean hasLast = (originSize % 3) != 0;
        // Example: 7 bytes give 2 full pixels plus one more, so outSize is 3 and the third pixel
        // is opaque black; 6 bytes give exactly 2.
        int outSize = hasLast ? (originSize / 3 + 1) : (originSize / 3);

        int[] argbData = new int[outSize];
        int lastIndex = 0;
        if (hasLast) {
            lastIndex = outSize - 1;
        } else {
            lastIndex = outSize;
        }

        int k = 0;
        int r, g, b;
        for (int i = 0; i < lastIndex; ++i) {
            k = i * 3;
            r = unpackByte(rgbBytes[k]);
            g = unpackByte(rgbBytes[k + 1]);
            b = unpackByte(rgbBytes[k + 2]);
            argbData[i] = (0xFF000000 | (r << 16) | (g << 8) | b);
        }

        if (hasLast) {
            argbData[outSize - 1] = 0xFF000000;
        }

        return argbData;
    }

    /**
     * The source is read as three bytes per pixel despite the parameter name. A retMinSize n above
     * 1 scales both sides by 1/n with filtering, so 1280x720 with n 5 becomes 256x144; n of 1 or
     * less keeps the size.
     */
    public static byte[] compressRgb(byte[] rgbaData, int width, int height, int quality, int retMinSize) {
        int[] argbData = rgbToArgb(rgbaData);

        Bitmap sampleImage = Bitmap.createBitmap(argbData, width, height, Bitmap.Config.ARGB_8888);
        byte[] outData = null;
        try {
            if (retMinSize > 1) {
                Matrix matrix = new Matrix();
                float scale = 1.0f / retMinSize;
                matrix.setScale(scale, scale);
                sampleImage = Bitmap.createBitmap(sampleImage, 0, 0, sampleImage.getWidth(),
                        sampleImage.getHeight(), matrix, true);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            sampleImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            outData = bos.toByteArray();
            IOUtils.close(bos);
            sampleImage.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return outData;
    }

    public static byte[] compressYuv(byte[] yuvData, int imgWidth, int imgHeight, int quality, int retainSize) {
        ByteArrayOutputStream bos = null;
        byte[] outData = null;
        try {
            YuvImage ysmg = new YuvImage(yuvData, ImageFormat.NV21, imgWidth, imgHeight, null);
            bos = new ByteArrayOutputStream();

            // A retainSize below 1 matches neither branch, and the method returns null.
            if (retainSize == 1) {
                ysmg.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), quality, bos);
                outData = bos.toByteArray();
            } else if (retainSize > 1) {
                // Encodes at quality 100 first so the requested quality is applied only once, at
                // the final re-encode.
                ysmg.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 100, bos);
                outData = rescaleJpeg(bos.toByteArray(), retainSize, quality);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(bos);
        }
        return outData;
    }

    /**
     * Decodes with inSampleSize set to scale, letting the decoder subsample, then re-encodes at
     * the given quality. An empty input or a failed decode still returns a zero-length array from
     * the empty stream, not null.
     */
    public static byte[] rescaleJpeg(byte[] origJpeg, int scale, int quality) {
        Bitmap sampleImage = null;
        byte[] outData = null;
        if (origJpeg.length != 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                sampleImage = BitmapFactory.decodeByteArray(origJpeg, 0, origJpeg.length, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (sampleImage != null) {
                sampleImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            outData = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sampleImage != null && !sampleImage.isRecycled()) {
            sampleImage.recycle();
        }
        return outData;
    }

    private static int unpackByte(byte b) {
        // Rebuilds the unsigned value 0-255 from the two nibbles, masking off the byte's sign
        // extension: -1 gives 15 * 16 + 15 = 255.
        int i = b >> 4 & 0xF;
        int j = b & 0xF;
        i *= 16;
        i += j;
        return i;
    }
}
