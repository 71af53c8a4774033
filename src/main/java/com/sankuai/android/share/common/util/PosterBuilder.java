/*
 * Turns a share's PosterConfig into a poster bitmap. buildConfig first resolves the image URL and
 * the QR link on the config. The caller then sets the loaded image and the QR text, through
 * build(config, ...), setConfig or setData. build() draws the image on white with a QR band below.
 * Config, image, QR text and result are held as state, so the setters must come before build().
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.util.ShareLogger;

/**
 * Draws a share poster: the poster image, and under it a white band with the QR code of the share link (when the
 * poster asks for one). Without a poster image there is no poster (null).
 */
public class PosterBuilder {

    private Context context;
    private Bitmap posterBitmap;
    private PosterConfig config;
    private String qrContent;
    private Bitmap result;

    /**
     * The config to save for a bean: its poster image (the poster's own, else the share image) and its link; null
     * when there is no image to draw.
     */
    public static PosterConfig buildConfig(ShareBaseBean bean) {
        PosterConfig config = bean.getPosterConfig();
        if (config == null) {
            return null;
        }
        // Only an empty URL is filled, from the poster's own image string first. With that also
        // empty, the share's imageUrl is used.
        if (TextUtils.isEmpty(config.getPosterImageUrl())) {
            config.setPosterImageUrl(!TextUtils.isEmpty(config.getPosterImageString())
                    ? config.getPosterImageString() : bean.getImageUrl());
        }
        if (TextUtils.isEmpty(config.getPosterImageUrl())) {
            return null;
        }
        // The link is always overwritten with the share URL. The bean's own config is changed in
        // place and returned, not copied.
        config.setQrCodeUrl(bean.getShareUrl());
        return config;
    }

    public void with(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setPosterBitmap(bitmap);
    }

    public void setPosterBitmap(Bitmap bitmap) {
        this.posterBitmap = bitmap;
    }

    /**
     * The panel's preview: the QR code carries the poster's link with the share id.
     */
    public void build(PosterConfig config, boolean needQRCode, String shareId) {
        this.config = config;
        // A null config or needQRCode false leaves no QR text, so build() draws no band.
        this.qrContent = needQRCode && config != null ? withShareId(config.getQrCodeUrl(), shareId) : null;
        result = build();
    }

    public void setConfig(PosterConfig config, boolean needQRCode, String shareUrl) {
        this.config = config;
        // Unlike build(config, ...) and setData, this uses the link as given, with no shareId
        // added.
        this.qrContent = needQRCode ? shareUrl : null;
    }

    public void setData(PosterConfig config, String shareUrl, String shareId) {
        this.config = config;
        this.qrContent = withShareId(shareUrl, shareId);
    }

    public Bitmap getResult() {
        return result;
    }

    public Bitmap build() {
        Bitmap image = posterBitmap != null ? posterBitmap : config == null ? null : config.getPosterBitmap();
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        int width = image.getWidth();
        // The band is a quarter of the width, at least 48 px. A 1080 px wide image gets a 270 px
        // band below it; a 100 px wide one gets 48 px.
        int band = TextUtils.isEmpty(qrContent) ? 0 : Math.max(width / 4, 48);
        Bitmap poster = Bitmap.createBitmap(width, image.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(image, 0, 0, null);
        if (band > 0) {
            // The QR side is seven eighths of the band; for the 1080 px example that is 270 - 33 =
            // 237 px.
            Bitmap qr = qrCode(qrContent, band - band / 8);
            if (qr != null) {
                // For 1080 px: left is 810 and the code ends at 1047, leaving 33 px to the right
                // edge. top is the image height plus 16, leaving 17 px below the code.
                int left = width - band;
                int top = image.getHeight() + band / 16;
                canvas.drawBitmap(qr, null, new Rect(left, top, left + qr.getWidth(), top + qr.getHeight()), null);
            }
        }
        return poster;
    }

    private static String withShareId(String url, String shareId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(shareId)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Only hierarchical URIs get the shareId query parameter, added after any existing query.
        // Opaque ones, such as a mailto link, come back unchanged.
        return uri.isHierarchical() ? uri.buildUpon().appendQueryParameter("shareId", shareId).build().toString() : url;
    }

    private static Bitmap qrCode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            // Copies the bit matrix row by row into ARGB pixels of exactly size by size: black for
            // set modules, white otherwise.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            ShareLogger.log("poster QR code failed: " + e.getMessage());
            return null;
        }
    }
}
