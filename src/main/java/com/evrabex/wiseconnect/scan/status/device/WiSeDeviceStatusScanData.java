package com.evrabex.wiseconnect.scan.status.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

/**
 * <h1>Device Status Scan Data</h1>
 * Holds the parameters of a device status scan.
 * <p>
 */
public class WiSeDeviceStatusScanData implements Parcelable {
    // Variables
    private WiseNetworkInfo networkInfo;
    private int sequenceNumber;
    private int scanPeriod;
    private int deviceMeshId;

    /**
     * Constructor
     **/
    public WiSeDeviceStatusScanData() {
        // initializing default values
        sequenceNumber = 1;
        // Default scan period, in the same unit setScanPeriod accepts (at least 500 by its
        // annotation).
        scanPeriod = 7000;
        // Default target mesh id used until setDeviceMeshId is called.
        deviceMeshId = 0x7F;
    }


    /**
     * Constructor for use by {@link #CREATOR}
     *
     * @param in {@link Parcel}
     */
    protected WiSeDeviceStatusScanData(Parcel in) {
        // Read order must match writeToParcel exactly: networkInfo, sequenceNumber, scanPeriod,
        // deviceMeshId.
        networkInfo = (WiseNetworkInfo) in.readValue(WiseNetworkInfo.class.getClassLoader());
        sequenceNumber = in.readInt();
        scanPeriod = in.readInt();
        deviceMeshId = in.readInt();
    }

    /**
     * @return the networkInfo
     */
    public WiseNetworkInfo getWiseNetworkInfo() {
        return networkInfo;
    }

    /**
     * @param networkInfo the networkInfo to set
     */
    public void setWiseNetworkInfo(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * @return the sequenceNumber
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @param sequenceNumber the sequenceNumber to set
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * @return the scanPeriod
     */
    public int getScanPeriod() {
        return scanPeriod;
    }

    /**
     * @param scanPeriod the scanPeriod to set
     */
    public void setScanPeriod(@IntRange(from = 500) int scanPeriod) {
        // Only zero and negative values are rejected here; values from 1 to 499 pass despite the
        // @IntRange hint.
        if (scanPeriod <= 0) {
            throw new WiSeIllegalArgumentException(
                    "Scanning Failed !!!, Scan period should "
                            + "be a positive value greater than 1. : PLEASE PROVIDE SCAN TIME GREATER THAN 0");
        }
        this.scanPeriod = scanPeriod;
    }

    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    /**
     * @param deviceMeshId the deviceMeshId to set
     */
    public void setDeviceMeshId(int deviceMeshId) {
        this.deviceMeshId = deviceMeshId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire contract for the Parcel constructor; change both together.
        dest.writeValue(networkInfo);
        dest.writeInt(sequenceNumber);
        dest.writeInt(scanPeriod);
        dest.writeInt(deviceMeshId);
    }

    /**
     * used for parcelable of {@link WiSeDeviceStatusScanData}
     */
    public static final Creator<WiSeDeviceStatusScanData> CREATOR = new Creator<WiSeDeviceStatusScanData>() {
        @Override
        public WiSeDeviceStatusScanData createFromParcel(Parcel in) {
            return new WiSeDeviceStatusScanData(in);
        }

        @Override
        public WiSeDeviceStatusScanData[] newArray(int size) {
            return new WiSeDeviceStatusScanData[size];
        }
    };
}
