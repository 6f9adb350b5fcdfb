/*
 * Discovers commissionable devices over BLE, passes each parsed advertisement to every registered
 * scan callback, and can also launch bulk pairing as a service. startScan registers one broadcast
 * receiver per callback with the CommissioningScanSubscriber registry and may arm a timeout timer.
 * The receiver routes the three scan actions to onScanResult, onScanResultFailed or
 * onScanFinished. onScanResult decodes the record, classifies it through resolveDeviceTypeId and
 * the manufacturer checks, builds a WiSeScanResult and passes it to each callback in a snapshot of
 * the subscriber list. The caller, the timer, a failure broadcast and a finish broadcast all stop
 * a scan through stopWiSeDeviceScanning, which unregisters that callback's receiver.
 */
package com.evrabex.wiseconnect.commissioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.ble.WiSeBulkPairService;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.commissioning.CommissioningScanSubscriber;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.DeviceTypeIDmapping;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the interface in its raw form, which is why startBulkPairing takes a raw ArrayList
 * and carries the unchecked suppression.
 */
public class DeviceCommissioningManager implements WiSeDeviceCommissioningInterface {
    final String logTag = "WiSe SDK : DeviceCommissioningManager";
    Context context;
    /**
     * One flag for the whole manager, not one per callback: it is set when any scan starts and
     * cleared when any single callback is stopped, even if other callbacks are still subscribed.
     */
    boolean scanning;
    /**
     * When true, a UUID already in processedUuids is not delivered again. It is read on every
     * result, so changing it mid-scan takes effect from the next packet.
     */
    boolean avoidDuplicates;
    /**
     * UUIDs already delivered in the current scan. Because this is a List and not a set, a UUID is
     * appended again on each delivery when duplicates are allowed. It is cleared whenever a new
     * scan starts successfully.
     */
    List<String> processedUuids = new ArrayList<>();
    /**
     * Registry obtained through getInstance; subscriber lookup, removal and the snapshots used for
     * delivery all go through it.
     */
    CommissioningScanSubscriber scanManager;

    /**
     * Used only to check whether Bluetooth is on before a scan starts.
     */
    BleScanController bluetoothHelper;

    /**
     * Fetches the commissioning registry and creates the scan controller; no scan starts until
     * startScan is called.
     */
    public DeviceCommissioningManager(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        manager.getAdapter();
        scanManager = CommissioningScanSubscriber.getInstance(context);
        processedUuids.clear();
        bluetoothHelper = new BleScanController(this.context);

    }

    @Override
    public WiSeMeshStatus startWiseDeviceScan(WiSeDeviceScanCallBack wiseDeviceScanCallBack) throws IllegalArgumentException {
        // Unlimited scan: period -1 with limitScan false skips the range check, and because -1 is
        // not positive no timeout timer is armed.
        return startScan(wiseDeviceScanCallBack, -1, false);
    }

