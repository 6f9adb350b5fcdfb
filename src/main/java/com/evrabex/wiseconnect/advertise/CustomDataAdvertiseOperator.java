package com.evrabex.wiseconnect.advertise;

import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This is an communication interface, which will provide some method, those are helping to advertise custom data from mobile.
 */


public interface CustomDataAdvertiseOperator
{
    /**
     * This method helps to advertise custom data for a tag.
     *
     * @param wiseMeshDevice              : device the data is sent for.
     * @param customAdvertiseData            : Custom data to advertise.
     * @param isLocationEnableChecked : whether location has to be enabled before advertising.
     * @param customDataAdvertaiseCallback    : callbacks to return what message has to showcase in the UI
     * @return                          : int value defines service status
     */
    @Deprecated
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    int advertise(WiSeMeshDevice wiseMeshDevice, byte[] customAdvertiseData, boolean isLocationEnableChecked, WiSeDeviceOperationCallBack customDataAdvertaiseCallback) throws IllegalArgumentException;


    /**
     * Status-returning form of advertise; the int-returning overload is deprecated.
     */
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus advertise(WiSeMeshDevice wiseMeshDevice, byte[] customAdvertiseData, boolean isLocationEnableChecked, WiSeOperationListener customDataAdvertaiseCallback) throws IllegalArgumentException;

    /**
     * Sends operation data built by a device class (e.g. WiSeLEDBloom) through advertise.
     */
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    int sendOperationData(WiSeMeshDevice wiseMeshDevice, byte[] operationData, boolean isWithAck, WiSeDeviceOperationCallBack callBack) throws IllegalArgumentException;

    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus sendOperationData(WiSeMeshDevice wiseMeshDevice, byte[] operationData, boolean isWithAck, WiSeOperationListener listener) throws IllegalArgumentException;
}
