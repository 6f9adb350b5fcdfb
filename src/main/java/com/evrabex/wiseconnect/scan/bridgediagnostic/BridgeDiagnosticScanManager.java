package com.evrabex.wiseconnect.scan.bridgediagnostic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BridgeDiagnosticScanManager {

    private boolean scanning;
    Context appContext;
    WiSeAdvancedOperationCallback callback;
    WiSeMeshBridge bridge;

    BridgeDiagnosticScanSubscriber subscriber;
    BleScanController bleScanner;
    private final String logTag = this.getClass().getSimpleName();

    public BridgeDiagnosticScanManager(Context appContext) {
        this.appContext = appContext;
        subscriber = BridgeDiagnosticScanSubscriber.getInstance(appContext);
        bleScanner = new BleScanController(this.appContext);

    }


    public WiSeMeshStatus startScan(final WiSeMeshBridge bridge, final long timerValue, WiSeAdvancedOperationCallback callback) {

        this.callback = callback;
        this.bridge = bridge;

        //Create the init status object
        WiSeMeshStatus status = new WiSeMeshStatus();

        if (!bleScanner.isBluetoothEnabled()) {
            Logger.i(logTag, "Please enable Bluetooth, and retry performed operation.");

            //Initialize the status error object
            WiSeMeshError error = new WiSeMeshError();

            if (callback != null) {
                //Create the adapter error object
                error.setErrorCode(1000);
                error.setErrorMessage("Please enable Bluetooth, and retry performed operation.");

                callback.onOperationFailed(bridge, error, System.currentTimeMillis());

            }

            status = error.getStatus();
            return status;

        } else if (MyStateHandler.getCurrentState() == 4) {
            Logger.i(logTag, "Scanning Failed !!!, Its already in peripheral mode.");

            //Initialize the status error object
            WiSeMeshError error = new WiSeMeshError();

            if (callback != null) {
                //Create the already in peripheral mode error object
                error.setErrorCode(1002);
                error.setErrorMessage("Scanning Failed !!!, Its already in peripheral mode.");

                callback.onOperationFailed(bridge, error, System.currentTimeMillis());

            }

            //Get status object from error
            status = error.getStatus();
            return status;


        } else if (null == callback) {
            //callback been null throw exception
            throw new IllegalArgumentException("Invalid WiSeAdvancedOperationCallback."
                    + "Please implement interface and pass that instance.");
        }

        //Check whether bridge is been null
        else if (null == bridge) {
            //bridge been null throw exception
            throw new IllegalArgumentException("Invalid WiSeMeshBridge."
                    + "Please pass a valid instance.");
        }

        //Check the context is not been null
        else if (appContext != null) {

            //Check whether scanning is already started for the same callback.
            ScanSubscriber scanSubscriber = subscriber.findSubscriber(callback);

            //If no scan is running for this callback start one, otherwise report the error.
            if (scanSubscriber == null) {

                //Create broadcast receiver to grab scan results.
                BroadcastReceiver receiver = createReceiver(bridge, callback);

                //Add this new callback to list
                scanSubscriber = subscriber.addSubscriber(callback);
                scanSubscriber.setReceiver(receiver);

                //Register for receiving the scan result
                try {
                    IntentFilter filter = new IntentFilter("BleScanResult");
                    filter.addAction("BleScanResultFailed");
                    filter.addAction("BleScanFinished");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        appContext.registerReceiver(receiver, filter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Set the value to status.
                status.setStatusCode(0);
                status.setStatusMessage("Scanning " + "  started.....");

                //Schedule the timeout if one has been given.
                if (timerValue > 0) {
                    scheduleTimeout(scanSubscriber, timerValue);
                }
                scanning = true;


            } else {
                //Scanning is already started with the same callback, report the error.

                //Initialize the status error object
                WiSeMeshError error = new WiSeMeshError();

                if (callback != null) {
                    error.setErrorCode(1111);
                    error.setErrorMessage("You are already started scanning with the same callback. Please stop scanning if you want to start new scan.");

                    callback.onOperationFailed(bridge, error, System.currentTimeMillis());

                }
                Logger.e(logTag, error.getErrorMessage());
                status = error.getStatus();
            }

        } else {

            //User passed invalid context, log and notify user that initialization failed.
            status.setStatusCode(106);
            status.setStatusMessage(
                    "IMPORTANT : WiSe SDK Initialization failed because of invalid context,"
                            + " Context should not be null");

            Logger.e(logTag,
                    "IMPORTANT : WiSe SDK Initialization failed because of invalid context,"
                            + " Context should not be null");

        }

        return status;
    }

    public WiSeMeshStatus stopScan(WiSeAdvancedOperationCallback callback) {

        //Create new instance of status.
        WiSeMeshStatus status;

        //Callback been null throw exception to user.
        if (callback == null) {
            throw new IllegalArgumentException("Invalid WiSeAdvancedOperationCallback."
                    + "Please implement interface and pass that instance.");
        }

        //Check whether scanning is started with this callback; if so remove its subscriber and release it.
        if (subscriber.findSubscriber(callback) != null) {

            //Remove subscriber for given callback
            ScanSubscriber scanSubscriber = subscriber.unsubscribe(callback);

            //Unregister the broadcast receiver.
            try {
                if (scanSubscriber != null) {
                    appContext.unregisterReceiver(scanSubscriber.getReceiver());
                    scanSubscriber.release();

                }
            } catch (Exception e) {
            }
            scanning = false;
            status = new WiSeMeshStatus();
            status.setStatusCode(0);
            status.setStatusMessage("Scanning " + "  stopped.....");

        } else {

            status = new WiSeMeshStatus();
            status.setStatusCode(778);
            status.setStatusMessage("You are not started any scanning with the callback you are provided.");

            //Log the error.
            Logger.e(logTag, status.getStatusMessage());

            if (callback != null) {

                //Get the error instance  from status to pass the result
                WiSeMeshError error = status.getError();

                //Pass the error instance.
                callback.onOperationFailed(bridge, error, System.currentTimeMillis());
            }

            return status;
        }

        return status;
    }


    /*
     * The receiver keeps the bridge and callback of the scan it was made for, so a later scan on
     * this manager does not take over its results.
     */
    private BroadcastReceiver createReceiver(final WiSeMeshBridge bridge, final WiSeAdvancedOperationCallback callback) {

        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {

                if (intent != null) {
                    switch (intent.getAction()) {
                        case "BleScanResult":
                            onScanResult(intent, bridge, callback);
                            break;

                        case "BleScanResultFailed":
                            onScanResultFailed(intent, this, bridge);
                            break;

                        case "BleScanFinished":
                            onScanFinished(intent, this, bridge);
                            break;

                        default:
                            break;
                    }
                }
            }

        };
    }

    /*
     * This method will notify the user of the subscription that owns this receiver that scan is finished.
     */
    private void onScanFinished(Intent intent, BroadcastReceiver receiver, WiSeMeshBridge bridge) {

        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();

        int size = subscribers.size();
        for (int i = 0; i < size; i++) {
            ScanSubscriber scanSubscriber = subscribers.get(i);
            if (scanSubscriber instanceof BridgeDiagnosticScanSubscriber && scanSubscriber.getReceiver() == receiver
                    && scanSubscriber.getCallback() instanceof WiSeAdvancedOperationCallback) {
                WiSeAdvancedOperationCallback scanCallback = ((WiSeAdvancedOperationCallback) scanSubscriber.getCallback());

                //Initialize the status error object
                WiSeMeshError error = new WiSeMeshError();

                //Create the scan finished error object
                error.setErrorCode(105);
                error.setErrorMessage("Scanning finished");

                scanCallback.onOperationFailed(bridge, error, System.currentTimeMillis());
                appContext.unregisterReceiver(scanSubscriber.getReceiver());
                scanSubscriber.cancelTimer();
            }

        }

    }

    private void onScanResultFailed(Intent intent, BroadcastReceiver receiver, WiSeMeshBridge bridge) {

        int errorCode = intent.getIntExtra("errorCode", 0);

        ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();
        int size = subscribers.size();
        for (int i = 0; i < size; i++) {
            ScanSubscriber scanSubscriber = subscribers.get(i);
            if (scanSubscriber instanceof BridgeDiagnosticScanSubscriber && scanSubscriber.getReceiver() == receiver
                    && scanSubscriber.getCallback() instanceof WiSeAdvancedOperationCallback) {
                WiSeAdvancedOperationCallback scanCallback = ((WiSeAdvancedOperationCallback) scanSubscriber.getCallback());

                //Initialize the status error object
                WiSeMeshError error = new WiSeMeshError();

                //Create the BLE stack error object
                error.setErrorCode(errorCode);
                error.setErrorMessage("Ble stack returns error code :" + errorCode);

                scanCallback.onOperationFailed(bridge, error, System.currentTimeMillis());
                appContext.unregisterReceiver(scanSubscriber.getReceiver());
                scanSubscriber.cancelTimer();
            }

        }

    }

    /*
     * Called for every scan result. Bridge diagnostic packets of this network and bridge are decrypted
     * and returned to the user.
     */
    private void onScanResult(Intent intent, WiSeMeshBridge bridge, WiSeAdvancedOperationCallback callback) {

        int rssi = intent.getIntExtra("rssi", 0);

        byte[] scanRecord = Base64Utility.decodeFromBase64(intent
                .getStringExtra("scanRecord"));

        BluetoothDevice device = intent.getParcelableExtra("device");

        if (scanRecord == null || scanRecord.length < 29) {
            return;
        }

        Logger.d(logTag, "Bridge diagnostic scan running....." + scanRecord[7]);

        //Check the packet type (0x23 or 0x32), then the network id.

        if (scanRecord[7] == 0x23 || scanRecord[7] == 0x32) {
            Logger.i(logTag, "Bridge diagnostic scan detected bridge diagnostic packet with type (0x23||0x32): " + String.format("%02X", scanRecord[7]));
            int pos;

            byte[] networkId = new byte[2];
            pos = 0;
            for (int i = 8; i <= 9; i++) {
                networkId[pos] = scanRecord[i];
                pos++;
            }
            networkId[0] = (byte) (networkId[0] & 0b00011111);
            networkId[1] = (byte) (networkId[1] & 0b01111111);

            WiseNetworkInfo nwInfo = bridge.getNetworkInfo();
            long lv_nw_Id = ByteUtility.bytesToLong(networkId);

            //Check bridge network id and received network id.
            if (lv_nw_Id == nwInfo.getNetworkId()) {

                String datat = "Bridge diagnostic data received : ";

                for (int j = 0; j < scanRecord.length; j++) {
                    datat = datat + " | " + String.format("%02X", scanRecord[j]);
                }
                Logger.d(logTag, datat);

                //Now decrypt packet using AES algo.

                byte[] encrPktToBeDecrypt = new byte[16];
                pos = 0;
                for (int i = 13; i <= 28; i++) {
                    encrPktToBeDecrypt[pos] = scanRecord[i];
                    pos++;
                }

                AesUtility aesUtility = null;
                try {
                    aesUtility = new AesUtility(nwInfo.getNetworkKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] decryptedData = null;
                try {
                    decryptedData = aesUtility.decrypt(encrPktToBeDecrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (decryptedData == null || decryptedData.length < 6) {
                    return;
                }

                byte[] deviceId = {0, 0};
                deviceId[0] = (byte) (decryptedData[4] << 4 & 0b11110000);
                deviceId[1] = decryptedData[5];

                byte[] netId = {0, 0};
                netId[0] = (byte) (decryptedData[4] >> 4 & 0b00001111);
                netId[1] = decryptedData[3];


                int x = (int) ByteUtility.bytesToLong(deviceId);
                int lv_dvId = (int) ByteUtility.bytesToLong(netId);


                if (lv_dvId == bridge.getDeviceId()) {

                    if (decryptedData != null) {

                        //Create the result object.
                        WiSeAdvancedOperationResult result = new WiSeAdvancedOperationResult(appContext, bridge, scanRecord);

                        result.setPerformedOperation(222);

                        result.setDecryptedData(decryptedData);

                        callback.onOperationSuccess(bridge, result, System.currentTimeMillis());

                        String log = "Bridge diagnostic decrypted data received : ";

                        for (int j = 0; j < decryptedData.length; j++) {
                            log = log + " | " + String.format("%02X", decryptedData[j]);
                        }
                        Logger.v(logTag, log);
                    }
                }

            } else {
                Logger.e(logTag, "Networ id miss match Received: " + lv_nw_Id + " Network id: " + nwInfo.getNetworkId());
            }
        }

    }

    /*
     * This method will schedule timer for timeout if user mention timeout for operation.
     */
    private ScanSubscriber scheduleTimeout(final ScanSubscriber subscriber, long timervalue) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Logger.e(logTag, "Device commissioning scan timer expired !!!!!");
                //Timeout fired, let's stop the scanner.
                if (subscriber != null && subscriber.getCallback() != null
                        && subscriber.getCallback() instanceof WiSeAdvancedOperationCallback) {

                    //Get call back from that received callback
                    WiSeAdvancedOperationCallback scanCallback = ((WiSeAdvancedOperationCallback) subscriber
                            .getCallback());

                    //Stop scan for that operation

                    stopScan(scanCallback);
                }
            }
        }, timervalue);

        subscriber.setTimer(timer);
        return subscriber;
    }


}
