package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for one unpaired mesh device taking part in bulk pairing (not the real device). It
 * hears the phone's 24-byte advertisements (StandInAdvertiserShadow), reads them the way
 * BulkPairingPacketHandler builds them (header [0..4], hop byte [5], AES block under the
 * device's pairing key at [6..21]) and answers each packet meant for it with a type-20 status
 * advertisement laid out as WiSeBulkPairService.processStatusPacket reads it: [7] = 20,
 * [8..9] network id, [11] the phone's source id, [13..28] an AES block with its CRC (under the
 * pairing key after packet I, under the new network key after packet II). The answer goes to the
 * scan the SDK starts after advertising.
 */
public class BulkPairingStandIn {

    public final String mac;
    public final byte[] uuid;
    public final byte[] pairingKey;

    public volatile int deviceId = -1;
    public volatile int networkId = -1;
    public volatile byte[] networkKey;
    public volatile boolean connectible;
    public volatile boolean paired;

    private final Context context;
    private int sequence = -1;

    public BulkPairingStandIn(Context context, String mac, byte[] uuid, byte[] pairingKey) {
        this.context = context;
        this.mac = mac;
        this.uuid = uuid;
        this.pairingKey = pairingKey;
        StandInAdvertiserShadow.LISTENERS.add(this::heard);
    }

    private synchronized void heard(byte[] packet) {
        if (packet.length != 24 || packet[0] != 19 || paired) {
            return;
        }
        byte[] block = open(Arrays.copyOfRange(packet, 6, 22), pairingKey);
        if (block == null) {
            return;
        }
        int sourceId = packet[3];
        if (Arrays.equals(Arrays.copyOfRange(block, 6, 12), Arrays.copyOfRange(uuid, 10, 16))) {
            // packet I: sequence, id low byte, network id, UUID bytes 10..15, network key 0..3
            sequence = block[2] & 0xFF;
            deviceId = block[3] & 0xFF;
            networkId = (block[4] & 0xFF) << 8 | (block[5] & 0xFF);
            networkKey = new byte[16];
            System.arraycopy(block, 12, networkKey, 0, 4);
            answer(sourceId, 1, pairingKey);
        } else if (sequence == (block[2] & 0xFF) && networkKey != null) {
            // packet II: sequence, id bits 8..12 (0x80 = connectible), network key 4..15
            deviceId |= (block[3] & 0x1F) << 8;
            connectible = (block[3] & 0x80) != 0;
            System.arraycopy(block, 4, networkKey, 4, 12);
            paired = true;
            answer(sourceId, 2, networkKey);
        }
    }

    /** The status advertisement: header, then [device id hi/lo, packet number] under CRC and AES. */
    private void answer(int sourceId, int packetNumber, byte[] key) {
        byte[] block = new byte[16];
        block[2] = 0x01;
        block[3] = (byte) (deviceId >> 8);
        block[4] = (byte) deviceId;
        block[5] = (byte) sourceId;
        block[6] = (byte) sequence;
        block[8] = (byte) packetNumber;
        byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;
        record[4] = (byte) 0xFF;
        System.arraycopy(ByteUtility.convertLongToByteArray(WiSeConnect.getAdvertisingManufactureId(), 2), 0, record, 5, 2);
        record[7] = 20;
        record[8] = (byte) (networkId >> 8);
        record[9] = (byte) networkId;
        record[10] = (byte) (deviceId & 0x7F);
        record[11] = (byte) sourceId;
        record[12] = 5;
        try {
            System.arraycopy(new AesUtility(key).encrypt(block), 0, record, 13, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ScanResult result = new ScanResult(UnpairedDeviceStandIn.adapter(context).getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record), -55, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = UnpairedDeviceStandIn.adapter(context).getBluetoothLeScanner();
        // The phone listens only after its advertisement ends: answer once its scan is running.
        Thread air = new Thread(() -> {
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                List<ScanCallback> listening;
                try {
                    listening = new ArrayList<>(shadowOf(scanner).getScanCallbacks());
                } catch (RuntimeException busy) {
                    listening = new ArrayList<>();
                }
                if (!listening.isEmpty()) {
                    // a device answers on its next advertising interval, not at once
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (ScanCallback callback : listening) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                    return;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        air.setDaemon(true);
        air.start();
    }

    private static byte[] open(byte[] cipher, byte[] key) {
        try {
            byte[] block = new AesUtility(key).decrypt(cipher);
            byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16));
            return Arrays.equals(crc, Arrays.copyOfRange(block, 0, 2)) ? block : null;
        } catch (Exception e) {
            return null;
        }
    }
}
