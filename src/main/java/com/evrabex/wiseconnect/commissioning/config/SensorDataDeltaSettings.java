/*
 * A Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance takes no space in a parcel.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sensor data delta settings; only stored and parcelled with the device configuration.
 */
public class SensorDataDeltaSettings implements Parcelable {

    public static final Parcelable.Creator<SensorDataDeltaSettings> CREATOR = new Parcelable.Creator<SensorDataDeltaSettings>() {
        public SensorDataDeltaSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new SensorDataDeltaSettings(paramAnonymousParcel);
        }

        public SensorDataDeltaSettings[] newArray(int paramAnonymousInt) {
            return new SensorDataDeltaSettings[paramAnonymousInt];
        }
    };

    public SensorDataDeltaSettings() {
    }

    /**
     * Reads nothing; any field added later must be read here in the order writeToParcel writes it.
     */
    protected SensorDataDeltaSettings(Parcel parcel) {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the constructor consuming nothing, so values parcelled after
     * this object stay aligned.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
    }
}
