/*
 * Pushes a firmware image, held as uppercase hex text, to a mesh device in numbered sessions. A
 * scan looks for an advertisement whose UUID matches the target device. On a match, the next 1024
 * decoded bytes go to WiSeCustomStorePushBleService, behind a 16-byte header carrying the session
 * id and key. Either writeSuccess or a write to the status characteristic then starts a status
 * scan through StatusScanManager; success advances the session id and rescans for the next block,
 * while failure rewinds currentIndex to savedIndex and retries up to three times. A second path
 * writes 16-byte chunks one after another over a direct GATT link, and currentIndex, savedIndex,
 * sessionId and failureCount are shared by all these callbacks.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.ota.DeviceWriteCallback;
import com.evrabex.wiseconnect.ota.WiSeDeviceOtaUpdateCallback;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;

import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OtaUpdateHandler implements DeviceWriteCallback {
    /**
     * Static, so it is shared by every instance; it is set only after a successful service
     * discovery and cleared on disconnect, and the delayed write in writeCharacteristic re-reads
     * it.
     */
    static BluetoothGatt gatt;
    /**
     * Holds the most recently built handler from the Context constructor; the no-argument
     * constructor leaves it as it was.
     */
    public static DeviceWriteCallback instance;
    public int byteInterval = 1;
    public byte[] lastWritten = null;
    /**
     * Sent as three bytes in every header; it only grows after a confirmed session, so a retried
     * block goes out under the same id.
     */
    public long sessionId = 0x01;
    protected Context context;
    WiSeMeshDevice device;
    WiSeDeviceOtaUpdateCallback callback;
    WiSeBleScanner scanner;
    final int chunkSize = 64;
    String logTag = "WiSeDeviceOtaUpdateHandler";
    byte[] firmware;
    /**
     * Character offsets into the image text, with decoding starting at 29; savedIndex marks where
     * the block in flight began so a retry can rewind currentIndex to it.
     */
    int savedIndex = 29, currentIndex = 29,
            writtenCount = 0;
    long startTime;
    /**
     * Reused by every buildHeader call, so each call returns this same array with its contents
     * rewritten.
     */
    byte[] header = new byte[16];
    byte[] chunk;
    String macAddress;
    int deviceType;
    int deviceClass;
    final long scanPeriod = 20000;
    int pendingCount = 0;
    int failureCount = 0;
    /**
     * buildHeader reads indices 0 to 7, so this must hold at least eight bytes before the first
     * session starts.
     */
    byte[] sessionKey;
    boolean extendedMode = false;


    byte[] pendingData = null;
    ArrayList<Integer> pendingIndices = new ArrayList<Integer>();
    WiSeCustomStorePushBleService pushService;

    /**
     * When true, a disconnect neither reconnects nor reports failure but reports onOtaStopped, and
     * a write with no GATT is dropped without a report.
     */
    boolean stopRequested = false;

    /**
     * Only this constructor creates the scanner; the no-argument one leaves context and scanner
     * null.
     */
    public OtaUpdateHandler(Context context) {

        this.context = context;
        scanner = new WiSeBleScanner(this.context);
        instance = this;
    }


    public OtaUpdateHandler() {
    }

    /**
     * Keeps only the low 24 bits of sessionId. On a little-endian platform the low byte goes last,
     * so 0x010203 gives {01, 02, 03}, while a big-endian platform gives {03, 02, 01}. For example,
     * 0x1000001 loses its top byte and becomes {00, 00, 01} on little-endian.
     */
    private static byte[] sessionIdToBytes(long sessionId) {
        byte[] result = new byte[3];
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < 3; i++) {
                result[i] = (byte) (sessionId % 256);
                sessionId /= 256;
            }
        } else {
            for (int i = 2; i >= 0; i--) {
                result[i] = (byte) (sessionId % 256);
                sessionId /= 256;
            }
        }
        return result;
    }


    /**
     * Lays out a leading 0x01, the three session id bytes, the fixed bytes 01 02 00 0A, then
     * sessionKey[0..7]; 1 + 3 + 4 + 8 fills all 16 slots, and the bytes are also logged and
     * appended to the OTA log file as hex.
     */
    protected byte[] buildHeader() {
        int ix = 0;
        byte[] imageVer = extendedMode ? new byte[]{(byte) 0x01, (byte) 0x03}
                : new byte[]{(byte) 0x01, (byte) 0x01};

        header[ix++] = 0x01;
        // 3-byte session id
        byte[] s = sessionIdToBytes(sessionId);
        header[ix++] = s[0];
        header[ix++] = s[1];
        header[ix++] = s[2];
        header[ix++] = 0x01;
        header[ix++] = 0x02;
        header[ix++] = 0x00;
        header[ix++] = 0x0a;
        header[ix++] = sessionKey[0];
        header[ix++] = sessionKey[1];
        header[ix++] = sessionKey[2];
        header[ix++] = sessionKey[3];

        header[ix++] = sessionKey[4];
        header[ix++] = sessionKey[5];
        header[ix++] = sessionKey[6];
        header[ix++] = sessionKey[7];

        Logger.i(logTag, "HEADER DATA ATTACHED :-) :-) :-) :-) ");

        String str = "Header data :";
        for (int i = 0; i < header.length; i++) {
            str += " " + String.format("%02X", header[i]);

            Logger.i(logTag, "HEADER DATA >>>>> : " + i + ":" + header.length + ":::" + header[i] + ":" + Integer.toHexString(header[i]));
        }
        WiSeSdkFileWritter.writeToFile("Store N push OTA Write.txt", str);
        Logger.v(logTag, "sessionID >>> :" + sessionId);
        return header;
    }


    /**
     * Stops this handler's scan and the push service, then always returns 0. pushService stays
     * null until a scan result matches the device; any exception from stopSelf is caught and
     * ignored.
     */
    public int handleDisconnect() {

        Logger.d(logTag, " GATT DISCONNECTED || GATT DISCONNECTED::::::");
        if (scanner != null && scanCallback != null) {
            Logger.d(logTag, " GATT DISCONNECTED || GATT DISCONNECTED::::::" + scanner);
            scanner.stopScan(scanCallback);
        }


        try {
            pushService.stopSelf();


        } catch (Exception e) {

        }


        return 0;
    }


    /**
     * Sets the value at once but sends it 20 ms later on a Timer thread, which re-reads the static
     * gatt so a link cleared in the meantime skips the write. The service and characteristic must
     * exist on the connected device.
     */
    protected void writeCharacteristic(UUID service, UUID characteristic, byte[] data) {

        if (gatt != null) {

            BluetoothGattService mService = gatt.getService(service);
            BluetoothGattCharacteristic mCharcter = null;
            mCharcter = mService.getCharacteristic(characteristic);
            mCharcter.setValue(data);

            Timer t = new Timer();
            final BluetoothGattCharacteristic chr = mCharcter;
            t.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               BluetoothGatt g = gatt;
                               if (g != null) {
                                   g.writeCharacteristic(chr);
                               }
                           }
                       },
                    20);

            Logger.v(logTag, "writing......writing");


            // Recorded when the write is scheduled, not when the device acknowledges it.
            lastWritten = data;

        } else {
            // With no GATT, code 1013 is reported on a new thread unless a stop was requested.
            if (!stopRequested) {
                runInBackground(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(1013,
                                    "Bluetooth Gatt got disconnected");
                        }
                    }
                });
            }
        }
    }


    /**
     * Decodes up to 16 bytes from the text at currentIndex, two characters per byte: '3' (51, at
     * most 57) gives 3 and 'F' (70) gives 70 - 55 = 15, so "3F" becomes 0x3F. After every second
     * byte twelve characters are skipped, so each byte pair consumes 16 characters and a full
     * chunk advances currentIndex by 128. If the text runs out first, the remaining chunk bytes
     * stay zero.
     */
    protected byte[] readNextChunk() {

        // A new array on each call, so a chunk already copied into a session array or queued for a
        // write is not changed later.
        chunk = new byte[16];

        // pCount is local, so the two-byte grouping restarts with each chunk; 16 is even, so the
        // grouping stays in step with the text across calls.
        int count = 0, pCount = 0;
        byte answer = 0x00;


        // Each output byte is built from two ASCII hex characters of the image
        for (int i = 0; i < (16) && currentIndex < firmware.length; i++) {
            // A character of 0x80 or above is negative here, toHexString then gives eight digits
            // and parseInt throws; that case, or reading one past the end at currentIndex + 1,
            // ends in the catch below.
            String s = Integer.toHexString((int) firmware[currentIndex]);
            try {
                count = Integer.parseInt(s, 16);
                answer = (byte) (((count <= 57)
                        ? ((count - 48) << 4)
                        : ((count - 55) << 4)) & 0xF0);

                int count2 = Integer.parseInt(Integer.toHexString((int) firmware[currentIndex + 1]), 16);


                answer += ((count2 <= 57)
                        ? (count2 - 48)
                        : (count2 - 55)) & 0x0F;
                currentIndex += 2;
                writtenCount++;
                chunk[i] = answer;
                pCount++;
                if (pCount == 2) {
                    currentIndex += 12;

                    pCount = 0;
                }


            } catch (Exception e) {
                Logger.e(logTag, "Ota file is corrupted. Please select a valid image file.");
                handleDisconnect();
            }
        }


        // Builds a hex dump for the debug log only; it does not change the returned bytes.
        String ss = "";
        for (int j = 0; j < chunk.length; j++) {
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.toHexString(chunk[j] & 0xff));
            if (sb.length() < 2) sb.insert(0, '0');
            String st = sb.toString();

            ss += st;
        }
        Logger.d(logTag, " DATA BYTES || DATA BYTES || DATA BYTES " + ss);


        return chunk;
    }


    /**
     * When the whole text has been consumed, the counters reset and completion is reported.
     * Otherwise a status scan checks the block, and operationCallback decides between the next
     * session and a retry.
     */
    @Override
    public void writeSuccess(byte[] b) {
        if (currentIndex >= firmware.length) {
            byteInterval = 1;
            writtenCount = 0;


            eventDispatcher.onOtaComplete();
        } else {
            Logger.e(logTag, "BYTE INTERVAL ?D? >>>> " + byteInterval + "::" + writtenCount +
                    ":");

            byteInterval = 1;
            new StatusScanManager<>(context)
                    .startScan(device, operationCallback, 0);


        }
    }

    @Override
    public void writeLastSuccess(BluetoothGatt gatt) {
    }

    /**
     * The first three failures take failureCount from 0 to 3, each rewinding currentIndex to
     * savedIndex and rescanning, so the same block and session id are sent again; the fourth
     * failure reports 1013.
     */
    @Override
    public void writeFailed() {


        if (failureCount < 3) {

            failureCount++;
            scanner.setScanPeriod(scanPeriod);

            runInBackground(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onScanningStarted();
                    }
                }
            });


            byteInterval = 1;
            currentIndex = savedIndex;
            scanner.startScan(scanCallback);
        }
        else {
            Logger.e(logTag,
                    "DEVICE UNEXPECTEDLY DISCONNECTED....DEVICE UNEXPECTEDLY DISCONNECTED....DEVICE UNEXPECTEDLY DISCONNECTED....");
            eventDispatcher.onOtaError(1013, "Ota session failed");
        }


    }

    @Override
    public void writeFailedForNullCharacter(BluetoothGatt gatt) {
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {

        // Set on the first match and never reset, so onScanFinished reports 903 only while no scan
        // of this handler has matched.
        boolean found = false;

        @Override
        public void onScanStopped(long scanStartTime) {
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isLLDevice, int sAdvertisementType, byte[] scanRecord) {

            // Index 30 is read below, so records of 30 bytes or fewer are ignored.
            if (scanRecord == null || scanRecord.length <= 30)
                return;

            deviceType = scanRecord[5];
            deviceClass = scanRecord[6];
            Logger.d(logTag, "OTA update scan call back...." + deviceType + ":" + scanRecord[7] + "   deviceID:::" +
                    scanRecord[28]);
            if (deviceType != 1)
                return;

            // The mask makes the signed byte compare as 151 (0x97) rather than -105.
            if ((deviceClass & 0xFF) != 0x97)
                return;


            if ((scanRecord[7] != 0x00) && (scanRecord[7] != 0x01))
                return;


            byte deviceID = scanRecord[30];

            for (int i = 0; i < scanRecord.length; i++) {
                Logger.v(logTag, "OTA scanResult:" + i + ":" + scanRecord[i]);
            }

            // The device is matched by the UUID parsed from the record; the MAC address is taken
            // from the result, not compared.
            if (device.getDeviceUUID().equals(extractDeviceUuid(scanRecord))) {
                macAddress = bluetoothDevice.getAddress();
                found = true;
                scanner.stopScan(scanCallback);


                startTime = System.currentTimeMillis();

                // Only this object's class is used to build the intent; the instance is kept so
                // handleDisconnect can call stopSelf on it.
                pushService = new WiSeCustomStorePushBleService();


                Intent intent = new Intent(context, pushService.getClass());
                Logger.i(logTag, "STORE N PUSH : Session Started with Session ID >> " + sessionId);


                // Remembers where this block starts so writeFailed and onFailure can rewind to it.
                savedIndex = currentIndex;


                // 16-byte header followed by 64 chunks of 16 bytes
                byte[] dataArray = new byte[1040];
                WiSeSdkFileWritter.writeToFile("Store N push OTA Write.txt", "SESSION ID :" + sessionId + " CURRENT INDEX : " + currentIndex);


                int index = 0;
                byte[] headerArray = buildHeader();
                for (int i = 0; i < headerArray.length; i++) {
                    dataArray[index++] = headerArray[i];
                }

                // Each of the 64 reads advances currentIndex by 128 characters, so a full block
                // moves it by 8192; starting from 29, the next block begins at 8221.
                for (int i = 0; i < 64; i++) {
                    byte[] array = readNextChunk();
                    for (int j = 0; j < array.length; j++) {
                        dataArray[index++] = array[j];
                    }
                }

                intent.putExtra("dataArray", dataArray);
                // True when this block reaches the end of the image text.
                intent.putExtra("lastChunkWrite", (currentIndex >= firmware.length));

                intent.putExtra("macAddress", bluetoothDevice.getAddress());


                // Percent of the text consumed: currentIndex 8221 of 20000 characters gives about
                // 41.1.
                float progress = ((float) ((float) currentIndex / (float) firmware.length)) * 100;
                eventDispatcher.onOtaProgress(progress);

                // The bytes reach the service only through the intent extras; progress has already
                // been posted.
                context.startService(intent);
            }
        }


        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        // Runs on a new thread, reporting 903 when nothing matched and then onScanningFinished.
        @Override
        public void onScanFinished(long scanStartTime) {


            Runnable task = new Runnable() {
                public void run() {
                    if (!found)
                        eventDispatcher.onOtaError(903,
                                "Unable to connect to device. Please put the device in pairing mode.");
                    if (callback != null) {
                        callback.onScanningFinished();
                    }

                }
            };
            runInBackground(task);
        }


        @Override
        public void onScanFailure(int errorCode) {

        }
    };

    private String extractDeviceUuid(byte[] scanRecord) {
        return BleUtilis.getUUID(scanRecord);
    }

    /**
     * Internal hooks that turn steps of the session flow into calls on the caller's callback.
     */
    protected interface OtaEvents {
        void onOtaComplete();

        void onOtaProgress(float progress);

        void onOtaError(int errorCode, String message);

        void onOtaMessage(String message);
    }

    /**
     * Each method hands its callback call to a new thread, so separate reports are not guaranteed
     * to arrive in the order they were made.
     */
    OtaEvents eventDispatcher = new OtaEvents() {
        public void onOtaComplete() {
            Runnable task = new Runnable() {
                public void run() {
                    if (callback != null) {
                        // Always reports 100, whatever progress value was last sent.
                        callback.onOtaUpdateComplete(100);
                    }
                }
            };
            runInBackground(task);
        }

        public void onOtaProgress(final float progress) {

            // Values of 100 or more are dropped; completion is reported only through
            // onOtaComplete.
            if (progress < 100) {

                // Elapsed time since this block's device was found, as HH:MM:SS. For example,
                // 3,725,000 ms is 1 hour, and the 125,000 ms left is 2 minutes and 5 seconds,
                // giving 01:02:05.
                final long mills = System.currentTimeMillis() - startTime;
                long seconds = mills / 1000;
                NumberFormat formatter = new DecimalFormat("00");
                String hourString = formatter.format(TimeUnit.MILLISECONDS.toHours(mills));
                long millsAfterHours = mills - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(mills));
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millsAfterHours);
                String minString = formatter.format(minutes);
                long millsLeft = millsAfterHours - TimeUnit.MINUTES.toMillis(minutes);
                String secondString = formatter.format(TimeUnit.MILLISECONDS.toSeconds(millsLeft));
                final String time = String.format("%s:%s:%s", hourString, minString, secondString);
                Runnable task = new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(progress, time, null);
                        }
                    }
                };
                runInBackground(task);
            }


        }

        public void onOtaError(final int errorCode, final String error) {
            Runnable task = new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onFailure(errorCode, error);
                    }
                }
            };
            runInBackground(task);
        }

        public void onOtaMessage(final String message) {

            Logger.i(logTag, "PROGRESS MESSAGE " + message);
            Runnable task = new Runnable() {
                public void run() {
                    if (callback != null) {
                        // Reuses onProgress with zero progress and a null time, carrying only the
                        // message.
                        callback.onProgress(0, null, message);
                    }
                }
            };
            runInBackground(task);
        }
    };


    /**
     * Receives the result of the status scan started after each block.
     */
    WiSeDeviceOperationCallBack operationCallback = new WiSeDeviceOperationCallBack() {

        @Override
        public void onSuccess(WiSeMeshDevice meshDevice, long requestId) {


            float progress = ((float) ((float) currentIndex / (float) firmware.length)) * 100;
            eventDispatcher.onOtaProgress(progress);


            Logger.v(logTag, "STORE N PUSH : Session Success of Session ID >> " + sessionId);
            sessionId += 1;
            writtenCount = 0;
            // A confirmed block clears the retry count, so every block gets its own three retries.
            failureCount = 0;
            scanner.setScanPeriod(scanPeriod);
            runInBackground(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onScanningStarted();
                    }
                }
            });

            // The next block starts when the device is seen again; savedIndex is then taken from
            // where this block left currentIndex.
            scanner.startScan(scanCallback);
        }

        @Override
        public void onFailure(WiSeMeshDevice meshDevice, int errorCode) {


            // Once three retries are used up, the failure is logged and reported to the callback.
            if (failureCount < 3) {

                float progress = ((float) ((float) currentIndex / (float) firmware.length)) * 100;
                eventDispatcher.onOtaProgress(progress);

                Logger.e(logTag, "STORE N PUSH : Session Failed of Session ID >> " + sessionId);
                failureCount++;
                scanner.setScanPeriod(scanPeriod);

                runInBackground(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onScanningStarted();
                        }
                    }
                });


                byteInterval = 1;
                // Rewinding makes readNextChunk produce the same bytes again for the retried
                // block.
                currentIndex = savedIndex;
                scanner.startScan(scanCallback);

            } else {

                Logger.e(logTag, "WRITE STATUS FAIL....WRITE STATUS FAIL....WRITE STATUS FAIL....");
                eventDispatcher.onOtaError(errorCode, "Ota session failed");

            }
        }


        @Override
        public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long l, int i) {
            return new byte[0];
        }
    };


    /*************************** Regular GATT call backs **************************/
    private UUID dataCharacteristicUuid = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");

    private UUID statusCharacteristicUuid = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    /**
     * A write to the data characteristic carries chunks, and a completed write to the status
     * characteristic ends the GATT path and starts a status scan.
     */
    private UUID serviceUuid = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");

    /**
     * Direct GATT path: service discovery writes the first chunk, and each completed data write
     * sends the next.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice bluetoothDevice = gatt.getDevice();

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Chunks are written only after discovery succeeds, in onServicesDiscovered.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // Unless a stop was requested, a new connection attempt starts before the old
                // handle is cleared and closed.
                if (!stopRequested) {
                    // Unless a stop was requested, a new connection attempt starts with the same
                    // callback, so discovery restarts the chunk chain from the current
                    // currentIndex.
                    bluetoothDevice.connectGatt(context, false, gattCallback);
                }
                // Clearing the static handle makes any write still waiting on its timer skip.
                OtaUpdateHandler.gatt = null;
                if (gatt != null) {
                    gatt.close();
                    gatt = null;
                }


                // Reports 1013 after an unexpected drop, or onOtaStopped when a stop was
                // requested.
                Runnable task = new Runnable() {
                    public void run() {
                        if (!stopRequested) {
                            if (callback != null) {
                                callback.onFailure(1013,
                                        "Bluetooth Gatt got disconnected");
                            }
                        } else {
                            if (callback != null) {
                                callback.onOtaStopped();
                            }
                        }
                    }
                };
                runInBackground(task);
            }


            super.onConnectionStateChange(gatt, status, newState);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


            // Each completed data write schedules the next 16 bytes until currentIndex reaches the
            // end of the text.
            if (characteristic.getUuid().equals(dataCharacteristicUuid)) {

                if (currentIndex >= firmware.length)
                    eventDispatcher.onOtaComplete();
                else
                    writeCharacteristic(serviceUuid, dataCharacteristicUuid, readNextChunk());

            } else if (characteristic.getUuid().equals(statusCharacteristicUuid)) {

                // Stops the scan and push service, then uses the same status scan as writeSuccess
                // to decide what follows.
                handleDisconnect();

                new StatusScanManager<>(context).startScan(device, operationCallback, 0);

            }

            super.onCharacteristicWrite(gatt, characteristic, status);

        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery publishes the handle to the static field; until then
            // writeCharacteristic sees no GATT.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                OtaUpdateHandler.gatt = gatt;

                byte[] bytesToWrite = null;

                bytesToWrite = readNextChunk();

                // Posted before the first write as a progress message with value zero.
                eventDispatcher.onOtaMessage("success");
                for (int i = 0; i < bytesToWrite.length; i++) {
                    Logger.v(logTag, "bytes to write OTA" + bytesToWrite[i]);
                }

                writeCharacteristic(serviceUuid,
                        dataCharacteristicUuid,
                        bytesToWrite);

            }

            super.onServicesDiscovered(gatt, status);
        }


    };
}
