/*
 * Stores a master flag and two calibration integers, amplitude and power offset, and implements
 * Parcelable so the set can be passed between Android components or nested inside a larger
 * settings parcel. With the no-argument constructor the flag is false and both calibrations are 0,
 * the Java defaults.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class PMDSettings implements Parcelable{

    boolean masterPMD;

    public boolean isMasterPMD() {
        return masterPMD;
    }

    public void setMasterPMD(boolean masterPMD) {
        this.masterPMD = masterPMD;
    }

    public int getAmplitudeCalib() {
        return amplitudeCalib;
    }

    public void setAmplitudeCalib(int amplitudeCalib) {
        this.amplitudeCalib = amplitudeCalib;
    }

    public int getPowerOffsetCalib() {
        return powerOffsetCalib;
    }

    public void setPowerOffsetCalib(int powerOffsetCalib) {
        this.powerOffsetCalib = powerOffsetCalib;
    }

    /**
     * These are package-private instance fields like masterPMD even though they sit below the
     * accessors; where a field is declared has no effect on parcel order.
     */
    int amplitudeCalib;
    int powerOffsetCalib;


    public static final Parcelable.Creator<PMDSettings> CREATOR = new Parcelable.Creator<PMDSettings>() {
        public PMDSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new PMDSettings(paramAnonymousParcel);
        }

        public PMDSettings[] newArray(int paramAnonymousInt) {
            return new PMDSettings[paramAnonymousInt];
        }
    };

    public PMDSettings(){
            
        }

    protected PMDSettings(Parcel parcel) {
        // The layout is one byte for the flag and then two ints, matching writeToParcel; a
        // non-zero byte decodes as true.
        this.masterPMD = parcel.readByte()!=0;
        this.amplitudeCalib = parcel.readInt();
        this.powerOffsetCalib =  parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
            paramParcel.writeByte((byte) (masterPMD ? 1 : 0));
            paramParcel.writeInt(amplitudeCalib);
            paramParcel.writeInt(powerOffsetCalib);
    }
}
