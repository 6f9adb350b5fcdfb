package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Listener for the outcome of a beacon calibration.
 * Should be implemented by the calling app.
 */
public interface WiSeDeviceBeaconCalibrationCallback
{
    /**
     * Used to notify the application about a successful operation.
     *
     * @param meshBeacon : beacon which will be used to manage a device. see {@link WiSeMeshBeacon}
     */
    void onSuccess(WiSeMeshBeacon meshBeacon);



    /**
     * Used to notify application about failed operation
     *
     * @param meshBeacon : beacon which will be used to manage a device. see {@link WiSeMeshBeacon}
     * @param statusCode : failure code.
     *
     */
    void onFailure(WiSeMeshBeacon meshBeacon, int statusCode);


    /**
     * Used to notify application about failed operation
     *
     * @param meshBeacon : beacon which will be used to manage a device. see {@link WiSeMeshBeacon}
     * @param errorData : error given by a device. see {@link WiSeMeshError } .
     */
    void onFailure(WiSeMeshBeacon meshBeacon, WiSeMeshError errorData);

}
