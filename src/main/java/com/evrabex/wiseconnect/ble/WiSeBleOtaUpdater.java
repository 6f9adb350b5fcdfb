/*
 * Updates a mesh device's firmware over Bluetooth LE. startOta reads the whole file and starts a
 * scan, and the first advertisement whose UUID matches the device triggers a connection. Service
 * discovery then sends the first 16-byte chunk, AES-encrypted with the network key while
 * encryptionEnabled is set, to the data characteristic. Each acknowledged write sends the next
 * chunk, and once the file is used up a single byte 1 goes to the control characteristic.
 * Progress, completion and errors become Handler messages on the main looper, which forward them
 * to WiSeDeviceOtaUpdateCallback. The steps share bytesSent, the static activeGatt, and the flags
 * found, otaComplete and disconnectedByUser.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Use this class to do the OTA update for BLE.
 */
public class WiSeBleOtaUpdater {

    protected Context context;
    File firmwareFile;
    byte[] firmwareData;
    BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    WiSeBleScanner bleScanner;
    WiSeMeshDevice meshDevice;
    byte[] chunkBuffer;
    /**
     * Counts chunk writes that were queued after an acknowledgement. It is only logged and is
     * never reset by startOta.
     */
    int writeCounter = 0;
    int writeCount = 0;
    /**
     * Read cursor into firmwareData. nextPacketChunk advances it, and onCharacteristicWrite
     * compares it with the file length to choose between sending another chunk and the final
     * control write.
     */
    int bytesSent = 0;
    int pendingWrites = 0;
    /**
     * Static, so every instance shares the GATT stored by the latest successful service discovery,
     * and disconnectGatt acts on that one.
     */
    static BluetoothGatt activeGatt;
    WiSeDeviceOtaUpdateCallback updateCallback;
    final int defaultStatus = 0;
    String deviceAddress;
    final long scanPeriodMillis = 20000;
    String nodeFirmwareVersion = "2.1.0";
    String sensorFirmwareVersion = "2.1.0";
    boolean encryptionEnabled = false;
    long scanStartTime;
    int deviceId = 0;
    byte[] deviceIdBytes;
    BluetoothGattCharacteristic writeCharacteristic = null;
    byte[] networkKey = null;
    /**
     * Set by disconnectGatt. While true, a disconnect neither reconnects nor reports failure, and
     * a write with no GATT reports nothing.
     */
    boolean disconnectedByUser = false;
    /**
     * Set once the control write is queued. It stops the disconnect handler from reconnecting or
     * reporting 1013 after a finished update.
     */
    boolean otaComplete ;
    /**
     * Tells onScanFinished whether a matching advertisement arrived before the scan ended without
     * one (failure 903).
     */
    boolean found = false;
    /**
     * Counts reconnects after unexpected disconnects. It is cleared only on the failure paths, so
     * an earlier OTA's count carries over into the next one.
     */
    int reconnectAttempts;
    /**
     * Counts resends of a rejected data write, and is cleared after any successful write.
     */
    int writeRetries;



    private final UUID uuidDataChar = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    private final UUID uuidControlChar = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    private final UUID uuidAltDataChar = UUID.fromString("e3e3e3e3-e3e3-e3e3-e3e3-e3e3e3e3e3e3");
    private final UUID uuidServiceId = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");

    private UUID dataCharUuid = uuidDataChar;
    private UUID controlCharUuid = uuidControlChar;
    private UUID serviceUuid = uuidServiceId;

    String logTag = "WiSeDeviceTlinkOtaHandler";

    /**
     * All three UUIDs start at the e0/e1/e2 defaults. setCharacteristicMode or a connect with
     * autoConnect false can change them.
     */
    public WiSeBleOtaUpdater(Context context){
        this.context = context;
        serviceUuid = uuidServiceId;
        controlCharUuid = uuidControlChar;
        dataCharUuid = uuidDataChar;
    }


    /**
     * Mode 1 selects the alternate data characteristic, and any other value restores the default
     * one. Service and control UUIDs are reset either way. It must run before startOta to affect
     * the writes.
     */
    public void setCharacteristicMode(int mode){
        if(mode == 1){
            dataCharUuid = uuidAltDataChar;
        }
        else{
            dataCharUuid = uuidDataChar;
        }
        serviceUuid = uuidServiceId;
        controlCharUuid = uuidControlChar;
    }



