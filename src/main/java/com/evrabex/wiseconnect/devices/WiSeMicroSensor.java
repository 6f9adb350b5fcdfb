/*
 * Extends the parent device with three int advertisement intervals, which callers set and read
 * through accessors. writeToParcel writes the parent's data first and then the pir, ldr and temp
 * intervals. CREATOR rebuilds an object through the protected constructor, which reads the same
 * sequence back.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Micro sensor (device types 1502 and 1503). Its PIR, LDR and temperature advertisement
 * intervals are sent by operation 565 (SET_MICROSENSOR_ADVERTISEMENT_CONFIG).
 */
public class WiSeMicroSensor extends WiSeMeshDeviceV2 implements Parcelable {

    /**
     * This class sets no unit or range; the values are stored and parcelled as given and are zero
     * by default.
     */
    int pirAdvInterval, ldrAdvInterval, tempAdvInterval;

    public int getPirAdvInterval() {
        return pirAdvInterval;
    }

    public void setPirAdvInterval(int pirAdvInterval) {
        this.pirAdvInterval = pirAdvInterval;
    }

    public int getLdrAdvInterval() {
        return ldrAdvInterval;
    }

    public void setLdrAdvInterval(int ldrAdvInterval) {
        this.ldrAdvInterval = ldrAdvInterval;
    }

    public int getTempAdvInterval() {
        return tempAdvInterval;
    }

    public void setTempAdvInterval(int tempAdvInterval) {
        this.tempAdvInterval = tempAdvInterval;
    }

    /**
     * Leaves all three intervals at zero.
     */
    public WiSeMicroSensor() {
    }

    /**
     * Reads the three intervals after the parent's fields, in the order writeToParcel writes them.
     */
    protected WiSeMicroSensor(Parcel in) {
        super(in);
        pirAdvInterval = in.readInt();
        ldrAdvInterval = in.readInt();
        tempAdvInterval = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent must write first, because the Parcel constructor calls super(in) before it
        // reads the intervals.
        super.writeToParcel(dest, flags);
        dest.writeInt(pirAdvInterval);
        dest.writeInt(ldrAdvInterval);
        dest.writeInt(tempAdvInterval);
    }

    public static final Creator<WiSeMicroSensor> CREATOR = new Creator<WiSeMicroSensor>() {
        @Override
        public WiSeMicroSensor createFromParcel(Parcel in) {
            return new WiSeMicroSensor(in);
        }

        @Override
        public WiSeMicroSensor[] newArray(int size) {
            return new WiSeMicroSensor[size];
        }
    };
}
