package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This is an operative interface, which will provide some method, those are help to configure and mangae a WiSe Beacon.
 */

public interface WiSeBeaconOperator {


    /**
     * The method, those helps to configure WiSe Beacon of a device.
     * @param wiSeBeaconData : details of contract which will be configured as beacon data
     * @param noOfTry : number of tries.
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @throws IllegalArgumentException
     * @see WiSeBeaconData
     */
    WiSeMeshStatus configureBeacon(WiSeMeshDevice tag, WiSeBeaconData wiSeBeaconData, int noOfTry, WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;


    /**
     * This is same as configure beacon, for an existing beacon.
     *
     * @param wiSeBeaconData : details of contract which will be configured as beacon data
     * @param noOfTry        : number of tries.
     * @param wiSeDeviceBeaconCallback
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus reConfigureBeacon(WiSeMeshDevice tag, WiSeMeshBeacon wiSeBeaconData, int noOfTry, WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;


    /**
     * This beacon configuration will be assigned as listen beacon for the tag.
     *
     * @param tag
     * @param beaconToBeConfigured
     * @param wiSeDeviceBeaconCallback
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus configureWiSeDeviceToListenBeacon(WiSeMeshDevice tag, WiSeMeshBeacon beaconToBeConfigured, WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;


    /**
     * The method helps to get calibrated value of a Beacon.
     *
     * @param meshBeaconToCalculateCalibrationValue : beacon which will be used to manage a device.
     * @param wiSeDeviceBeaconCalibrationValueCallback : call back of the status of execution .
     * @throws IllegalArgumentException
     * @see WiSeMeshBeacon
     */
    WiSeMeshStatus getCalibratedValue(WiSeMeshBeacon meshBeaconToCalculateCalibrationValue, WiSeDeviceBeaconCalibrationValueCallback wiSeDeviceBeaconCalibrationValueCallback) throws IllegalArgumentException;


    /**
     * The method helps to enable a WiSe Beacon of a device.
     * @param beaconToBeEnable : beacon which will be enabled
     * @param noOfTry : number of tries.
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus enableBeacon(WiSeMeshDevice tagHavingBeacon, WiSeMeshBeacon beaconToBeEnable, int noOfTry, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;

    /**
     * The method helps to disable a WiSe Beacon of a device.
     * @param beaconToBeDisable : beacon which will be disabled
     * @param noOfTry : number of tries.
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus disableBeacon(WiSeMeshDevice tagHavingBeacon, WiSeMeshBeacon beaconToBeDisable, int noOfTry, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;

    /**
     * The method helps to disable a WiSe Beacon of a device.
     * @param beaconToBeDisable : beacon which will be disabled
     * @param noOfTry : number of tries.
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus disableBeaconV2(WiSeMeshDevice tagHavingBeacon, WiSeMeshBeacon beaconToBeDisable, int noOfTry, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback) throws IllegalArgumentException;



    /**
     * The method helps to disable a listened beacon from the tag, those actually have this beacon configured as listened one.
     *
     * @param mTagRouteBeaconListener : tag on which Beacon will be disabled
     * @param wiSeBeaconToBeDisable : Beacon which should be disabled
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @param noOfTry : number of tries.
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus disableListenedBeacon(WiSeMeshDevice mTagRouteBeaconListener, WiSeMeshBeacon wiSeBeaconToBeDisable, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback, int noOfTry) throws IllegalArgumentException;



    /**
     * The method helps to enable a listened beacon on the tag, those actually have this beacon configured as listened one.
     * @param mTagRouteBeaconListener : tag on which Beacon will be enabled
     * @param wiSeBeaconToBeDisable : Beacon which should be enabled
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @param noOfRetry : number of tries.
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus enableListenedBeacon(WiSeMeshDevice mTagRouteBeaconListener, WiSeMeshBeacon wiSeBeaconToBeDisable, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback, int noOfRetry) throws IllegalArgumentException;


    /**
     * The method helps to delete a listened beacon from the tag, those actually have this beacon configured as listened one.
     *
     * @param mTagRouteBeaconListener : tag from which the Beacon will be deleted.
     * @param wiSeBeaconToBeDisable : Beacon which should be deleted.
     * @param wiSeDeviceBeaconCallback : call back of the status of execution .
     * @param noOfRetry : number of tries.
     * @throws IllegalArgumentException
     */
    WiSeMeshStatus deleteListenedBeacon(WiSeMeshDevice mTagRouteBeaconListener, WiSeMeshBeacon wiSeBeaconToBeDisable, WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconCallback, int noOfRetry) throws IllegalArgumentException;
}
