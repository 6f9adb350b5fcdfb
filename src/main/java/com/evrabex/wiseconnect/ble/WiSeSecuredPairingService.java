package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiSeRouterDetails;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.bridgeCommissioning.BridgeCommandEncoder;
import com.evrabex.wiseconnect.bridgeCommissioning.BridgeCommandPacket;
import com.evrabex.wiseconnect.bridgeCommissioning.PacketFragment;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.commissioning.CommissioningUtility;
import com.evrabex.wiseconnect.commissioning.DeviceScanState;
import com.evrabex.wiseconnect.commissioning.ScanResultHolder;
import com.evrabex.wiseconnect.commissioning.SecuredPairingPacketHandler;
import com.evrabex.wiseconnect.commissioning.WiSeDeviceCommissioningCallback;
import com.evrabex.wiseconnect.commissioning.WiSeSSIDScanCallback;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeAuxCommandData;
import com.evrabex.wiseconnect.utility.WiSeBleDeviceConnectUtility;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;
import com.evrabex.wiseconnect.utility.WiSeUtility;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Most fields are static, so an instance built with the two-argument constructor and the instance
 * the system creates for the service share the same pairing state. A second pairing run started
 * while one is active overwrites that state.
 */
public class WiSeSecuredPairingService extends Service {

    String logFileName = "WiSe_SDK_PAIR.txt";
    String logTag = "WiSe SDK : " + WiSeSecuredPairingService.class.getSimpleName();

    /**
     * Characteristics of the pairing service used by the characteristic-per-field flow. They are
     * matched against characteristic.getUuid() in handleReadCharacteristic and
     * handleWriteCompleted, so each value must stay distinct.
     */
    public static final UUID deviceIdUuid = UUID
            .fromString("a3a3a3a3-a3a3-a3a3-a3a3-a3a3a3a3a3a3");
    public static final UUID networkIdUuid = UUID
            .fromString("a2a2a2a2-a2a2-a2a2-a2a2-a2a2a2a2a2a2");
    public static final UUID networkIdWriteUuid = UUID
            .fromString("a1a1a1a1-a1a1-a1a1-a1a1-a1a1a1a1a1a1");
    public static final UUID signatureUuid = UUID
            .fromString("a4a4a4a4-a4a4-a4a4-a4a4-a4a4a4a4a4a4");
    public static final UUID connectableUuid = UUID
            .fromString("a5a5a5a5-a5a5-a5a5-a5a5-a5a5a5a5a5a5");
    public static final UUID networkKeyUuid = UUID.fromString("a7a7a7a7-a7a7-a7a7-a7a7-a7a7a7a7a7a7");
    public static final UUID feedbackTimeUuid = UUID.fromString("a9a9a9a9-a9a9-a9a9-a9a9-a9a9a9a9a9a9");
    public static final UUID feedbackAckUuid = UUID.fromString("aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa");
    /**
     * startDevicePairing's non-secure branch passes testUuid as the service and testResultUuid as
     * its characteristic.
     */
    public static final UUID testUuid = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0");
    public static final UUID testResultUuid = UUID.fromString("b1b1b1b1-b1b1-b1b1-b1b1-b1b1b1b1b1b1");
    public static final UUID pairingServiceUuid = UUID
            .fromString("a0a0a0a0-a0a0-a0a0-a0a0-a0a0a0a0a0a0");
    /**
     * Service holding the hardware, software and firmware version characteristics. They are read
     * at the start of pairing and again just before the final check.
     */
    public static final UUID standardServiceUuid = UUID
            .fromString("0000feb5-0000-1000-8000-00805f9b34fb");

    public static final UUID softwareVersionUuid = UUID
            .fromString("d6d6d6d6-d6d6-d6d6-d6d6-d6d6d6d6d6d6");
    public static final UUID firmwareVersionUuid = UUID
            .fromString("d5d5d5d5-d5d5-d5d5-d5d5-d5d5d5d5d5d5");
    public static final UUID hardwareVersionUuid = UUID
            .fromString("d4d4d4d4-d4d4-d4d4-d4d4-d4d4d4d4d4d4");
    public static final UUID multiSensorUuid = UUID
            .fromString("a8a8a8a8-a8a8-a8a8-a8a8-a8a8a8a8a8a8");


    /**
     * Command service. commandCharUuid takes one-byte command ids, and dataCharUuid takes the data
     * packet that follows each command; that packet is either read back for verification or
     * answered by a notification.
     */
    public static final UUID commandServiceUuid = UUID
            .fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0");
    public static final UUID commandCharUuid = UUID
            .fromString("f1f1f1f1-f1f1-f1f1-f1f1-f1f1f1f1f1f1");

    public final static UUID dataCharUuid = UUID
            .fromString("f2f2f2f2-f2f2-f2f2-f2f2-f2f2f2f2f2f2");

    /**
     * Written to the data characteristic after a bridge command. The device's notification in the
     * close modes must equal these bytes exactly, as checked with Arrays.equals.
     */
    private static final byte[] closeCommandData = new byte[]{0x52, 0x53, 0x54, 0x56,
            0x52, 0x53, 0x54, 0x56, 0x52, 0x53, 0x54, 0x56, 0x52, 0x53, 0x54, 0x56};

    /**
     * Written with notification enabled to start an SSID scan. The reply is the count notification
     * handled in onCharacteristicChanged.
     */
    private static final byte[] scanDummyData = new byte[]{0x10, 0x11, 0x12, 0x13,
            0x10, 0x11, 0x12, 0x13,
            0x10, 0x11, 0x12, 0x13,
            0x10, 0x11, 0x12, 0x13};

    /**
     * Step marker that every GATT callback reads to route its result. A value of -1 means no
     * special step and sends results to the UUID-based default handlers. Because it is static, all
     * instances share it.
     */
    private static int pairingMode = -1;

    /**
     * Set only by startCapabilityRead. While it is non-null, verifyCommandResponse delivers the
     * result to it instead of the pairing callback and then clears it, so it serves exactly one
     * read.
     */
    static WiSeScanResult.DeviceCapabilityReadListener capabilityReadListener;

    Context context;
    /**
     * Together with servicesDiscovered, this flag decides how onConnectionStateChange treats a
     * disconnect. After completion the link is only closed; after discovery the drop is reported;
     * before discovery the connection is retried.
     */
    static boolean pairingCompleted = false;
    static boolean servicesDiscovered = false;
    /**
     * Set only by the two-argument constructor. An instance created by the system reads whatever
     * value that earlier construction left, and connectToDevice does nothing while it is null.
     */
    private static BluetoothAdapter bluetoothAdapter;
    String macAddress = null;
    int savedDeviceId;
    /**
     * Either 1 or 0, taken from beginPairing's isConnectible. It is written as one byte to the
     * connectable characteristic and passed into the second pairing packet; it stays -1 until
     * beginPairing runs.
     */
    private static int connectable = -1;
    /**
     * Copied from the scan result in beginPairing. It picks the connectable or multi-sensor branch
     * after the network key write, and it sets the length of the notification timer.
     */
    private static int deviceType = -1;
    private static boolean bridgePairingMode = false;
    /**
     * Written as one byte to the feedback-time characteristic. setFeedBackTime keeps it within 85
     * to 200.
     */
    static int feedBackTime = StaticValues.DEFAULT_FEED_BACK_TIME;


    /**
     * Device id handed to the device. It goes into pairing packets, is written as two swapped
     * bytes in the older flow, and is compared with the id read back in verifyPairingData.
     */
    private static int deviceId = -1;
    /**
     * Sent as one byte to the feedback-ack characteristic after the connectable write.
     */
    int retryCount = 5;
    /**
     * Id passed to startDevicePairing; it is used only for the test-mode packet.
     */
    private static int pairingDeviceId = -1;
    /**
     * Raw characteristic values from the older flow. networkIdBytes holds what was written,
     * readDeviceId and readNetworkId hold what came back, and the version arrays feed
     * formatVersion.
     */
    private static byte[] deviceIdBytes, networkIdBytes, signature,
            readDeviceId, readNetworkId, readSignature, hardwareVersionRaw, softwareVersionRaw, firmwareVersionRaw,
            networkKey, readConnectable, testData;
    static public String deviceUuid, hardwareVersion, softwareVersion, firmwareVersion;
    /**
     * Access code. Exactly 16 bytes selects the encrypted packet and command variants; any other
     * length, or null, selects the plain ones.
     */
    private static byte[] encryptionKey = null;

    /**
     * Connection the callbacks act on. It is set when the link comes up, or by beginPairing and
     * startBridgePairing.
     */
    BluetoothGatt gatt;
    private static WiSeDeviceCommissioningCallback pairingCallback;
    private static WiSeScanResult scanResult;

    /**
     * Bridge packets still to send. The head is the command in progress, and it is removed once
     * its last chunk is written.
     */
    private static ArrayList<BridgeCommandPacket> bridgeCommands;
    private static WiSeBridgeCommissioningData bridgeData;
    /**
     * Queue of device commands; the head is the one in progress. Its status decides how the reply
     * is parsed, and its deviceType field is the one-byte command id. The head is removed only
     * after its reply has been checked.
     */
    private static ArrayList<DeviceScanState> pairingCommands;

    /**
     * Reconnection attempts made after drops that happened before service discovery. It is reset
     * on each start command.
     */
    int connectRetryCount = 0;
    String deviceMac = null;
    String deviceUuidString = null;

    WiseNetworkInfo networkInfo;
    /**
     * Last packet written to the data characteristic. Read-back values are compared with it byte
     * for byte.
     */
    @SuppressLint("NewApi")
    private byte[] writtenData;
    /**
     * Raw notification value, not decrypted. It is written back to the data characteristic after
     * each SSID read command.
     */
    private byte[] ssidReadData;
    /**
     * SSID text gathered across chunk notifications. It is created on the first chunk and set to
     * null only when the result is delivered to a non-null scan callback.
     */
    StringBuilder ssidBuffer;

    /**
     * CRC for the complete SSID text, taken from the count notification as bytes 10 and 9, in that
     * order.
     */
    private byte[] ssidCrc;
    /**
     * Child devices found while the command queue runs. They are attached to the device reported
     * on success.
     */
    List<WiSeMeshDevice> childDevices = new ArrayList<>();
    static WiSeSSIDScanCallback ssidScanCallback;
    /**
     * Index sent in the SSID scan and read commands when a 16-byte key is set; without such a key,
     * 0x0B is sent instead.
     */
    static int ssidScanIndex;

    /**
     * Widens a signed byte to the range 0..255 for hex logging and version text. For example,
     * (byte) 0xF0 is -16 and becomes 240.
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Must be called before the service is started, because onStartCommand reports 505 while this
     * is null.
     */
    public void setScanResult(WiSeScanResult mScanResult) {
        scanResult = mScanResult;
    }

    /**
     * Writes the static id, so the running service instance sees the same value.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Values outside 85..200 are only logged and the previous time is kept. For example,
     * setFeedBackTime(80) leaves the earlier value in place.
     */
    public void setFeedBackTime(int time) {

        if (time < 85 || time > 200) {
            Logger.e(logTag, "Invalid feed back time please pass a valid time.... It should be <=200 and >=85");
        } else {
            feedBackTime = time;
        }

    }

    /**
     * Stores into the static field, so every instance uses the callback registered last.
     */
    public void setPairingCallback(WiSeDeviceCommissioningCallback pairingCallback) {
        this.pairingCallback = pairingCallback;
    }

    /**
     * Used when the class is driven directly rather than started by the system. The adapter goes
     * into a static field, so a later system-created instance can use it too.
     */
    @SuppressLint("NewApi")
    public WiSeSecuredPairingService(Context context, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;

    }

    public WiSeSecuredPairingService() {

    }

    /**
     * A system-created service uses itself as the context for the GATT connection.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Handles a start request in one of three ways. A null intent stops the service; a missing
     * scan result reports error 505 to the pairing callback; otherwise state is reset and a
     * connection is opened.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Each start gets a fresh budget of reconnection attempts.
        connectRetryCount = 0;

        if (intent == null) {
            WiSeSdkFileWritter.writeToFile(logFileName, logTag + "FAILED : Could not start Pairing Service (i.e, in onStartCommand) : intent value null");
            stopSelf();
        } else if (null == scanResult) {

            // scanResult is null on this branch, so the callback receives null as the result.
            if (null != pairingCallback) {
                final WiSeMeshError error = new WiSeMeshError();
                error.setErrorCode(505);
                error.setErrorMessage("Unknown Error");

                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        pairingCallback.pairingFailed(scanResult, error);
                    }
                });
            }
        } else {

            // A fresh list, so children found in an earlier run are not attached to this device.
            childDevices = new ArrayList<>();
            deviceMac = intent.getStringExtra("macAddress");
            if (null != scanResult) {
                WiSeSdkFileWritter.writeToFile(logFileName, logTag + " Started Pairing Service (i.e, in onStartCommand) @" +
                        System.currentTimeMillis() + " :mac>>" + deviceMac + ":device type id:"
                        + (scanResult.getDeviceType()) + ":device name :" + scanResult.getDeviceName());
                networkInfo = scanResult.getNetworkInfo();
            }
            deviceUuidString = intent.getStringExtra("uuid");
            // Both flags are cleared before connecting, so an early drop counts as a connection
            // failure and is retried.
            pairingCompleted = false;
            servicesDiscovered = false;
            Logger.i(logTag, "Get Network Info>>>>deviceId" + deviceId);

            startConnection();


        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Connects only when both extras are present and pairing has not already finished. Otherwise
     * the service stops and -101 is reported, which reportError sends to deviceDisconnected.
     */
    private void startConnection() {
        if (deviceUuidString != null && deviceMac != null && !pairingCompleted) {
            pairingCompleted = false;
            connectToDevice(deviceMac, deviceUuidString);
        } else {
            WiSeSdkFileWritter.writeToFile(logFileName, logTag + " FAILED could not connect to device becaus of invalid mac or uuid :mac>>" + deviceMac + ":device uuid:" + deviceUuidString);
            stopSelf();
            reportError(-101);
        }
    }

