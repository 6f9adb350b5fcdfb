/*
 * Configures beacons on mesh devices from the phone and measures a beacon's received signal
 * strength. A configuration run sends five numbered packets. They go either as phone BLE
 * advertisements or as writes over a GATT link, which is reached through a connectible scan when
 * none is open. After each packet the run waits for a status scan confirming that the device
 * applied it before the next packet is built. The run's beacon, packet builder, packet counter,
 * consecutive-failure count, scan latch and result callbacks live in fields shared by every
 * listener, so starting a run resets them and runs on one instance must not overlap. Single enable
 * or disable operations and an RSSI median scan use the same scanner and advertiser.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.BeaconPacketHandler;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconCalibrationCallback;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconCalibrationValueCallback;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconConfigurationCallback;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconOperationCallback;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.status.StatusHandler;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.TimerUtility;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Requires API 21 because it uses the android.bluetooth.le scan and advertise classes. T is the
 * user-tag type of the status scan subscribers; the failure paths that look up a subscriber pass
 * their own callback object, cast to T, as that tag.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconConfigurator<T> extends ConnectibleOperationHandler {

    final String logTag3;
    {
        // Built from the runtime class, so a subclass logs under its own simple name.
        logTag3 = "WiSe SDK : " + this.getClass().getSimpleName();
    }
    /**
     * Counts status confirmations that failed in a row during the current run. Each listener
     * increments it on failure, compares it with its own limit and sets it back to 0 on any
     * confirmed packet. It is public and shared, so all listeners see one count.
     */
    public int retryCount;

    {
        retryCount = 0;
    }

    /**
     * Sends the advertisement packets; its start and stop callbacks are set again before each
     * send, so the callback of whichever listener is driving the run gets the result.
     */
    WiSeMeshBluetoothAdvertisementUtility advertiser;
    /**
     * Its stopScanning call ends a running scan before each beacon status scan and after
     * calibration has its median.
     */
    BleScanController scanHelper;
    /**
     * Holds the retryCount given to configureBeaconData or doConfigureBeacon;
     * dataAdvertiseCallback and writeListener pass it to the packet builder for every later packet
     * of that run.
     */
    int subOperation = 0;
    /**
     * Latch for the status scan: -1 while waiting for confirmation of the packet just sent, 1 once
     * the first match has been handled, so further matching results for the same packet are
     * ignored. Every send and resend sets it back to -1 first.
     */
    int scanState = -1;
    /**
     * Last configuration packet built for the run; the scan listener of configureBeaconData sends
     * it when a device is found, and the success paths overwrite it with the next packet.
     */
    byte[] advertisementData = null;
    /**
     * Replaced by configureBeacon2 and configureBeaconData for each run; the timer tasks of the
     * listeners read it later to build follow-up packets.
     */
    BeaconPacketHandler packetBuilder;
    /**
     * configureBeacon2 and doBeaconEnableOperation set this and clear beaconData;
     * configureBeaconData does the reverse. Where code checks both, meshBeacon is tested last and
     * its result wins.
     */
    WiSeMeshBeacon meshBeacon;
    WiSeBeaconData beaconData;
    /**
     * Target device of the run, passed to configuration callbacks and to the StatusHandler of the
     * beacon status scan.
     */
    WiSeMeshDevice device2;
    WiSeDeviceBeaconCalibrationCallback calibrationCallback;
    WiSeDeviceBeaconOperationCallback operationCallback;
    WiSeDeviceBeaconConfigurationCallback configurationCallback;

    /**
     * A value of 1 sends run results to calibrationCallback; any other value sends them to
     * configurationCallback. It starts at 0.
     */
    int callbackMode = 0;
    /**
     * Searched by removeSubscriber when an operation has failed past its retries.
     */
    StatusScanManager<T> subscriberManager;

    /**
     * {@link BeaconConfigurator} handles all operation related to phone BLE advertisements and BLE scanning
     *
     * @param mContext     - The application context
     * @param mNetworkInfo - The Network details.
     */
    public BeaconConfigurator(Context mContext, WiseNetworkInfo mNetworkInfo) {
        super();
        this.mContext = mContext;
        this.mNetworkInfo = mNetworkInfo;
        // All four helpers are built from the same context; scanner is an inherited field, and
        // calibrateRssi rebuilds it when it has been cleared.
        advertiser = new WiSeMeshBluetoothAdvertisementUtility(mContext);
        scanHelper = new BleScanController(mContext);
        scanner = new WiSeBleScanner(mContext);
        subscriberManager = new StatusScanManager<T>(mContext);

    }

    /**
     * Scans for the beacon and reports the median RSSI of 25 matching readings.
     */
    public void calibrateRssi(final WiSeMeshBeacon meshBeacon,
                              final WiSeDeviceBeaconCalibrationValueCallback scanCallback) {
        // Holds RSSI values only from records that carry this beacon's major and minor; the list
        // belongs to this one scan and is captured by its callback.
        final ArrayList<Integer> rssiReadings = new ArrayList<Integer>();
        rssiReadings.clear();

        if (scanner == null) {
            scanner = new WiSeBleScanner(mContext);
        }

        final WiSeBleScanner.BleScanCallback callback = new WiSeBleScanner.BleScanCallback() {

            // Set once the median or a scan failure is reported, so the end of the scan period
            // reports nothing more.
            boolean reported = false;

            @Override
            public void onScanResult(BluetoothDevice device, boolean connectable, int rssi, byte[] scanRecord) {
                // Records shorter than 32 bytes are skipped. In longer ones, bytes 25 and 26 are
                // compared with the beacon's major and bytes 27 and 28 with its minor, byte for
                // byte.
                if (scanRecord.length >= 32) {
                    byte[] scanMajor = {scanRecord[25], scanRecord[26]};
                    byte[] scanMinor = {scanRecord[27], scanRecord[28]};

                    byte[] beaconMajor = meshBeacon.getMajor();
                    byte[] beaconMinor = meshBeacon.getMinor();

                    if (Arrays.equals(beaconMajor, scanMajor) && Arrays.equals(beaconMinor, scanMinor)) {
                        // The size check caps the list at 25. The 25th matching reading produces
                        // the median; the list is then cleared, so a matching result arriving
                        // after that starts a new set instead of growing past 25.
                        if (rssiReadings.size() < 25) {
                            rssiReadings.add(Integer.valueOf(rssi));
                        }
                        if (rssiReadings.size() == 25) {
                            //Calculate median from the readings
                            int median = median(rssiReadings);
                            //Flush RSSI values
                            rssiReadings.clear();

                            //Stop Scanning
                            scanHelper.stopScanning();
                            Logger.i(logTag3, "Got calibrated rssi and scanning stopped>>>"
                                    + median + ":" + scanHelper.isScanning());

                            reported = true;
                            scanCallback.onSuccess(median);
                        }
                    } else {
                        // A record from another beacon only logs both pairs; it never counts
                        // toward the 25 readings.
                        Logger.i(logTag3, "Major  check for calibration MAJOR>>" + scanMajor[0] + "&" + scanMajor[1]
                                + "||" + beaconMajor[0] + "&" + beaconMajor[1]);
                        Logger.v(logTag3, "Minor  check for calibration MINOR>>" + scanMinor[0] + "&" + scanMinor[1]
                                + "||" + beaconMinor[0] + "&" + beaconMinor[1]);
                    }


                }
            }

            @Override
            public void onScanFailure(int errorCode) {
                // Marks the scan as reported so the end of the scan period does not add a second
                // failure.
                reported = true;
                scanCallback.onFailure(meshBeacon, new WiSeMeshError(errorCode, "Ble stack returns error code :" + errorCode));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }

            @Override
            public void onScanStopped(long timer) {

            }

            @Override
            public void onScanFinished(long timer) {
                // The scan period ended before 25 matching readings were collected.
                if (!reported) {
                    scanCallback.onFailure(meshBeacon, new WiSeMeshError(902, "Beacon not found. Fewer than 25 readings were collected."));
                }
            }
        };

        // A scan already running is stopped before this one starts. The scan period is 2000 ms; if
        // 25 matching readings have not arrived by then, onScanFinished reports error 902.
        if (scanner != null) {

            if (scanner.isScanning()) {
                scanner.stopScan(callback);
            }

            scanner.setScanPeriod(2000L);
            scanner.startScan(callback);
        }

    }

    /**
     * function returns the median value from an array list
     */
    private int median(ArrayList<Integer> sortedList) {
        int median;
        // Sorts the caller's list in place, strongest first; calibrateRssi clears the list right
        // after, so the reordering has no further effect.
        Collections.sort(sortedList, new DescendingRssiComparator());

        // For an odd size n the middle is element n / 2, so 25 readings give index 12, the 13th
        // strongest. For an even size the two middle values are averaged with integer division,
        // which truncates toward zero: -61 and -62 give -123 / 2 = -61. The list must not be
        // empty; calibrateRssi only calls this with exactly 25 values.
        if (sortedList.size() % 2 == 0) {
            median = (sortedList.get((sortedList.size() / 2))
                    + sortedList.get(((sortedList).size() / 2) - 1))
                    / 2;
        } else {
            median = sortedList.get(sortedList.size() / 2);
        }


        Logger.v(logTag3, "median for rssi....." + median);

        return median;
    }

    /**
     * Orders integers from largest to smallest, so in dBm the strongest signal comes first. The
     * plain subtraction stays inside int range for values of RSSI size.
     */
    class DescendingRssiComparator implements Comparator<Integer> {
        public int compare(Integer lhs, Integer rhs) {
            return rhs - lhs;
        }
    }

    /**
     * Starts a five-packet configuration of a mesh beacon over GATT. It sets counter to 1, makes
     * this beacon the run's only beacon, builds the first packet with operation code 2 and
     * installs retryListener to drive packets 2 to 5. The returned status only reflects starting
     * the scan or the first write; the run's outcome arrives later through callback.
     */
    public WiSeMeshStatus configureBeacon2(final WiSeMeshBeacon beacon, final WiSeMeshDevice device,
                                           final WiSeDeviceBeaconConfigurationCallback callback) {
        packetBuilder = new BeaconPacketHandler(mContext, mNetworkInfo, device);
        counter = 1;
        this.meshBeacon = beacon;
        this.beaconData = null;

        Logger.i(logTag3, "WiSeBeaconData >>> " + beacon.getBeaconId() + "===" + meshBeacon.getBeaconId());
        // Built once with counter 1; retryListener builds every later packet itself from the
        // counter field and meshBeacon.
        final byte[] beaconBytes = packetBuilder.createBeaconConfigData3(meshBeacon, meshBeacon.getBeaconId(), counter, 2, 0);
        // With the other two callbacks cleared, results go to configurationCallback unless
        // callbackMode is 1.
        this.calibrationCallback = null;
        this.operationCallback = null;
        this.configurationCallback = callback;
        this.device2 = device;
        // device2 is what this class's callbacks report; device is the inherited field and gets
        // the same value.
        this.device = this.device2;
        this.scanState = -1;

        ConnectibleScanListener scanListener = new ConnectibleScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice deviceToConnect, int retryCount, long operationTimeout) {
                String bluetoothAddress = deviceToConnect.getAddress();
                // A found device without an address ends the run with error 2003 instead of
                // connecting.
                if (bluetoothAddress != null) {
                    doConnectibleOperation(deviceToConnect.getAddress(), true, beaconBytes, null, 0);
                } else {

                    Logger.e(logTag3, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                            "format such as \"00:11:22:33:AA:BB\".");
                    WiSeMeshError error = new WiSeMeshError(2003,
                            "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                                    "format such as \"00:11:22:33:AA:BB\".");
                    if (callback != null) {
                        callback.onFailure(device, beacon, error);
                    }
                }
            }

            @Override
            public void onScanComplete() {
                // The connectible scan finished without a device being used; this is reported as
                // error 666.
                WiSeMeshError error = new WiSeMeshError(666, "Invalid Signature");
                if (callback != null) {
                    callback.onFailure(device, beacon, error);
                }
            }
        };

        // Installed before anything is sent, because retryListener is what advances counter and
        // resends after each packet.
        NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = retryListener;

        // Without a connected GATT the run begins by scanning for a connectible device; with one,
        // the first packet is written on it directly.
        if (WiSeConnectedGatt.getConnectedGatt() == null)
            return startScanToFindConnectibleDevice(scanListener);
        if (WiSeConnectedGatt.getConnectedGatt() != null)
            return doConnectedOperationWriting(beaconBytes, true, 0);

        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusMessage("Unknown error.");
        status.setStatusCode(105);

        if (callback != null) {
            callback.onFailure(device, beacon, status.getError());
        }

        return status;
    }

    /**
     * Advertising path for a mesh beacon: operation code 2 and retry count 0.
     */
    public int setBeaconConfig(final WiSeMeshBeacon beacon, final WiSeMeshDevice device,
                               final WiSeDeviceBeaconConfigurationCallback callback) {
        return doConfigureBeacon(beacon, device, 0, 2, callback);
    }

    /**
     * Advertising path for beacon state values: operation code 1, with the caller's retryCount
     * placed in the packet.
     */
    public int configureBeaconState(final WiSeBeaconData state, final WiSeMeshDevice device,
                                    final WiSeDeviceBeaconConfigurationCallback callback, int retryCount) {
        return doConfigureBeacon(state, device, retryCount, 1, callback);
    }

    /**
     * Builds one configuration packet with counter 1 and starts advertising it, returning 0 as
     * soon as advertising is requested; ConfigAdvertiseCallback and BeaconConfigRetryCallback get
     * the outcome. Unlike configureBeacon2 it keeps its packet builder local and changes neither
     * configurationCallback, meshBeacon, beaconData nor counter.
     */
    public int doConfigureBeacon(final WiSeBeaconData beacon, final WiSeMeshDevice device,
                                 final int retryCount, final int operation,
                                 final WiSeDeviceBeaconConfigurationCallback callback) {

        final BeaconPacketHandler packetBuilder = new BeaconPacketHandler(mContext, mNetworkInfo, device);
        subOperation = retryCount;
        Logger.i(logTag3, "doConfigureBeaconOperation():  device name : "
                + device.getDeviceName() + " | beacon UUID length:"
        );
        // Only a WiSeMeshBeacon carries an id; any other beacon data is sent with id -1.
        int beaconId = -1;
        if (beacon instanceof WiSeMeshBeacon) {
            beaconId = ((WiSeMeshBeacon) beacon).getBeaconId();
        }
        final byte[] advertisementData = packetBuilder.createBeaconConfigData2(beacon,
                beaconId, 1, operation,
                retryCount, 0);
        BeaconConfigRetryCallback retryListener = new BeaconConfigRetryCallback(this, packetBuilder, beacon,
                beaconId, operation, retryCount, callback);

        ConfigAdvertiseCallback configAdvertiseCallback = new ConfigAdvertiseCallback(this, device, retryListener);

        this.calibrationCallback = null;

        this.operationCallback = null;
        this.device2 = device;
        this.scanState = -1;


        // Set before startAdvertise so the start result of this packet reaches the new callback.
        advertiser.setAdvertiseCallback(configAdvertiseCallback);

        advertiser.startAdvertise(advertisementData);
        return 0;
    }

    /**
     * Sets the shared state to 0 through MyStateHandler, then looks up the status scan subscriber
     * matching both the device and the user tag. It logs whether one was found and returns it, or
     * null when none matched.
     */
    protected ScanSubscriber<T> removeSubscriber(WiSeMeshDevice device, T userTag) {
        MyStateHandler.setState(0);
        ScanSubscriber<T> subscriber = subscriberManager.findScan(device, userTag);
        if (subscriber != null) {
            Logger.e(logTag3, "removeSubscriberAfterOperationFailure() : Operation failed after retries.. removing scan subscriber from list..." + subscriber.device.getDeviceName());
        } else {
            Logger.e(logTag3, "removeSubscriberAfterOperationFailure() : Operation failed after retries.. scan subscriber removal from list failed no such subscriber found...");
        }
        return subscriber;
    }

    /**
     * GATT counterpart of configureBeacon2 for beacon data values. It uses operation code 1,
     * stores the given retryCount in subOperation for every packet of the run, and installs
     * writeListener to drive packets 2 to 5. The first packet goes into the advertisementData
     * field, which the scan listener sends once a device is found.
     */
    public WiSeMeshStatus configureBeaconData(final WiSeBeaconData data, final WiSeMeshDevice device,
                                              final WiSeDeviceBeaconConfigurationCallback callback,
                                              int retryCount) {

        packetBuilder = new BeaconPacketHandler(mContext, mNetworkInfo, device);
        subOperation = retryCount;
        Logger.i(logTag3, "WiSeBeaconData >>> " + data);
        this.beaconData = data;
        this.meshBeacon = null;
        counter = 1;
        // Id -1 because plain beacon data has no beacon id; packets 2 to 5 are built the same way
        // by writeListener.
        this.advertisementData = packetBuilder.createBeaconConfigData3(beaconData, -1, counter, 1, retryCount);
        this.calibrationCallback = null;
        this.operationCallback = null;
        this.configurationCallback = callback;
        this.device2 = device;
        this.device = this.device2;
        this.scanState = -1;

        ConnectibleScanListener scanListener = new ConnectibleScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice deviceToConnect, int retryCount, long operationTimeout) {
                String bluetoothAddress = deviceToConnect.getAddress();
                if (bluetoothAddress != null) {
                    doConnectibleOperation(deviceToConnect.getAddress(), true, advertisementData, null, 0);

                } else {
                    Logger.e(logTag3, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                            "format such as \"00:11:22:33:AA:BB\".");
                    // The same 2003 failure as in configureBeacon2, built through a
                    // WiSeMeshStatus; it is skipped when callback is null.
                    if (callback != null) {
                        WiSeMeshStatus status = new WiSeMeshStatus();
                        status.setStatusMessage("Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                                "format such as \"00:11:22:33:AA:BB\".");
                        status.setStatusCode(2003);

                        callback.onFailure(device, data, status.getError());
                    }
                }
            }

            @Override
            public void onScanComplete() {
                WiSeMeshError error = new WiSeMeshError(666, "Invalid Signature");
                if (callback != null)
                    callback.onFailure(device, data, error);
            }
        };

        // writeListener rebuilds each later packet from beaconData with the stored subOperation.
        NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = writeListener;

        if (WiSeConnectedGatt.getConnectedGatt() == null)
            return startScanToFindConnectibleDevice(scanListener);
        if (WiSeConnectedGatt.getConnectedGatt() != null)
            return doConnectedOperationWriting(advertisementData, true, 0);

        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusMessage("Unknown error.");
        status.setStatusCode(105);

        if (callback != null) {
            callback.onFailure(device, data, status.getError());
        }

        return status;
    }

    /**
     * Sends one beacon operation as an advertisement and resends it on failure. The retry counter
     * lives in opCallback, so every call starts at 0. callback is used without a null check on
     * every path, so callers must pass one.
     */
    public int doBeaconOperation2(final WiSeMeshBeacon beacon,
                                  final WiSeMeshDevice device, final int operationCode,
                                  final int subOperation, final WiSeDeviceBeaconOperationCallback callback,
                                  final int retryCount) {
        final BeaconPacketHandler packetBuilder = new BeaconPacketHandler(mContext, mNetworkInfo, device);

        final byte[] advertisementData = packetBuilder.createMeshBeaconConfigData(beacon,
                operationCode, subOperation, retryCount);

        final int opCode = operationCode;

        final int subOp = subOperation;

        WiSeDeviceBeaconOperationCallback opCallback = new WiSeDeviceBeaconOperationCallback() {

            int retries = 0;

            @Override
            public void onSuccess(WiSeMeshDevice mDevice, WiSeMeshBeacon mBeacon, int mSubOperation) {

                Logger.i(logTag3, "doBeaconOperation() : Beacon operation success....Beacon operation success.... Operation code : "
                        + operationCode + " : sub operation code :" + subOperation);
                // Success reports the device, beacon and sub-operation given to this method, not
                // the values passed into this callback.
                callback.onSuccess(device, beacon, subOp);
                this.retries = 0;
            }

            @Override
            public void onFailure(WiSeMeshDevice mDevice, WiSeBeaconData failedBeacon,
                                  WiSeMeshError error, int mSubOperation) {

                if (this.retries < StaticValues.MAX_RETRY_COUNT) {
                    this.retries++;
                    Logger.w(logTag3, "doBeaconOperation() : Beacon operation failed !!! Beacon operation failed !!! Retrying Operation..retry count ==> "
                            + retries);
                    long sequenceNo = mDevice.getSequenceNumber();
                    mDevice.setSequenceNumber(sequenceNo);
                    // The retry packet carries the attempt number: the first failure sends retry
                    // 1, the second retry 2, and so on while retries is below
                    // StaticValues.MAX_RETRY_COUNT; the next failure reports error 555.
                    final byte[] advertisementData = packetBuilder.createMeshBeaconRetryData(beacon,
                            opCode, subOp, retryCount, this.retries);
                    advertiser.startAdvertise(advertisementData);
                } else {
                    Logger.e(logTag3, "doBeaconOperation() : Beacon operation failed after retry !!!"
                            + "Beacon operation failed after retry !!!Beacon operation failed after retry !!!");
                    // The subscriber lookup is tagged with this callback object before error 555
                    // goes to the caller.
                    removeSubscriber(mDevice, (T) this);
                    WiSeMeshError error1 = new WiSeMeshError(555, "Device status scan time out.");
                    callback.onFailure(mDevice, beacon, error1, subOp);
                }
            }
        };

        // The advertise callback gets opCallback and the sub-operation so it can report how this
        // operation ended.
        BeaconOperationAdvertiseCallback advertiseCallback = new BeaconOperationAdvertiseCallback(this, device, opCallback, subOperation);

        // Only a phone BLE capability value of 2 advertises; any other value fails at once with
        // error 105 and returns -1.
        if (WiSeUtility.getPhoneBleCapability(mContext) == 2) {
            advertiser.setAdvertiseCallback(advertiseCallback);
            advertiser.startAdvertise(advertisementData);
            return 0;
        } else {
            callback.onFailure(device, beacon, new WiSeMeshError(105, "Unknown Error"), subOperation);
            Logger.e(logTag3, "Will support connectable mode soon ....");
            return -1;
        }

    }

    /**
     * Runs one enable or disable operation on a beacon over GATT. It makes beacon the run's
     * meshBeacon, installs its own listener, and either scans for a connectible device or writes
     * the packet on the open connection. Every result it reports carries subOperation as its code.
     */
    public WiSeMeshStatus doBeaconEnableOperation(final WiSeMeshBeacon beacon,
                                                  final WiSeMeshDevice device,
                                                  final int operationCode, final int subOperation,
                                                  final WiSeDeviceBeaconOperationCallback callback,
                                                  final int retryCount) {

        final BeaconPacketHandler packetBuilder = new BeaconPacketHandler(mContext, mNetworkInfo, device);
        this.meshBeacon = beacon;
        this.beaconData = null;


        final byte[] advertisementData = packetBuilder.createMeshBeaconConfigData(beacon, operationCode, subOperation, retryCount);

        // Despite its name, this holds the sub-operation, and every callback below passes it back.
        final int opCode = subOperation;

        calibrationCallback = null;
        this.device2 = device;
        this.device = this.device2;
        ConnectibleScanListener scanListener = new ConnectibleScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice deviceToConnect, int retryCount, long operationTimeout) {
                String bluetoothAddress = deviceToConnect.getAddress();
                if (bluetoothAddress != null) {
                    doConnectibleOperation(deviceToConnect.getAddress(), true, advertisementData, null, 0);
                } else {

                    Logger.e(logTag3, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                            "format such as \"00:11:22:33:AA:BB\".");
                    WiSeMeshError error = new WiSeMeshError(2003,
                            "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a " +
                                    "format such as \"00:11:22:33:AA:BB\".");
                    if (callback != null) {
                        callback.onFailure(device, beacon, error, opCode);
                    }
                }
            }

            @Override
            public void onScanComplete() {
                WiSeMeshError error = new WiSeMeshError(666, "Invalid Signature");
                if (callback != null)
                    callback.onFailure(device, beacon, error, opCode);
            }
        };

        // This listener keeps its own retry counter; it does not touch the shared retryCount or
        // counter.
        NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = new WiSeOperationListener() {
            private int retries = 0;

            @Override
            public void onSuccess(WiSeMeshDevice connectedDevice, int subOperation, long operationTimeout) {
                this.retries = 0;
                // The reported beacon is built from beaconData with id 1 when that is set, but
                // meshBeacon, which this method set, replaces it when non-null.
                WiSeMeshBeacon meshBeacon = null;
                if (beaconData != null) {
                    meshBeacon = new WiSeMeshBeacon(1, beaconData.getTxPowerLevel(),
                            beaconData.getInterval(),
                            beaconData.getCapability(),

                            beaconData.getPacketLength(),
                            beaconData.getUuid(),
                            beaconData.getMajor(),
                            beaconData.getMinor(),
                            beaconData.getCalibratedRssi());
                }
                if (BeaconConfigurator.this.meshBeacon != null) {
                    meshBeacon = BeaconConfigurator.this.meshBeacon;
                }
                if (callback != null)
                    callback.onSuccess(device, meshBeacon, opCode);
            }

            @Override
            public void onSuccess(WiSeMeshDevice device, Object data, int subOperation, long operationTimeout) {

            }

            @Override
            public void onFailure(WiSeMeshDevice connectedDevice, WiSeMeshError error, int count) {
                // While retries is below StaticValues.MAX_RETRY_COUNT a retry packet numbered by
                // retries is built, a device status scan is started and the packet is written; the
                // failure after that is reported as error 555.
                if (this.retries < StaticValues.MAX_RETRY_COUNT) {
                    Logger.d(logTag3, "RETRYING BEACON ENABLE OR DISABLE OPERATIONS>>>....."
                            + "RETRYING BEACON ENABLE OR DISABLE OPERATIONS>>>.....");
                    this.retries++;
                    long sequenceNo = device.getSequenceNumber();
                    device.setSequenceNumber(sequenceNo);
                    byte[] advertisementData = packetBuilder.createMeshBeaconRetryData(beacon,
                            operationCode, subOperation, retryCount, this.retries);
                    awaitDeviceStatus(device);
                    doConnectedOperationWriting(advertisementData, true, 0);
                } else {
                    Logger.e(logTag3, "RETRYING BEACON ENABLE OR DISABLE OPERATIONS FAILED."
                            + "RETRYING BEACON ENABLE OR DISABLE OPERATIONS FAILED.");
                    if (callback != null) {
                        WiSeMeshStatus status = new WiSeMeshStatus();
                        status.setStatusMessage("Status scn timed out..");
                        status.setStatusCode(555);
                        callback.onFailure(device, beacon, status.getError(), opCode);
                    }
                }

            }

            @Override
            public void onSuccess(WiSeMeshDevice device, long operationTimeout) {

            }

            @Override
            public void onFailure(WiSeMeshDevice device, int retryCount) {

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice deviceToConnect, long operationTimeout, int retryCount) {
                return new byte[0];
            }
        };

        // Same start choice as the other GATT paths: scan when no connection is open, else write
        // the first packet directly.
        if (WiSeConnectedGatt.getConnectedGatt() == null) {
            return startScanToFindConnectibleDevice(scanListener);
        } else {
            if (WiSeConnectedGatt.getConnectedGatt() != null) {
                return doConnectedOperationWriting(advertisementData, true, 0);
            } else {
                WiSeMeshStatus status = new WiSeMeshStatus();
                status.setStatusMessage("Unknown error.");
                status.setStatusCode(105);
                if (callback != null) {
                    callback.onFailure(device, beacon, status.getError(), opCode);
                }
                return status;
            }
        }

    }

    /**
     * This method detects the change in status of the target beacon from expected status.
     * This is invoked on configuration of beacon values.
     *
     * @param callback - The callback interface to be invoked to report the status to the application.
     */
    private void awaitBeaconStatus(final OperationCallback callback) {
        long scanPeriod = 2000L;
        TimerUtility.WiSeTimerInterface timerCallback = new TimerUtility.WiSeTimerInterface() {

            @Override
            public void onTimerFinished() {
                Logger.i(logTag3, "TIMER FINISHED||TIMER FINISHED||TIMER FINISHED||TIMER FINISHED||");
                if (callback != null) {
                    callback.onFailure2(555);
                }

            }

            @Override
            public void onTimerCancelled() {

            }
        };

        final TimerUtility.WiSeTimerInterface finalCallback = timerCallback;

        final OperationCallback finalCallback2 = callback;
        WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {
            // Kept across results of this scan; it stays -1 until a record has been checked
            // against beaconData or meshBeacon.
            int scanResult = -1;
            StatusHandler statusHandler = new StatusHandler(device2);

            @Override
            public void onScanResult(BluetoothDevice device, boolean connectable, int rssi,
                                     byte[] scanRecord) {
                // When both are set, the meshBeacon check runs second and its result replaces the
                // beaconData one.
                if (beaconData != null) {
                    scanResult = statusHandler.processBeaconData(
                            beaconData, scanRecord);
                }
                if (meshBeacon != null) {
                    scanResult = statusHandler.processMeshBeacon(
                            meshBeacon, scanRecord);
                }
                Logger.i(logTag3, "WISE BEACON AFTER CONFIGURATION >>> " + scanResult + ":" + counter);
                // A byte 7 of 20 only triggers extra logging; it does not change the result.
                if (scanRecord[7] == 20) {
                    Logger.i(logTag3, "STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||" + scanRecord[7] + ":time :" + System.currentTimeMillis());
                    Logger.d(logTag3, "configuration....status scan .. status scan .." + counter +
                            ":" + scanResult + ":" + scanState);

                }

                // Only a result of 0 counts as a match, and the latch admits just the first match
                // after the packet was sent; every later result returns here.
                if (scanResult != 0 || scanState != -1) return;

                // Set first, so any result that still arrives for this packet returns at the check
                // above.
                scanState = 1;
                TimerUtility.stopTimer(finalCallback);
                scanner.stopScan(this);
                if (finalCallback2 != null) {
                    finalCallback2.onSuccess2();
                }
            }

            @Override
            public void onScanFailure(int errorCode) {
                TimerUtility.stopTimer(finalCallback);
                if (finalCallback2 != null) {
                    finalCallback2.onFailure2(errorCode);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }

            @Override
            public void onScanStopped(long timer) {
                Logger.e(logTag3, "SCANNING STOPPED||SCANNING STOPPED||SCANNING STOPPED||");
            }

            @Override
            public void onScanFinished(long timer) {
                Logger.w(logTag3, "SCANNING FINISHED||SCANNING FINISHED||SCANNING FINISHED||");
            }
        };

        // The scan helper's scan is stopped first, then the timer and scanner use the same 2000
        // ms. Nothing starts when scanHelper is null, so callback is then never called.
        if (scanHelper != null) {
            Logger.i(logTag3, "check null>>> ");
            scanHelper.stopScanning();
            TimerUtility.startTimer(scanPeriod, timerCallback);
            scanner.setScanPeriod(scanPeriod);
            scanner.startScan(scanCallback);
            Logger.i(logTag3, "check start s scan>>> ");
        }
    }

    /**
     * Number of the packet being sent in the run, 1 to 5, shared by dataAdvertiseCallback,
     * writeListener and retryListener; configureBeacon2 and configureBeaconData set it to 1 before
     * the first packet.
     */
    int counter = 0;


    /**
     * This method detects the change in status of the target device from expected status.
     * this is being invoked on enabling or disabling Device State or device configuration.
     *
     * @param device - The target device on which the operation is executed.
     */
    private void awaitDeviceStatus(final WiSeMeshDevice device) {
        long scanPeriod = 2000L;
        TimerUtility.WiSeTimerInterface timerCallback = new TimerUtility.WiSeTimerInterface() {

            @Override
            public void onTimerFinished() {

                if (operationCallback != null) {
                    WiSeMeshError error = new WiSeMeshError(555,
                            "Device status scan time out.");
                    operationCallback.onFailure(null, beaconData, error, -1);
                }
            }

            @Override
            public void onTimerCancelled() {


            }
        };

        final TimerUtility.WiSeTimerInterface finalCallback = timerCallback;
        if (scanner != null) {
            WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {
                int scanResult = -1;
                StatusHandler statusHandler = new StatusHandler(device);

                @Override
                public void onScanResult(BluetoothDevice device, boolean connectable,
                                         int rssi, byte[] scanRecord) {
                    scanResult = statusHandler.processScanRecord(scanRecord, false);

                    Logger.i(logTag3, " check scanStatus>>> " + scanResult);
                    if (scanResult == 0) {
                        Logger.i(logTag3, " enable check onScanResult>>> ");
                        TimerUtility.stopTimer(finalCallback);
                        scanner.stopScan(this);
                        // The same beacon choice as in doBeaconEnableOperation: built from
                        // beaconData with id 1, then replaced by meshBeacon when that is set.
                        WiSeMeshBeacon meshBeacon = null;
                        if (beaconData != null) {
                            meshBeacon = new WiSeMeshBeacon(1, beaconData.getTxPowerLevel(),
                                    beaconData.getInterval(),
                                    beaconData.getCapability(),

                                    beaconData.getPacketLength(),
                                    beaconData.getUuid(),
                                    beaconData.getMajor(),
                                    beaconData.getMinor(),
                                    beaconData.getCalibratedRssi());
                        }
                        if (BeaconConfigurator.this.meshBeacon != null) {
                            meshBeacon = BeaconConfigurator.this.meshBeacon;
                        }
                        if (operationCallback != null) {
                            operationCallback.onSuccess(null, meshBeacon, -1);
                        }
                    }
                }

                @Override
                public void onScanFailure(int errorCode) {
                    if (operationCallback != null) {
                        WiSeMeshError error = new WiSeMeshError(errorCode,
                                "Unable to connect to device. Connectible device not found.");
                        operationCallback.onFailure(null, beaconData, error, -1);
                    }

                }

                @Override
                public void onScanStopped(long timer) {

                }

                @Override
                public void onScanFinished(long timer) {

                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {

                }
            };

            if (scanHelper != null) {
                Logger.i(logTag3, " enable check null>>> ");
                TimerUtility.startTimer(scanPeriod, timerCallback);
                scanner.setScanPeriod(scanPeriod);
                scanner.startScan(scanCallback);
            }
        }

    }

    /**
     * Tells the caller of the current run that its status scan kept failing after the retries.
     */
    private void reportStatusScanFailure(int errorCode) {
        if (callbackMode == 1) {
            if (calibrationCallback != null) {
                calibrationCallback.onFailure(meshBeacon, errorCode);
            }
        } else {
            configurationCallback.onFailure(device2,
                    meshBeacon != null ? meshBeacon : beaconData,
                    new WiSeMeshError(errorCode, "Device status scan failed."));
        }
    }

    /**
     * Drives an advertising run for a mesh beacon one packet at a time. After a packet starts
     * advertising it waits 85 ms, stops the advertisement and runs a beacon status scan. A
     * confirmation moves on to the next packet until the fifth is confirmed; a failed scan resends
     * the same packet.
     */
    final AdvertiseCallback beaconAdvertiseCallback = new AdvertiseCallback() {

        // The count is a field of this shared callback and is set back to 1 when a configuration
        // run ends on the same instance.
        int advertiseCount = 1;

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            // The Handler uses the looper of the thread that delivers this callback; the 85 ms
            // delay keeps the packet on air before it is stopped.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    Logger.i(logTag3, "Advertisement Success.. Trying for the next one... " + advertiseCount);
                    // The stop result is routed to this same callback.
                    advertiser.setStopAdvertiseCallback(beaconAdvertiseCallback);
                    advertiser.stopAdvertise();
                    OperationCallback callback2 = new OperationCallback() {

                        @Override
                        public void onSuccess2() {
                            // A confirmed packet clears the run's consecutive-failure count.
                            retryCount = 0;
                            Logger.i(logTag3, "configuration....status scan Success.. status scan Success.." + advertiseCount);
                            // Example: advertiseCount 1 confirmed becomes 2 and packet 2 is sent.
                            // Once packet 5 is confirmed the count goes back to 1 and success is
                            // reported, so five confirmations are needed in all.
                            if (advertiseCount < 5) {
                                advertiseCount++;
                                int interval = 65;
                                // The advertise helper is restarted with interval value 65; the
                                // next packet is built and sent 120 ms later on a Timer thread.
                                BleAdvertiseHelper.setAdvertiseInterval(interval);
                                BleAdvertiseHelper.startAdvertising(mContext);
                                TimerTask task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        // Only meshBeacon is used here; when it is null, the
                                        // packet already in advertisementData is advertised again
                                        // unchanged.
                                        if (meshBeacon != null)
                                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, advertiseCount, 2, 0);
                                        // Reset just before sending so the coming status scan can
                                        // latch on its first match.
                                        scanState = -1;
                                        advertiser.setAdvertiseCallback(beaconAdvertiseCallback);
                                        Logger.i(logTag3, "Advertising data with counter==>" + advertiseCount);
                                        advertiser.startAdvertise(advertisementData);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                            } else {
                                // Reset so the next run on this shared callback starts again from
                                // packet 1.
                                advertiseCount = 1;
                                if (callbackMode == 1) {
                                    if (calibrationCallback != null) {
                                        calibrationCallback.onSuccess(meshBeacon);
                                    }
                                } else {
                                    configurationCallback.onSuccess(device2, meshBeacon);
                                }

                            }
                        }

                        @Override
                        public void onFailure2(int errorCode) {
                            // Example: three failures in a row resend the current packet three
                            // times, and the fourth goes to reportStatusScanFailure with the last
                            // error code.
                            retryCount++;
                            Logger.e(logTag3, "Advert failed==>" + advertiseCount + " and "
                                    + "  " + retryCount);
                            // Packets are resent while fewer than 4 failures have been counted
                            // since the last success. After that the failure is reported to the
                            // caller.
                            if (retryCount < 4) {

                                Logger.e(logTag3, "Advertising failed==>" + advertiseCount);
                                int interval = 65;
                                BleAdvertiseHelper.setAdvertiseInterval(interval);
                                BleAdvertiseHelper.startAdvertising(mContext);
                                TimerTask task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        scanState = -1;
                                        // The resend is built into a local array for the same
                                        // advertiseCount, with meshBeacon winning when both
                                        // sources are set; the advertisementData field stays as it
                                        // was.
                                        byte[] advertisementData = null;
                                        if (beaconData != null)
                                            advertisementData = packetBuilder.createBeaconConfigData3(beaconData, -1, advertiseCount, 2, 0);
                                        if (meshBeacon != null)
                                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, advertiseCount, 2, 0);
                                        advertiser.setAdvertiseCallback(beaconAdvertiseCallback);
                                        advertiser.startAdvertise(advertisementData);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                            } else {
                                advertiseCount = 1;
                                reportStatusScanFailure(errorCode);
                            }
                        }
                    };

                    Logger.i(logTag3, "scan checking >>> ");
                    // Both results of the status scan come back through callback2, which decides
                    // whether to send the next packet, resend this one or end the run.
                    awaitBeaconStatus(callback2);

                }
            };
            handler.postDelayed(r, 85L);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
        }

    };

    /**
     * Advertising counterpart of writeListener for beacon data values, stepping through packets
     * with the shared counter field. Each packet is stopped after
     * StaticValues.MIN_ADVERTISING_INTERVAL and confirmed by a status scan. Unlike
     * beaconAdvertiseCallback, it builds packets with operation code 1 and the stored
     * subOperation, and it limits failures in a row with StaticValues.MAX_RETRY_COUNT.
     */
    final AdvertiseCallback dataAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    Logger.i(logTag3, "configuration....Advertisement Success.. Trying for the next one... " + counter);
                    advertiser.setStopAdvertiseCallback(dataAdvertiseCallback);
                    advertiser.stopAdvertise();
                    OperationCallback callback2 = new OperationCallback() {

                        @Override
                        public void onSuccess2() {
                            retryCount = 0;
                            Logger.i(logTag3, "configuration....status scan Success.. status scan Success.." + counter);
                            // Example: counter 4 confirmed becomes 5 and packet 5 is sent;
                            // confirming packet 5 then ends the run with success.
                            if (counter < 5) {
                                counter++;
                                int interval = 65;
                                BleAdvertiseHelper.setAdvertiseInterval(interval);
                                BleAdvertiseHelper.startAdvertising(mContext);
                                TimerTask task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        if (beaconData != null) {
                                            advertisementData = packetBuilder.createBeaconConfigData3(beaconData, -1, counter, 1, subOperation);
                                        } else {
                                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, counter, 1, subOperation);
                                        }
                                        scanState = -1;
                                        advertiser.setAdvertiseCallback(dataAdvertiseCallback);
                                        Logger.i(logTag3, "Advertising data with counter==>" + counter);
                                        advertiser.startAdvertise(advertisementData);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                            } else {
                                // Without a meshBeacon the result beacon is built from beaconData
                                // with id -1 and its prefix, so beaconData must then be set.
                                WiSeMeshBeacon beacon = null;
                                if (meshBeacon == null) {
                                    beacon = new WiSeMeshBeacon(-1, beaconData.getTxPowerLevel(),
                                            beaconData.getInterval(),
                                            beaconData.getCapability(),
                                            beaconData.getPacketLength(),
                                            beaconData.getUuid(),
                                            beaconData.getMajor(),
                                            beaconData.getMinor(),
                                            beaconData.getCalibratedRssi());
                                    beacon.setPrefix(beaconData.getPrefix());
                                } else {
                                    beacon = meshBeacon;
                                }
                                if (callbackMode == 1) {
                                    if (calibrationCallback != null) {
                                        calibrationCallback.onSuccess(beacon);
                                    }
                                } else {
                                    configurationCallback.onSuccess(device2, beacon);
                                }

                            }
                        }

                        @Override
                        public void onFailure2(int errorCode) {
                            retryCount++;
                            Logger.e(logTag3, "configuration....status scan failed.. status scan failed.." + counter + ":" + retryCount);
                            // A resend happens while the failures counted since the last
                            // confirmation stay below StaticValues.MAX_RETRY_COUNT; the next
                            // failure ends the run.
                            if (retryCount < StaticValues.MAX_RETRY_COUNT) {

                                Logger.e(logTag3, "Advertising failed==>" + counter);
                                int interval = 65;
                                BleAdvertiseHelper.setAdvertiseInterval(interval);
                                BleAdvertiseHelper.startAdvertising(mContext);
                                TimerTask task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        scanState = -1;
                                        byte[] advertisementData = null;
                                        if (beaconData != null)
                                            advertisementData = packetBuilder.createBeaconConfigData2(beaconData, -1, counter, 1, subOperation, retryCount);
                                        if (meshBeacon != null)
                                            advertisementData = packetBuilder.createBeaconConfigData2(meshBeacon, -1, counter, 1, subOperation, retryCount);
                                        advertiser.setAdvertiseCallback(dataAdvertiseCallback);
                                        advertiser.startAdvertise(advertisementData);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                            } else {
                                // When retries run out, the caller gets onFailure.
                                reportStatusScanFailure(errorCode);

                            }
                        }
                    };

                    Logger.i(logTag3, "scan checking / beacon config  >>>........ ");
                    awaitBeaconStatus(callback2);

                }
            };
            // The wait before stopping is StaticValues.MIN_ADVERTISING_INTERVAL instead of 85 ms.
            handler.postDelayed(r, StaticValues.MIN_ADVERTISING_INTERVAL);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
        }

    };
    /**
     * GATT counterpart of dataAdvertiseCallback for configureBeaconData runs. It takes each
     * packet's result from the connection layer and, after 120 ms, writes the next or the same
     * packet with the same builders and limits. It does not touch the advertise helper.
     */
    WiSeOperationListener writeListener = new WiSeOperationListener() {
        @Override
        public void onSuccess(WiSeMeshDevice device, int status, long operationTimeout) {
            Logger.i(logTag3, "configuration....status scan Success.. status scan Success.." + counter);
            retryCount = 0;
            if (counter < 5) {
                counter++;
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        if (beaconData != null) {
                            advertisementData = packetBuilder.createBeaconConfigData3(beaconData, -1, counter, 1, subOperation);
                        } else {
                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, counter, 1, subOperation);
                        }
                        scanState = -1;
                        doConnectedOperationWriting(advertisementData, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
            } else {
                WiSeMeshBeacon beacon = null;
                if (meshBeacon == null) {
                    beacon = new WiSeMeshBeacon(-1, beaconData.getTxPowerLevel(),
                            beaconData.getInterval(),
                            beaconData.getCapability(),
                            beaconData.getPacketLength(),
                            beaconData.getUuid(),
                            beaconData.getMajor(),
                            beaconData.getMinor(),
                            beaconData.getCalibratedRssi());
                    beacon.setPrefix(beaconData.getPrefix());
                } else {
                    beacon = meshBeacon;
                }
                if (callbackMode == 1) {
                    if (calibrationCallback != null) {
                        calibrationCallback.onSuccess(beacon);
                    }
                } else {
                    // Success reports the device this listener was given, not device2.
                    configurationCallback.onSuccess(device, beacon);
                }

            }
        }

        @Override
        public void onSuccess(WiSeMeshDevice device, Object data, int subOperation, long operationTimeout) {

        }

        @Override
        public void onFailure(WiSeMeshDevice deviceMacId, WiSeMeshError error, int count) {
            retryCount++;
            Logger.e(logTag3, "configuration....status scan failed.. status scan failed.." + counter + ":" + retryCount);
            // Resends rebuild the current counter's packet with the retry count in it; once
            // retryCount reaches StaticValues.MAX_RETRY_COUNT, the failure is reported with
            // beaconData and the error received.
            if (retryCount < StaticValues.MAX_RETRY_COUNT) {

                Logger.e(logTag3, "Advertising failed==>" + counter);
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        scanState = -1;
                        byte[] advertisementData = null;
                        if (beaconData != null)
                            advertisementData = packetBuilder.createBeaconConfigData2(beaconData, -1, counter, 1, subOperation, retryCount);
                        if (meshBeacon != null)
                            advertisementData = packetBuilder.createBeaconConfigData2(meshBeacon, -1, counter, 1, subOperation, retryCount);
                        doConnectedOperationWriting(advertisementData, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
            } else {

                if (callbackMode == 1) {
                    calibrationCallback.onFailure(meshBeacon, error.getErrorCode());
                } else {
                    configurationCallback.onFailure(deviceMacId, beaconData, error);
                }
            }
        }

        @Override
        public void onSuccess(WiSeMeshDevice deviceMacId, long operationTimeout) {

        }

        @Override
        public void onFailure(WiSeMeshDevice deviceMacId, int retryCount) {

        }

        @Override
        public byte[] gotDeviceToConnect(BluetoothDevice deviceToConnect, long operationTimeout, int retryCount) {
            return new byte[0];
        }
    };
    /**
     * GATT counterpart of beaconAdvertiseCallback for configureBeacon2 runs. It uses counter
     * instead of advertiseCount and StaticValues.MAX_RETRY_COUNT instead of 4 as the failure
     * limit. A confirmed packet still restarts the advertise helper with interval value 65 before
     * the next write.
     */
    WiSeOperationListener retryListener = new WiSeOperationListener() {

        @Override
        public void onSuccess(WiSeMeshDevice device, int subOperation, long operationTimeout) {
            retryCount = 0;
            Logger.i(logTag3, "configuration....status scan Success.. status scan Success.." + counter);
            if (counter < 5) {
                counter++;
                int interval = 65;
                BleAdvertiseHelper.setAdvertiseInterval(interval);
                BleAdvertiseHelper.startAdvertising(mContext);

                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // As in beaconAdvertiseCallback, the next packet is built only from
                        // meshBeacon, with operation code 2 and retry count 0.
                        if (meshBeacon != null)
                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, counter, 2, 0);
                        scanState = -1;
                        Logger.i(logTag3, "Writing data with counter==>" + counter);
                        doConnectedOperationWriting(advertisementData, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
            } else {
                if (callbackMode == 1) {
                    if (calibrationCallback != null) {
                        calibrationCallback.onSuccess(meshBeacon);
                    }
                } else {
                    // Success reports meshBeacon itself; no beacon is built from beaconData on
                    // this path.
                    configurationCallback.onSuccess(device, meshBeacon);
                }

            }
        }

        @Override
        public void onSuccess(WiSeMeshDevice device, Object data, int subOperation, long operationTimeout) {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onFailure(WiSeMeshDevice deviceMacId, WiSeMeshError error, int count) {
            retryCount++;
            Logger.e(logTag3, "Failed==>" + counter + " and "
                    + "  " + retryCount);
            if (retryCount < StaticValues.MAX_RETRY_COUNT) {

                Logger.e(logTag3, "Failed==>" + counter);
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        scanState = -1;
                        byte[] advertisementData = null;
                        // Resends rebuild the same counter's packet with createBeaconConfigData3,
                        // so no retry count is put in it.
                        if (beaconData != null)
                            advertisementData = packetBuilder.createBeaconConfigData3(beaconData, -1, counter, 2, 0);
                        if (meshBeacon != null)
                            advertisementData = packetBuilder.createBeaconConfigData3(meshBeacon, -1, counter, 2, 0);
                        doConnectedOperationWriting(advertisementData, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
            } else {
                // As on the advertising path: the status scan is dropped and the failure reported.
                removeSubscriber(deviceMacId, (T) this);
                if (callbackMode == 1) {
                    if (calibrationCallback != null) {
                        calibrationCallback.onFailure(meshBeacon, error.getErrorCode());
                    }
                } else {
                    configurationCallback.onFailure(deviceMacId, meshBeacon, error);
                }

            }
        }

        @Override
        public void onSuccess(WiSeMeshDevice deviceMacId, long operationTimeout) {

        }

        @Override
        public void onFailure(WiSeMeshDevice deviceMacId, int retryCount) {

        }

        @Override
        public byte[] gotDeviceToConnect(BluetoothDevice deviceToConnect, long operationTimeout, int retryCount) {
            return new byte[0];
        }
    };

    /**
     * Result of one beacon status scan: onSuccess2 when the expected status was seen, onFailure2
     * with 555 on timeout or with the scanner's error code.
     */
    interface OperationCallback {
        void onSuccess2();
        void onFailure2(int errorCode);
    }
}
