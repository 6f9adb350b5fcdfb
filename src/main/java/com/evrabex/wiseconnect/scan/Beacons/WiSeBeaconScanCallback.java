package com.evrabex.wiseconnect.scan.Beacons;

import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;

/**
 * Stopping matches subscriptions with equals on this object, so pass the same instance used to
 * start. One instance can serve several beacons.
 */
public interface WiSeBeaconScanCallback {

    /**
     * Callback interface for the  Ble scan results.
     * <p>
     * <b> Caz :</b>
     * <ul>
     *     <li>You are provide a callback and using the same callback to compare in stopBeaconScan</li>
     * </ul>
     **/
    void onBeaconScanResult(WiSeBeaconScanResult wiSeBeaconScanResult);

    /**
     * Callback interface which calls when the current scan finished .
     * <p>
     **/
    void onScanStopped();

    /**
     * Callback interface which calls when the current scan failed .
     * <p>
     *
     * @param errorCode error code if the scan fails .
     **/
    void onScanFailed(int errorCode);

}
