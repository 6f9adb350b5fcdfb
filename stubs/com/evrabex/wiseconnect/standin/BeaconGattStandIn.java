package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.ByteUtility;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for a connectible mesh tag, not the real firmware; a minimal GATT peer for the beacon
 * and custom-data jobs in connected mode. It advertises as connectible (network id at bytes 25-26,
 * as ConnectibleOperationHandler reads it: its byte "swap" leaves the order as sent), accepts the GATT connection behind
 * Robolectric's ShadowBluetoothDevice/ShadowBluetoothGatt, offers the operation service that
 * WiSeCentralModeOperationServices writes to, and joins each signature (first 12 bytes) and
 * acknowledgement (last 12 bytes) write into the 24-byte mesh packet that MeshDeviceStandIn then
 * hears and answers over the air.
 */
public class BeaconGattStandIn {

    static UUID uuid(String b) {
        return UUID.fromString(b + b + b + b + "-" + b + b + "-" + b + b + "-" + b + b + "-" + b + b + b + b + b + b);
    }

    /** Puts a connectible tag of this network in range for the SDK's next connectible scan. */
    public static void inRange(final MeshDeviceStandIn devices, BluetoothAdapter adapter, WiseNetworkInfo network) {
        ShadowBluetoothDevice tag = shadowOf(adapter.getRemoteDevice(MeshDeviceStandIn.ADDRESS));
        tag.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            public void onNewGattConnection(BluetoothGatt gatt) {
                final byte[] packet = new byte[24];
                BluetoothGattService operation = new BluetoothGattService(uuid("b0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (final String part : new String[]{"b1", "b2", "b3", "b4"}) {
                    operation.addCharacteristic(new BluetoothGattCharacteristic(uuid(part),
                            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                        public boolean setValue(byte[] value) {
                            if (part.equals("b2") || part.equals("b3")) {
                                System.arraycopy(value, 0, packet, part.equals("b2") ? 0 : 12, 12);
                            }
                            if (part.equals("b3")) {
                                devices.relay(Arrays.copyOf(packet, 24));
                            }
                            return super.setValue(value);
                        }
                    });
                }
                BluetoothGattService pairing = new BluetoothGattService(uuid("a0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                pairing.addCharacteristic(new BluetoothGattCharacteristic(uuid("a4"),
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                shadowOf(gatt).addDiscoverableService(operation);
                shadowOf(gatt).addDiscoverableService(pairing);
                shadowOf(gatt).notifyConnection(MeshDeviceStandIn.ADDRESS);
            }
        });
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 27, (byte) 0xFF, (byte) 0x97, 0x01};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] id = ByteUtility.convertLongToByteArray(network.getNetworkId(), 2);
        record[25] = id[0];
        record[26] = id[1];
        devices.advertise(record);
    }

    /** The tag goes out of range: its GATT connections drop. */
    public static void outOfRange(BluetoothAdapter adapter) {
        for (BluetoothGatt gatt : shadowOf(adapter.getRemoteDevice(MeshDeviceStandIn.ADDRESS)).getBluetoothGatts()) {
            shadowOf(gatt).notifyDisconnection(MeshDeviceStandIn.ADDRESS);
        }
    }
}
