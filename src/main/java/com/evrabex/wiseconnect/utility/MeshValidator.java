/*
 * Checks mesh devices, groups, beacons, tags, operations and schedules before use and returns a
 * numeric code, either bare or wrapped in a status or error object, with 0 meaning valid. The
 * field checks for devices, groups, plain beacons and tags all run in turn. Each failing check
 * appends a "|| ..." fragment to the message and overwrites the code, so the message lists every
 * failure while the last failing check sets the code. Operation and schedule validators check
 * their own fields first and then pass the attached device or group to the matching validator,
 * whose code becomes their result. Beacon validation dispatches on the runtime subclass.
 * isManufactureSpecificData tests a raw scan record against the manufacturer ids held by
 * WiSeConnect.
 */
package com.evrabex.wiseconnect.utility;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.group.WiSeGroupOperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.schedule.WiseSchedulerData;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;

public class MeshValidator extends MeshBaseValidator {
    private static final String logTag19 = "WiSe SDK : " + MeshValidator.class.getSimpleName();

    /**
     * A null device returns 3004 with only the null message. Otherwise each check runs in turn,
     * and the device id is checked only when the device has no parent device. The network info
     * check runs last, so its 107 replaces any earlier 3004. For example, a type id of -1 plus bad
     * network info gives code 107, and the message carries both fragments.
     */
    public static WiSeMeshStatus validateWiSeMeshDevice(WiSeMeshDevice wiSeMeshDevice) {

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        int errorCode = 0;
        String errorMessage = "";

        if (wiSeMeshDevice == null) {
            errorMessage = "WiSeMeshDevice should not be null";
            errorCode = 3004;

            wiSeMeshStatus.setStatusCode(errorCode);
            wiSeMeshStatus.setStatusMessage(errorMessage);

            return wiSeMeshStatus;
        }

        if (wiSeMeshDevice.getDeviceType() == -1) {
            errorMessage += "|| WiSeMeshDevice Type Id is invalid ";
            errorCode = 3004;
        }

        long sequenceNumber = wiSeMeshDevice.getSequenceNumber();
        if (sequenceNumber <= 0 && sequenceNumber > StaticValues.MAX_VALUE_OF_SEQUENCE_NUMBER) {
            errorMessage += "|| WiSeMeshDevice Sequence Number is invalid ";
            errorCode = 3004;
        }

        if (wiSeMeshDevice.getParentDevice() == null) {
            if (!isValidDeviceId(wiSeMeshDevice.getDeviceId())) {
                errorMessage += "|| WiSe device id is invalid";
                errorCode = 3004;
            }
        }

        if (!isValidNetworkInfo(wiSeMeshDevice.getNetworkInfo())) {
            errorMessage += "|| WiSe device network info invalid";
            errorCode = 107;
        }

        if (errorCode != 0) {
            wiSeMeshStatus.setStatusCode(errorCode);
            wiSeMeshStatus.setStatusMessage(errorMessage);
        } else {
            wiSeMeshStatus.setStatusCode(errorCode);
            wiSeMeshStatus.setStatusMessage("Valid WiSeMeshDevice");
        }

        return wiSeMeshStatus;
    }

    /**
     * Deprecated wrapper that drops the message and returns only the status code from
     * validateWiSeMeshDevice.
     */
    @Deprecated
    public static int validateWiSeDevice(WiSeMeshDevice wiSeMeshDevice) {
        WiSeMeshStatus wiSeMeshStatus = validateWiSeMeshDevice(wiSeMeshDevice);
        return wiSeMeshStatus.getStatusCode();
    }

    /**
     * Deprecated wrapper that returns only the status code from validateWiSeMeshGroup.
     */
    @Deprecated
    public static int validateWiSeGroup(WiSeMeshGroup wiSeMeshGroup) {
        WiSeMeshStatus wiSeMeshStatus = validateWiSeMeshGroup(wiSeMeshGroup);
        return wiSeMeshStatus.getStatusCode();
    }