    /**
     * Returns 0 once scanning starts, or 534 for an empty file; everything later is reported
     * through updateCallback. Counters and flags are reset here except reconnectAttempts
     * and writeCounter.
     */
    public int startOta(File firmwarePath, WiSeMeshDevice meshDevice, WiSeDeviceOtaUpdateCallback updateCallback){

        bytesSent = 0;
        disconnectedByUser = false;
        otaComplete = false;
        found = false;
        writeRetries = 0;
        this.meshDevice = meshDevice;
        this.updateCallback = updateCallback;
        this.firmwareFile = firmwarePath;
        // readFileBytes returns an empty array on IOException, so a read failure and an empty file
        // both lead to the 534 return below.
        firmwareData = readFileBytes(firmwareFile);
        networkKey = this.meshDevice.getNetworkInfo().getNetworkKey();

        // The device type picks which reference version the device's current firmware is compared
        // with.
        boolean isSensor = WiSeDeviceType.isSensor(this.meshDevice.getDeviceType());
        String currentVersion = this.meshDevice.getDeviceFirmwareVersion();

        if(!isSensor) {
            if(MeshBaseValidator.isNewFirmWare(nodeFirmwareVersion, currentVersion))
                encryptionEnabled = true;
        }else {
            if(MeshBaseValidator.isNewFirmWare(sensorFirmwareVersion, currentVersion))
                encryptionEnabled = true;
        }

        // Encryption is used regardless of the firmware version
        encryptionEnabled =true;


        if(firmwareData.length == 0){
            Logger.e(logTag, "IMPORTANT : File for Ota update should not be null");
            return 534;
        }
        else{
            deviceId = this.meshDevice.getDeviceId();
            deviceIdBytes = new byte[1];
            // A device id above 127 wraps to a negative byte in this single-byte form.
            deviceIdBytes[0] = (byte) this.meshDevice.getDeviceId();


            bleScanner = new WiSeBleScanner(context);

            // The scan stops after 20 seconds unless a match stops it first.
            bleScanner.setScanPeriod(scanPeriodMillis);
            // This status reaches the caller through the Handler as an onProgress call. Because it
            // is queued before message 0, it arrives before onScanningStarted.
            progressListener.onStatusMessage("Please wait.. Scanning for Wise Device");


            OtaMessage otaMessage = new OtaMessage();
            Message message = uiHandler.obtainMessage(0);
            message.obj = otaMessage;

            uiHandler.sendMessage(message);

            bleScanner.startScan(scanCallback);
            return 0;
        }
    }



    protected byte[] readFileBytes(File firmwareFile){
        // The file length is cast to int, so the whole file must fit in one array.
        int size = (int) firmwareFile.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(firmwareFile));
            // A single read call fills the buffer. On IOException an empty array is returned.
            buf.read(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return bytes;
    }


    /**
     * This OTA flow is meant for one device at a time.
     */

    private class OtaMessage{
        /**
         * Each message kind fills only some fields. Progress uses progress and statusText, failure
         * uses errorCode and errorMessage, and the others carry an empty object.
         */
        float progress;
        int errorCode;
        String errorMessage;
        String statusText;
    }

    /**
     * This interface is meant for communication with the external callback object passed in ota method.
     */
    protected interface OtaProgressListener{
        public void onUpdateComplete();
        public void onProgressChanged(float percentage);
        public void onFailure(int errorCode, String logMessage);
        public void onStatusMessage(String statusMessage);
    }

