package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.group.WiSeMultipleSensorLinkingCallback;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.LocationUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This class is used to operate, on any of the existing WiSe devices.
 *
 */

public class WiSeDeviceOperationManager extends WiSeDeviceOperator implements WiSeDeviceOperationInterface
{

    /**
     * Prefix for every log line written by this class.
     */
    final String logTag9    = "WiSe SDK : "+WiSeDeviceOperationManager.class.getSimpleName();
    Context context;

    WiSeMeshBluetoothAdvertisementUtility bluetoothAdvertisementUtility;

    WiseNetworkInfo networkInfo;

    /**
     * Constructor of WiSeDeviceOperationManager class
     *
     */
    public WiSeDeviceOperationManager(final Context context, final WiseNetworkInfo networkInfo)
    {
        // The parent operator gets the same context and network info; the final device operations
        // are delegated to it.
        super(context, networkInfo);

        this.context            = context;
        this.networkInfo        = networkInfo;

        // Used only to check whether Bluetooth is enabled before any request is sent.
        bluetoothAdvertisementUtility  =   new WiSeMeshBluetoothAdvertisementUtility(context);

    }



    /**
     * This API is used to do an operation on a WiSe device.
     *
     * @param wiSeOperationData  Data describing the operation.
     * @param wiSeOperationListener  A Callback listener to receive the operation response.
     * @return WiSeMeshStatus  WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus operateDevice(WiSeOperationData wiSeOperationData, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // A null argument is the only case that throws; every other precondition failure is
        // reported through the returned status code.
        if(wiSeOperationData==null)
        {
            throw new IllegalArgumentException("WiSeOperationData Should not be null");
        }

        WiSeMeshStatus status            =   new WiSeMeshStatus();

        // Location is checked only for operations that expect an acknowledgement; operations
        // without an acknowledgement skip this check.
        if(wiSeOperationData.isWithAck())
        {
            if (!LocationUtility.isLocationEnabled(context))
            {
                status.setStatusCode(20006);
                status.setStatusMessage("Please enable Location, and retry performed operation.");
                return status;
            }
        }

        // Validation runs before the Bluetooth checks, so invalid data returns 801 even when
        // Bluetooth is off.
        int result                      =   MeshValidator.validateOperationData(wiSeOperationData);

        if(result==0)
        {
            // Calls getDevice() without a null check, which assumes the validator has already
            // rejected data with no device.
            Logger.i(logTag9, "SEQUENCE NUMBER INPUT>>>" + wiSeOperationData.getDevice().getSequenceNumber());

            //check BLE capabilities of device
            result = BleUtilis.checkBluetoothCapability(context);

            // Capability is checked before the enabled state, so a device without suitable
            // Bluetooth support gets 505, not 1000.
            if (result == 0)
            {
                //check Bluetooth status of device
                if (!bluetoothAdvertisementUtility.isBluetoothEnabled()) {

                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    return status;

                }

            } else {

                status.setStatusCode(505);
                status.setStatusMessage("Ble status check failed.");
                return status;
            }


            //do the operation on a WiSe device.
            return super.operateDevice(wiSeOperationData, wiSeOperationListener);

        }
        else
        {
            status.setStatusCode(801);
            status.setStatusMessage("Invalid WiSeOperationData");
            return status;
        }

    }

    /**
     * This API is used to link a sensor to any WiSe device in that Network.
     *
     * @param wiSeMeshSensor  A valid wiSeMeshSensor object to link.
     * @param wiSeMeshDevice  A valid wiSeMeshDevice object.
     * @param wiSeOperationListener  A Callback listener to receive the operation response status and callback.
     * @return WiSeMeshStatus  WiSeMeshStatus object.
     */
    public WiSeMeshStatus linkSensorToWiSeDevice(WiSeMeshSensor wiSeMeshSensor, WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // The checks run in a fixed order: listener, then location, then sensor, then device, then
        // Bluetooth. The first one that fails sets the returned code.
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        // Unlike the other checks, a missing listener throws instead of returning a status,
        // because the result is delivered only through the listener.
        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        //check sensor device valid or not
        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshSensor);

