package com.evrabex.wiseconnect.ota;

/**
 * Receives progress, failure, completion and stop events for one OTA update run, plus scan and
 * route events.
 */
public interface WiSeDeviceOtaUpdateCallback
{

    /**
     * To notified the progress of the OTA Device update procedure
     *
     * @param percentage
     */
    void onProgress(float percentage, String currentFileName, String currentFileType);

    /**
     * To notified the success or failure of the OTA Device update procedure
     *
     * @param statusCode        status code
     * @param statusDescription status message
     */
    void onFailure(int statusCode, String statusDescription);

    /**
     * To notified the successful completion the OTA Device update procedure
     *
     * @param timeInMin time taken in minutes
     */
    void onOtaUpdateComplete(float timeInMin);


    /**
     * Callback for scanning state
     */
    void onScanningStarted();

    /**
     * Callback for scanning state
     */
    void onScanningFinished();

    /**
     * Callback for route information
     */
    void onRouteGot();

    /**
     * Variant of the completion event that also carries the hop count to the device.
     */
    void onOtaUpdateComplete(float timeInMin, int hopCount);

    /**
     * Sent by OtaUpdateManager.stopOtaUpdate when it halts an update it had marked as in progress.
     */
    void onOtaStopped();

}
