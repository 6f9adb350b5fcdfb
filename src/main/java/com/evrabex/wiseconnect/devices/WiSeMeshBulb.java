/*
 * Represents a mesh bulb that routes operations in one of two ways depending on its device type.
 * For type 1025, each listener-style call is wrapped in a WiSeOperationData with packet version
 * code 20140417 and sent through the parent's operateDevice. Other types, and every int-returning
 * call, go to the parent's doOperation. Both four-argument forms check network info first, while
 * the three-argument forms set the context and delegate. The log tag is carried through Parcel
 * after the parent's fields.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

public class WiSeMeshBulb extends WiSeMeshDeviceV2 implements Parcelable {
    String logTag = "WiSe SDK: WiSeMeshBulb";

    /**
     * For type 1025 this builds the operation data itself, with isWithAck false, and goes straight
     * to operateDevice without the network-info check made by the four-argument form. Other types
     * delegate to that form with isWithAck false.
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int mOperation, WiSeOperationListener mCallbak) {
        this.setContext(mContext);
        if(getDeviceType()==1025)
        {
            WiSeOperationData operationData = new WiSeOperationData();
            operationData.setOperationPacketVersionCode(20140417);
            operationData.setDevice(this);
            operationData.setOperationType(mOperation);
            operationData.setIsWithAck(false);
            return super.operateDevice(operationData, mCallbak);
        }
        else {
            return doOperation(mContext, mOperation, false, mCallbak);
        }
    }

    @Override
    public int doOperation(Context mContext, int mOperation, WiSeDeviceOperationCallBack mCallbak) {
        this.setContext(mContext);
        return doOperation(mContext, mOperation, false, mCallbak);
    }

    /**
     * Returns status 100 when no network info is set. Type 1025 is packaged with the caller's ack
     * flag and sent through operateDevice, while every other type goes to the parent's
     * doOperation.
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeOperationListener mCallbak) {
        if (getNetworkInfo() != null) {
            this.setContext(mContext);
            Logger.i(logTag,"Operation called on parent class WiSeMeshBulb... >"+mOperation);

            if(getDeviceType()==1025)
            {
                WiSeOperationData operationData = new WiSeOperationData();
                operationData.setOperationPacketVersionCode(20140417);
                operationData.setDevice(this);
                operationData.setOperationType(mOperation);
                operationData.setIsWithAck(isWithAck);

                return super.operateDevice(operationData, mCallbak);
            }
            else {
                return super.doOperation(mContext, mOperation, isWithAck, mCallbak);
            }
        } else {
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * Returns 100 when no network info is set; otherwise the parent handles the call with no
     * type-based branch.
     */
    @Override
    public int doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeDeviceOperationCallBack mCallbak) {
        if (getNetworkInfo() != null) {
            this.setContext(mContext);
            Logger.i(logTag,"Operation called on parent class WiSeMeshBulb... >"+mOperation);
            return super.doOperation(mContext, mOperation, isWithAck, mCallbak);
        } else {
            Logger.e(logTag,"IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return 100;
        }
    }

    public WiSeMeshBulb() {
    }

    /**
     * The log tag string is read after the parent's fields, matching the order used by
     * writeToParcel, so a parceled bulb keeps its tag.
     */
    protected WiSeMeshBulb(Parcel in) {
        super(in);
        this.logTag = in.readString();
    }

    public static final Parcelable.Creator<WiSeMeshBulb> CREATOR = new Parcelable.Creator<WiSeMeshBulb>() {
        public WiSeMeshBulb createFromParcel(Parcel source) {
            return new WiSeMeshBulb(source);
        }

        public WiSeMeshBulb[] newArray(int size) {
            return new WiSeMeshBulb[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.logTag);
    }
}
