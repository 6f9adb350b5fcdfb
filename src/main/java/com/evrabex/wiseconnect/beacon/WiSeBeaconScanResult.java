/*
 * Carries the result of scanning one beacon. It holds the identifiers, RSSI, a flag for whether
 * the beacon was seen directly or through the mesh, a sequence number, sensor and alert readings,
 * and optional mesh details naming a device short id and network id. It is Parcelable:
 * writeToParcel and the Parcel constructor must keep the same field order, with a presence marker
 * before the optional mesh details. The public constructor sets only the identifiers, RSSI and
 * route flag; the sequence number and sensor fields stay 0 until their setters run.
 */
package com.evrabex.wiseconnect.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a beacon scan: identifiers, RSSI and sensor readings of the beacon.
 */
public class WiSeBeaconScanResult implements Parcelable
{
    /**
     * Scan result for one beacon. Every field, the mesh details included, goes into the Parcel.
     */
    private byte[] uuid = null;

    private byte[] prefix = null;

    /**
     * Starts at -1 until a constructor or setter supplies a value; minor and beacon id below
     * follow the same default.
     */
    private long major = -1;

    private long minor = -1;

    private long beaconID = -1;

    // contains the BLE Scan RSSI Value
    private int rssi = 1;

    // contains the Scan Event Type Either Direct (or) via Mesh
    private int directOrViaMesh = 0;

    /**
     * This field and the alert and sensor fields below are set only through setters, so they stay
     * 0 otherwise.
     */
    private int sequenceNumber;

    private int alertType;

    private int temperature;

    private int motion;

    private int humidity;

    private int txPower;

    private int tamperPresence;

    private int alertPresence;

