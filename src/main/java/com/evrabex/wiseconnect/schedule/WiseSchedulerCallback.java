/*
 * Reports scheduling results to a listener: single-schedule operations and fetch-all requests each
 * have a success method, which carries schedule data and the device, and a failure method, which
 * carries an error code and message.
 */
package com.evrabex.wiseconnect.schedule;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.ArrayList;

public interface WiseSchedulerCallback
{
    public abstract void onScheduleOperationSuccess(WiseSchedulerData wiseSchedulerData, WiSeMeshDevice wiSeMeshDevice);

    public abstract void onScheduleOperationFailure(int errorcode, String errorMessage);

    public abstract void onGetAllScheduleSuccess(ArrayList<WiseSchedulerData> wiseSchedulerDataArrayList, WiSeMeshDevice wiSeMeshDevice);

    public abstract void onGetAllScheduleFailure(int errorcode, String errorMessage);


}
