/*
 * Pairs a list of mesh devices over BLE one at a time, advertising two packets per device and
 * waiting for a status reply after each. startPairing walks the static device list by
 * currentIndex. advertiseFirstPacket and advertiseSecondPacket send a short advertisement, stop it
 * after 150 ms, then call startScan, which checks scan records with processStatusPacket and
 * verifyCrc or gives up after 2 seconds. The shared packetType field (0 first, 1 second) decides
 * which PacketAdvertiseCallback method a reply or timeout reaches, and retryCount allows two
 * retries per packet. Once the index passes the end of the list, pairingSuccess receives the
 * paired and failed lists.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.packet.BulkPairingPacketHandler;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service, not bound, that runs the pairing sequence. The argument constructor must have
 * filled the static device list and callback before the system starts it, since startPairing reads
 * them.
 */
public class WiSeBulkPairService extends Service {

    Context context;
    WiSeMeshBluetoothAdvertisementUtility advertisementUtility;

    boolean initialized = false;

    /**
     * Static, so values set through the argument constructor can be read by the separate instance
     * the system creates and starts. This is the list that currentIndex walks.
     */
    private static ArrayList<WiSeMeshDevice> devices;
    /**
     * Filled as devices finish. Both result lists are reset only by the argument constructor, so
     * they accumulate across runs otherwise.
     */
    private static ArrayList<WiSeMeshDevice> pairedDevices;
    private static ArrayList<WiSeMeshDevice> failedDevices;
    /**
     * Receives the final paired and failed lists once the last device has been handled.
     */
    private static WiSeBulkPairingCallback pairingCallback;
    final String logTag = "WiSe SDK : WiSeBulkPair";

    /**
     * The one pending reply timeout. startScan replaces it each time, and a matching reply cancels
     * it.
     */
    TimerTask scanTimeoutTask;
    Timer scanTimer;
    WiSeBleScanner bleScanner;

    /**
     * Position in devices of the device being paired. It is reset to 0 only inside the final
     * report task.
     */
    int currentIndex = 0;
    /**
     * 0 while waiting for the reply to the first packet, 1 for the second. Scan results, scan
     * failures and the timeout read it to pick which listener method to call, and
     * processStatusPacket reads it to choose the decryption key.
     */
    int packetType = 0;
    /**
     * Retries already used on the current packet, from 0 to 2. It is also passed to the packet
     * builders.
     */
    int retryCount = 0;

    /**
     * No-argument constructor required by the Android service framework.
     */
    public WiSeBulkPairService() {

    }

    /**
     * Stores the caller's list by reference and clears the result lists. Nothing is advertised
     * until the service is started.
     */
    public WiSeBulkPairService(Context context, ArrayList<WiSeMeshDevice> meshDevices, WiSeBulkPairingCallback pairingCallback) {
        initialized = true;

        pairedDevices = new ArrayList<>();
        failedDevices = new ArrayList<>();


        this.context = context;
        WiSeBulkPairService.pairingCallback = pairingCallback;
        devices = meshDevices;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service only runs through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command resumes from the current currentIndex, which is 0 after the argument
        // constructor or after a finished run.
        startPairing();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets context to the service itself, creates the advertiser and scanner, takes the device at
     * currentIndex, and starts its first packet. devices must be non-null and currentIndex within
     * range; an empty list throws from get.
     */
    private void startPairing() {

        context = this;
        advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(context);
        Logger.d(logTag, "MY CONTEXT CONTEXT 4 :" + context);
        bleScanner = new WiSeBleScanner(context);
        advertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(context);
        bleScanner = new WiSeBleScanner(context);

        Logger.i(logTag, "MY CONTEXT CONTEXT 4 :" + context + ":" + currentIndex + ":" + devices + "::" + pairingCallback);
        final WiSeMeshDevice device = devices.get(currentIndex);
        // State machine for the whole run. Each transition calls
        // BleAdvertiseHelper.startAdvertising and then schedules the next step 160 ms later, so
        // advertisements never overlap a stop that is still in progress.
        final PacketAdvertiseCallback listener = new PacketAdvertiseCallback() {
            @Override
            public void onFirstPacketAdvertised(final WiSeMeshDevice device) {
                Logger.v(logTag, "FIRST PACKET ADVERTISING SUCCESS SUCCESS FOR THE DEVICE :>>>>>" + (currentIndex + 1) + device.getGuid2());
                // Switches packetType to 1 before the second packet goes out, so its reply, a scan
                // failure or a timeout is routed to the second-packet methods. retryCount starts
                // again at 0 for the new packet.
                retryCount = 0;
                packetType = 1;
                final PacketAdvertiseCallback callback = this;

                BleAdvertiseHelper.startAdvertising(context);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advertiseSecondPacket(device, retryCount, callback);
                    }
                }, 160);
            }

