package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * An call back, which is used to notify about status of operation is happening on as a result of some specific operation's outcome.
 * This call back class is taking care of the outcome of the beacon calibration values.
 */

public interface WiSeDeviceBeaconCalibrationValueCallback {



    /**
     * This callback is able to return the success message along with the calibrated beacon RSSI value.
     *
     * @param calibratedRssi : This parameter helps to transfer calibrated Rssi value to app layer.
     */
    void onSuccess(int calibratedRssi);

    /**
     * This callback is able to return failure message along with some status code, to the app layer.
     *
     * @param meshBeacon : beacon which will be used to manage a device. see {@link WiSeMeshBeacon}
     * @param statusCode : failure code.
     */
    @Deprecated
    void onFailure(WiSeMeshBeacon meshBeacon, int statusCode);

    /**
     * This callback is able to return the failed object those caused about the failure status and its description.
     *
     * @param meshBeacon : beacon which will be used to manage a device. see {@link WiSeMeshBeacon}
     * @param errorData : error given by a device. see {@link WiSeMeshError } .
     */

    void onFailure(WiSeMeshBeacon meshBeacon, WiSeMeshError errorData);
}
