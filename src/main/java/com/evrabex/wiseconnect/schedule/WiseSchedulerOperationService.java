/*
 * Android service that connects over GATT to the address in its start intent, then drives a
 * write-then-read-back exchange on one characteristic. Every write is followed by a read, and
 * onCharacteristicRead chooses the next write or the final result from step and operationCommand.
 * Those cases are: check or set the device time before add, edit or sync (16, 17, 1); read a count
 * and then fetch records one index at a time (19, 21); send a raw command (32); or compare the
 * read-back with the written packet. Results go, on a new thread, to the callback or listener
 * copied from WiseScheduleHandler's static fields, and disconnectAndStop then ends the session.
 * The stopping flag separates a requested disconnect from a lost connection, which is reported as
 * failure 901.
 */
package com.evrabex.wiseconnect.schedule;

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
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.SchedulerPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WriteDataToFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class WiseSchedulerOperationService extends Service {

    /**
     * Static because the handler calls setDevice on an instance it constructs itself, while
     * Android runs the service on a separate instance it creates; only a static field reaches that
     * one.
     */
    static WiSeMeshDevice device;
    public static final UUID SERVICE_UUID = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("b8b8b8b8-b8b8-b8b8-b8b8-b8b8b8b8b8b8");
    BluetoothAdapter bluetoothAdapter;
    byte[] dataPacket;
    WiseSchedulerData schedulerData;
    /**
     * 2 while waiting for the device time, 1 after writing a time set, -1 once the final packet is
     * written or the exchange is over; it starts at 0, which lets reads fall through to the
     * operationCommand branches.
     */
    int step;
    WiseSchedulerCallback callback;
    WiSeOperationListener operationListener;
    Context context;
    SchedulerPacketCreator meshCommandBuilder;
    String logTag = WiseSchedulerOperationService.class.getSimpleName();
    //number of schedules on device
    int scheduleCount = -1;
    //list of schedules received from device
    ArrayList<WiseSchedulerData> scheduleList;
    /**
     * -1 when the intent lacks the extra; requestSchedule later overwrites it with 21 so that
     * further reads are parsed as schedule records.
     */
    int operationCommand;
    /**
     * Set true only in disconnectAndStop and cleared on each start command.
     */
    boolean stopping;
    /**
     * Sets the device on which the schedule operation is performed.
     *
     * @param iWiSeMeshDevice the device on which schedule has to be performed
     */
    public void setDevice(WiSeMeshDevice iWiSeMeshDevice) {
        device = iWiSeMeshDevice;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is needed later to turn the intent's address string into a remote device.
        bluetoothAdapter = bluetoothManager.getAdapter();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopping = false;
        // A null intent carries no address or packet, so the service stops without connecting.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Bundle mBundle = intent.getExtras();
        String mDeviceAddress = mBundle.getString("macAddress1");
        dataPacket = mBundle.getByteArray("mScheduleDataPacket");
        // Only one of these is non-null, because each handler request sets its own and clears the
        // other; the listener path is the raw command 32.
        callback = WiseScheduleHandler.callback;
        operationListener = WiseScheduleHandler.operationListener;
        schedulerData = mBundle.getParcelable("schedulerData");
        operationCommand = mBundle.getInt("operationCommand", -1);
        // A single record request (getSchedules) collects exactly one record.
        if (operationCommand == 21) {
            scheduleList = new ArrayList<>();
            // A count of 1 makes parseScheduleRecord finish after the first record instead of
            // requesting the next index.
            scheduleCount = 1;
        }
        connectToDevice(mDeviceAddress);
        return super.onStartCommand(intent, flags, startId);
    }

    private void connectToDevice(String address) {
        // If the address fails the format check, nothing connects and only an error is logged.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (null != device) {
                Logger.d(logTag, "connectToDevice trying to connect to mac address ...." + address);
                // autoConnect false asks for a direct connection; every later event arrives on
                // gattCallback.
                device.connectGatt(this, false, gattCallback);
            }
        } else {
            Logger.e(logTag, "Invalid Mac address to connect :" + address);
        }
    }

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Kept so that disconnectAndStop and parseScheduleRecord can reach the connection
                // from outside the callback methods.
                gatt1 = gatt;
                Logger.i(logTag, "onConnectionStateChange  connected ....");
                //Step 2 discover the services
                gatt.discoverServices();
                WriteDataToFile.writeToFile("Device Connected and called discoverServices()... :" + System.currentTimeMillis());
            } else {
                //state could be bluetoothProfile disconnected or error state
                Logger.e(logTag, "onConnectionStateChange State disconnected ...." + stopping);
                // A disconnect while stopping is false was not requested by disconnectAndStop, so
                // it is reported as error 901, to the listener if one is set and otherwise to the
                // callback.
                if (!stopping) {
                    Runnable failAction = new Runnable() {
                        @Override
                        public void run() {
                            if (operationListener != null) {
                                if (operationListener instanceof WiSeOperationListener) {
                                    WiSeMeshError error = new WiSeMeshError();
                                    error.setErrorCode(901);
                                    operationListener.onFailure(device, error, 1103);
                                }
                            } else if (callback != null) {
                                callback.onScheduleOperationFailure(901, "Unable to update firmware.Please check ble connection");
                            }
                        }
                    };
                    runInBackground(failAction);
                    // The GATT handle is released and the service stops right away; the failure
                    // report runs on its own thread and may finish later.
                    gatt.close();
                    stopSelf();
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A listener is present only for sendOperationCommand, whose raw packet is written
                // directly with no time check.
                if (operationListener != null) {
                    writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacket);
                } else {
                    // Add, edit and sync first write a command-2 packet to fetch the device time;
                    // step 2 tells the next read to parse that time.
                    if (operationCommand == 16 || operationCommand == 17 || operationCommand == 1) {
                        // Read the device time first
                        meshCommandBuilder = new SchedulerPacketCreator();
                        byte[] dataPacketDummy = meshCommandBuilder.buildSchedulePacket(device, schedulerData, 2);
                        step = 2;
                        writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacketDummy);
                    } else {
                        // Any other command, such as 19 (count) or a single-record request, writes
                        // the packet from the intent as is.
                        writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacket);
                    }
                }
            } else {
                // Not stopping, so the disconnect event reports the failure and stops the service.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            //Handle the value read back after each write
            if (characteristic.getUuid().equals(CHARACTERISTIC_UUID)) {

                // Branch order matters: step 2 is tested before operationCommand 21, and 21 before
                // step 1, so a record fetch is never taken for a time reply.
                if (step == 2) {
                    byte[] readDataPacket = characteristic.getValue();
                    byte[] decryptedReadDataPacket = decryptPacket(readDataPacket);
                    //Verify opcode
                    if (hasLength(decryptedReadDataPacket, 9) && (decryptedReadDataPacket[2] & 0xFF) == 3) {
                        byte[] currentTimeFromDeviceByte = new byte[4];
                        int j = 0;
                        // Copies four bytes, i = 5..8 into j = 0..3.
                        for (int i = 5; i <= 8; i++) {
                            currentTimeFromDeviceByte[j] = decryptedReadDataPacket[i];
                            j++;
                        }
                        long currentTimeFromDevice = ByteUtility.byteToLong(currentTimeFromDeviceByte);
                        Logger.e(logTag, "currentTimeFromDevice: " + currentTimeFromDevice);

                        // If the times differ, a command-1 time set is written and step becomes 1;
                        // if they match, the final packet is written at once with step -1.
                        if (schedulerData.getEpochTime()!=currentTimeFromDevice) {
                            //Set the device time from the schedule data
                            meshCommandBuilder = new SchedulerPacketCreator();
                            byte[] dataPacket = meshCommandBuilder.buildSchedulePacket(device, schedulerData, 1);
                            step = 1;
                            writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacket);
                        } else {
                            //device time already in sync
                            //write the schedule packet
                            step = -1;
                            // This dataPacket is the field from the intent; the local of the same
                            // name exists only in the branch above.
                            writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacket);
                        }
                    } else {
                        handleReadMismatch();
                    }

                } else if (operationCommand == 21) {
                    byte[] readDataPacket = characteristic.getValue();
                    byte[] decryptedReadDataPacket = decryptPacket(readDataPacket);
                    if (hasLength(decryptedReadDataPacket, 16) && (decryptedReadDataPacket[2] & 0xFF) == 22) {
                        //schedule data
                        parseScheduleRecord(decryptedReadDataPacket);
                    } else {
                        handleReadMismatch();
                    }
                } else if (step == 1) {
                    //Check is this set sync request
                    if (operationCommand == 1) {
                        step = -1;
                        //Sync device and successfully set sync time
                        Runnable successAction = new Runnable() {
                            @Override
                            public void run() {
                                callback.onScheduleOperationSuccess(schedulerData, device);
                                disconnectAndStop();
                            }
                        };
                        runInBackground(successAction);
                    } else {
                        //Sync device and now write actual packet
                        step = -1;
                        // With step -1, the read-back of this write reaches the final comparison
                        // branch.
                        writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacket);
                    }
                } else if (operationCommand == 19) {
                    // Schedule count
                    byte[] readDataPacket = characteristic.getValue();
                    byte[] decryptedReadDataPacket = decryptPacket(readDataPacket);
                    // Opcode 20 is a count reply, and byte 4 is read unsigned: 0xFF gives 255, not
                    // -1.
                    if (hasLength(decryptedReadDataPacket, 5) && (decryptedReadDataPacket[2] & 0xFF) == 20) {
                        scheduleCount = (decryptedReadDataPacket[4]) & 0xFF;
                        if (scheduleCount > 0) {
                            //get schedules
                            scheduleList = new ArrayList<>();
                            //start request for the first schedule
                            requestSchedule(1, gatt);
                        } else {
                            // No schedules on device
                            Runnable successAction = new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onGetAllScheduleSuccess(scheduleList, device);
                                        disconnectAndStop();
                                    }
                                }
                            };
                            runInBackground(successAction);
                        }
                    } else {
                        handleReadMismatch();
                    }

                } else if (operationCommand == 32) {
                    Runnable successAction = new Runnable() {
                        @Override
                        public void run() {
                            if(operationListener!=null&&operationListener instanceof WiSeOperationListener) {
                                operationListener.onSuccess(device,1103,System.currentTimeMillis());
                            }
                            disconnectAndStop();
                        }
                    };
                    runInBackground(successAction);
                } else {
                    byte[] readDataPacket = characteristic.getValue();
                    // The raw bytes read back are compared, without decryption, to the packet from
                    // the intent; any difference counts as failure 102.
                    if (Arrays.equals(readDataPacket, dataPacket)) {

                        Log.e("Time"," "+schedulerData.getScheduleStartTime());
                        //Write Success irrespective of time check
                        step = -1;
                        Runnable successAction = new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onScheduleOperationSuccess(schedulerData, device);
                                }
                                disconnectAndStop();
                            }
                        };
                        runInBackground(successAction);
                    } else {
                        handleReadMismatch();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //Read back the written value
            if (characteristic.getUuid().equals(CHARACTERISTIC_UUID)) {
                // Each write on the characteristic triggers a read, and that read's result drives
                // the next step.
                readCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID);
            }

            String packetInfo = "";
            // Logs bytes 2 to 15 of the intent packet, whichever packet was just written.
            for (int j = 2; j < 16; j++) {
                packetInfo += " | " + String.format("%02X", (dataPacket[j] & 0xFF));
            }
            Logger.v(logTag, "WRITING DATA FULL 22222 >>" + packetInfo);
        }
    };

    protected void readCharacteristic(final BluetoothGatt gatt, final UUID SERVICE_UUID, final UUID CHARACTERISTIC_UUID) {
        try {
            BluetoothGattService bgService = gatt.getService(SERVICE_UUID);
            // If the service or characteristic is missing, the exception is caught and the session
            // ends through disconnectAndStop; since stopping is then true, no failure callback
            // follows.
            final BluetoothGattCharacteristic bg_Characteristic = bgService.getCharacteristic(CHARACTERISTIC_UUID);
            gatt.readCharacteristic(bg_Characteristic);

        } catch (Exception e) {
            Logger.e(logTag, e.getLocalizedMessage());
            disconnectAndStop();
        }
    }

    private void writeCharacteristic(final BluetoothGatt gatt, final UUID SERVICE_UUID, final UUID CHARACTERISTIC_UUID, byte[] packet) {
        try {
            BluetoothGattService bgService = gatt.getService(SERVICE_UUID);
            Logger.i(logTag, "WriteSignature/bgService :: " + SERVICE_UUID);
            final BluetoothGattCharacteristic bg_Characteristic = bgService.getCharacteristic(CHARACTERISTIC_UUID);
            Logger.d(logTag, "WriteSignature/bgCharacteristic :: " + bg_Characteristic + ":" + CHARACTERISTIC_UUID);
            // Packets go out as given; any encryption is already done by SchedulerPacketCreator.
            bg_Characteristic.setValue(packet);
            gatt.writeCharacteristic(bg_Characteristic);
        } catch (Exception e) {
            Logger.e(logTag, e.getLocalizedMessage());
            disconnectAndStop();
        }
    }

    /**
     * Null until the first connected event; disconnectAndStop and the per-record requests depend
     * on it.
     */
    private BluetoothGatt gatt1;


    /**
     * Get the schedule with index id
     *
     * @param id corresponds to the schedule position in device
     * @param gatt connection to the device
     */
    private void requestSchedule(int id, BluetoothGatt gatt) {
        meshCommandBuilder = new SchedulerPacketCreator();
        // The index is written into the shared schedulerData that the packet builder reads, so the
        // requested id follows the last call.
        schedulerData.setScheduleId(id);
        byte[] dataPacketDummy = meshCommandBuilder.buildSchedulePacket(device, schedulerData, 21);
        // From here on, every read reply is parsed as a record, whatever command started the
        // session.
        operationCommand = 21;
        writeCharacteristic(gatt, SERVICE_UUID, CHARACTERISTIC_UUID, dataPacketDummy);
    }

    /**
     * Parse the schedule received from device and add it to list
     *
     * @param readDataPacket decrypted schedule record read from the device
     */
    private void parseScheduleRecord(byte[] readDataPacket) {

        //step 1 Schedule ID
        int schedule_id = readDataPacket[4];

        //step 2 Schedule time
        byte dst[] = new byte[4];
        // Bytes 5 to 8 hold the start time and bytes 9 to 12 the expiry; both use byteToLongRev,
        // while the device-time reply uses byteToLong.
        int index = 0;
        for (int i = 5; i <= 8; i++) {
            dst[index] = readDataPacket[i];
            index++;
        }


        //step 3 Schedule Expiry time
        index = 0;
        // Four bytes, i = 9..12 into index = 0..3.
        byte schedule_expiry_time_byte[] = new byte[4];
        for (int i = 9; i <= 12; i++) {
            schedule_expiry_time_byte[index] = readDataPacket[i];
            index += 1;
        }

        //Recurrence
        int recurrence = readDataPacket[13];

        //recurrence enabled or disabled
        byte onOffByte = readDataPacket[14];

        //step 7 Opcode
        int opcode = readDataPacket[15];
        WiseSchedulerData wiseSchedulerData = new WiseSchedulerData();
        wiseSchedulerData.setScheduleId(schedule_id);
        wiseSchedulerData.setScheduleStartTime(ByteUtility.byteToLongRev(dst));
        wiseSchedulerData.setScheduleExprTime(ByteUtility.byteToLongRev(schedule_expiry_time_byte));
        wiseSchedulerData.setOperationCode((byte) opcode);
        // An off flag of 0 stores recurrence 0 whatever byte 13 holds.
        if (onOffByte == 0) {
            wiseSchedulerData.setRecurrence(0);
        } else {
            wiseSchedulerData.setRecurrence(recurrence);
        }

        scheduleList.add(wiseSchedulerData);
        // Records are fetched until the list size reaches the count; with a count of 3, records 1
        // and 2 each request size + 1, and record 3 completes the list.
        if (scheduleList.size() == scheduleCount) {
            // end of schedule list
            Runnable successAction = new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        // step is reset only when a callback exists, inside the worker thread.
                        step = -1;
                        callback.onGetAllScheduleSuccess(scheduleList, device);
                        disconnectAndStop();
                    }
                }
            };
            runInBackground(successAction);
        } else {
            requestSchedule(scheduleList.size() + 1, gatt1);
        }
    }

    private void disconnectAndStop() {
        // Set first so that the disconnect event this causes is not reported as a failure.
        stopping = true;
        gatt1.disconnect();
        gatt1.close();
        stopSelf();
    }

    private static boolean hasLength(byte[] packet, int length) {
        // Null-safe, so a failed decryption (null) becomes a mismatch instead of an exception.
        return packet != null && packet.length >= length;
    }

    private byte[] decryptPacket(byte[] readDataPacket) {
        // Decrypts with AES under the device's network key; returns null if there is no network
        // info or key, or if decryption throws.
        byte[] decryptedReadDataPacket = null;
        WiseNetworkInfo wiSeNetworkInfo = device.getNetworkInfo();
        if (wiSeNetworkInfo != null) {
            byte[] NetworkKey = wiSeNetworkInfo.getNetworkKey();
            if (NetworkKey != null) {
                try {
                    AesUtility aesUtility = new AesUtility(NetworkKey);
                    decryptedReadDataPacket = aesUtility.decrypt(readDataPacket);
                } catch (Exception e) {
                    Logger.e(logTag, e.getLocalizedMessage());
                }
            }
        }
        return decryptedReadDataPacket;
    }

    /**
     * Reports failure 102 to the callback only, resets step and ends the session; a listener is
     * not told.
     */
    private void handleReadMismatch() {
        Logger.e(logTag, "Read back value not matching.");
        step = -1;
        Runnable failureCallback = new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onScheduleOperationFailure(102, "Read back value not matching.");
                }
                disconnectAndStop();
            }
        };
        runInBackground(failureCallback);
    }

    /**
     * Run the given runnable in the background.
     *
     * @param runnable The runnable.
     */
    private void runInBackground(Runnable runnable) {
        (new Thread(runnable)).start();
    }

}
