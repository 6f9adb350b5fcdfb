package com.evrabex.wiseconnect.standin;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the mesh devices, not the real firmware: the devices whose advertisements the SDK's
 * listening scans read. Devices added with addStatusDevice answer the SDK's status request
 * (data byte 0x02, sent to the broadcast id 127, the device it asks for in byte 4 of the mesh packet,
 * 127 for all) with a type-20 status advertisement carrying their state. The builders lay out each
 * other kind of advertisement the way the SDK's reader takes it apart: sensor (0x13/0x14) and bridge
 * diagnostic (0x23/0x32) records reuse the encrypted status layout of MeshDeviceStandIn, the
 * thermometer record (0x25) is plain, and beacons come as iBeacon, encrypted type 6 and mesh type 34.
 * Each record is put on air with MeshDeviceStandIn.advertise.
 */
public class ListeningStandIn implements MeshDeviceStandIn.Hearer {

    private static final int BROADCAST_ID = 127;

    private final MeshDeviceStandIn devices;
    private final WiseNetworkInfo network;
    private final Map<Integer, byte[]> states = new LinkedHashMap<>();

    public ListeningStandIn(MeshDeviceStandIn devices, WiseNetworkInfo network) {
        this.devices = devices;
        this.network = network;
        devices.addHearer(this);
    }

    /** Puts a device on the network that answers status requests with its 8-byte state. */
    public void addStatusDevice(int deviceId, byte[] state) {
        states.put(deviceId, state);
    }

    @Override
    public void heard(MeshDeviceStandIn.Packet packet, byte[] payload) {
        int asked = payload[4] & 0xFF;
        if (packet.destinationId != BROADCAST_ID || packet.block[8] != 0x02) {
            return;
        }
        for (Map.Entry<Integer, byte[]> device : states.entrySet()) {
            if (asked == BROADCAST_ID || asked == device.getKey()) {
                devices.advertise(devices.statusAdvertisement(device.getKey(), packet.sourceId,
                        packet.sequenceNumber, device.getValue()));
            }
        }
    }

    /** An encrypted device advertisement of the given type: the status layout with another type byte. */
    public byte[] meshAdvertisement(int type, int deviceId, int sequenceNumber, byte[] data) {
        byte[] record = devices.statusAdvertisement(deviceId, network.getSourceId(), sequenceNumber, data);
        record[7] = (byte) type;
        return record;
    }

    /** A thermometer advertisement: type 0x25, the sequence number at 8..9, a 20-byte payload at 11..30. */
    public byte[] thermometerAdvertisement(int sequenceNumber, byte[] payload) {
        byte[] record = head(0x25);
        System.arraycopy(ByteUtility.convertLongToByteArray(sequenceNumber, 2), 0, record, 8, 2);
        System.arraycopy(payload, 0, record, 11, 20);
        return record;
    }

    /** A plain iBeacon: Apple's manufacturer data 02 15, uuid at 9..24, major 25..26, minor 27..28. */
    public byte[] iBeacon(byte[] uuid, byte[] major, byte[] minor) {
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(uuid, 0, record, 9, 16);
        System.arraycopy(major, 0, record, 25, 2);
        System.arraycopy(minor, 0, record, 27, 2);
        // The measured-power byte is the same for every beacon here, while a real iBeacon carries
        // its own calibrated value.
        record[29] = (byte) 0xC5;
        return record;
    }

    /**
     * An encrypted type-6 beacon: the 5-byte prefix at 8..12, then at 15..30 a block encrypted with
     * the network key holding the slot (2..3), the temperature (4..5), major (9..10) and minor (11..12).
     */
    public byte[] encryptedBeacon(byte[] prefix, int slot, int temperature, byte[] major, byte[] minor) {
        byte[] block = new byte[16];
        block[2] = (byte) (slot >> 8);
        block[3] = (byte) slot;
        block[4] = (byte) ((temperature >> 8) & 0x03);
        block[5] = (byte) temperature;
        System.arraycopy(major, 0, block, 9, 2);
        System.arraycopy(minor, 0, block, 11, 2);
        byte[] record = head(6);
        System.arraycopy(prefix, 0, record, 8, 5);
        System.arraycopy(devices.encrypt(block), 0, record, 15, 16);
        return record;
    }

    /**
     * A mesh type-34 beacon report from a listening device: it heard the beacon with this id, with
     * RSSI byte rssiCode, and sends the CRC of the whole plain block after the cipher (29..30).
     */
    public byte[] meshBeacon(int listenerId, int beaconId, int rssiCode) {
        byte[] block = new byte[16];
        block[2] = (byte) rssiCode;
        block[3] = (byte) listenerId;
        block[4] = (byte) (((listenerId >> 8) & 0x0F) << 4);
        block[8] = (byte) (beaconId >> 8);
        block[9] = (byte) beaconId;
        byte[] record = head(34);
        System.arraycopy(ByteUtility.convertLongToByteArray(network.getNetworkId(), 2), 0, record, 8, 2);
        record[10] = (byte) (listenerId & 0x7F);
        System.arraycopy(devices.encrypt(block), 0, record, 13, 16);
        System.arraycopy(CrcGenerator.calculateCrc(block), 0, record, 29, 2);
        return record;
    }

    private static byte[] head(int type) {
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 27, (byte) 0xFF, (byte) 0x97, 0x01, (byte) type};
        System.arraycopy(head, 0, record, 0, head.length);
        return record;
    }
}
