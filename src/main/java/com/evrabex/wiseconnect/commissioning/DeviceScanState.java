/*
 * Mutable holder that pairs a device type id and a raw scan record with an integer status, which
 * the constructor starts at 0.
 */
package com.evrabex.wiseconnect.commissioning;

public class DeviceScanState {

	private int deviceType;
	private byte[] scanRecord;
	private int status;

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public DeviceScanState() {
		super();
		this.status = 0;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
