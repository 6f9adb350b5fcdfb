package com.evrabex.wiseconnect.scan.thermometer;

/**
 * Both methods return 0 on success; ThermometerScanManager returns 106 when its context is null.
 */
public interface ThermometerScanInterface {
    /**
     *
     * This method is used to scan WiSe nodes having Thermometer sensor data in advertising packet
     *
     *
     * @param thermometerScanCallBack : Scan Callback to receive the scan results
     * @return status code
     */
    public int startScan(ThermometerScanCallBack thermometerScanCallBack);

    /**
     * this method is used to stop scanning WiSe nodes
     * @param thermometerScanCallBack : Scan Callback that was passed to startScan
     * @return status code
     */
    public int stopScan(ThermometerScanCallBack thermometerScanCallBack);
}
