package com.evrabex.wiseconnect.utility;

import android.text.TextUtils;

import com.evrabex.wiseconnect.WiseNetworkInfo;

import java.util.Random;

/**
 * class containing validation methods used by APIs of WiSeConnectSdk
 */

public class MeshBaseValidator {
    /**
     * This upper bound is applied only in isValidGroupId. isValidDeviceId checks bytes and sign
     * but not this maximum.
     */
    public static final int MAX_WISE_DEVICE_ID = 4096;
    public static final int MIN_WISE_DEVICE_ID = 0;
    /**
     * Version thresholds are public mutable statics. Changing them at runtime changes every later
     * pairing-capability check.
     */
    public static String comparisonSoftwareVersionCsr = "1.3.0";
    public static String comparisonSoftwareVersionSensor = "0.3.0";
    public static String comparisonHardwareVersion = "0.0.0";
    public static String comparisonSoftwareVersionTlink = "2.0.0";

    static String logTag = "WiSe SDK : MeshBaseValidator";


    /*
    check if mesh device id is valid or not , no validation needed if device id is 0
     */
    public static boolean isValidDeviceId(int deviceId) {

        // Zero bypasses the byte checks entirely and counts as valid, meaning no id has been
        // assigned yet.
        if (deviceId == MIN_WISE_DEVICE_ID){
            return true;
        }
        // converting device id to byte array
        byte[] deviceIdBytes = ByteUtility.convertLongToByteArray(deviceId, 2);
        // checking the valid range of device id
        if (deviceId > 0 && (deviceIdBytes[0] & 0xff) != 255 && (deviceIdBytes[0] & 0xff) != 128 &&
                (deviceIdBytes[1] & 0xff) != 0 && (deviceIdBytes[1] & 0xff) != 255 && (deviceIdBytes[1] & 0xff) != 128

                &&  (deviceIdBytes[1] & 0xff) != 0)
        {

            return true;
        } else {
            Logger.e(logTag, "INVALID DEVICE ID||INVALID DEVICE ID||INVALID DEVICE ID||" + deviceId);

            return false;
        }
    }
    /**
     * Same byte rules as isValidDeviceId, but without the zero shortcut. Zero fails here because
     * the sign check requires deviceId > 0.
     */
    public static boolean isValidChildDeviceId(int deviceId) {

        // converting device id to byte array
        byte[] deviceIdBytes = ByteUtility.convertLongToByteArray(deviceId, 2);
        // checking the valid range of device id
        if (deviceId > 0 && (deviceIdBytes[0] & 0xff) != 255 && (deviceIdBytes[0] & 0xff) != 128 &&
                (deviceIdBytes[1] & 0xff) != 0 && (deviceIdBytes[1] & 0xff) != 255 && (deviceIdBytes[1] & 0xff) != 128

                &&  (deviceIdBytes[1] & 0xff) != 0)
        {

            return true;
        } else {
            Logger.e(logTag, "INVALID DEVICE ID||INVALID DEVICE ID||INVALID DEVICE ID||" + deviceId);

            return false;
        }
    }

    /*
    used to find the line number of a log.
     */

    public static int getLineNumber() {
        // Index 3 skips the getStackTrace frame, this method's own frame and the immediate caller,
        // so it reports the caller's caller. It depends on frame layout, so wrapping this call in
        // another helper shifts the result by one.
        return Thread.currentThread().getStackTrace()[3].getLineNumber();
    }


    public static boolean isNewFirmWare(String softwareVersion, String VersionToCompare) {

        // Versions are compared part by part through versionCompare. A result greater than -1
        // means equal or later.
        if (versionCompare(softwareVersion, VersionToCompare) > -1) {
            return true;
        }
        return false;
    }

