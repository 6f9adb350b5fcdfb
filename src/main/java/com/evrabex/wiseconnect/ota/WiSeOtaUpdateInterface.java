package com.evrabex.wiseconnect.ota;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.io.File;

/**
 * Entry points for starting and controlling an OTA update on a mesh device; each method returns a
 * status code.
 */
public interface WiSeOtaUpdateInterface
{

	/**
	 * <p>This method starts Ota update.Pass the raw ota file path as argument. </p>
	 * @param targetDevice		WiSeMeshDevice instance
	 * @param filePath		Path of OTA file
	 * @param callback		Callback to receive updation progress
	 * @throws IllegalArgumentException		if invalid WiSeDeviceOtaUpdateCallback passed
	 */
	int startOtaUpdate(WiSeMeshDevice targetDevice, String filePath, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException;

	/**
	 * This api is for internal use.
	 */
	int startOtaUpdate(WiSeMeshDevice targetDevice, String filePath, int characteristicMode, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException;

	/**
	 * This api is for internal use.
	 */
	int startOtaUpdate(WiSeMeshDevice targetDevice, File otaFile, int characteristicMode, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException;

	/**
	 * This api is for internal use
	 */
	int startOtaUpdate(WiSeMeshDevice targetDevice,File otaFile,WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException;

	/**
	 * This api is for internal use.
	 */
	int stopOtaUpdate(WiSeDeviceOtaUpdateCallback callback);

	/**
	 * This api is for internal use.
	 */
	int pauseOtaUpdate(WiSeDeviceOtaUpdateCallback callback);

	/**
	 * This api is for internal use.
	 */
	int getOtaUpdateStatus(WiSeMeshDevice targetDevice, WiSeDeviceOtaUpdateCallback callback);

	/**
	 * This api is for internal use.
	 */
	int startInitialOtaRouteFind(WiSeMeshDevice targetDevice, WiSeDeviceOtaUpdateCallback callback);

	/**
	 * This api is for internal use.
	 */
	int resumeOtaUpdate(WiSeDeviceOtaUpdateCallback callback);

}
