/*
 * Models a T5 tube light as a WiSeMeshDeviceV2 with one white intensity value kept within 0–255.
 * Both doOperation entry points without an acknowledgement flag pass false, and the four-argument
 * overloads check network info before doing anything else. Operation 14 is built locally by
 * sendIntensity into a type-14 packet carrying getIntensity(). Every other operation is passed to
 * the parent. When network info is missing, the callback path returns 100 and the listener path
 * returns a status with code 100. Parcelling appends the log tag and then the intensity after the
 * parent's fields.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This <code>WiSeMeshT5Tube</code> class holds the properties of Mesh T5 Tube light
 * and provide functionality of calling various Device operations from outside application owner.
 *
 */

public class WiSeMeshT5Tube extends WiSeMeshDeviceV2 implements Parcelable {

    String logTag10 = "WiSe SDK: WiSeMeshT5Tube";
    /**
     * Starts at 0, so an intensity packet sent before setIntensity carries 0.
     */
    int intensity = 0;

    /**
     * Returns intensity of white.
     * Sent when <code>doOperation</code> is called with the T5 colour operation (14).
     */
    public int getIntensity() { return this.intensity; }

    /**
     * Set intensity property.
     *
     * @param intensity the value between 0 to 255.
     */
    public void setIntensity(int intensity) {

        // Clamps instead of rejecting, e.g. -10 is stored as 0.
        if(intensity < 0)
            intensity = 0;
        // e.g. 300 is stored as 255.
        if(intensity > 255)
            intensity = 255;

        this.intensity = intensity;
    }


    @Override
    @Deprecated
    public int doOperation(Context context, int operation, WiSeDeviceOperationCallBack cb) {
        // Acknowledgement defaults to off for this entry point.
        return this.doOperation(context, operation, false, cb);
    }

    @Override
    public WiSeMeshStatus doOperation(Context context, int operation, WiSeOperationListener listener) {
            return this.doOperation(context, operation, false, listener);
    }


    @Override
    @Deprecated
    public int doOperation(Context context, int operation, boolean iswithResp, WiSeDeviceOperationCallBack cb) {
        // The context is stored only once network info is confirmed, so an uninitialised call
        // leaves it unchanged.
        if (getNetworkInfo() != null) {
            this.setContext(context);
            Logger.i(logTag10, "Operation called on parent class WiSe Mesh T5 Tube... >" + operation);

            // Only operation 14 is handled here; every other code falls through to the parent's
            // handling.
            if(operation == 14)
                return sendIntensity(iswithResp, cb);
            else
                return super.doOperation(context, operation, iswithResp, cb);
        } else {

            Logger.e(logTag10, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");

            // The callback API signals the uninitialised case with the plain value 100.
            return 100;
        }

    }

    @Override
    public WiSeMeshStatus doOperation(Context context, int operation, boolean iswithResp, WiSeOperationListener listener) {
        if (getNetworkInfo() != null) {
            this.setContext(context);
            Logger.i(logTag10, "Operation called on parent class WiSe Mesh T5 Tube... >" + operation);

            // Same routing as the callback overload, but results come back as WiSeMeshStatus.
            if(operation == 14)
                return sendIntensity(iswithResp, listener);
            else
                return super.doOperation(context, operation, iswithResp, listener);
        } else {
            // Status code 100 and this message match the other device classes' uninitialised
            // response.
            WiSeMeshStatus meshStatus=new WiSeMeshStatus();
            meshStatus.setStatusCode(100);
            meshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return meshStatus;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> int  sendIntensity(boolean iswithResp, WiSeDeviceOperationCallBack cb) {
        WiSeOperationData wiSeOperationData = new WiSeOperationData();
        wiSeOperationData.setDevice(this);
        wiSeOperationData.setOperationType(14);
        wiSeOperationData.setIsWithAck(iswithResp);
        // The current stored intensity, within 0–255, goes into the packet.
        wiSeOperationData.setIntensity(getIntensity());
        Logger.i(logTag10, "Operation DATA ==== > :" + wiSeOperationData.getIntensity());
        // The int result is the status reported by operateDevice for the type-14 packet.
        return this.operateDevice(wiSeOperationData, cb);
    }

    @SuppressWarnings("unchecked")
    private <T> WiSeMeshStatus  sendIntensity(boolean iswithResp, WiSeOperationListener listener) {
        WiSeOperationData wiSeOperationData = new WiSeOperationData();
        wiSeOperationData.setDevice(this);
        wiSeOperationData.setOperationType(14);
        wiSeOperationData.setIsWithAck(iswithResp);
        wiSeOperationData.setIntensity(getIntensity());
        Logger.i(logTag10, "Operation DATA ==== > :" + wiSeOperationData.getIntensity());
        // Returns the parent's status object for the type-14 packet without changing it.
        return this.operateDevice(wiSeOperationData, listener);
    }

    public WiSeMeshT5Tube() {
    }

    /**
     * <code>WiSeMeshT5Tube</code> Creator Constructor.
     */
    public WiSeMeshT5Tube(Parcel in) {
        // The read order must match writeToParcel: parent fields, then the log tag, then the
        // intensity.
        super(in);
        logTag10 = in.readString();
        intensity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        // The log tag is written before the intensity, so both sides must keep this order.
        dest.writeString(logTag10);
        dest.writeInt(intensity);
    }


    /**
     * The Creator rebuilds instances through the Parcel constructor so that the field order stays
     * consistent.
     */
    public static final Parcelable.Creator<WiSeMeshT5Tube> CREATOR
            = new Parcelable.Creator<WiSeMeshT5Tube>() {
        public WiSeMeshT5Tube createFromParcel(Parcel in) {
            return new WiSeMeshT5Tube(in);
        }

        public WiSeMeshT5Tube[] newArray(int size) {
            return new WiSeMeshT5Tube[size];
        }
    };
}
