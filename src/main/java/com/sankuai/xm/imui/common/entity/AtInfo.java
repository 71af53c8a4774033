/*
 * Holds one mention target with a display name: either a single user id or an array of member ids.
 * It can be passed between Android components as a Parcelable. Each constructor fills one kind of
 * target and leaves the other empty (0 or null), so isAtUser and isAtGroup can tell the two kinds
 * apart.
 */
package com.sankuai.xm.imui.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AtInfo implements Parcelable {

    private final String mName;

    /**
     * At User
     */
    private final long mUid;

    /**
     * At group members
     */
    private final long[] mMembers;

    public AtInfo(long uid, String name) {
        mUid = uid;
        mName = name;
        mMembers = null;
    }

    public AtInfo(long[] members, String name) {
        mMembers = members;
        mName = name;
        mUid = 0L;
    }

    public String getName() {
        return mName;
    }

    public long[] getMembers() {
        return mMembers;
    }

    public long getUid() {
        return mUid;
    }

    /**
     * An empty array counts as no group target, the same as null.
     */
    public boolean isAtGroup() {
        return mMembers != null && mMembers.length > 0;
    }

    public boolean isAtUser() {
        return mUid != 0;
    }

    /**
     * Reads uid, then name, then members, in the same order writeToParcel writes them. Changing
     * one order without the other would misread every field.
     */
    public AtInfo(Parcel in) {
        mUid = in.readLong();
        mName = in.readString();
        mMembers = in.createLongArray();
    }

    public static final Parcelable.Creator<AtInfo> CREATOR = new Parcelable.Creator<AtInfo>() {

        public AtInfo createFromParcel(Parcel in) {
            return new AtInfo(in);
        }

        public AtInfo[] newArray(int size) {
            return new AtInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mUid);
        dest.writeString(mName);
        dest.writeLongArray(mMembers);
    }
}
