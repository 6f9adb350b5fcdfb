/*
 * Defines the integer status codes and the user-facing message strings that SDK calls report.
 * General failures sit in the outer class, Bluetooth-specific codes in BleErrorCodes, and text in
 * ErrorMessage. Nothing here links a code to its message: they pair only where constant names
 * happen to match, and several codes have no message while several messages have no code.
 * CALL_SUCCESS (0) is the single success value, so callers such as
 * MeshBaseValidator.validateWiseNetworkInfo treat any other code as failure. Every member is a
 * compile-time constant, so its value is inlined into callers and changing one needs a recompile
 * of the code that uses it.
 */
package com.evrabex.wiseconnect.utility;

/**
 *
 * Class holding all the Error codes and messages which are using by the APIs of WiSeConnectSdk
 *
 */

public class ErrorHandler {

    /**
     * MeshBaseValidator.isValidNetworkInfo returns true only when validateWiseNetworkInfo reports
     * exactly this value; any nonzero code, negative ones included, counts as failure there.
     */
    public static final int CALL_SUCCESS = 0;

    /**
     * Codes 1101 to 1105 cover schedule input and do not collide with any other value in this
     * class or its nested classes.
     */
    public static final int INVALID_SCHEDULE_ID = 1101;
    public static final int INVALID_WEEK_DAY_RECURRENCE = 1102;
    public static final int INVALID_SCHEDULE_EXPIRY_TIME = 1103;
    public static final int INVALID_SCHEDULE_TIME = 1104;
    public static final int INVALID_SCHEDULE_DATA = 1105;

    /**
     * 902 and 903 share a hundred with BLE_SIGNATURE_WRING_FAILED (900) and BLE_CONNECTION_FAILURE
     * (901) further down.
     */
    public static final int DEVICE_NOT_IN_PAIRING_MODE = 903;
    public static final int DEVICE_NOT_FOUND = 902;

    /**
     * Codes 997 to 999 count down from 999, one for each kind of service declaration check.
     */
    public static final int SERVICE_NOT_DECLARED = 999;
    public static final int SERVICE_NOT_DECLARED_FOR_CONNECTBALE_OPERATION = 998;
    public static final int SERVICE_NOT_DECLARED_FOR_SCHEDULER_OPERATION = 997;
    public static final int INVALIDE_OTA_FILE = 2222;
    public static final int OPERATION_NOT_SUPPORTED = 111;

    /**
     * TIMER_CANCEL_EXCEPTION has a same-named entry in ErrorMessage, but STATUS_SCAN_TIMED_OUT
     * does not.
     */
    public static final int STATUS_SCAN_TIMED_OUT = 555;
    public static final int TIMER_CANCEL_EXCEPTION = 556;
    public static final int DEVICE_SCAN_FOR_CONNECTABLE_OPERATION_TIMED_OUT = 501;
    public static final int CONNECTIBLE_OPERATION_TIMED_OUT = 502;
    /**
     * Same value as CONNECTIBLE_OPERATION_TIMED_OUT, so a status of 502 cannot tell a timeout from
     * failed retries, and a switch over codes can hold only one of the two as a case label.
     */
    public static final int CANNOT_CONNECT_TO_DEVICE_AFTER_RETRIES = 502;
    public static final int DEVICE_UUID_IS_NULL = 2001;
    public static final int DEVICE_MAC_ADRESS_IS_NULL = 2002;
    public static final int INVALID_DEVICE_MAC_ADRESS = 2003;
    /**
     * Separate from BleErrorCodes.UNKNOWN_ERROR (1015) despite the shared simple name, so qualify
     * which one is meant.
     */
    public static final int UNKNOWN_ERROR = 505;

    public static final int WISE_DEVICE_NULL = 3001;
    public static final int INVALID_WISE_DEVICE_TYPE = 3002;
    public static final int INVALID_WISE_DEVICE_ID = 3003;
    public static final int INVALID_WISE_DEVICE = 3004;

    public static final int INVALID_WISE_GROUP = 3501;
    /**
     * Shares 3501 with INVALID_WISE_GROUP, so the two cannot be told apart by value and cannot
     * both be case labels in one switch.
     */
    public static final int INVALID_WISE_GROUP_ID = 3501;

    public static final int INVALID_WISE_BEACON_DATA = 3005;
    public static final int INVALID_WISE_BEACON = 3006;

    public static final int INVALID_SIGNATURE = 666;

    public static final int SDK_NOT_INITIALIZED = 100;
    public static final int BLE_CHARECTERISTICS_VALUES_ARE_NOT_MATCHING = 102;
    public static final int PAIRING_SECURITY_CODE_MISMATCH = 3333;
    public static final int FATAL_ERROR = 105;
    public static final int INVALID_COLOR = 333;