    private int batteryLevel;

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getMotion() {
        return motion;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getTamperPresence() {
        return tamperPresence;
    }

    public void setTamperPresence(int tamperPresence) {
        this.tamperPresence = tamperPresence;
    }

    public int getAlertPresence() {
        return alertPresence;
    }

    public void setAlertPresence(int alertPresence) {
        this.alertPresence = alertPresence;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }


    /**
     * The arrays are stored by reference; the sequence number, sensor fields and mesh details are
     * left at 0 and null.
     */
    public WiSeBeaconScanResult(byte[] uuid, byte[] prefix, long major, long minor, long beaconID, int rssi, int directOrMesh)
    {
        this.uuid = uuid;
        this.prefix = prefix;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.beaconID = beaconID;
        this.directOrViaMesh = directOrMesh;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected WiSeBeaconScanResult(Parcel in)
    {
        // Layout: three longs, three ints, the mesh marker and details, two byte arrays, then
        // eight ints.
        major = in.readLong();
        minor = in.readLong();
        beaconID = in.readLong();
        rssi = in.readInt();
        directOrViaMesh = in.readInt();
        sequenceNumber = in.readInt();
        // MeshDetails is a non-static inner class and its CREATOR is an instance field, so it is
        // read directly after its presence marker instead of through the parcel framework.
        if (in.readInt() != 0) {
            // The new details object is bound to this result as its enclosing instance and reads
            // one int and one long.
            meshDetails = new MeshDetails(in);
        }
        // An array that was written as null comes back as null.
        uuid = in.createByteArray();
        prefix = in.createByteArray();
        alertType = in.readInt();
        temperature = in.readInt();
        motion = in.readInt();
        humidity = in.readInt();
        txPower = in.readInt();
        tamperPresence = in.readInt();
        alertPresence = in.readInt();
        batteryLevel = in.readInt();
    }
    /**
     * A non-static inner class, so every instance needs an enclosing scan result; from outside it
     * must be created through an existing result instance.
     */
    public class MeshDetails implements Parcelable {

        public int mDeviceShortID;
        public long mNetWorkID ;

        public  MeshDetails( int deviceShortID,long netWorkID){
            this.mDeviceShortID = deviceShortID;
            this.mNetWorkID = netWorkID;
        }
        /**
         * Reads the int and then the long that writeToParcel below writes; the outer Parcel
         * constructor depends on it reading exactly these two values.
         */
        public MeshDetails(Parcel in){
            mDeviceShortID = in.readInt();
            mNetWorkID = in.readLong();
        }
        @Override
        public int describeContents() {
            return 0;
        }

        public int getDeviceShortID() {
            return mDeviceShortID;
        }

        public void setDeviceShortID(int deviceShortID) {
            this.mDeviceShortID = deviceShortID;
        }

        public long getNetWorkID() {
            return mNetWorkID;
        }

        public void setNetWorkID(long netWorkID) {
            this.mNetWorkID = netWorkID;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mDeviceShortID);
            dest.writeLong(mNetWorkID);
        }

        public  final Parcelable.Creator<MeshDetails> CREATOR = new Creator<MeshDetails>() {
            @Override
            public MeshDetails createFromParcel(Parcel source) {
                return new MeshDetails(source);
            }

            @Override
            public MeshDetails[] newArray(int size) {
                return new MeshDetails[size];
            }
        };
    }

    /**
     * Stays null unless set, or unless it was read from a Parcel whose marker was nonzero.
     */
    private MeshDetails meshDetails;

    public MeshDetails getMeshDetails() {
        return meshDetails;
    }

    public void setMeshDetails(MeshDetails meshDetails) {
        this.meshDetails = meshDetails;
    }

    public int getrssi()
    {
        return rssi;
    }

    public void setrssi(int rssi)
    {
        this.rssi = rssi;
    }

    public long getbeaconID()
    {
        return beaconID;
    }
    public void setbeaconID(long beaconID)
    {
        this.beaconID = beaconID;
    }

    public long getminor()
    {
        return minor;
    }

    public void setminor(long minor)
    {
        this.minor = minor;
    }

    public int getdirectOrViaMesh()
    {
        return directOrViaMesh;
    }

    public void setdirectOrViaMesh(int directOrViaMesh)
    {
        this.directOrViaMesh = directOrViaMesh;
    }

    public byte[] getuuid()
    {
        return uuid;
    }

    public void setuuid(byte[] uuid)
    {
        this.uuid = uuid;
    }

    public byte[] getprefix()
    {
        return prefix;
    }

    public void setprefix(byte[] prefix)
    {
        this.prefix = prefix;
    }

    public long getmajor()
    {
        return major;
    }

    public void setmajor(long major)
    {
        this.major = major;
    }



    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay in step with the Parcel constructor; a new field has to go in at the same
        // position on both sides.
        dest.writeLong(major);
        dest.writeLong(minor);
        dest.writeLong(beaconID);
        dest.writeInt(rssi);
        dest.writeInt(directOrViaMesh);
        dest.writeInt(this.sequenceNumber);
        // A presence marker precedes the mesh details, which may be null.
        dest.writeInt(meshDetails != null ? 1 : 0);
        if(meshDetails !=null){
            // The details are written inline right after the marker, the int first and then the
            // long.
            meshDetails.writeToParcel(dest, flags);
        }
        dest.writeByteArray(uuid);
        dest.writeByteArray(prefix);
        dest.writeInt(alertType);
        dest.writeInt(temperature);
        dest.writeInt(motion);
        dest.writeInt(humidity);
        dest.writeInt(txPower);
        dest.writeInt(tamperPresence);
        dest.writeInt(alertPresence);
        dest.writeInt(batteryLevel);
    }

    /**
     * Framework entry point that rebuilds results through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WiSeBeaconScanResult> CREATOR = new Parcelable.Creator<WiSeBeaconScanResult>()
    {
        @Override
        public WiSeBeaconScanResult createFromParcel(Parcel in)
        {
            return new WiSeBeaconScanResult(in);
        }

        @Override
        public WiSeBeaconScanResult[] newArray(int size)
        {
            return new WiSeBeaconScanResult[size];
        }
    };
}
