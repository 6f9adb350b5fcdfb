/*
 * Holds what a scan produced for one device: the Bluetooth device, its signal strength, the raw
 * scan record, and the network id and device id bytes. The setters are protected, so only this
 * package or a subclass fills the values in. Arrays are stored and returned as the same references
 * that were passed in.
 */
package com.evrabex.wiseconnect.utility;

import android.bluetooth.BluetoothDevice;

public class ScannedDeviceInfo {

    BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private byte[] networkId, deviceId;

    /**
     * @return BluetoothDevice
     */
    public BluetoothDevice getDevice() {return device;}
    /**
     * @return rssi
     */
    public int getRssi() {return rssi;}
    /**
     * @return ScanRecord
     */
    public byte[] getScanRecord() {return scanRecord;}
    /**
     * @return NetworkId
     */
    public byte[] getNetworkID() {return networkId;}
    /**
     * @return deviceId
     */
    public byte[] getDeviceID() {return deviceId;}


    protected void setDevice(BluetoothDevice device) {this.device = device; }

    protected void setRssi(int rssi) {this.rssi = rssi;}

    protected void setNetworkID(byte[] NetworkId) {this.networkId = NetworkId;}

    protected void setScanRecord(byte[] ScanRecord) {this.scanRecord = ScanRecord;}

    protected void setDeviceID(byte[] deviceId) {this.deviceId = deviceId;}

}
