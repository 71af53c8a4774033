/*
 * Carries one share request to the channels: either a web page (title, text, link, thumbnail,
 * background name) or a local image path flagged as an image share. Several getters read the same
 * field: title, content and url each have aliases. A non-null PosterConfig makes the request a
 * poster share, and updateItemConfigs names the items to request from the server. The whole bean
 * crosses a Parcel field by field in a fixed order.
 */
package com.sankuai.android.share.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * What to share: a web page (title, text, link and thumbnail) or a local image; for the poster panel also the
 * poster and the panel items to ask the share server for ("poster").
 */
public class ShareBaseBean implements Parcelable {

    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String bgName;
    private String imagePath;
    private boolean imageShare;
    private JSONObject trace;
    private String buName;
    private String cid;
    private String mtShareId;
    private String miCarContent;
    private String pwTemplateKey;
    private int pwTemplateIndex;
    private String btn;
    private boolean serverPoster;
    private boolean posterDisabled;
    private PosterConfig posterConfig;
    /**
     * Starts as an empty map rather than null, so callers can add to it directly and CREATOR's
     * readMap can fill it in place.
     */
    private HashMap<String, UpdateItemConfig> updateItemConfigs = new HashMap<>();

    /**
     * A web page share.
     */
    public ShareBaseBean(String title, String content, String url, String imageUrl, String bgName) {
        // Leaves imagePath null and imageShare false, so isWebShare then depends only on url being
        // non-empty.
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.bgName = bgName;
    }

    /**
     * An image share of a local file.
     */
    public ShareBaseBean(String imagePath, boolean imageShare) {
        this.imagePath = imagePath;
        this.imageShare = imageShare;
    }

    public String getTitle() {
        return title;
    }

    public String getMainTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubTitle() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // getUrl, getTargetUrl and getShareUrl all read this field, so this also changes the link
        // PosterBuilder.buildConfig puts into the QR code.
        this.url = url;
    }

    public String getTargetUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isImageShare() {
        return imageShare;
    }

    public boolean isWebShare() {
        // An image share is never a web share. Otherwise a null or empty url also rules it out, so
        // the image-path constructor with imageShare false gives false.
        return !imageShare && !TextUtils.isEmpty(url);
    }

    public String getBgName() {
        return bgName;
    }

    public JSONObject getTrace() {
        return trace;
    }

    public void setTrace(JSONObject trace) {
        this.trace = trace;
    }

    public String getShareUrl() {
        return url;
    }

    /**
     * The text a channel shares as text (the share's content).
     */
    public String getShareContent() {
        return content;
    }

    /**
     * The content the MiCar channel sends instead of the share content.
     */
    public String getMiCarContent() {
        return miCarContent;
    }

    public String getPwTemplateKey() {
        return pwTemplateKey;
    }

    public int getPwTemplateIndex() {
        return pwTemplateIndex;
    }

    public String getBtn() {
        return btn;
    }

    public String getBuName() {
        return buName;
    }

    public String getCid() {
        return cid;
    }

    public String getMtShareId() {
        return mtShareId;
    }

    /**
     * The share image (getImageUrl) is a poster the server made: saving it saves that image.
     */
    public boolean isServerPoster() {
        return serverPoster;
    }

    public boolean isPosterShare() {
        // Only the presence of a config counts here; posterDisabled is a separate flag and is not
        // checked.
        return posterConfig != null;
    }

    public boolean isPosterDisabled() {
        return posterDisabled;
    }

    public PosterConfig getPosterConfig() {
        return posterConfig;
    }

    public void setPosterConfig(PosterConfig posterConfig) {
        this.posterConfig = posterConfig;
    }

    /**
     * Panel items to ask the share server for, by name ("poster").
     */
    public HashMap<String, UpdateItemConfig> getUpdateItemConfigs() {
        // Returns the live map, not a copy, so entries callers put into it are parcelled with the
        // bean.
        return updateItemConfigs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of writes is the contract with CREATOR. Every field must be read back at the
        // same position; booleans travel as 1 or 0, and the trace as its JSON string.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(bgName);
        dest.writeString(imagePath);
        dest.writeInt(imageShare ? 1 : 0);
        dest.writeString(trace == null ? null : trace.toString());
        dest.writeString(buName);
        dest.writeString(cid);
        dest.writeString(mtShareId);
        dest.writeString(miCarContent);
        dest.writeString(pwTemplateKey);
        dest.writeInt(pwTemplateIndex);
        dest.writeString(btn);
        dest.writeInt(serverPoster ? 1 : 0);
        dest.writeInt(posterDisabled ? 1 : 0);
        // A null config is written as a null marker, so readParcelable gives null back and
        // isPosterShare stays false.
        dest.writeParcelable(posterConfig, flags);
        dest.writeMap(updateItemConfigs);
    }

    public static final Creator<ShareBaseBean> CREATOR = new Creator<ShareBaseBean>() {
        @Override
        public ShareBaseBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill title, content, url,
            // imageUrl and bgName in the order they were written.
            ShareBaseBean bean = new ShareBaseBean(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString());
            bean.imagePath = in.readString();
            bean.imageShare = in.readInt() == 1;
            String trace = in.readString();
            // A trace string that no longer parses becomes null rather than failing the whole
            // unparcel.
            try {
                bean.trace = trace == null ? null : new JSONObject(trace);
            } catch (JSONException e) {
                bean.trace = null;
            }
            bean.buName = in.readString();
            bean.cid = in.readString();
            bean.mtShareId = in.readString();
            bean.miCarContent = in.readString();
            bean.pwTemplateKey = in.readString();
            bean.pwTemplateIndex = in.readInt();
            bean.btn = in.readString();
            bean.serverPoster = in.readInt() == 1;
            bean.posterDisabled = in.readInt() == 1;
            bean.posterConfig = in.readParcelable(PosterConfig.class.getClassLoader());
            // Fills the map created by the field initializer. The class loader lets the Parcel
            // rebuild each UpdateItemConfig value.
            in.readMap(bean.updateItemConfigs, UpdateItemConfig.class.getClassLoader());
            return bean;
        }

        @Override
        public ShareBaseBean[] newArray(int size) {
            return new ShareBaseBean[size];
        }
    };
}
