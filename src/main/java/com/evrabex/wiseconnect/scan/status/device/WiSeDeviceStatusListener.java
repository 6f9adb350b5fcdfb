/*
 * Receives either raw response bytes or an integer error code from a device status exchange.
 */
package com.evrabex.wiseconnect.scan.status.device;

public interface WiSeDeviceStatusListener {
    void onDataReceived(byte[] response);

    void onErrorCode(int errorcode);
}
