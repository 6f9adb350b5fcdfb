package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.List;

/**
 * This interface is used to handle the WiSe Sensor scan callbacks.
 *
 */
public interface WiSeSensorScanCallBack {

    /**
     * Callback when a advertisement has been found.
     *
     * @param sensorScanMessage A WiSe Mesh sensor scanned instance.
     */
    public void onScanResult(WiSeSensorScanResult sensorScanMessage);

    /**
     * Use this callback to indicate the sensor scan is stopped/aborted.
     */
    public void onScanStopped();

    /**
     * Use this callback to indicate the sensor scan is stopped/aborted.
     * Return last scanned WiSeDevice instance.
     */
    public void onScanStopped(WiSeMeshDevice device);
    
    /**
     * Callback when batch results are delivered.
     *
     * @param results List of advertisers that have been scanned.
     */
    public void onBatchScanResults(List<WiSeSensorScanResult> results);

    /**
     * @param errorCode Error code (one of SCAN_FAILED_*) for scan failure.
     */
    public void onScanFailed(int errorCode);
}
