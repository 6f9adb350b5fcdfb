package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * WiseMeshShutterLDR is an extended version of {@link WiSeMeshSensor}, that takes care of LDR
 * threshold changing, by using {@link #getMaxThresholdAction()} and {@link #setMaxThresholdAction(int)}
 * access threshold flag.
 *
 * <p>{@link #setMaxIntensity(Context, WiSeDeviceOperationCallBack)} and
 * {@link #setMinIntensity(Context, WiSeDeviceOperationCallBack)} have been deprecated; use the
 * {@link WiSeOperationListener} variants, or {@link #configureMaxThresholdAction(Context, int, WiSeOperationListener)}
 * to configure max threshold actions.</p>
 *
 * @see WiSeMeshSensor
 * @see #configureMaxThresholdAction(Context, int, WiSeOperationListener)
 */
public class WiseMeshShutterLDR extends WiSeMeshSensor implements Parcelable {

    /**
     * used to hold the mode of the sensor
     */
    int currentMode = 30;

    /**
     * Max threshold action value for opening.
     */
    public static int MAX_THRESHOLD_ACTION_OPEN = 0;

    /**
     * Max threshold action value for closing.
     */
    public static int MAX_THRESHOLD_ACTION_CLOSE = 1;

    /**
     * TAG of this sensor.
     */
    String logTag15 = "WiSe SDK : WiseMeshShutterLDR";

    /**
     * used to hold the actions of the max Threshold
     */
    int maxThresholdAction = MAX_THRESHOLD_ACTION_OPEN;


    /**
     * Gets the maximum threshold action value from the Device
     *
     * @return the maximum threshold action
     */
    public int getMaxThresholdAction() {
        return maxThresholdAction;
    }

    /**
     * Sets the maximum threshold action value from the Device
     *
     * @param maxThreshold the maximum Threshold Action
     */
    public void setMaxThresholdAction(int maxThreshold) {
        this.maxThresholdAction = maxThreshold;
    }


    /**
     * <p>Gets the current Mode for the ShutterLDR which performs different actions to be taken
     * on ldr threshold reach</p>
     *
     * @return the current mode
     */
    public int getCurrentMode() {
        return currentMode;
    }


    /**
     * <p>Sets the current Mode for the ShutterLDR which performs different actions to be taken
     * on ldr threshold reach</p>
     *
     * @param aCurrentMode the actions to be performed on ldr max threshold
     */
    public void setCurrentMode(int aCurrentMode) {
        this.currentMode = aCurrentMode;
    }


    /**
     * <p>A Transparent method used only for back compatibility of the {@link WiSeDeviceOperationCallBack}.
     * Changes the sensor mode to max threshold (mode 35).</p>
     *
     * @param context  the android context.
     * @param callBack the call back holding different responses on operation performed.
     * @return the status code of the mode change.
     */
    @Deprecated
    public int setMaxIntensity(Context context, final WiSeDeviceOperationCallBack callBack) {

        // The success path copies the mode from the device object the callback hands back, so that
        // object must be a WiseMeshShutterLDR or the cast throws ClassCastException; the caller's
        // callback is only reached after the local field is updated.
        int aReturnedCode = super.changeMode(context, 35,
                new WiSeDeviceOperationCallBack() {
                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeDevice, long aProgressValue) {
                        // Reading the mode back from the reported device keeps this instance in
                        // step with whatever changeMode stored there, rather than assuming 35 took
                        // effect.
                        currentMode = ((WiseMeshShutterLDR) wiSeDevice).getCurrentMode();
                        callBack.onSuccess(wiSeDevice, aProgressValue);
                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeDevice, int aFailureCode) {
                        callBack.onFailure(wiSeDevice, aFailureCode);
                    }

                    @Override
                    public byte[] gotDeviceToConnect(BluetoothDevice aDevice, long requestTime,
                                                     int requestFor) {
                        return callBack.gotDeviceToConnect(aDevice, requestTime, requestFor);
                    }
                });
        return aReturnedCode;
    }

    /**
     * <p>Changes the sensor mode to max threshold (mode 35).</p>
     *
     * @param context  the android context.
     * @param listener the call back holding different responses on operation performed.
     * @return the status of the mode change.
     */
    public WiSeMeshStatus setMaxIntensity(Context context, final WiSeOperationListener listener) {

        // Only the statusCode overloads of onSuccess and onFailure are forwarded; the other three
        // overrides do nothing, so a listener relying on them hears nothing from this call.
        WiSeMeshStatus wiSeMeshStatus = super.changeMode(context, 35,
                new WiSeOperationListener() {
                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeDevice, long aProgressValue) {

                    }

                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object data, int statusCode, long aProgressValue) {

                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeDevice, int aFailureCode) {

                    }

                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int statusCode, long aProgressValue) {
                        // The cast assumes the reported device is a WiseMeshShutterLDR; any other
                        // device type makes this throw before the listener is told of success.
                        currentMode = ((WiseMeshShutterLDR) wiSeMeshDevice).getCurrentMode();
                        listener.onSuccess(wiSeMeshDevice, statusCode, aProgressValue);
                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError error, int statusCode) {
                        listener.onFailure(wiSeMeshDevice, error, statusCode);
                    }

                    @Override
                    public byte[] gotDeviceToConnect(BluetoothDevice aDevice, long requestTime,
                                                     int requestFor) {
                        return listener.gotDeviceToConnect(aDevice, requestTime, requestFor);
                    }
                });
        return wiSeMeshStatus;
    }

    /**
     * Transparent public method, used only for back compatibility of the {@link WiSeDeviceOperationCallBack}.
     * Changes the sensor mode to min threshold (mode 36).
     *
     * @param context  the android context.
     * @param callBack the call back holding different responses on operation performed.
     * @return the status code of the mode change.
     */
    @Deprecated
    public int setMinIntensity(Context context, final WiSeDeviceOperationCallBack callBack) {

        // Same wrapping as setMaxIntensity but with mode 36; the local mode is updated only on
        // success, so a failure leaves the previous mode in place.
        int aReturnedCode = super.changeMode(context, 36,
                new WiSeDeviceOperationCallBack() {
                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeDevice, long aProgressValue) {
                        currentMode = ((WiseMeshShutterLDR) wiSeDevice).getCurrentMode();
                        callBack.onSuccess(wiSeDevice, aProgressValue);
                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeDevice, int aFailureCode) {
                        callBack.onFailure(wiSeDevice, aFailureCode);
                    }

                    @Override
                    public byte[] gotDeviceToConnect(BluetoothDevice aDevice, long requestTime,
                                                     int requestFor) {
                        return callBack.gotDeviceToConnect(aDevice, requestTime, requestFor);
                    }
                });
        return aReturnedCode;
    }

    /**
     * Changes the sensor mode to min threshold (mode 36).
     *
     * @param context  the android context.
     * @param listener the call back holding different responses on operation performed.
     * @return the status of the mode change.
     */
    public WiSeMeshStatus setMinIntensity(Context context, final WiSeOperationListener listener) {

        // Only the statusCode overloads are passed on to the listener; the legacy overloads are
        // left empty here as in setMaxIntensity.
        WiSeMeshStatus wiSeMeshStatus = super.changeMode(context, 36,
                new WiSeOperationListener() {
                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeDevice, long aProgressValue) {

                    }

                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object data, int statusCode, long aProgressValue) {

                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeDevice, int aFailureCode) {

                    }

                    @Override
                    public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int statusCode, long aProgressValue) {
                        currentMode = ((WiseMeshShutterLDR) wiSeMeshDevice).getCurrentMode();
                        listener.onSuccess(wiSeMeshDevice, statusCode, aProgressValue);
                    }

                    @Override
                    public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError error, int statusCode) {
                        listener.onFailure(wiSeMeshDevice, error, statusCode);
                    }

                    @Override
                    public byte[] gotDeviceToConnect(BluetoothDevice aDevice, long requestTime,
                                                     int requestFor) {
                        return listener.gotDeviceToConnect(aDevice, requestTime, requestFor);
                    }
                });
        return wiSeMeshStatus;
    }


    /**
     * Method to perform operations on onMaxThreshold to
     * perform actions between open and close on LDRs.
     *
     * @param context       the android context.
     * @param actionCode    the action to be performed; 560 selects the open action, any other value the close action.
     * @param operationCall the call back holding different responses on operation performed.
     * @return the status of the operation.
     */
    public WiSeMeshStatus configureMaxThresholdAction(Context context, int actionCode, WiSeOperationListener operationCall) {
        // Only 560 maps to the open action; every other code, including invalid ones, records the
        // close action before the request is sent.
        if (actionCode == 560) {
            setMaxThresholdAction(WiseMeshShutterLDR.MAX_THRESHOLD_ACTION_OPEN);
        } else {
            setMaxThresholdAction(WiseMeshShutterLDR.MAX_THRESHOLD_ACTION_CLOSE);
        }
        // The local threshold action is set before doAuxOperation runs, so it reflects the request
        // even if the operation later fails.
        return doAuxOperation(context, actionCode, operationCall);
    }

    //------------- Parcelable implementation methods ---------------

    /**
     * A {@link Parcel} based constructor to re initialize the fields of {@link WiseMeshShutterLDR}
     * with desired parcel data feeds.
     *
     * @param in a {@link Parcel} object to feed the current object class with amount of data,
     *           available from it.
     */
    protected WiseMeshShutterLDR(Parcel in) {
        // Fields must be read in the exact order writeToParcel writes them: parent data, then
        // currentMode, then the tag string.
        super(in);
        // maxThresholdAction is not parcelled, so a device rebuilt from a Parcel starts with the
        // open action whatever it held before.
        currentMode = in.readInt();
        logTag15 = in.readString();
    }

    /**
     * Default un parameterized constructor executor only for creation purpose.
     */
    public WiseMeshShutterLDR() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; adding a field means adding it at the
        // same position in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(currentMode);
        dest.writeString(logTag15);
    }

    public static final Parcelable.Creator<WiseMeshShutterLDR> CREATOR = new Creator<WiseMeshShutterLDR>() {
        @Override
        public WiseMeshShutterLDR createFromParcel(Parcel source) {
            return parcelToDevice(source);
        }

        @Override
        public WiseMeshShutterLDR[] newArray(int size) {
            return arrayOfSize(size);
        }

        public WiseMeshShutterLDR[] arrayOfSize(int size) {
            return new WiseMeshShutterLDR[size];
        }

        public WiseMeshShutterLDR parcelToDevice(Parcel source) {
            return new WiseMeshShutterLDR(source);
        }
    };
}
