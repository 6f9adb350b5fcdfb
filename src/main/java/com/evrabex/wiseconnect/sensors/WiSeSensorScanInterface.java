package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.List;

/**
 * Use this interface to scan sensor data .
 *
 */
public interface WiSeSensorScanInterface {

    /**
     * Use this API to star device scan.
     *
     * @param device   Device instance.
     * @param callback Callback handler to receive scan informations.
     * @return int status code of error.
     */
    public int startSensorScan(WiSeMeshDevice device, WiSeSensorScanCallBack callback);

    /**
     * Use this API to start multiple sensor scan.
     *
     * @param devicesList List of Mesh devices to start scar..
     * @param callback    Callback to receive scan responses.
     * @return int status code of error.
     */
    public int startSensorScan(List<WiSeMeshDevice> devicesList, WiSeSensorScanCallBack callback);

    /**
     * Use this API to stop the scan session.
     *
     * @param callback     called when scan stopped
     */
    public int stopSensorScan(WiSeSensorScanCallBack callback);

    /**
     * Use this API to stop the scan session from a particular device.
     *
     * @param callback    Callback handler to receive scan informations.
     * @param device Device instance.
     * @return int status code of error.
     */
    public int stopSensorScan(WiSeMeshDevice device, WiSeSensorScanCallBack callback);

    /**
     * Returns the status whether scanning is on or off.
     *
     * @return Returns status of scanning whether it is current on or either stopped.
     */
    public boolean isScanning();

}
