/*
 * Holds AltBeacon-style beacon fields on top of the mesh beacon base class: ad type, manufacturer
 * id, beacon code, id bytes, a calibration value and a reserved manufacturer value. The UUID
 * getter pads short ids to 20 bytes, and validate reads every field through its getter and gathers
 * all problems into one status.
 */
package com.evrabex.wiseconnect.beacon;

import android.text.TextUtils;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * Alt Beacon data of a WiSe mesh beacon.
 */


public class WiSeAltBeacon extends WiSeMeshBeacon {
    final String tag = this.getClass().getSimpleName();
    /**
     * validate treats -1 as an invalid ad type; a new instance starts at 0.
     */
    int adType;
    byte[] manfactureId;
    byte[] beaconCode;
    byte[] altBeaconUUID;
    int calibrateValue;
    int manfuctureReserved;


    public WiSeAltBeacon() {
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public byte[] getManfactureId() {
        return manfactureId;
    }

    public void setManfactureId(byte[] manfactureId) {
        this.manfactureId = manfactureId;
    }

    public byte[] getBeaconCode() {
        return beaconCode;
    }

    public void setBeaconCode(byte[] beaconCode) {
        this.beaconCode = beaconCode;
    }

    /**
     * Returns the UUID, padded with zeros to 20 bytes when it is shorter.
     */
    public byte[] getAltBeaconUUID() {
        // Null and arrays of 20 or more bytes are returned as stored, not copied. A shorter array
        // is copied into a new zero-filled 20-byte array, so 16 bytes come back as those 16
        // followed by 4 zeros. The stored field itself is left unchanged.
        byte[] tempUUID = null;
        if (altBeaconUUID != null && altBeaconUUID.length < 20) {
            tempUUID = new byte[20];
            for (int index = 0; index < altBeaconUUID.length; index++) {
                tempUUID[index] = altBeaconUUID[index];
            }
            return tempUUID;
        }
        return altBeaconUUID;
    }

    public void setAltBeaconUUID(byte[] altBeaconUUID) {
        this.altBeaconUUID = altBeaconUUID;
    }

    public int getCalibrateValue() {
        return calibrateValue;
    }

    public void setCalibrateValue(int calibrateValue) {
        this.calibrateValue = calibrateValue;
    }

    public int getManfuctureReserved() {
        return manfuctureReserved;
    }

    public void setManfuctureReserved(int manfuctureReserved) {
        this.manfuctureReserved = manfuctureReserved;
    }

    /**
     * This will validate the Beacon data.
     *
     * @return : status of the validation
     */
    public WiSeMeshStatus validate() {
        // Every check runs and appends to the same message, so several problems are reported
        // together. Only the ad-type text lacks the leading separator, so a valid ad type with a
        // null beacon code gives " | Invalid beacon code".
        String invalidMessage = "";
        if (this.getAdType() == -1) {
            invalidMessage = "Invalid ad type";
        }
        // Arrays of 0 or 1 byte fail this check just as null does.
        if (this.getManfactureId() == null || this.getManfactureId().length <=1) {
            invalidMessage += " | Invalid manufacture id";

        }
        if (this.getBeaconCode() == null || this.getBeaconCode().length <=1) {
            invalidMessage += " | Invalid beacon code";
        }
        // This goes through the padding getter, so any non-null UUID comes back with at least 20
        // bytes and only null is reported here.
        if (this.getAltBeaconUUID() == null || this.getAltBeaconUUID().length <= 5) {
            invalidMessage += " | Invalid beacon id id";
        }

        WiSeMeshStatus status = new WiSeMeshStatus();
        // An empty message means every check passed and gives code 0; otherwise the code is 3005
        // with the joined message, which is also logged as an error.
        if (TextUtils.isEmpty(invalidMessage)) {
            status.setStatusCode(0);
            status.setStatusMessage("Valid beacon");
        } else {
            status.setStatusCode(3005);
            status.setStatusMessage(invalidMessage);

            Logger.e(tag, invalidMessage);
        }

        return status;
    }
}
