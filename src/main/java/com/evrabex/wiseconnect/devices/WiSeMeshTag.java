package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This <code>WiSeMeshTag</code> class holds the properties of Mesh Tag
 * and provide functionality of calling various Device operations from outside application owner.
 *
 */

public class WiSeMeshTag extends WiSeMeshDevice implements Parcelable {


    int major = 10;
    int minor = 11;
    int txPower = 7;
    int advInterval = 1;
    int channel = 7;
    /**
     * Default six-byte id; validate rejects any id that is null or not six bytes long.
     */
    byte[] manufactureId = {0, 1, 2, 3, 4, 5};
    private int motion ;

    /** Constructor*/
    public WiSeMeshTag() {
    }

    /**
     * WiSeMeshTag Creator Constructor.
     */
    protected WiSeMeshTag(Parcel in) {
        // Read order is major, channel, minor, txPower, advInterval, motion, which matches
        // writeToParcel, not the field declaration order.
        super(in);
        major = in.readInt();
        channel = in.readInt();
        minor = in.readInt();
        txPower = in.readInt();
        advInterval = in.readInt();
        motion = in.readInt();
    }

    /**
     * Returns major property.
     *
     */
    public int getMajor() {
        return major;
    }

    /**
     * set major property.
     *
     * @param major the range between 0 to 65535.
     */
    public void setMajor(int major) {
        this.major = major;
    }

    /**
     * Returns minor property.
     *
     */
    public int getMinor() {
        return minor;
    }

    /**
     * set minor property.
     *
     * @param minor the range between 0 to 65535.
     */
    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Returns TxPower property.
     *
     */
    public int getTxPower() {
        return txPower;
    }

    /**
     * set Tx Power property.
     *
     * @param txPower the Tx power.
     */
    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    /**
     * Returns AdvInterval property.
     *
     */
    public int getAdvInterval() {
        return advInterval;
    }

    /**
     * set AdvInterval property.
     *
     * @param advInterval the advertising interval.
     */
    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public byte[] getManufactureId() {
        return manufactureId;
    }

    /**
     * Stores the caller's array, so later changes to it change this tag.
     */
    public void setManufactureId(byte[] manufactureId) {
        this.manufactureId = manufactureId;
    }

    /**
     * Throws IllegalArgumentException instead of returning a failing status; a status object is
     * returned only when every check passes.
     */
    @Override
    public WiSeMeshStatus validate() {

        WiSeMeshStatus meshStatus=new WiSeMeshStatus();
        meshStatus.setStatusMessage("Valid WiSeMeshTag");
        if (major > 65535 || major < 0) {
            throw new IllegalArgumentException("INVALID MAJOR");
        }
        if (minor > 65535 || minor < 0) {
            throw new IllegalArgumentException("INVALID MINOR");
        }
        if (manufactureId == null || manufactureId.length != 6) {
            throw new IllegalArgumentException("INVALID MINOR");
        }



        return meshStatus;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Write order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeInt(major);
        dest.writeInt(channel);
        dest.writeInt(minor);
        dest.writeInt(txPower);
        dest.writeInt(advInterval);
        dest.writeInt(motion);
    }

    public static final Parcelable.Creator<WiSeMeshTag> CREATOR
            = new Parcelable.Creator<WiSeMeshTag>() {
        public WiSeMeshTag createFromParcel(Parcel in) {
            return new WiSeMeshTag(in);
        }

        public WiSeMeshTag[] newArray(int size) {
            return new WiSeMeshTag[size];
        }
    };

    public void setMotion(int motion) {
        this.motion = motion;
    }

    public int getMotion() {
        return motion;
    }
}
