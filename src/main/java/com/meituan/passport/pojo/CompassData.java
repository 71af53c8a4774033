/*
 * Parcelable containers for login-method settings: Data holds a list of LoginType entries, each
 * made of a name and an extra parameter string. Both classes write and read their fields in the
 * same order, and Data parcels its list through LoginType.CREATOR.
 */
package com.meituan.passport.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录方式配置：每种登录方式的附加参数
 */
public class CompassData {

    public static class LoginType implements Parcelable {
        public String name;
        public String extraParam;

        public LoginType() {
        }

        /**
         * Reads must follow the order used by writeToParcel, name then extraParam; reordering
         * either side would swap the two values.
         */
        protected LoginType(Parcel in) {
            name = in.readString();
            extraParam = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(extraParam);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LoginType> CREATOR = new Creator<LoginType>() {
            @Override
            public LoginType createFromParcel(Parcel in) {
                return new LoginType(in);
            }

            @Override
            public LoginType[] newArray(int size) {
                return new LoginType[size];
            }
        };
    }

    public static class Data implements Parcelable {
        public List<LoginType> loginEntities;

        public Data() {
        }

        protected Data(Parcel in) {
            // Rebuilds each entry with LoginType.CREATOR, in the order in which the entries were
            // written.
            loginEntities = in.createTypedArrayList(LoginType.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list is written as an empty one, so after a parcel round trip loginEntities
            // is an empty list rather than null.
            dest.writeTypedList(loginEntities == null ? new ArrayList<>() : loginEntities);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
