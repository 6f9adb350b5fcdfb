package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * <p>
 * A <b>WiseMesh Osram light</b> is a WiSe Mesh Device with intensity and
 * warm / cool intensity values.
 * </p>
 * 
 * 
 */
public class WiSeMeshOsramLight extends WiSeMeshOperatableDevice implements
        Parcelable {

    String logTag = "WiSe SDK: WiSeMeshOsramLight";
    /**
     * Both fields are public and also have getters and setters. They are carried through parcels.
     */
    public int intensity = 0;
    public int warmCoolIntensity = 0;

    public static final Creator<WiSeMeshOsramLight> CREATOR = new Creator<WiSeMeshOsramLight>() {
        @Override
        public WiSeMeshOsramLight createFromParcel(Parcel in) {
            return new WiSeMeshOsramLight(in);
        }

        @Override
        public WiSeMeshOsramLight[] newArray(int size) {
            return new WiSeMeshOsramLight[size];
        }
    };

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getWarmCoolIntensity() {
        return warmCoolIntensity;
    }

    public void setWarmCoolIntensity(int warmCoolIntensity) {
        this.warmCoolIntensity = warmCoolIntensity;
    }
    /**
     * <p>
     * Do an operation on mesh Osram lights, by calling the parent class function.
     *
     * @param mContext
     *            Context of the calling activity / Service.
     * @param operationType
     *            Operation type of the current operation, Type of operation
     *            pretty much depends on the Device type, please refer to the
     *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
     * @param mListener
     *            A callback to receive the status of the current operation.
     * @return status of the requested operation.
     *
     *             </p>
     *
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      WiSeOperationListener mListener) {
        // The acknowledgement flag defaults to false. The context is set by the four-argument
        // overload only once network info exists.
        return doOperation(mContext, operationType, false, mListener);
    }

    /**
     * <p>
     * Do an operation on Mesh Osram lights, by calling the parent class function.
     *
     * @param mContext
     *            Context of the calling activity / Service.
     * @param operationType
     *            Operation type of the current operation, Type of operation
     *            pretty much depends on the Device type, please refer to the
     *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
     * @param mCallBack
     *            A callback to receive the status of the current operation.
     * @return status code of the requested operation.
     *
     *             </p>
     *
     */
    @Override
    public int doOperation(Context mContext, int operationType,
                           WiSeDeviceOperationCallBack mCallBack) {
        return doOperation(mContext, operationType, false, mCallBack);
    }

    @Override
    public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      boolean isWithAck, WiSeOperationListener mListener) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (getNetworkInfo() != null) {
            // The context is set only after the network-info check, so a call that fails with 100
            // leaves the previous context in place.
            setContext(mContext);
            Logger.i(logTag,
                    "Operation called on parent class WiSe Mesh T5 Tube... >"
                            + operationType);
            // Only operation types 93, 0 and 1 are supported on this light.
            if (operationType == 93 || operationType == 0 || operationType == 1) {
                return super.doOperation(mContext, operationType, isWithAck,
                        mListener);
            } else {
                // Unsupported types are rejected here with 105 and never reach the parent.
                status.setStatusCode(105);
                status.setStatusMessage("Fatal Error");
                return status;
            }
        } else {
            // Status 100 means the SDK has not been initialised with network info.
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * <p>
     * Do an operation on mesh Osram bulbs, by calling the parent class function.
     *
     * @param mContext
     *            Context of the calling activity / Service.
     * @param operationType
     *            Operation type of the current operation, Type of operation
     *            pretty much depends on the Device type, please refer to the
     *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
     * @param isWithAcknowledgement
     *            A boolean value, to check if operation should be with
     *            acknowledgement or not.
     * @param mCallBack
     *            A callback to receive the status of the current operation.
     * @return status code of the requested operation.
     *
     *             </p>
     *
     */
    @Override
    public int doOperation(Context mContext, int operationType,
                           boolean isWithAcknowledgement, WiSeDeviceOperationCallBack mCallBack) {
        if (getNetworkInfo() != null) {
            setContext(mContext);
            Logger.i(logTag,
                    "Operation called on parent class WiSe Mesh T5 Tube... >"
                            + operationType);
            // Same whitelist as the listener variant: only types 93, 0 and 1 are forwarded to the
            // parent.
            if (operationType == 93 || operationType == 0 || operationType == 1) {
                return super.doOperation(mContext, operationType,
                        isWithAcknowledgement, mCallBack);
            } else {
                // Returns the same 105 code as the listener variant, without a message.
                return 105;
            }
        } else {
            Logger.e(logTag,
                    "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return 100;
        }
    }

    public WiSeMeshOsramLight() {
        super();
    }

    /**
     * After the parent's fields, the read order is logTag, intensity, warmCoolIntensity. It must
     * match writeToParcel below.
     */
    protected WiSeMeshOsramLight(Parcel in) {
        super(in);
        logTag = in.readString();
        intensity = in.readInt();
        warmCoolIntensity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(logTag);
        dest.writeInt(intensity);
        dest.writeInt(warmCoolIntensity);
    }

}
