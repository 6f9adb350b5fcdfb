package com.evrabex.wiseconnect.utility;

/**
 *
 * Class controlling the Mesh Status of the current operation code results.
 *
 * Acts as a Middle Entry point to carry the Mesh Status operations.
 *
*/

public class WiSeMeshStatus {
    /**
     * Tag used for the debug log written on every setStatusMessage call.
     */
    final String logTag = "WiSeMeshStatus";

    /**
     * Default status code is 0.
     */
    private int statusCode = 0;

    /**
     * Status description message in String Format.
     */
    private String statusMessage;

    /**
     * Basic Accessor to get the Current Status Code for inspection.
     *
     * @return Current Status Code. Either Error or Success.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Basic Mutator to set the Status code onto the Current Mesh Status object.
     *
     * @param statusCode status code.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Basic Accessor to get the Current Status message.
     *
     * @return status Message as a String object.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Basic Mutator to set the Status message onto the Current Mesh status object.
     *
     * @param statusMessage status message.
     */
    public void setStatusMessage(String statusMessage) {
        // Logs each message at debug level. The constructor assigns the field directly and skips
        // this log.
        this.statusMessage = statusMessage;
        Logger.d(logTag, statusMessage);
    }

    /**
     * Accessor of the Error Object.
     */
    public WiSeMeshError getError() {
        // Builds a new error each time with a timestamp of 0. Changes to it do not affect this
        // status.
        WiSeMeshError error = new WiSeMeshError();
        error.setErrorCode(statusCode);
        error.setErrorMessage(statusMessage);
        return error;
    }

    /**
     * Default Constructor without any values.
     */
    public WiSeMeshStatus() {
    }

    /**
     * Complete Constructor.
     *
     * @param statusCode    code indicating the Mesh result.
     * @param statusMessage Message describing the Mesh Result.
     */
    public WiSeMeshStatus(int statusCode, String statusMessage) {
        // Assigns the fields directly, so unlike setStatusMessage it does not log.
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * Inspect if the Ble is Turned off or not.
     *
     * @return boolean, true if Ble is turned off, false otherwise.
     */
    public boolean isBleTurnedOff() {
        // Code 1000 is the only value treated as BLE turned off.
        return (statusCode == 1000);
    }
}
