package com.evrabex.wiseconnect.scan.thermometer;

import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

import java.util.List;

/**
 * Callbacks delivered by ThermometerScanManager from broadcasts of the scanner service.
 */
public interface ThermometerScanCallBack {
    /**
     * Scan has been stopped
     *
     * @param timeStamp : The time at which the scan stopped
     */
    public void onScanStopped(long timeStamp);

    /**
     * Callback fires when the scan manager throws an error
     * @param errorCode : The error code
     */
    public void onScanFailed(int errorCode);

    /**
     * Callback fires when the scanner finds a BLE device with the Thermometer advertising characteristics
     * @param scanResult Thermometer scan result
     */
    public void onScanResult(WiSeSensorScanResult scanResult);

    /**
     * Callback fires when batch scan results are available
     * @param scanResults Thermometer scan results
     */
    public void onBatchScanResults(List<WiSeSensorScanResult> scanResults);

    /**
     * This callback is fired when stopScan method is called
     */
    public void onScanStopped();
}