        // An invalid sensor and an invalid device both return the same code, 3004, so callers
        // cannot tell from the code which one failed.
        if(result==0)
        {
            //check WiSe device valid or not
            result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

            if(result==0)
            {
                //check bluetooth is enabled or not
                if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
                {
                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");

                    if(wiSeOperationListener!=null) {

                        // Tag 27 marks a link operation. The Bluetooth failure is reported both
                        // through the listener and in the returned status, so a chained caller
                        // such as linkOrDeLinkSensors records the failure and moves on to the next
                        // sensor.
                        wiSeOperationListener.onFailure(wiSeMeshDevice, status.getError(), 27);
                    }
                    return status;

                }

                else
                {
                    // On this path the returned status comes straight from the parent operation,
                    // with its own codes.
                    return doAuxiliaryDeviceOperations(wiSeMeshSensor, wiSeMeshDevice, 27 , wiSeOperationListener);
                }
            }
            else
            {
                status.setStatusCode(3004);
                status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }

        return status;

    }

    /**
     * This API is used to de-link a sensor associated with any WiSe device in that Network.
     * The sensor specified should be intended to delete, associated with the WiSe device.
     *
     * @param wiSeMeshSensor  A valid wiSeMeshSensor object to delink.
     * @param wiSeMeshDevice  A valid wiSe Mesh Device object.
     * @param wiSeOperationListener  A Callback listener for operation status and callback.
     * @return WiSeMeshStatus  WiSeMeshStatus object.
     */
    public WiSeMeshStatus deLinkSensorFromWiSeDevice(WiSeMeshSensor wiSeMeshSensor, WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // Same check order as linking, but with operation tag 28 (de-link).
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        //check sensor device valid or not
        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshSensor);

        if(result==0)
        {
            result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

            if(result==0)
            {

                //check bluetooth is enabled or not
                if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
                {
                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    if(wiSeOperationListener!=null) {
                        // The Bluetooth failure is reported to the listener as well as in the
                        // returned status, so chained de-linking keeps going.
                        wiSeOperationListener.onFailure(wiSeMeshDevice, status.getError(), 28);
                    }

                    return status;
                }

                else
                {
                    return doAuxiliaryDeviceOperations(wiSeMeshSensor, wiSeMeshDevice, 28 , wiSeOperationListener);
                }
            }
            else
            {
                status.setStatusCode(3004);
                status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");

        }
        return status;

    }