    /**
     * Shares 105 with FATAL_ERROR; a caller receiving 105 cannot tell which of the two was
     * reported.
     */
    public static final int PARCELABLE_ERROR = 105;
    public static final int INVALID_CONTEXT = 106;
    /**
     * MeshBaseValidator.validateWiseNetworkInfo sets this for a null info, a bad id, a bad key or
     * both. For example, with both id and key bad the status message becomes "|| WiseNetworkInfo
     * Network Id is invalid || WiseNetworkInfo Network Key is invalid ".
     */
    public static final int INVALID_WISE_NETWORK_INFO = 107;
    public static final int INVALID_NETWORK_ID = 110;

    /**
     * Codes 201 to 205 each have a same-named text in ErrorMessage, so these five pair by name
     * without gaps.
     */
    public static final int INVALID_INTERVAL_FOR_BEACON_CONFIGURATION = 201;
    public static final int INVALID_TX_POWER_LEVEL_FOR_BEACON_CONFIGURATION = 202;
    public static final int INVALID_UUID_FOR_BEACON_CONFIGURATION = 203;
    public static final int INVALID_MAJOR_ID_FOR_BEACON_CONFIGURATION = 204;
    public static final int INVALID_MINOR_ID_FOR_BEACON_CONFIGURATION = 205;
    public static final int OTA_FILE_LENGTH_ZERO = 534;

    public static final int ERR_SCANNING_NOT_STARTED = 700;
    /**
     * These outer values, 777 and 778, differ from BleErrorCodes.INVALID_SCAN_PERIOD (1005) and
     * INVALID_SCAN_CALL_BACK (1006). Code inside BleErrorCodes that writes the bare name gets the
     * nested value, because the nested field hides the outer one.
     */
    public static final int INVALID_SCAN_PERIOD = 777;
    public static final int INVALID_SCAN_CALL_BACK = 778;

    /**
     * Same value, 1013, as BleErrorCodes.BLE_GATT_DISCONNECTED, so either name yields the same
     * code.
     */
    public static final int BLE_GATT_DISCONNECTED = 1013;
    public static final int INVALID_OPERATION_DATA = 801;

    public static final int ERR_INVALID_ADVERTISEMENT_TIME = 803;

    public static final int BLE_SIGNATURE_WRING_FAILED = 900;
    public static final int BLE_CONNECTION_FAILURE = 901;

    public static final int PAIRING_INCOMPLETE = 9999;
    /**
     * The only negative code. A failure test written as != CALL_SUCCESS, as in isValidNetworkInfo,
     * catches it, while a test for codes above zero would let it through as success.
     */
    public static final int PAIRING_DEVICE_DISCONNECTED = -101;


    public static final int BLE_RESTART_REQUIRED = 8888;

    public static final int SENSOR_SCANNING_ALREADY_SUBSCRIBED = 1111;
    /**
     * Shares 1111 with SENSOR_SCANNING_ALREADY_SUBSCRIBED, so the two cannot be told apart by
     * value.
     */
    public static final int SENSOR_SCANNING_ALREADY_STARTED = 1111;

    public static final int WISE_SCANNER_SERVICE_MANIFEST_DECLARATION_MISSING = 1112;
    /**
     * Codes from 20001 upward form their own five-digit block, clear of every shorter code above.
     */
    public static final int INVALID_BRIDGE_COMMISSIONING_DATA = 20001;
    public static final int INCOMPATIBLE_DEVICE = 20002;
    public static final int DEVICE_STATUS_SCAN_TIME_OUT = 20005;
    public static final int LOCATION_NOT_ENABLED = 20006;
    public static final int NO_DEVICE_RESPONDED = 20007;
    public static final int NULL_OR_INVALID_SENSOR_ARRAY_LENGTH = 20008;
    public static final int LOCATION_PERMISSION_DENIED = 20009;
    public static final int COULD_NOT_SET_CONFIGURATION_VALUE = 20010;
    public static final int  NEGATIVE_FEEDBACK_RECIEVED = 20011;
    public static final int  PAIRING_FAILED_AFTER_RETRY = 20012;