    /**
     * Turns SDK events into Handler messages so that updateCallback always runs on the main
     * thread: 0 scan started, 1 scan finished, 2 failure, 3 complete, 4 progress.
     */
    OtaProgressListener progressListener = new OtaProgressListener() {

        @Override
        public void onUpdateComplete() {

            // Set before the message is posted, so a disconnect that races the completion report
            // is already ignored.
            otaComplete = true;

            OtaMessage otaMessage = new OtaMessage();
            Message message = uiHandler.obtainMessage(3);
            message.obj = otaMessage;
            uiHandler.sendMessage(message);
        }


        @Override
        public void onStatusMessage(String statusMessage) {
            Logger.i(logTag, "PROGRESS MESSAGE "+statusMessage);
            OtaMessage otaMessage = new OtaMessage();
            otaMessage.statusText = statusMessage;
            Message message = uiHandler.obtainMessage(4);
            message.obj = otaMessage;
            uiHandler.sendMessage(message);

        }


        @Override
        public void onProgressChanged(float percentage) {
            // A value of 100 is never forwarded. Completion is reported only through
            // onUpdateComplete.
            if( percentage < 100f ){
                // Elapsed time is measured from the moment the matching device was found, not from
                // the start of scanning. For example, 3,725,000 ms gives hours 1, leaving 125,000
                // ms, then minutes 2, leaving 5,000 ms, then seconds 5, formatted as "01:02:05".
                long timeExactMs = System.currentTimeMillis() - scanStartTime;
                long elapsedLong = timeExactMs/1000;

                NumberFormat formatter = new DecimalFormat("00");
                String hours = formatter.format( TimeUnit.MILLISECONDS.toHours(timeExactMs));
                timeExactMs = timeExactMs - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(timeExactMs));

                long mins = TimeUnit.MILLISECONDS.toMinutes(timeExactMs);

                String mins_str = formatter.format(mins);
                timeExactMs = timeExactMs - TimeUnit.MINUTES.toMillis(mins);
                String sec_str = formatter.format(TimeUnit.MILLISECONDS.toSeconds(timeExactMs));

                String output = hours + ":" + mins_str + ":" + sec_str;

                OtaMessage otaMessage = new OtaMessage();
                otaMessage.progress = percentage;
                otaMessage.statusText = output;
                Message message = uiHandler.obtainMessage(4);
                message.obj = otaMessage;
                uiHandler.sendMessage(message);
            }

        }

