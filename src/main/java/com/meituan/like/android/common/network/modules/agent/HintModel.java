/*
 * Wraps a single hint message and parcels it; AgentInfo reads and writes lists of these through
 * CREATOR and writeTypedList.
 */
package com.meituan.like.android.common.network.modules.agent;

import android.os.Parcel;
import android.os.Parcelable;

public class HintModel implements Parcelable {
    public String hintMsg;

    public HintModel(Parcel in) {
        this.hintMsg = in.readString();
    }

    public static final Creator<HintModel> CREATOR = new Creator<HintModel>() {
        @Override
        public HintModel createFromParcel(Parcel source) {
            return new HintModel(source);
        }

        @Override
        public HintModel[] newArray(int size) {
            return new HintModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hintMsg);
    }
}
