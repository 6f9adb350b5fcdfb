/*
 * Adds a dual-tone dimmer switch on top of the generic PWM device. Each doOperation overload first
 * checks for network info and returns code 100 if it is missing. Otherwise it sends operation 16
 * as a WiSeOperationData request through operateDevice and passes every other operation to the
 * parent. The callback and listener overloads mirror each other, and the forms without an ack flag
 * forward with needAck false.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

public class DimmerSwitchDualTone extends WiSeGenericPWMDevice implements Parcelable {
    /**
     * Tag used in Logger calls; it is also written to the parcel, so a rebuilt device keeps the
     * sender's value.
     */
    String logTag = "DimmerSwitchDualTone";

    public DimmerSwitchDualTone() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates the device from a parcel
     *
     * @param in parcel class object
     */
    protected DimmerSwitchDualTone(Parcel in) {
        // The parent reads first because writeToParcel writes the parent first; reading logTag
        // before super(in) would shift every value.
        super(in);
        logTag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int doOperation(Context context, int operation, final WiSeDeviceOperationCallBack callBack) {
        // Forwards with needAck false, so operations sent this way ask for no acknowledgement; the
        // listener form at the other overload does the same.
        return doOperation(context, operation, false, callBack);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public int doOperation(Context context, int operation, boolean needAck, final WiSeDeviceOperationCallBack callBack) {
        // Missing network info means the SDK was not initialised, so no context is stored and the
        // call returns at once.
        if (getNetworkInfo() != null) {
            // The context is stored before dispatch, so both this class's path and the parent's
            // path use the caller's context.
            setContext(context);
            Logger.i(logTag, "Operation called on DimmerSwitchDualTone... >" + operation);
            // operation 16 is handled here; all others go to the generic PWM device
            if (operation == 16) {
                return operateWithCallback(needAck, operation, callBack);
            } else {
                return super.doOperation(context, operation, needAck, callBack);
            }
        } else {
            Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            // Code 100 reports the uninitialised SDK; the listener overload returns the same code
            // inside a WiSeMeshStatus.
            return 100;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WiSeMeshStatus doOperation(Context context, int operation, WiSeOperationListener wiSeOperationListener) {
        return doOperation(context, operation, false, wiSeOperationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WiSeMeshStatus doOperation(Context context, int operation, boolean needAck, WiSeOperationListener wiSeOperationListener) {
        if (getNetworkInfo() != null) {
            setContext(context);
            Logger.i(logTag, "Operation called on DimmerSwitchDualTone... >" + operation);
            // operation 16 is handled here; all others go to the generic PWM device
            if (operation == 16) {
                return operateWithListener(needAck, operation, wiSeOperationListener);
            } else {
                return super.doOperation(context, operation, needAck, wiSeOperationListener);
            }
        } else {
            // Unlike the callback overload, this path logs nothing; it returns code 100 with the
            // initialise hint as the status message.
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * Function will perform the operation on associated device
     *
     * @param needAck        <AckType> The value of Ack Is required while performing operation
     * @param operation      <Operation> The value of operation like On,off...
     * @param deviceCallBack <WiSeDeviceOperationCallBack> callback
     */

    @Deprecated
    private int operateWithCallback(boolean needAck, int operation, final WiSeDeviceOperationCallBack deviceCallBack) {
        // Builds a request naming this device, the operation and the ack flag; operateDevice sends
        // it and reports through the callback, and its int result is returned as is.
        WiSeOperationData operationData = new WiSeOperationData();
        operationData.setDevice(this);
        operationData.setOperationType(operation);
        operationData.setIsWithAck(needAck);
        return operateDevice(operationData, deviceCallBack);
    }

    private WiSeMeshStatus operateWithListener(boolean needAck, int operation, final WiSeOperationListener operationListener) {
        // Same request as operateWithCallback, but operateDevice reports through the listener and
        // returns a WiSeMeshStatus.
        WiSeOperationData operationData = new WiSeOperationData();
        operationData.setDevice(this);
        operationData.setOperationType(operation);
        operationData.setIsWithAck(needAck);
        return operateDevice(operationData, operationListener);
    }


    public static final Creator<DimmerSwitchDualTone> CREATOR = new Creator<DimmerSwitchDualTone>() {
        /**
         *
         * @param in Parcel class object
         * @return returns the created Parcel class object
         */
        @Override
        public DimmerSwitchDualTone createFromParcel(Parcel in) {
            return new DimmerSwitchDualTone(in);
        }

        @Override
        public DimmerSwitchDualTone[] newArray(int size) {
            return new DimmerSwitchDualTone[size];
        }
    };

    /**
     * Both PWM setters only call the parent, so any range check and IllegalArgumentException come
     * from there.
     */
    @Override
    public void setPwm2(int value) throws IllegalArgumentException{
        super.setPwm2(value);
    }
    @Override
    public void setPwm3(int value) throws IllegalArgumentException{
        super.setPwm3(value);
    }
}