    /**
     * A null group is logged and returns 3501. Sequence number and group id failures append to the
     * message with code 3501. The network check from MeshBaseValidator sets 107 but adds nothing
     * to the message, so a group whose only failure is its network info comes back as 107 with an
     * empty message.
     */
    public static WiSeMeshStatus validateWiSeMeshGroup(WiSeMeshGroup wiSeMeshGroup) {
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        int errorCode = 0;
        String errorMessage = "";

        if (wiSeMeshGroup == null) {
            errorMessage = "WiSeMeshGroup should not be null";
            errorCode = 3501;

            Logger.e(logTag19, errorMessage);
            wiSeMeshStatus.setStatusCode(errorCode);
            wiSeMeshStatus.setStatusMessage(errorMessage);
            return wiSeMeshStatus;
        }

        long sequenceNumber = wiSeMeshGroup.getSequenceNumber();
        if (sequenceNumber <= 0 && sequenceNumber > StaticValues.MAX_VALUE_OF_SEQUENCE_NUMBER) {
            errorMessage += "|| WiSeMeshGroup Sequence Number is invalid ";
            errorCode = 3501;
        }

        if (!isValidGroupId(wiSeMeshGroup.getGroupId())) {
            errorMessage += "|| WiSeMeshGroup Short id is invalid";
            errorCode = 3501;
        }


        WiSeMeshStatus wiseNetworkValidation = MeshBaseValidator.validateWiseNetworkInfo(wiSeMeshGroup.getNetworkInfo());

        if (wiseNetworkValidation.getStatusCode() != 0) {

            errorCode = 107;
        }


        // Failures are logged and returned here. The lines after the else run only on success,
        // with errorCode still 0.
        if (errorCode != 0) {
            Logger.e(logTag19, errorMessage);
            wiSeMeshStatus.setStatusMessage(errorMessage);
            wiSeMeshStatus.setStatusCode(errorCode);
            return wiSeMeshStatus;
        } else {
            wiSeMeshStatus.setStatusMessage("Valid WiSeMeshGroup.");

        }
        wiSeMeshStatus.setStatusCode(errorCode);

        return wiSeMeshStatus;
    }


    /**
     * Each of the three beacon subclasses delegates to its own validate() and returns that code.
     * The Eddystone URL test comes first, so an object matching more than one branch uses the
     * first one it matches. A null argument fails every instanceof test and reaches the else
     * branch, where it returns 3004.
     */
    public static int validateWiSeBeaconData(WiSeBeaconData wiSeBeaconData) {

        if (wiSeBeaconData instanceof WiSeEddystoneUrlBeacon) {

            WiSeMeshStatus status = ((WiSeEddystoneUrlBeacon) wiSeBeaconData).validate();

            return status.getStatusCode();

        } else if (wiSeBeaconData instanceof WiSeEddystoneBeacon) {

            WiSeMeshStatus status = ((WiSeEddystoneBeacon) wiSeBeaconData).validate();

            return status.getStatusCode();

        } else if (wiSeBeaconData instanceof WiSeAltBeacon) {

            WiSeMeshStatus status = ((WiSeAltBeacon) wiSeBeaconData).validate();

            return status.getStatusCode();

        } else {

            int errorCode = 0;
            String errorMessage = "";

            if (wiSeBeaconData == null) {
                errorMessage = "WiSeBeaconData should not be null.";
                errorCode = 3004;

                Logger.e(logTag19, errorMessage);
                return errorCode;
            }

            // The UUID must be exactly 16 bytes, and major and minor exactly 2 bytes each. A null
            // array fails the same way as a wrong length.
            if (wiSeBeaconData.getUuid() == null || wiSeBeaconData.getUuid().length != 16) {
                errorMessage += "|| WiSeBeaconData UUID is invalid ";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getMajor() == null || wiSeBeaconData.getMajor().length != 2) {
                errorMessage += "|| WiSeBeaconData major data is invalid ";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getMinor() == null || wiSeBeaconData.getMinor().length != 2) {
                errorMessage += "|| WiSeBeaconData minor data is invalid ";
                errorCode = 3005;
            }

            // Both ranges are inclusive. For example, an interval of 0 or 601 fails, while 1 and
            // 600 pass.
            if (wiSeBeaconData.getTxPowerLevel() < 1 || wiSeBeaconData.getTxPowerLevel() > 7) {
                errorMessage += "|| WiSeBeaconData Tx Power Level  is invalid (It should be in between 1 and 7)";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getInterval() < 1 || wiSeBeaconData.getInterval() > 600) {
                errorMessage += "|| WiSeBeaconData Interval is invalid (It should be in between 1 and 600)";
                errorCode = 3005;
            }

            // The first three prefix bytes are read, so the prefix must hold at least three. The
            // check passes when the bytes match either of two fixed three-byte patterns. Bytes are
            // signed in Java, so the first byte is masked with 0xFF before it is compared with
            // 0x97. Unmasked, that byte would read as -105, which never equals 151.
            byte[] prefixBytes = wiSeBeaconData.getPrefix();
            if ((prefixBytes[0] != 0x4C || prefixBytes[1] != 0x00 || prefixBytes[2] != 0x02) && ((0xFF & prefixBytes[0]) != 0x97 || prefixBytes[1] != 0x01 || prefixBytes[2] != 0x07)) {
                errorMessage += "|| WiSeBeaconData prefix is invalid ";
                errorCode = 3005;
            }

            if (errorCode != 0) {

                Logger.e(logTag19, errorMessage);
            }

            return errorCode;
        }

    }

