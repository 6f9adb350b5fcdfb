/*
 * Adds mesh identity (beacon id, source id, name and network info) to the base beacon data and
 * makes it Parcelable. The parcel constructor reads the base fields through super, then beaconId,
 * sourceId and beaconName, in the same order writeToParcel writes them. networkInfo is not
 * written, so a copy rebuilt from a parcel falls back to the global network info.
 */
package com.evrabex.wiseconnect.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;

/**
 * This class contains the properties of the MESH Beacon.
 */
public class WiSeMeshBeacon extends WiSeBeaconData implements Parcelable {

    /**
     * -1 marks an id that has not been assigned.
     */
    private int sourceId = -1;
    private int beaconId = -1;
    private WiseNetworkInfo networkInfo;

    private String beaconName;

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public WiSeMeshBeacon(int beaconId, int txPowerLevel, int interval, int rssi, int battery, byte[] uuid, byte[] major, byte[] minor, int txPower) {
        super(txPowerLevel, interval, uuid, major, minor);
        this.beaconId = beaconId;
    }

    /**
     * Copies only the five base values; beaconId stays unassigned at -1.
     */
    public WiSeMeshBeacon(WiSeBeaconData wiSeBeaconData) {
        super(wiSeBeaconData.getTxPowerLevel(), wiSeBeaconData.getInterval(), wiSeBeaconData.getUuid(), wiSeBeaconData.getMajor(), wiSeBeaconData.getMinor());
        beaconId = -1;
    }

    public WiSeMeshBeacon() {

    }


    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public WiseNetworkInfo getNetworkInfo() {
        // No value is cached, so each call while unset asks WiSeConnect again.
        if (networkInfo == null)
            return WiSeConnect.getNetworkInfo();
        else
            return networkInfo;
    }

    public void setNetworkInfo(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public static final Creator<WiSeMeshBeacon> CREATOR = new Creator<WiSeMeshBeacon>() {
        @Override
        public WiSeMeshBeacon createFromParcel(Parcel in) {
            // Delegates to the protected parcel constructor below.
            return new WiSeMeshBeacon(in);
        }

        @Override
        public WiSeMeshBeacon[] newArray(int size) {
            return new WiSeMeshBeacon[size];
        }
    };

    public int getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    protected WiSeMeshBeacon(Parcel in) {
        // Base fields must be read first, matching the order used in writeToParcel.
        super(in);
        beaconId = in.readInt();
        sourceId = in.readInt();
        beaconName = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Changing the order of these writes requires the same change in the parcel constructor,
        // or the fields are read back shifted.
        super.writeToParcel(parcel, i);
        parcel.writeInt(beaconId);
        parcel.writeInt(sourceId);
        parcel.writeString(beaconName);
    }
}
