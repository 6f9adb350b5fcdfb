package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Interface that provides methods to notify status of WiSe Beacon configuration operation to app.
 */

public interface WiSeDeviceBeaconConfigurationCallback {
    /**
     * Used to notify the application about successful response.
     *
     * @param AdvertisedTag       : {@link WiSeMeshDevice} that was advertised for new beacon
     * @param AdvertisedBeaconObj : {@link WiSeMeshBeacon} that was advertised.
     */
    void onSuccess(WiSeMeshDevice AdvertisedTag, WiSeMeshBeacon AdvertisedBeaconObj);


    /**
     * Used to notify application about failed operation
     *
     * @param AdvertisedTag       : {@link WiSeMeshDevice} that was advertised for new beacon
     * @param AdvertisedBeaconObj : {@link WiSeBeaconData} that was advertised.
     * @param errorObj            : error details, see {@link WiSeMeshError}
     */
    void onFailure(WiSeMeshDevice AdvertisedTag, WiSeBeaconData AdvertisedBeaconObj, WiSeMeshError errorObj);
}