        @Override
        public void onFailure(int errorCode, String logMessage) {
            OtaMessage otaMessage = new OtaMessage();
            otaMessage.errorCode = errorCode;
            otaMessage.errorMessage = logMessage;
            Message message = uiHandler.obtainMessage(2);
            message.obj = otaMessage;
            uiHandler.sendMessage(message);

        }


    };

    /**
     * Runs on the main looper. Any message code other than 0, 1, 3 and 4 is treated as a failure.
     * A progress message without an OtaMessage reports -1, and a failure without one reports -1
     * with an empty message.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object data = msg.obj;

            switch (msg.what){

                case 0:
                    if(updateCallback != null){
                        updateCallback.onScanningStarted();
                    }
                    break;
                case 1:
                    if(updateCallback != null){
                        updateCallback.onScanningFinished();
                    }
                    break;
                case 4:
                    float progress = -1f;
                    String message = "";
                    // A null obj fails instanceof anyway, so the null check adds nothing beyond
                    // clarity.
                    if(data != null && data instanceof OtaMessage){
                        progress = ((OtaMessage) msg.obj).progress;
                        message = ((OtaMessage) msg.obj).statusText;
                    }
                    if(updateCallback != null){
                        updateCallback.onProgress(progress, message, null);
                    }
                    break;
                case 3:
                    if(updateCallback != null){
                        updateCallback.onOtaUpdateComplete(100f);
                    }
                    break;
                default:
                    int errorCode = -1;
                    String errorMessage = "";
                    if(data != null && data instanceof OtaMessage){
                        errorCode = ((OtaMessage) msg.obj).errorCode;
                        errorMessage = ((OtaMessage) msg.obj).errorMessage;
                    }
                    if(updateCallback != null){
                        updateCallback.onFailure(errorCode, errorMessage);
                    }
                    break;
            }
            return false;
        }
    });

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            final BluetoothDevice device = gatt.getDevice();



            // Service discovery runs on a new thread and only for the address chosen by the scan.
            // Clearing deviceAddress, as forceStopOta2 does, stops a late connection from going
            // on.
            if( newState == BluetoothProfile.STATE_CONNECTED){
                Logger.i(logTag, "onConnectionStateChange(): Device connected...device connected....");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(device.getAddress().equals(deviceAddress)){
                            gatt.discoverServices();
                        }
                    }
                }).start();
            }
            else if( newState == BluetoothProfile.STATE_DISCONNECTED){

                Logger.e(logTag, "onConnectionStateChange(): Device  disconnected...device disconnected....");

                // An unexpected disconnect is retried twice, each time after a 2-second sleep on
                // the callback thread. The third disconnect reports 1013, and if Bluetooth is off
                // it reports 1000 at once. Both failure paths clear the counter.
                if (!disconnectedByUser) {
                    if(!otaComplete){
                        if (reconnectAttempts < 2) {
                            if(BleUtilis.isBluetoothEnabled()) {
                                reconnectAttempts = reconnectAttempts + 1;
                                Logger.d(logTag, "Retrying connection....retrying connection.... : " + reconnectAttempts + "...to the device : " + deviceAddress);
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                connect(deviceAddress, true);
                            }else {
                                reconnectAttempts = 0;
                                OtaMessage otaMessage = new OtaMessage();
                                otaMessage.errorCode = 1000;
                                otaMessage.errorMessage = "Please enable Bluetooth, and retry performed operation.";
                                Message message = uiHandler.obtainMessage(2);
                                message.obj = otaMessage;
                                uiHandler.sendMessage(message);

                            }
                        } else {
                            reconnectAttempts = 0;
                            OtaMessage otaMessage = new OtaMessage();
                            otaMessage.errorCode = 1013;
                            otaMessage.errorMessage = "Bluetooth Gatt got disconnected";
                            Message message = uiHandler.obtainMessage(2);
                            message.obj = otaMessage;
                            uiHandler.sendMessage(message);
                        }
                    }

                }
            }

            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // Writes are chained: each acknowledged data write queues the next one, so only one
            // chunk is in flight at a time. Acknowledgements of the control write do nothing.
            if(characteristic.getUuid().equals(dataCharUuid)){

                // A write acknowledged with a non-success status sends the same chunk again, up
                // to three times; after that the OTA is stopped and failure 1013 is reported.
                if(status != BluetoothGatt.GATT_SUCCESS){
                    if(writeRetries < 3){
                        writeRetries++;
                        // This resends the characteristic's current value, which is the chunk that
                        // was just rejected, so bytesSent does not move.
                        writeToCharacteristic(serviceUuid, dataCharUuid, characteristic.getValue());
                    }
                    else{
                        writeRetries = 0;
                        forceStopOta2();
                        progressListener.onFailure(1013, "Bluetooth Gatt got disconnected");
                    }
                }
                else if(bytesSent < firmwareData.length){
                    writeRetries = 0;
                    byte[] data = null;
                    if(encryptionEnabled){
                        byte[] nextChunkWithPadding = nextPacketChunk();
                        data = encryptPacketWithPadding(nextChunkWithPadding, networkKey);
                    }
                    else{
                        data = nextPacketChunk();
                    }

                    if(writeToCharacteristic(serviceUuid, dataCharUuid, data)){
                        // bytesSent has already moved past the chunk just queued. With a 1000-byte
                        // file, the second chunk brings it to 32 and the progress to 3.2.
                        float progress = ((float)bytesSent / (float)firmwareData.length) * 100;

                        writeCounter ++ ;
                        Logger.i(logTag,"Characteristic used : "+dataCharUuid.toString());
                        String printer = "FLOAT PROGRESS || FLOAT PROGRESS |} FLOAT PROGRESS " + progress+"Counter::" + writeCounter+"Write Status"+status;
                        Logger.i(logTag,"FLOAT PROGRESS || FLOAT PROGRESS |} FLOAT PROGRESS " + progress+"Counter::" + writeCounter+"Write Status"+status);
                        WiSeSdkFileWritter.writeToFile(printer);
                        progressListener.onProgressChanged(progress);
                    }

                }
                else{
                    // All data sent: signal completion on the control characteristic
                    byte[] data = new byte[]{1};
                    if(writeToCharacteristic(serviceUuid, controlCharUuid, data)){
                        progressListener.onUpdateComplete();
                    }
                }
            }
            else if(characteristic.getUuid().equals(controlCharUuid)){
            }
            super.onCharacteristicWrite(gatt, characteristic, status);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The first chunk is sent here, and onCharacteristicWrite sends every later one. A
            // failed discovery disconnects, which leads into the reconnect handling in
            // onConnectionStateChange.
            if(status == BluetoothGatt.GATT_SUCCESS){
                activeGatt = gatt;

                // The return value is not used.
                meshDevice.getDeviceHardwareVersion();

                progressListener.onStatusMessage("success");

                byte[] data = null;

                if(encryptionEnabled){
                    byte[] nextChunkWithPadding = nextPacketChunk();
                    data = encryptPacketWithPadding(nextChunkWithPadding, networkKey);
                }
                else{
                    data = nextPacketChunk();
                }

                writeToCharacteristic(serviceUuid, dataCharUuid, data);
            }
            else{
                gatt.disconnect();
            }
            super.onServicesDiscovered(gatt, status);
        }
    };


    WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {

        @Override
        public void onScanStopped(long restingSeconds) {

        }

        @Override
        public void onScanFailure(int errorCode) {

        }

        // A match needs manufacturer-specific data, a byte at index 7 equal to 0 or 1, and an
        // advertised UUID equal to the mesh device's UUID.
        @Override
        public void onScanResult(BluetoothDevice device, boolean encryptionEnabled,  int status, byte[] advertisingData) {

            //Validate advertisement data and match with current device id.
            if( MeshValidator.isManufactureSpecificData(advertisingData) &&
                    ( advertisingData[7] == 0 ||
                            advertisingData[7] == 1 ))
            {
                if( BleUtilis.getUUID(advertisingData).equals(meshDevice.getDeviceUUID()) )
                {

                    deviceAddress = device.getAddress();
                    found = true;
                    // The scan stops at the first match. found is cleared when the next OTA starts.
                    bleScanner.stopScan(scanCallback);
                    // Sets the baseline for the elapsed time shown in progress messages.
                    scanStartTime = System.currentTimeMillis();
                    connect(deviceAddress, true);

                }

            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFinished(long elapsedTimeMillis) {

            if(!found){
                progressListener.onFailure(903, "Unable to connect to device. Please put the device in pairing mode.");
            }
            OtaMessage otaMessage = new OtaMessage();
            Message message = uiHandler.obtainMessage(1);
            message.obj = otaMessage;
            uiHandler.sendMessage(message);

        }
    };


    /**
     * Returns true once the connection thread has started, not when the link is up. The result of
     * the attempt arrives through gattCallback.
     */
    protected boolean connect(String deviceAddress, boolean autoConnect){

        // When not retrying, switch to the TLINK service and characteristic UUIDs
        if (!autoConnect)
        {
            dataCharUuid = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
            controlCharUuid = UUID.fromString("0000fffe-0000-1000-8000-00805f9b34fb");
            serviceUuid = UUID.fromString("0000feb6-0000-1000-8000-00805f9b34fb");
        }


        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The parameter shadows the field. The address is resolved from the parameter, while the
        // null check below tests the field that the scan set and forceStopOta2 clears.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);


        if(this.deviceAddress == null){

            progressListener.onFailure(902, "Unable to connect to device. Connectible device not found.");
            Logger.e(logTag, "Unable to connect to device. Connectible device not found.");
            return false;
        }

        if(bluetoothAdapter != null ){
            if(this.deviceAddress != null){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The connection is made off the calling thread, and every GATT event goes
                        // to gattCallback.
                        WiSeBleDeviceConnectUtility.connectToDevice(context, device, gattCallback);
                    }
                }).start();


            }else{

                Logger.e(logTag, "Unspecified device address or not valid address.");
                return false;
            }
        }else{

            Logger.e(logTag, "Bluetoooth Adapter is not initialised.");
            return false;
        }

        return true;
    }


    /**
     * Does nothing, and leaves disconnectedByUser false, when no service discovery has succeeded
     * yet. It always returns 0.
     */
    public int disconnectGatt() {

        if (activeGatt != null) {
            activeGatt.disconnect();
            disconnectedByUser = true;
        }

        return 0;
    }




    /**
     * Stops a running scan and clears deviceAddress, so a pending connection will not discover
     * services and a later connect fails with 902. It then disconnects the shared GATT as a user
     * disconnect.
     */
    public int forceStopOta2(){

        if(bleScanner != null && scanCallback != null){
            Logger.d(logTag, "forceStopOta() : Scan stopped....Scan stopped...");
            bleScanner.stopScan(scanCallback);
            deviceAddress = null;

        }
        disconnectGatt();

        return 0;
    }

    protected boolean writeToCharacteristic(UUID serviceId, UUID characteristicId, byte[] data) {
        // With Bluetooth off, the OTA is stopped and failure 1000 is reported. reconnectAttempts
        // is cleared so the next OTA starts fresh.
        if (!BleUtilis.isBluetoothEnabled()) {
            Logger.d(logTag, "Ble disabled..forcefully closing the ota...");
            forceStopOta2();
            reconnectAttempts = 0;
            OtaMessage otaMessage1 = new OtaMessage();
            otaMessage1.errorCode = 1000;
            otaMessage1.errorMessage = "Please enable Bluetooth, and retry performed operation.";
            Message message1 = uiHandler.obtainMessage(2);
            message1.obj = otaMessage1;
            uiHandler.sendMessage(message1);
            return false;
        }

        if(activeGatt != null){
            BluetoothGattService otaService = activeGatt.getService(serviceId);
            // The characteristic is kept in a shared field, and the timer below writes whatever
            // that field holds when it fires.
            writeCharacteristic = otaService.getCharacteristic(characteristicId);
            writeCharacteristic.setValue(data);
            Logger.v(logTag, "data write count  ::"+writeCount++);

            // Delay the actual write slightly
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {

                    activeGatt.writeCharacteristic(writeCharacteristic);
                }
            }, 15);



            return true;
        }else {
            if(!disconnectedByUser){
                // Unlike the other failures, this one calls updateCallback directly on the current
                // thread instead of going through uiHandler.
                updateCallback.onFailure(1013, "Bluetooth Gatt got disconnected");
            }

        }

        return false;
    }

    protected byte[] nextPacketChunk(){
        // Each call returns a new, zero-filled 16-byte array. A short final chunk is padded with
        // zeros: a 1000-byte file gives 62 full chunks and a 63rd chunk of 8 data bytes followed
        // by 8 zeros. Once bytesSent reaches the end, it returns all zeros.
        chunkBuffer = new byte[16];
        for(int i=0; i< chunkBuffer.length && bytesSent < firmwareData.length; i++, bytesSent++){
            int refByte = firmwareData[bytesSent];
            chunkBuffer[i] = (byte) refByte;

        }

        Logger.d(logTag, " DATA BYTES || DATA BYTES || DATA BYTES "+chunkBuffer.length);
        return chunkBuffer;
    }

    /**
     * Takes a 16-byte block that is already padded, because nextPacketChunk always fills 16 bytes.
     * It checks the context, the key length and the block length, then delegates to encryptPacket.
     * Any failed check gives null.
     */
    public byte[] encryptPacketWithPadding(byte[] msg, byte[] networkKey) {
        byte[] ipp = null;

        if (context == null || networkKey.length != 16) {
            Logger.e(logTag, "Context or network info is null....");
            return ipp;
        }
        try {
            if (msg != null && msg.length == 16) {
                ipp = encryptPacket(msg, networkKey);
            } else {
                Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");
            }

        } catch (Exception e) {
            Logger.e(logTag, "Something went wrong in AES encryption..." + e);
        }
        return ipp;
    }

    /**
     * Builds an AesUtility from the 16-byte network key and encrypts one 16-byte block. A missing
     * context, a wrong key or block length, or any exception during encryption is logged and gives
     * null.
     */
    public byte[] encryptPacket(byte[] msg, byte[] networkKey) {

        byte[] ipp = null;

        if(context == null || networkKey.length != 16){
            Logger.e(logTag, "Context or network info is null....");
            return ipp;
        }

        try {
            if( msg != null && msg.length == 16)
            {
                AesUtility aesUtility = new AesUtility(networkKey);
                ipp = aesUtility.encrypt(msg);
                Logger.v(logTag, "ipp" + ipp.length);
            }else{
                Logger.e(logTag, "Invalid data @getEncryptedPacket() ....");
            }
        } catch (Exception e) {
            Logger.e(logTag, "Something went wrong in AES encryption..." + e);
        }
        return ipp;
    }



}
