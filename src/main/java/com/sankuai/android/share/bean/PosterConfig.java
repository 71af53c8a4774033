/*
 * Holds a poster's source image text, its resolved image URL, its QR link and its loaded bitmap.
 * PosterBuilder.buildConfig fills in the URL and the link, and PosterBuilder.build draws from the
 * bitmap. Only the three strings cross a Parcel, so a config rebuilt from one has no bitmap until
 * it is set again.
 */
package com.sankuai.android.share.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A share poster: the poster image (as given, and the URL it is loaded from), the link its QR code carries, and the
 * image once loaded (not parcelled).
 */
public class PosterConfig implements Parcelable {

    private String posterImageString;
    private String posterImageUrl;
    private String qrCodeUrl;
    /**
     * transient only affects Java serialization. What keeps the bitmap out of a Parcel is that
     * writeToParcel never writes it, so the bitmap is null after unparcelling.
     */
    private transient Bitmap posterBitmap;

    public PosterConfig() {
    }

    public String getPosterImageString() {
        return posterImageString;
    }

    public void setPosterImageString(String posterImageString) {
        this.posterImageString = posterImageString;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public void setPosterImageUrl(String posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public Bitmap getPosterBitmap() {
        return posterBitmap;
    }

    public void setPosterBitmap(Bitmap posterBitmap) {
        this.posterBitmap = posterBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the strings back in exactly this order. A new field must go at the same
        // position in both places, or every later value shifts.
        dest.writeString(posterImageString);
        dest.writeString(posterImageUrl);
        dest.writeString(qrCodeUrl);
    }

    public static final Creator<PosterConfig> CREATOR = new Creator<PosterConfig>() {
        @Override
        public PosterConfig createFromParcel(Parcel in) {
            PosterConfig config = new PosterConfig();
            config.posterImageString = in.readString();
            config.posterImageUrl = in.readString();
            config.qrCodeUrl = in.readString();
            return config;
        }

        @Override
        public PosterConfig[] newArray(int size) {
            return new PosterConfig[size];
        }
    };
}
