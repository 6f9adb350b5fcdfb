/*
 * Holds four data-rate options for a device (a bridge flag, a data type code, a motion report
 * frequency and a data rate) as a plain bean. It is Parcelable, so Android can pass it between
 * components or nest it inside a larger settings parcel. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRateSettings implements Parcelable {

    /**
     * Candidate codes for dataType; setDataType accepts any int and does not check it against
     * these.
     */
    public static final int DATA_TYPE_POWER = 0x01;
    public static final int DATA_TYPE_STATUS = 0x02;
    public static final int DATA_TYPE_SENSOR = 0x03;

    /**
     * The fields are package-private, so other classes in this config package can read and write
     * them directly without going through the setters.
     */
    boolean bridge;
    int dataType;
    int motionReportFreq;
    int dataRate;
    public static final Parcelable.Creator<DataRateSettings> CREATOR = new Parcelable.Creator<DataRateSettings>() {
        public DataRateSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new DataRateSettings(paramAnonymousParcel);
        }

        public DataRateSettings[] newArray(int paramAnonymousInt) {
            return new DataRateSettings[paramAnonymousInt];
        }
    };

    public DataRateSettings() {
    }

    public boolean isBridge() {
        return bridge;
    }

    public void setBridge(boolean bridge) {
        this.bridge = bridge;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getMotionReportFreq() {
        return motionReportFreq;
    }

    public void setMotionReportFreq(int motionReportFreq) {
        this.motionReportFreq = motionReportFreq;
    }

    public int getDataRate() {
        return dataRate;
    }

    public void setDataRate(int dataRate) {
        this.dataRate = dataRate;
    }

    protected DataRateSettings(Parcel parcel) {
        // A boolean travels as one byte; any non-zero byte reads back as true.
        this.bridge = parcel.readByte() != 0;
        this.dataType = parcel.readInt();
        this.motionReportFreq = parcel.readInt();
        this.dataRate = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeByte((byte) (bridge ? 1 : 0));
        paramParcel.writeInt(dataType);
        paramParcel.writeInt(motionReportFreq);
        paramParcel.writeInt(dataRate);

    }
}
