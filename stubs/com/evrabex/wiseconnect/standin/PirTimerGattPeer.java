/*
 * Plays a timer device over Robolectric's Bluetooth shadows. The constructor catches connections
 * to the fixed address, and accept wraps the phone's GATT callback, so each write is first decoded
 * by answer, with its reply left in the characteristic, before the phone hears of it. Tests read
 * or set clock, mode, connected, discoveryStatus and commands. A block that fails to decrypt or
 * whose CRC does not match comes back unchanged.
 */
package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for a PIR-timer device as a GATT peer, not the real firmware. It advertises the
 * device's connectible advertisement (manufacturer id, type 0, UUID in bytes 9..24 as
 * WiseScheduleHandler's scan reads it), accepts the connection behind ShadowBluetoothDevice /
 * ShadowBluetoothGatt and serves characteristic b8b8... in service b0b0.... It decrypts each
 * written 16-byte packet ([CRC, 14-byte payload], AES with the network key, as
 * SchedulerPacketCreator builds it) and leaves in the characteristic what
 * WiseSchedulerOperationService reads back: for command 2 its clock ([2]=3, [5..8] big-endian),
 * for 19 its schedule count ([2]=20, [4]), for 21 the record at that position ([2]=22, [4] id,
 * [5..12] start and expiry little-endian, [13] recurrence, [14] flag, [15] operation), for every
 * other command the written packet itself after carrying it out (1 sets the clock, 16/17 store an
 * entry, 18 removes it, 32 sets the mode).
 */
public class PirTimerGattPeer {

    public static final String ADDRESS = MeshDeviceStandIn.ADDRESS;
    static final UUID SERVICE = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0");
    static final UUID CHARACTERISTIC = UUID.fromString("b8b8b8b8-b8b8-b8b8-b8b8-b8b8b8b8b8b8");

    private final MeshDeviceStandIn air;
    private final WiseNetworkInfo network;
    private final String uuid;
    private final Map<Integer, byte[]> schedules = new LinkedHashMap<>();
    public volatile long clock;
    public volatile int mode;
    /** Whether the phone holds a link to the device. */
    public volatile boolean connected;
    /** Status service discovery finishes with. */
    public volatile int discoveryStatus = BluetoothGatt.GATT_SUCCESS;
    public final List<Integer> commands = new ArrayList<>();

    public PirTimerGattPeer(MeshDeviceStandIn air, BluetoothAdapter adapter, WiseNetworkInfo network, String uuid) {
        this.air = air;
        this.network = network;
        this.uuid = uuid;
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            public void onNewGattConnection(final BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /** Puts the connectible advertisement on air for a while. */
    public void advertise() {
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 22, (byte) 0xFF, (byte) 0x97, 0x01, 0};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(ByteUtility.hexStringToByteArray(uuid), 0, record, 9, 16);
        air.advertise(record);
    }

    private void accept(final BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                connected = state == BluetoothProfile.STATE_CONNECTED;
                phone.onConnectionStateChange(g, status, state);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // The phone gets discoveryStatus rather than the status Robolectric passes, so a
                // test can make discovery fail.
                phone.onServicesDiscovered(g, discoveryStatus);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                c.setValue(answer(c.getValue()));
                phone.onCharacteristicWrite(g, c, status);
            }

            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                gatt.connect();
            }
        });
    }

    synchronized byte[] answer(byte[] written) {
        byte[] block;
        try {
            block = new AesUtility(network.getNetworkKey()).decrypt(written);
        } catch (Exception e) {
            return written;
        }
        if (!Arrays.equals(Arrays.copyOfRange(block, 0, 2), CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16)))) {
            return written;
        }
        byte[] p = Arrays.copyOfRange(block, 2, 16);
        int command = p[0] & 0xFF;
        commands.add(command);
        byte[] reply = new byte[14];
        switch (command) {
            case 2:
                reply[0] = 3;
                System.arraycopy(ByteUtility.convertLongToByteArray(clock, 4), 0, reply, 3, 4);
                return seal(reply);
            case 1:
                clock = ByteUtility.bytesToLong(Arrays.copyOfRange(p, 3, 7));
                break;
            case 16:
            case 17:
                schedules.put(((p[1] & 0xFF) << 8) | (p[2] & 0xFF), p);
                break;
            case 18:
                schedules.remove(((p[1] & 0xFF) << 8) | (p[2] & 0xFF));
                break;
            case 32:
                mode = p[2];
                break;
            case 19:
                reply[0] = 20;
                reply[2] = (byte) schedules.size();
                return seal(reply);
            case 21:
                List<byte[]> all = new ArrayList<>(schedules.values());
                int position = p[2] & 0xFF;
                if (position < 1 || position > all.size()) {
                    return written;
                }
                byte[] entry = all.get(position - 1);
                reply[0] = 22;
                reply[2] = entry[2];
                for (int i = 0; i < 4; i++) {
                    reply[3 + i] = entry[6 - i];
                    reply[7 + i] = entry[10 - i];
                }
                System.arraycopy(entry, 11, reply, 11, 3);
                return seal(reply);
            default:
        }
        return written;
    }

    private byte[] seal(byte[] payload) {
        byte[] block = new byte[16];
        System.arraycopy(CrcGenerator.calculateCrc(payload), 0, block, 0, 2);
        System.arraycopy(payload, 0, block, 2, 14);
        try {
            return new AesUtility(network.getNetworkKey()).encrypt(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
