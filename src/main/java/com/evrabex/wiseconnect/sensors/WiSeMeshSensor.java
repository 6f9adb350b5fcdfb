package com.evrabex.wiseconnect.sensors;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanCallback;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * Use this class to receive the information about a particular sensor.
 *
 */
public class WiSeMeshSensor extends WiSeMeshDevice implements Parcelable {

    /**
     * Use this mode to change the PIRSensor to OFF state.
     */
    public static final int MODE_NONE = 29;

    /**
     * Use this mode to change the operation mode to PIR.
     */
    public static final int MODE_PIR = 30;

    /**
     * Use this mode to change the operation mode to LDR
     */
    public static final int MODE_LDR = 31;

    /**
     * Use this mode to change the PIR to HIGH state.
     */
    public static final int MODE_SWITCH = 331;

    /**
     * Use this mode to change the PIR to All state.
     */
    public static final int MODE_ALL = 332;

    /**
     * Use this mode to change the threshold value to maximum.
     * <p>Note : This field will be used for the LDR Sensor only.
     */
    public static final int MODE_MAX_INTENSITY = 32;
    /**
     * Use this mode to change the threshold value to minimum.
     * <p>Note : This field will be used for the LDR Sensor only.
     */
    public static final int MODE_MIN_INTENSITY = 33;

    /**
     * Use this mode to set the PIR Trigger Time.
     * <p>Note : This field will be used for the PIR Sensor only.
     */
    public static final int MODE_SET_PIR_TIMER = 34;
    /**
     * The two shutter LDR modes and the wind sensor mode below are accepted by the changeMode
     * whitelist.
     */
    public static final int MODE_SHUTTER_LDR_MAX_INTENSITY = 35;
    public static final int MODE_SHUTTER_LDR_MIN_INTENSITY = 36;


    public static final int MODE_WIND_SENSOR_MAX_INTENSITY = 82;

    String logTag = "WiSe SDK : WiSeMeshSensor";

    // ############## PIR sensor #########################
    int pirTriggerTime = 2;


    public int getPirTriggerTime() {
        return pirTriggerTime;
    }

    public void setPirTriggerTime(int pirTriggerTime) {
        this.pirTriggerTime = pirTriggerTime;
    }

    public WiSeMeshSensor() {
        super();
    }


    protected WiSeMeshSensor(Parcel in) {
        super(in);
        // Must come after super(in) so the read order matches writeToParcel.
        pirTriggerTime = in.readInt();
    }

    @Override
    public WiSeMeshStatus doOperation(Context context, int operationId, WiSeOperationListener listener) {

        this.setContext(context);
        return doOperation(context, operationId, false, listener);

    }

    @Override
    @Deprecated
    public int doOperation(Context context, int operationId, WiSeDeviceOperationCallBack callback) {
        this.setContext(context);
        return doOperation(context, operationId, false, callback);
    }

    /**
     * A plain sensor supports no generic operation. It always returns 111, and the listener, if
     * given, gets that failure with the operation passed as handler code.
     */
    @Override
    public WiSeMeshStatus doOperation(Context context, int operation,
                                      boolean intermediateConnection, WiSeOperationListener listener) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusCode(111);
        status.setStatusMessage("Operation not supported");

        if (listener != null) {
            listener.onFailure(this, status.getError(), operation);
        }

