package com.evrabex.wiseconnect.scan.routefinder;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.BleAdvertiseHelper;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.status.StatusHandler;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.TimerUtility;

import java.util.ArrayList;

/**
 * Passes route-finding scan results from the scanner service's broadcasts to each subscribed
 * StatusScanSubscriber whose callback is a WiSeRouteFindingCallback.
 */
public class RouteScanManager {
    final String tag = "WiSe SDK : WiSeStatusScanManager";

    StatusScanSubscriber subscriber;

    Context context;
    Intent scanIntent;
    Intent serviceIntent;

    TimerUtility.WiSeTimerInterface timer;

    public RouteScanManager(Context appContext) {
        context = appContext;
        serviceIntent = new Intent(context,
                WiSeBleScannerService.class);
        subscriber = StatusScanSubscriber
                .getInstance(context);
        timer = null;//For all subscriber we should nullify the timer.
        Logger.d(tag, "STATUS SCAN TIMER INITIALIZED TO NULL.......");
    }

    /**
     * Handles two actions. "BleScanResult" goes to onScanResult. "BleScanResultFailed" is reported
     * to every status subscriber. Any other action is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            switch (intent.getAction()) {

                case "BleScanResult":
                    onScanResult(intent);
                    break;

                case "BleScanResultFailed":

                    //Extract error code from intent
                    int errorCode = intent.getIntExtra(
                            "errorCode",
                            0);
                    // errorCode is 0 when the broadcast carries no "errorCode" extra.
                    notifyFailure(errorCode);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Only StatusScanSubscriber entries hear the failure. Other subscriber kinds in the shared
     * list are skipped.
     */
    private void notifyFailure(int errorCode) {
        // notify to all the subscribers that you got error
        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();

        for (int i = 0; i < subscribers.size(); i++) {

            ScanSubscriber scanSubscriber = subscribers.get(i);

            if (scanSubscriber instanceof StatusScanSubscriber) {

                StatusScanSubscriber conscription = (StatusScanSubscriber) scanSubscriber;

                reportFailure(conscription, errorCode);

            }
        }

    }

    /*
     * This method will notify the failure to respective callbacks which are
     * started performing operation to get connected with device.
     */
    private void reportFailure(StatusScanSubscriber subscriber, int errorCode) {

        //Check the call back.
        if (subscriber.callback != null //
                && subscriber.callback instanceof WiSeRouteFindingCallback) {

            // Go for call back with failure.

            subscriber.callback.onFailure(subscriber.device, errorCode);
        }

        // This runs once for each failing subscriber, so later calls can meet a receiver that is
        // already unregistered. Android then throws IllegalArgumentException. Any exception here
        // is ignored, so the failure reports still go out.
        try {
            //Unregister the receiver if a scan intent is set.
            if (scanIntent != null) {
                context.unregisterReceiver(receiver);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Any exception, such as a missing or undecodable "scanRecord" extra or a record shorter than
     * 8 bytes, drops this result without telling any subscriber.
     */
    private void onScanResult(Intent intent) {

        try {

            int rssi = intent.getIntExtra("rssi", 0);

            byte[] scanRecord = Base64Utility.decodeFromBase64(intent
                    .getStringExtra("scanRecord"));

            BluetoothDevice device = intent.getParcelableExtra("device");

            //Get all subscribers.
            ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();

            // Only records whose byte 7 is 9 are handled; handleStatusPacket parses them with
            // parseType9Packet. Every other record returns before any subscriber is touched.
            if (scanRecord[7] == 9) {
                Logger.e(tag, "STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||" + scanRecord[7] + "<===");
            } else {
                return;
            }

            // Every matching subscriber is given the same record, paired with its own device and
            // callback.
            for (int i = 0; i < subscribers.size(); i++) {

                ScanSubscriber scanSubscriber = subscribers.get(i);
                if (scanSubscriber instanceof StatusScanSubscriber) {
                    StatusScanSubscriber subscriber2 = (StatusScanSubscriber) scanSubscriber;
                    //Check for proper Call back.
                    if (subscriber2.callback != null)
                        if (subscriber2.callback instanceof WiSeRouteFindingCallback)//
                        {

                            handleStatusPacket(scanRecord, subscriber2.device, subscriber2.callback);
                        }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * This method will forward the received broadcast packets to
     * StatusHandler to check the status and after getting status response
     * from StatusHandler, it returns the result back to user.
     *
     * @param scanRecord       - received status packet.
     * @param bridge           - device whose status is checked.
     * @param routeFindingCallback - callback.
     */
    protected void handleStatusPacket(byte[] scanRecord, WiSeMeshDevice bridge, WiSeRouteFindingCallback routeFindingCallback) {
        StatusHandler handler = new StatusHandler(bridge);
        // A null result means this record gave no route for this bridge. It is reported as failure
        // code 0.
        byte[] routeBytes = handler.parseType9Packet(scanRecord);

        //Status handled, so the SDK goes back to the ready state.
        MyStateHandler.setState(0);

        // Stops the pending timer, if one was set, before the outcome is reported.
        if (timer != null) {
            TimerUtility.stopTimer(timer);
        }

        // Only success removes the subscriber, so later status packets no longer reach this
        // callback. After a failure it stays subscribed.
        if (routeBytes != null) {
            //We got success
            subscriber.removeSubscriber(bridge, routeFindingCallback);
            Logger.i(tag, "DEVICE OPERATED SUCCESSFULLY:+" + System.currentTimeMillis());
            //Report success.
            if (routeFindingCallback != null)
                routeFindingCallback.onSuccess(bridge, routeBytes, System.currentTimeMillis());
        } else {
            // Got fail
            MyStateHandler.setState(0);
            //Report failure.
            if (routeFindingCallback != null)
                routeFindingCallback.onFailure(bridge, 0);
        }

        // Advertising restarts after both success and failure.
        BleAdvertiseHelper.startAdvertising(context);

    }
}
