package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Responsible for handling Beacon operation results
 */
public interface WiSeDeviceBeaconOperationCallback
{
    /**
     * Will be called on successful operation completion
     * @param AdvertisedTag : {@link WiSeMeshDevice} that was advertised for new beacon
     * @param AdvertisedBeaconObj : {@link WiSeMeshBeacon} that was advertised.
     */
    void onSuccess(WiSeMeshDevice AdvertisedTag, WiSeMeshBeacon AdvertisedBeaconObj, int noOfTry);

    /**
     * Will be called on failure
     * @param AdvertisedTag : {@link WiSeMeshDevice} that was advertised for new beacon
     * @param AdvertisedBeaconObj : {@link WiSeBeaconData} that was advertised.
     * @param errorObj : error details
     * @see WiSeMeshError
     */
    void onFailure(WiSeMeshDevice AdvertisedTag, WiSeBeaconData AdvertisedBeaconObj,WiSeMeshError errorObj, int noOfTry);
}
