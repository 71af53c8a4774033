package com.sankuai.android.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A panel item the SDK asks the share server for before the panel shows (the "poster" item): the request URL, its
 * JSON parameters, and the type of answer (PosterFeatureType).
 */
public class UpdateItemConfig implements Parcelable {

    private final String type;
    private final String requestUrl;
    private final String requestParams;

    public UpdateItemConfig(String type, String requestUrl, String requestParams) {
        this.type = type;
        this.requestUrl = requestUrl;
        this.requestParams = requestParams;
    }

    public String getType() {
        return type;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestParams() {
        return requestParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(requestUrl);
        dest.writeString(requestParams);
    }

    public static final Creator<UpdateItemConfig> CREATOR = new Creator<UpdateItemConfig>() {
        @Override
        public UpdateItemConfig createFromParcel(Parcel in) {
            return new UpdateItemConfig(in.readString(), in.readString(), in.readString());
        }

        @Override
        public UpdateItemConfig[] newArray(int size) {
            return new UpdateItemConfig[size];
        }
    };
}