    /**
     * Resolves the MAC through the adapter and passes the connection, with gattCallback, to the
     * connect utility, so every later event arrives in that callback. With a null adapter or
     * address nothing happens and no callback fires.
     */
    @TargetApi(18)
    @SuppressLint("NewApi")
    public void connectToDevice(String address, String uuid) {
        deviceUuid = uuid;
        macAddress = address;


        if (bluetoothAdapter != null && address != null) {


            final BluetoothDevice myDevice = bluetoothAdapter
                    .getRemoteDevice(address);

            if (myDevice != null) {
                WiSeBleDeviceConnectUtility.connectToDevice(context, myDevice, gattCallback);
            } else {
                WiSeSdkFileWritter.writeToFile(logFileName, logTag + " FAILED could not find remote device/ remote device is null >>" + deviceMac);
            }


        }

    }


    /**
     * Receives every GATT event. The handlers generally issue one further read or write each,
     * which keeps a single request outstanding at a time.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {


            Logger.d(logTag, "DEVICE STATE CONNECTION CALL BACK || DEVICE STATE CONNECTION CALL BACK ||"
                    + "DEVICE STATE CONNECTION CALL BACK: " + status + ":" + newState);


            // When the link comes up, a finished pairing is simply closed. Otherwise the GATT is
            // stored for later steps and service discovery starts.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                servicesDiscovered = false;
                if (pairingCompleted) {
                    closeGatt2(gatt);
                } else {
                    Logger.i(logTag, "onConnectionStateChange/connected:" + gatt.getDevice().getAddress());

                    WiSeSdkFileWritter.writeToFile(logFileName, logTag + " remote device connected to pair and called discover service @" + System.currentTimeMillis());
                    WiSeSecuredPairingService.this.gatt = gatt;
                    gatt.discoverServices();
                }


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The scan result no longer holds a usable connection once the link drops.
                if (scanResult != null) {
                    scanResult.setGatt(null);
                }


                WiSeSdkFileWritter.writeToFile(logFileName, logTag + " remote device DISCONNECTED @" + System.currentTimeMillis() + ":: bcz of ::new state:" + newState);
                Logger.e(logTag, "onConnectionStateChange/dis connected:" + gatt.getDevice().getAddress() + ": Is completed flag ==> " + pairingCompleted + ": Is service discovered flag ==> " + servicesDiscovered);

                // A drop after discovery without completion reports -101 and closes. A drop before
                // discovery is retried while connectRetryCount is 0 or 1, so the third drop in a
                // row reports -101. With Bluetooth turned off, code 1000 is reported without a
                // retry.
                if (pairingCompleted || servicesDiscovered) {
                    if (servicesDiscovered && !pairingCompleted) {
                        reportError(-101);
                    }

                    closeGatt2(gatt);
                } else {
                    if (connectRetryCount < 2) {

                        if (BleUtilis.isBluetoothEnabled()) {
                            connectRetryCount++;
                            Logger.d(logTag, "Retrying connection...." + "retrying connection.... : " +
                                    connectRetryCount + "..." + "to the device : " + deviceMac);
                            connectToDevice(deviceMac, deviceUuidString);
                        } else {
                            Logger.w(logTag, "Not retrying connection...." + "Not retrying retrying connection. BLE is turned off...BLE is turned off");
                            connectRetryCount = 0;
                            reportError(1000);
                        }

                    } else {
                        Logger.e(logTag, "Connection failed after retries..." + "Connection failed after retries...");
                        connectRetryCount = 0;
                        reportError(-101);
                    }

                }

            }

        }


        // Handles notifications according to the mode. They can be the bridge close confirmation,
        // the SSID count after the dummy scan write, or otherwise the child-device count awaited
        // after a command reply.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            byte[] dataToCompare = characteristic.getValue();

            Logger.i(logTag, "BLE Character Notification Triggered with state: " + pairingMode);


            if (pairingMode == MODE_BRIDGE_CLOSE_COMMAND_WRITTEN || pairingMode == MODE_BRIDGE_CLOSE_DATA_WRITTEN) {

                Logger.d(logTag, "BLE Character Notification Triggered For Bridge Commissioning !!!: " + dataToCompare);

                // Only an exact match with the close bytes ends bridge commissioning successfully;
                // any other notification fails with 20001.
                if (Arrays.equals(dataToCompare, closeCommandData)) {
                    // In encryption mode 14, the bridge id becomes the device id, the device is
                    // built inline and the GATT is force-closed after the callback. Other modes
                    // use notifyPairingSuccess, which keeps the current deviceId.
                    if (bridgeData.getEncryptionMode() != BRIDGE_COMMISSIONING_ENCRYPTION_MODE) {
                        notifyPairingSuccess(gatt);
                    } else {
                        // Resetting the mode first sends any later events to the default handlers.
                        pairingMode = -1;

                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (pairingCallback != null) {
                                    deviceId = bridgeData.getBridgeId();
                                    WiSeMeshDevice device = buildMeshDevice();
                                    device.setConnectedChildDevices(childDevices);
                                    pairingCallback.pairingSuccess(scanResult, device);
                                }

                                forceCloseGatt2(gatt);

                            }
                        });


                    }


                } else {
                    // Captured before closing, because closing the GATT sets scanResult to null
                    // before the background thread runs.
                    final WiSeScanResult failedResult = scanResult;
                    forceCloseGatt2(gatt);
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (pairingCallback != null) {
                                final WiSeMeshError error = new WiSeMeshError();
                                error.setErrorCode(20001);
                                error.setErrorMessage("Invalid bridge commissioning data");
                                pairingCallback.pairingFailed(failedResult, error);
                            }
                        }
                    });
                }

            } else if (pairingMode == MODE_SSID_SCAN_DATA_WRITTEN) {
                Logger.d(logTag, "BLE Character Notification Triggered For Device SSID Read !!!: " + dataToCompare);

                // Decryption happens only with a valid key. If it throws, the raw value is parsed
                // as it arrived.
                if (WiSeUtility.isValidKey(encryptionKey)) {
                    try {
                        AesUtility aesUtility = new AesUtility(encryptionKey);
                        dataToCompare = aesUtility.decrypt(dataToCompare);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The count is a signed byte, so 0x85 reads as -123 and takes the failure branch.
                final int count = parseSsidCount(dataToCompare);

                Logger.e(logTag, "SSID Count: " + count);

                // Cancels the timeout started when the dummy scan data was written.
                stopNotificationTimer();

                if (count > 0) {

                    // The value as received, not the decrypted one, is what gets written back
                    // after the read command.
                    ssidReadData = characteristic.getValue();

                    writeSsidReadCommand(gatt);
                } else if (count < 0) {

                    final WiSeMeshError error = new WiSeMeshError();
                    error.setErrorCode(105);
                    error.setErrorMessage("Unable to list SSID, please try again.");


                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (null != ssidScanCallback) {
                                ssidScanCallback.onScanFailure(scanResult, error);
                            }
                        }
                    };

                    runInBackground(r);

                } else {

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (null != ssidScanCallback) {
                                ssidScanCallback.onScanResult(scanResult, null);
                            }
                        }
                    };
                    runInBackground(r);
                }

            } else {

                Logger.d(logTag, "BLE Character Notification Triggered For Device Commissioning !!!: " + dataToCompare);

                if (WiSeUtility.isValidKey(encryptionKey)) {
                    try {
                        AesUtility aesUtility = new AesUtility(encryptionKey);
                        dataToCompare = aesUtility.decrypt(dataToCompare);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A count of zero covers both a device with no children and a reply that fails the
                // format or CRC check. In either case the next queued command is sent.
                final int count = parseChildCount(dataToCompare);

                // The child count is reported on its own thread, before the child commands are
                // queued or sent.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (pairingCallback != null) {
                            pairingCallback.onChildDeviceFound(scanResult, count);
                        }

                    }
                });

                // Cancels the timeout that verifyCommandResponse starts while it waits for this
                // notification.
                stopNotificationTimer();


                // If children are found, their reads are queued ahead of the remaining commands
                // and sending resumes from the head.
                if (count > 0) {
                    buildChildCommands(gatt, count);
                } else {
                    sendNextPairingCommand(gatt);
                }
            }
        }

        // Values shorter than 16 bytes give 0, which the caller reports as an empty scan.
        // Otherwise the CRC for the SSID text that follows is saved as a side effect, and byte 4
        // is returned as the count.
        private int parseSsidCount(byte[] readData) {
            if (readData == null || readData.length < 16) {
                return 0;
            }

            ssidCrc = new byte[]{readData[10], readData[9]};

            return readData[4];
        }

        // Accepts two layouts. A short value beginning 0x0B 0x0C carries the count in byte 2, so
        // {0x0B, 0x0C, 0x04} gives 4. A 16-byte value must have bytes 0 and 1 equal to the CRC of
        // bytes 2 to 15, and bytes 8 and 9 equal to 0x0B 0x0C; its count is in byte 10. Anything
        // else yields 0.
        private int parseChildCount(byte[] readData) {

            if (readData == null || readData.length < 16) {

                if (readData != null && readData.length > 2 && readData[0] == 0x0B && readData[1] == 0x0C) {

                    return readData[2];
                }

                return 0;
            }

            byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(readData, 2, 16));

            if (Arrays.equals(crc, Arrays.copyOfRange(readData, 0, 2)) && readData[8] == 0x0B &&
                    readData[9] == 0x0C) {

                return readData[10];
            }

            return 0;
        }

        // The status argument is not checked. Marking discovery here makes a later drop get
        // reported instead of retried. The hardware-version read uses the stored gatt set in the
        // connect handler and starts the version chain in handleReadCharacteristic.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Logger.i(logTag, "onServicesDiscovered/connected:" + gatt.getDevice().getAddress());

            WiSeSdkFileWritter.writeToFile(logFileName, logTag + " remote device discovered all service @" + System.currentTimeMillis());
            scanResult.setGatt(gatt);
            servicesDiscovered = true;
            scanResult.setConnectionStatus(3);
            MyStateHandler.setState(3);

            // No step is pending yet, so the version reads go through the default handler.
            pairingMode = -1;
            readCharacteristic(WiSeSecuredPairingService.this.gatt,
                    standardServiceUuid, hardwareVersionUuid);

        }

        // Routes reads by mode: the bridge close check, SSID chunk reads, or otherwise the
        // UUID-based handler.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            switch (pairingMode) {
                case MODE_BRIDGE_CLOSE_COMMAND_WRITTEN:

                    byte[] dataToCompare = characteristic.getValue();

                    Logger.d(logTag, "Bridge data : Close Command written...." + dataToCompare + ":" + closeCommandData);
                    // A matching read does nothing here; success still waits for the close
                    // notification.
                    if (!Arrays.equals(characteristic.getValue(), closeCommandData)) {
                        Logger.e(logTag, "Bridge data : Close Command written but data are not equal....");
                        final WiSeScanResult failedResult = scanResult;
                        forceCloseGatt2(gatt);
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (pairingCallback != null) {
                                    final WiSeMeshError error = new WiSeMeshError();
                                    error.setErrorCode(102);
                                    error.setErrorMessage("Ble characteristic values are not matching");
                                    pairingCallback.pairingFailed(failedResult, error);
                                } else {
                                    Logger.e(logTag, "DEVICE PAIRING CALL BACK NULL||"
                                            + "DEVICE PAIRING CALL BACK NULL||"
                                            + "DEVICE PAIRING CALL BACK NULL||"
                                            + "DEVICE PAIRING CALL BACK NULL||");
                                }

                            }

                        });


                    }

                    break;
                case MODE_SSID_READ_DATA_WRITTEN:
                    handleSsidNotification(characteristic, gatt);
                    break;

                default:
                    handleReadCharacteristic(gatt, characteristic);
                    break;
            }

        }

        // The write status is not checked. Each mode either writes the next piece of a multi-step
        // exchange or hands off to the UUID-based handler.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Logger.d(logTag, "onCharacteristicWrite>>>>>>>>>>>>> sPairingMode:" + pairingMode + " onCharacteristicWrite>>>");

            switch (pairingMode) {
                case MODE_BRIDGE_COMMAND_WRITTEN:
                    Logger.d(logTag, "Bridge data : Close Command written....");
                    // After the bridge command byte, the close bytes go to the data characteristic
                    // with notification enabled.
                    pairingMode = MODE_BRIDGE_CLOSE_DATA_WRITTEN;
                    writeCharacteristicWithNotify(gatt, commandServiceUuid,
                            dataCharUuid, closeCommandData);
                    break;
                case MODE_BRIDGE_CLOSE_DATA_WRITTEN:
                    // Only moves to the state in which the close notification or read is accepted.
                    pairingMode = MODE_BRIDGE_CLOSE_COMMAND_WRITTEN;
                    Logger.d(logTag, "Bridge data : Close data written....");
                    break;
                // The test packet has been written; success is reported without any read-back.
                case MODE_TEST_DATA_WRITTEN:
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {

                            if (pairingCallback != null) {
                                pairingCallback.onTestSuccess(scanResult);
                            }
                        }
                    });


                    break;
                case MODE_BRIDGE_SSID_SCAN_COMMAND_WRITTEN:
                    Logger.d(logTag, "Bridge data : Scan SSID Initial Command written....");
                    pairingMode = MODE_SSID_SCAN_DATA_WRITTEN;
                    writeCharacteristicWithNotify(gatt, commandServiceUuid, dataCharUuid,
                            scanDummyData);
                    break;
                case MODE_SSID_SCAN_DATA_WRITTEN:
                    Logger.d(logTag, "Bridge data : Scan SSID Dummy data written....");
                    // Waits for the count notification and fails with 105 if the timer expires
                    // first.
                    startNotificationTimer(gatt);
                    break;
                case MODE_SSID_SCAN_READ_COMMAND_WRITTEN:
                    Logger.d(logTag, "Bridge data : Scan SSID read Command written....");
                    // After the read command, the saved raw notification value is written as the
                    // data packet.
                    pairingMode = MODE_SSID_READ_DATA_WRITTEN;
                    writeCharacteristic(gatt, commandServiceUuid, dataCharUuid,
                            ssidReadData);
                    break;
                case MODE_SSID_READ_DATA_WRITTEN:

                    Logger.d(logTag, "Bridge data : Scan SSID read data written....");

                    // The chunk comes back through onCharacteristicRead in
                    // MODE_SSID_READ_DATA_WRITTEN.
                    readCharacteristic(gatt, commandServiceUuid, dataCharUuid);
                    break;

                default:
                    Logger.d(logTag, "default>>>>>>>>>>>>> sPairingMode:" + pairingMode + " default>>>");
                    handleWriteCompleted(gatt, characteristic);
                    break;


            }


        }
    };


    /**
     * Puts one aux read per child index (aux command 11, sub-command 13) at the front of the
     * command queue, then appends two config reads, 113 and 111, at the end. With 2 children and
     * [X] still queued, the queue becomes [child0, child1, X, read113, read111], and sending
     * resumes from the head.
     */
    private void buildChildCommands(BluetoothGatt gatt, int childCount) {

        // A valid stored key selects command 56 with AES data; otherwise command 55 with plain
        // data is used.
        boolean encrypted = WiSeUtility.isValidKey(encryptionKey);

        // This local variable shadows the deviceType field.
        int deviceType = COMMAND_MASTER_DEVICE;

        SecuredPairingPacketHandler packetHandler = new SecuredPairingPacketHandler(networkInfo);
        WiSeAuxCommandData data = new WiSeAuxCommandData();
        data.setAuxCommand(11);
        data.setAuxSubCommand(13);

        // Inserted at the head from the last index down, so the child reads run in index order
        for (int count = childCount - 1; count >= 0; count--) {


            byte[] auxPacket;

            data.setDaliDeviceIndex(count);

            if (encrypted) {
                auxPacket = packetHandler.getEncryptedAuxPacket(scanResult, encryptionKey, data);
                deviceType = COMMAND_MASTER_DEVICE_ENCRYPTED;
            } else {
                auxPacket = packetHandler.getAuxPacket(scanResult, data);
            }

            DeviceScanState state = new DeviceScanState();
            state.setStatus(PAIRING_MODE_SCAN_RECORD_FOR_SINGLE_DEVICE);
            state.setDeviceType(deviceType);
            state.setScanRecord(auxPacket);
            pairingCommands.add(0, state);
        }

        // The two trailing reads give versions to all children collected by the time they are
        // answered.
        if (childCount > 0) {
            WiSeDeviceOperationPacketCreator packetCreator = new WiSeDeviceOperationPacketCreator(scanResult.getNetworkInfo());

            byte[] configPacket = packetCreator.createConfigPacket(new WiSeOperationData(), 113);

            DeviceScanState state = new DeviceScanState();
            state.setStatus(PAIRING_TYPE_CHILD_READ);

            byte[] scanCommand;

            if (encrypted) {
                deviceType = COMMAND_MASTER_DEVICE_ENCRYPTED;
                // The encrypted variant wraps the same packet with aesEncrypt under the access
                // code.
                scanCommand = packetHandler.aesEncrypt(packetHandler.getPacketToEncrypt2(configPacket), encryptionKey);
            } else {
                deviceType = COMMAND_MASTER_DEVICE;
                scanCommand = packetHandler.getPacketToEncrypt2(configPacket);
            }

            state.setDeviceType(deviceType);
            state.setScanRecord(scanCommand);

            pairingCommands.add(state);

            configPacket = packetCreator.createConfigPacket(new WiSeOperationData(), 111);

            if (encrypted) {
                deviceType = COMMAND_MASTER_DEVICE_ENCRYPTED;
                scanCommand = packetHandler.aesEncrypt(packetHandler.getPacketToEncrypt2(configPacket), encryptionKey);
            } else {
                deviceType = COMMAND_MASTER_DEVICE;
                scanCommand = packetHandler.getPacketToEncrypt2(configPacket);
            }

            state = new DeviceScanState();
            state.setStatus(COMMAND_TYPE_CHILD_VERSION_READ);
            state.setDeviceType(deviceType);
            state.setScanRecord(scanCommand);

            pairingCommands.add(state);
        }


        sendNextPairingCommand(gatt);
    }