    public static boolean isTlinkHardmWare(String hardWareVersion) {
        int hardwareVersionToCompare = 0;
        try {
            // The string must have at least three dot-separated parts, or the major stays 0. For
            // example, "2.1.0" gives 2, while "2.1" gives 0.
            String hardWareVersionArrHardware[] = hardWareVersion.split("\\.");
            if (hardWareVersionArrHardware != null && hardWareVersionArrHardware.length > 2) {
                // A null input or a non-numeric first part throws inside the try block and is
                // swallowed, leaving 0, so the method returns false.
                hardwareVersionToCompare = hardwareVersionToCompare + Integer.parseInt(hardWareVersionArrHardware[0]);
            }
        } catch (Exception ex) {
        }
        //hardwareVersionToCompare==2 : TLink Hard ware
               /* 2.x.x Tlink H/W
                1.x.x CSR H/W
                8 - Dali H/W*/
        if (hardwareVersionToCompare == 2) {
            return true;
        } else {
            return false;
        }

    }
    public static boolean isDaliHardWare(String hardWareVersion) {
        int hardwareVersionToCompare = 0;
        try {
            // This uses the same parse as isTlinkHardmWare. Only a leading part of exactly 8 with
            // three or more parts matches.
            String hardWareVersionArrHardware[] = hardWareVersion.split("\\.");
            if (hardWareVersionArrHardware != null && hardWareVersionArrHardware.length > 2) {
                hardwareVersionToCompare = hardwareVersionToCompare + Integer.parseInt(hardWareVersionArrHardware[0]);
            }
        } catch (Exception ex) {
        }
        //hardwareVersionToCompare==8 : Dali Hard ware
               /* 2.x.x Tlink H/W
                1.x.x CSR H/W
                8 - Dali H/W*/
        if (hardwareVersionToCompare == 8) {
            return true;
        } else {
            return false;
        }

    }


