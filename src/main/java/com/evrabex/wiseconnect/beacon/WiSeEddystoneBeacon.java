/*
 * Holds the Eddystone fields of a mesh beacon (namespace id, instance id, calibrated value and
 * reserved bytes) on top of the base mesh beacon, and returns fixed frame constants such as
 * service type, service identifier, content length, service data length and frame type. validate
 * checks that both id arrays are set and reports the result as a status object.
 */
package com.evrabex.wiseconnect.beacon;

import android.text.TextUtils;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This class contains the properties of the MESH Eddystone Beacon.
 * Beacon Information in Eddystone Format
 */
public class WiSeEddystoneBeacon extends WiSeMeshBeacon {

    /**
     * Uses the runtime class name, so a subclass such as the URL beacon logs under its own name.
     */
    final String logTag2 = this.getClass().getSimpleName();

    int calibratedValue;
    byte instanceId[];
    byte nameSpaceId[];
    byte rfu[];

    public byte[] getRfu() {
        return rfu;
    }

    public void setRfu(byte[] rfu) {
        this.rfu = rfu;
    }

    public int getServiceType() {
        return 0x03;
    }

    //Beacon Eddystone ID
    public byte[] getEddystoneId() {
        // A new array is built on each call, so a caller that changes the returned bytes does not
        // affect later calls.
        return new byte[]{(byte) 0xFE, (byte) 0xAA};
    }

    public int getContentLength() {
        return 23;
    }

    public int getServiceData() {
        return 22;
    }

    public int getFrameType() {
        return 0;
    }

    public int getCalibratedValue() {
        return calibratedValue;
    }

    public void setCalibratedValue(int calibratedValue) {
        this.calibratedValue = calibratedValue;
    }

    public byte[] getNameSpaceId() {
        return nameSpaceId;
    }

    public void setNameSpaceId(byte[] nameSpaceId) {
        this.nameSpaceId = nameSpaceId;
    }

    public byte[] getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(byte[] instanceId) {
        this.instanceId = instanceId;
    }

    public WiSeMeshStatus validate() {
        String statusMessage = "";

        if (getNameSpaceId() == null) {
            statusMessage = "Invalid name space id";
        }

        if (getInstanceId() == null) {
            // Messages are joined, so with both ids null the text is "Invalid name space id |
            // Invalid instance id"; with only the instance id null it starts with " | ".
            statusMessage = statusMessage + " | Invalid instance id";
        }

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        if (TextUtils.isEmpty(statusMessage)) {
            wiSeMeshStatus.setStatusCode(0);
            wiSeMeshStatus.setStatusMessage("Valid beacon");
        } else {
            // Any failed check gives code 3005; a valid beacon gives 0.
            wiSeMeshStatus.setStatusCode(3005);
            wiSeMeshStatus.setStatusMessage(statusMessage);
            Logger.e(logTag2, statusMessage);
        }

        return wiSeMeshStatus;
    }
}
