/*
 * Callback reporting a device connection, or a disconnection with its status.
 */
package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

public interface WiSeDeviceConnectedCallback {
    void deviceConnected(WiSeMeshDevice device);
    void deviceDisConnected(int status);
}
