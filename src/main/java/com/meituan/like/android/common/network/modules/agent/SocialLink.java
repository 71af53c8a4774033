/*
 * Holds a social link attached to an agent, built only from a Parcel. The constructor reads id,
 * userId, agentId, linkTitle and linkUrl in the same order writeToParcel writes them. The getters
 * return the final fields as they are.
 */
package com.meituan.like.android.common.network.modules.agent;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SocialLink implements Parcelable {

    private final String id;
    private final String userId;
    private final String agentId;
    private final String linkTitle;
    private final String linkUrl;

    public SocialLink(Parcel in) {
        // The fields are final and set only here, so an instance never changes after unparceling.
        id = in.readString();
        userId = in.readString();
        agentId = in.readString();
        linkTitle = in.readString();
        linkUrl = in.readString();
    }

    public static final Creator<SocialLink> CREATOR = new Creator<SocialLink>() {
        @Override
        public SocialLink createFromParcel(Parcel in) {
            return new SocialLink(in);
        }

        @Override
        public SocialLink[] newArray(int size) {
            return new SocialLink[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Must stay in the same order as the constructor's reads.
        parcel.writeString(id);
        parcel.writeString(userId);
        parcel.writeString(agentId);
        parcel.writeString(linkTitle);
        parcel.writeString(linkUrl);
    }
}
