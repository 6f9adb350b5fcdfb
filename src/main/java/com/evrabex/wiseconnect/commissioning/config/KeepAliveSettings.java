/*
 * Carries two keep-alive values, a frequency and a timeout threshold, and makes them Parcelable so
 * they can travel inside Android bundles, intents or a parent settings parcel. With the
 * no-argument constructor both start at -1, and parceling copies that -1 through unchanged as an
 * ordinary int.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class KeepAliveSettings implements Parcelable {
    int keepAliveFreq = -1;
    int keepAliveTimeoutThreshold = -1;


    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays
     * when it unparcels lists of this class.
     */
    public static final Parcelable.Creator<KeepAliveSettings> CREATOR = new Parcelable.Creator<KeepAliveSettings>() {
        public KeepAliveSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new KeepAliveSettings(paramAnonymousParcel);
        }

        public KeepAliveSettings[] newArray(int paramAnonymousInt) {
            return new KeepAliveSettings[paramAnonymousInt];
        }
    };

    public int getKeepAliveFreq() {
        return keepAliveFreq;
    }

    public void setKeepAliveFreq(int keepAliveFreq) {
        this.keepAliveFreq = keepAliveFreq;
    }

    public int getKeepAliveTimeoutThreshold() {
        return keepAliveTimeoutThreshold;
    }

    public void setKeepAliveTimeoutThreshold(int keepAliveTimeoutThreshold) {
        this.keepAliveTimeoutThreshold = keepAliveTimeoutThreshold;
    }

    protected KeepAliveSettings(Parcel parcel) {
        // Reads must follow the writeToParcel order, frequency first and then threshold; swapping
        // them would silently exchange the two values.
        this.keepAliveFreq = parcel.readInt();
        this.keepAliveTimeoutThreshold = parcel.readInt();
    }

    public KeepAliveSettings() {

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(keepAliveFreq);
        paramParcel.writeInt(keepAliveTimeoutThreshold);
    }

}
