package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Implement this interface to get the device scanning result
 *
 */
public interface WiSeDeviceScanCallBack {
    void scanResult(WiSeScanResult scanResult);

    /**
     * The time is in epoch milliseconds, taken when the scan finished or its period expired.
     */
    void scanFinished(long timeStamp);

    /**
     * When device scanning fails.
     */
    void onFailure(WiSeMeshError wiSeMeshError, byte[] bytes);

    @Deprecated
    void onFailure(int errorCode, byte[] bytes);

    @Deprecated
    void onFailure(int errorCode);

    /**
     * The scanning code reports its errors only through this overload.
     */
    void onFailure(WiSeMeshError wiSeMeshError);
}