    @Override
    public WiSeMeshStatus startWiseDeviceScan(WiSeDeviceScanCallBack wiseDeviceScanCallBack, int scanPeriod) throws IllegalArgumentException {
        // Timed scan: limitScan true forces scanPeriod into 1..3600000 ms. For example, 0 or
        // 3600001 fails with code 1005 before any receiver is registered.
        return startScan(wiseDeviceScanCallBack, scanPeriod, true);
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure: Bluetooth off, peripheral
     * state, invalid period, null callback (thrown), null context, callback already subscribed.
     * The first three return error statuses before the null check, so a null callback with
     * Bluetooth off gets a status back instead of an exception.
     */
    public WiSeMeshStatus startScan(WiSeDeviceScanCallBack wiseDeviceScanCallBack, int scanPeriod, boolean limitScan) throws IllegalArgumentException {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (!bluetoothHelper.isBluetoothEnabled()) {
            Logger.i(logTag, "Please enable Bluetooth, and retry performed operation.");
            WiSeMeshError wiseError = new WiSeMeshError();
            // The error is always returned as a status; onFailure is called only when a callback
            // was given.
            if (wiseDeviceScanCallBack != null) {
                wiseError.setErrorCode(1000);
                wiseError.setErrorMessage("Please enable Bluetooth, and retry performed operation.");
                wiseDeviceScanCallBack.onFailure(wiseError);
            }
            return wiseError.getStatus();
        }
        // state 4: already running in peripheral mode
        if (MyStateHandler.getCurrentState() == 4) {
            Logger.i(logTag, "Scanning Failed !!!, Its already in peripheral mode.");
            WiSeMeshError wiseError = new WiSeMeshError();
            if (wiseDeviceScanCallBack != null) {
                wiseError.setErrorCode(1002);
                wiseError.setErrorMessage("Scanning Failed !!!, Its already in peripheral mode.");
                wiseDeviceScanCallBack.onFailure(wiseError);
            }
            return wiseError.getStatus();
        }
        if (limitScan) {
            if ((scanPeriod < 1 || scanPeriod > 3600000)) {
                Logger.i(logTag, "Scanning Failed !!!, Invalid scanning period.");
                WiSeMeshError wiseError = new WiSeMeshError();
                if (wiseDeviceScanCallBack != null) {
                    wiseError.setErrorCode(1005);
                    wiseError.setErrorMessage("Scanning Failed !!!, Invalid scanning period. Should be minimum 1 milliseconds and to maximum 1 hour");
                    wiseDeviceScanCallBack.onFailure(wiseError);
                }
                return wiseError.getStatus();
            }
        }
        if (wiseDeviceScanCallBack == null) {
            throw new IllegalArgumentException("Invalid WiSeDeviceScanCallBack.Please implement interface and pass that instance.");
        }
        if (context != null) {
            // A callback may hold only one active scan. A second start with the same instance
            // falls through to error 1111 and leaves the first scan running.
            if (scanManager.getSubscriber(wiseDeviceScanCallBack) == null) {
                // Each subscriber gets its own receiver, kept on the subscriber so that
                // stopWiSeDeviceScanning can unregister exactly that one.
                BroadcastReceiver scanResultReceiver = createScanReceiver();
                ScanSubscriber scanSubscriber = scanManager.addSubscriber(wiseDeviceScanCallBack);
                scanSubscriber.setReceiver(scanResultReceiver);
                try {
                    IntentFilter filter = new IntentFilter("BleScanResult");
                    filter.addAction("BleScanResultFailed");
                    filter.addAction("BleScanFinished");
                    // Android 13 and later accept an export flag for runtime receivers;
                    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the
                    // app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(scanResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(scanResultReceiver, filter);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                status.setStatusCode(0);
                status.setStatusMessage("Scanning   started.....");
                // Only positive periods arm a timer, which is what keeps a scan from the unlimited
                // overload (-1) running until it is stopped.
                if (scanPeriod > 0) {
                    scheduleScanTimeout(scanSubscriber, scanPeriod);
                }

                // Clearing here restarts duplicate filtering with each successful scan start, for
                // all callbacks, because the list is shared.
                processedUuids.clear();
                scanning = true;
                return status;
            }
            WiSeMeshError err = new WiSeMeshError();
            if (wiseDeviceScanCallBack != null) {
                err.setErrorCode(1111);
                err.setErrorMessage("You are already started scanning with the same callback. Please stop scanning if you want to start new scan.");
                wiseDeviceScanCallBack.onFailure(err);
            }
            Logger.e(logTag, err.getErrorMessage());
            return err.getStatus();
        } else {
            // Reached only when context is null; returns code 106 without touching the callback.
            status.setStatusCode(106);
            status.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            Logger.e(logTag, "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            return status;
        }
    }

    /**
     * Arms a one-shot java.util.Timer. After delay ms, on the timer's own background thread, it
     * stops the subscriber's callback and then reports scanFinished. Stopping first means the
     * receiver is unregistered before the app hears that the scan ended. The timer is stored on
     * the subscriber.
     */
    private ScanSubscriber scheduleScanTimeout(ScanSubscriber subscriber, int delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.e(logTag, "Device commissioning scan timer expired !!!!!");
                // These checks run when the timer fires, so a subscriber whose callback is null by
                // then is skipped.
                if (subscriber != null && subscriber.getCallback() != null) {
                    if (subscriber.getCallback() instanceof WiSeDeviceScanCallBack) {
                        WiSeDeviceScanCallBack cb = (WiSeDeviceScanCallBack) subscriber.getCallback();
                        stopWiSeDeviceScanning(cb);
                        cb.scanFinished(System.currentTimeMillis());
                    }
                }
            }
        }, delay);
        subscriber.setTimer(timer);
        return subscriber;
    }