    /**
     * Class holding all the ble related Error codes.
     *
     * {@link #BLUETOOTH_NOT_ENABLED}.
     * {@link #BLE_NOT_ENABLED}.
     * {@link #BLUETOOTH_PERMISSION_MISSING}.
     * {@link #BLUETOOTH_HARDWARE_PERMISSION_MISSING}.
     * {@link #BLE_NOT_SUPPORTED}.
     * {@link #BLE_GATT_NULL}.
     * {@link #ALREADY_SCANNING}.
     * {@link #ALREADY_ADVERTISING}.
     * {@link #ALREADY_CONNECTED}.
     * {@link #ALREADY_DISCONNECTED}.
     * {@link #BLE_GATT_DISCONNECTED}.
     * {@link #INVALID_SCAN_PERIOD}.
     * {@link #INVALID_SCAN_CALL_BACK}.
     * {@link #INVALID_PAIRING_CALL_BACK}.
     */

    public static class BleErrorCodes {

        /**
         * Absent from the class's Javadoc list, and 1225 lies outside the 1000 to 1015 run used by
         * most nested codes.
         */
        public static final int ALREADY_OPERATING = 1225;

        /**
         * Already WiSe Devices are being discovered
         */
        public static final int ALREADY_SCANNING = 1001;

        /**
         * Centralised device is already advertising.
         */
        public static final int ALREADY_ADVERTISING = 1002;

        /**
         * Already Connected with the device.
         */
        public static final int ALREADY_CONNECTED = 1003;

        /**
         * Already disconnected
         */
        public static final int ALREADY_DISCONNECTED = 1004;

        /**
         * Invalid scan period for WiSe Devices discovery.
         */
        public static final int INVALID_SCAN_PERIOD = 1005;

        /**
         * Invalid scanning call back, Scan call back can't be null
         */
        public static final int INVALID_SCAN_CALL_BACK = 1006;

        /**
         * Invalid pairing call back, pairing call back can't be null
         */
        public static final int INVALID_PAIRING_CALL_BACK = 1007;

        /**
         * The Device either do not have Bluetooth or bluetooth is disabled.
         */
        public static final int BLUETOOTH_NOT_ENABLED = 1000;

        /**
         * BLE not Enable at the device.
         */
        public static final int BLE_NOT_ENABLED = 1000;

        /**
         * Bluetooth permission missing in manifest file.
         */
        public static final int BLUETOOTH_PERMISSION_MISSING = 1009;

        /**
         * Bluetooth characteristic not found on the BLE device.
         */
        public static final int BLUETOOTH_CAHRECTERISTIC_NOT_FOUND = 101;
        /**
         * Shares 102 with outer BLE_CHARECTERISTICS_VALUES_ARE_NOT_MATCHING, and the 101 above
         * also sits in the outer 1xx range, so a bare int cannot show which class it came from.
         */
        public static final int TEST_FAILED = 102;

        /**
         * Bluetooth hardware permission missing in manifest file.
         * Please add &lt uses permission &lt  tags in manifest file.
         */
        public static final int BLUETOOTH_HARDWARE_PERMISSION_MISSING = 1010;

        /**
         * BLE not supported by the device.
         */
        public static final int BLE_NOT_SUPPORTED = 1011;

        /**
         * Something went wrong in BLE stack or device is busy.
         */
        public static final int BLE_GATT_NULL = 1012;

        /**
         * BLE Disconnected.
         */
        public static final int BLE_GATT_DISCONNECTED = 1013;


        /**
         * BLE Not Supported.
         */
        public static final int BLE_CONNECTIBLE_NOT_SUPPORT = 1014;
        /**
         * Differs from outer UNKNOWN_ERROR (505); ErrorMessage.UNKNOWN_ERROR is the only text with
         * this name and serves either.
         */
        public static final int UNKNOWN_ERROR = 1015;


    }

