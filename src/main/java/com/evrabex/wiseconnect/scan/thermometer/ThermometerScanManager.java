/*
 * Turns broadcasts from the BLE scanner service into calls on thermometer callbacks. startScan
 * adds a callback to the shared ThermometerScanSubscriber and, when none was subscribed before,
 * registers scanReceiver for result, failure and finish actions; stopScan tells the callback it
 * stopped, removes it, and unregisters the stored receiver once no subscriptions remain. The
 * receiver sends each action to a handler that walks the shared subscriber list and calls every
 * thermometer entry's callback. Results are kept only when the advertisement has the thermometer
 * layout, and are cut into a sequence number and scan data. Both public methods return 106 for a
 * null context and 0 otherwise.
 */
package com.evrabex.wiseconnect.scan.thermometer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ThermometerScanManager implements ThermometerScanInterface{
    final String logTag = "WiSe SDK : WiSeSensorScanManager";
    private static ThermometerScanManager instance = null;
    Context context;
    /**
     * The one shared subscriber, so the receiver and subscriptions outlive any single manager.
     */
    ThermometerScanSubscriber subscriber;

    /**
     * Starts at -1 and holds the sequence number of the last accepted thermometer advertisement.
     */
    long lastSequenceNumber = -1;

    /**
     * getInstance also replaces the static ScanSubscriber context with this one.
     */
    public ThermometerScanManager(Context context) {
        this.context = context;
        subscriber = ThermometerScanSubscriber.getInstance(context);
    }

    @Override
    public int startScan(ThermometerScanCallBack thermometerScanCallBack) {
        if (context != null) {
            // The getter makes a new manager on every call: the first thermometer subscription
            // registers this manager's receiver, and the shared subscriber holds it for all of them.
            boolean first = !subscriber.hasSubscriptions();
            // The callback is subscribed before registration is tried, so it stays subscribed even
            // if registering throws.
            subscriber.subscribeCallback(thermometerScanCallBack);
            try {
                if (first) {
                    IntentFilter scanFilter = new IntentFilter("BleScanResult");
                    scanFilter.addAction("BleScanResultFailed");
                    scanFilter.addAction("BleScanFinished");
                    // From API level 33 the receiver is registered as not exported, so only
                    // broadcasts from within the app reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(scanReceiver, scanFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(scanReceiver, scanFilter);
                    }
                    // Stored on the shared subscriber so that stopScan from another manager
                    // instance unregisters the receiver that was really registered.
                    subscriber.scanReceiver = scanReceiver;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(logTag, "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            return 106;
        }
        return 0;
    }

    /**
     * The shared receiver is unregistered once no thermometer subscription is left. Unregistering a
     * receiver that was never registered throws; that is swallowed so stopScan can be called in any
     * state.
     */
    @Override
    public int stopScan(ThermometerScanCallBack thermometerScanCallBack) {

        if (context == null) {
            return 106;
        }

        instance = null;

        if (null != thermometerScanCallBack) {
            // Called before unsubscribing and even when this callback was never subscribed.
            thermometerScanCallBack.onScanStopped();
        }

        subscriber.unsubscribeCallback(thermometerScanCallBack);
        try {
            if (!subscriber.hasSubscriptions()) {
                context.unregisterReceiver(subscriber.scanReceiver);
            }
        } catch (Exception e) {
        }
        return 0;
    }



    /**
     * A null intent is ignored, and actions other than the three handled ones fall through the
     * switch.
     */
    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                switch (intent.getAction()) {
                    case "BleScanResult":
                        handleScanResult(intent);
                        break;
                    case "BleScanResultFailed":
                        handleScanFailed(intent);
                        break;
                    case "BleScanFinished":
                        handleScanFinished(intent);
                        break;
                }
            }
        }
    };

    /**
     * Each thermometer entry whose callback implements ThermometerScanCallBack gets onScanStopped
     * with the time of delivery.
     */
    private void handleScanFinished(Intent intent) {
        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscriberList();
        for (int i = 0; i < subscribers.size(); i++) {

            ScanSubscriber scanSubscriber = subscribers.get(i);
            if (scanSubscriber instanceof ThermometerScanSubscriber && scanSubscriber.getScanCallback() instanceof ThermometerScanCallBack){
                ((ThermometerScanCallBack) scanSubscriber.getScanCallback()).onScanStopped(System.currentTimeMillis());
            }
        }
    }

    private void handleScanFailed(Intent intent) {
        // The error code is 0 when the broadcast carries no errorCode extra.
        int errorCode = intent.getIntExtra("errorCode", 0);
        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscriberList();
        for (int i = 0; i < subscribers.size(); i++) {
            ScanSubscriber scanSubscriber = subscribers.get(i);
            if (scanSubscriber instanceof ThermometerScanSubscriber && scanSubscriber.getScanCallback() instanceof ThermometerScanCallBack){
                ((ThermometerScanCallBack) scanSubscriber.getScanCallback()).onScanFailed(errorCode);
            }
        }
    }

    /**
     * The advertisement is checked per entry, so each matching callback gets its own result object
     * with its own timestamp.
     */
    private void handleScanResult(Intent intent) {

        int rssi = intent.getIntExtra("rssi", 0);
        byte[] scanRecord = Base64Utility.decodeFromBase64(intent.getStringExtra("scanRecord"));
        BluetoothDevice device = intent.getParcelableExtra("device");
        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscriberList();

        for (int i = 0; i < subscribers.size(); i++) {
            ScanSubscriber scanSubscriber = subscribers.get(i);
            if (scanSubscriber instanceof ThermometerScanSubscriber) {
                ThermometerScanSubscriber scanSubscriber1 = (ThermometerScanSubscriber) scanSubscriber;
                if (scanSubscriber1.getScanCallback() != null && scanSubscriber1.getScanCallback() instanceof ThermometerScanCallBack) {
                    // 0x25 at index 7 marks a thermometer advertisement; bytes 8..9 hold the sequence number
                    if ((scanRecord.length >= 31) && (scanRecord[7] == 0x25)) {
                        // copyOfRange excludes its end index, so (8, 10) yields the two bytes at
                        // indices 8 and 9.
                        long sequenceNumber = ByteUtility.bytesToLong(Arrays.copyOfRange(scanRecord, 8, 10));
                        lastSequenceNumber = sequenceNumber;

                        // The whole record is passed as advertising data, with no scan response.
                        ThermometerScanResult thermometerScanResult = new ThermometerScanResult(device, scanRecord, null, rssi, System.currentTimeMillis());
                        // (11, 31) yields the 20 bytes at indices 11 to 30; the length check of 31
                        // keeps this range in bounds, and index 10 goes into neither copy.
                        thermometerScanResult.setScanData(Arrays.copyOfRange(scanRecord, 11, 31));
                        thermometerScanResult.setSequenceNumber(sequenceNumber);

                        ((ThermometerScanCallBack) scanSubscriber1.getScanCallback()).onScanResult(thermometerScanResult);
                    }
                }
            }
        }
    }
}
