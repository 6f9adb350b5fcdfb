/*
 * Runs one connectable mesh operation over a direct BLE GATT connection to a single device, as an
 * Android started service. onStartCommand reads the target group or device, the operation packet
 * and the MAC address from the intent, picks listeners from ConnectibleOperationHandler and starts
 * a 30 second timeout. It then either connects and waits for service discovery, or reuses the GATT
 * held by WiSeConnectedGatt. From there, gattCallback chains characteristic writes until the
 * completion byte is sent. Listeners, the device and the packet live in static fields shared by
 * callbacks, timer tasks and helper threads. Success or failure is reported to every listener that
 * is non-null, and resetOperationState clears them and stops the service.
 */
package com.evrabex.wiseconnect.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeDeviceConfigurationCallback;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.group.WiSeGroupOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusListener;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeBleDeviceConnectUtility;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WriteDataToFile;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WiSeCentralModeOperationServices extends Service {
    final String logTag = "WiSeCentarlModeOperationServices";
    BluetoothAdapter bluetoothAdapter;
    Context context;

    private BluetoothGatt connectedGatt;
    /**
     * Packet of the current operation. Bytes 0 to 11 go to the signature characteristic and bytes
     * 12 to 23 to the acknowledgement characteristic, so it must hold at least 24 bytes or the
     * copy loops throw.
     */
    static byte[] operationPacket;
    /**
     * Tested only for null, in onServicesDiscovered. Its bytes are never written; the signature
     * sent is always taken from operationPacket.
     */
    byte[] signature = null;
    /**
     * -1 marks a missing network. A value of -1 at the check in onStartCommand sends the start
     * down the failure path with code 666.
     */
    long networkId = -1L;
    /**
     * These listeners are static, so they are shared with the anonymous Runnables and the
     * TimerTask that read them on other threads. Each failure or success path sets the one it used
     * to null so it is not notified twice.
     */
    static WiSeOperationListener operationListener;
    static WiSeDeviceConfigurationCallback configurationCallback;
    static WiSeAdvancedOperationCallback advancedCallback;
    static WiSeGroupOperationListener groupListener;
    static WiSeDeviceStatusListener statusCallback;
    /**
     * Pairing service and characteristic, written with the device's own signature only when the
     * device is not secure-pairable.
     */
    public static final UUID pairingServiceUuid = UUID.fromString("a0a0a0a0-a0a0-a0a0-a0a0-a0a0a0a0a0a0"), pairingCharacteristicUuid = UUID.fromString("a4a4a4a4-a4a4-a4a4-a4a4-a4a4a4a4a4a4");
    /**
     * Operation service. Its signature characteristic takes packet bytes 0 to 11, its
     * acknowledgement characteristic takes bytes 12 to 23, and its completion characteristic takes
     * the single byte 0x03.
     */
    public static final UUID operationServiceUuid = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0"), completionCharacteristicUuid = UUID.fromString("b1b1b1b1-b1b1-b1b1-b1b1-b1b1b1b1b1b1"), acknowledgementCharacteristicUuid = UUID.fromString("b3b3b3b3-b3b3-b3b3-b3b3-b3b3b3b3b3b3"), signatureCharacteristicUuid = UUID.fromString("b2b2b2b2-b2b2-b2b2-b2b2-b2b2b2b2b2b2"), secondaryCharacteristicUuid = UUID.fromString("b4b4b4b4-b4b4-b4b4-b4b4-b4b4b4b4b4b4");
    int operationType;
    int operationState = 0;
    static WiSeMeshDevice meshDevice;
    static boolean withAck;
    static Timer timeoutTimer;
    static TimerTask timeoutTask;
    long timeoutMillis = 1000, startTimeMillis, endTimeMillis;
    /**
     * operationAborted is set by resetOperationState and cleared at each start. It tells the
     * disconnect handler whether the link ended after a reported outcome or in the middle of an
     * operation.
     */
    boolean unusedFlag = false, operationAborted = false;
    StatusScanManager scanStatusHandler;


    @Override
    public void onDestroy() {
        Logger.d(logTag, "onDestroy wiSeCustomStorePushBleService....");
        super.onDestroy();
    }

    /**
     * Despite its name, writes any value to any characteristic of the given GATT. The result
     * arrives later in onCharacteristicWrite, which picks the next write. A null GATT, a missing
     * service or a missing characteristic throws inside the try and is reported as error 900.
     */
    private void writeSignature(BluetoothGatt connectedGatt, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        try {
            BluetoothGattService bgService = connectedGatt.getService(serviceUuid);
            Logger.i(logTag, "WriteSignature/bgService :: " + serviceUuid);
            BluetoothGattCharacteristic bgCharacteristic = bgService.getCharacteristic(characteristicUuid);
            Logger.d(logTag, "WriteSignature/bgCharacteristic :: " + bgCharacteristic + ":" + characteristicUuid);
            bgCharacteristic.setValue(value);
            connectedGatt.writeCharacteristic(bgCharacteristic);
        } catch (Exception e) {
            // The failure runnable resets the state and asks the service to stop once the
            // listeners have been told.
            runOnNewThread(new Runnable() {
                @Override
                public void run() {

                    // Listeners are notified in this order: status, operation, configuration,
                    // group, advanced. Each gets code 900, and only the advanced listener also
                    // gets a message.
                    if (statusCallback != null) {
                        statusCallback.onErrorCode(900);
                    }

                    if (operationListener != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(900);
                        operationListener.onFailure(meshDevice, meshError, operationType);
                        operationListener = null;
                    }
                    if (configurationCallback != null) {
                        configurationCallback.onFailure(meshDevice, 900);
                    }
                    if (groupListener != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(900);
                        groupListener.onFailure(meshGroup, meshError, operationType);
                    }
                    if (advancedCallback != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(900);
                        meshError.setErrorMessage("BLE_SIGNATURE_WRITING_FAILED");
                        advancedCallback.onOperationFailed(meshDevice, meshError, System.currentTimeMillis());
                    }

                    resetOperationState(connectedGatt);
                }
            });
        }
    }

    /**
     * Shared end point for the write-failure path, the invalid-network path and the success path.
     * It clears every static listener and target, then stamps endTimeMillis for the elapsed-time
     * log and calls stopSelf. It does not disconnect the GATT.
     */
    private void resetOperationState(BluetoothGatt connectedGatt) {
        groupListener = null;
        configurationCallback = null;
        operationListener = null;
        meshGroup = null;
        advancedCallback = null;
        meshDevice = null;
        statusCallback = null;
        // Set before any disconnect that follows, so onConnectionStateChange treats that
        // disconnect as expected and only logs the time consumed.
        operationAborted = true;
        endTimeMillis = System.currentTimeMillis();
        MyStateHandler.setState(0);
        stopSelf();
    }

    /**
     * An address that fails BluetoothAdapter.checkBluetoothAddress, such as a lowercase or
     * malformed one, is only logged. No listener is told, so the outcome comes from the 30 second
     * timeout with code 502.
     */
    private void connectToDevice(String macAddress) {
        if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
            if (remoteDevice != null) {
                Logger.d(logTag, "connectToDevice trying to connect to mac address ...." + macAddress);
                // State 2 is set before the connection attempt and becomes 3 in
                // onConnectionStateChange once the link is up.
                MyStateHandler.setState(2);
                WiSeBleDeviceConnectUtility.connectToDevice(context, remoteDevice, gattCallback);
            }
        } else {
            Logger.e(logTag, "Invalid Mac address to connect :" + macAddress);
        }
    }

    /**
     * Drives the operation one GATT event at a time: connect, then discover, then a chain of
     * writes, with each step started from the callback of the one before.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Logger.d(logTag, "onConnectionStateChange  ....");


            // The GATT is kept here but is only published to WiSeConnectedGatt after discovery
            // finishes, so a start that arrives in between does not reuse an undiscovered
            // connection.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MyStateHandler.setState(3);

                connectedGatt = gatt;
                Logger.i(logTag, "onConnectionStateChange  connected ....");
                gatt.discoverServices();
                WriteDataToFile.writeToFile("Device Connected and called discoverServices()... :" + System.currentTimeMillis());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                MyStateHandler.setState(0);
                Logger.e(logTag, "onConnectionStateChange State disconnected ....");
                // Closing releases the client. Clearing WiSeConnectedGatt makes the next
                // onStartCommand connect again instead of writing on a dead handle.
                gatt.close();

                WiSeConnectedGatt.setConnectedGatt(null);
                connectedGatt = null;

                // If the disconnect was not preceded by resetOperationState, it was not a
                // deliberate end. It is then reported to every pending listener, using the new
                // connection state as the error code.
                if (operationAborted) {
                    // Elapsed time from onStartCommand to resetOperationState; for example, a
                    // start at 1000 and an end at 1850 logs 850 ms.
                    long timeConsumed = endTimeMillis - startTimeMillis;
                    WriteDataToFile.writeToFile("Time Consumed  :" + timeConsumed);
                } else {
                    runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCallback != null) {
                                // In this branch newState is always
                                // BluetoothProfile.STATE_DISCONNECTED, which is 0, so every
                                // listener receives error code 0. This path does not call
                                // resetOperationState.
                                statusCallback.onErrorCode(newState);
                            }

                            if (operationListener != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(newState);
                                operationListener.onFailure(meshDevice, meshError, operationType);
                                operationListener = null;
                            }
                            if (configurationCallback != null) {
                                configurationCallback.onFailure(meshDevice, newState);
                            }

                            if (groupListener != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(newState);
                                groupListener.onFailure(meshGroup, meshError, operationType);
                            }
                            if (advancedCallback != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(newState);
                                advancedCallback.onOperationFailed(meshDevice, meshError, System.currentTimeMillis());
                            }
                        }
                    });
                }
                WriteDataToFile.writeToFile("Device Disconnected  :" + System.currentTimeMillis());
                WriteDataToFile.writeToFile("==============================================");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Publishing the GATT here lets later starts skip connecting and write the signature
            // straight away.
            WiSeConnectedGatt.setConnectedGatt(gatt);

            WriteDataToFile.writeToFile("Device Discovered Service :" + System.currentTimeMillis());

            // The status-scan start carries neither a device nor a group, only a network id and a
            // signature extra. For it, only the first 12 packet bytes are written, without pairing
            // or status scans.
            if (meshDevice == null && meshGroup == null && WiSeCentralModeOperationServices.this.signature != null) {
                byte signatureBytesArray[] = new byte[12];
                for (int sigCopy = 0; sigCopy < 12; sigCopy++) {
                    signatureBytesArray[sigCopy] = operationPacket[sigCopy];
                }
                WriteDataToFile.writeToFile("Signature Writing Completed :" + System.currentTimeMillis());
                writeSignature(gatt, operationServiceUuid, signatureCharacteristicUuid, signatureBytesArray);
                return;
            }

            if (!connectableGroupOperation) {
                // A device that is not secure-pairable first gets its own signature written to the
                // pairing characteristic. The pairing branch of onCharacteristicWrite then writes
                // the 12 packet bytes.
                if (meshDevice != null && !MeshBaseValidator.isSecurePairable(meshDevice.getDeviceSoftwareVersion(), meshDevice.getDeviceHardwareVersion(), meshDevice.getDeviceId())) {
                    writeSignature(gatt, pairingServiceUuid, pairingCharacteristicUuid, meshDevice.getSignature());
                } else {
                    byte signatureBytesArray[] = new byte[12];
                    for (int sigCopy = 0; sigCopy < 12; sigCopy++) {
                        signatureBytesArray[sigCopy] = operationPacket[sigCopy];
                    }
                    WriteDataToFile.writeToFile("Signature Writing Completed :" + System.currentTimeMillis());

                    // On this path the status scans start before the signature write. On the
                    // pairing and reused-connection paths they start only after the signature
                    // write succeeds.
                    if (operationListener != null && withAck) {
                        scanStatusHandler.startScan(meshDevice, operationListener, operationType);
                        operationState = 4;

                    }
                    if (advancedCallback != null && withAck) {

                        scanStatusHandler.startScan(meshDevice, advancedCallback, operationType);

                    }
                    writeSignature(gatt, operationServiceUuid, signatureCharacteristicUuid, signatureBytesArray);
                }
            } else {
                // Group operations always write the first 12 packet bytes directly, with no
                // pairing step and no status scan.
                byte signatureBytesArray[] = new byte[12];
                for (int sigCopy = 0; sigCopy < 12; sigCopy++) {
                    signatureBytesArray[sigCopy] = operationPacket[sigCopy];
                }
                WriteDataToFile.writeToFile("Signature Writing Completed :" + System.currentTimeMillis());
                writeSignature(gatt, operationServiceUuid, signatureCharacteristicUuid, signatureBytesArray);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Each completed write triggers the next one: pairing -> signature -> acknowledgement -> completion
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A failed write disconnects. The disconnect handler then reports the failure with
            // code 0, because operationAborted is still false.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            if (characteristic.getUuid().equals(pairingCharacteristicUuid)) {
                byte signatureBytesArray[] = new byte[12];
                for (int sigCopy = 0; sigCopy < 12; sigCopy++) {
                    signatureBytesArray[sigCopy] = operationPacket[sigCopy];
                }
                WriteDataToFile.writeToFile("Signature Writing Completed :" + System.currentTimeMillis());
                writeSignature(gatt, operationServiceUuid, signatureCharacteristicUuid, signatureBytesArray);
            } else if (characteristic.getUuid().equals(signatureCharacteristicUuid)) {
                byte byteData[] = new byte[12];
                //Copy the data
                String params = "";
                // Copies packet bytes 12 to 23 into positions 0 to 11; for example,
                // operationPacket[12] becomes byteData[0] and operationPacket[23] becomes
                // byteData[11].
                for (int byteCount = 12; byteCount < 24; byteCount++) {
                    byteData[byteCount - 12] = operationPacket[byteCount];
                    // Masking with 0xff prints the byte as unsigned: byte 0xA5 widens to -91, the
                    // mask turns it back into 165, and %02X prints "A5".
                    params = params + " | " + String.format("%02X", ((int) operationPacket[byteCount]) & 0xff);
                }

                Logger.v(logTag, "WRITING DATA FULL 22222 >>" + params);

                // With acknowledgement requested, a status scan is started for each non-null
                // device listener. None of these branches reports success here.
                if (operationListener != null && withAck) {
                    scanStatusHandler.startScan(meshDevice, operationListener, operationType);
                    operationState = 4;
                }
                if (configurationCallback != null && withAck) {
                    scanStatusHandler.startScan(meshDevice, configurationCallback, operationType);
                    operationState = 4;
                }
                if (advancedCallback != null && withAck) {
                    scanStatusHandler.startScan(meshDevice, advancedCallback, operationType);
                    operationState = 4;
                }

                // The status listener is told that the signature write went through, with a null
                // payload.
                runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCallback != null) {
                            statusCallback.onDataReceived(null);
                        }
                    }
                });
                writeSignature(gatt, operationServiceUuid, acknowledgementCharacteristicUuid, byteData);
            } else if (characteristic.getUuid().equals(acknowledgementCharacteristicUuid)) {
                // The completion characteristic gets 0x03. Its own write callback matches none of
                // the three branches, so the chain ends with this write.
                byte byteData[] = new byte[1];
                byteData[0] = 0x03;
                writeSignature(gatt, operationServiceUuid, completionCharacteristicUuid, byteData);

                if (statusCallback != null) {
                    statusCallback = null;
                }
                runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // Successes are reported here only when withAck is false; when it is true,
                        // no success is sent from this branch. instanceof holds for any non-null
                        // listener.
                        if (operationListener instanceof WiSeOperationListener && !withAck) {
                            operationListener.onSuccess(meshDevice, operationType, System.currentTimeMillis());
                            operationListener = null;
                        }

                        if (groupListener != null && !withAck) {
                            groupListener.onSuccess(meshGroup, operationType, System.currentTimeMillis());
                            groupListener = null;
                        }

                        if (configurationCallback != null && !withAck) {
                            configurationCallback.onSuccess(meshDevice, operationType, System.currentTimeMillis());
                        }

                        if (advancedCallback != null && !withAck) {
                            // The result carries this service as context and the device, plus the
                            // performed operation type.
                            WiSeAdvancedOperationResult result = new WiSeAdvancedOperationResult(WiSeCentralModeOperationServices.this, meshDevice);
                            result.setPerformedOperation(operationType);
                            advancedCallback.onOperationSuccess(meshDevice, result, System.currentTimeMillis());
                        }

                        // Clears all listeners and stops the service after the success calls.
                        // Because the call runs on the helper thread, the log and cancelTimers
                        // below may run before it.
                        resetOperationState(gatt);
                    }
                });

                Logger.i(logTag, "WRITE COMPLETED || WRITE COMPLETED || WRITE COMPLETED || " + operationListener + ":" + operationListener);
                MyStateHandler.setState(0);
                WriteDataToFile.writeToFile("Write Completed :" + System.currentTimeMillis());
                // Cancelling the timeout keeps a late 502 from following a completed operation.
                cancelTimers();
            }
        }
    };

    /**
     * Set from the intent on each start; when present it takes precedence over the device.
     */
    WiSeMeshGroup meshGroup;
    /**
     * True only for group starts. It routes onServicesDiscovered and the reused-connection path to
     * the plain 12-byte signature write.
     */
    boolean connectableGroupOperation = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start resets the abort flag, so a disconnect during this operation is treated
            // as a failure until resetOperationState runs.
            startTimeMillis = System.currentTimeMillis();
            operationAborted = false;

            if (intent != null) {
                meshGroup = intent.getParcelableExtra("group");
                meshDevice = intent.getParcelableExtra("device");

                if (meshGroup != null) {
                    networkId = meshGroup.getNetworkInfo().getNetworkId();
                } else if (meshDevice != null) {
                    networkId = meshDevice.getNetworkInfo().getNetworkId();
                } else {
                    // With neither a group nor a device, the start is a status-scan request. Its
                    // listener comes from ConnectibleOperationHandler and the network id from the
                    // intent.
                    statusCallback = ConnectibleOperationHandler.CALL_BACK_DEVICE_STATUS_SCAN;
                    networkId = intent.getLongExtra("networkId", -1);
                    if (networkId == -1) {
                        // START_NOT_STICKY means the system does not recreate the service for this
                        // start if the process is killed. Nothing is reported and no timeout is
                        // started.
                        return START_NOT_STICKY;
                    }
                }
                // A missing packet extra leaves this null. The hex loop below then throws and the
                // catch reports code 105.
                operationPacket = intent.getByteArrayExtra("operationPacket");
                signature = intent.getByteArrayExtra("signature");
                String macAddress = intent.getStringExtra("macaddress");
                operationType = intent.getIntExtra("operationType", 0);


                // A group start installs only the group listener and clears the operation and
                // advanced listeners.
                if (meshGroup != null) {
                    connectableGroupOperation = true;
                    groupListener = ConnectibleOperationHandler.NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION;
                    operationListener = null;
                    advancedCallback = null;
                    Logger.i(logTag, "CONNECTABLE GROUP OPERATION ||CONNECTABLE GROUP OPERATION ||CONNECTABLE GROUP OPERATION ||" + meshGroup.getGroupName());
                } else if (meshDevice != null) {
                    connectableGroupOperation = false;
                    groupListener = null;
                    operationListener = ConnectibleOperationHandler.NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION;
                    configurationCallback = ConnectibleOperationHandler.CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION;
                    advancedCallback = ConnectibleOperationHandler.CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION;
                    Logger.i(logTag, "CONNECTABLE DEVICE OPERATION ||CONNECTABLE DEVICE OPERATION ||CONNECTABLE DEVICE OPERATION ||" + meshDevice.getDeviceName());
                }

                // Reached when the group's or device's network info yields -1. All listeners get
                // code 666 on a helper thread, and the reset stops the service.
                if (networkId == -1) {
                    Logger.d(logTag, "Signature input>>>>" + (meshDevice != null ? meshDevice.getSignature() : null));

                    runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            if (operationListener != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(666);
                                operationListener.onFailure(meshDevice, meshError, operationType);
                                operationListener = null;
                            }
                            if (configurationCallback != null) {
                                configurationCallback.onFailure(meshDevice, 666);
                            }
                            if (groupListener != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(666);
                                groupListener.onFailure(meshGroup, meshError, operationType);
                            }
                            if (advancedCallback != null) {
                                WiSeMeshError meshError = new WiSeMeshError();
                                meshError.setErrorCode(666);
                                meshError.setErrorMessage("Invalid Signature");
                                advancedCallback.onOperationFailed(meshDevice, meshError, System.currentTimeMillis());
                            }

                            resetOperationState(connectedGatt);
                        }
                    });
                    Logger.e(logTag, "INVALID NETWORk ID || INVALID NETWORk ID || INVALID NETWORk ID || INVALID NETWORk ID || ");

                } else {
                    // Read only on the valid-network path; group operations later force it to
                    // false when an existing connection is reused.
                    withAck = intent.getBooleanExtra("isWithAck", false);
                    String params = "";
                    // Each byte widens to int here, so the mask is what keeps negative bytes in
                    // the 00 to FF range in the log.
                    for (int byteValue : operationPacket) {

                        params = params + " | " + String.format("%02X", ((int) byteValue) & 0xff);
                    }

                    // Started before connecting, so a connection that never completes still
                    // reports 502 after 30 seconds.
                    startTimeout();
                    Logger.d(logTag, "WRITING DATA FULL 0000 >>" + params);

                    // An open, discovered GATT from an earlier start is reused. Connection and
                    // discovery are skipped, and so is the pairing write for devices that are not
                    // secure-pairable.
                    if (WiSeConnectedGatt.getConnectedGatt() == null) {
                        connectToDevice(macAddress);
                    } else {
                        if (!connectableGroupOperation) {
                            byte byteData[] = new byte[12];
                            //Copy the data

                            params = "";
                            for (int byteCount = 0; byteCount < 12; byteCount++) {
                                byteData[byteCount] = operationPacket[byteCount];
                                params = params + " | " + String.format("%02X", ((int) operationPacket[byteCount]) & 0xff);
                            }

                            Logger.v(logTag, "WRITING DATA FULL 111111>>" + params);

                            params = "";
                            for (int byteCount = 12; byteCount < 24; byteCount++) {
                                params = params + " | " + String.format("%02X", ((int) operationPacket[byteCount]) & 0xff);
                            }

                            Logger.v(logTag, "WRITING DATA FULL 1111112222222>>" + params);

                            WriteDataToFile.writeToFile("SBLE_SERVICE_FOR_OPERATION Completed :" + System.currentTimeMillis());
                            writeSignature(WiSeConnectedGatt.getConnectedGatt(), operationServiceUuid, signatureCharacteristicUuid, byteData);

                        } else {
                            // On a reused connection, group operations never wait for
                            // acknowledgement, so the acknowledgement write reports success
                            // directly.
                            withAck = false;
                            byte byteData[] = new byte[12];
                            //Copy the data
                            for (int byteCount = 0; byteCount < 12; byteCount++) {
                                byteData[byteCount] = operationPacket[byteCount];
                            }
                            WriteDataToFile.writeToFile("Signature Writing Completed :" + System.currentTimeMillis());
                            writeSignature(WiSeConnectedGatt.getConnectedGatt(), operationServiceUuid, signatureCharacteristicUuid, byteData);
                        }
                    }
                }
            }

        } catch (Exception e) {

            // Any exception while reading or dispatching the start re-installs all four handler
            // listeners, whatever kind of start it was, and reports code 105. Unlike the other
            // failure paths, it does not reset or stop the service.
            groupListener = ConnectibleOperationHandler.NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION;
            operationListener = ConnectibleOperationHandler.NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION;
            configurationCallback = ConnectibleOperationHandler.CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION;
            advancedCallback = ConnectibleOperationHandler.CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION;

            runOnNewThread(new Runnable() {
                @Override
                public void run() {

                    if (operationListener != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(105);
                        operationListener.onFailure(meshDevice, meshError, operationType);
                        operationListener = null;
                    }
                    if (configurationCallback != null) {
                        configurationCallback.onFailure(meshDevice, 105);
                    }
                    if (groupListener != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(105);
                        groupListener.onFailure(meshGroup, meshError, operationType);
                    }
                    if (advancedCallback != null) {
                        WiSeMeshError meshError = new WiSeMeshError();
                        meshError.setErrorCode(105);
                        advancedCallback.onOperationFailed(meshDevice, meshError, System.currentTimeMillis());
                    }
                }
            });
        }

        // Returns Service's default start mode for the app's target SDK.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        this.context = this;
        // One adapter and one status scan manager per service instance, created before any
        // onStartCommand runs.
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanStatusHandler = new StatusScanManager<>(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started through intents; binding returns no interface.
        return null;
    }

    /**
     * Timer.cancel drops any scheduled task and ends the timer thread. Both references are then
     * cleared, so calling this twice is harmless.
     */
    private void cancelTimers() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Cancels any previous timeout first, so only the latest start can time out.
     */
    private void startTimeout() {
        cancelTimers();
        timeoutTimer = new Timer();
        // On timeout each non-null listener receives 502, and only the operation listener is
        // cleared. The task does not reset state or stop the service.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {

                if (operationListener != null) {
                    WiSeMeshError meshError = new WiSeMeshError();
                    meshError.setErrorCode(502);
                    operationListener.onFailure(meshDevice, meshError, operationType);
                    operationListener = null;
                }
                if (configurationCallback != null) {
                    configurationCallback.onFailure(meshDevice, 502);
                }
                if (groupListener != null) {
                    WiSeMeshError meshError = new WiSeMeshError();
                    meshError.setErrorCode(502);
                    groupListener.onFailure(meshGroup, meshError, operationType);
                }
                if (advancedCallback != null) {
                    WiSeMeshError meshError = new WiSeMeshError();
                    meshError.setErrorCode(502);
                    meshError.setErrorMessage("CONNECTIBLE_OPERATION_TIMED_OUT");
                    advancedCallback.onOperationFailed(meshDevice, meshError, System.currentTimeMillis());
                }

                if (statusCallback != null) {
                    statusCallback.onErrorCode(502);
                }
            }
        };

        // 1000 * 30 ms gives a 30 second limit.
        timeoutTimer.schedule(timeoutTask, 1000 * 30);
    }


    /**
     * Each listener dispatch gets a fresh thread, so listener code does not run on the main thread
     * (for onStartCommand) or the GATT callback thread.
     */
    private void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();

    }


}
