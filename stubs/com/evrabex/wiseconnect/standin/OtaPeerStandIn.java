package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Stand-in for the mesh device (not the real device) during an OTA firmware update.
 * It advertises the device's connectible advertisement through ShadowBluetoothLeScanner, and is
 * the GATT peer behind ShadowBluetoothDevice/ShadowBluetoothGatt: it offers the OTA service
 * (data, alternate data and control characteristics), accepts the chunk writes, answers each
 * write made while connected later on the main looper, and keeps the firmware bytes it received.
 * Layouts follow the SDK's readers: BleUtilis.getUUID / MeshValidator.isManufactureSpecificData
 * for the advertisement; BleOtaUpdater.buildHeader/nextPacket and WiSeBleOtaUpdater.nextPacketChunk
 * for the writes.
 */
public class OtaPeerStandIn {

    static final UUID SERVICE = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
    static final UUID DATA = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    static final UUID CONTROL = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    static final UUID ALT_DATA = UUID.fromString("e3e3e3e3-e3e3-e3e3-e3e3-e3e3e3e3e3e3");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice bleDevice;
    private final WiSeMeshDevice meshDevice;
    /** Tlink (2.x.x) and DALI (8.x.x) loaders take plain 16-byte chunks; the others expect a header block first. */
    private final boolean headerFirst;
    private boolean encrypted;

    /** Decoded header block, null until received. */
    public volatile byte[] header;
    /** Decoded firmware blocks, in the order received. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    /** UUID of the characteristic the firmware came on. */
    public volatile UUID dataCharacteristic;
    /** Value written to the control characteristic at the end, null until then. */
    public volatile byte[] endMarker;
    /** While false, writes are kept but not answered (the device has gone quiet). */
    public volatile boolean answerWrites = true;
    /** Number of writes received. */
    public volatile int writes;
    /** Status every write is answered with. */
    public volatile int writeStatus = BluetoothGatt.GATT_SUCCESS;

    public OtaPeerStandIn(Context context, String address, WiSeMeshDevice meshDevice) {
        this.meshDevice = meshDevice;
        int major = Integer.parseInt(meshDevice.getDeviceHardwareVersion().split("\\.")[0]);
        headerFirst = major != 2 && major != 8;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bleDevice = adapter.getRemoteDevice(address);
        shadowOf(bleDevice).setGattConnectionInterceptor(this::accept);

        // Advertisement: flags AD, then manufacturer AD: id (read big-endian from [5..6]),
        // [7] 0 = connectible node, [9..24] device UUID, the rest up to [30].
        byte[] uuid = ByteUtility.hexStringToByteArray(meshDevice.getDeviceUUID());
        byte[] record = new byte[31];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;
        record[4] = (byte) 0xFF;
        int id = WiSeConnect.getAdvertisingManufactureId();
        record[5] = (byte) (id >> 8);
        record[6] = (byte) id;
        System.arraycopy(uuid, 0, record, 9, 16);
        record[30] = (byte) meshDevice.getDeviceId();
        // The timestamp comes from System.nanoTime, while Android stamps scan results with
        // elapsedRealtimeNanos since boot.
        ScanResult result = new ScanResult(bleDevice, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt peer = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : new UUID[]{DATA, ALT_DATA, CONTROL}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        peer.addDiscoverableService(service);
        final BluetoothGattCallback sdk = peer.getGattCallback();
        // Only connection, discovery and write events reach the SDK through this callback; others
        // that Android would pass on, such as onMtuChanged, end in the empty base methods.
        peer.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
                main.post(() -> sdk.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                main.post(() -> sdk.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                received(c.getUuid(), c.getValue());
                if (answerWrites && peer.isConnected()) {
                    // The answer carries writeStatus, not the status the shadow passed in.
                    main.post(() -> sdk.onCharacteristicWrite(g, c, writeStatus));
                }
            }
        });
        // The device accepts the connection a moment later.
        main.post(() -> peer.notifyConnection(bleDevice.getAddress()));
    }

    private synchronized void received(UUID characteristic, byte[] value) {
        writes++;
        if (characteristic.equals(CONTROL)) {
            endMarker = value.clone();
            return;
        }
        dataCharacteristic = characteristic;
        byte[] block = value;
        if (headerFirst && header == null) {
            // The header is sent in the clear unless the packets are encrypted; then its marker
            // bytes (01 .. .. 01 01) only show after decryption, and byte 5 reads 0x03.
            encrypted = !(value[0] == 1 && value[3] == 1 && value[4] == 1);
            header = encrypted ? decrypt(value) : value.clone();
            return;
        }
        if (!headerFirst || encrypted) {
            block = decrypt(value);
        }
        firmware.write(block, 0, block.length);
    }

    private byte[] decrypt(byte[] value) {
        try {
            return new AesUtility(meshDevice.getNetworkInfo().getNetworkKey()).decrypt(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