    /**
     * Internal step values for pairingMode. They are private and compared only within this class,
     * so a change only has to keep them distinct.
     */
    private static final int MODE_SECURITY_CODE_NOTIFY_REQUESTED = 0;
    private static final int MODE_TEST_DATA_WRITTEN = 1;
    private static final int MODE_SECURITY_COMMAND_WRITTEN = 2;
    private static final int MODE_FIRST_PACKET_WRITTEN = 3;
    private static final int MODE_SECOND_PACKET_WRITTEN = 4;
    private static final int MODE_FIRST_PACKET_VERIFIED = 5;
    private static final int MODE_PAIRING_COMMAND_WRITTEN = 6;
    private static final int MODE_THIRD_PACKET_WRITTEN = 7;
    private static final int MODE_BRIDGE_SCAN_DATA_WRITTEN = 20;
    private static final int MODE_BRIDGE_PAIRING_COMMAND_WRITTEN = 21;
    private static final int MODE_BRIDGE_SCAN_CHUNK_STATUS = 22;
    private static final int MODE_BRIDGE_SCAN_DATA_CHUNK_WRITTEN = 23;
    private static final int MODE_BRIDGE_PAIRING_COMPLETED = 24;
    private static final int MODE_BRIDGE_COMMAND_WRITTEN = 25;
    private static final int MODE_BRIDGE_CLOSE_DATA_WRITTEN = 26;
    private static final int MODE_BRIDGE_CLOSE_COMMAND_WRITTEN = 35;
    private static final int MODE_DEVICE_SCAN_COMMAND_WRITTEN = 36;
    private static final int MODE_BRIDGE_SCAN_STATUS_OF_CHILDREN = 37;
    private static final int MODE_BRIDGE_SSID_SCAN_COMMAND_WRITTEN = 38;
    private static final int MODE_SSID_SCAN_DATA_WRITTEN = 39;
    private static final int MODE_SSID_SCAN_READ_COMMAND_WRITTEN = 40;
    private static final int MODE_SSID_READ_DATA_WRITTEN = 41;

    // Kind of response expected for a queued device command
    private static final int COMMAND_TYPE_CAPABILITY_READ = 1;
    /**
     * Status values for a queued command. verifyCommandResponse accepts a non-echoed reply only
     * for these four kinds and chooses its parsing by them.
     */
    private static final int PAIRING_MODE_SCAN_RECORD_FOR_SINGLE_DEVICE = 2;
    private static final int PAIRING_TYPE_CHILD_READ = 3;
    private static final int COMMAND_TYPE_CHILD_VERSION_READ = 4;

    // Command ids: odd values carry plain data, even values carry encrypted data
    private static final int COMMAND_MASTER_DEVICE = 55;
    /**
     * verifyCommandResponse decrypts a reply when the command id is even, so replies to 56 are
     * decrypted and replies to 55 are not.
     */
    private static final int COMMAND_MASTER_DEVICE_ENCRYPTED = 56;


    /**
     * Bridge encryption mode that ends commissioning with the bridge command and close check,
     * instead of a full beginPairing run.
     */
    private static final int BRIDGE_COMMISSIONING_ENCRYPTION_MODE = 14;

