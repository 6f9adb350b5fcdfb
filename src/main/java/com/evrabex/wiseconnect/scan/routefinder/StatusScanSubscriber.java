/*
 * Singleton registry for route-finding status scans, where each list entry pairs a device with a
 * WiSeRouteFindingCallback. RouteScanManager walks the list to hand type 9 packets to each entry's
 * callback. Once a route is parsed, it drops the entry through removeSubscriber, which locates it
 * with findIndex by matching both the callback and the device id.
 */
package com.evrabex.wiseconnect.scan.routefinder;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;

public class StatusScanSubscriber extends ScanSubscriber {

    static StatusScanSubscriber instance;
    final String tag = "StatusScanSubscriber";
    /**
     * Set per entry; entries whose callback is null never match in findIndex and are skipped by
     * the route scan manager.
     */
    public WiSeRouteFindingCallback callback = null;

    private StatusScanSubscriber(Context appContext) {
        super(appContext);
    }

    public static StatusScanSubscriber getInstance(Context appContext) {

        // Overwritten on every call, while the intent and instance are created only once.
        context = appContext;
        if (null == serviceIntent) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        if (null == instance) {
            instance = new StatusScanSubscriber(appContext);
        }
        return instance;

    }

    /*
     * This will remove the given subscriber.
     */
    public ScanSubscriber removeSubscriber(WiSeMeshDevice wiSeDevice,
                                           WiSeRouteFindingCallback callback) {
        // Stays null when nothing matched, including when the device id is invalid.
        ScanSubscriber subscriber = null;

        //Find index.
        int index = findIndex(wiSeDevice, callback);

        //Remove proper subscriber other wise send log.
        if (index != -1) {

            // Only the first match is removed, so a duplicate device and callback pair stays
            // listed.
            subscriber = subscriberList.remove(index);
            Logger.e(tag, "Remove status scan subscriber WiSeRemoteOperationCallBack...."
                    + "Remove status scan subscriber WiSeRemoteOperationCallBack.."
                    + "Remove status  subscriber WiSeRemoteOperationCallBack..."
                    + wiSeDevice.getDeviceId());

            // Called only after a successful removal, when the list no longer holds the entry.
            onSubscriberRemoved();

        } else {

            Logger.e(tag,
                    "You are not started any  scan for " + "STATUS "
                            + "SCAN with"
                            + " the call back you are provided. Please provided same call back you are used to start scan.");
        }
        return subscriber;
    }

    /**
     * This method will return the index of subscriber for particular WiSeMeshDevice.
     */
    private int findIndex(WiSeMeshDevice wiSeDevice,
                          WiSeRouteFindingCallback callback) {

        //Check for valid id
        if (wiSeDevice != null
                && MeshBaseValidator.isValidDeviceId(wiSeDevice
                .getDeviceId())) {

            // Entries of other subscriber types are skipped. A match needs an equal callback and
            // the same device id, so an entry with callback C and device 13 is not a match for
            // callback C with device 12.
            for (int i = 0; i < subscriberList.size(); i++) {

                ScanSubscriber subscriber = subscriberList.get(i);
                if (subscriber instanceof StatusScanSubscriber) {
                    StatusScanSubscriber statusSubscriber = (StatusScanSubscriber) subscriber;
                    if (statusSubscriber.callback != null
                            && callback != null
                            && statusSubscriber.callback.equals(callback) && subscriber.device.getDeviceId() == wiSeDevice
                            .getDeviceId()) {
                        return i;
                    }

                }
            }

        } else {
            //Device id is wrong.
            Logger.e(tag,
                    "Invalid WiSe Device Mesh Id, It should be an integer "
                            + " in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
            // A null or invalid device returns -1 before the list is searched, so removeSubscriber
            // only logs and returns null.
            return -1;
        }

        return -1;

    }
}