    /**
     * Runs the same field checks as the WiSeBeaconData overload, without the prefix check. The
     * three beacon subclasses return 0 here without any checks.
     */
    public static int validateWiSeBeaconData(WiSeMeshBeacon wiSeBeaconData) {

        if (wiSeBeaconData instanceof WiSeEddystoneUrlBeacon) {

            return 0;

        } else if (wiSeBeaconData instanceof WiSeEddystoneBeacon) {

            return 0;

        } else if (wiSeBeaconData instanceof WiSeAltBeacon) {

            return 0;

        } else {

            int errorCode = 0;
            String errorMessage = "";

            if (wiSeBeaconData == null) {
                errorMessage = "WiSeBeaconData should not be null.";
                errorCode = 3004;

                Logger.e(logTag19, errorMessage);
                return errorCode;
            }

            if (wiSeBeaconData.getUuid() == null || wiSeBeaconData.getUuid().length != 16) {
                errorMessage += "|| WiSeBeaconData UUID is invalid ";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getMajor() == null || wiSeBeaconData.getMajor().length != 2) {
                errorMessage += "|| WiSeBeaconData major data is invalid ";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getMinor() == null || wiSeBeaconData.getMinor().length != 2) {
                errorMessage += "|| WiSeBeaconData minor data is invalid ";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getTxPowerLevel() < 1 || wiSeBeaconData.getTxPowerLevel() > 7) {
                errorMessage += "|| WiSeBeaconData Tx Power Level  is invalid (It should be in between 1 and 7)";
                errorCode = 3005;
            }

            if (wiSeBeaconData.getInterval() < 1 || wiSeBeaconData.getInterval() > 600) {
                errorMessage += "|| WiSeBeaconData Interval is invalid (It should be in between 1 and 600)";
                errorCode = 3005;
            }

            if (errorCode != 0) {

                Logger.e(logTag19, errorMessage);
            }

            return errorCode;
        }

    }


    /**
     * The operation-type error is logged and returned. Otherwise the result comes from validating
     * the attached device.
     */
    public static int validateOperationData(WiSeOperationData wiSeOperationData) {

        int errorCode = 0;
        String errorMessage = "";

        if (wiSeOperationData == null) {
            errorMessage = "WiSeOperationData should not be null";
            errorCode = 801;

            Logger.e(logTag19, errorMessage);
            return errorCode;
        }

        if (wiSeOperationData.getOperationType() == -1) {
            errorMessage = "|| Operation type not supported ";
            errorCode = 801;
        }
        Logger.e(logTag19, errorMessage);
        if (errorCode != 0) {
            return errorCode;
        }
        // Only the device's code is returned: 3004 or 107 on failure, 0 when valid.
        return validateWiSeDevice(wiSeOperationData.getDevice());
    }