    /**
     * Bridge chunks are confirmed by reading the data characteristic back. An exact echo moves on
     * to the next command after a last chunk, or to the next chunk otherwise; a mismatch fails
     * with 102.
     */
    private void verifyBridgeRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] dataRead = characteristic.getValue();

        StringBuilder bridgeRead = new StringBuilder();
        bridgeRead.append("BRIDGE DATA : Read Data");

        for (byte b : dataRead) {
            bridgeRead.append(" | ").append(String.format("%02X", toUnsigned(b)));
        }


        Logger.e(logTag, bridgeRead.toString());

        StringBuilder bridgeWrite = new StringBuilder();
        bridgeWrite.append("BRIDGE DATA : Write Data");

        for (byte b : writtenData) {
            bridgeWrite.append(" | ").append(String.format("%02X", toUnsigned(b)));
        }

        Logger.d(logTag, bridgeWrite.toString());


        if (Arrays.equals(dataRead, writtenData)) {
            if (pairingMode == MODE_BRIDGE_PAIRING_COMPLETED) {
                sendNextBridgeCommand(gatt);
            } else {
                handleBridgeStep(gatt);
            }
        } else {

            Logger.e(logTag, "on doBridgeSecureReadAction() | read data is not equal | >> ");

            final WiSeScanResult failedResult = scanResult;
            forceCloseGatt2(gatt);

            runInBackground(new Runnable() {
                @Override
                public void run() {

                    if (pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(102);
                        error.setErrorMessage("Ble characteristic values are not  matching");
                        pairingCallback.pairingFailed(failedResult, error);
                    }
                }
            });
        }

    }

    /**
     * Routes read results by UUID, and two chains run through it. At the start, the hardware
     * version is read, then the software version. In the older flow, signature, network key,
     * connectable, device id, network id and firmware version are read in turn, ending in
     * verifyPairingData. Reads of the data characteristic go to the pairing or bridge verifier.
     */
    private void handleReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(dataCharUuid)) {
            if (!bridgePairingMode) {
                verifyPairingRead(characteristic, gatt);
            } else {
                verifyBridgeRead(gatt, characteristic);
            }
        } else if (characteristic.getUuid().equals(networkIdWriteUuid)) {
            // The network id as two bytes, kept so verifyPairingData can compare it with what the
            // device reports.
            networkIdBytes = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
            writeCharacteristic(gatt, pairingServiceUuid, networkIdUuid,
                    networkIdBytes);
        } else if (characteristic.getUuid().equals(signatureUuid)) {

            readSignature = characteristic.getValue();

            readCharacteristic(gatt, pairingServiceUuid, networkKeyUuid);


        } else if (characteristic.getUuid().equals(networkKeyUuid)) {
            // The value read from the network key characteristic is stored in readConnectable.
            readConnectable = characteristic.getValue();
            readCharacteristic(gatt, pairingServiceUuid, connectableUuid);

        } else if (characteristic.getUuid().equals(connectableUuid)) {

            readCharacteristic(gatt, pairingServiceUuid, deviceIdUuid);

        } else if (characteristic.getUuid().equals(deviceIdUuid)) {
            Logger.v(logTag, "DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||" + deviceType);
            readDeviceId = characteristic.getValue();
            readCharacteristic(gatt, pairingServiceUuid, networkIdUuid);

        } else if (characteristic.getUuid().equals(networkIdUuid)) {
            readCharacteristic(gatt,
                    standardServiceUuid, firmwareVersionUuid);
            readNetworkId = characteristic.getValue();
            // readNetworkId needs at least two bytes, both for this log line and for the swap in
            // verifyPairingData.
            Logger.v(logTag, "NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||" + readNetworkId[0] + ":" + readNetworkId[1]);

        } else if (characteristic.getUuid().equals(hardwareVersionUuid)) {
            hardwareVersionRaw = characteristic.getValue();
            hardwareVersion = formatVersion(hardwareVersionRaw);
            readCharacteristic(WiSeSecuredPairingService.this.gatt,
                    standardServiceUuid, softwareVersionUuid);
        } else if (characteristic.getUuid().equals(softwareVersionUuid)) {
            softwareVersionRaw = characteristic.getValue();
            softwareVersion = formatVersion(softwareVersionRaw);
            // A securely pairable version writes command 0x63 in MODE_PAIRING_COMMAND_WRITTEN, and
            // that write's completion reports deviceConnected. Otherwise deviceConnected is
            // reported right away, and the caller then chooses how to pair.
            if (MeshBaseValidator.isSecurePairable(softwareVersion, hardwareVersion, scanResult.mDeviceTypeId)) {
                pairingMode = MODE_PAIRING_COMMAND_WRITTEN;
                writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x63});
            } else {
                scanResult.setDeviceSoftwareVersion(softwareVersion);
                scanResult.setDeviceHardwareVersion(hardwareVersion);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Requires a registered pairing callback.
                        pairingCallback.deviceConnected(scanResult);
                    }
                });

            }
        } else if (characteristic.getUuid()
                .equals(firmwareVersionUuid)) {
            // The firmware read is the last step before the final check.
            firmwareVersionRaw = characteristic.getValue();
            firmwareVersion = formatVersion(firmwareVersionRaw);
            verifyPairingData(gatt);
        }
    }

    /**
     * Secure-pairable devices pass outright, since their data was verified packet by packet. In
     * the older flow, the device id read back (one or two bytes) and the network id (with its byte
     * order swapped) must equal what was written. If they do not, pairing fails with 102 and the
     * failure count is reset.
     */
    private void verifyPairingData(BluetoothGatt gatt) {
        boolean matches = true;

        if (MeshBaseValidator.isSecurePairable(softwareVersion, hardwareVersion, scanResult.getDeviceType())) {
            matches = true;
        } else {
            int iReadDeviceId;

            byte[] networkID = new byte[2];

            if (readDeviceId.length > 1) {
                byte[] actualDeviceId = new byte[2];
                actualDeviceId[0] = readDeviceId[1];
                actualDeviceId[1] = readDeviceId[0];

                iReadDeviceId = (int) ByteUtility.bytesToLong(actualDeviceId);

            } else {
                // A one-byte id is signed, so 0xC8 reads as -56, and the +256 below turns it into
                // 200.
                iReadDeviceId = readDeviceId[0];
            }


            // Swapped so the bytes line up with networkIdBytes from convertLongToByteArray.
            networkID[0] = readNetworkId[1];
            networkID[1] = readNetworkId[0];

            if (iReadDeviceId < 0) {
                iReadDeviceId = iReadDeviceId + 256;
            }

            WiSeSdkFileWritter.writeToFile(logFileName, logTag + " PAIRED DETAILS ||PAIRED DETAILS || NETWORK ID DETAILS >>>"
                    + networkIdBytes[0] + "=" + networkID[0] + ":" + networkID[1] + "=" + networkIdBytes[1]);


            if (deviceId == iReadDeviceId && Arrays.equals(networkID, networkIdBytes)) {
                matches = true;
            } else {
                matches = false;
            }
        }


        if (matches) {
            onPairingComplete(gatt);
        } else {
            pairingMode = -1;
            final WiSeScanResult failedResult = scanResult;
            forceCloseGatt2(gatt);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(102);
                        error.setErrorMessage("Ble characteristic values are not matching");
                        pairingCallback.pairingFailed(failedResult, error);
                    }
                }
            });
            MyStateHandler.resetFailureCount();
        }
    }

    /**
     * Resets the state handler and failure count and marks completion before any further writes,
     * so a drop from here on is closed without an error. Bridges and type 1505 continue with the
     * bridge command and close check; other devices are reported as paired.
     */
    private void onPairingComplete(BluetoothGatt gatt) {
        MyStateHandler.setState(0);
        MyStateHandler.resetFailureCount();
        pairingCompleted = true;
        servicesDiscovered = false;

        if (WiSeDeviceType.isBridge(scanResult.getDeviceType()) || scanResult.getDeviceType() == 1505) {
            pairingMode = MODE_BRIDGE_COMMAND_WRITTEN;
            sendBridgeCommand(gatt);
        } else {
            notifyPairingSuccess(gatt);
        }
    }

    /**
     * Builds the reported device from the scan result and the versions read, generating a
     * signature if the older flow did not create one. When DALI configuration is 1, the UART
     * capability on the scan result's settings object is set to 0 before the settings are
     * attached.
     */
    private WiSeMeshDevice buildMeshDevice() {
        WiSeMeshDevice device = WiSeDeviceType.getWiSeDevice(scanResult.getDeviceType());
        device.setDeviceFirmwareVersion(firmwareVersion);
        device.setDeviceHardwareVersion(hardwareVersion);
        device.setDeviceSoftwareVersion(softwareVersion);
        if (signature == null) {
            signature = createSignature();
        }

        device.setSignature(signature);
        device.setDeviceId(deviceId);
        device.setNetworkInfo(scanResult.getNetworkInfo());
        device.setDeviceType(scanResult.getDeviceType());
        device.setDeviceName(scanResult.getDeviceName());
        device.setDeviceUUID(scanResult.getDeviceUUID());
        device.setCurrentSecurityCode(scanResult.getNewSecurityCode());

        WiSeDeviceConfigurationSettings configurationSettings = scanResult.getConfigurationSettings();
        BehaviourSettings behaviourSettings = configurationSettings.getBehaviourSettings();
        if (null != behaviourSettings && behaviourSettings.getDaliConfiguration() == 1) {
            configurationSettings.setDeviceUartCapability(0);
        }

        device.setConfigurationSettings(scanResult.getConfigurationSettings());


        if (scanResult.getWiSeMeshTag() != null) {
            device.setWiSeMeshTag(scanResult.getWiSeMeshTag());
        }

        return device;
    }

    /**
     * One-byte bridge command. Its write completion in MODE_BRIDGE_COMMAND_WRITTEN sends the close
     * bytes.
     */
    private void sendBridgeCommand(BluetoothGatt gatt) {
        pairingMode = MODE_BRIDGE_COMMAND_WRITTEN;
        writeCharacteristic(gatt, commandServiceUuid,
                commandCharUuid, new byte[]{0x26});
    }

    /**
     * Reports success on a background thread, then closes the GATT from that same thread. Setting
     * pairingCompleted first keeps the resulting disconnect from being reported as an error.
     */
    private void notifyPairingSuccess(final BluetoothGatt gatt) {


        // Cleared so late events fall through to the default handlers.
        pairingMode = -1;

        runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.i(logTag, "DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||");

                if (pairingCallback != null) {

                    WiSeMeshDevice device = buildMeshDevice();

                    device.setConnectedChildDevices(childDevices);

                    pairingCallback.pairingSuccess(scanResult, device);

                } else {
                    Logger.e(logTag, "DEVICE PAIRING CALL BACK NULL||"
                            + "DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||");
                }

                pairingCompleted = true;
                closeGatt2(gatt);


            }
        });
    }

    /**
     * Default write handler, keyed by UUID. A command-byte write leads to its data packet, and a
     * data write is read back for checking. The older flow chains writes of network id, device id,
     * network key, connectable or multi-sensor flag, feedback ack, feedback time and signature,
     * then reads the values back.
     */
    private void handleWriteCompleted(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


        Logger.d(logTag, "On doPostOnCharacteristicsWrite ...." + MeshBaseValidator.getLineNumber());
        if (characteristic.getUuid().equals(commandCharUuid)) {

            Logger.i(logTag, "SECURED_PAIRING_COMMAND  WRITTEN||"
                    + "SECURED_PAIRING_COMMAND WRITTEN||"
                    + "SECURED_PAIRING_COMMAND WRITTEN||"
                    + "SECURED_PAIRING_COMMAND SIGNATURE WRITTEN||"
                    + "SECURED_PAIRING_COMMAND WRITTEN||" + pairingMode);

            if (!bridgePairingMode) {
                writeNextPairingData(gatt, characteristic);

            } else {

                handleBridgeWrite(gatt, characteristic);
            }
        } else if (characteristic.getUuid().equals(dataCharUuid)) {

            // The echo returns through onCharacteristicRead and handleReadCharacteristic to the
            // verifier.
            readCharacteristic(gatt, commandServiceUuid, dataCharUuid);

            Logger.v(logTag, "BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA||BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA||BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA");

        } else if (characteristic.getUuid().equals(signatureUuid)) {

            Logger.i(logTag, "SIGNATURE  WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||");
            readCharacteristic(gatt, pairingServiceUuid, deviceIdUuid);

        } else if (characteristic.getUuid().equals(deviceIdUuid)) {
            Logger.i(logTag, "DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||");

            networkKey = networkInfo.getNetworkKey();
            writeCharacteristic(gatt, pairingServiceUuid, networkKeyUuid, networkKey);


        } else if (characteristic.getUuid().equals(networkIdUuid)) {

            savedDeviceId = deviceId;

            Logger.i(logTag, "NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||"
                    + gatt.getDevice().getAddress());
            // The id is written as its two bytes in swapped order. A null conversion fails with
            // 3003.
            deviceIdBytes = ByteUtility.convertLongToByteArray(deviceId, 2);
            if (deviceIdBytes != null) {
                byte[] tempDeviceId = new byte[2];
                tempDeviceId[0] = deviceIdBytes[1];
                tempDeviceId[1] = deviceIdBytes[0];
                writeCharacteristic(gatt, pairingServiceUuid, deviceIdUuid,
                        tempDeviceId);
            } else {
                final WiSeScanResult failedResult = scanResult;
                forceCloseGatt2(gatt);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (pairingCallback != null) {
                            final WiSeMeshError error = new WiSeMeshError();
                            error.setErrorCode(3003);
                            error.setErrorMessage("Device id does not matches");
                            pairingCallback.pairingFailed(failedResult, error);
                        }
                    }
                });

            }
        } else if (characteristic.getUuid().equals(networkKeyUuid)) {

            Logger.i(logTag, "NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||"
                    + gatt.getDevice().getAddress());

            // Devices of a known type that are neither sensors nor remotes get the connectable
            // flag next. Multi-sensors get a 1 on their own characteristic, and all others skip
            // straight to reading back the device id.
            if (deviceType != -1 && !WiSeDeviceType.isSensor(deviceType) && !WiSeDeviceType.isRemoteDevice(deviceType)) {
                Logger.i(logTag, "onCharacteristicWriteBLE_CHARACTERISTIC_CONNECTABLE/:" + connectable);
                writeCharacteristic(gatt, pairingServiceUuid, connectableUuid, new byte[]{(byte) connectable});
            } else if (WiSeDeviceType.isMultiSensor(deviceType)) {
                writeCharacteristic(gatt, pairingServiceUuid, multiSensorUuid, new byte[]{1});
            } else {
                readCharacteristic(gatt, pairingServiceUuid, deviceIdUuid);
            }
        } else if (characteristic.getUuid().equals(multiSensorUuid)) {

            readCharacteristic(gatt, pairingServiceUuid, deviceIdUuid);

        } else if (characteristic.getUuid().equals(feedbackTimeUuid)) {
            Logger.i(logTag, " FEEDBACK TIME WRITTEN|| FEEDBACK TIME WRITTEN||"
                    + "FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||"
                    + gatt.getDevice().getAddress());

            signature = createSignature();
            writeCharacteristic(gatt, pairingServiceUuid, signatureUuid,
                    signature);
        } else if (characteristic.getUuid().equals(feedbackAckUuid)) {
            Logger.i(logTag, " FEEDBACK TIME WRITTEN|| FEEDBACK TIME WRITTEN||"
                    + "FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||"
                    + gatt.getDevice().getAddress());
            // writeCharacteristic returns false only if its lookup or setup threw. In that case
            // the signature write is attempted directly.
            boolean isPaired = writeCharacteristic(gatt, pairingServiceUuid,
                    feedbackTimeUuid, new byte[]{(byte) feedBackTime});
            if (!isPaired) {
                signature = createSignature();
                writeCharacteristic(gatt, pairingServiceUuid, signatureUuid,
                        signature);
            }

        } else if (characteristic.getUuid().equals(connectableUuid)) {
            boolean isPaired = writeCharacteristic(gatt, pairingServiceUuid,
                    feedbackAckUuid, new byte[]{(byte) retryCount});
            if (!isPaired) {
                signature = createSignature();
                writeCharacteristic(gatt, pairingServiceUuid, signatureUuid,
                        signature);
            }
        } else {
            // Any other characteristic is read back, which routes its value to
            // handleReadCharacteristic.
            gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Writes the data packet that follows a command byte, chosen by pairingMode, the key length
     * and the device kind. Steps whose read-back must be checked either leave pairingMode
     * unchanged or set the next step here before writing.
     */
    private void writeNextPairingData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


        SecuredPairingPacketHandler pairingPacketHandler = new SecuredPairingPacketHandler(networkInfo);

        switch (pairingMode) {

            // Test mode: the test packet goes out, and MODE_TEST_DATA_WRITTEN makes its write
            // completion report onTestSuccess.
            case MODE_SECURITY_CODE_NOTIFY_REQUESTED:
                if (null == encryptionKey || encryptionKey.length != 16) {
                    testData = pairingPacketHandler.getModePacket(pairingDeviceId);
                } else {
                    testData = pairingPacketHandler.getEncryptedModePacket(pairingDeviceId, encryptionKey);
                }

                String testDump = "";

                for (int count = 0; count < testData.length; count++) {
                    testDump += " | " + String.format("%02X", toUnsigned(testData[count]));
                }

                Logger.v(logTag, "Test Data :" + testDump);
                pairingMode = MODE_TEST_DATA_WRITTEN;
                writeCharacteristic(gatt, commandServiceUuid, dataCharUuid, testData);
                break;
            // Sends the data for the queued command at the head, which must exist because
            // sendNextPairingCommand only gets here with a non-empty queue. The mode change routes
            // the read-back to verifyCommandResponse. A capability read with no listener enables
            // notifications on this write.
            case MODE_DEVICE_SCAN_COMMAND_WRITTEN:
                Logger.d(logTag, " doSecureCommandWriteAction(): Paring Mode : MODE_DEVICE_COMMAND_WRITTEN : Trying to write pairing data....");

                pairingMode = MODE_BRIDGE_SCAN_STATUS_OF_CHILDREN;

                DeviceScanState command = pairingCommands.get(0);
                writtenData = command.getScanRecord();
                if (command.getStatus() == COMMAND_TYPE_CAPABILITY_READ && null == capabilityReadListener) {
                    writeCharacteristicWithNotify(gatt, commandServiceUuid,
                            dataCharUuid, writtenData);
                } else {
                    writeCharacteristic(gatt, commandServiceUuid,
                            dataCharUuid, writtenData);
                }

                break;

            // Security code packet. The mode is left as it is, so verifyPairingRead compares the
            // read-back.
            case MODE_SECURITY_COMMAND_WRITTEN:
                Logger.d(logTag, "Security command written....Security command written....Security command written....");
                if (encryptionKey != null && encryptionKey.length == 16) {
                    writtenData = pairingPacketHandler.getEncryptedSecurityCodePacket(scanResult, encryptionKey);
                } else {
                    writtenData = pairingPacketHandler.getSecurityCodePacket(scanResult);
                }

                writeCharacteristic(gatt, commandServiceUuid, dataCharUuid, writtenData);
                break;
            // First pairing packet. Tag and mother-tag devices get a network key packet, others
            // get a pairing packet, encrypted when the key has 16 bytes.
            case MODE_FIRST_PACKET_WRITTEN:
                if (encryptionKey == null || encryptionKey.length != 16) {
                    if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) ||
                            WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                        writtenData = pairingPacketHandler.getNetworkKeyPacket(scanResult, deviceId);
                    } else {
                        writtenData = pairingPacketHandler.getPairingPacket(scanResult, deviceId);
                    }
                } else {

                    Logger.d(logTag, "secured packet1::::");
                    if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) ||
                            WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                        writtenData = pairingPacketHandler.getEncryptedNetworkKeyPacket(scanResult, deviceId, encryptionKey);
                    } else {
                        writtenData = pairingPacketHandler.getEncryptedPairingPacket(scanResult, deviceId, encryptionKey);
                    }


                }
                writeCharacteristic(gatt, commandServiceUuid, dataCharUuid,
                        writtenData);

                break;
            case MODE_SECOND_PACKET_WRITTEN:
                if (encryptionKey == null || encryptionKey.length != 16) {
                    if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) ||
                            WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                        Logger.d(logTag, "unsecured packet2::::");
                        writtenData = pairingPacketHandler.getTagPacket(scanResult, deviceId);
                    } else {
                        writtenData = pairingPacketHandler.get4kDevicePacket(scanResult, deviceId, connectable);
                    }


                } else {

                    Logger.d(logTag, "secured packet2::::");
                    if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) ||
                            WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                        writtenData = pairingPacketHandler.getEncryptedTagPacket(scanResult, deviceId, encryptionKey);
                    } else {
                        writtenData = pairingPacketHandler.getEncrypted4kDevicePacket(scanResult, deviceId,
                                connectable, encryptionKey);
                    }

                }

                // Mother-tag devices need a third packet, so their read-back is routed to
                // MODE_THIRD_PACKET_WRITTEN; other devices go to the verified state.
                if (!WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {

                    pairingMode = MODE_FIRST_PACKET_VERIFIED;
                } else {
                    pairingMode = MODE_THIRD_PACKET_WRITTEN;
                }
                writeCharacteristic(gatt, commandServiceUuid, dataCharUuid,
                        writtenData);

                break;

            // Third packet, for mother tags only. After it, the read-back leads to the firmware
            // read.
            case MODE_THIRD_PACKET_WRITTEN:
                if (encryptionKey != null && encryptionKey.length == 16) {
                    Logger.d(logTag, "secured packet2::::");
                    writtenData = pairingPacketHandler.getEncryptedListenPacket(scanResult, deviceId, encryptionKey);
                } else {
                    writtenData = pairingPacketHandler.getListenPacket(scanResult, deviceId, encryptionKey);
                }

                pairingMode = MODE_FIRST_PACKET_VERIFIED;
                writeCharacteristic(gatt, commandServiceUuid, dataCharUuid,
                        writtenData);

                break;

            // Reached after command 0x63 from the version check. It only reports that the device
            // is connected, along with its versions.
            case MODE_PAIRING_COMMAND_WRITTEN:

                scanResult.setDeviceSoftwareVersion(softwareVersion);
                scanResult.setDeviceHardwareVersion(hardwareVersion);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        pairingCallback.deviceConnected(scanResult);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Checks the read-back of a secure pairing data packet according to the current step. A
     * matching security packet sends the pairing header, a matching first packet sends the second
     * command byte, and the verified state ends in the firmware read.
     */
    private void verifyPairingRead(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
        Logger.v(logTag, "Reading  BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA:::::" + pairingMode);

        switch (pairingMode) {
            case MODE_SECURITY_COMMAND_WRITTEN:
                byte[] responseBytes = characteristic.getValue();


                if (Arrays.equals(responseBytes, writtenData)) {
                    Logger.i(logTag, "Security command data written.....Security command data written.....Security command data written.....");
                    sendPairingHeader(gatt);
                } else {
                    Logger.e(logTag, "Security command data written.....Invalid security codes.....Invalid security codes....");

                    final WiSeScanResult failedResult = scanResult;
                    forceCloseGatt2(gatt);

                    final WiSeMeshError error = new WiSeMeshError();

                    // A reply whose byte 2 is 0x01 and byte 3 is 0x02 is reported as 3333; any
                    // other mismatch is reported as 102.
                    if (responseBytes != null && responseBytes.length > 3 && responseBytes[2] == 0x01) {
                        if (responseBytes[3] == 0x02) {
                            error.setErrorCode(3333);
                            error.setErrorMessage("Mismatch in pairing security code");
                        } else {
                            error.setErrorCode(102);
                            error.setErrorMessage("Read back value not matching.");
                        }
                    } else {
                        error.setErrorCode(102);
                        error.setErrorMessage("Read back value not matching.");
                    }

                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (pairingCallback != null) {
                                pairingCallback.pairingFailed(failedResult, error);
                            }
                        }
                    });
                }
                break;
            case MODE_FIRST_PACKET_WRITTEN:
                byte[] readData = characteristic.getValue();

                Logger.d(logTag, "Data read.....data valid for first pairing data...");
                if (Arrays.equals(readData, writtenData)) {
                    pairingMode = MODE_SECOND_PACKET_WRITTEN;


                    // The command byte is 0x09 or 0x05 without a 16-byte key and 0x0A or 0x06 with
                    // one; tag kinds take the first value of each pair.
                    if (encryptionKey == null || encryptionKey.length != 16) {
                        if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType())
                                || WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                            writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x09});
                        } else {
                            writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x05});
                        }
                    } else {
                        if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType())
                                || WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                            writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x0A});
                        } else {
                            writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x06});
                        }
                    }
                } else {
                    final WiSeScanResult failedResult = scanResult;
                    forceCloseGatt2(gatt);
                    Logger.e(logTag, "Pairing failed.....data invalid for first pairing data..." + pairingCallback);
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (pairingCallback != null) {
                                final WiSeMeshError error = new WiSeMeshError();
                                error.setErrorCode(102);
                                error.setErrorMessage("Ble characteristic values are not matching");
                                pairingCallback.pairingFailed(failedResult, error);
                            }
                        }
                    });

                }
                break;
            case MODE_FIRST_PACKET_VERIFIED:
                readCharacteristic(gatt, standardServiceUuid,
                        firmwareVersionUuid);
                break;
            case MODE_BRIDGE_SCAN_STATUS_OF_CHILDREN:
                verifyCommandResponse(gatt, characteristic);
                break;

            // After the third packet's echo, a command byte is sent; its write completion writes
            // the listen packet.
            case MODE_THIRD_PACKET_WRITTEN:

                if (encryptionKey != null && encryptionKey.length == 16) {
                    writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x2A});
                } else {
                    writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x2B});
                }
                break;

            default:
                break;

        }
    }

    /**
     * Checks and parses the reply to the command at the head of the queue. Here deviceType holds
     * the command's status and commandId holds its command byte. Echo replies must match what was
     * written. The four data-returning kinds skip that check, are decrypted for even command ids,
     * must be at least 16 bytes long, and carry a CRC of bytes 2 to 15 in bytes 0 and 1.
     */
    private void verifyCommandResponse(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");


        byte[] dataToCompare = characteristic.getValue();

        int deviceType = -1, commandId = -1;

        if (null != pairingCommands && pairingCommands.size() > 0) {
            DeviceScanState scanState = pairingCommands.get(0);
            deviceType = scanState.getStatus();
            commandId = scanState.getDeviceType();
        }

        StringBuilder stringBuilderRaw = new StringBuilder();

        stringBuilderRaw.append("DATA TO COMPARE(R) : ");

        for (int iCount = 0; dataToCompare != null && iCount < dataToCompare.length; iCount++) {
            stringBuilderRaw.append(" ").append(String.format("%02X", toUnsigned(dataToCompare[iCount])));
        }

        StringBuilder stringBuilderW = new StringBuilder();

        stringBuilderW.append("DATA TO COMPARE(W) : ");

        for (int count = 0; null != writtenData && count < writtenData.length; count++) {
            stringBuilderW.append(" ").append(String.format("%02X", toUnsigned(writtenData[count])));
        }

        Logger.d(logTag, stringBuilderW.toString());


        Logger.v(logTag, stringBuilderRaw.toString());

        // A mismatch counts as an error only for echo-type commands.
        if (!Arrays.equals(dataToCompare, writtenData) && deviceType != COMMAND_TYPE_CAPABILITY_READ &&
                deviceType != PAIRING_MODE_SCAN_RECORD_FOR_SINGLE_DEVICE && deviceType != PAIRING_TYPE_CHILD_READ &&
                deviceType != COMMAND_TYPE_CHILD_VERSION_READ) {
            final WiSeScanResult failedResult = scanResult;
            forceCloseGatt2(gatt);

            final WiSeMeshError error = new WiSeMeshError();

            if (dataToCompare != null && dataToCompare.length > 3 && dataToCompare[2] == 0x01) {
                if (dataToCompare[3] == 0x02) {
                    error.setErrorCode(3333);
                    error.setErrorMessage("Mismatch in pairing security code");
                } else {
                    error.setErrorCode(102);
                    error.setErrorMessage("Read back value not matching.");
                }
            } else {
                error.setErrorCode(102);
                error.setErrorMessage("Read back value not matching.");
            }

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // A pending capability read receives the failure and is then cleared;
                    // otherwise the pairing callback is told.
                    if (null != capabilityReadListener) {
                        capabilityReadListener.onCapabilityReadFail(failedResult, error);
                        capabilityReadListener = null;
                    } else {
                        if (pairingCallback != null) {
                            pairingCallback.pairingFailed(failedResult, error);
                        }
                    }
                }
            });


        } else {

            // If decryption throws, the reply is parsed undecrypted.
            boolean encrypted = commandId % 2 == 0;

            if (encrypted) {
                try {
                    AesUtility aesUtility = new AesUtility(encryptionKey);
                    dataToCompare = aesUtility.decrypt(dataToCompare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Replies shorter than 16 bytes fail with 102 before any field is read.
            if (dataToCompare == null || dataToCompare.length < 16) {
                final WiSeScanResult failedResult = scanResult;
                forceCloseGatt2(gatt);

                final WiSeMeshError error = new WiSeMeshError();
                error.setErrorCode(102);
                error.setErrorMessage("Read back value not matching.");

                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (null != capabilityReadListener) {
                            capabilityReadListener.onCapabilityReadFail(failedResult, error);
                            capabilityReadListener = null;
                        } else {
                            if (pairingCallback != null) {
                                pairingCallback.pairingFailed(failedResult, error);
                            }
                        }
                    }
                });
                return;
            }

            for (byte b : dataToCompare) {
                stringBuilder.append(" | ").append(String.format("%02X", toUnsigned(b)));
            }

            Logger.e(logTag, "Read Data for the command : " + commandId + " is : " + stringBuilder.toString());

            WiSeDeviceConfigurationSettings configurationSettings = scanResult.getConfigurationSettings();

            final byte[] payload = dataToCompare;

            // Bytes 8 and 9 are kept so that, after parsing, the code can decide whether to wait
            // for a notification.
            byte type0 = dataToCompare[8];
            byte type1 = dataToCompare[9];

            switch (deviceType) {
                // When the CRC matches, byte 10 becomes the UART capability; a CRC mismatch leaves
                // the settings untouched.
                case COMMAND_TYPE_CAPABILITY_READ:

                    byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(payload, 2, 16));

                    if (Arrays.equals(crc, Arrays.copyOfRange(payload, 0, 2))) {
                        if (null == configurationSettings) {
                            configurationSettings = new WiSeDeviceConfigurationSettings();
                        }

                        configurationSettings.setDeviceUartCapability(payload[10]);
                    }
                    break;
                // One child per reply. Its type comes from bytes 12 and 11 through toDeviceType,
                // and its id from byte 10, which is signed, so 0x90 gives -112.
                case PAIRING_MODE_SCAN_RECORD_FOR_SINGLE_DEVICE:

                    crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(payload, 2, 16));

                    if (Arrays.equals(crc, Arrays.copyOfRange(payload, 0, 2))) {
                        final WiSeMeshDevice device = buildMeshDevice();

                        byte[] deviceTypeBytes = new byte[2];
                        deviceTypeBytes[1] = payload[11];
                        deviceTypeBytes[0] = payload[12];

                        device.setDeviceType(toDeviceType(deviceTypeBytes));
                        device.setDeviceId(payload[10]);
                        Logger.i(logTag, "Child device type read completed, Device Type : " + device.getDeviceType());
                        childDevices.add(device);
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (pairingCallback != null) {
                                    pairingCallback.onChildDevicePaired(scanResult, device);
                                }

                            }
                        });
                    }

                    break;
                // Firmware version from bytes 10 to 12, applied to every child collected so far.
                // For example, 02 01 0A gives 2.1.a.
                case PAIRING_TYPE_CHILD_READ:

                    crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(payload, 2, 16));

                    if (Arrays.equals(crc, Arrays.copyOfRange(payload, 0, 2))) {

                        String firmwareVersion = formatVersion(Arrays.copyOfRange(payload, 10, 13));

                        Logger.i(logTag, "Child device version read completed, Firmware Version : " + firmwareVersion);
                        if (childDevices != null) {
                            for (WiSeMeshDevice device : childDevices) {
                                device.setDeviceFirmwareVersion(firmwareVersion);
                            }
                        }

                    }

                    break;
                // Hardware version from bytes 10 to 12 and software version from bytes 13 to 15,
                // applied to all collected children. A CRC mismatch is only logged.
                case COMMAND_TYPE_CHILD_VERSION_READ:

                    crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(payload, 2, 16));

                    if (Arrays.equals(crc, Arrays.copyOfRange(payload, 0, 2))) {
                        final String softwareVersion = formatVersion(Arrays.copyOfRange(payload, 13, 16));
                        final String hardwareVersion = formatVersion(Arrays.copyOfRange(payload, 10, 13));

                        Logger.i(logTag, "Child device version read completed, Hardware Version : " + hardwareVersion);
                        Logger.i(logTag, "Child device version read completed, Software Version : " + softwareVersion);

                        if (childDevices != null) {
                            for (WiSeMeshDevice device : childDevices) {
                                device.setDeviceHardwareVersion(hardwareVersion);
                                device.setDeviceSoftwareVersion(softwareVersion);
                            }
                        }

                    } else {
                        Logger.e(logTag, "CRC CHECK FAILED !!!! READ DATA: " + stringBuilder.toString());
                    }

                    break;
                default:
                    break;
            }

            stringBuilder = new StringBuilder();

            for (byte b : writtenData) {
                stringBuilder.append(" | ").append(String.format("%02X", toUnsigned(b)));
            }

            Logger.e(logTag, "Written Data: " + stringBuilder.toString());

            // The head is removed only after its reply has been accepted, so the next send moves
            // on to the following command.
            if (null != pairingCommands && pairingCommands.size() > 0) {
                pairingCommands.remove(0);
            }

            final WiSeDeviceConfigurationSettings settings = configurationSettings;


            Runnable r = new Runnable() {

                public void run() {
                    if (null != capabilityReadListener) {
                        capabilityReadListener.onCapabilityRead(payload[10], scanResult);
                        capabilityReadListener = null;
                    }
                }
            };

            // A capability read ends here after delivering byte 10, and no further commands are
            // sent.
            if (null != capabilityReadListener) {
                runInBackground(r);
                return;
            }

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (pairingCallback != null) {
                        pairingCallback.onDeviceCapabilityRead(scanResult, settings.getDeviceUartCapability(), payload);
                    }
                }
            });

            // When bytes 8 and 9 are 0x0B 0x08 and the UART capability is 3, the next step waits
            // for a notification under the timer instead of sending the next command.
            if (type0 == 0x0B && type1 == 0x08 &&
                    configurationSettings.getDeviceUartCapability() == 3) {
                Logger.d(logTag, "Dali devices attached....waiting for notification...");
                startNotificationTimer(gatt);
            } else {
                sendNextPairingCommand(gatt);
            }
        }
    }

    /**
     * Maps the bitmap from bytesToLong to a device type; the highest set bit, checked from 0x200
     * down, wins. For 0x0120, bit 0x200 is clear and 0x100 is set, so 1021 is returned. Bits above
     * 0x200 are ignored, and no set bit gives -1.
     */
    private int toDeviceType(byte[] raw) {

        long deviceTypeBitMap = ByteUtility.bytesToLong(raw);

        if ((deviceTypeBitMap & 0x200) == 0x200) {
            return 210;
        } else if ((deviceTypeBitMap & 0x100) == 0x100) {
            return 1021;
        } else if ((deviceTypeBitMap & 0x80) == 0x80) {
            return 208;
        } else if ((deviceTypeBitMap & 0x40) == 0x40) {
            return 1024;
        } else if ((deviceTypeBitMap & 0x20) == 0x20) {
            return 206;
        } else if ((deviceTypeBitMap & 0x10) == 0x10) {
            return 205;
        } else if ((deviceTypeBitMap & 0x08) == 0x08) {
            return 204;
        } else if ((deviceTypeBitMap & 0x04) == 0x04) {
            return 203;
        } else if ((deviceTypeBitMap & 0x02) == 0x02) {
            return 202;
        } else if ((deviceTypeBitMap & 0x01) == 0x01) {
            return 201;
        }


        return -1;
    }

    /**
     * Sends the command byte that announces the first pairing packet; its write completion in
     * MODE_FIRST_PACKET_WRITTEN writes that packet. With a 16-byte key, tag devices get 0x08 and
     * others 0x04. Without one, tag and mother-tag devices get 0x07 and others 0x03.
     */
    private void sendPairingHeader(BluetoothGatt gatt) {

        pairingMode = MODE_FIRST_PACKET_WRITTEN;

        if (encryptionKey != null && encryptionKey.length == 16) {
            if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType())) {
                writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x08});
            } else {
                writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x04});
            }
        } else {
            if (WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) ||
                    WiSeDeviceType.isMotherTagDevice(scanResult.getDeviceType())) {
                writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x07});
            } else {
                writeCharacteristic(gatt, commandServiceUuid, commandCharUuid, new byte[]{0x03});
            }

        }
    }


    /**
     * Turns up to three bytes into dotted lowercase hex, with a dot after each of the first two.
     * {0x01, 0x0A, 0x10} gives "1.a.10", the two bytes {1, 2} give "1.2.", and null gives an empty
     * string.
     */
    protected String formatVersion(byte[] rawVersion) {
        StringBuilder versionBuilder = new StringBuilder();

        for (int count = 0; rawVersion != null && count < rawVersion.length
                && count < 3; count++) {
            versionBuilder.append(Integer.toHexString(toUnsigned(rawVersion[count])));
            if (count < 2) {
                versionBuilder.append(".");
            }
        }
        return versionBuilder.toString();
    }


    /**
     * Reports a disconnect or failure and force-closes the GATT. Code 9999 increments the shared
     * failure count, and once that count is 2 or more the code is replaced by 8888. Code -101 goes
     * to deviceDisconnected and every other code to pairingFailed; for example, 9999 with a count
     * of 1 is reported as 8888.
     */
    private void reportError(int errorCode) {
        MyStateHandler.setState(0);
        if (pairingCallback != null) {

            if (errorCode == 9999) {
                MyStateHandler.incrementFailureCount();
            }

            if (MyStateHandler.getFailureCount() >= 2) {
                errorCode = 8888;
            }


            final WiSeMeshError error = new WiSeMeshError();
            error.setErrorMessage("Device disconnected...");
            error.setErrorCode(errorCode);

            final int errorCodeCopy = errorCode;
            final WiSeScanResult failedResult = scanResult;

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (errorCodeCopy == -101) {
                        pairingCallback.deviceDisconnected(failedResult, error);
                    } else {
                        pairingCallback.pairingFailed(failedResult, error);
                    }

                }
            });


        }

        // The GATT is closed even when no callback is registered.
        forceCloseGatt2(gatt);
    }


    /**
     * Starts test mode on an already connected device, relying on the versions read during
     * connection. Secure-pairable devices get command 0x02 with a 16-byte code, or 0x01 otherwise,
     * and the write completion in MODE_SECURITY_CODE_NOTIFY_REQUESTED sends the test packet. Other
     * devices get the id as one byte on the test characteristic, so 300 is sent as 44, and
     * onTestSuccess(null) is reported without waiting for the write.
     */
    public void startDevicePairing(WiSeScanResult result, int deviceId, byte[] accessCode,
                                   WiSeDeviceCommissioningCallback pairingCallback) {

        pairingDeviceId = deviceId;
        encryptionKey = accessCode;
        pairingMode = MODE_SECURITY_CODE_NOTIFY_REQUESTED;

        if (MeshBaseValidator.isSecurePairable(softwareVersion, hardwareVersion, result.getDeviceType())) {
            if (accessCode != null && accessCode.length == 16) {
                writeCharacteristic(result.bGatt, commandServiceUuid, commandCharUuid, new byte[]{0x02});
            } else {
                writeCharacteristic(result.bGatt, commandServiceUuid, commandCharUuid, new byte[]{0x01});
            }
        } else {
            writeCharacteristic(result.bGatt, testUuid, testResultUuid, new byte[]{(byte) deviceId});

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (WiSeSecuredPairingService.pairingCallback != null) {
                        WiSeSecuredPairingService.pairingCallback.onTestSuccess(null);
                    }
                }
            });
        }
    }

    /**
     * Starts listing SSIDs through the bridge command exchange. The first command uses the given
     * index with a 16-byte code and 0x0B otherwise. Its write completion sends the dummy scan data
     * with notification; the count notification then drives chunk reads until the last chunk is
     * parsed.
     */
    public void startSsidScan(WiSeScanResult result, byte[] accessCode, int index, WiSeSSIDScanCallback scanCallback) {
        scanResult = result;
        ssidScanCallback = scanCallback;
        encryptionKey = accessCode;
        pairingMode = MODE_BRIDGE_SSID_SCAN_COMMAND_WRITTEN;
        ssidScanIndex = index;

        byte[] command;

        if (accessCode != null && accessCode.length == 16) {

            command = BridgeCommandEncoder.getInitialEncryptionCommand(ssidScanIndex);
        } else {
            command = BridgeCommandEncoder.getInitialEncryptionCommand(0x0B);
        }

        writeCharacteristic(result.getGatt(), commandServiceUuid, commandCharUuid, command);
    }

    /**
     * Starts secure queue pairing on a connected device, with the command queue built by
     * CommissioningUtility. Each entry goes out as a command byte, then its data packet, then a
     * read-back checked in verifyCommandResponse. When the queue is empty, the firmware read leads
     * to verifyPairingData and completion.
     */
    public void beginPairing(int deviceId, WiSeScanResult result, BluetoothGatt gatt,
                             boolean isConnectible, byte[] accessCode) {
        // Cleared so that data read-backs go to the device verifier, including when this is called
        // at the end of bridge commissioning.
        bridgePairingMode = false;
        MyStateHandler.setState(6);

        this.setDeviceId(deviceId);
        scanResult = result;

        Random random = new Random();

        // nextInt(250) returns 0..249, so the sequence number is in 1..250.
        int sequence = random.nextInt(250 - 1 + 1) + 1;

        result.setSequenceNumberForSecurePairing(sequence);

        deviceType = result.getDeviceType();
        this.gatt = gatt;
        this.encryptionKey = accessCode;

        if (isConnectible) {
            connectable = 1;
        } else {
            connectable = 0;
        }
        this.deviceId = deviceId;

        Logger.d(logTag, " Pairing called with connectible support >>" + isConnectible
                + ":" + connectable + "  @" + System.currentTimeMillis());
        WiSeSdkFileWritter.writeToFile(logFileName, logTag + " Pairing called for the device>>>" + result.getDeviceName()
                + ">>with device id>>" + this.deviceId + " connectible support >>:" + connectable
                + "  @" + System.currentTimeMillis());

        // The holder's fields carry these values as they stand: the device id in the device type
        // slot, connectable in the rssi slot, and the access code in the scan record slot.
        ScanResultHolder scanResultHolder = new ScanResultHolder();
        scanResultHolder.setScanResult(result);
        scanResultHolder.setDeviceType(deviceId);
        scanResultHolder.setRssi(connectable);
        scanResultHolder.setScanRecord(accessCode);

        CommissioningUtility commissioningUtility = new CommissioningUtility(scanResultHolder);
        pairingCommands = commissioningUtility.buildCommands();

        sendNextPairingCommand(gatt);
    }

    private byte[] createSignature() {
        return generateRandomSignature();
    }


    /**
     * Issues a read whose result returns through onCharacteristicRead. A missing service or
     * characteristic throws out of the lookup; that is reported as 101 and the GATT is
     * force-closed.
     */
    protected void readCharacteristic(BluetoothGatt gatt, UUID parentUUID, UUID childUUID) {

        BluetoothGattCharacteristic bluetoothGattCharacteristic;
        try {


            bluetoothGattCharacteristic = gatt.getService(parentUUID).getCharacteristic(childUUID);

            gatt.readCharacteristic(bluetoothGattCharacteristic);
        } catch (Exception e) {
            WiSeSdkFileWritter.writeToFile(logFileName, logTag + "FAILED : Could not read characteristic from service (i.e, in readValueFromCharacteristic) : UUID >"
                    + childUUID.toString());
            final WiSeScanResult failedResult = scanResult;
            forceCloseGatt2(gatt);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(101);
                        error.setErrorMessage("Ble characteristics not found");
                        pairingCallback.pairingFailed(failedResult, error);
                    }

                }
            });

        }

    }

    /**
     * Sets the value at once but performs the write 20 ms later on a new Timer thread, so a true
     * result only means the write was scheduled. If the lookup fails, 101 is reported and the GATT
     * force-closed on a background thread, and false is returned.
     */
    protected boolean writeCharacteristic(final BluetoothGatt gatt, UUID parentUUID, UUID childUUID, byte[] writeData) {

        BluetoothGattCharacteristic bluetoothGattCharacteristic;

        try {


            bluetoothGattCharacteristic = gatt.getService(parentUUID).getCharacteristic(childUUID);
            bluetoothGattCharacteristic.setValue(writeData);

            StringBuilder builder = new StringBuilder();

            builder.append("writeValueToCharacteristic(): DATA TO WRITE :");

            for (int count = 0; null != writeData && count < writeData.length; count++) {
                builder.append(" | ").append(String.format("%02X", toUnsigned(writeData[count])));
            }

            Logger.v(logTag, builder.toString());

            final BluetoothGattCharacteristic finalCharacteristic = bluetoothGattCharacteristic;
            final BluetoothGatt finalGatt = gatt;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    finalGatt.writeCharacteristic(finalCharacteristic);
                }
            }, 20);
            return true;
        } catch (Exception e) {
            Logger.e(logTag, "writeValueToCharacteristic(): FAILED : Could not write a value to characteristic");
            Logger.e(logTag, "writeValueToCharacteristic() : " + e.toString());
            WiSeSdkFileWritter.writeToFile(logFileName, logTag + "FAILED : Could not write a value to characteristic  (i.e, in writeValueToCharacteristic) : UUID >"
                    + childUUID.toString());
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(101);
                        error.setErrorMessage("Ble characteristics not found");
                        pairingCallback.pairingFailed(scanResult, error);
                    }
                    forceCloseGatt2(gatt);
                }
            });
            return false;
        }


    }

    /**
     * Turns on local notification delivery for the characteristic and writes immediately, without
     * the 20 ms delay. Failures are handled as in writeCharacteristic.
     */
    protected boolean writeCharacteristicWithNotify(final BluetoothGatt gatt, UUID parentUUID, UUID childUUID, byte[] writeData) {

        BluetoothGattCharacteristic bluetoothGattCharacteristic;

        try {


            bluetoothGattCharacteristic = gatt.getService(parentUUID).getCharacteristic(childUUID);
            gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            bluetoothGattCharacteristic.setValue(writeData);
            gatt.writeCharacteristic(bluetoothGattCharacteristic);
            return true;
        } catch (Exception e) {

            Logger.e(logTag, "FAILED : Could not write a value to characteristic");
            WiSeSdkFileWritter.writeToFile(logFileName, logTag + "FAILED : Could not write a value to characteristic  (i.e, in writeValueToCharacteristic) : UUID >"
                    + childUUID.toString());
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(101);
                        error.setErrorMessage("Ble characteristics not found");
                        pairingCallback.pairingFailed(scanResult, error);
                    }
                    forceCloseGatt2(gatt);
                }
            });
            return false;
        }


    }


    /**
     * Six bytes from SecureRandom, logged as signed decimals. They are written to the device as
     * the signature and attached to the reported device.
     */
    protected byte[] generateRandomSignature() {
        byte[] secureSignature = new byte[6];
        SecureRandom random = new SecureRandom();
        random.nextBytes(secureSignature);


        if (secureSignature.length >= 6) {

            try {
                int count = 0;
                WiSeSdkFileWritter.writeToFile(logFileName, logTag + " Random Signature Created>>"
                        + secureSignature[count++] + "|"
                        + secureSignature[count++] + "|"
                        + secureSignature[count++] + "|"
                        + secureSignature[count++] + "|" +
                        secureSignature[count++] + "|" +
                        secureSignature[count++] + "|");
            } catch (Exception e) {

            }

        }


        return secureSignature;
    }


    /**
     * Setting pairingCompleted makes the disconnect that follows close without retrying or
     * reporting an error.
     */
    public void forceCloseGatt2(BluetoothGatt gatt) {
        Logger.e(logTag, "forceCloseGatt() : Force close gatt called..!!!");
        if (scanResult != null) {
            scanResult.setGatt(null);
        }

        pairingCompleted = true;
        closeGatt2(gatt);
    }

    /**
     * Disconnects and closes the connection, resets the state handler, clears gattCallback,
     * scanResult and deviceMac, and stops the service. Because scanResult becomes null here,
     * callers capture it before closing whenever a callback needs it later. Exceptions are
     * swallowed.
     */
    public void closeGatt2(BluetoothGatt gatt) {
        Logger.e(logTag, "closeGatt() : Close gatt called..!!!");
        try {
            if (gatt != null) {

                gatt.disconnect();
                gatt.close();

            }
            MyStateHandler.setState(0);
            gattCallback = null;
            scanResult = null;
            deviceMac = null;
            stopSelf();
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets the flags kept across runs and closes any connection still held; closeGatt2 accepts a
     * null gatt.
     */
    @Override
    public void onDestroy() {

        connectRetryCount = 0;
        servicesDiscovered = false;
        bridgePairingMode = false;
        Logger.e(logTag, "PAIRING SERVICE STOPPED || PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED||PAIRING SERVICE STOPPED||");
        WiSeSdkFileWritter.writeToFile(logFileName, logTag + "PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED||PAIRING SERVICE STOPPED||");
        closeGatt2(gatt);
        super.onDestroy();
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Starts bridge commissioning on the connection held by the scan result. When a callback is
     * passed, missing data or an empty packet list returns 20001 and reports the failure through
     * the registered callback. Otherwise the first bridge command is sent and 0 is returned.
     */
    public int startBridgePairing(final WiSeScanResult scanResult, WiSeBridgeCommissioningData commissioningData,
                                  WiSeDeviceCommissioningCallback pairingCallback) {

        bridgePairingMode = true;
        bridgeData = commissioningData;

        gatt = scanResult.getGatt();

        WiSeSecuredPairingService.scanResult = scanResult;

        if (commissioningData == null && pairingCallback != null) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (WiSeSecuredPairingService.this.pairingCallback != null) {
                        final WiSeMeshError error = new WiSeMeshError();
                        error.setErrorCode(20001);
                        error.setErrorMessage("Invalid bridge commissioning data");
                        WiSeSecuredPairingService.this.pairingCallback.pairingFailed(WiSeSecuredPairingService.scanResult, error);
                    }

                    forceCloseGatt2(gatt);
                }
            });

            return 20001;
        } else {

            BridgeCommandEncoder bridgeCommandEncoder = new BridgeCommandEncoder();

            commissioningData.setScanResult(scanResult);

            bridgeCommands = bridgeCommandEncoder.buildPackets(commissioningData);
            // Operator precedence groups this condition as (a non-empty list) || (no callback
            // passed).
            if (bridgeCommands != null && bridgeCommands.size() > 0 || pairingCallback == null) {
                pairingMode = MODE_BRIDGE_SCAN_DATA_WRITTEN;

                return sendNextBridgeCommand(gatt);
            } else {

                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (WiSeSecuredPairingService.this.pairingCallback != null) {
                            final WiSeMeshError error = new WiSeMeshError();
                            error.setErrorCode(20001);
                            error.setErrorMessage("Invalid bridge commissioning data");
                            WiSeSecuredPairingService.this.pairingCallback.pairingFailed(WiSeSecuredPairingService.scanResult, error);
                        }

                        forceCloseGatt2(WiSeSecuredPairingService.this.gatt);

                    }
                });

                Logger.e(logTag, "Invalid bridge commissioning data || Invalid bridge commissioning data || " +
                        "Invalid bridge commissioning data ||");

                return 20001;
            }

        }
    }


    /**
     * Runs after a verified chunk echo. It sends the next chunk while the command still has
     * chunks, or the next command after its last chunk, and returns 0 in every case.
     */
    private int handleBridgeStep(BluetoothGatt gatt) {
        switch (pairingMode) {

            case MODE_BRIDGE_SCAN_CHUNK_STATUS:
            case MODE_BRIDGE_SCAN_DATA_CHUNK_WRITTEN:
                sendBridgeCommandPacket(gatt);
                break;

            case MODE_BRIDGE_PAIRING_COMPLETED:
                sendNextBridgeCommand(gatt);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Sends the command byte of the bridge command at the head; its write completion, through
     * handleBridgeWrite, sends that command's header or first chunk. When the list is empty,
     * encryption mode 14 finishes with the bridge command and close check. Other modes run
     * beginPairing with the bridge id and pairing key, treating the device as non-connectable.
     */
    private int sendNextBridgeCommand(BluetoothGatt gatt) {

        if (bridgeCommands.size() == 0) {
            Logger.d(logTag, "LOOP COMPLETED");

            if (bridgeData.getEncryptionMode() == BRIDGE_COMMISSIONING_ENCRYPTION_MODE) {
                sendBridgeCommand(gatt);
            } else {
                beginPairing(bridgeData.getBridgeId(), scanResult, gatt, false, bridgeData.getBridgePairingKey());
            }

        } else {
            byte[] command = new byte[]{(byte) bridgeCommands.get(0).getCommand()};

            pairingMode = MODE_BRIDGE_PAIRING_COMMAND_WRITTEN;

            Logger.d(logTag, "Pairing command written for bridge : " + String.format("%02X", bridgeCommands.get(0).getCommand()));

            writeCharacteristic(gatt, commandServiceUuid,
                    commandCharUuid, command);
        }


        return 0;
    }

    /**
     * Writes the id byte of the command at the head, so 56 goes out as 0x38, and sets the mode so
     * the write completion sends its data packet. An empty queue instead reads the firmware
     * version, which leads to verifyPairingData.
     */
    private int sendNextPairingCommand(BluetoothGatt gatt) {
        if (pairingCommands.size() == 0) {
            Logger.d(logTag, "DEVICE DATA WRITE LOOP COMPLETED");
            readCharacteristic(gatt, standardServiceUuid, firmwareVersionUuid);
        } else {
            byte[] command = new byte[]{(byte) pairingCommands.get(0).getDeviceType()};

            Logger.d(logTag, "Pairing command written for device : " + String.format("%02X", command[0]));
            pairingMode = MODE_DEVICE_SCAN_COMMAND_WRITTEN;

            writeCharacteristic(gatt, commandServiceUuid,
                    commandCharUuid, command);
        }

        return 0;
    }

    /**
     * Builds and writes the next 16-byte chunk of the bridge command at the head. The chunk holds
     * a CRC of the following 14 bytes, then 2 header bytes and the fragment's first 12 payload
     * bytes, and it is AES-encrypted when the bridge data is encrypted with a 16-byte key. A
     * fragment index at or past the chunk count marks the last chunk, which removes the whole
     * command; otherwise only the fragment is removed.
     */
    private void sendBridgeCommandPacket(BluetoothGatt gatt) {
        int offset = 0;


        byte[] data = new byte[16];

        if (bridgeCommands.size() == 1) {
            Logger.d(logTag, "I am here ... ");
        }


        BridgeCommandPacket commandPacket = bridgeCommands.get(0);

        PacketFragment fragment = (PacketFragment) commandPacket.getChunks().get(0);

        byte[] payload = fragment.getPayload();

        StringBuilder bridgeWrite = new StringBuilder();
        bridgeWrite.append("BRIDGE DATA : WITH COMMAND :").append(fragment.getCommand()).append(" & DATA : ");

        for (byte b : payload) {
            bridgeWrite.append(" | ").append(String.format("%02X", toUnsigned(b)));
        }

        Logger.d(logTag, bridgeWrite.toString());


        int chunkIndex = fragment.getIndex();
        boolean lastChunk = false;
        int chunkLength = 12;
        if (chunkIndex >= commandPacket.getChunkCount()) {


            // A total length that is a multiple of 12 fills the last chunk completely; any other
            // total, such as 30, uses getLastChunkLength.
            if (commandPacket.getTotalLength() % 12 == 0) {
                chunkLength = 0x0C;
            } else {
                chunkLength = commandPacket.getLastChunkLength();
            }
            lastChunk = true;
            bridgeCommands.remove(0);
        } else {
            commandPacket.getChunks().remove(0);
        }

        // Header bits: 0 = last chunk flag, 1..4 = chunk length, 5.. = chunk index
        int header = (lastChunk ? 1 : 0) | chunkLength << 1 | chunkIndex << 5;

        // For example, the last chunk of length 5 at index 3 gives 1 + 10 + 96 = 107.
        byte headerBytes[] = ByteUtility.convertLongToByteArray(header, 2);

        byte[] packet = new byte[14];

        packet[offset++] = headerBytes[0];
        packet[offset++] = headerBytes[1];

        for (int count = 0; count < 12; count++) {
            packet[offset++] = payload[count];
        }

        offset = 0;
        byte[] crcData = CrcGenerator.calculateCrc(packet);


        data[offset++] = crcData[0];
        data[offset++] = crcData[1];


        for (int count = 0; count < 14; count++) {

            data[offset++] = packet[count];


        }

        AesUtility aesUtility = null;

        byte[] aesKey = bridgeData.getBridgePairingKey();

        if (aesKey != null && aesKey.length == 16 && bridgeData.isEncrypted()) {
            try {
                aesUtility = new AesUtility(aesKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If encryption fails, the chunk goes out unencrypted, and the echo is compared with
        // whatever was written.
        if (aesUtility != null && bridgeData.isEncrypted()) {
            try {
                data = aesUtility.encrypt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The mode tells verifyBridgeRead whether to move on to the next chunk or to the next
        // command.
        if (!lastChunk) {
            pairingMode = MODE_BRIDGE_SCAN_DATA_CHUNK_WRITTEN;
        } else {
            pairingMode = MODE_BRIDGE_PAIRING_COMPLETED;
        }

        writtenData = data;

        writeCharacteristic(gatt, commandServiceUuid, dataCharUuid, data);
    }

    /**
     * Continues bridge commissioning after a command byte was written. In
     * MODE_PAIRING_COMMAND_WRITTEN it reports the device as connected instead.
     */
    private void handleBridgeWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        switch (pairingMode) {
            case MODE_PAIRING_COMMAND_WRITTEN:
                scanResult.setDeviceSoftwareVersion(softwareVersion);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        pairingCallback.deviceConnected(scanResult);
                    }
                });
                break;

            case MODE_BRIDGE_PAIRING_COMMAND_WRITTEN:
                sendBridgeDataPacket(gatt);
                break;
            default:
                break;
        }
    }


    /**
     * Sends what follows a bridge command byte. Commands 55 and 56 go straight to their chunks.
     * Any other command first gets a 16-byte header: a CRC of the next 14 bytes, the total length
     * in 4 bytes, a CRC of the whole payload in 2 bytes, and 8 zero bytes.
     * MODE_BRIDGE_SCAN_CHUNK_STATUS then makes the verified echo send the first chunk.
     */
    private void sendBridgeDataPacket(BluetoothGatt gatt) {
        if (bridgeCommands.get(0).getCommand() == COMMAND_MASTER_DEVICE ||
                bridgeCommands.get(0).getCommand() == COMMAND_MASTER_DEVICE_ENCRYPTED) {
            sendBridgeCommandPacket(gatt);
        } else {
            byte[] lengthBytes = ByteUtility.convertLongToByteArray(bridgeCommands.get(0).getTotalLength(),
                    4);

            byte[] packet = new byte[14];

            byte[] dataCrc = CrcGenerator.calculateCrc(bridgeCommands.get(0).getPayload());

            int offset = 0;

            for (int count = 0; count < 4; count++) {
                packet[offset++] = lengthBytes[count];
            }


            for (int count = 0; count < 2; count++) {
                packet[offset++] = dataCrc[count];
            }


            for (int count = 0; count < 8; count++) {
                packet[offset++] = 0x00;
            }

            byte[] firstChunkCrc = CrcGenerator.calculateCrc(packet);

            offset = 0;
            byte[] data = new byte[16];

            data[offset++] = firstChunkCrc[0];
            data[offset++] = firstChunkCrc[1];

            for (int count = 0; count < 14; count++) {
                data[offset++] = packet[count];
            }


            AesUtility aesUtility = null;

            byte[] aesKey = bridgeData.getBridgePairingKey();

            if (aesKey != null && aesKey.length == 16 && bridgeData.isEncrypted()) {
                try {
                    aesUtility = new AesUtility(aesKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // As with chunks, if encryption fails the header is sent unencrypted.
            if (aesUtility != null && bridgeData.isEncrypted()) {
                try {
                    data = aesUtility.encrypt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pairingMode = MODE_BRIDGE_SCAN_CHUNK_STATUS;

            writtenData = data;


            writeCharacteristic(gatt, commandServiceUuid, dataCharUuid, data);
        }
    }


    /**
     * At most one timer is pending at a time. Both fields are nulled on stop, because a cancelled
     * Timer or TimerTask cannot be scheduled again.
     */
    TimerTask notificationTimerTask;
    Timer notificationTimer;

    /**
     * Guards a wait for a notification. The timeout is 35 s, or the configured child read timeout
     * when a pairing callback is set and the stored device type is not a bridge. On expiry the
     * GATT is force-closed and 105 is reported to whichever of the pairing callback and SSID
     * callback are set. A second call while a timer is running does nothing.
     */
    private void startNotificationTimer(final BluetoothGatt gatt) {
        if (null == notificationTimerTask) {
            notificationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.e(logTag, "Notification timer expired forcefully stops pairing..!!!");
                    final WiSeScanResult failedResult = scanResult;
                    forceCloseGatt2(gatt);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (pairingCallback != null) {
                                Logger.e(logTag, "Pairing failed.....Notification read time out" + pairingCallback);
                                final WiSeMeshError error = new WiSeMeshError();
                                error.setErrorCode(105);
                                error.setErrorMessage("Pairing time out");
                                pairingCallback.pairingFailed(failedResult, error);
                            }

                            if (null != ssidScanCallback) {
                                Logger.e(logTag, "Scan ssid failed.....Notification read time out" + pairingCallback);
                                final WiSeMeshError error = new WiSeMeshError();
                                error.setErrorCode(105);
                                error.setErrorMessage("ssid scan time out");
                                ssidScanCallback.onScanFailure(failedResult, error);
                            }
                        }
                    };

                    runInBackground(r);
                }
            };
        }

        if (null == notificationTimer) {

            int timerDuration = 35;

            if (null != pairingCallback && !WiSeDeviceType.isBridge(deviceType)) {
                timerDuration = WiSeConnect.getBleConfigurations().getChildDeviceReadTimeout();
            }

            Logger.e(logTag, "Timer started for child device read, timer will expire after : " + timerDuration + " Seconds");
            notificationTimer = new Timer();
            // Seconds are converted to milliseconds, so 35 becomes 35000.
            notificationTimer.schedule(notificationTimerTask, timerDuration * 1000);
        }

    }

    /**
     * Cancels and discards both timer objects, so the next wait can schedule a fresh timer.
     */
    private void stopNotificationTimer() {
        if (null != notificationTimer) {
            notificationTimer.cancel();
            notificationTimer.purge();
            notificationTimer = null;
        }

        if (null != notificationTimerTask) {
            notificationTimerTask.cancel();
            notificationTimerTask = null;
        }
    }

    /**
     * Handles one SSID chunk read after a read command. Byte 3 gives the chunk length and the
     * last-chunk flag, and the text starts at byte 4. Chunks are appended until the last one,
     * whose full text is checked against the saved CRC and split into pairs of SSID and security
     * type; any other chunk triggers the next read command.
     */
    private void handleSsidNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
        byte[] readData = characteristic.getValue();

        if (WiSeUtility.isValidKey(encryptionKey)) {
            try {
                AesUtility aesUtility = new AesUtility(encryptionKey);
                readData = aesUtility.decrypt(readData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Bits 1..4 of byte 3 hold the chunk length, bit 0 marks the last chunk
        byte dataLength = -1;
        // For example, byte 3 equal to 0x0B gives 0x0B & 0x1F = 11, which shifts right once to 5,
        // and the set low bit marks this as the last chunk.
        if (readData != null && readData.length > 3) {
            dataLength = readData[3];
            dataLength = (byte) (dataLength & 0x1F);
            dataLength = (byte) (dataLength >> 0x01);
        }
        // A null value keeps the length at -1, so the first test short-circuits before
        // readData.length is read. Masked lengths of 13 to 15 are rejected, as are values too
        // short to hold their stated length.
        if (dataLength < 0 || dataLength > 12 || readData.length < 4 + dataLength) {

            final WiSeMeshError meshError = new WiSeMeshError();
            meshError.setErrorCode(105);
            meshError.setErrorMessage("Invalid ssid data length");

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (null != ssidScanCallback) {
                        ssidScanCallback.onScanFailure(scanResult, meshError);
                    }
                }
            });
            return;
        }

        Logger.e(logTag, "SSID DATA LENGTH: " + dataLength);

        int lastPacket = readData[3] & 0x01;

        byte[] ssidBuild = new byte[dataLength];

        for (int count = 4; count - 4 < dataLength; count++) {
            ssidBuild[count - 4] = readData[count];
        }

        if (null == ssidBuffer) {
            ssidBuffer = new StringBuilder();
        }

        try {
            // Each chunk is decoded as UTF-8 on its own before it is appended.
            ssidBuffer.append(new String(ssidBuild, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Logger.e("SSID DATA: ", ssidBuffer.toString());

        if (1 == lastPacket) {
            String ssidIDs[] = null;

            String rawScanData = ssidBuffer.toString();

            final ArrayList<WiSeRouterDetails> routerDetailsList = new ArrayList<>();

            if (null != rawScanData) {

                byte[] data = rawScanData.getBytes();

                byte[] data1 = ByteUtility.stringToBytes(rawScanData);

                String dump = "Data length : " + data.length + ":" + data1.length;


                Logger.d(logTag, "Test Data :" + dump);

                // The CRC runs over the text's bytes in the platform default charset and must
                // equal the two bytes saved by parseSsidCount. On a mismatch an empty list is
                // delivered.
                byte[] dataCrc = CrcGenerator.calculateCrc(rawScanData.getBytes());

                if (Arrays.equals(dataCrc, ssidCrc)) {
                    // Surrounding whitespace is trimmed, and both LF and CRLF line ends split the
                    // lines.
                    ssidIDs = rawScanData.trim().split("\\r?\\n");

                    if (null != ssidIDs) {
                        // Lines alternate between an SSID and its security type
                        for (int index = 0; index < ssidIDs.length; index++) {
                            WiSeRouterDetails wiSeRouterDetails = new WiSeRouterDetails();
                            wiSeRouterDetails.setSsid(ssidIDs[index]);
                            // Advancing the index takes the security type from the next line. For
                            // the lines Home, 3, Lab this gives Home with type 3 and Lab with no
                            // type, because reading past the end throws and the exception is
                            // swallowed.
                            index = index + 1;
                            try {
                                wiSeRouterDetails.setSecurityType(Integer.valueOf(ssidIDs[index]));
                            } catch (Exception e) {
                            }
                            routerDetailsList.add(wiSeRouterDetails);
                        }
                    }
                }


                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (null != ssidScanCallback) {
                            // The buffer is cleared only when a scan callback is present to
                            // receive the list.
                            ssidBuffer = null;
                            ssidScanCallback.onScanResult(scanResult, routerDetailsList);
                        }

                    }
                });


            }


        } else {
            // The raw value is written back with the next read command to fetch the following
            // chunk.
            ssidReadData = characteristic.getValue();
            writeSsidReadCommand(gatt);
        }


    }

    /**
     * Sends the command for the next SSID chunk. Its write completion writes ssidReadData to the
     * data characteristic and then reads it, which lands in handleSsidNotification.
     */
    private void writeSsidReadCommand(BluetoothGatt gatt) {
        pairingMode = MODE_SSID_SCAN_READ_COMMAND_WRITTEN;

        byte[] command;

        if (encryptionKey != null && encryptionKey.length == 16) {
            command = BridgeCommandEncoder.getReadEncryptionCommand(ssidScanIndex);
        } else {
            command = BridgeCommandEncoder.getReadEncryptionCommand(0x0B);
        }

        Logger.d(logTag, "Bridge data: >>>>>> writeCommandForSSIDRead  >>>>>>>>>>>>>>. writeCommandForSSIDRead");
        writeCharacteristic(gatt, commandServiceUuid,
                commandCharUuid, command);
    }

    /**
     * Reads one device capability over the command exchange, using a queue holding a single aux
     * command from CommissioningUtility. With the listener set, the data is written without
     * notification, and verifyCommandResponse delivers byte 10 of the reply to the listener and
     * stops. connectable comes from an earlier beginPairing, or is still -1.
     */
    public void startCapabilityRead(WiSeScanResult scanResult, byte[] accessCode, WiSeScanResult.DeviceCapabilityReadListener capabilityReadListener, BluetoothGatt gatt) {
        WiSeSecuredPairingService.scanResult = scanResult;
        WiSeSecuredPairingService.capabilityReadListener = capabilityReadListener;
        encryptionKey = accessCode;

        ScanResultHolder scanResultHolder = new ScanResultHolder();
        scanResultHolder.setScanResult(scanResult);
        scanResultHolder.setRssi(connectable);
        scanResultHolder.setScanRecord(accessCode);

        CommissioningUtility commissioningUtility = new CommissioningUtility(scanResultHolder);
        DeviceScanState state = commissioningUtility.buildAuxCommand();

        pairingCommands = new ArrayList<>();
        pairingCommands.add(state);

        sendNextPairingCommand(gatt);
    }

    /**
     * Each callback runs on its own new thread, so callbacks run off the GATT callback thread and
     * have no fixed order among themselves.
     */
    private void runInBackground(Runnable r) {
        new Thread(r).start();
    }


}
