package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This class describes the attributes and operations of a two tone bulb {@link WiSeMeshDeviceV2}.<br>
 * Operation type 16 sends the warm/cool and intensity values of the bulb; all other operations
 * are handled by the parent class.
 */

public class WiseMeshTwoToneBulb extends WiSeMeshDeviceV2 implements Parcelable {

    /**
     * The tag which will be generally used for logging purpose.
     */
    String logTag8 = "WiSe SDK: WiseMesh2ToneBulb";


    /**
     * It represents the value warm/cool
     */
    public int warmCoolIntensity = 10;


    /**
     * For brightness of device
     */
    public int intensity = 50;


    /**
     * need to call this method before send intensity
     */
    public int getIntensity() {
        return intensity;
    }

    /**
     * To set intensity of the device
     */
    public void setIntensity(int intensity) {
        // Intensity is kept within 0 to 100; for example 150 is stored as 100 and -5 as 0.
        if (intensity < 0)
            intensity = 0;
        if (intensity > 100)
            intensity = 100;
        this.intensity = intensity;
    }


    public int getWarmCoolIntensity() {
        // The warm/cool value is clamped to 0 to 255 on read rather than on write, so the field
        // itself can hold an out-of-range value until this getter runs; 300 is stored back as 255.
        if (warmCoolIntensity < 0)
            warmCoolIntensity = 0;
        if (warmCoolIntensity > 255)
            warmCoolIntensity = 255;
        return warmCoolIntensity;
    }

    public void setWarmCoolIntensity(int warm) {
        this.warmCoolIntensity = warm;
    }

    /**
     * Overrides the parent class and provides the same functionality as super.doOperation(),
     * but on operation type 16 it sends the warm/cool and intensity values of this bulb.
     *
     * @see WiSeMeshDeviceV2#doOperation(Context, int, WiSeOperationListener)
     */
    @Override
    public WiSeMeshStatus doOperation(Context context, int operationType, WiSeOperationListener operationListener) {
        setContext(context);
        // The two-argument forms always send without ACK.
        return doOperation(context, operationType, false, operationListener);
    }

    @Override
    public int doOperation(Context context, int operationType, WiSeDeviceOperationCallBack deviceOperationCallBack) {
        setContext(context);
        return doOperation(context, operationType, false, deviceOperationCallBack);
    }

    @Override
    public WiSeMeshStatus doOperation(Context context, int operationType, boolean isWithAck, WiSeOperationListener operationListener) {
        // Without network info nothing is sent and status code 100 is returned with a message
        // asking for SDK initialisation.
        if (getNetworkInfo() != null) {
            setContext(context);
            Logger.i(logTag8, "Operation called on parent class WiSe Mesh T5 Tube... >" + operationType);

            int actionNeeded = 16;
            // Operation 16 is built here from this bulb's warm/cool and intensity values; every
            // other type goes to the parent.
            if (operationType == actionNeeded) {

                return sendWithListener(isWithAck, operationListener);

            } else {

                return super.doOperation(context, operationType, isWithAck, operationListener);
            }

        } else {
            int retunedErrorCode = 100;
            WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
            wiSeMeshStatus.setStatusCode(retunedErrorCode);
            wiSeMeshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return wiSeMeshStatus;
        }
    }


