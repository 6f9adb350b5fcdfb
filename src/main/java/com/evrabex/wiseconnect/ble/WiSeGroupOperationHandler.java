package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.GroupOperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationManager;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.group.WiSeGroupOperationCallBack;
import com.evrabex.wiseconnect.group.WiSeGroupOperationData;
import com.evrabex.wiseconnect.group.WiSeGroupOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.group.WiSeMultipleSensorLinkingCallback;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeUtility;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <h>WiSeGroupOperationHandler class handles all the operations of the group</h>
 *
 * @param <T> Defines the type of interface to be used to
 *            send the callback to the calling activity / service.
 */

public class WiSeGroupOperationHandler<T> extends ConnectibleOperationHandler {

    /**
     * Tag used for every log line written by this handler.
     */
    final String logTag7 = "WiSe SDK : WiSeGroupOperationHandler";

    ScanSubscriber scanManager;

    WiSeMeshBluetoothAdvertisementUtility advertisementUtility;
    /**
     * Milliseconds used to time each advertisement burst; the stop timer fires 125 ms earlier, so
     * each burst lasts about 275 - 125 = 150 ms.
     */
    final long advertiseTimeout = 275;
    StatusScanManager scanStatus;
    // 0--Start, 1--Intermediate stage, 2--Advertisement started, 3-- Advertisement stopped
    int operationState = 0;
    /**
     * Shared by every advertisement round of the current group operation; it selects the packet
     * built for each round and is reset to 0 when the whole sequence completes or a start fails.
     */
    int retryCount = 0;
    /**
     * Set when the first advertisement is requested so that the stop timer can log how long the
     * burst ran.
     */
    long startTimeMillis = 0;

    /**
     * <h>Public Constructor</h>
     * <p>
     * <ul>
     * <li> Initialise all objects
     * </ul>
     *
     * @param context WiSeConnect build context
     * @see Context Context Class
     * @see WiseNetworkInfo NetworkInfo Class
     */
    public WiSeGroupOperationHandler(Context context, WiseNetworkInfo mNetworkInfo) {
        this.mNetworkInfo = mNetworkInfo;
        this.mContext = context;

        advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(this.mContext);
        scanner = new WiSeBleScanner(mContext);
        scanStatus = new StatusScanManager<>(mContext);
        scanManager = ScanSubscriber.getInstance(mContext);
        // Only the group callback is left set for connectible operations run by this handler.
        WiSeDeviceOperator.NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;
    }

    /**
     * <h>Public Method to operate a group</h>
     * The operation is advertised when the phone can advertise, otherwise it is sent through a connectible device.
     *
     * @param groupOpData group operation data
     * @param callback    T callback
     * @return WiSeMeshStatus
     * @see WiSeMeshStatus Class
     */
    public WiSeMeshStatus operateGroup(WiSeGroupOperationData groupOpData, T callback) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        // Builds the packets for the group operation
        GroupOperationPacketCreator packetCreator = new GroupOperationPacketCreator(mContext, mNetworkInfo);
        // Marks the operation as in progress before the advertise or connectible path is chosen.
        operationState = 1;
        this.device = null;
        this.group = groupOpData.getWiSeGroup();