    /**
     * A non-null schedule of type 75 or 1103 returns 0 with no checks. Only the first failing
     * field check fills errorMessage, and that code is returned. Otherwise the device check
     * decides the result.
     */
    public static int validateScheduleData(SceneScheduleData wiseScheduleData) {

        // Schedule types 75 and 1103 are not validated further
        if (wiseScheduleData == null
                || (wiseScheduleData.getScheduleType() != 75
                && wiseScheduleData.getScheduleType() != 1103)) {

            int errorCode = 0;
            String errorMessage = "";

            // A null schedule reaches this line through the short-circuited condition above, so
            // getScheduleType is never called on null.
            if (wiseScheduleData == null) {
                errorMessage = "WiSeScheduleData should not be null";
                errorCode = 801;
                Logger.e(logTag19, errorMessage);
                return errorCode;
            }

            // The checks form an else-if chain, so only the first field equal to -1 is reported.
            // For example, a valid id with both recurrence and expiry set to -1 returns 1102.
            if (wiseScheduleData.getScheduleId() == -1) {
                errorMessage = "|| INVALID_SCHEDULE_ID ";
                errorCode = 1101;
            } else if (wiseScheduleData.getWeekDayRecurrence() == -1) {
                errorMessage = "|| INVALID_WEEK_DAY_RECURRENCE ";
                errorCode = 1102;
            } else if (wiseScheduleData.getEpochScheduleExpiryTime() == -1) {
                errorMessage = "|| INVALID_SCHEDULE_EXPIRY_TIME ";
                errorCode = 1103;
            } else if (wiseScheduleData.getEpochScheduleTime() == -1) {
                errorMessage = "|| INVALID_SCHEDULE_TIME ";
                errorCode = 1104;
            }

            Logger.e(logTag19, errorMessage);

            if (errorCode != 0) {
                return errorCode;
            }
            // Once the schedule fields pass, the attached device's code decides the result.
            return validateWiSeDevice(wiseScheduleData.getWiSeMeshDevice());

        } else {
            return 0;
        }
    }


    /**
     * A null argument or an unsupported type (-1) returns 801. Type 114 also needs a group
     * intensity other than -1, and type 116 a warm-cool value other than -1. Each check assigns
     * the message rather than appending to it, so a later failure replaces the earlier text while
     * the code stays 801. When every check passes, the result is the code from
     * validateWiSeMeshGroup.
     */
    public static int validateOperationData(WiSeGroupOperationData wiSeOperationData) {

        int errorCode = 0;
        String errorMessage = "";

        if (wiSeOperationData == null) {
            errorMessage = "WiSeOperationData should not be null";
            errorCode = 801;

            Logger.e(logTag19, errorMessage);
            return errorCode;
        }

        if (wiSeOperationData.getOperationType() == -1) {
            errorMessage = "|| Operation type not supported ";
            errorCode = 801;
        }

        if (wiSeOperationData.getOperationType() == 114 && wiSeOperationData.getWiSeGroup().getIntensity() == -1) {
            errorMessage = "Group intensity  should not be -1";
            errorCode = 801;
        }
        if (wiSeOperationData.getOperationType() == 116 && wiSeOperationData.getWiSeGroup().getWarmCool() == -1) {
            errorMessage = "Group warm cool intensity  should not be -1";
            errorCode = 801;
        }
        Logger.e(logTag19, errorMessage);
        if (errorCode == 0) {
            return validateWiSeMeshGroup(wiSeOperationData.getWiSeGroup()).getStatusCode();
        } else {
            return errorCode;
        }

    }

