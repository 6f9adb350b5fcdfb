package com.evrabex.wiseconnect.scan.routefinder;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * stopScan takes the same device and callback pair that was given to startScan. Both methods
 * return an int status code.
 */
public interface WiSeRootFindingInterface {

    /**
     * Used to start the scan to search for the given device with intimating the user via the given callback
     *
     * @param device               - WiSeMeshDevice you need to get connected.
     * @param findingRootsCallBack - route finding callback.
     * @return status code
     */
    int startScan(WiSeMeshDevice device, WiSeRouteFindingCallback findingRootsCallBack);

    /**
     * This method will stop scan.
     *
     * @param device                      - WiSe device to be stopped route finding.
     * @param wiSeRouteFindingCallback - WiSe device route finding callback.
     * @return status code
     */
    int stopScan(WiSeMeshDevice device, WiSeRouteFindingCallback wiSeRouteFindingCallback);
}