        //--- If no connectible operation is running or scanning
        int opState = MyStateHandler.checkCurrentState();
        int bleLevel = WiSeUtility.getPhoneBleCapability(mContext);
        // A group operation starts only when MyStateHandler reports state 0; advertising sets it
        // to 4 and returns it to 0 when the burst sequence ends, so a second call during that time
        // gets code 1003.
        if (opState == 0) {
            // Level 2 lets the phone advertise the packet itself, level 1 lets it only scan and
            // connect, and any other value is treated as no BLE support.
            if (bleLevel == 2) {
                //Perform advertising for group opeartion
                advertiseGroupOperation(groupOpData, packetCreator, callback);
                status.setStatusMessage("Group operation   started.");
                status.setStatusCode(0);
                // Status 0 only means advertising was requested; completion is reported later
                // through the callback.
                return status;
            } else if (bleLevel == 1) {
                // Phone can only scan, so operate through a connectible device
                return performConnectibleOperation(groupOpData, packetCreator, callback);
            } else {
                status.setStatusMessage("Ble NOT SUPPORTED !!!!");
                status.setStatusCode(1000);

                // Only WiSeGroupOperationListener callbacks get the failure call here; a
                // WiSeGroupOperationCallBack learns of it only from the returned status.
                if (callback instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) callback).onFailure(groupOpData.getWiSeGroup(), status.getError(), groupOpData.getOperationType());
                }
                return status;
            }
        } else {
            status.setStatusMessage("Operating  some device(s). Please wait some time.");
            status.setStatusCode(1003);

            if (callback instanceof WiSeGroupOperationListener) {
                ((WiSeGroupOperationListener) callback).onFailure(groupOpData.getWiSeGroup(), status.getError(), groupOpData.getOperationType());
            }

            return status;
        }

    }

    /**
     * <h>Private Method to perform the group operation by advertising</h>
     * The packet is advertised repeatedly for a short time before the operation is reported as done.
     *
     * @param groupData groupData
     * @see BleAdvertiseHelper BleAdvertiseHelper Class
     */
    private void advertiseGroupOperation(WiSeGroupOperationData groupData, GroupOperationPacketCreator packetCreator, T callback) {
        // The handler targets a group, not a single device, for this operation.
        this.device = null;
        this.group = groupData.getWiSeGroup();

        // The utility can be recreated here if it has been cleared since construction.
        if (advertisementUtility == null) {
            advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
        }

        // Internal listener that the stop timer calls after the last burst; only the
        // three-argument onSuccess does any work.
        WiSeGroupOperationListener listener = new WiSeGroupOperationListener() {
            @Override
            public void onSuccess(WiSeMeshGroup group, Object message, int operation, long timeStamp) {

            }

            @Override
            public void onSuccess(WiSeMeshGroup group, int operation, long timeStamp) {
                // Resetting the round counter and the global state lets the next group operation
                // start from round 0.
                retryCount = 0;
                MyStateHandler.setState(0);
                // The interval reset and the restart of the default advertisement only happen when
                // a caller callback was given.
                if (callback != null) {

                    if (callback instanceof WiSeGroupOperationListener) {
                        ((WiSeGroupOperationListener) callback).onSuccess(groupData.getWiSeGroup(), groupData.getOperationType(), System.currentTimeMillis());
                    } else if (callback instanceof WiSeGroupOperationCallBack) {
                        ((WiSeGroupOperationCallBack) callback).onSuccess(WiSeGroupOperationHandler.this.group, System.currentTimeMillis());
                    }

                    // making advertise interval to DEFAULT
                    BleAdvertiseHelper.setAdvertiseInterval(65);
                    // Restart the default advertisement
                    BleAdvertiseHelper.startAdvertising(mContext);

                }

            }

            @Override
            public void onFailure(WiSeMeshGroup group, WiSeMeshError error, int operation) {

            }

            @Override
            public void onSuccess(WiSeMeshGroup group, long timeStamp) {

            }

            @Override
            public void onFailure(WiSeMeshGroup group, int operation) {

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice devce, long timeStamp, int operation) {
                return new byte[0];
            }
        };

        // Each successful start arms a timer that stops the burst and then either starts the next
        // round or finishes the sequence.
        final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                // Kept so the timer task can register this same callback as the stop callback.
                final AdvertiseCallback self = this;
                operationState = 2;
                // State 4 blocks other operations while the group packet is on air.
                MyStateHandler.setState(4);
                // A new Timer is created for each burst.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i(logTag7, "Group operation advertisement starting : " + (System.currentTimeMillis()) + ":Difference:" + (System.currentTimeMillis() - startTimeMillis));

                        /*
                         *  Stop BLE advertisement.
                         */
                        operationState = 3;
                        // The stop callback must be set before stopping so the stop is reported to
                        // this advertisement's callback.
                        advertisementUtility.setStopAdvertiseCallback(self);
                        advertisementUtility.stopAdvertise();
                        // With the counter starting at 0, the packet is advertised once and
                        // retried three times, four bursts in total, before success is reported.
                        if (retryCount >= 3) {
                            ((WiSeGroupOperationListener) listener).onSuccess(groupData.getWiSeGroup(), groupData.getOperationType(), System.currentTimeMillis());
                        } else {
                            // Incremented before the next packet is built, so each retry
                            // advertises the packet for its own round number.
                            retryCount++;
                            Timer timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    byte[] signatureData = packetCreator.buildPacket(groupData, retryCount);
                                    //Set the BLE advertisement data to the devices
                                    advertisementUtility.startAdvertise(signatureData);
                                }
                            };

                            // A 15 ms gap after stopping gives the stop time to take effect before
                            // the next start.
                            timer.schedule(timerTask, 15);
                        }
                    }
                };

                // Stop this advertisement after a short interval
                timer.schedule(timerTask, advertiseTimeout - 125);
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                // The sequence ends here, so the round counter and global state are reset.
                retryCount = 0;
                MyStateHandler.setState(0);
                if (callback instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) callback).onFailure(groupData.getWiSeGroup(), new WiSeMeshError(errorCode, "Group operation advertisement could not be started."), groupData.getOperationType());
                } else if (callback instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) callback).onFailure(groupData.getWiSeGroup(), errorCode);
                }

            }
        };

        // Recorded just before the first start so the timer log can show the elapsed time.
        startTimeMillis = System.currentTimeMillis();
        Logger.d(logTag7, "Group operation advertisement starting : " + startTimeMillis);
        advertisementUtility.setAdvertiseCallback(advertiseCallback);
        // Any advertisement still running is stopped first so the group packet is started on its
        // own.
        advertisementUtility.stopAdvertise();
        // The first round uses the current retryCount, which is 0 unless an earlier sequence did
        // not finish.
        byte[] signatureData = packetCreator.buildPacket(groupData, retryCount);

        //Set the BLE advertisement data to the devices
        advertisementUtility.startAdvertise(signatureData);

    }

    /**
     * <h>Private Method to perform the group operation through a connectible device</h>
     *
     * @param groupData groupData
     * @return WiSeMeshStatus
     * @see WiSeMeshGroup WiSeMeshGroup Class
     */
    private WiSeMeshStatus performConnectibleOperation(WiSeGroupOperationData groupData, GroupOperationPacketCreator packetCreator, T callback) {
        // The utility can be recreated here if it has been cleared since construction.
        if (advertisementUtility == null) {
            advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
        }

        this.device = null;
        this.group = groupData.getWiSeGroup();

        // Listener for the scan that looks for a connectible device
        ConnectibleOperationHandler.ConnectibleScanListener scanCallback = new ConnectibleScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, long timeStamp) {
                byte[] signature = new byte[6];

                // The packet is built with the current round counter and is written once the
                // device is connected.
                byte[] signatureData = packetCreator.buildPacket(groupData, retryCount);
                /* If tye signature is valid do the required operation*/
                if (signature == null) {
                    if (callback instanceof WiSeGroupOperationListener) {
                        WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(666);
                        ((WiSeGroupOperationListener) callback).onFailure(groupData.getWiSeGroup(), error, groupData.getOperationType());
                    } else if (callback instanceof WiSeGroupOperationCallBack) {
                        ((WiSeGroupOperationCallBack) callback).onFailure(groupData.getWiSeGroup(), 666);
                    }

                    Logger.e(logTag7, "Invalid Signature");

                } else {
                    // The device's address is used for connecting, and the packet is sent with the
                    // group's operation type.
                    doConnectibleOperation(device.getAddress(), false, signatureData, signature, groupData.getOperationType());
                }

            }

            @Override
            public void onScanComplete() {

                // Reported when the scan ends with this listener still active, using error code
                // 502.
                if (callback instanceof WiSeGroupOperationListener) {
                    WiSeMeshError error = new WiSeMeshError();
                    error.setErrorCode(502);
                    error.setErrorMessage("Could not   find any connectible device near by.");
                    ((WiSeGroupOperationListener) callback).onFailure(groupData.getWiSeGroup(), error, groupData.getOperationType());
                } else if (callback instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) callback).onFailure(groupData.getWiSeGroup(), 502);
                }

            }


        };

        // Results from the connectible path come back through this listener and are forwarded to
        // the caller's callback.
        NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION = new WiSeGroupOperationListener() {
            @Override
            public void onSuccess(WiSeMeshGroup group, Object message, int operation, long timeStamp) {

            }

            @Override
            public void onSuccess(WiSeMeshGroup group, int operation, long timeStamp) {
                if (callback instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) callback).onSuccess(group, operation, timeStamp);
                } else if (callback instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) callback).onSuccess(group, timeStamp);
                }
            }

            @Override
            public void onFailure(WiSeMeshGroup group, WiSeMeshError error, int operation) {
                if (callback instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) callback).onFailure(group, error, operation);
                } else if (callback instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) callback).onFailure(group, error.getErrorCode());
                }
            }

            @Override
            public void onSuccess(WiSeMeshGroup group, long timeStamp) {

            }

            @Override
            public void onFailure(WiSeMeshGroup group, int operation) {

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice devce, long timeStamp, int operation) {
                return new byte[0];
            }
        };
        // Cleared so the device-operation callback slot is not used for this group operation.
        NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;
        Logger.i(logTag7, "Network Info 111111 >>>:" + mNetworkInfo + ":" + mNetworkInfo.getNetworkId() + ":" + groupData.getWiSeGroup().getGroupName());

        //Check the connected GATT is null or not
        if (WiSeConnectedGatt.getConnectedGatt() == null) {
            //Start scan for finding connectible device
            return startScanToFindConnectibleDevice(scanCallback);
        } else if (WiSeConnectedGatt.getConnectedGatt() != null) {
            //Already connected device  is found send the command directly to that device
            byte[] signatureData = packetCreator.buildPacket(groupData, retryCount);
            // An existing GATT connection is reused, so no scan is needed.
            return doConnectedOperationWriting(signatureData, false, groupData.getOperationType());
        } else {
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusMessage("Unknown error !!!!");
            status.setStatusCode(1000);
            if (callback instanceof WiSeGroupOperationListener) {
                ((WiSeGroupOperationListener) callback).onFailure(groupData.getWiSeGroup(), status.getError(), groupData.getOperationType());
            }
            return status;

        }
    }

    /**
     * <h>Public Method to link or delink a sensor to / from several devices one after another</h>
     * <p>
     * <ul>
     * <li> Returns an error code if other scans are running.
     * </ul>
     *
     * @param sensor    - WiSeMeshSensor
     * @param group     - WiSeMeshGroup
     * @param devices   - devices to operate
     * @param opCode    - 100 to link, 101 to delink
     * @param callback  - WiSeMultipleSensorLinkingCallback
     * @return 0 when the operation was started or BLE is not supported, otherwise an error code
     */
    public int doAxilliaryDeviceOperations(WiSeMeshSensor sensor, WiSeMeshGroup group, ArrayList<WiSeMeshDevice> devices, int opCode, WiSeMultipleSensorLinkingCallback callback) {
        //Check the active scans
        int noOfScans = scanStatus.countActiveScans();

        // Read only for the log line when scans are busy.
        int currentState = MyStateHandler.checkCurrentState();
        // Any active scan blocks the operation with code 1001.
        if (noOfScans == 0) {
            operationState = 1;
            this.device = null;
            this.group = group;

            //Check the phone has the Ble  ability
            int phoneBleLevel = WiSeUtility.getPhoneBleCapability(mContext);
            // Both advertising-capable and scan-only phones can link sensors; other levels return
            // 0 without doing anything.
            if (phoneBleLevel == 2 || phoneBleLevel == 1) {

                // Only 100 (link) and 101 (delink) are accepted; other codes return 801.
                if (opCode == 101 || opCode == 100) {
                    return linkSensorsToDevices(sensor, group, devices, opCode, callback);
                } else {
                    return 801;
                }
            }
            return 0;
        } else {
            Logger.e(logTag7, "Operating  some device(s). Please wait some time." + currentState + ": No of active scan :" + noOfScans);
            return 1001;
        }
    }

    /**
     * <h>Private Method to link or delink a sensor to / from several devices one after another</h>
     * <p>
     *
     * @param sensor    - WiSeMeshSensor
     * @param group     - WiSeMeshGroup
     * @param devices   - devices to operate
     * @param opCode    - 100 to link, 101 to delink
     * @param callback  - WiSeMultipleSensorLinkingCallback
     * @return 0 when the first device was operated, 902 when there are no devices
     */
    private int linkSensorsToDevices(WiSeMeshSensor sensor, WiSeMeshGroup group, ArrayList<WiSeMeshDevice> devices, int opCode, WiSeMultipleSensorLinkingCallback callback) {
        // Devices that reported failure, passed to the final callback together with the successful
        // ones.
        final ArrayList<WiSeMeshDevice> errorDeviceList = new ArrayList<WiSeMeshDevice>();
        final ArrayList<WiSeMeshDevice> succeededDevices = new ArrayList<WiSeMeshDevice>();

        // One iterator is shared by the listener, so devices are processed strictly one after
        // another, each started from the previous device's result; the list must not be changed
        // while the chain runs, or the iterator throws ConcurrentModificationException.
        final ListIterator iterator = devices.listIterator();
        WiSeOperationListener iteratorObject = new WiSeOperationListener() {

            @Override
            public void onSuccess(WiSeMeshDevice device, Object deviceMessage, int operation, long timeStamp) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice device, int operation, long timeStamp) {
                // A device counts as succeeded once its result arrives, before the next one
                // starts.
                succeededDevices.add(device);
                //Process the next device
                if (iterator.hasNext()) {
                    WiSeMeshDevice device1 = (WiSeMeshDevice) iterator.next();
                    // Any code other than 101 links; the public method has already limited it to
                    // 100 or 101.
                    if (opCode != 101) {
                        /*Increment the sequence number and link the sensor to device*/
                        device1.setSequenceNumber(device1.getSequenceNumber() + 1);
                        WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());
                        // Passing this listener makes the next result continue the same chain.
                        WiSeMeshStatus status = deviceOperationManager.linkSensorToWiSeDevice(sensor, device1, this);
                        // A start that is refused reports a failure for the whole list; no result
                        // callback follows for that device. A 1000 refusal has already been
                        // reported through this listener.
                        if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                            callback.onOperationFailed(group, sensor, devices, status.getError());
                        }
                    } else {
                        /*Increment the sequence number and delink the sensor from device*/
                        device1.setSequenceNumber(device1.getSequenceNumber() + 1);
                        WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());
                        WiSeMeshStatus status = deviceOperationManager.deLinkSensorFromWiSeDevice(sensor, device1, this);
                        if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                            callback.onOperationFailed(group, sensor, devices, status.getError());
                        }

                    }
                } else {
                    // The last success always ends with onOperationSuccess, even if earlier
                    // devices failed.
                    callback.onOperationSuccess(group, sensor, succeededDevices, errorDeviceList);
                }

                Logger.i(logTag7, "SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||");
            }

            @Override
            public void onFailure(WiSeMeshDevice device, WiSeMeshError error, int operation) {
                // A failed device does not stop the chain; the next device is still tried.
                errorDeviceList.add(device);

                //Process the next device
                if (iterator.hasNext()) {
                    WiSeMeshDevice device1 = (WiSeMeshDevice) iterator.next();
                    if (opCode != 101) {
                        /*Increment the sequence number and link the sensor to device*/
                        device1.setSequenceNumber(device1.getSequenceNumber() + 1);
                        WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());

                        WiSeMeshStatus status = deviceOperationManager.linkSensorToWiSeDevice(sensor, device1, this);
                        if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                            callback.onOperationFailed(group, sensor, devices, status.getError());
                        }
                    } else {
                        /*Increment the sequence number and delink the sensor from device*/
                        device1.setSequenceNumber(device1.getSequenceNumber() + 1);
                        WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());
                        WiSeMeshStatus status = deviceOperationManager.deLinkSensorFromWiSeDevice(sensor, device1, this);
                        if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                            callback.onOperationFailed(group, sensor, devices, status.getError());
                        }
                    }
                } else {
                    // After the last device, success is reported if at least one device succeeded,
                    // otherwise error 20007 is reported.
                    if (succeededDevices.size() > 0) {
                        callback.onOperationSuccess(group, sensor, succeededDevices, errorDeviceList);
                    } else {
                        callback.onOperationFailed(group, sensor, devices, new WiSeMeshError(20007, "No devices responded for this operation"));
                    }
                }

            }

            @Override
            public void onSuccess(WiSeMeshDevice device, long timeStamp) {

            }

            @Override
            public void onFailure(WiSeMeshDevice device, int operation) {

            }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice devce, long timeStamp, int operation) {
                // Connection requests are passed to the caller's callback, which supplies the
                // bytes to use.
                return callback.gotDeviceToConnect(devce, timeStamp, operation);
            }
        };
        int statusCode;
        WiSeMeshStatus status;
        // An empty device list returns 902 without calling the callback.
        if (iterator.hasNext()) {
            WiSeMeshDevice meshDevice = (WiSeMeshDevice) iterator.next();
            if (opCode != 101) {
                /*Increment the sequence number and link the sensor to device*/
                meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
                WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());
                status = deviceOperationManager.linkSensorToWiSeDevice(sensor, meshDevice, iteratorObject);
                if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                    callback.onOperationFailed(group, sensor, devices, status.getError());
                }
            } else {
                /*Increment the sequence number and delink the sensor from device*/
                meshDevice.setSequenceNumber(meshDevice.getSequenceNumber() + 1);
                WiSeDeviceOperationManager deviceOperationManager = new WiSeDeviceOperationManager(mContext, group.getNetworkInfo());
                status = deviceOperationManager.deLinkSensorFromWiSeDevice(sensor, meshDevice, iteratorObject);
                if (status.getStatusCode() != 0 && status.getStatusCode() != 1000) {
                    callback.onOperationFailed(group, sensor, devices, status.getError());
                }
            }

            // 0 means the first device was started, even if its start failed and the callback was
            // already told.
            statusCode = 0;
        } else {
            statusCode = 902;
        }
        return statusCode;
    }

}
