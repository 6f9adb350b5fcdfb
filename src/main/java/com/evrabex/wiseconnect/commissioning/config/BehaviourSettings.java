/*
 * Carries a device's behaviour values as eight int fields that callers fill through setters, and
 * sends them between components as a Parcelable. CREATOR rebuilds an object through the protected
 * Parcel constructor, which reads the ints back one after another, and writeToParcel ignores its
 * flags argument. No value is checked, so any int, including zero for a field that was never set,
 * comes back unchanged.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Behaviour configuration of a device (channels, mixing, relay, DALI); the field order written in
 * writeToParcel must match the order read in the Parcel constructor.
 */
public class BehaviourSettings implements Parcelable {

    /**
     * The fields are package-private, so code in this package can read or write them directly
     * without the accessors.
     */
    int index;
    int independentChannels;
    int numberOfChannels;
    int mixing;
    int relayPresent;
    int relayLinkToIntensity;
    int overrideZeroIntensityForOn;
    int daliConfiguration;

    /**
     * The Parcelable contract requires this static CREATOR field, and unparcelling looks it up by
     * name to build instances.
     */
    public static final Parcelable.Creator<BehaviourSettings> CREATOR = new Parcelable.Creator<BehaviourSettings>() {
        public BehaviourSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new BehaviourSettings(paramAnonymousParcel);
        }

        // Returns an array of nulls of the requested size, which typed-array unparcelling fills
        // in.
        public BehaviourSettings[] newArray(int paramAnonymousInt) {
            return new BehaviourSettings[paramAnonymousInt];
        }
    };

    /**
     * The no-arg constructor leaves every field at zero.
     */
    public BehaviourSettings() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndependentChannels() {
        return independentChannels;
    }

    public void setIndependentChannels(int independentChannels) {
        this.independentChannels = independentChannels;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public int getMixing() {
        return mixing;
    }

    public void setMixing(int mixing) {
        this.mixing = mixing;
    }

    public int getRelayPresent() {
        return relayPresent;
    }

    public void setRelayPresent(int relayPresent) {
        this.relayPresent = relayPresent;
    }

    public int getRelayLinkToIntensity() {
        return relayLinkToIntensity;
    }

    public void setRelayLinkToIntensity(int relayLinkToIntensity) {
        this.relayLinkToIntensity = relayLinkToIntensity;
    }

    public int getOverrideZeroIntensityForOn() {
        return overrideZeroIntensityForOn;
    }

    public void setOverrideZeroIntensityForOn(int overrideZeroIntensityForOn) {
        this.overrideZeroIntensityForOn = overrideZeroIntensityForOn;
    }

    public int getDaliConfiguration() {
        return daliConfiguration;
    }

    public void setDaliConfiguration(int daliConfiguration) {
        this.daliConfiguration = daliConfiguration;
    }

    /**
     * Reads exactly eight ints. If daliConfiguration were written before mixing but read after it,
     * each value would land in the other's field, and any added field needs a readInt here at the
     * same position as its writeInt.
     */
    protected BehaviourSettings(Parcel parcel) {
        this.index = parcel.readInt();
        this.independentChannels = parcel.readInt();
        this.numberOfChannels = parcel.readInt();
        this.mixing = parcel.readInt();
        this.relayPresent = parcel.readInt();
        this.relayLinkToIntensity = parcel.readInt();
        this.overrideZeroIntensityForOn = parcel.readInt();
        this.daliConfiguration = parcel.readInt();
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags in paramInt are unused; only the eight ints are written, in field declaration
     * order.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(index);
        paramParcel.writeInt(independentChannels);
        paramParcel.writeInt(numberOfChannels);
        paramParcel.writeInt(mixing);
        paramParcel.writeInt(relayPresent);
        paramParcel.writeInt(relayLinkToIntensity);
        paramParcel.writeInt(overrideZeroIntensityForOn);
        paramParcel.writeInt(daliConfiguration);
    }
}
