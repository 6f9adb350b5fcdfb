package com.evrabex.wiseconnect.scan.Beacons;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

import java.util.List;

/**
 * Abstract Beacon scan API
 * */
public interface WiSeBeaconScanner {


    /**
     * To Scan for specific beacon continuously.
     *
     * @param callback Callback result for scanning
     */
    int startBeaconScan(WiSeMeshBeacon SpecificBeacon, WiSeBeaconScanCallback callback);

    /**
     * To start the Beacon scan  with specific beacon list  continuously.
     *
     * @param callback Listener for the scan result.
     */
    int startBeaconScan(List<WiSeMeshBeacon> beaconList, WiSeBeaconScanCallback callback);

    /**
     * Stops a WiSe SDK BLE scan all the beacon scans which is subscribed.
     *
     * @param callback Listener for the scan result.
     */

    int stopBeaconScan(WiSeBeaconScanCallback callback);

    /**
     * Stops a WiSe SDK BLE scan with specific scan which is subscribed.
     *
     * @param specificBeacon : Specific beacon scan to removed.
     * @param callback       Listener for the scan result.
     */

    int stopBeaconScan(WiSeMeshBeacon specificBeacon, WiSeBeaconScanCallback callback);


}
