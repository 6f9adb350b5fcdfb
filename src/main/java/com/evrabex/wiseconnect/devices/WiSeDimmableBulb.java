package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * WiSeDimmableBulb Class is used to carry the Bulb of the application.
 */
public class WiSeDimmableBulb extends WiSeMeshT5Tube implements Parcelable {
    String logTag = "WiSe SDK: WiSeDimmableBulb";

    /**
     * This will perform the operation to a respective device.
     *
     * @param context       the Activity Context
     * @param operationType to be performed
     * @param cb            The Callback which will give back the progress of the function
     * @return An integer with the status of the last executed function.
     * @deprecated (Use {@link WiSeDimmableBulb#doOperation(Context context, int operationType,  WiSeOperationListener listener)} instead)
     */
    @Deprecated
    @Override
    public int doOperation(Context context, int operationType,
                           WiSeDeviceOperationCallBack cb) {
        return doOperation(context, operationType, false, cb);
    }

    /**
     * Perform an operation to a respective device.
     *
     * @param context
     *            the Activity Context
     * @param operationType
     *
     * @param listener callback object of type {@link WiSeOperationListener}
     *            The Callback which will give back the progress of the function
     * @return A {@link WiSeMeshStatus} object
     */

    @Override
    public WiSeMeshStatus doOperation(Context context, int operationType, WiSeOperationListener listener) {

        // Devices of type 0x400 skip the deprecated doOperation path. They are sent through
        // operateDevice with an explicit packet version code and no acknowledgement.
        if (getDeviceType() == 0x400) {
            WiSeOperationData operationData = new WiSeOperationData();
            // The version code is a fixed number passed through to operateDevice. It must match
            // the one used in the withAck overload below, so the two paths build the same packet.
            operationData.setOperationPacketVersionCode(20140417);
            operationData.setDevice(this);
            operationData.setOperationType(operationType);
            operationData.setIsWithAck(false);
            return super.operateDevice(operationData, listener);

        } else {
            // Every other device type goes through the withAck overload with withAck set to false.
            // That overload checks that network info is present before sending anything.
            return doOperation(context, operationType, false, listener);
        }
    }

    /**
     * This will perform the operation to a respective device.
     *
     * @param context       the Activity Context
     * @param operationType to be performed
     * @param withAck       true if an ack is required false if not.
     * @param cb            The Callback which will give back the progress of the function
     * @return An integer with the status of the last executed function.
     * @deprecated (Use {@link WiSeDimmableBulb#doOperation(Context context, int operationType,  boolean withAck, WiSeOperationListener listener)} instead)
     */
    @Deprecated
    @Override
    public int doOperation(Context context, int operationType,
                           boolean withAck, WiSeDeviceOperationCallBack cb) {

        // The context is stored before the network check. So even a call that fails with status
        // 100 leaves the new context set on the device.
        setContext(context);

        // Without network info the operation is not attempted. The caller gets status code 100
        // instead of a result from the parent class.
        if (getNetworkInfo() != null) {
            Logger.i(logTag, "Operation called on parent class WiSe Dimmable Bulb... >" + operationType);

            return super.doOperation(context, operationType, withAck, cb);

        } else {

            String msg = "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);";
            Logger.e(logTag, msg);
            return 100;
        }
    }

    /**
     * Perform an operation to a respective device.
     *
     * @param context
     *            the Activity Context
     * @param operationType
     *            {@link WiSeDeviceOperationTypes}
     * @param withAck      true if Ack is required false if not.
     * @param listener callback object of type {@link WiSeOperationListener}
     *            The Callback which will give back the progress of the function
     * @return A {@link WiSeMeshStatus} object
     */

    @Override
    public WiSeMeshStatus doOperation(Context context, int operationType, boolean withAck, WiSeOperationListener listener) {

        // The context is set before the check, as in the deprecated overload. The missing-network
        // case then returns a WiSeMeshStatus with code 100 rather than a bare integer.
        setContext(context);

        if (getNetworkInfo() != null) {
            Logger.i(logTag, "Operation called on parent class WiSe Dimmable Bulb... >" + operationType);

            // Only type 0x400 takes the operateDevice route here, and only after network info has
            // been confirmed. All other types are handed to the parent doOperation.
            if (getDeviceType() == 0x400) {
                WiSeOperationData operationData = new WiSeOperationData();
                operationData.setOperationPacketVersionCode(20140417);
                operationData.setDevice(this);
                operationData.setOperationType(operationType);
                operationData.setIsWithAck(withAck);
                return super.operateDevice(operationData, listener);

            } else {
                return super.doOperation(context, operationType, withAck, listener);
            }

        } else {

            WiSeMeshStatus errorStatus = new WiSeMeshStatus();
            errorStatus.setStatusCode(100);
            String msg = "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);";
            errorStatus.setStatusMessage(msg);
            Logger.e(logTag, msg);
            return errorStatus;
        }
    }

    public WiSeDimmableBulb() {
    }

    /**
     * This adds no fields of its own. The parcel layout is entirely whatever the parent class
     * writes, so writeToParcel and this constructor must stay in step with it.
     */
    protected WiSeDimmableBulb(Parcel in) {
        super(in);
    }

    public static final Creator<WiSeDimmableBulb> CREATOR = new Creator<WiSeDimmableBulb>() {
        public WiSeDimmableBulb createFromParcel(Parcel source) {
            return readBulb(source);
        }

        public WiSeDimmableBulb[] newArray(int size) {
            return newBulbArray(size);
        }

        public WiSeDimmableBulb readBulb(Parcel in) {
            return new WiSeDimmableBulb(in);
        }

        public WiSeDimmableBulb[] newBulbArray(int size) {
            return new WiSeDimmableBulb[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