    @Override
    public void setAvoidDuplicatePacket(boolean enable) {
        avoidDuplicates = enable;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public WiSeMeshStatus stopWiSeDeviceScanning(WiSeDeviceScanCallBack result) throws IllegalArgumentException {
        if (result == null) {
            throw new IllegalArgumentException("Invalid WiSeDeviceScanCallBack.Please implement interface and pass that instance.");
        }
        if (scanManager.getSubscriber(result) != null) {
            ScanSubscriber subscriber = scanManager.removeSubscriber(result);
            if (subscriber != null) {
                try {
                    context.unregisterReceiver(subscriber.getReceiver());
                    subscriber.release();
                } catch (Exception e) {
                }
            }
            // Clears the shared flag even if other callbacks remain subscribed.
            scanning = false;
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(0);
            status.setStatusMessage("Scanning   stopped.....");
            return status;
        }
        // Unknown callback: status 778 is both returned and passed to the callback's onFailure.
        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusCode(778);
        status.setStatusMessage("You are not started any scanning with the callback you are provided.");
        Logger.e(logTag, status.getStatusMessage());
        if (result != null) {
            result.onFailure(status.getError());
        }
        return status;
    }

    @SuppressWarnings("unchecked")
    @Override
    public WiSeMeshStatus startBulkPairing(ArrayList listOfDevices, WiSeBulkPairService.WiSeBulkPairingCallback result) throws IllegalArgumentException {
        if (result == null) {
            throw new IllegalArgumentException("Invalid WiSeBulkPairingCallback.Please implement interface and pass that instance.");
        }

        WiSeBulkPairService bulkPairingService = new WiSeBulkPairService(context, listOfDevices, result);
        Logger.i(logTag, "MY CONTEXT CONTEXT 3 :" + context + ":" + listOfDevices.size());
        // Only the service object's class goes into the Intent; the system creates the running
        // service itself. startService returns null when no matching service exists, and the
        // branch below reports that as a missing manifest entry (code 999).
        ComponentName cName = context.startService(new Intent(context, bulkPairingService.getClass()));
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (cName == null) {
            status.setStatusCode(999);
            status.setStatusMessage("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.ble.WiSeBulkPairService\" />");
            Logger.e(logTag, "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.ble.WiSeBulkPairService\" />");
            return status;
        } else {
            // The success path sets only the message; the status code stays as WiSeMeshStatus was
            // constructed.
            status.setStatusMessage("Bulk pairing   started....");
        }
        return status;
    }

    /**
     * Handles the BleScanFinished broadcast by ending every commissioning subscriber at once: each
     * is stopped (its receiver unregistered) and then told scanFinished with the current time.
     */
    private void onScanFinished(Intent intent) {
        // Iterates a clone because stopWiSeDeviceScanning removes subscribers from the live list;
        // walking the live list by index while it shrinks would skip entries or run past its end.
        ArrayList<ScanSubscriber> commonScanSubscribers = (ArrayList<ScanSubscriber>) scanManager.getSubscribers().clone();
        int count = commonScanSubscribers.size();
        for (int i = 0; i < count; i++) {
            ScanSubscriber subscriber = commonScanSubscribers.get(i);
            // Subscribers of other kinds in the registry are left untouched.
            if (subscriber instanceof CommissioningScanSubscriber && subscriber.getCallback() != null) {
                if (subscriber.getCallback() instanceof WiSeDeviceScanCallBack) {
                    WiSeDeviceScanCallBack cb = (WiSeDeviceScanCallBack) subscriber.getCallback();
                    stopWiSeDeviceScanning(cb);
                    cb.scanFinished(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Same snapshot-and-stop pattern as onScanFinished, but each callback gets onFailure carrying
     * the errorCode extra. A broadcast without that extra yields code 0 and the message "Ble stack
     * returns error code :0".
     */
    private void onScanResultFailed(Intent intent) {
        int errorCode = intent.getIntExtra("errorCode", 0);
        ArrayList<ScanSubscriber> commonScanSubscribers = (ArrayList<ScanSubscriber>) scanManager.getSubscribers().clone();
        int count = commonScanSubscribers.size();
        for (int i = 0; i < count; i++) {
            ScanSubscriber subscriber = commonScanSubscribers.get(i);
            if (subscriber instanceof CommissioningScanSubscriber && subscriber.getCallback() != null) {
                if (subscriber.getCallback() instanceof WiSeDeviceScanCallBack) {
                    WiSeDeviceScanCallBack cb = (WiSeDeviceScanCallBack) subscriber.getCallback();
                    stopWiSeDeviceScanning(cb);
                    WiSeMeshError err = new WiSeMeshError();
                    err.setErrorCode(errorCode);
                    err.setErrorMessage("Ble stack returns error code :" + errorCode);
                    cb.onFailure(err);
                }
            }
        }
    }

    /**
     * Dispatches on the action string; the filter registered in startScan admits only these three
     * actions, and any other action falls through the switch unhandled.
     */
    private BroadcastReceiver createScanReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "BleScanResult":
                            onScanResult(intent);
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
    }

    /**
     * Parses one advertisement. The Base64 scanRecord extra is decoded and classified by
     * resolveDeviceTypeId; for a recognised type it becomes a WiSeScanResult that is delivered to
     * every WiSeDeviceScanCallBack in the registry. Records shorter than 32 bytes are dropped
     * silently, which also guards every fixed offset read later (up to index 29).
     */
    private void onScanResult(Intent intent) {
        int rssi = intent.getIntExtra("rssi", 0);
        byte[] scanRecord = Base64Utility.decodeFromBase64(intent.getStringExtra("scanRecord"));
        // A missing connectability extra defaults to true, so such packets can still take the
        // manufacturer path.
        boolean isConnectible = intent.getBooleanExtra("isConnectible", true);
        BluetoothDevice bleDevice = intent.getParcelableExtra("device");
        if (scanRecord.length >= 32)
        {
            String strUUID = "";
            int deviceType = resolveDeviceTypeId(scanRecord, isConnectible, bleDevice.getAddress());
            Logger.v(logTag, "Device Type Id received :" + deviceType);
            boolean isMatchedUuid = false;
            switch (deviceType) {
                // -1 from resolveDeviceTypeId covers both unrecognised and rejected packets;
                // nothing is delivered.
                case -1: {
                    Logger.d(logTag, "Scanning detected invalid WiSe packets...");
                    break;
                }
                // OOB device, identified from its raw advertisement
                case 2018: {
                    // Bytes 8..23 (16 bytes) form the identifier part and bytes 24..29 (6 bytes)
                    // the address part of the UUID string built below.
                    byte[] byteArrUdid = new byte[16];
                    for (int i = 8; i < 24; i++) {
                        byteArrUdid[i - 8] = scanRecord[i];
                    }
                    byte[] byteArrBdMac = new byte[6];
                    for (int i = 24; i < 30; i++) {
                        byteArrBdMac[i - 24] = scanRecord[i];
                    }
                    strUUID = "PTM215BID" + ByteUtility.bytesToHex(byteArrBdMac) + "OOB" + ByteUtility.bytesToHex(byteArrUdid);
                    // Looked up once, before delivery begins. With duplicate filtering on, a
                    // first-seen UUID still reaches every subscriber for this packet, and only
                    // later packets are suppressed.
                    isMatchedUuid = processedUuids.contains(strUUID);
                    WiSeScanResult result = new WiSeScanResult();
                    result.setDeviceType(deviceType);
                    // RSSI is reported as 0 for this type, whatever the rssi extra holds.
                    result.setRssi(0);
                    result.setDeviceName(DeviceTypeIDmapping.getDeviceName(deviceType));
                    result.setDeviceUUID(strUUID);
                    result.setBleDevice(bleDevice);
                    result.setScanRecord(scanRecord);
                    // A snapshot of the registry, so that callbacks which stop scanning from
                    // inside scanResult do not disturb the loop. The synchronized wrapper guards
                    // only this private copy.
                    List<ScanSubscriber> tempList = (List<ScanSubscriber>) scanManager.getSubscribers().clone();
                    List<ScanSubscriber> synchronizedList = Collections.synchronizedList(tempList);
                    int subscriberCount = synchronizedList.size();
                    for (int y = 0; y < subscriberCount; y++) {
                        ScanSubscriber subscriber = synchronizedList.get(y);
                        if (subscriber.getCallback() instanceof WiSeDeviceScanCallBack) {
                            WiSeDeviceScanCallBack scanCallBack = (WiSeDeviceScanCallBack) subscriber.getCallback();
                            if (scanCallBack != null && !(avoidDuplicates && isMatchedUuid)) {
                                // All subscribers share the same result object, and its timestamp
                                // is overwritten before each delivery, so a callback that keeps
                                // the object sees the time of the last delivery.
                                result.setTimeStamp(System.currentTimeMillis());
                                scanCallBack.scanResult(result);
                                processedUuids.add(strUUID);
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Positive ids other than 2018 take this path; 0 and other negatives fall
                    // through with nothing delivered.
                    if (deviceType > 0) {
                        strUUID = BleUtilis.getUUID(scanRecord);
                        // Two 2-byte fields at offsets 25..26 and 27..28. The device is flagged as
                        // having a security key only when both are non-zero; for example, {0,0} in
                        // either field gives false.
                        byte[] byteArrKey1 = Arrays.copyOfRange(scanRecord, 25, 27);
                        byte[] byteArrKey2 = Arrays.copyOfRange(scanRecord, 27, 29);

                        isMatchedUuid = processedUuids.contains(strUUID);
                        WiSeScanResult result = new WiSeScanResult();
                        result.setDeviceType(deviceType);
                        result.setRssi(rssi);
                        result.setDeviceName(DeviceTypeIDmapping.getDeviceName(deviceType));
                        result.setDeviceUUID(strUUID);
                        result.setBleDevice(bleDevice);
                        result.setScanRecord(scanRecord);
                        if (ByteUtility.bytesToLong(byteArrKey1) > 0 && ByteUtility.bytesToLong(byteArrKey2) > 0) {
                            result.setDeviceHasSecurityKey(true);
                        } else {
                            result.setDeviceHasSecurityKey(false);
                        }
                        // Tag and mother-tag types get fresh empty model objects attached. The two
                        // checks are independent, so a type that matches both gets both.
                        if (WiSeDeviceType.isTagDevice(deviceType)) {
                            WiSeMeshTag wiSeMeshTag = new WiSeMeshTag();
                            result.setWiSeMeshTag(wiSeMeshTag);
                        }
                        if (WiSeDeviceType.isMotherTagDevice(deviceType)) {
                            WiSeMeshMotherTag wiSeMotherTag = new WiSeMeshMotherTag();
                            result.setWiSeMeshMotherTag(wiSeMotherTag);
                        }
                        List<ScanSubscriber> tempList = (List<ScanSubscriber>) scanManager.getSubscribers().clone();
                        List<ScanSubscriber> synchronizedList = Collections.synchronizedList(tempList);
                        int subscriberCount = synchronizedList.size();
                        for (int y = 0; y < subscriberCount; y++) {
                            ScanSubscriber subscriber = synchronizedList.get(y);
                            if (subscriber.getCallback() instanceof WiSeDeviceScanCallBack) {
                                WiSeDeviceScanCallBack scanCallBack = (WiSeDeviceScanCallBack) subscriber.getCallback();
                                if (scanCallBack != null && !(avoidDuplicates && isMatchedUuid)) {
                                    result.setTimeStamp(System.currentTimeMillis());
                                    scanCallBack.scanResult(result);
                                    processedUuids.add(strUUID);
                                }
                            }
                        }
                    }
                    break;
                }

            }
        }
    }

    /**
     * Wrapper so that both classification paths and the sensor check use the same
     * DeviceTypeIDmapping lookup.
     */
    private int resolveMeshDeviceType(byte[] scanRecord) {
        return DeviceTypeIDmapping.getDeviceTypeIDForMesh(scanRecord);
    }

    /**
     * Classifies a record by two routes. Manufacturer route (isManufacturerMatch and connectable):
     * the mesh type is kept when state byte scanRecord[7] is 1, kept when it is 0 only for sensors
     * and tags, and otherwise replaced by -1. Other route: returns 2018 only when scanRecord[0] is
     * 29 and the two bytes at offsets 2..3 match one of two values; everything else is -1.
     */
    private int resolveDeviceTypeId(byte[] scanRecord, boolean isConnectable, String deviceMac) {
        byte state = scanRecord[7];
        boolean isManufacturerMatched = isManufacturerMatch(scanRecord);
        if (isManufacturerMatched && isConnectable) {
            int deviceType = resolveMeshDeviceType(scanRecord);
            switch (state) {
                case 1:
                    break;
                case 0:
                    if (!WiSeDeviceType.isSensor(deviceType) && !WiSeDeviceType.isTagDevice(deviceType)) {
                        deviceType = -1;
                    }
                    break;
                default:
                    deviceType = -1; // Reject all non specific packets
                    break;
            }
            return deviceType;
        } else {
            // Only logs; the returned value does not depend on this branch.
            if (scanRecord[2] == 3 || scanRecord[2] == 0xDA) {
                if (scanRecord[0] == 30) {
                    Logger.d(logTag, "Encoean data");
                }
            }

            byte[] indicationCode = new byte[]{scanRecord[2], scanRecord[3]};
            long halfWord = ByteUtility.bytesToLong(indicationCode);
            if (halfWord == 986 || halfWord == 0x0000DA03) {
                if (scanRecord[0] == 29) {
                    return 2018;
                }
            }
            return -1;
        }
    }

    /**
     * Reads the two bytes at offsets 5..6 as a value masked to 16 bits. It accepts the record when
     * that value equals any id from WiSeConnect.getManufactureIds() and the state byte is 1, or
     * when isManufacturerSensor accepts it. With an empty id array the loop never runs, so the
     * result is false even for sensors; a null record also returns false.
     */
    public boolean isManufacturerMatch(byte[] scanRecord) {
        if (scanRecord == null)
            return false;
        byte[] bytes = new byte[]{scanRecord[5], scanRecord[6]};
        long manufactureLong = ByteUtility.bytesToLong(bytes);
        Logger.d(logTag, "Manufacture id check...." + manufactureLong + " IN HEX :" + String.format("%04X", (manufactureLong & 0xFFFF)));
        int[] manufactureId = WiSeConnect.getManufactureIds();
        for (int i = 0; i < manufactureId.length; i++) {
            int id = manufactureId[i];
            // This value does not depend on i, so the first iteration already decides the sensor
            // case.
            boolean isSensor = isManufacturerSensor(scanRecord);
            if ((id == (manufactureLong & 0xFFFF) && scanRecord[7] == 1) || isSensor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only records whose mesh type is a sensor, whose masked 16-bit value at offsets 5..6
     * matches a configured id, and whose state byte is 0. This complements the state-1 test in
     * isManufacturerMatch.
     */
    private boolean isManufacturerSensor(byte[] scanRecord) {
        int deviceType = resolveMeshDeviceType(scanRecord);
        int[] manufactureId = WiSeConnect.getManufactureIds();
        byte[] bytes = new byte[]{scanRecord[5], scanRecord[6]};
        long manufactureLong = ByteUtility.bytesToLong(bytes);
        for (int y = 0; y < manufactureId.length; y++) {
            int sensorId = manufactureId[y];
            if ((WiSeDeviceType.isSensor(deviceType) && sensorId == (manufactureLong & 0xFFFF) && scanRecord[7] == 0)) {
                return true;
            }

        }
        return false;
    }
}
