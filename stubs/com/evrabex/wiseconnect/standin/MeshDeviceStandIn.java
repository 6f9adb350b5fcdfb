package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.util.SparseArray;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;

import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the mesh devices, not the real firmware: it plays the devices of one network
 * behind Robolectric's Bluetooth shadows. It hears what the SDK advertises
 * (ShadowBluetoothLeAdvertiser.getLastAdvertisingData), decrypts each 24-byte mesh packet with the
 * network key, and, for a device it holds, answers with the type-20 status advertisement that the
 * SDK's StatusHandler reads: the reply block mirrors the request's addresses and sequence number
 * and is encrypted the same way. A reply is on air for a while, and every LE scan registered with
 * ShadowBluetoothLeScanner during that time hears it once.
 */
public class MeshDeviceStandIn {

    /** One mesh packet the stand-in heard and decrypted. */
    public static class Packet {
        public int type;
        public int sourceId;
        public int destinationId;
        public int sequenceNumber;
        public int retryBits;
        /** The 16 decrypted bytes: CRC, 6-byte header, 8 bytes of data. */
        public byte[] block;

        public byte[] data() {
            return Arrays.copyOfRange(block, 8, 16);
        }
    }

    /** How long a device keeps advertising a reply. */
    static final long REPLY_ADVERTISING_MS = 1500;

    private final WiseNetworkInfo network;
    private final BluetoothAdapter adapter;
    private final Map<Integer, Boolean> devices = new HashMap<>();
    private final List<Packet> heard = new ArrayList<>();
    private final Map<ScanResult, Long> advertising = new HashMap<>();
    private final Map<ScanResult, Set<ScanCallback>> heardBy = new HashMap<>();
    private AdvertiseData lastSeen;
    private int hop = 5;

    public MeshDeviceStandIn(WiseNetworkInfo network, BluetoothAdapter adapter) {
        this.network = network;
        this.adapter = adapter;
    }

    /** Puts a device with this mesh id on the network; a silent device hears but never answers. */
    public void addDevice(int deviceId, boolean answers) {
        devices.put(deviceId, answers);
    }

    private List<AdvertiseData> recorder;
    private final Map<Integer, ScanResult> lastReply = new HashMap<>();

