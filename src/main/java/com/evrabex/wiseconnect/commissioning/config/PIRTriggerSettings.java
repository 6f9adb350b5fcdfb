/*
 * Holds five int values of a PIR trigger, set and read through accessors and moved between
 * components as a Parcelable. CREATOR calls the protected constructor, which reads the ints back
 * one after another in the sequence writeToParcel writes them. No value is range-checked here, so
 * any int survives a round trip unchanged.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PIR trigger configuration: trigger level, off intensity, turn-off time and fade-off time with
 * its unit (1 sets bit 7 of the fade-off byte). The field order written in writeToParcel must
 * match the order read in the Parcel constructor.
 */
public class PIRTriggerSettings implements Parcelable {

    int pirTriggerLevel;
    int pirOffIntensity;
    int pirTurnOffTime;
    int fadeOffTime;
    /**
     * The unit is kept as a separate int here; it is not combined with fadeOffTime inside this
     * class.
     */
    int turnOffTimeUnit;

    /**
     * Unparcelling finds this static CREATOR by name and calls createFromParcel to rebuild the
     * settings.
     */
    public static final Parcelable.Creator<PIRTriggerSettings> CREATOR = new Parcelable.Creator<PIRTriggerSettings>() {
        public PIRTriggerSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new PIRTriggerSettings(paramAnonymousParcel);
        }

        public PIRTriggerSettings[] newArray(int paramAnonymousInt) {
            return new PIRTriggerSettings[paramAnonymousInt];
        }
    };

    /**
     * The no-arg constructor leaves all five values at zero.
     */
    public PIRTriggerSettings() {
    }

    public int getPirTriggerLevel() {
        return pirTriggerLevel;
    }

    public void setPirTriggerLevel(int pirTriggerLevel) {
        this.pirTriggerLevel = pirTriggerLevel;
    }

    public int getPirOffIntensity() {
        return pirOffIntensity;
    }

    public void setPirOffIntensity(int pirOffIntensity) {
        this.pirOffIntensity = pirOffIntensity;
    }

    public int getPirTurnOffTime() {
        return pirTurnOffTime;
    }

    public void setPirTurnOffTime(int pirTurnOffTime) {
        this.pirTurnOffTime = pirTurnOffTime;
    }

    public int getFadeOffTime() {
        return fadeOffTime;
    }

    public void setFadeOffTime(int fadeOffTime) {
        this.fadeOffTime = fadeOffTime;
    }

    public int getTurnOffTimeUnit() {
        return turnOffTimeUnit;
    }

    public void setTurnOffTimeUnit(int turnOffTimeUnit) {
        this.turnOffTimeUnit = turnOffTimeUnit;
    }

    /**
     * Reads pirTriggerLevel, pirOffIntensity, pirTurnOffTime, fadeOffTime and then
     * turnOffTimeUnit. Swapping two reads would silently exchange their values, because every
     * field is an int.
     */
    protected PIRTriggerSettings(Parcel parcel) {
        this.pirTriggerLevel = parcel.readInt();
        this.pirOffIntensity = parcel.readInt();
        this.pirTurnOffTime = parcel.readInt();
        this.fadeOffTime = parcel.readInt();
        this.turnOffTimeUnit = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; exactly five ints are written.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(pirTriggerLevel);
        paramParcel.writeInt(pirOffIntensity);
        paramParcel.writeInt(pirTurnOffTime);
        paramParcel.writeInt(fadeOffTime);
        paramParcel.writeInt(turnOffTimeUnit);
    }
}