    /**
     * This API is used to clear device_profile of any WiSe device in any Network.
     *
     * @param   wiSeMeshDevice  A valid wiSeMesh Device object.
     * @param   wiSeOperationListener  A Callback listener to receive the operation response status and callback.
     * @return  WiSeMeshStatus  A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus clearWiseDeviceProfile(WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // Operation tag 6. There is no sensor for this operation, so null is passed in the sensor
        // position.
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }
        int result                      =   0;

        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

        if(result==0)
        {

            //check bluetooth is enabled or not
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
            {
                status.setStatusCode(1000);
                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                if(wiSeOperationListener!=null) {
                    // Here, too, the listener is told about a Bluetooth failure. The type-clear
                    // and connectable-mode methods below only return the status and do not notify
                    // the listener.
                    wiSeOperationListener.onFailure(wiSeMeshDevice, status.getError(), 6);
                }
                return status;

            }

            else
            {
                //clear the profile of a WiSe device
                return doAuxiliaryDeviceOperations(null, wiSeMeshDevice, 6 , wiSeOperationListener);
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;

    }


    /**
     * Clears the device type using operation tag 613. The checks are the same as for clearing the
     * profile, but a Bluetooth failure is not sent to the listener.
     */
    @Override
    public WiSeMeshStatus clearWiseDeviceType(WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

        if(result==0)
        {

            //check bluetooth is enabled or not
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
            {
                status.setStatusCode(1000);
                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                return status;

            }

            else
            {
                //clear the device type of a WiSe device
                return doAuxiliaryDeviceOperations(null, wiSeMeshDevice, 613, wiSeOperationListener);
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;


    }


    /**
     * This API is used to enable connectable mode at a WiSe device in any Network.
     *
     * @param   wiSeMeshDevice  A valid wiSeMesh Device object.
     * @param   wiSeOperationListener  A Callback listener for operation status and callback.
     * @return  WiSeMeshStatus  A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus enableConnectableMode(WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // Operation tag 4; the disable counterpart below uses 5.
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

        if(result==0)
        {

            //check bluetooth is enabled or not
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
            {
                status.setStatusCode(1000);
                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                return status;

            }
            else
            {
                //enable connectable mode at a WiSe device.
                return doAuxiliaryDeviceOperations(null, wiSeMeshDevice, 4 , wiSeOperationListener);
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;

    }

    /**
     * This API is used to disable connectable mode at any WiSe device in any Network.
     *
     * @param   wiSeMeshDevice  A valid wiSeMesh Device object.
     * @param   wiSeOperationListener  A Callback listener for operation status and callback.
     * @return  WiSeMeshStatus  A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus disableConnectableMode(WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

        if(result==0)
        {

            //check bluetooth is enabled or not
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
            {
                status.setStatusCode(1000);
                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                return status;

            }

            else
            {
                //disable connectable mode at a WiSe device.
                return doAuxiliaryDeviceOperations(null, wiSeMeshDevice, 5 , wiSeOperationListener);
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;

    }


    /**
     * This API is used to perform Mixer operations.
     * The WiSe Mesh device should be intended to do these mixer operations.
     *
     * @param wiSeMeshDevice        A valid wiSe Mesh Device.
     * @param wiSeOperationListener A Callback listener for operation status and callback.
     * @param type                  type of operation.
     * @return WiSeMeshStatus A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus doMixerOperations(WiSeMeshDevice wiSeMeshDevice, WiSeOperationListener wiSeOperationListener, int type)
            throws IllegalArgumentException
    {

        // The caller's type is passed on as the operation type and is not checked here.
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if(wiSeOperationListener == null)
        {
            throw new IllegalArgumentException("WiSeDeviceOperationCallBack Should not be null");
        }

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                      =   MeshValidator.validateWiSeDevice(wiSeMeshDevice);

        if(result==0)
        {

            //check bluetooth is enabled or not
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
            {
                status.setStatusCode(1000);
                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                return status;

            }

            else
            {
                //send the mixer operation with acknowledgement
                WiSeOperationData wiSeOperationData     =   new WiSeOperationData();
                wiSeOperationData.setDevice(wiSeMeshDevice);
                wiSeOperationData.setOperationType(type);
                // Mixer operations are always sent with acknowledgement. This calls the parent
                // directly, so the validation and capability checks in operateDevice are skipped;
                // only the location and Bluetooth checks above apply.
                wiSeOperationData.setIsWithAck(true);

                return super.operateDevice(wiSeOperationData, wiSeOperationListener);
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;

    }

    /**
     * This api is used to change a WiSe device from current group to any other available group in that network.
     * @param deviceToAdd A valid WiSe mesh device to change a group.
     * @param currentGroup Current group for the specified WiSe mesh device.
     * @param groupToAdd Group to associate the wise device in that network.
     * @param wiSeOperationListener A callback listener for operation callback and response.
     *
     * @note DeviceToAdd, currentGroup and Group to add should be valid entities.
     * @note Bluetooth must be enabled.
     *
     * @return A valid WiSeMeshStatus object with status code and message.
     */
    public WiSeMeshStatus associateWiSeDeviceToGroup(WiSeMeshDevice deviceToAdd,  WiSeMeshGroup currentGroup, WiSeMeshGroup groupToAdd, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        // No listener null check here or in the other group methods, so a null listener is passed
        // through unchanged.
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                          =   MeshValidator.validateWiSeDevice(deviceToAdd);


        if(result==0)
        {
            // Group id 0 is accepted without validation, for both the current and the target
            // group. The group objects must still be non-null, or getGroupId() throws.
            if(currentGroup.getGroupId()==0)
            {
                result  =   0;
            }

            else
            {
                result  =   MeshValidator.validateWiSeGroup(currentGroup);
            }

            if(result==0)
            {
                if(groupToAdd.getGroupId()==0)
                {
                    result  =   0;
                }
                else
                {
                    result  =   MeshValidator.validateWiSeGroup(groupToAdd);
                }

                if(result==0)
                {
                    //check bluetooth is enabled or not
                    if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
                    {
                        status.setStatusCode(1000);
                        status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                        return status;

                    }
                    else
                    {
                        // -1 is passed as the group operation id for a plain group change.
                        int groupOperationId     =   -1;
                        return doGroupChange(deviceToAdd, currentGroup, groupToAdd, groupOperationId, wiSeOperationListener);

                    }
                }
                else
                {
                    // A failure on either group gives the same code, 3501, so the code does not
                    // say which group was invalid.
                    status.setStatusCode(3501);
                    status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
                }

            }
            else
            {
                status.setStatusCode(3501);
                status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
            }

        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }
        return status;

    }


    /**
     * This API is used to provide an option to add a new group to a WiSe device in any network.
     * The new group which is passed should be intended to be associated with the device.
     *
     * @param deviceToAdd                A valid WiSe device object.
     * @param group                      A valid group intended to associate with WiSe device.
     * @param wiSeOperationListener      A callback object to receive the operation response from the device.
     *
     * @return WiSeMeshStatus  A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus addWiSeDeviceToGroup(WiSeMeshDevice deviceToAdd, WiSeMeshGroup group, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {

        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                          =   MeshValidator.validateWiSeDevice(deviceToAdd);


        if(result==0)
        {
            // Unlike associateWiSeDeviceToGroup, group id 0 gets no exemption here; the group
            // always goes through validation.
            result  =   MeshValidator.validateWiSeGroup(group);

            if(result==0)
            {
                //check bluetooth is enabled or not
                if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
                {
                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    return status;

                }
                else
                {
                    return doAddGroup(deviceToAdd, group, wiSeOperationListener);
                }

            }
            else
            {
                status.setStatusCode(3501);
                status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
            }

        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }

        return status;

    }

    /**
     * This API is used to delete a WiSe device from the associated group in any network.
     * The device which is passed should be intended to be deleted from the group.
     *
     * @param deviceToDelete                A valid WiSe device object that should be deleted from group.
     * @param wiseMeshGroup Current group associated with the wise device, that should be deleted.
     * @param wiSeOperationListener         A callback object to receive the operation response from the device.
     *
     * @return WiSeMeshStatus  A valid WiSeMeshStatus object.
     */
    @Override
    public WiSeMeshStatus deleteWiSeDeviceFromGroup(WiSeMeshDevice deviceToDelete, WiSeMeshGroup wiseMeshGroup, WiSeOperationListener wiSeOperationListener)
            throws IllegalArgumentException
    {
        WiSeMeshStatus status            =   new WiSeMeshStatus();

        if (!LocationUtility.isLocationEnabled(context))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        int result                      =   0;

        result                          =   MeshValidator.validateWiSeDevice(deviceToDelete);


        if(result==0)
        {
            //check whether group is valid or not
            result  =   MeshValidator.validateWiSeGroup(wiseMeshGroup);

            if(result==0)
            {
                //check bluetooth is enabled or not
                if (!bluetoothAdvertisementUtility.isBluetoothEnabled())
                {
                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    return status;
                }
                else
                {
                    //do deletion operation
                    return deleteGroup(deviceToDelete, wiseMeshGroup , wiSeOperationListener);
                }
            }
            else
            {
                status.setStatusCode(3501);
                status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
            }
        }
        else
        {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
        }

        return status;

    }




    /**
     * This API is used to link or de-link multiple sensors to any WiSe device in that Network,
     * one sensor after another. An operationTag of 28 de-links, any other value links.
     *
     * @param meshDevice    A valid WiSe mesh device.
     * @param sensors       Sensors to link or de-link.
     * @param operationTag  Operation tag.
     * @param callback      Callback for the overall result.
     * @return WiSeMeshStatus  WiSeMeshStatus object of the first operation.
     */
    public WiSeMeshStatus linkOrDeLinkSensors(final WiSeMeshDevice meshDevice,final ArrayList<WiSeMeshSensor> sensors,final int operationTag,final WiSeMultipleSensorLinkingCallback callback)
            {

        WiSeMeshStatus result = new WiSeMeshStatus();

        final ArrayList<WiSeMeshSensor> successSensors = new ArrayList<>();
        final ArrayList<WiSeMeshSensor> failedSensors = new ArrayList<>();


        // One shared iterator drives the whole chain: each callback reads previousIndex() to find
        // the sensor that just finished, then calls next() to start the following one, so sensors
        // are handled strictly one at a time, in list order.
        final ListIterator iterator = sensors.listIterator();

        WiSeOperationListener listener = new WiSeOperationListener() {
            @Override
            public void onSuccess(WiSeMeshDevice device, int operationType, long sequenceNumber) {

                // previousIndex() is the index of the sensor most recently returned by next().
                // Example: after the first sensor is started, previousIndex() is 0, so
                // sensors.get(0) is recorded as the one that succeeded.
                successSensors.add(sensors.get(iterator.previousIndex()));

                if (iterator.hasNext()) {
                    WiSeMeshSensor nextSensor = (WiSeMeshSensor) iterator.next();
                    // The device sequence number goes up by one before every link or de-link
                    // request, including the first. Example: starting at 10 with three sensors,
                    // the requests go out as 11, 12 and 13.
                    meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
                    // The next request reuses this same listener, so its result re-enters
                    // onSuccess or onFailure and the chain continues until the iterator runs out.
                    WiSeMeshStatus result = operationTag == 28
                            ? deLinkSensorFromWiSeDevice(nextSensor, meshDevice, this)
                            : linkSensorToWiSeDevice(nextSensor, meshDevice, this);

                    int statusCode = result.getStatusCode();

                    // A non-zero code other than 1000 means the request was refused before it was
                    // sent, so no callback will fire for it and the chain stops here. Sensors after
                    // it are never tried, and onOperationSuccess is never called for this run.
                    // A 1000 refusal has already been reported through this listener.
                    if (statusCode != 0 && statusCode != 1000) {
                        callback.onOperationFailed(meshDevice, sensors, new WiSeMeshError(statusCode, "Unknown Error"));
                    }

                } else {
                    // Reached when the last sensor succeeds. The success callback fires even when
                    // some earlier sensors failed; they are reported in failedSensors.
                    callback.onOperationSuccess(meshDevice, successSensors, failedSensors);
                }

                Logger.i(logTag9, "SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||");
            }

            // This failure overload takes no error object and does nothing, so the chain only
            // moves forward through onFailure(device, error, sequenceNumber) or the three-argument
            // onSuccess.
            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, int sequenceNumber) {
            }

            @Override
            public void onSuccess(WiSeMeshDevice device, long time) {
            }

            @Override
            public void onSuccess(WiSeMeshDevice device, Object o, int i, long time) {

            }

            @Override
            public void onFailure(WiSeMeshDevice device, WiSeMeshError error, int sequenceNumber) {

                failedSensors.add(sensors.get(iterator.previousIndex()));

                if (iterator.hasNext()) {
                    WiSeMeshSensor nextSensor = (WiSeMeshSensor) iterator.next();
                    meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
                    WiSeMeshStatus result = operationTag == 28
                            ? deLinkSensorFromWiSeDevice(nextSensor, meshDevice, this)
                            : linkSensorToWiSeDevice(nextSensor, meshDevice, this);

                    int statusCode = result.getStatusCode();

                    if (statusCode != 0 && statusCode != 1000) {
                        callback.onOperationFailed(meshDevice, sensors, new WiSeMeshError(statusCode, "Unknown Error"));
                    }

                } else {

                    // When the last sensor fails, the run still counts as a success if any earlier
                    // sensor succeeded. Only when none succeeded is the whole run reported as
                    // failed with 20007.
                    if (successSensors.size() > 0) {
                        callback.onOperationSuccess(meshDevice, successSensors, failedSensors);
                    }else {
                        callback.onOperationFailed(meshDevice,sensors,new WiSeMeshError(20007,"No devices responded for this operation"));
                    }

                }

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long sequenceNumber, int operationType) {
                // Connection byte data is supplied by the caller's multi-sensor callback, so the
                // same answer is used for every sensor in the run.
                return  callback.gotDeviceToConnect(bluetoothDevice,sequenceNumber,operationType);
            }
        };


        // The first sensor is taken before any request is sent, so an empty list makes next()
        // throw NoSuchElementException, and a null list fails on listIterator().
        WiSeMeshSensor meshSensor = (WiSeMeshSensor) iterator.next();

        // Tag 28 selects de-link; every other value links. The same test is repeated inside both
        // callbacks, so the whole run uses one operation throughout.
        if (operationTag==28) {

            meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
            result = deLinkSensorFromWiSeDevice(meshSensor, meshDevice, listener);
            // If the first request is refused before it is sent, other than with 1000 (which is
            // reported through the listener), the overall callback is told straight away and no
            // per-sensor callback follows.
            if (result.getStatusCode() != 0 && result.getStatusCode() != 1000) {
                callback.onOperationFailed(meshDevice, sensors, result.getError());
            }

        } else {
            meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
            result = linkSensorToWiSeDevice(meshSensor, meshDevice, listener);
            if (result.getStatusCode() != 0 && result.getStatusCode() != 1000) {
                callback.onOperationFailed(meshDevice, sensors, result.getError());
            }
        }

        // Only the status of the first request is returned. The results for later sensors arrive
        // through the callback.
        return result;
    }

}