            @Override
            public void onFirstPacketFailed(final WiSeMeshDevice device) {
                // With the check retryCount < 2, a packet gets three attempts. The first failure
                // moves retryCount 0→1 and resends, the second moves it 1→2 and resends, and the
                // third, seen with retryCount 2, marks the device failed.
                if (retryCount < 2) {
                    retryCount++;
                    Logger.e(logTag, "FIRST PACKET RETRYING FOR THE DEVICE :>>>>>>>" + (currentIndex + 1));
                    // Keeps packetType 0 so the resend and its reply are still treated as the
                    // first packet.
                    packetType = 0;
                    final PacketAdvertiseCallback callback = this;

                    BleAdvertiseHelper.startAdvertising(context);
                    Looper.prepare();
                    TimerTask retryAdvertiseTask = new TimerTask() {
                        @Override
                        public void run() {
                            advertiseFirstPacket(device, retryCount, callback);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(retryAdvertiseTask, 160);

                } else {
                    Logger.e(logTag, "FIRST PACKET FAILED EVEN AFTER RETRYING FOR THE DEVICE :>>>>>>>" + (currentIndex + 1));
                    // Gives up on this device, records it as failed and moves to the next one,
                    // whose pairing starts again from the first packet with a fresh retry budget.
                    failedDevices.add(device);
                    currentIndex += 1;
                    if (currentIndex < devices.size()) {
                        final WiSeMeshDevice nextDevice = devices.get(currentIndex);
                        packetType = 0;
                        final PacketAdvertiseCallback callback = this;
                        retryCount = 0;
                        BleAdvertiseHelper.startAdvertising(context);
                        TimerTask retryAdvertiseTask = new TimerTask() {
                            @Override
                            public void run() {
                                advertiseFirstPacket(nextDevice, retryCount, callback);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(retryAdvertiseTask, 160);
                    } else {
                        BleAdvertiseHelper.startAdvertising(context);
                        TimerTask retryAdvertiseTask = new TimerTask() {
                            @Override
                            public void run() {
                                currentIndex = 0;
                                retryCount = 0;
                                pairingCallback.pairingSuccess(pairedDevices, failedDevices);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(retryAdvertiseTask, 160);

                    }
                }
            }

            @Override
            public void onSecondPacketAdvertised(WiSeMeshDevice device) {
                // A matching reply to the second packet finishes this device. It is counted as
                // paired and the index advances.
                retryCount = 0;
                packetType = 0;
                Logger.v(logTag, "SECOND PACKET ADVERTISING SUCCESS SUCCESS FOR THE DEVICE :>>>>>" + (currentIndex + 1));
                currentIndex += 1;
                pairedDevices.add(device);
                // More devices remain, so the next one starts with its first packet. retryCount
                // was already cleared above.
                if (currentIndex < devices.size()) {
                    final WiSeMeshDevice nextDevice = devices.get(currentIndex);
                    packetType = 0;
                    final PacketAdvertiseCallback callback = this;
                    BleAdvertiseHelper.startAdvertising(context);
                    TimerTask retryAdvertiseTask = new TimerTask() {
                        @Override
                        public void run() {
                            advertiseFirstPacket(nextDevice, retryCount, callback);
                        }
                    };


                    Timer timer = new Timer();
                    timer.schedule(retryAdvertiseTask, 160);
                } else {
                    // The service is asked to stop before the report runs. The final callback
                    // still fires 160 ms later on the Timer's own thread.
                    WiSeBulkPairService.this.stopSelf();
                    BleAdvertiseHelper.startAdvertising(context);
                    TimerTask retryAdvertiseTask = new TimerTask() {
                        @Override
                        public void run() {
                            currentIndex = 0;
                            pairingCallback.pairingSuccess(pairedDevices, failedDevices);
                        }
                    };

                    Timer timer = new Timer();
                    timer.schedule(retryAdvertiseTask, 160);
                }
            }

            @Override
            public void onSecondPacketFailed(final WiSeMeshDevice device) {
                // Same three-attempt budget as the first packet. packetType stays 1, so the resend
                // is the second packet again.
                if (retryCount < 2) {
                    Logger.e(logTag, "SECOND PACKET RETRYING FOR THE DEVICE :>>>>>>>" + (currentIndex + 1));
                    packetType = 1;
                    retryCount++;

                    final PacketAdvertiseCallback callback = this;

                    BleAdvertiseHelper.startAdvertising(context);
                    TimerTask retryAdvertiseTask = new TimerTask() {
                        @Override
                        public void run() {
                            advertiseSecondPacket(device, retryCount, callback);
                        }
                    };


                    Timer timer = new Timer();
                    timer.schedule(retryAdvertiseTask, 160);
                } else {
                    // After three failed second-packet attempts the device counts as failed, and
                    // the next device restarts from its first packet.
                    Logger.e(logTag, "SECOND PACKET FAILED EVEN AFTER RETRYING FOR THE DEVICE :>>>>>>>" + (currentIndex + 1));
                    failedDevices.add(device);

                    currentIndex += 1;

                    if (currentIndex < devices.size()) {
                        final WiSeMeshDevice nextDevice = devices.get(currentIndex);
                        packetType = 0;
                        retryCount = 0;

                        final PacketAdvertiseCallback callback = this;
                        BleAdvertiseHelper.startAdvertising(context);
                         TimerTask retryAdvertiseTask = new TimerTask() {
                            @Override
                            public void run() {
                                advertiseFirstPacket(nextDevice, retryCount, callback);

                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(retryAdvertiseTask, 160);
                    } else {
                        WiSeBulkPairService.this.stopSelf();
                        BleAdvertiseHelper.startAdvertising(context);
                        TimerTask retryAdvertiseTask = new TimerTask() {
                            @Override
                            public void run() {
                                currentIndex = 0;
                                retryCount = 0;
                                pairingCallback.pairingSuccess(pairedDevices, failedDevices);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(retryAdvertiseTask, 160);
                    }
                }
            }
        };
        packetType = 0;
        advertiseFirstPacket(device, retryCount, listener);
    }

    @TargetApi(21)
    private void advertiseFirstPacket(final WiSeMeshDevice device, int retryCount, final PacketAdvertiseCallback listener) {
        Logger.i(logTag, "FIRST PACKET ADVERTISING FOR THE DEVICE :>>>>>" + (currentIndex + 1) + ":" + device.getNetworkInfo());
        BulkPairingPacketHandler packetHandler = new BulkPairingPacketHandler(this, device.getNetworkInfo());
        byte[] packets = packetHandler.createFirstPacket(device, retryCount);
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                final AdvertiseCallback advertiseCallback = this;
                // Stop advertising shortly after it starts and listen for the status reply
                TimerTask advertiseTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Scanning starts only after the stop is requested, so listening for the
                        // reply follows the advertising burst.
                        if(advertisementUtility!=null) {
                            advertisementUtility.setStopAdvertiseCallback(advertiseCallback);
                            advertisementUtility.stopAdvertise();
                            startScan(device, listener);
                        }
                    }
                };

                Timer timer = new Timer();
                timer.schedule(advertiseTask, 150);

            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                advertisementUtility.setStopAdvertiseCallback(this);
                advertisementUtility.stopAdvertise();
                // A zero-delay Timer runs the listener on the Timer's thread rather than inside
                // the advertiser callback.
                TimerTask failureTask = new TimerTask() {
                    @Override
                    public void run() {
                        listener.onFirstPacketFailed(device);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(failureTask, 0);
            }
        };
        advertisementUtility.setAdvertiseCallback(callback);
        advertisementUtility.startAdvertise(packets);

    }

    @TargetApi(21)
    private void advertiseSecondPacket(final WiSeMeshDevice device, int retryCount, final PacketAdvertiseCallback listener) {
        Logger.i(logTag, "SECOND PACKET ADVERTISING FOR THE DEVICE :>>>>>" + (currentIndex + 1));
        BulkPairingPacketHandler packetHandler = new BulkPairingPacketHandler(this, device.getNetworkInfo());
        byte[] packets = packetHandler.createSecondPacket(device, retryCount);
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                final AdvertiseCallback advertiseCallback = this;

                TimerTask advertiseTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(advertisementUtility!=null) {
                            advertisementUtility.setStopAdvertiseCallback(advertiseCallback);
                            advertisementUtility.stopAdvertise();
                            startScan(device, listener);
                        }

                    }
                };

                Timer timer = new Timer();
                timer.schedule(advertiseTask,150);

            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                advertisementUtility.setStopAdvertiseCallback(this);
                advertisementUtility.stopAdvertise();
                TimerTask failureTask = new TimerTask() {
                    @Override
                    public void run() {
                        listener.onSecondPacketFailed(device);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(failureTask, 0);
            }
        };

        advertisementUtility.setAdvertiseCallback(callback);
        advertisementUtility.startAdvertise(packets);
    }

    /**
     * Listens for the status reply to the packet just sent. Each scan record goes through
     * processStatusPacket. Any non-zero result is ignored and scanning goes on, so only a full
     * match or the 2-second timeout ends the wait.
     */
    final void startScan(final WiSeMeshDevice device, final PacketAdvertiseCallback listener) {

        final WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice bluetoothDevice, boolean connectable, int rssi, byte[] scanRecord) {

                int scanResult = processStatusPacket(device, scanRecord, listener);

                if (scanResult == 0) {
                    Logger.i(logTag, "=======GOT STATUS=============GOT STATUS=============GOT STATUS======>" + packetType);
                }
                // Cancelling the timeout before reporting success stops it from later reporting a
                // failure for the same packet.
                if (scanResult == 0) {

                    if (scanTimeoutTask != null)
                        scanTimeoutTask.cancel();
                    if (scanTimer != null)
                        scanTimer.cancel();
                    if (bleScanner != null) {
                        bleScanner.stopScan(this);
                    }

                    // packetType was set when this packet was sent, which is what chooses the
                    // success method here.
                    if (packetType == 0) {
                        listener.onFirstPacketAdvertised(device);
                    } else if (packetType == 1) {
                        listener.onSecondPacketAdvertised(device);
                    }
                }
            }

            @Override
            public void onScanStopped(long scanStartTime) {

            }

            @Override
            public void onScanFailure(int errorCode) {
                // A scanner error is treated the same as a missing reply and uses up one retry of
                // the current packet.
                if (packetType == 0) {
                    listener.onFirstPacketFailed(device);
                } else if (packetType == 1) {
                    listener.onSecondPacketFailed(device);
                }
            }

            @Override
            public void onScanFinished(long scanStartTime) {

            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }
        };

        bleScanner.startScan(scanCallback);
        // Any earlier timeout is cancelled so only the newest wait can report a failure.
        if (scanTimeoutTask != null)
            scanTimeoutTask.cancel();

        if (scanTimer != null)
            scanTimer.cancel();

        // Treat a missing status reply within the timeout as a failure
        scanTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                Logger.d(logTag, "======TIMER STOPS SCANNING===========TIMER STOPS SCANNING===========TIMER STOPS SCANNING=====>" + scanCallback);
                if (bleScanner != null) {
                    bleScanner.stopScan(scanCallback);
                }

                // Fires when no matching reply arrived within the window. The scan is stopped and
                // the current packet is reported as failed.
                if (packetType == 0) {
                    listener.onFirstPacketFailed(device);
                } else if (packetType == 1) {
                    listener.onSecondPacketFailed(device);
                }
            }
        };
        scanTimer = new Timer();
        // 2 * 1000 = 2000 ms for the reply to arrive.
        scanTimer.schedule(scanTimeoutTask, 2 * 1000);
    }

