/*
 * Callback pair telling a caller whether reconfiguring a bridge device succeeded or failed, with
 * the error in the failure case.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Interface class for bridge reconfiguration listener.
 */
public interface WiSeBridgeReconfigurationListener {

    void onReconfigurationSuccess(WiSeMeshDevice device);

    void onReconfigurationFailed(WiSeMeshDevice device, WiSeMeshError error);
}
