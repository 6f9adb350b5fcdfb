package com.evrabex.wiseconnect.utility;

/**
 *
 * Class handling the Mesh Error Response or feedback transaction.
 *
 * This class will act as the error handler for the WISE Mesh Event handlers. The Event callbacks will have properties
 * provided by the Mesh Error classes in case if any Error occurs.
 *
*/

public class WiSeMeshError {

    /**
     * Holds the Error code.
     */
    private int errorCode = 0;

    /**
     * Error message in String format
     */
    private String errorMessage;

    /**
     * Time stamp for the Given Error Details.
     */
    private long timeStamp;

    /**
     * The timestamp has no unit or epoch set here. The two-argument form leaves it at 0.
     */
    public WiSeMeshError(int errorCode, String errorMessage, long timeStamp) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.timeStamp = timeStamp;
    }

    public WiSeMeshError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public WiSeMeshError() {
    }

    /**
     * Get the Mesh Status Object. This can be used
     * in the Callbacks to check the Status Code and Message.
     *
     * @return Mesh Status.
     */
    public WiSeMeshStatus getStatus() {
        // Each call builds a new status. setStatusMessage also logs the message.
        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusMessage(errorMessage);
        status.setStatusCode(errorCode);
        return status;

    }

    /**
     * Get Mesh Error Message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Set Mesh Error Message.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Get Mesh Error Code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Set Mesh Error Code.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Get Mesh Error Time stamp.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set Mesh Error Time stamp.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Checks for the negative feedback from the WISE Devices.
     *
     * @return true if negative feedback.
     */
    public boolean isNegativeFeedBack() {
        // Only codes 20010 and 20011 count as negative feedback.
        if (errorCode == 20010 || errorCode == 20011) {
            return true;
        }
        return false;
    }
}
