package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Events for one device during pairing, connection, child-device discovery and motherkit testing.
 * Every method receives the WiSeScanResult of the device concerned, so one implementation can
 * follow several devices at once.
 */
public interface WiSeDeviceCommissioningCallback {

	/**
	 * Pairing failed
	 */
	void pairingFailed(WiSeScanResult wiSeScanResult, WiSeMeshError meshError);


	/**
	 * Device disconnected
	 */
	void deviceDisconnected(WiSeScanResult wiSeScanResult, WiSeMeshError wiSeMeshError);

	/**
	 * Device connected successfully
	 */
	void deviceConnected(WiSeScanResult wiSeScanResult);

	/**
	 * Device paired successfully.
	 * @param wiSeMeshDevice you can use this to communicate with device like sending light on, off and other device related commands.
	 */
	void pairingSuccess(WiSeScanResult wiSeScanResult, WiSeMeshDevice wiSeMeshDevice);

	/**
	 * A child device with the given device type id was found.
     */
	void onChildDeviceFound(WiSeScanResult scanResult, int deviceTypeId);


	/**
	 * A capability value was read from a child device.
     */
	void onDeviceCapabilityRead(WiSeScanResult scanResult, int capabilitySensor, byte[] capabilityValue);

	/**
	 * A child device was paired.
     */
	void onChildDevicePaired(WiSeScanResult scanResult, WiSeMeshDevice meshDevice);

	/**
	 * Motherkit test was successfully performed.
     */
	void onTestSuccess(WiSeScanResult scanResult);

	/**
	 * Motherkit test was performed was failed at some part.
     */
	void onTestFailure(WiSeScanResult scanResult, WiSeMeshError iSeError);
}
