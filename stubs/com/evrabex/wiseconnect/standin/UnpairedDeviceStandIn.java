package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.utility.ByteUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an unpaired mesh device (not the real device). It plays the device's
 * advertisement: the unpaired scan record that DeviceCommissioningManager, DeviceTypeIDmapping
 * and BleUtilis read (flags AD, manufacturer AD with id at [5..6] big-endian, state 1 at [7],
 * UUID at [9..24], key halves at [25..28], device type at [29..30] big-endian), delivered
 * through Robolectric's BluetoothLeScanner shadow to the ScanCallback the SDK registered. It also
 * holds the device's own state (access key, security code, capability, versions) and what the
 * SDK's pairing gave it (mesh id, network id and key, configuration commands, test blinks); the
 * GATT exchange itself is SecuredPairingGattStandIn.
 */
public class UnpairedDeviceStandIn {

    public final String mac;
    public final byte[] uuid;
    public final int deviceType;
    public final int keyHalf1;
    public final int keyHalf2;

    public byte[] accessKey = "device-accesskey".getBytes();
    public int securityCode;
    public int capability = 1;
    public byte[] hardwareVersion = {1, 0, 0};
    public byte[] softwareVersion = {1, 5, 0};
    public byte[] firmwareVersion = {2, 1, 0};

    public volatile boolean connected;
    public volatile int meshId = -1;
    public volatile int networkId = -1;
    public volatile byte[] networkKey;
    public volatile boolean connectable;
    /** Mother tag only: the listen interval and duration from the listen block, -1 until then. */
    public volatile int listenInterval = -1;
    public volatile int listenDuration = -1;
    public final List<Integer> testModes = new CopyOnWriteArrayList<>();
    public final List<byte[]> configurations = new CopyOnWriteArrayList<>();
    /** Bridge only: the routers it can see ({ssid, security type}) and the fields it was given, by command. */
    public final List<String[]> routers = new CopyOnWriteArrayList<>();
    public final Map<Integer, byte[]> bridgeFields = new ConcurrentHashMap<>();
    public volatile boolean closed;

    public UnpairedDeviceStandIn(String mac, byte[] uuid, int deviceType, int keyHalf1, int keyHalf2) {
        this.mac = mac;
        this.uuid = uuid;
        this.deviceType = deviceType;
        this.keyHalf1 = keyHalf1;
        this.keyHalf2 = keyHalf2;
    }

    /** The unpaired advertisement plus an empty scan response, 62 bytes. */
    public byte[] scanRecord() {
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 28;
        record[4] = (byte) 0xFF;
        System.arraycopy(ByteUtility.convertLongToByteArray(WiSeConnect.getManufactureIds()[0], 2), 0, record, 5, 2);
        record[7] = 1;
        System.arraycopy(uuid, 0, record, 9, 16);
        System.arraycopy(ByteUtility.convertLongToByteArray(keyHalf1, 2), 0, record, 25, 2);
        System.arraycopy(ByteUtility.convertLongToByteArray(keyHalf2, 2), 0, record, 27, 2);
        System.arraycopy(ByteUtility.convertLongToByteArray(deviceType, 2), 0, record, 29, 2);
        return record;
    }

    public BluetoothDevice device(Context context) {
        return adapter(context).getRemoteDevice(mac);
    }

    /**
     * Advertises once: the result is kept for scans started later and handed to the scans that
     * are running now.
     */
    public void advertise(Context context) {
        shadowOf(device(context)).setGattConnectionInterceptor(gatt -> new SecuredPairingGattStandIn(this, gatt));
        ScanResult result = new ScanResult(device(context), ScanRecord.parseFromBytes(scanRecord()), -60,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter(context).getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