    /**
     * Makes the devices hear every advertisement the phone starts, also those that another one
     * follows before the next poll (several advertising sets are on air at once on a phone).
     */
    public void hearEveryAdvertisement() {
        recorder = new ArrayList<>();
        try {
            Object shadow = shadowOf(adapter);
            Method gattService = ShadowBluetoothAdapter.class.getDeclaredMethod("getBluetoothGatt");
            gattService.setAccessible(true);
            final Object service = gattService.invoke(shadow);
            Field field = ShadowBluetoothAdapter.class.getDeclaredField("ibluetoothGatt");
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(shadow, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("startAdvertisingSet")) {
                        synchronized (recorder) {
                            recorder.add((AdvertiseData) args[1]);
                        }
                    }
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<AdvertiseData> drain() {
        synchronized (recorder) {
            List<AdvertiseData> all = new ArrayList<>(recorder);
            recorder.clear();
            return all;
        }
    }

    /** Computes the 8 data bytes of a device's status reply from the request it heard. */
    public interface Replier {
        byte[] replyData(Packet request);
    }

    private final Map<Integer, Replier> repliers = new HashMap<>();

    /** Puts an answering device on the network whose reply data the replier computes. */
    public void addDevice(int deviceId, Replier replier) {
        devices.put(deviceId, true);
        repliers.put(deviceId, replier);
    }

    public synchronized List<Packet> heard() {
        return new ArrayList<>(heard);
    }

    /** Hears the SDK's newest advertisement, then sends the replies that are still on air. */
    public synchronized void poll() {
        AdvertiseData data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        List<AdvertiseData> all = recorder == null ? Arrays.asList(data) : drain();
        for (AdvertiseData each : all) {
            if (each != null && each != lastSeen) {
                lastSeen = each;
                SparseArray<byte[]> manufacturerData = each.getManufacturerSpecificData();
                for (int i = 0; i < manufacturerData.size(); i++) {
                    hear(manufacturerData.valueAt(i));
                }
            }
        }
        deliverReplies();
    }

    private void hear(byte[] payload) {
        Packet packet = decode(payload);
        if (packet == null) {
            return;
        }
        heard.add(packet);
        for (Hearer hearer : hearers) {
            hearer.heard(packet, payload);
        }
        Boolean answers = devices.get(packet.destinationId);
        if (answers != null && answers) {
            // a device replaces the status it still has on air with the new one
            advertising.remove(lastReply.get(packet.destinationId));
            lastReply.put(packet.destinationId, advertise(reply(packet)));
        }
    }

    /** Decodes a 24-byte mesh packet: type, network id, source, target, then the 19-byte app packet. */
    public Packet decode(byte[] payload) {
        if (payload == null || payload.length < 24) {
            return null;
        }
        try {
            byte[] block = new AesUtility(network.getNetworkKey()).decrypt(Arrays.copyOfRange(payload, 6, 22));
            if (!Arrays.equals(Arrays.copyOfRange(block, 0, 2), CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16)))) {
                return null;
            }
            Packet packet = new Packet();
            packet.type = payload[0] & 0xFF;
            packet.retryBits = (payload[5] >> 5) & 0x03;
            packet.block = block;
            packet.sourceId = ((block[4] & 0xF0) << 4) | (block[3] & 0xFF);
            packet.destinationId = ((block[4] & 0x0F) << 8) | (block[5] & 0xFF);
            packet.sequenceNumber = ((block[6] & 0xFF) << 8) | (block[7] & 0xFF);
            return packet;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The status block of a device that carried out the request: its own id, the sender's id and
     * the request's sequence number, then the request's data as the state it now holds, with the
     * negative-feedback bit (0x80 of data byte 1) clear.
     */
    private byte[] reply(Packet request) {
        Replier replier = repliers.get(request.destinationId);
        if (replier != null) {
            return statusAdvertisement(request.destinationId, request.sourceId, request.sequenceNumber, replier.replyData(request));
        }
        byte[] data = request.data();
        data[1] = (byte) (data[1] & 0x7F);
        answerVersionRead(request.destinationId, data);
        return statusAdvertisement(request.destinationId, request.sourceId, request.sequenceNumber, data);
    }

    /** A type-20 status advertisement from deviceId to the phone's source id. */
    public byte[] statusAdvertisement(int deviceId, int sourceId, int sequenceNumber, byte[] data) {
        byte[] block = new byte[16];
        block[2] = 0x01;
        block[3] = (byte) deviceId;
        block[4] = (byte) ((((deviceId >> 8) & 0x0F) << 4) | ((sourceId >> 8) & 0x0F));
        block[5] = (byte) sourceId;
        block[6] = (byte) (sequenceNumber >> 8);
        block[7] = (byte) sequenceNumber;
        System.arraycopy(data, 0, block, 8, 8);
        System.arraycopy(CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16)), 0, block, 0, 2);
        byte[] cipher = encrypt(block);
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 27, (byte) 0xFF, (byte) 0x97, 0x01, 20};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(ByteUtility.convertLongToByteArray(network.getNetworkId(), 2), 0, record, 8, 2);
        record[10] = (byte) (deviceId & 0x7F);
        record[11] = (byte) (sourceId & 0x7F);
        record[12] = (byte) hop;
        System.arraycopy(cipher, 0, record, 13, 16);
        return record;
    }

    /** Advertises a raw scan record from a device address, heard by the scans that run meanwhile. */
    public synchronized ScanResult advertise(byte[] scanRecord) {
        return advertise(scanRecord, -50);
    }

    /** Advertises a raw scan record, heard at the given signal strength. */
    public synchronized ScanResult advertise(byte[] scanRecord, int rssi) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
        advertising.put(result, System.currentTimeMillis() + REPLY_ADVERTISING_MS);
        heardBy.put(result, new HashSet<ScanCallback>());
        deliverReplies();
        return result;
    }

    private void deliverReplies() {
        long now = System.currentTimeMillis();
        Set<ScanCallback> scans = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        for (ScanResult result : new ArrayList<>(advertising.keySet())) {
            if (advertising.get(result) < now) {
                advertising.remove(result);
                heardBy.remove(result);
                continue;
            }
            for (ScanCallback scan : scans) {
                // Each scan gets a record only once while it is on air, unlike Android in
                // CALLBACK_TYPE_ALL_MATCHES mode, which reports an advertiser again for each
                // packet it hears.
                if (heardBy.get(result).add(scan)) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    /** Address the devices advertise from (see advertise). */
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** A mesh packet that reached the network another way, e.g. written to a connectible node over GATT. */
    public synchronized void relay(byte[] payload) {
        hear(payload);
    }

    private final Map<Integer, String[]> versions = new HashMap<>();

    /** The software and firmware versions ("major.minor.patch") a device reports when asked. */
    public void setVersions(int deviceId, String software, String firmware) {
        versions.put(deviceId, new String[] {software, firmware});
    }

    /**
     * A version read (config code 0x0B, sub-command 0x01 software or 0x0F firmware) is answered
     * with the three version parts in data bytes 5-7, each written as two decimal digits in hex
     * (81 as 0x81), as the SDK's reader prints them with %02X and parses them as decimal.
     */
    private void answerVersionRead(int deviceId, byte[] data) {
        String[] held = versions.get(deviceId);
        if (held == null || data[0] != 0x0B || (data[1] != 0x01 && data[1] != 0x0F)) {
            return;
        }
        String[] parts = held[data[1] == 0x01 ? 0 : 1].split("\\.");
        for (int i = 0; i < 3; i++) {
            data[5 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    /** Another part of the stand-in that hears each decoded packet with its raw 24-byte payload. */
    public interface Hearer {
        void heard(Packet packet, byte[] payload);
    }

    private final List<Hearer> hearers = new ArrayList<>();

    public synchronized void addHearer(Hearer hearer) {
        hearers.add(hearer);
    }

    /** A 16-byte block encrypted with the network key, as the devices send it. */
    public byte[] encrypt(byte[] block) {
        try {
            return new AesUtility(network.getNetworkKey()).encrypt(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