    /**
     * Overrides the parent class and provides the same functionality as super.doOperation(),
     * but on operation type 16 it sends the warm/cool and intensity values of this bulb.
     *
     * @see WiSeMeshDeviceV2#doOperation(Context, int, boolean, WiSeDeviceOperationCallBack)
     */
    @Override
    public int doOperation(Context context, int operationType, boolean isWithAck, WiSeDeviceOperationCallBack operationCallback) {
        if (getNetworkInfo() != null) {
            setContext(context);
            Logger.i(logTag8, "Operation called on parent class WiSe Mesh T5 Tube... >" + operationType);

            int actionNeeded = 16;
            if (operationType == actionNeeded) {

                return sendWithCallback(isWithAck, operationCallback);

            } else {

                return super.doOperation(context, operationType, isWithAck, operationCallback);
            }
        }
        // Reached only when network info is missing, because every branch inside the check
        // returns.
        int retunedErrorCode = 100;
        Logger.e(logTag8, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return retunedErrorCode;
    }


    /**
     * Private method to create the operation data and hand it to the provided response receiver.
     *
     * @param isWithAck select whether the packet sent should be with ACK or not.
     * @param callback  a receiver for performed {@code int operation} process.
     * @return the status code of the operation.
     */
    private int sendWithCallback(boolean isWithAck, WiSeDeviceOperationCallBack callback) {

        //Create new operation data to store the action to be performed on the device.
        WiSeOperationData ontificationData = new WiSeOperationData();
        ontificationData.setDevice(this);
        ontificationData.setOperationType(16);
        ontificationData.setIsWithAck(isWithAck);
        // The clamped warm/cool value goes into setWarm, while the intensity goes into
        // setWarmCoolIntensity; keep this pairing in step with sendWithListener.
        int warmCoolValue = getWarmCoolIntensity();
        ontificationData.setWarm(warmCoolValue);

        int intensityValue = getIntensity();
        ontificationData.setWarmCoolIntensity(intensityValue);

        //Start the operation
        int statusCode = operateDevice(ontificationData, callback);
        return statusCode;
    }

    /**
     * Private method to create the operation data and hand it to the provided response receiver.
     *
     * @param withAck Select whether the packet sent should be with ACK or not.
     * @param wiseOperationListener    a receiver for performed {@code int operation} process.
     * @return the status of the operation.
     */
    private WiSeMeshStatus sendWithListener(boolean withAck, WiSeOperationListener wiseOperationListener) {

        //Create new operation data to store the action to be performed on the device.
        WiSeOperationData wiseOperationData = new WiSeOperationData();
        wiseOperationData.setDevice(this);
        wiseOperationData.setOperationType(16);
        wiseOperationData.setIsWithAck(withAck);

        // Same field pairing as sendWithCallback: warm/cool into setWarm, intensity into
        // setWarmCoolIntensity.
        int warmCoolValue = getWarmCoolIntensity();
        wiseOperationData.setWarm(warmCoolValue);

        int intensityValue = getIntensity();
        wiseOperationData.setWarmCoolIntensity(intensityValue);

        //Start the operation
        WiSeMeshStatus operationStatusWithListener = operateDevice(wiseOperationData, wiseOperationListener);
        return operationStatusWithListener;
    }

//------------- Parcelable implementation methods ---------------

    /**
     * A {@link Parcel} based constructor to re initialize the fields of {@link WiseMeshTwoToneBulb}
     * with desired parcel data feeds.
     *
     * @param in a {@link Parcel} object to feed the current object class with amount of data,
     *           available from it.
     */
    protected WiseMeshTwoToneBulb(Parcel in) {
        // Read order must match writeToParcel: parent data, tag, intensity, then warm/cool.
        super(in);
        logTag8 = in.readString();
        intensity = in.readInt();
        warmCoolIntensity = in.readInt();
    }

    /**
     * Default un parameterized constructor executor only for creation purpose.
     */
    public WiseMeshTwoToneBulb() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Method to enable the sending of current device structure into a {@link Parcel}.
     *
     * @param dest  - The Parcel in which the object should be written.
     * @param flags - Additional flags about how the object should be written. May be 0 or
     *              PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor exactly, or the fields after the parent
        // data are read into the wrong members.
        super.writeToParcel(dest, flags);
        dest.writeString(logTag8);
        dest.writeInt(intensity);
        dest.writeInt(warmCoolIntensity);

    }

    /**
     * A Final implementation of the parcelable creator abstract method.
     */
    public static final Creator<WiseMeshTwoToneBulb> CREATOR = new Creator<WiseMeshTwoToneBulb>() {
        @Override
        public WiseMeshTwoToneBulb createFromParcel(Parcel source) {
            return parcelToDevice(source);
        }

        @Override
        public WiseMeshTwoToneBulb[] newArray(int size) {
            return arrayOfSize(size);
        }

        public WiseMeshTwoToneBulb[] arrayOfSize(int size) {
            return new WiseMeshTwoToneBulb[size];
        }

        public WiseMeshTwoToneBulb parcelToDevice(Parcel source) {
            return new WiseMeshTwoToneBulb(source);
        }
    };
}
