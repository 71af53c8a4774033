/*
 * Parcelable record of what triggered a logout: the SDK name, optional mini-program data and a map
 * of string extras. writeToParcel and the Parcel constructor handle the three fields in one fixed
 * order, and MMPData is nested as its own Parcelable. toString joins all three fields for logs.
 */
package com.meituan.passport.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 退出登录的来源信息，随退出事件一起上报
 */
public class LogoutInfo implements Parcelable {
    public String sdkName;
    public MMPData mmpData;
    public HashMap<String, String> extraData;

    public LogoutInfo(String sdkName, MMPData mmpData, HashMap<String, String> extraData) {
        this.sdkName = sdkName;
        this.mmpData = mmpData;
        this.extraData = extraData;
    }

    @SuppressWarnings("unchecked")
    protected LogoutInfo(Parcel in) {
        sdkName = in.readString();
        // MMPData's class loader lets the nested class resolve when unparcelling; a null written
        // by writeParcelable reads back as null.
        mmpData = in.readParcelable(MMPData.class.getClassLoader());
        // The map travels as a Serializable and comes back as a HashMap; the unchecked cast relies
        // on writeToParcel having stored a map of strings.
        extraData = (HashMap<String, String>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkName);
        dest.writeParcelable(mmpData, flags);
        // The order must match the Parcel constructor: string, then parcelable, then serializable.
        dest.writeSerializable(extraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogoutInfo> CREATOR = new Creator<LogoutInfo>() {
        @Override
        public LogoutInfo createFromParcel(Parcel in) {
            return new LogoutInfo(in);
        }

        @Override
        public LogoutInfo[] newArray(int size) {
            return new LogoutInfo[size];
        }
    };

    @Override
    public String toString() {
        // Example: sdkName mmp, MMPData with key appId and value x, and extras {a=b} print as
        // LogoutInfo{sdkName=mmp, mmpData=appId=x, extraData={a=b}}.
        return "LogoutInfo{sdkName=" + sdkName + ", mmpData=" + mmpData + ", extraData=" + extraData + "}";
    }

    /**
     * 小程序发起退出时带上的小程序信息
     */
    public static class MMPData implements Parcelable {
        public String key;
        public String value;

        public MMPData(String key, String value) {
            this.key = key;
            this.value = value;
        }

        protected MMPData(Parcel in) {
            key = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MMPData> CREATOR = new Creator<MMPData>() {
            @Override
            public MMPData createFromParcel(Parcel in) {
                return new MMPData(in);
            }

            @Override
            public MMPData[] newArray(int size) {
                return new MMPData[size];
            }
        };

        @Override
        public String toString() {
            // Prints key=value, which the outer toString embeds; a null field prints as null.
            return key + "=" + value;
        }
    }
}