        Logger.e(logTag, "Operation not supported ... Operation not supported ... Operation not supported ... ");
        return status;

    }

    @Override
    @Deprecated
    public int doOperation(Context context, int operation,
                           boolean intermediateConnection, WiSeDeviceOperationCallBack callback) {
        // The deprecated variant reports the same 111 failure through the callback.
        if (callback != null)
            callback.onFailure(this, 111);

        Logger.e(logTag, "Operation not supported ... Operation not supported ... Operation not supported ... ");
        return 111;

    }

    /**
     * Use this API to change the Sensor Mode
     * <p>
     * NOTE : This api can be used for both PIR and LDR sensors
     * This can be used for shutter LDr also.
     * Shutter LDR supports two operations "Max" and "Min" Only
     * "Max" means "Home LED --> ON / Night light --> OFF",
     * "Min" means "Home LED --> OFF / Night light --> ON"
     *
     * @param callback A callback to receive operation informations.
     * @param newMode  The new mode
     * @param context  Android Context
     */
    @Deprecated
    public int changeMode(Context context, int newMode,
                          WiSeDeviceOperationCallBack callback) {
        // Unknown modes are rejected with 111 before the null check, so a null callback only
        // throws for a valid mode. MODE_SWITCH, MODE_ALL and MODE_SET_PIR_TIMER are not on this
        // list.
        if (newMode != MODE_LDR && newMode != MODE_NONE && newMode != MODE_PIR
                && newMode != MODE_MAX_INTENSITY && newMode != MODE_MIN_INTENSITY
                && newMode != MODE_SHUTTER_LDR_MAX_INTENSITY && newMode != MODE_SHUTTER_LDR_MIN_INTENSITY
                && newMode != MODE_WIND_SENSOR_MAX_INTENSITY) {
            if (callback != null)
                callback.onFailure(this, 111);
            Logger.e(logTag, "Invalid operation mode.....");
            return 111;
        }

        setContext(context);
        if (callback == null)
            throw new IllegalArgumentException(
                    "WiSeDeviceConfigurationCallback Should not be null");
        int validateDevice = MeshValidator.validateWiSeDevice(this);
        if (validateDevice == 0) {
            // PIR devices cannot take intensity modes. This returns 111 without calling the
            // callback.
            if ((newMode == MODE_MAX_INTENSITY || newMode == MODE_MIN_INTENSITY) && WiSeDeviceType.isPIRSensor(getDeviceType())) {
                Logger.e(logTag, "MODE_MAX_INTENSITY,MODE_MAX_INTENSITY only supports in WiSe LDR Sensors.....");
                return 111;
            } else {
                WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
                // No operator device is passed (null first argument), unlike changePirTriggerTime,
                // which passes this.
                return deviceOperator.doAuxiliaryDeviceOperations(null, this, newMode, callback).getStatusCode();
            }

        } else
            return validateDevice;


    }

    /**
     * Use this API to change the Sensor Mode
     * <p>
     * NOTE : This api can be used for both PIR and LDR sensors
     *
     * @param listener A callback to receive operation informations.
     * @param newMode  The new mode
     * @param context  Android Context
     */
    public WiSeMeshStatus changeMode(Context context, int newMode,
                                     WiSeOperationListener listener) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        // Same whitelist as the deprecated overload. A rejected mode goes to the listener's
        // onFailure with newMode as the handler code.
        if (newMode != MODE_LDR && newMode != MODE_NONE && newMode != MODE_PIR
                && newMode != MODE_MAX_INTENSITY && newMode != MODE_MIN_INTENSITY
                && newMode != MODE_SHUTTER_LDR_MAX_INTENSITY && newMode != MODE_SHUTTER_LDR_MIN_INTENSITY
                && newMode != MODE_WIND_SENSOR_MAX_INTENSITY) {
            status.setStatusCode(111);
            status.setStatusMessage("Invalid operation mode.....");

            if (listener != null)
                listener.onFailure(this, status.getError(), newMode);
            return status;
        }

        setContext(context);
        if (listener == null)
            throw new IllegalArgumentException(
                    "WiSeDeviceConfigurationCallback Should not be null");
        int validateDevice = MeshValidator.validateWiSeDevice(this);
        if (validateDevice == 0) {
            // This rejection returns a status only and does not call the listener.
            if ((newMode == MODE_MAX_INTENSITY || newMode == MODE_MIN_INTENSITY) && WiSeDeviceType.isPIRSensor(getDeviceType())) {
                status.setStatusCode(111);
                status.setStatusMessage("MODE_MAX_INTENSITY,MODE_MAX_INTENSITY only supports in WiSe LDR Sensors.....");
                return status;
            } else {
                WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
                return deviceOperator.doAuxiliaryDeviceOperations(null, this, newMode, listener);
            }

        } else {
            // Validator failures are mapped to 3004 here, while the deprecated overload returns
            // the raw validator code.
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");

            return status;
        }


    }

    /**
     * Use this API to change the PIR trigger Time
     * <p>
     * NOTE : This api used for PIR sensor only
     *
     * @param callback     A callback to receive operation informations.
     * @param timeInSecond time in second eg: if you want to set trigger time to 30 sec please pass <CODE><B>30</B></CODE> to set trigger time value.<p>
     *                     <B>Notes : timeInSecond</B> >2 && <48
     * @param context      Android Context
     */
    @Deprecated
    public int changePirTriggerTime(Context context, int timeInSecond,
                                    WiSeDeviceOperationCallBack callback) {
        if (WiSeDeviceType.isPIRSensor(getDeviceType())) {
            if (callback == null)
                throw new IllegalArgumentException(
                        "WiSeDeviceConfigurationCallback Should not be null");
            int validateDevice = MeshValidator.validateWiSeDevice(this);
            if (validateDevice == 0) {
                // The value is assigned before the range check, so an out-of-range time still
                // changes pirTriggerTime.
                this.pirTriggerTime = timeInSecond;
                // The accepted range is 3 to 47 seconds, since both bounds are exclusive; 2 and 48
                // are rejected with 105.
                if (this.pirTriggerTime > 2 && this.pirTriggerTime < 48) {
                    WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
                    return deviceOperator.doAuxiliaryDeviceOperations(this, this, MODE_SET_PIR_TIMER, callback).getStatusCode();
                } else {
                    Logger.e(logTag, "Invalid time..time should be greater than 0x02 and less than 0x30 .....");
                    return 105;
                }

            } else
                return validateDevice;
        } else {
            Logger.e(logTag, "Invalid operation only support for PIR.....");
            return 111;
        }


    }

    /**
     * Use this API to change the PIR trigger Time
     * <p>
     * NOTE : This api used for PIR sensor only
     *
     * @param listener     A callback to receive operation informations.
     * @param timeInSecond time in second eg: if you want to set trigger time to 30 sec please pass <CODE><B>30</B></CODE> to set trigger time value.<p>
     *                     <B>Notes : timeInSecond</B> >2 && <48
     * @param context      Android Context
     */

    public WiSeMeshStatus changePirTriggerTime(Context context, int timeInSecond,
                                               WiSeOperationListener listener) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeDeviceType.isPIRSensor(getDeviceType())) {
            if (listener == null)
                throw new IllegalArgumentException(
                        "WiSeDeviceConfigurationCallback Should not be null");
            int validateDevice = MeshValidator.validateWiSeDevice(this);
            if (validateDevice == 0) {
                // Assigned before validation, as in the deprecated overload.
                this.pirTriggerTime = timeInSecond;
                if (this.pirTriggerTime > 2 && this.pirTriggerTime < 48) {
                    WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
                    return deviceOperator.doAuxiliaryDeviceOperations(this, this, MODE_SET_PIR_TIMER, listener);
                } else {
                    status.setStatusCode(105);
                    status.setStatusMessage("Invalid time..time should be greater than 0x02 and less than 0x30 .....");

                    return status;
                }

            } else {
                status.setStatusCode(3004);
                status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");

                return status;
            }
        } else {
            status.setStatusCode(111);
            status.setStatusMessage("Invalid operation only support for PIR.....");

            return status;
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pirTriggerTime);
    }

    @Override
    public WiSeMeshStatus readDeviceStatus(Context context, WiSeDeviceStatusScanCallback callback) {
        // Status reads are not supported for sensors. This always returns 111 and never uses the
        // callback.
        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusCode(111);
        status.setStatusMessage("Operation not supported");
        return status;
    }


    public static final Creator<WiSeMeshSensor> CREATOR = new Creator<WiSeMeshSensor>() {
        @Override
        public WiSeMeshSensor createFromParcel(Parcel in) {
            return new WiSeMeshSensor(in);
        }

        @Override
        public WiSeMeshSensor[] newArray(int size) {
            return new WiSeMeshSensor[size];
        }
    };


}
