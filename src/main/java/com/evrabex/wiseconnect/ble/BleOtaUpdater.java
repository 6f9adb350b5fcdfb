/*
 * Runs an over-the-air firmware update of a mesh device over Bluetooth LE GATT. startOtaUpdate2
 * reads the file, chooses plain or AES-encrypted packets from the device's firmware version,
 * builds a 16-byte header and starts a scan. scanCallback matches the device UUID in advertising
 * data, stores its address and calls connect. gattCallback then discovers services and writes the
 * header. Each confirmed write triggers nextPacket until firmwareOffset reaches the file length,
 * and then 0x01 is written to the ack characteristic. Progress, failure and completion pass
 * through progressListener to otaCallback, each on a new thread; the packet state lives in fields
 * shared by these callbacks.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ota.WiSeDeviceOtaUpdateCallback;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeBleDeviceConnectUtility;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleOtaUpdater {

    String logTag = "WiSeDeviceOtaUpdateHandler";
    protected Context context;
    byte[] currentPacket;
    /**
     * Read position in firmwareBytes for the next hex pair. It starts at 29 and is reset there by
     * startOtaUpdate2. Completion and progress both compare it with the file length.
     */
    int firmwareOffset = 29;
    /**
     * Static, so it is shared by every instance. It is null until the first successful service
     * discovery assigns it, and writeCharacteristic reports failure 1013 while it is null.
     */
    static BluetoothGatt gatt;
    /**
     * Zero means the next packet is the header. After that it grows by one for the header and by
     * one for each decoded firmware byte.
     */
    int packetCount = 0;
    WiSeMeshDevice meshDevice;
    public BluetoothAdapter bluetoothAdapter;
    BluetoothManager bluetoothManager;
    /**
     * The first packet written; buildHeader fills it with exactly 16 bytes, which is the size
     * encryptPacket accepts.
     */
    byte[] header;
    //Device Address on which ota update is happening
    String deviceAddress;
    WiSeBleScanner scanner;
    WiSeDeviceOtaUpdateCallback otaCallback;
    //scan period in milliseconds used while searching for the device
    final long scanPeriod = 20 * 1000;
    /**
     * Version thresholds passed to MeshBaseValidator.isNewFirmWare: this one for non-sensor
     * devices and the next one for sensors. The result decides useEncryption.
     */
    String newFirmwareVersion = "1.3.5";
    String sensorFirmwareVersion = "0.3.5";
    /**
     * Set when the scan finds the device, so the elapsed time shown in progress covers connecting
     * and sending but not scanning.
     */
    long startTime;
    int deviceId = 0;
    File firmwareFile;
    byte[] firmwareBytes;
    byte[] deviceIdBytes;
    /**
     * When true, every packet, header included, goes through encryptPacket with networkKey before
     * it is written.
     */
    boolean useEncryption = false;
    byte[] networkKey = null;
    WiSeMeshBluetoothAdvertisementUtility advertisementUtility;
    /**
     * Set by disconnect only when a gatt exists. A later disconnection is then reported as
     * onOtaStopped instead of failure 1013.
     */
    boolean stopped = false;
    /**
     * Set on a matching scan result; if still false when the scan period ends, failure 903 is
     * reported.
     */
    boolean deviceFound = false;

    //Implements OtaProgressListener and notifies the value received from bluetooth gatt connection callback. Communicates
    //with SDK listener in turn.
    OtaProgressListener progressListener = new OtaProgressListener() {
        // otaComplete is set before dispatching, so the disconnection that follows is reported as
        // onOtaStopped rather than a failure. Completion is always reported as 100.
        @Override
        public void notifyComplete() {
            otaComplete = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    otaCallback.onOtaUpdateComplete(100);
                }
            };
            runInBackground(runnable);
        }

        @Override
        public void notifyProgress(float progress) {
            // Values of 100 or more are dropped, leaving the end to notifyComplete. The elapsed
            // time is split into zero-padded hours, minutes and seconds; for example 3,725,000 ms
            // gives hours 1, leaving 125,000 ms, minutes 2, leaving 5,000 ms, which yields
            // "01:02:05".
            if (progress < 100f) {
                long diff = System.currentTimeMillis() - startTime;
                long elapsedSeconds = diff / 1000;
                NumberFormat f = new DecimalFormat("00");
                String hour = f.format(TimeUnit.MILLISECONDS.toHours(diff));
                diff = diff - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(diff));
                String min = f.format(TimeUnit.MILLISECONDS.toMinutes(diff));
                diff = diff - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(diff));
                String sec = f.format(TimeUnit.MILLISECONDS.toSeconds(diff));
                final String elapsedTime = hour + ":" + min + ":" + sec;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        otaCallback.onProgress(progress, elapsedTime, null);
                    }
                };
                runInBackground(runnable);
            }
        }

        @Override
        public void notifyFailure(int error, String info) {
            // Failure code and text are forwarded unchanged on a new thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    otaCallback.onFailure(error, info);
                }
            };
            runInBackground(runnable);
        }

        @Override
        public void notifyMessage(String message) {
            Logger.i(logTag, "PROGRESS MESSAGE " + message);
            final String text = message;
            // Reported as progress 0 with a text and no elapsed time; onServicesDiscovered uses it
            // to say the transfer is starting.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    otaCallback.onProgress(0f, null, text);
                }
            };
            runInBackground(runnable);
        }
    };


    /**
     * Read by the disconnection handler to choose between failure and stop.
     */
    boolean otaComplete = false;

    /**
     * Only creates the scanner and advertisement helper; nothing is scanned or connected until
     * startOtaUpdate2.
     */
    public BleOtaUpdater(Context context) {
        this.context = context;
        scanner = new WiSeBleScanner(this.context);
        advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(context);
    }


    //Starts the process of ota update. Reads the file, decides whether the packets are encrypted based on the firmware
    //of the device and then starts scanning for the device on which the Ota has to be done. Once the device is found,
    //the connect method is called from the scan callback.
    protected int startOtaUpdate2(File file, WiSeMeshDevice device, WiSeDeviceOtaUpdateCallback callback) {
        // The offset, packet count, stop, completion and device-found flags are reset here so this
        // instance can be used for a second update.
        firmwareOffset = 29;
        packetCount = 0;
        stopped = false;
        otaComplete = false;
        deviceFound = false;
        meshDevice = device;
        otaCallback = callback;
        firmwareFile = file;
        // readFile returns an empty array on an IOException, which leads to the 534 return below.
        firmwareBytes = readFile(firmwareFile);
        // The network key is fetched once here and used for every encrypted packet of this update.
        networkKey = meshDevice.getNetworkInfo().getNetworkKey();
        // Sensors and other devices are checked against different version thresholds; either way,
        // useEncryption ends up true only when isNewFirmWare says the device firmware qualifies.
        if (!WiSeDeviceType.isSensor(meshDevice.getDeviceType())) {
            if (MeshBaseValidator.isNewFirmWare(newFirmwareVersion, meshDevice.getDeviceFirmwareVersion())) {
                useEncryption = true;
            } else {
                useEncryption = false;
            }
        } else if (WiSeDeviceType.isSensor(meshDevice.getDeviceType())) {
            if (MeshBaseValidator.isNewFirmWare(sensorFirmwareVersion, meshDevice.getDeviceFirmwareVersion())) {
                useEncryption = true;
            } else {
                useEncryption = false;
            }
        }
        // An empty file ends the call with 534 and no scan. Otherwise the call returns 0 at once,
        // and all further results arrive through otaCallback.
        if (firmwareBytes.length == 0) {
            Logger.e(logTag, "IMPORTANT : File for Ota update should not be null");
            return 534;
        } else {
            deviceId = meshDevice.getDeviceId();
            // The device id is cast to one byte for the header, so ids above 255 wrap; for example
            // 300 becomes 44.
            deviceIdBytes = new byte[]{(byte) meshDevice.getDeviceId()};
            // Must run after useEncryption and deviceIdBytes are set, because buildHeader reads
            // both.
            buildHeader();
            // Scanning stops after 20 seconds if no match is found; onScanFinished then reports
            // 903.
            scanner.setScanPeriod(scanPeriod);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (otaCallback != null)
                        otaCallback.onScanningStarted();
                }
            };
            // Runs on its own thread, so onScanningStarted may reach the caller before or after
            // the scan actually starts.
            runInBackground(runnable);
            scanner.startScan(scanCallback);
        }
        return 0;
    }

    protected byte[] buildHeader() {
        byte[] firmwareType = null;
        // Byte 5 of the header is 0x03 for encrypted packets and 0x01 for plain ones. The device
        // id fills bytes 7 and 8, and bytes 9 to 15 stay zero, for 16 bytes in all.
        if (useEncryption) {
            firmwareType = new byte[]{0x01, 0x03};
        } else {
            firmwareType = new byte[]{0x01, 0x01};
        }
        header = new byte[]{0x01, 0x00, 0x00, 0x01, firmwareType[0], firmwareType[1], 0x01, (byte) deviceId, deviceIdBytes[0],
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return header;
    }

    /**
     * The size is taken from the file length before reading. If an IOException occurs, an empty
     * array is returned.
     */
    protected byte[] readFile(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        // The stream is closed by try-with-resources whether or not the read fails.
        try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file))) {
            buff.read(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return bytes;
    }

    //Service and characteristic uuids used for the update. They are chosen in the connect method.
    private UUID characteristicUuid = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    private UUID ackCharacteristicUuid = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    private UUID serviceUuid = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");

    protected boolean connect(String address, boolean isNewFirmware) {
        // The scan callback always passes true, so the e0/e1/e2 UUIDs are the ones used by this
        // class; false switches to the 16-bit-based UUIDs instead.
        if (!isNewFirmware) {
            characteristicUuid = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
            ackCharacteristicUuid = UUID.fromString("0000fffe-0000-1000-8000-00805f9b34fb");
            serviceUuid = UUID.fromString("0000feb6-0000-1000-8000-00805f9b34fb");
        } else if (isNewFirmware) {
            characteristicUuid = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
            ackCharacteristicUuid = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
            serviceUuid = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The device is looked up from the address parameter, but the checks below test the
        // deviceAddress field, which the scan callback set just before calling.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // A null deviceAddress here means disconnect cleared it, and it is reported to the caller
        // as failure 902.
        if (deviceAddress == null) {
            progressListener.notifyFailure(902, "Unable to connect to device. Connectible device not found.");
            Logger.e(logTag, "Unable to connect to device. Connectible device not found.");
            return false;
        } else if (bluetoothAdapter == null) {
            Logger.e(logTag, "Bluetoooth Adapter is not initialised.");
            return false;
        } else if (deviceAddress == null) {
            Logger.e(logTag, "Unspecified device address or not valid address.");
            return false;
        } else {
            // Only requests the connection; the outcome arrives in
            // gattCallback.onConnectionStateChange, so true does not mean connected.
            WiSeBleDeviceConnectUtility.connectToDevice(context, device, gattCallback);
            return true;
        }

    }

    //Stops the scan and disconnects the bluetooth gatt.
    public int disconnect() {
        Logger.d(logTag, " GATT DISCONNECTED || GATT DISCONNECTED::::::");
        // Clearing deviceAddress also stops a late connected callback from starting service
        // discovery, since the address check there then fails.
        if (scanner != null && scanCallback != null) {
            Logger.d(logTag, " GATT DISCONNECTED || GATT DISCONNECTED::::::" + scanner);
            scanner.stopScan(scanCallback);
            deviceAddress = null;
        }
        // stopped is set only when a gatt exists; before the first service discovery, only the
        // scan is stopped. The method always returns 0.
        if (gatt != null) {
            gatt.disconnect();
            stopped = true;
        }
        return 0;
    }

    //Method being invoked by gatt callback on writing characteristic via gatt.
    protected void writeCharacteristic(UUID service, UUID uuid, byte[] byteToWrite) {
        if (gatt != null) {
            BluetoothGattService bleService = gatt.getService(service);
            BluetoothGattCharacteristic characteristic = null;
            characteristic = bleService.getCharacteristic(uuid);
            characteristic.setValue(byteToWrite);
            // Completion of this write comes back through onCharacteristicWrite, which sends the
            // next packet; so one write is in flight at a time.
            gatt.writeCharacteristic(characteristic);
        } else if (!stopped) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    otaCallback.onFailure(1013, "Bluetooth Gatt got disconnected");
                }
            };
            runInBackground(runnable);
        }
    }

    //Builds the next packet of 16 bytes. The first packet is the header. After that, every two characters of the Ota
    //file are read as a hexadecimal digit pair and converted to one byte; after every two such bytes, 12 bytes of the
    //file are skipped. A file that cannot be read this way disconnects the gatt and returns null.
    protected byte[] nextPacket() {
        int j = 0;
        currentPacket = new byte[16];
        // The first call returns the header without moving firmwareOffset; every later call
        // decodes file data.
        if (packetCount == 0) {
            currentPacket = header;
            j = 1;
            packetCount++;
        } else {
            // Up to 16 bytes are filled; if the file ends first, the rest of the packet stays
            // zero.
            for (int k = 0; k < 16 && firmwareOffset < firmwareBytes.length; k++) {
                // The byte is used as a character code. The hex round trip returns the same value
                // for 0x00 to 0x7F, while a negative byte becomes "ffffffxx", which parseInt
                // rejects, so such files are treated as corrupt.
                int num = firmwareBytes[firmwareOffset];
                String strData = Integer.toHexString(num);
                try {
                    int lowByte = Integer.parseInt(strData, 16);
                    // '0' to '9' (48 to 57) minus 48 give 0 to 9, and 'A' to 'F' (65 to 70) minus
                    // 55 give 10 to 15. Lowercase 'a' gives 42 (0x2A), whose low nibble is still
                    // 10, and the mask and byte cast keep only that nibble.
                    if (lowByte <= 57) lowByte -= 48;
                    else lowByte -= 55;
                    String ss = Integer.toHexString(lowByte);

                    lowByte = lowByte << 4;
                    int result = lowByte & 0xF0;
                    int high = lowByte;
                    int num2 = firmwareBytes[firmwareOffset + 1];
                    String strData2 = Integer.toHexString(num2);
                    lowByte = Integer.parseInt(strData2, 16);
                    if (lowByte <= 57) lowByte -= 48;
                    else lowByte -= 55;
                    ss = Integer.toHexString(result);
                    result = lowByte & 0xF;
                    // The two nibbles are joined; for example "3F" gives 0x30 from '3' and 15 from
                    // 'F', which is 0x3F.
                    result = result | high;
                    firmwareOffset += 2;
                    packetCount++;
                    currentPacket[k] = (byte) result;
                    j++;
                    // After every second decoded byte, 12 file bytes are skipped. From offset 29,
                    // the pairs at 29–30 and 31–32 are read and the offset moves to 45. A full
                    // 16-byte packet thus consumes 128 file bytes.
                    if (j == 2) {
                        firmwareOffset = firmwareOffset + 12;
                        j = 0;
                    }
                } catch (Exception e) {
                    Logger.e(logTag, e.getLocalizedMessage());
                    Log.e(logTag, "Ota file is corrupted. Please select a valid image file.");
                    gatt.disconnect();
                    return null;
                }
            }
        }
        // Hex dump of the packet for logging, each byte padded to two digits; for example 0x0A
        // logs as "0a".
        String res = "";
        for (int i = 0; i < currentPacket.length; i++) {
            StringBuilder str = new StringBuilder(Integer.toHexString(currentPacket[i] & 0xFF));
            while (str.length() < 2) {
                str.insert(0, '0');
            }
            res = res + str;
        }
        Log.d(logTag, " DATA BYTES || DATA BYTES || DATA BYTES " + res);
        return currentPacket;
    }

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /* Starts service discovery once connected to the selected device. On disconnection, the failure is reported
         * unless the update was stopped or completed, in which case the stop is reported.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only the address found by the scan starts service discovery; other devices, or a
                // cleared address, are ignored.
                if (address.equals(deviceAddress)) {
                    boolean isDiscover = gatt.discoverServices();

                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped && !otaComplete)
                            otaCallback.onFailure(1013, "Bluetooth Gatt got disconnected");
                        else
                            if (otaCallback != null)
                                otaCallback.onOtaStopped();
                    }
                };
                runInBackground(runnable);
            }
            super.onConnectionStateChange(gatt, status, newState);
        }


        /* Called after each write. Sends the next packet, or writes the completion flag once the whole file
         has been sent.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only writes to the data characteristic drive the transfer; confirmations of the ack
            // write are ignored.
            if (characteristic.getUuid().equals(characteristicUuid)) {
                // A failed write disconnects, and the disconnection is reported as failure 1013.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                } else if (firmwareOffset >= firmwareBytes.length) {
                    byte[] b = new byte[1];
                    b[0] = (byte) 0x01;
                    writeCharacteristic(serviceUuid, ackCharacteristicUuid, b);
                    progressListener.notifyComplete();
                } else {
                    byte[] dataToSend = nextPacket();
                    // A null packet means the file was corrupt and the disconnect is already requested.
                    if (dataToSend == null) {
                        return;
                    }
                    if (useEncryption) {
                        dataToSend = encryptPacket(dataToSend, networkKey);
                    }
                    writeCharacteristic(serviceUuid, characteristicUuid, dataToSend);
                    // Progress is based on the offset after the packet was built; for example
                    // offset 5,029 in a 10,000-byte file gives 50.29. Values reaching 100 are
                    // dropped by notifyProgress.
                    float progress = (firmwareOffset / (float) firmwareBytes.length) * 100;
                    Logger.i(logTag, "FLOAT PROGRESS || FLOAT PROGRESS |} FLOAT PROGRESS " + progress);
                    progressListener.notifyProgress(progress);
                }
            } else if (characteristic.getUuid().equals(ackCharacteristicUuid)) {

            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The static gatt is assigned before nextPacket and writeCharacteristic run,
                // because both use it.
                BleOtaUpdater.gatt = gatt;
                byte[] dataToSend = null;
                // packetCount is still 0 here, so the packet sent first is the header, encrypted
                // like all later packets when required.
                if (useEncryption) {
                    dataToSend = encryptPacket(nextPacket(), networkKey);
                } else {
                    dataToSend = nextPacket();
                }
                progressListener.notifyMessage("success");
                for (int i = 0; i < dataToSend.length; i++) {
                    Logger.v(logTag, "bytes to write OTA" + dataToSend[i] + "");
                }
                writeCharacteristic(serviceUuid, characteristicUuid, dataToSend);
            } else {
                // Failed discovery disconnects, and that is reported through the disconnection
                // handler.
                gatt.disconnect();
            }
            super.onServicesDiscovered(gatt, status);
        }
    };

    /*
    Scans for the specific device (identified by its deviceUUID). After the specific device is identified, its address
    is stored and the connect method is called.
     */
    WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {

        @Override
        public void onScanResult(BluetoothDevice device, boolean connectable, int rssi, byte[] data) {
            // A result matches only if it has manufacturer-specific data, the byte at index 7 is
            // 0x00 or 0x01, and the UUID taken by BleUtilis equals the mesh device's UUID.
            if (MeshValidator.isManufactureSpecificData(data)) {
                if (data[7] == 0x00 || data[7] == 0x01) {
                    String deviceUUid = BleUtilis.getUUID(data);
                    if (deviceUUid.equals(meshDevice.getDeviceUUID())) {
                        // The address must be stored before connect, which checks this field.
                        // Stopping the scan prevents a second match and a second connect.
                        deviceAddress = device.getAddress();
                        deviceFound = true;
                        scanner.stopScan(scanCallback);
                        startTime = System.currentTimeMillis();
                        connect(deviceAddress, true);
                    }
                }
            }
        }

        // Scan failures, stop notices and batch results are ignored; a missing device is reported
        // only through onScanFinished.
        @Override
        public void onScanFailure(int errorCode) {

        }

        @Override
        public void onScanFinished(long scantime) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Without a match within the scan period, failure 903 is reported;
                    // onScanningFinished is sent in either case.
                    if (!deviceFound) {
                        progressListener.notifyFailure(903, "Unable to connect to device. Please put the device in pairing mode.");
                    }
                    if (otaCallback != null)
                        otaCallback.onScanningFinished();
                }
            };
            runInBackground(runnable);
        }

        @Override
        public void onScanStopped(long scantime) {

        }


        @Override
        public void onBatchScanResults(List<ScanResult> wiSeOppBleScanResultList) {

        }
    };

    /**
     * Every call starts a new thread, so callbacks sent close together can reach otaCallback in
     * any order.
     */
    private void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /*
     * AES encryption of the characteristic values to write.
     */

    public byte[] encryptPacket(byte[] dataToWrite, byte[] networkKey2) {
        // Needs a non-null context and a 16-byte key, and only 16-byte packets are accepted. Every
        // other case returns null after logging. The checks are repeated by encryptData.
        if (context != null && networkKey2.length == 16) {
            byte[] encryptedData;
            try {
                if (dataToWrite == null || dataToWrite.length != 16) {
                    encryptedData = null;
                    Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");
                } else {
                    encryptedData = encryptData(dataToWrite, networkKey2);
                }

                return encryptedData;
            } catch (Exception e) {
                Logger.e(logTag, "Something went wrong in AES encryption..." + e);
                return null;
            }
        } else {
            Logger.e(logTag, "Context or network info is null....");
            return null;
        }
    }


    /**
     * This function will encrypt 'unEncrypted' byte array using the AES algorithm .
     *
     * @param unEncrypted   Data to be encrypted (16 byte)
     * @param networkKey2AD Byte of network key to be used(16 byte)
     * @return Byte array containing the encrypted data, or null on failure.
     */
    public byte[] encryptData(byte[] unEncrypted, byte[] networkKey2AD) {
        // A new AesUtility is built from the key for each packet, and its output is returned
        // unchanged; any exception during encryption gives null.
        if (context != null && networkKey2AD.length == 16) {
            byte[] encryptedData;
            try {
                if (unEncrypted == null || unEncrypted.length != 16) {
                    encryptedData = null;
                    Logger.e(logTag, "Invalid data @getEncryptedPacket() ....");
                } else {
                    AesUtility aesUtility = new AesUtility(networkKey2AD);
                    encryptedData = aesUtility.encrypt(unEncrypted);
                    Logger.v(logTag, "un encrypted data length:" + encryptedData.length);
                }
                return encryptedData;
            } catch (Exception e) {
                Logger.e(logTag, "Something went wrong in AES encryption..." + e);
                return null;
            }
        } else {
            Logger.e(logTag, "Context or network info is null....");
            return null;
        }
    }


    /**
     * Receives the progress of the OTA update process.
     */
    protected static interface OtaProgressListener {

        /**
         * This method will notify the update to user about the OTA update
         * progress. This will be called when BluetoothGatt have successfully
         * wrote the particular data to specific characteristic.
         */
        public void notifyProgress(float progress);

        /**
         * This method will notify the user about the failure in Ota Update
         * process.
         */
        public void notifyFailure(int failureCode, String reason);

        /**
         * This method will notify the device's Update process is completed suucessfully.
         */
        public void notifyComplete();

        /**
         * Sends free text to the caller; the implementation above passes it as progress 0 with no
         * elapsed time.
         */
        public void notifyMessage(String message);
    }

}
