/*
 * Holds beacon configuration parameters and carries them between components as a Parcelable. The
 * five-argument constructor stores values as given, while the setters enforce limits: interval 1
 * to 600, tx power 1 to 7, UUID exactly 16 bytes, major and minor exactly 2 bytes each.
 * writeToParcel and the Parcel constructor must keep the same field order. Capability, packet
 * length and prefix travel through the Parcel; calibrated RSSI does not.
 */
package com.evrabex.wiseconnect.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

/**
 * All the required fields of beacon configuration parameters, is described in the fields of this class.
 * Use this instance as a parameter as the input parameter , for computing Beacon broadcast command.
 */
public class WiSeBeaconData implements Parcelable {

    private int txPowerLevel;
    private int interval;
    /**
     * Both start at 26 and have no setters, so only the Parcel constructor can give them other
     * values.
     */
    private int capability = 26;
    private int packetLength = 26;
    private byte[] uuid;
    private byte[] major;
    private byte[] minor;
    private byte[] prefix;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel holds this default of -45 again.
     */
    private int calibratedRssi = -45;
    private String logTag = "WiSe SDK : BeaconData";


    /**
     * Helps to describes the WiSe BeaconData
     *
     * @param txPowerLevel : transmit power level.
     * @param interval     : beacon interval.
     * @param uuid         : this is a 16 bytes array.
     * @param major        : this is a 2 bytes array.
     * @param minor        : this is a 2 bytes array.
     */
    public WiSeBeaconData(int txPowerLevel, int interval, byte[] uuid, byte[] major, byte[] minor) {
        // Unlike the setters, this constructor checks neither ranges nor array lengths, so
        // out-of-range values are kept as given.
        this.txPowerLevel = txPowerLevel;
        this.interval = interval;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every field
     * that follows.
     */
    public WiSeBeaconData(Parcel in) {
        txPowerLevel = in.readInt();
        interval = in.readInt();
        capability = in.readInt();
        packetLength = in.readInt();
        // Arrays are read back at whatever length writeToParcel wrote, null included.
        uuid = in.createByteArray();
        major = in.createByteArray();
        minor = in.createByteArray();
        int len = in.readInt();
        // A prefix of any length follows its length; 0 stands for no prefix.
        if (len > 0) {
            prefix = in.createByteArray();
        }

    }

    public int getCalibratedRssi() {
        return calibratedRssi;
    }

    public void setCalibratedRssi(int calibratedRssi) {
        this.calibratedRssi = calibratedRssi;
    }

    public WiSeBeaconData() {

    }

    public byte[] getPrefix() {
        return prefix;
    }

    public void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Returns 0 when stored. Outside 1 to 600 it returns 201 and keeps the old value, so both 0
     * and 601 give 201.
     */
    public int setInterval(int interval) {
        if (interval <= 600 && interval >= 1) {
            this.interval = interval;
            return 0;
        } else {
            Logger.e(logTag, "Invalid interval value, the value should be an integer in between 1 and 600.");
            return 201;
        }
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    /**
     * Returns 0 when stored. Outside 1 to 7 it returns 202 and leaves the old value in place.
     */
    public int setTxPowerLevel(int txPowerLevel) {
        if (txPowerLevel <= 7 && txPowerLevel >= 1) {
            this.txPowerLevel = txPowerLevel;
            return 0;
        } else {
            Logger.e(logTag, "Invalid transaction power value, the value should be an integer in between 1 and 7.");
            return 202;
        }
    }

    public int getCapability() {
        return capability;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public byte[] getUuid() {
        return uuid;
    }

    /**
     * Null or any length other than 16 throws instead of returning a code. On success the caller's
     * array is stored by reference.
     */
    public int setUUID(byte[] uuid) throws WiSeIllegalArgumentException {
        if (uuid != null && uuid.length == 16) {
            this.uuid = uuid;
            return 0;
        } else {
            throw new WiSeIllegalArgumentException("Invalid UUID power value,it should be 16 byte [].");
        }


    }

    public byte[] getMajor() {
        return major;
    }

    /**
     * Same rule as setUUID, but with exactly 2 bytes; success returns 0.
     */
    public int setMajor(byte[] major) throws WiSeIllegalArgumentException {
        if (major != null && major.length == 2) {
            this.major = major;
            return 0;
        } else {
            throw new WiSeIllegalArgumentException("Invalid major ID ,it should be 2 byte [].");
        }

    }

    public byte[] getMinor() {
        return minor;
    }

    public int setMinor(byte[] minor) throws WiSeIllegalArgumentException {
        if (minor != null && minor.length == 2) {
            this.minor = minor;
            return 0;
        } else {
            throw new WiSeIllegalArgumentException("Invalid minor ID ,it should be 2 byte [].");
        }

    }


    /**
     * Entry point the Parcel framework uses; each instance is rebuilt through the Parcel
     * constructor above.
     */
    public static final Creator<WiSeBeaconData> CREATOR = new Creator<WiSeBeaconData>() {
        @Override
        public WiSeBeaconData createFromParcel(Parcel in) {
            return new WiSeBeaconData(in);
        }

        @Override
        public WiSeBeaconData[] newArray(int size) {
            return new WiSeBeaconData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(txPowerLevel);
        dest.writeInt(interval);
        dest.writeInt(capability);
        dest.writeInt(packetLength);
        dest.writeByteArray(uuid);
        dest.writeByteArray(major);
        dest.writeByteArray(minor);
        // The prefix length goes before the array, or 0 alone when there is no prefix. An empty
        // prefix therefore also writes 0 and comes back as null; a 3-byte prefix writes 3 and then
        // the array.
        if (prefix != null) {
            dest.writeInt(prefix.length);
            dest.writeByteArray(prefix);
        } else {
            dest.writeInt(0);
        }

    }
}
