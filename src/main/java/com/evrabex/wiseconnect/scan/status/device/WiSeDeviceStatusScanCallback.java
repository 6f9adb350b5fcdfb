package com.evrabex.wiseconnect.scan.status.device;

import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.List;

/**
 * <h1>Device Status Scan Callback Interface.</h1>
 * <p>
 */
public interface WiSeDeviceStatusScanCallback {

	/**
	 * Status of a single device has been received.
	 *
	 * @param scanData   {@link WiSeDeviceStatusScanData} object used to start
	 *                   the device status scan.
	 * @param scanResult scan result for the particular device.
	 */
	void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanResult scanResult);

	/**
	 * Status scan process has completed. It also provides the scan result
	 *
	 * @param results list of Scan result for the particular device.
	 */
	void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData scanData, List<WiSeDeviceStatusScanResult> results);

	/**
	 * Scanning of the devices stopped
	 *
	 * @param scanData {@link WiSeDeviceStatusScanData} object used to start
	 *                 the device status scan.
	 */
	void onDeviceStatusStopped(WiSeDeviceStatusScanData scanData);

	/**
	 * Called when the status scan fails.
	 *
	 * @param scanData {@link WiSeDeviceStatusScanData} object used to start
	 *                 the device status scan.
	 * @param error    the WiseMesh error
	 */
	void onDeviceStatusScanFailed(WiSeDeviceStatusScanData scanData, WiSeMeshError error);

	/**
	 * This provides the callback for the individual device Status scan and the method provides with the device id for which the status has been scanned.
	 *
	 * @param timeStamp      provides with the current time stamp
	 * @param deviceMeshID   for which the data has been scanned
	 * @return the packet to be sent
	 */
	byte[] gotDeviceToConnect(long timeStamp, int deviceMeshID);

}
