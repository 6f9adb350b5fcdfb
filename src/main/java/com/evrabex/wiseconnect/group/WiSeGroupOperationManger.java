/*
 * Checks a sensor-to-group link or de-link request and, once it passes, hands it to the inherited
 * group operation handler with the matching operation type. Both public methods check in the same
 * order: the callback must not be null, then the sensor, then the group through MeshValidator,
 * then whether Bluetooth is on. The code of the first failing check is returned, and a validator
 * result of zero means that check passed.
 */
package com.evrabex.wiseconnect.group;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.WiSeGroupOperationHandler;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;

import java.util.ArrayList;

/**
 * This Class is used to link Sensors and De-link Sensors from Groups.
 */
public class WiSeGroupOperationManger extends WiSeGroupOperationHandler implements WiSeGroupOperationInterface
{


    final String logTag16 = "WiSe SDK : WiSeDeviceOperationManager";

    /**
     * Used here only to ask whether Bluetooth is enabled before a request is dispatched.
     */
    WiSeMeshBluetoothAdvertisementUtility advertisementUtility2;


    public WiSeGroupOperationManger(Context context, WiseNetworkInfo networkInfo)
    {
        super(context, networkInfo);
        this.mContext = context;
        this.mNetworkInfo = networkInfo;
        // Built from the same context that was given to the parent handler.
        advertisementUtility2 = new WiSeMeshBluetoothAdvertisementUtility(context);
    }


    @Override
    public int linkSensorToWiSeGroup(WiSeMeshSensor sensor, WiSeMeshGroup wiseGroup, ArrayList<WiSeMeshDevice> devices, WiSeMultipleSensorLinkingCallback wiseDeviceConfigurationCallback) throws IllegalArgumentException
    {
        // This check runs before validation, so a null callback throws even when the sensor or
        // group is also invalid.
        if (wiseDeviceConfigurationCallback == null)
        {
            throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
        }

        // Any non-zero code from the validator is returned to the caller as is.
        final int deviceValidationCode = MeshValidator.validateWiSeDevice(sensor);

        if (deviceValidationCode == 0)
        {
            final int groupValidationCode = MeshValidator.validateWiSeGroup(wiseGroup);

            if (groupValidationCode == 0)
            {
                if (advertisementUtility2.isBluetoothEnabled())
                {

                    // The handler's result becomes this method's status code; the devices list is
                    // passed through without any check here.
                    return doAxilliaryDeviceOperations(sensor, wiseGroup, devices, WiSeGroupOperationTypes.SENSOR_LINKING, wiseDeviceConfigurationCallback);

                }else {

                    Logger.i(logTag16, "Please enable Bluetooth, and retry performed operation.");
                    // Bluetooth is disabled
                    int errorCode = 1000;
                    // Bluetooth is checked last, so 1000 is returned only after both the sensor
                    // and the group have passed validation.
                    return errorCode;
                }

            } else
            {
                return groupValidationCode;
            }


        } else
        {
            return deviceValidationCode;
        }
    }


    @Override
    public int deLinkSensorFromWiSeGroup(WiSeMeshSensor sensor, WiSeMeshGroup wiseGroup, ArrayList<WiSeMeshDevice> devices, WiSeMultipleSensorLinkingCallback wiseDeviceConfigurationCallback) throws IllegalArgumentException {
        if (wiseDeviceConfigurationCallback == null)
        {
            throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
        }

        final int deviceValidationCode = MeshValidator.validateWiSeDevice(sensor);

        if (deviceValidationCode == 0)
        {
            final int groupValidationCode = MeshValidator.validateWiSeGroup(wiseGroup);

            if (groupValidationCode == 0)
            {
                if (advertisementUtility2.isBluetoothEnabled())
                {
                    // Follows the same path as linking, but passes SENSOR_DE_LINKING (101) instead
                    // of SENSOR_LINKING (100).
                    return doAxilliaryDeviceOperations(sensor, wiseGroup, devices, WiSeGroupOperationTypes.SENSOR_DE_LINKING, wiseDeviceConfigurationCallback);

                }else {
                    Logger.i(logTag16, "Please enable Bluetooth, and retry performed operation.");
                    // Bluetooth is disabled
                    int errorCode = 1000;
                    return errorCode;
                }

            } else
            {
                return groupValidationCode;
            }


        } else
        {
            return deviceValidationCode;
        }

    }
}
