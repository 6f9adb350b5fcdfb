package com.evrabex.wiseconnect.scan.status.device;

import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * <h1>Device Status Scanner.</h1>
 * <p>
 */
public abstract class WiSeDeviceStatusScanner {

    /**
     * This method is used to start the status scan of all the devices Mesh
     * network
     *
     * @param scanData the device status scan data.
     * @param callback {@link WiSeDeviceStatusScanCallback}.
     * @return {@link WiSeMeshStatus}
     */
    public abstract WiSeMeshStatus startAllDeviceStatusScan(
            WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback);

    /**
     * Stop the ongoing scan. Use the
     * {@link #startIndividualDeviceStatusScan(WiSeDeviceStatusScanData, WiSeDeviceStatusScanCallback)} to
     * perform individual device status scan.
     *
     * @param scanData the device status scan data.
     * @param callback {@link WiSeDeviceStatusScanCallback}.
     * @return {@link WiSeMeshStatus}
     */
    public abstract WiSeMeshStatus stopDeviceStatusScan(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback);


    /**
     * This method provides with the mesh network has scan in progress or not
     * @return the current scan status
     */
    public abstract boolean isScanning();

    /**
     * This method is used to start individual device status scan. Data for the same should be provided in
     * {@link WiSeDeviceStatusScanCallback#gotDeviceToConnect(long, int)}.
     *
     * <br>
     * Use {@link #stopDeviceStatusScan(WiSeDeviceStatusScanData, WiSeDeviceStatusScanCallback)} to stop ongoing scan. Finally use {@link #startIndividualDeviceStatusScan(WiSeDeviceStatusScanData, WiSeDeviceStatusScanCallback)}
     * again to start new device status scan.
     *
     * @param scanData - {@link WiSeDeviceStatusScanData} Data which is used to scan the status of the packet
     * @param callback - {@link WiSeDeviceStatusScanCallback}
     * @return WiSeMeshStatus status of the request
     */
    public abstract WiSeMeshStatus startIndividualDeviceStatusScan(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback);

}