    /**
     * Bytes 5 and 6 of the scan record form the manufacturer id and byte 7 is the device type
     * byte, so a non-null record must hold at least eight bytes. Only the low 16 bits of the
     * converted id are compared with each id from WiSeConnect.getManufactureIds(). A matching id
     * counts only when byte 7 is 0 or 1, and the loop stops at the first such match. An empty id
     * list gives false.
     */
    public static boolean isManufactureSpecificData(byte[] scanRecord) {


        if (scanRecord == null) {
            return false;
        }

        byte[] manufactureSpecificData = {scanRecord[5],
                scanRecord[6]};
        long manufactureId = ByteUtility.bytesToLong(manufactureSpecificData);
        Logger.d(logTag19, "Manufacture id check...." + manufactureId + " IN HEX :" + String.format("%04X", manufactureId & 0xFFFF));

        boolean isValidBroadCast = false;

        int[] manufactureIds = WiSeConnect.getManufactureIds();
        for (int i = 0; i < manufactureIds.length; i++) {
            if (manufactureIds[i] == (manufactureId & 0xFFFF)) {
                byte deviceTypeByte = scanRecord[7];
                if (deviceTypeByte == 0 || deviceTypeByte == 1) {
                    isValidBroadCast = true;
                    break;
                }
            }
        }
        return isValidBroadCast;
    }

    /**
     * Checks only for null, which returns 801. Any non-null schedule returns 0 without any field
     * checks.
     */
    public static int validateScheduleData(WiseSchedulerData wiseScheduleData) {

        int errorCode = 0;
        String errorMessage = "";

        if (wiseScheduleData == null) {
            errorMessage = "WiSeOperationData should not be null";
            errorCode = 801;
        }
        return errorCode;
    }


    /**
     * Returns a WiSeMeshError rather than a status. A null tag gives 3004, and each out-of-range
     * field appends a fragment and sets 3005. Sequence number, major and minor must lie in
     * 0..65025 inclusive, tx power in 1..7 and motion in 1..255, so a motion of 0 fails. Code and
     * message are set even on success, leaving 0 and an empty message.
     */
    public static WiSeMeshError validateWiSeTag(WiSeMeshTag wiSeBeaconData) {

        WiSeMeshError wiSeMeshError = new WiSeMeshError();
        int errorCode = 0;
        String errorMessage = "";

        if (wiSeBeaconData == null) {
            errorMessage = "WiSeBeaconData should not be null.";
            errorCode = 3004;

            wiSeMeshError.setErrorCode(errorCode);
            wiSeMeshError.setErrorMessage(errorMessage);
            Logger.e(logTag19, errorMessage);
            return wiSeMeshError;
        }

        if (wiSeBeaconData.getSequenceNumber() < 0
                || wiSeBeaconData.getSequenceNumber() > 65025) {
            errorMessage += "|| WiSeMeshTag sequence number is invalid ";
            errorCode = 3005;
        }

        if (wiSeBeaconData.getMajor() < 0
                || wiSeBeaconData.getMajor() > 65025) {
            errorMessage += "|| WiSeMeshTag major data is invalid ";
            errorCode = 3005;
        }

        if (wiSeBeaconData.getMinor() < 0
                || wiSeBeaconData.getMinor() > 65025) {
            errorMessage += "|| WiSeMeshTag minor data is invalid ";
            errorCode = 3005;
        }

        if (wiSeBeaconData.getTxPower() < 1 || wiSeBeaconData.getTxPower() > 7) {
            errorMessage += "|| WiSeMeshTag Tx Power Level  is invalid (It should be in between 1 and 7)";
            errorCode = 3005;
        }

        if (wiSeBeaconData.getMotion() < 1 || wiSeBeaconData.getMotion() > 255) {
            errorMessage += "|| WiSeMeshTag motion is invalid (It should be in between 1 and 255)";
            errorCode = 3005;
        }

        if (errorCode != 0) {

            Logger.e(logTag19, errorMessage);
        }

        wiSeMeshError.setErrorCode(errorCode);
        wiSeMeshError.setErrorMessage(errorMessage);

        return wiSeMeshError;

    }
}
