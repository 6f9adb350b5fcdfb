/*
 * Thermometer form of WiSeSensorScanResult that passes null as the first superclass argument and
 * leaves setters and parceling to the superclass. ThermometerScanManager fills its scan data and
 * sequence number after construction, and CREATOR rebuilds it from a Parcel through the protected
 * constructor, so the fields written by the superclass are read back there in the same order.
 */
package com.evrabex.wiseconnect.scan.thermometer;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

public class ThermometerScanResult extends WiSeSensorScanResult implements Parcelable {
    final String logTag = "WiSe SDK : ThermometerScanResult";

    public ThermometerScanResult(BluetoothDevice device, byte[] advertisingData, byte[] scanResponse, int rssi, long timeStamp) {
        super(null, device, advertisingData, scanResponse, rssi, timeStamp);
    }

    @Override
    public void setScanData(byte[] scanData) {
        super.setScanData(scanData);
    }

    @Override
    public void setSequenceNumber(long sequenceNumber) {
        super.setSequenceNumber(sequenceNumber);
    }

    protected ThermometerScanResult(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * newArray gives an array of nulls of the requested size, as Parcelable arrays need.
     */
    public static final Creator<ThermometerScanResult> CREATOR = new Creator<ThermometerScanResult>() {
        @Override
        public ThermometerScanResult createFromParcel(Parcel in) {
            return new ThermometerScanResult(in);
        }

        @Override
        public ThermometerScanResult[] newArray(int size) {
            return new ThermometerScanResult[size];
        }
    };
}
