/*
 * Carries an agent's voice settings (provider, volume, voice name, speed, domain, emotion,
 * character and feature) and moves them across Android Parcels. The constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package com.meituan.like.android.common.network.modules.agent;

import android.os.Parcel;
import android.os.Parcelable;

public class AgentVoice implements Parcelable {
    public String serviceProvider;
    public int volume;
    public String voiceName;
    public int speed;
    public String domain;
    public String emotion;
    public String character;
    public String feature;

    public AgentVoice(Parcel source) {
        // Strings and ints alternate here; moving any read out of step with writeToParcel would
        // misalign every later field.
        this.serviceProvider = source.readString();
        this.volume = source.readInt();
        this.voiceName = source.readString();
        this.speed = source.readInt();
        this.domain = source.readString();
        this.emotion = source.readString();
        this.character = source.readString();
        this.feature = source.readString();
    }
    public static final Creator<AgentVoice> CREATOR = new Creator<AgentVoice>() {
        @Override
        public AgentVoice createFromParcel(Parcel parcel) {
            return new AgentVoice(parcel);
        }

        @Override
        public AgentVoice[] newArray(int size) {
            return new AgentVoice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor.
        dest.writeString(this.serviceProvider);
        dest.writeInt(this.volume);
        dest.writeString(this.voiceName);
        dest.writeInt(this.speed);
        dest.writeString(this.domain);
        dest.writeString(this.emotion);
        dest.writeString(this.character);
        dest.writeString(this.feature);
    }

}