    /*
    all error messages used by the apis are in the ErrorMessage class
     */
    public class ErrorMessage {
        /**
         * ErrorMessage is declared as a non-static inner class, yet its fields are compile-time
         * String constants, so they are read as ErrorHandler.ErrorMessage.NAME without any
         * instance. The + joins are folded at compile time, and the \n breaks make the message
         * print as several lines.
         */
        public static final String BLUETOOTH_MANIFEST_DECLARATION_MISSING = "IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                "Please Add these lines \n" +
                "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n" +
                "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />";
        /**
         * Its first line repeats the wording of BLUETOOTH_MANIFEST_DECLARATION_MISSING, while the
         * snippet it carries is a uses-feature tag rather than uses-permission tags.
         */
        public static final String BLUETOOTH_HARDWARE_MANIFEST_DECLARATION_MISSING = "IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                "\n" +
                "<uses-feature android:name=\"android.hardware.bluetooth_le\" android:required=\"false\"/>";
        /**
         * The service messages from here on share one prefix and differ only in the service class
         * named in the snippet.
         */
        public static final String PAIRING_SERVICE_MANIFEST_DECLARATION_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeSecuredPairingService\" />";
        public static final String BULK_PAIRING_SERVICE_MANIFEST_DECLARATION_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeBulkPairService\" />";
        /**
         * Holds exactly the same text as
         * CONNECTABLE_OPERATION_NEW_SERVICE_MANIFEST_DECLARATION_MISSING below, so either can be
         * shown with identical output.
         */
        public static final String CONNECTABLE_OPERATION_SERVICE_MANIFEST_DECLARATION_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />";
        /**
         * Text equals the constant's own name, as it also does for BLE_CONNECTIBLE_NOT_SUPPORT and
         * INVALID_SCAN_DATA, so a user sees the identifier itself.
         */
        public static final String CONNECTIBLE_OPERATION_TIMED_OUT = "CONNECTIBLE_OPERATION_TIMED_OUT";
        public static final String CONNECTABLE_OPERATION_NEW_SERVICE_MANIFEST_DECLARATION_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />";
        public static final String CONNECTABLE_OPERATIONSERVICE_SCHEDULING_DECLERATIO_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.schedule.WiseSchedulerOperationService\" />";
        public static final String INVALID_WISE_DEVICE = "Invalid WiSe Device...Invalid WiSe Device...";
        /**
         * No code constant shares this name.
         */
        public static final String SDK_BUSY_OPERATION_IN_PROGRESS = "Operating  some device(s). Please wait some time.";
        public static final String INVALID_WISE_GROUP = "Invalid WiSe Group...Invalid WiSe Group...";
        public static final String INVALID_WISE_DEVICE_QR_CODE = "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.";
        public static final String BLUETOOTH_CAHRECTERISTIC_NOT_FOUND = "Bluetooth characteristics not found.";
        public static final String INVALID_BRIDGE_COMMISSIONING_DATA = "Bridge Data is invalid";
        /**
         * Same text as PAIRING_INCOMPLETE below, so the two outcomes read the same to a user.
         */
        public static final String PAIRING_FAILED_AFTER_RETRY ="Pairing failed after retry.";

        /**
         * The range and byte rules here are message text only; the check itself is
         * MeshBaseValidator.isValidDeviceId, which splits the id into two bytes and tests each.
         */
        public static final String INVALID_WISE_DEVICE_ID = "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255";
        /**
         * The quoted address is a format example inside the text, not a value used by any check.
         */
        public static final String INVALID_MAC_ADDRESS = "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".";
        public static final String INVALID_WISE_DEVICE_TYPE_ID = "WiSe device type id should not  -1 it should be an integer greater than 0";
        public static final String BLE_NOT_SUPPORTED = "Your device is not supporting BLE, Android 4.3 (API-18) or higher required.";
        public static final String BLE_NOT_ENABLED = "Please enable Bluetooth, and retry performed operation.";
        public static final String INVALID_CONTEXT = "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null";
        public static final String INVALID_ADDRESS = "Unspecified device address or not valid address.";
        public static final String BLUETOOTH_ADAPTER_NOT_INITIALISED = "Bluetoooth Adapter is not initialised.";
        /**
         * Shown after validateWiseNetworkInfo-style checks; its 16-byte key rule matches
         * isValidNetworkKey, which accepts only a non-null array of exactly 16 bytes.
         */
        public static final String INVALID_WISE_NETWORK_INFO = "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ";
        /**
         * The method name and argument types are text only and are not checked against any method
         * signature.
         */
        public static final String SDK_NOT_INITIALIZED = "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);";
        public static final String DEVICE_NOT_FOUND = "Unable to connect to device. Connectible device not found.";
        public static final String INVALID_PAIRING_CALL_BACK = "Pairing Failed !!!, Please implement a DevicePairingCallBack interface and pass its instance.";
        public static final String OTA_FILE_CORRUPTED = "Ota file is corrupted. Please select a valid image file.";
        public static final String WISE_DEVICE_NULL = "IMPORTANT : WiSeMeshDevice instance should not be null.";

        /**
         * No code constant is named INVALID_SCAN_TIME, so this text pairs with no code by name.
         */
        public static final String INVALID_SCAN_TIME = "Scanning Failed !!!, Scan period should be a positive value greater than 1.";
        public static final String TIMER_CANCEL_EXCEPTION = "Scanning STOPPED !!!, TIMER_CANCEL_EXCEPTION";
        /**
         * Differs by one underscore from INVALID_SCAN_CALLBACK below, which holds different text
         * about stop scan, so pick by exact spelling.
         */
        public static final String INVALID_SCAN_CALL_BACK = "Scanning Failed !!!, Please implement a DeviceScanCallBack interface and pass its instance.";