    /**
     * Checks a scanned status packet against the device; returns 0 on a match, otherwise an error code.
     */
    private int processStatusPacket(WiSeMeshDevice device, byte[] scanRecord, PacketAdvertiseCallback listener) {
        if (scanRecord.length >= 32) {
            byte type = scanRecord[7];

            if (type == 20) {
                Logger.i(logTag, "STATUS PACKET STATUS PACKET ||STATUS PACKET STATUS PACKET ||STATUS PACKET STATUS PACKET ||" + packetType + ":" + type);

                byte[] nwData = new byte[2];
                // Copies bytes 8 and 9 in order. The comparison therefore depends on the byte
                // order that convertLongToByteArray produces.
                for (int i = 8; i <= 9; i++) {
                    nwData[i - 8] = scanRecord[i];
                }

                if (Arrays.equals(nwData,
                        ByteUtility.convertLongToByteArray(device.getNetworkInfo().getNetworkId(), 2))) {

                    byte[] sourceIdCurrently = {scanRecord[11]};

                    // The cast keeps only the low 8 bits of the source id, so for example 0x1234
                    // is compared as 0x34.
                    byte[] sourceIDByte = new byte[]{(byte) device.getNetworkInfo().getSourceId()};

                    if (Arrays.equals(sourceIDByte, sourceIdCurrently)) {
                        // Bytes 13 through 28 inclusive give 16 bytes of encrypted payload.
                        byte[] encryptedPayload = new byte[16];
                        for (int i = 13; i <= 28; i++) {
                            encryptedPayload[i - 13] = scanRecord[i];
                        }

                        byte[] decryptedPayload = null;
                        // The reply to the first packet is decrypted with the device's pairing key
                        // when it has one. The reply to the second packet, or any reply when the
                        // pairing key is null, uses the network key.
                        byte[] keyToUseForDecryption = device.getPairingKey();
                        if (packetType == 1 || keyToUseForDecryption == null) {
                            keyToUseForDecryption = device.getNetworkInfo().getNetworkKey();
                            Logger.i(logTag, "STATUS PACKET DECRYPTING USING NETWORK KEY FOR THE DEVICE :: " + device.getGuid2());
                        }
                        try {
                            AesUtility aesUtility = new AesUtility(keyToUseForDecryption);
                            decryptedPayload = aesUtility.decrypt(encryptedPayload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // If decryption throws, decryptedPayload stays null and the record is
                        // rejected as a CRC mismatch.
                        int crcCheck = decryptedPayload == null ? 8 : verifyCrc(decryptedPayload);

                        // Either way the CRC result is returned unchanged: 0 on a match, otherwise
                        // 8.
                        return crcCheck == 0 ? 0 : crcCheck;

                    } else {
                        Logger.e(logTag, "Ignoring packet because of invalid source id...");
                        return 9;
                    }
                } else {
                    Logger.e(logTag, "Ignoring packet because of invalid network id...");
                    return 3;
                }
            } else {
                Logger.e(logTag, "Invalid WiSe Status Packet, stratus packet received was==>" + type);
                return 2;
            }
        } else {
            Logger.e(logTag, "Invalid WiSe Packet, scan record length is less than 32");
            return 1;
        }
    }

    /**
     * Treats decrypted bytes 0–1 as the received CRC and bytes 2–15, which are 14 bytes, as the
     * data it covers. It returns 0 when CrcGenerator gives the same two bytes, otherwise 8. The
     * input must hold at least 16 bytes.
     */
    private int verifyCrc(byte[] decryptedData) {
        byte[] crcData = new byte[14];
        for (int i = 2; i <= 15; i++) {
            crcData[i - 2] = decryptedData[i];
        }

        byte[] crcValue = {decryptedData[0], decryptedData[1]};

        byte[] calculatedCrcValue = CrcGenerator.calculateCrc(crcData);

        if (Arrays.equals(calculatedCrcValue, crcValue)) { // CRC Check success.
            return 0;
        } else { // CRC Check failed.
            Logger.e(logTag, "Crc check failed, Received  CRC==> "
                    + crcValue[0] + "&" + crcValue[1]
                    + " where as Calculated CRC==> "
                    + calculatedCrcValue[0] + "&" + calculatedCrcValue[1]);
            return 8;
        }

    }

    /**
     * The four outcomes of a single packet exchange. The advertise and scan code raise them, and
     * the listener in startPairing turns them into the next step.
     */
    interface PacketAdvertiseCallback {
        void onFirstPacketAdvertised(WiSeMeshDevice device);

        void onFirstPacketFailed(WiSeMeshDevice device);

        void onSecondPacketAdvertised(WiSeMeshDevice device);

        void onSecondPacketFailed(WiSeMeshDevice device);
    }

    /**
     * Callback for the caller of the service. pairingSuccess is called once the list is exhausted,
     * even when every device ended up in the failed list.
     */
    public interface WiSeBulkPairingCallback {
        void pairingSuccess(ArrayList<WiSeMeshDevice> devices,ArrayList<WiSeMeshDevice>failedList);

        void pairingFailed(ArrayList<WiSeMeshDevice> devices);
    }

}
