package com.evrabex.wiseconnect.standin;

import com.evrabex.wiseconnect.beacon.WiSeBeaconData;

import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the beacon side of a mesh tag, not the real firmware. It reads back the beacon a
 * tag was told to broadcast from the configuration packets MeshDeviceStandIn heard and decrypted
 * (type 0x12; five 8-byte slots, numbered by the low 3 bits of their first byte, laid out as the
 * SDK's BeaconPacketHandler, AltBeaconPacketBuilder and BeaconPacketBuilder write them), and it
 * puts a tag's iBeacon advertisement on air for the SDK's calibration scan.
 */
public class BeaconStandIn {

    /** The beacon a tag was configured with. */
    public static class Beacon {
        /** Slot 1, byte 2: 1 iBeacon, 2 AltBeacon, 3 Eddystone. */
        public int kind;
        /** Slot 1, byte 1: 1 broadcast the beacon, 2 listen for it. */
        public int mode;
        /** UUID (iBeacon 16 bytes, AltBeacon 20 bytes), Eddystone UID namespace, or encoded URL. */
        public byte[] id;
        /** iBeacon major and minor, AltBeacon manufacturer id, Eddystone instance id or URL scheme. */
        public byte[] rest;
    }

    /** The beacon described by the newest packet of each slot sent to this device. */
    public static Beacon configured(List<MeshDeviceStandIn.Packet> heard, int deviceId) {
        byte[][] slot = new byte[6][];
        for (MeshDeviceStandIn.Packet packet : heard) {
            if (packet.type == 0x12 && packet.destinationId == deviceId) {
                byte[] data = packet.data();
                slot[data[0] & 0x07] = data;
            }
        }
        Beacon beacon = new Beacon();
        beacon.mode = slot[1][1];
        beacon.kind = slot[1][2];
        if (beacon.kind == 3 && slot[3][1] == 0x00) {
            beacon.id = join(part(slot[3], 3, 8), part(slot[4], 1, 6));
            beacon.rest = join(part(slot[4], 6, 8), part(slot[5], 1, 5));
        } else if (beacon.kind == 3) {
            beacon.id = join(part(slot[3], 4, 8), part(slot[4], 1, 8), part(slot[5], 1, 7));
            beacon.rest = part(slot[3], 3, 4);
        } else {
            byte[] uuid = join(part(slot[2], 6, 8), part(slot[3], 1, 8), part(slot[4], 1, 8));
            beacon.id = beacon.kind == 2 ? join(uuid, part(slot[5], 1, 5)) : uuid;
            beacon.rest = beacon.kind == 2 ? new byte[]{slot[2][3], slot[2][2]} : part(slot[5], 1, 5);
        }
        return beacon;
    }

    /** A tag broadcasting this iBeacon, heard at the given signal strength. */
    public static void advertise(MeshDeviceStandIn devices, WiSeBeaconData beacon, int rssi) {
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        byte[] record = Arrays.copyOf(join(head, beacon.getUuid(), beacon.getMajor(), beacon.getMinor(),
                new byte[]{(byte) beacon.getCalibratedRssi()}), 62);
        devices.advertise(record, rssi);
    }

    private static byte[] part(byte[] slot, int from, int to) {
        return Arrays.copyOfRange(slot, from, to);
    }

    private static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }
}
