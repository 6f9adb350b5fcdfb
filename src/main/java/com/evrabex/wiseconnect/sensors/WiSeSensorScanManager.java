/*
 * Runs BLE sensor scanning by subscribing sensors with their callbacks to a shared
 * SensorScanSubscriber and listening for broadcasts from WiSeBleScannerService. The first
 * subscription registers one receiver for the result, failure and finish actions. That receiver is
 * stored on the shared subscriber, so whichever unsubscribe empties the subscriber can unregister
 * it. Each incoming result is checked against every subscribed sensor by masked network id and
 * device id, decrypted with that sensor's network key, checked again against the decrypted device
 * id, and passed to the sensor's callback as a WiSeSensorScanResult. Failure and finish broadcasts
 * go to every sensor callback.
 */
package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.SensorScanSubscriber;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.ByteMasking;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WiSeSensorScanManager implements WiSeSensorScanInterface {

    final String TAG = "WiSe SDK : WiSeSensorScanManager";

    /**
     * Context of application
     */
    Context context;
    /**
     * Obtained from SensorScanSubscriber.getInstance, so every manager shares the same subscriber
     * list, subscription state and registered receiver.
     */
    ScanSubscriber scanner; //BLE scanner
    Intent serviceIntent;
    /**
     * Written on start and stop but not read by isScanning, which asks the shared subscriber
     * instead.
     */
    boolean scanning = false;
    /**
     * Static and reset only when getInstance creates a new manager; here it is only filled, logged
     * by size and cleared.
     */
    static ArrayList<ScanSubscriber> scanSubscribers;
    /**
     * Holds whatever registerReceiver returned when the receiver was registered.
     */
    Intent stickyIntent = null;
    /**
     * Cleared by both stop methods, so the next getInstance call builds a new manager and a new
     * receiver object.
     */
    private static WiSeSensorScanManager instance = null;

    /**
     * BroadCast receiver to receive scan results and status from the service layer
     */

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The action strings match the three actions added to the IntentFilter in
                // startSensorScan; any other action is ignored.
                switch (intent.getAction()) {

                    // Scan result received
                    case "BleScanResult":
                        onScanResultReceived(intent);
                        break;

                    case "BleScanResultFailed":
                        onScanResultFailed(intent);
                        break;

                    case "BleScanFinished":
                        onScanFinished(intent);
                        break;

                }
            }
        }
    };

    public WiSeSensorScanManager(Context context) {
        this.context = context;
        serviceIntent = new Intent(this.context, WiSeBleScannerService.class);
        this.scanner = SensorScanSubscriber.getInstance(this.context);
    }


    /**
     * This class implements singleton instance conversion.
     *
     * @param context Application's context.
     * @return Singleton instance.
     */
    public static WiSeSensorScanManager getInstance(Context context) {
        // With a null context and no existing instance the method returns null rather than
        // building a manager.
        if (context != null && instance == null) {
            instance = new WiSeSensorScanManager(context);
            scanSubscribers = new ArrayList<>();
            return instance;
        } else if (instance != null)
            return instance;
        else
            return null;
    }


    /**
     * This method stops all scanners registered. Stopping scan means scanning
     * will stop for all the sensors for which the scan has been subscribed
     *
     * @return Returns 0
     */
    private synchronized int stopAllSensorScans() {
        // Copied first because stopSensorScan unsubscribes, which would otherwise change the list
        // while this loop walks it.
        ArrayList<ScanSubscriber> subscribers = new ArrayList<>(scanner.getSubscribers());
        Logger.i(TAG, "STOP ALL SENSOR SCAN CALLED...." + subscribers.size());
        for (int i = 0; i < subscribers.size(); i++) {
            ScanSubscriber subscriber = subscribers.get(i);
            if (subscriber instanceof SensorScanSubscriber) {
                stopSensorScan(subscriber.meshDevice, ((SensorScanSubscriber) subscriber).callBack);
            }
        }
        scanSubscribers.clear();
        scanning = false;
        return 0;
    }



    @Override
    public int startSensorScan(WiSeMeshDevice sensor, WiSeSensorScanCallBack callBack) {
        int status = 0;
        if (context != null) {
            // One receiver, held by the shared subscriber, serves every manager's sensors.
            boolean first = !scanner.hasSubscriptions();
            status = ((SensorScanSubscriber) scanner).subscribe(sensor, callBack);
            try {
                if (first) {
                    IntentFilter filter = new IntentFilter("BleScanResult");
                    filter.addAction("BleScanResultFailed");
                    filter.addAction("BleScanFinished");
                    // The flags overload is only available from API 33. RECEIVER_NOT_EXPORTED
                    // limits the receiver to broadcasts from within the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        stickyIntent = context.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        stickyIntent = context.registerReceiver(scanReceiver, filter);
                    }
                    // Stored so that stopSensorScan can unregister this exact receiver even when
                    // it is called on a different manager instance.
                    scanner.scanReceiver = scanReceiver;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanning = true;
        } else {
            Logger.e(TAG, "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            // Returned in place of the subscribe status when there is no context to register with.
            status = 106;
        }
        return status;
    }

    @Override
    public int startSensorScan(List<WiSeMeshDevice> sensors, WiSeSensorScanCallBack callBack) {
        // Holds the status of the last sensor only, so an empty list returns -1 and earlier
        // failures are overwritten.
        int status = -1;
        for (int i = 0; i < sensors.size(); i++) {
            status = startSensorScan(sensors.get(i), callBack);
        }
        ArrayList<ScanSubscriber> subscriberArrayList = scanner.getSubscribers();
        if (scanSubscribers == null) {
            scanSubscribers = new ArrayList<>();
        }
        // Copies every SensorScanSubscriber currently held by the shared subscriber, including
        // ones added by earlier calls.
        for (int j = 0; j < subscriberArrayList.size(); j++) {
            ScanSubscriber subscriber = subscriberArrayList.get(j);
            if (subscriber instanceof SensorScanSubscriber) {
                scanSubscribers.add(subscriber);
            }
        }
        scanning = true;
        Logger.d(TAG, "STARTED SENSOR SCAN SUBSCRIBER FOR " + scanSubscribers.size());
        return status;
    }


    @Override
    public synchronized int stopSensorScan(WiSeSensorScanCallBack callBack) {
        // Clears the singleton, then unsubscribes every sensor through the per-sensor stop. The
        // callback argument is not used.
        instance = null;
        stopAllSensorScans();
        scanning = false;
        return 0;
    }

    @Override
    public boolean isScanning() {
        // Reflects subscriptions across all managers, since the subscriber is shared.
        return scanner.hasSubscriptions();
    }

    @Override
    public int stopSensorScan(WiSeMeshDevice sensor, WiSeSensorScanCallBack callBack) {
        int status = 0;
        if (context != null) {
            instance = null;
            if (scanner == null) {
                scanner = SensorScanSubscriber.getInstance(context);
            }
            // The receiver is unregistered only once no subscriptions remain, so other sensors
            // keep receiving results. Errors from unregistering, such as a receiver that was never
            // registered, are swallowed.
            status = ((SensorScanSubscriber) scanner).unsubscribe(sensor, callBack);
            if (!scanner.hasSubscriptions() && context != null && scanner.scanReceiver != null) {
                try {
                    context.unregisterReceiver(scanner.scanReceiver);
                } catch (Exception e) {

                }
                scanning = false;
            }

        } else
            status = 106;
        return status;
    }

    /**
     * Received when scan is finished
     */
    private void onScanFinished(Intent intent) {
        intent.getIntExtra("currentTime", 0);
        // Every sensor subscriber whose mesh device is a WiSeMeshDevice is told the scan stopped,
        // whatever sensor it watched.
        ArrayList<ScanSubscriber> subscribers = scanner.getSubscribers();
        for (int i = 0; i < subscribers.size(); i++) {
            ScanSubscriber subscriber = subscribers.get(i);
            if (subscriber instanceof SensorScanSubscriber) {
                SensorScanSubscriber sensorScanSubscriber = (SensorScanSubscriber) subscriber;
                if (sensorScanSubscriber.callBack != null && (sensorScanSubscriber.callBack instanceof WiSeSensorScanCallBack)) {
                    if (sensorScanSubscriber.callBack != null && (sensorScanSubscriber.meshDevice instanceof WiSeMeshDevice))
                        sensorScanSubscriber.callBack.onScanStopped((WiSeMeshDevice) sensorScanSubscriber.meshDevice);
                }
            }
        }
    }

    /**
     * recived when scan is failed
     */
    private void onScanResultFailed(Intent intent) {

        // A missing extra is reported to the callbacks as 0.
        int errorCode = intent.getIntExtra("errorCode", 0);
        ArrayList<ScanSubscriber> subscribers = scanner.getSubscribers();
        for (int i = 0; i < subscribers.size(); i++) {
            ScanSubscriber subscriber = subscribers.get(i);
            if (subscriber instanceof SensorScanSubscriber) {
                SensorScanSubscriber sensorScanSubscriber = (SensorScanSubscriber) subscriber;
                if (sensorScanSubscriber.callBack != null && (sensorScanSubscriber.callBack instanceof WiSeSensorScanCallBack)) {
                    if (sensorScanSubscriber.callBack != null)
                        sensorScanSubscriber.callBack.onScanFailed(errorCode);
                }
            }
        }

    }


    /**
     * On scan result received from the service with data packet and scan parameters
     */
    private void onScanResultReceived(Intent intent) {
        int i, rssi;
        byte[] scanRecord = null;
        BluetoothDevice device = null;
        rssi = intent.getIntExtra("rssi", 0);
        String data = intent.getStringExtra("scanRecord");
        scanRecord = Base64Utility.decodeFromBase64(data);
        // Indices 7 through 10 are read below, so records of 10 bytes or fewer are dropped before
        // any subscriber is checked.
        if (scanRecord == null || scanRecord.length <= 10) {
            return;
        }
        device = intent.getParcelableExtra("device");
        ArrayList<ScanSubscriber> subscribers = scanner.getSubscribers();
        for (i = 0; i < subscribers.size(); i++) {
            ScanSubscriber subscriber = subscribers.get(i);
            if (subscriber instanceof SensorScanSubscriber) {
                SensorScanSubscriber sensorScanSubscriber = (SensorScanSubscriber) subscriber;
                if (sensorScanSubscriber.callBack != null && (sensorScanSubscriber.callBack instanceof WiSeSensorScanCallBack)) {
                    // Only the low byte of the device id is available before decryption. For
                    // example, device id 0x0521 is compared to this byte as 0x21.
                    byte dID = scanRecord[10];
                    byte[] bytesNetworkId = new byte[2];
                    for (int l = 8; l <= 9; l++) {
                        bytesNetworkId[l - 8] = scanRecord[l];
                    }

                    // Mask the network id bytes before comparing
                    bytesNetworkId[0] &= 0x1F;
                    // The first byte keeps its low 5 bits and the second its low 7; for example E3
                    // C5 becomes 03 45. Both sides are masked the same way so the comparison
                    // ignores the cleared bits.
                    bytesNetworkId[1] &= 0x7F;

                    WiseNetworkInfo wiseNetworkInfo = sensorScanSubscriber.meshDevice.getNetworkInfo();


                    byte[] bytesSubscriberNetworkId = ByteUtility.convertLongToByteArray(wiseNetworkInfo.getNetworkId(), 2);

                    bytesSubscriberNetworkId[0] &= 0x1F;
                    bytesSubscriberNetworkId[1] &= 0x7F;

                    Logger.d(TAG, "networkID got1>>>" + String.format("%02X", bytesNetworkId[0]) + ":" + String.format("%02X", bytesNetworkId[1]));
                    Logger.d(TAG, "networkID got2>>>" + String.format("%02X", bytesSubscriberNetworkId[0]) + ":" + String.format("%02X", bytesSubscriberNetworkId[1]));

                    if (Arrays.equals(bytesNetworkId, bytesSubscriberNetworkId) && ((dID & 0xFF) == (((WiSeMeshDevice) sensorScanSubscriber.meshDevice).getDeviceId() & 0xFF))) {
                        // Only records whose status byte has one of these two values are
                        // decrypted; all others are skipped silently.
                        byte statusField = scanRecord[7];
                        if (statusField == 0x13 || statusField == 0x14) {

                            byte[] networkKey = wiseNetworkInfo.getNetworkKey();
                            byte[] decryptedData = null;

                            try {
                                // The record is unmasked and then decrypted with the key of this
                                // subscriber's network. If either step throws, decryptedData stays
                                // null and the subscriber is skipped.
                                byte[] dataToBeArranged = ByteMasking.reverseMask(scanRecord);

                                AesUtility aesUtility = new AesUtility(networkKey);
                                decryptedData = aesUtility.decrypt(dataToBeArranged);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Byte 4 is read next, so anything shorter than 5 bytes moves on to
                            // the next subscriber.
                            if (decryptedData == null || decryptedData.length <= 4) {
                                continue;
                            }
                            // Takes the high nibble of byte 4; the mask after the shift removes
                            // sign extension. For example, 0xA5 shifts to 0xFA and masks to 0x0A.
                            byte nibbleFoundBit = (byte) (((decryptedData[4] >> 4) & (byte) 0x0f));
                            // The nibble comes first and byte 3 second, giving the full device id
                            // that was only partly checked through scanRecord[10].
                            byte[] bytesDeviceId = {nibbleFoundBit, decryptedData[3]};
                            int deviceId = (int) ByteUtility.bytesToLong(bytesDeviceId);
                            if (((WiSeMeshDevice) sensorScanSubscriber.meshDevice).getDeviceId() == deviceId) {
                                // The timestamp passed is System.currentTimeMillis, in
                                // milliseconds.
                                WiSeSensorScanResult sensorScanResult = new WiSeSensorScanResult((WiSeMeshDevice) sensorScanSubscriber.meshDevice, device,
                                        scanRecord, decryptedData, rssi, System.currentTimeMillis());

                                sensorScanSubscriber.callBack.onScanResult(sensorScanResult);
                            } else {
                                Logger.e(TAG, "Invalid Device id on sensor scan decrypted data");
                            }
                        }
                    }
                }
            }
        }
    }

}
