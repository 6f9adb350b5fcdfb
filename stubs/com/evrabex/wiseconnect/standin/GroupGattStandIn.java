package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices;
import com.evrabex.wiseconnect.utility.ByteUtility;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * STAND-IN for a connectible mesh node, not the real firmware: the node a phone that cannot
 * advertise connects to for a group operation (WiSeCentralModeOperationServices). It advertises
 * the network id where ConnectibleOperationHandler reads it (scan record bytes 25-26, in the
 * order the SDK compares them), from the address MeshDeviceStandIn advertises from; it accepts the
 * GATT connection, offers the operation service b0b0 with its characteristics, and keeps the
 * signature (b2b2) and acknowledgement (b3b3) writes, which together are the 24-byte mesh packet
 * the node relays; MeshDeviceStandIn.decode reads it. A node that drops the connection reports
 * STATE_DISCONNECTED instead of connecting.
 */
public class GroupGattStandIn {

    static final String ADDRESS = MeshDeviceStandIn.ADDRESS;

    private final MeshDeviceStandIn devices;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /** When set, the node drops each connection as soon as it is made. */
    public boolean dropsConnection;

    public GroupGattStandIn(MeshDeviceStandIn devices, BluetoothAdapter adapter, final WiseNetworkInfo network) {
        this.devices = devices;
        ShadowBluetoothDevice node = shadowOf(adapter.getRemoteDevice(ADDRESS));
        node.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            public void onNewGattConnection(BluetoothGatt gatt) {
                BluetoothGattService service = new BluetoothGattService(WiSeCentralModeOperationServices.operationServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (final UUID c : new UUID[]{WiSeCentralModeOperationServices.completionCharacteristicUuid, WiSeCentralModeOperationServices.signatureCharacteristicUuid, WiSeCentralModeOperationServices.acknowledgementCharacteristicUuid}) {
                    service.addCharacteristic(new BluetoothGattCharacteristic(c,
                            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                        @Override
                        public boolean setValue(byte[] value) {
                            if (c != WiSeCentralModeOperationServices.completionCharacteristicUuid) {
                                written.write(value, 0, value.length);
                            }
                            return super.setValue(value);
                        }
                    });
                }
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                        dropsConnection ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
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

    /** The mesh packet the phone wrote over GATT, decoded, or null before both halves arrived. */
    public MeshDeviceStandIn.Packet packet() {
        return devices.decode(written.toByteArray());
    }
}
