package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.schedule.WiseScheduleHandler;
import com.evrabex.wiseconnect.schedule.WiseSchedulerCallback;
import com.evrabex.wiseconnect.schedule.WiseSchedulerData;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * PIR-Timer sensor. Its schedule operations and mode changes go through WiseScheduleHandler, not
 * WiSeDeviceOperator.
 */
public class WiSeMeshPIRTimer extends WiSeMeshSensor implements Parcelable {

    /**
     * Uses PIRTimerOperationModes values (1 to 3), not the WiSeMeshSensor MODE_ constants.
     */
    int currentMode = WiSeMeshPIRTimer.PIRTimerOperationModes.PIR;


    public WiSeMeshPIRTimer() {
        super();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    protected WiSeMeshPIRTimer(Parcel in) {
        super(in);
        // Read after the base fields, in the same order writeToParcel writes them.
        currentMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WiSeMeshPIRTimer> CREATOR = new Creator<WiSeMeshPIRTimer>() {
        @Override
        public WiSeMeshPIRTimer createFromParcel(Parcel in) {
            return new WiSeMeshPIRTimer(in);
        }

        @Override
        public WiSeMeshPIRTimer[] newArray(int size) {
            return new WiSeMeshPIRTimer[size];
        }
    };

    /**
     * Use this API to perform Add Schedule operation for this device's
     *
     * @param context          Android Context
     * @param schedulerData
     * @param schedulerCallback
     * @return int status code
     */
    public int addSchedule(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        // Each schedule API differs only in the operation code passed on: add 16, edit 17, delete
        // 18, read all 19, read 21, set time 1.
        return scheduleOperation2(context, schedulerData, 16, schedulerCallback);

    }

    /**
     * Use this API to perform Delete Schedule operation for this device's
     *
     * @param context          Android Context
     * @param schedulerData
     * @param schedulerCallback
     * @return int status code
     */
    public int deleteSchedule(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        return scheduleOperation2(context, schedulerData, 18, schedulerCallback);

    }

    /**
     * Use this API to perform Edit Schedule operation for this device's
     *
     * @param context          Android Context
     * @param schedulerData
     * @param schedulerCallback
     * @return int status code
     */
    public int editSchedule(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        return scheduleOperation2(context, schedulerData, 17, schedulerCallback);

    }

    /**
     * Use this API to perform Read All Schedules operation for this device's
     *
     * @param context          Android Context
     * @param schedulerData
     * @param schedulerCallback
     * @return int status code
     */
    public int readAllSchedules(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        return scheduleOperation2(context, schedulerData, 19, schedulerCallback);

    }

    /**
     * Use this API to perform Set Scheduler Time operation for this device's
     *
     * @param context          Android Context
     * @param schedulerData
     * @param schedulerCallback
     * @return int status code
     */
    public int setSchedulerTime(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        return scheduleOperation2(context, schedulerData, 1, schedulerCallback);

    }

    /**
     * Uses operation code 21, unlike readAllSchedules, which uses 19.
     */
    public int getSchedules(Context context, WiseSchedulerData schedulerData, WiseSchedulerCallback schedulerCallback) {

        return scheduleOperation2(context, schedulerData, 21, schedulerCallback);

    }

    /**
     * Checks run in a fixed order, and the first failure code is returned: null data throws, then
     * the schedule data check, then Bluetooth capability, then 1000 if Bluetooth is off.
     */
    private int scheduleOperation2(Context context, WiseSchedulerData schedulerData, int operationId , WiseSchedulerCallback schedulerCallback) {
        if (schedulerData == null)
            throw new IllegalArgumentException("WiseSchedulerData Should not be null");
        int validate = MeshValidator.validateScheduleData(schedulerData);
        if (validate == 0) {
            int capabilityCode = BleUtilis.checkBluetoothCapability(context);
            if (capabilityCode == 0) {
                WiSeMeshBluetoothAdvertisementUtility utility = new WiSeMeshBluetoothAdvertisementUtility(context);
                if (!utility.isBluetoothEnabled()) {
                    Logger.i(logTag, "Please enable Bluetooth, and retry performed operation.");
                    // 1000 means Bluetooth is turned off; no command is sent.
                    return 1000;
                }
                WiseScheduleHandler handler = new WiseScheduleHandler(context);
                return handler.scheduleOperation(schedulerData, this, operationId, schedulerCallback);
            } else
                return capabilityCode;
        } else
            return validate;
    }


    /**
     * Use this API to change the PIR Time Mode
     * <p>
     * NOTE : This api is used to control PIR Times mode
     *
     * @param callback A callback to receive operation informations.
     * @param newMode  The new mode
     * @param context  Android Context
     */
    @Deprecated
    public int changePIRTimerMode(final Context context, final WiSeDeviceOperationCallBack callback, int newMode) {
        // Adapts the old callback to a listener. Only the three-argument success and the error
        // failure are forwarded; the other callbacks are dropped.
        return changePIRTimerMode(context, new WiSeOperationListener() {
            @Override
            public void onSuccess(WiSeMeshDevice wiseMeshDevice, int handlerStatusCode, long operationId) {
                callback.onSuccess(wiseMeshDevice, operationId);
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiseMeshDevice, Object successMessage, int handlerStatusCode, long operationId) {

            }

            @Override
            public void onFailure(WiSeMeshDevice wiseMeshDevice, WiSeMeshError error, int handlerStatusCode) {
                callback.onFailure(wiseMeshDevice, error.getErrorCode());
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiseMeshDevice, long operationId) {

            }

            @Override
            public void onFailure(WiSeMeshDevice wiseMeshDevice, int handlerStatusCode) {

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long operationId, int handlerStatusCode) {
                // An empty array is returned instead of asking the old callback for connect data.
                return new byte[0];
            }
        }, newMode);
    }


    /**
     * Use this API to change the PIR Time Mode
     * <p>
     * NOTE : This api is used to control PIR Times mode
     *
     * @param listener A callback to receive operation informations.
     * @param newMode  The new mode
     * @param context  Android Context
     */
    public int changePIRTimerMode(final Context context, final WiSeOperationListener listener, int newMode) {

        // Bluetooth capability is checked first and any nonzero code is returned unchanged.
        // newMode itself is not checked here.
        int capabilityCode = BleUtilis.checkBluetoothCapability(context);
        if (capabilityCode == 0) {
            WiSeMeshBluetoothAdvertisementUtility bluetoothAdvertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(context);
            if (!bluetoothAdvertisementUtility.isBluetoothEnabled()) {
                Logger.i(logTag, "Please enable Bluetooth, and retry performed operation.");
                return 1000;
            }

            WiseScheduleHandler wiseScheduleHandler = new WiseScheduleHandler(context);
            // newMode is passed through and currentMode is not updated here.
            return wiseScheduleHandler.sendOperationCommand(this, newMode, listener);


        } else
            return capabilityCode;

    }

    public static class PIRTimerOperationModes {
        /**
         * Use this mode to select the PIR operation for PIR-Timer
         */
        public static final int PIR = 1;

        /**
         * Use this mode to select the Timer operation for PIR-Timer
         */
        public static final int TIMER = 2;

        /**
         * Use this mode to select the PIR-Timer operation for PIR-Timer
         */
        public static final int PIR_AND_TIMER = 3;
    }


}
