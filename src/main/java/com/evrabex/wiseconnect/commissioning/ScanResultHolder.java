package com.evrabex.wiseconnect.commissioning;

/**
 * Plain holder for a scan result with its type, raw record and RSSI. Fields are package-private,
 * so classes in this package may set them directly. The record array is kept by reference.
 */
public class ScanResultHolder {

	WiSeScanResult scanResult;
	int deviceType;
	byte[] scanRecord;
	int rssi;

	/**
	 * @return the scanResult
	 */
	public WiSeScanResult getScanResult() {
		return scanResult;
	}

	/**
	 * @param scanResult
	 *            the scanResult to set
	 */
	public void setScanResult(WiSeScanResult scanResult) {
		this.scanResult = scanResult;
	}

	/**
	 * @return the deviceType
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the scanRecord
	 */
	public byte[] getScanRecord() {
		return scanRecord;
	}

	/**
	 * @param scanRecord
	 *            the scanRecord to set
	 */
	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	/**
	 * @return the rssi
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * @param rssi
	 *            the rssi to set
	 */
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

}
