package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.WiSeRouterDetails;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.List;

/**
 * Reports, for one BLE scan result, either the networks that device found or the failure for it.
 */
public interface WiSeSSIDScanCallback {

    /**
     * Successful Ble scan result and had scanned network detailing
     * @param wiSeScanResult - result of BLE scanning
     * @param list details of available networks
     */
    void onScanResult(WiSeScanResult wiSeScanResult, List<WiSeRouterDetails> list);

    /**
     * Ble scan result failure
     */
    void onScanFailure(WiSeScanResult wiSeScanResult, WiSeMeshError wiSeMeshError);
}