        /**
         * The ranges and byte lengths in these five beacon messages are text only; nothing in this
         * class enforces them.
         */
        public static final String INVALID_INTERVAL_FOR_BEACON_CONFIGURATION = "Invalid interval value, the value should be an integer in between 1 and 600.";
        public static final String INVALID_TX_POWER_LEVEL_FOR_BEACON_CONFIGURATION = "Invalid transaction power value, the value should be an integer in between 1 and 7.";
        public static final String INVALID_MAJOR_ID_FOR_BEACON_CONFIGURATION = "Invalid major ID ,it should be 2 byte [].";
        public static final String INVALID_MINOR_ID_FOR_BEACON_CONFIGURATION = "Invalid minor ID ,it should be 2 byte [].";
        public static final String INVALID_UUID_FOR_BEACON_CONFIGURATION = "Invalid UUID power value,it should be 16 byte [].";


        public static final String INVALID_BEACON = "Invalid Beacon.";
        public static final String ALREADY_SCANNING = "Scanning is already started.Please stop before call startScan() again.";
        public static final String INVALID_SCAN_CALLBACK = "Invalid scan callback.Please call start scan before calling stop scan.";
        public static final String OTA_FILE_LENGTH_ZERO = "IMPORTANT : File for Ota update should not be null";

        public static final String ERR_SCANNING_NOT_STARTED = "Scanning not started yet.";
        /**
         * The retry count is written into the literal and is not read from any constant here.
         */
        public static final String CANNOT_CONNECT_TO_DEVICE_AFTER_RETRIES = "Could not connect to device even after 3 retries..";
        public static final String BLE_CONNECTION_FAILURE = "Unable to update firmware.Please check ble connection";
        public static final String BLE_GATT_DISCONNECTED = "Bluetooth Gatt got disconnected";
        public static final String INVALID_SIGNATURE = "Invalid Signature";
        public static final String DEVICE_NOT_IN_PAIRING_MODE = "Unable to connect to device. Please put the device in pairing mode.";



        /**
         * Pairs by name with BleErrorCodes.BLE_CONNECTIBLE_NOT_SUPPORT (1014), not with any outer
         * code.
         */
        public static final String BLE_CONNECTIBLE_NOT_SUPPORT = "BLE_CONNECTIBLE_NOT_SUPPORT";
        public static final String DEVICE_STATUS_SCAN_TIME_OUT = "Device status scan time out.";
        public static final String BLE_ADV_FAILED = "BLE advertisement failed.";

        /**
         * Pairs by name with outer code WISE_SCANNER_SERVICE_MANIFEST_DECLARATION_MISSING (1112).
         */
        public static final String WISE_SCANNER_SERVICE_MANIFEST_DECLARATION_MISSING = "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                "please add \n" +
                "<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />";

        /**
         * Pairs by name with outer code 102, the same int as BleErrorCodes.TEST_FAILED, whose text
         * is TEST_FAILED below.
         */
        public static final String BLE_CHARECTERISTICS_VALUES_ARE_NOT_MATCHING = "Read back value not matching.";
        public static final String INVALID_SCAN_DATA = "INVALID_SCAN_DATA";
        public static final String BLE_SIGNATURE_WRING_FAILED = "BLE_SIGNATURE_WRITING_FAILED";
        /**
         * Pairs by name with BleErrorCodes.BLUETOOTH_NOT_ENABLED, whose value 1000 is also
         * BLE_NOT_ENABLED, which has its own differently worded text above.
         */
        public static final String BLUETOOTH_NOT_ENABLED = "Bluetooth is not enabled. Please turn on Bluetooth";
        public static final String FATAL_ERROR = "Fatal Error";
        public static final String OPERATION_NOT_SUPPORTED = "Operation not supported";
        public static final String LOCATION_NOT_ENABLED = "Please enable Location, and retry performed operation.";
        public static final String UNKNOWN_ERROR = "Unknown Error";
        public static final String NO_DEVICE_RESPONDED = "No devices responded for this operation";
        /**
         * The stated size of 1 to 5 is text only; the matching code
         * NULL_OR_INVALID_SENSOR_ARRAY_LENGTH is 20008.
         */
        public static final String NULL_OR_INVALID_SENSOR_ARRAY_LENGTH = "The list  either null or invalid length. Pass list with size 1-5";
        public static final String PAIRING_INCOMPLETE = "Pairing failed after retry.";
        public static final String TEST_FAILED = "Test failed.";
        /**
         * No code constant shares this name.
         */
        public static final String BLE_SECURITY_CODE_MISSMATCH = "Mismatch in pairing security code";

    }
}