    public static boolean isSecurePairable(String softwareVersion, String hardWareVersion, int deviceTypeId) {
        // Missing version information is treated as pairable, so callers get true for null or
        // empty strings.
        if (TextUtils.isEmpty(softwareVersion) || TextUtils.isEmpty(hardWareVersion)) {
            return true;
        }
        boolean isValid = false;


        // Every branch compares through versionCompare.
        if (isTlinkHardmWare(hardWareVersion)) {
            if (versionCompare(softwareVersion, MeshBaseValidator.comparisonSoftwareVersionTlink) >= 0) {
                isValid = true;
            }
        } else {
            if (WiSeDeviceType.isSensor(deviceTypeId) || WiSeDeviceType.isShutterLDR(deviceTypeId) ||
                    WiSeDeviceType.isShutterRemote(deviceTypeId)) {
                // This branch covers sensor and shutter types. They use their own lower threshold
                // instead of the CSR one.
                if (versionCompare(softwareVersion, MeshBaseValidator.comparisonSoftwareVersionSensor) >= 0) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            } else {
                if (versionCompare(softwareVersion, MeshBaseValidator.comparisonSoftwareVersionCsr) > -1) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    public static int getCurrentVersion(String version) {
        return WiSeUtility.getCurrentVersion(version);
    }

    /**
     * Check if a Group Id is a valid Mesh Group ID
     *
     * @param groupId given group id
     * @return true if group id is valid else false
     */
    public static boolean isValidGroupId(int groupId) {

        // Group ids 0 and 127 are accepted before the byte checks, even though 127 would otherwise
        // fail the rule that no byte may be 127.
        if(groupId == 127 || groupId ==0){
            return true;
        }
        // converting group id to byte array
        byte[] groupIdBytes = ByteUtility.convertLongToByteArray(groupId, 2);

        // checking the valid range of group id
        if (groupId > 0 && groupId < MAX_WISE_DEVICE_ID && (groupIdBytes[0] & 0xff) != 255 && (groupIdBytes[0] & 0xff) != 127 && (groupIdBytes[0] & 0xff) != 128

                && (groupIdBytes[1] & 0xff) != 0 && (groupIdBytes[1] & 0xff) != 255 && (groupIdBytes[1] & 0xff) != 127

                && (groupIdBytes[1] & 0xff) != 128 && (groupIdBytes[1] & 0xff) != 0) {
            return true;
        } else {
            Logger.e(logTag, "INVALID GROUP ID||INVALID GROUP ID||INVALID GROUP ID||" + groupId);
            return false;
        }
    }


    /*
    check if network id is valid or not
     */
    public static boolean isValidNetworkId(long networkID) {
        Logger.i(logTag, " NETWORK ID|| NETWORK ID|| NETWORK ID||" + networkID);

        // converting network id to byte array
        byte[] networkidBytes = ByteUtility.convertLongToByteArray(networkID, 2);

        // checking the valid range of network id
        if (networkID >= 0 && (networkidBytes[1] & 0xff) <= 0x7F && (networkidBytes[0] & 0xff) <= 31) {
            return true;
        } else {
            Logger.e(logTag, "INVALID NETWORK ID||INVALID NETWORK ID||INVALID NETWORK ID||");
            return false;
        }
    }

    /*
    check if network key is valid or not.
     */
    public static boolean isValidNetworkKey(byte[] networkKey) {
        // The key must be exactly 16 bytes. A null key fails, and so does any other length.
        if (networkKey != null && networkKey.length == 16) {
            return true;

        } else {
            Logger.e(logTag, "INVALID NETWORK KEY||INVALID NETWORK KEY||INVALID NETWORK KEY||");

            return false;
        }

    }

    /*
    generates and random long value
     */
    public static long getRandomValue() {
        Random random = new Random();
        // nextInt(15000) yields 0 to 14999 inclusive, widened to long. A new Random is built on
        // every call.
        return random.nextInt(15000);
    }

    /*
    check weather wise network info is valid or not
    @Param WiSeNetworkInfo networkInfo   --> network id and key to be validated
     */
    public static boolean isValidNetworkInfo(WiseNetworkInfo networkInfo) {
        WiSeMeshStatus status = validateWiseNetworkInfo(networkInfo);

        if (status.getStatusCode() != ErrorHandler.CALL_SUCCESS) {

            return false;
        }
        return true;
    }

    /*
    validate network id and key of WiSeNetworkInfo object
     */
    public static WiSeMeshStatus validateWiseNetworkInfo(WiseNetworkInfo networkInfo) {
        // Both id and key are checked before returning, so the message can list both failures
        // joined by "||".
        WiSeMeshStatus status = new WiSeMeshStatus();
        String errorMessage = "";
        int statusCode = ErrorHandler.CALL_SUCCESS;
        if (networkInfo == null) {
            status.setStatusCode(ErrorHandler.INVALID_WISE_NETWORK_INFO);
            // errorMessage is still empty at this point, so the message is only the null notice.
            status.setStatusMessage("" + errorMessage + "WiseNetworkInfo should not be null");
            return status;
        }

        if (!isValidNetworkId(networkInfo.getNetworkId())) {
            errorMessage = errorMessage + "|| WiseNetworkInfo Network Id is invalid ";
            statusCode = ErrorHandler.INVALID_WISE_NETWORK_INFO;
        }


        if (!isValidNetworkKey(networkInfo.getNetworkKey())) {
            errorMessage = errorMessage + "|| WiseNetworkInfo Network Key is invalid ";
            statusCode = ErrorHandler.INVALID_WISE_NETWORK_INFO;
        }

        if (statusCode != ErrorHandler.CALL_SUCCESS) {
            // Any failure collapses to INVALID_WISE_NETWORK_INFO, and the message tells which part
            // failed.
            status.setStatusCode(ErrorHandler.INVALID_WISE_NETWORK_INFO);
            status.setStatusMessage("" + errorMessage);
            return status;
        }

        status.setStatusCode(ErrorHandler.CALL_SUCCESS);
        status.setStatusMessage("" + "Valid WiseNetworkInfo");
        return status;
    }

    public static int versionCompare(String version1, String version2) {

        // This delegates to WiSeUtility.versionCompare.
        int retVal = WiSeUtility.versionCompare(version1, version2);
        return retVal;
    }
}
