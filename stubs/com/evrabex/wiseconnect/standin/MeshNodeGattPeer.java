package com.evrabex.wiseconnect.standin;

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
import com.evrabex.wiseconnect.utility.ByteUtility;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for a connectible mesh node, not the real firmware: the GATT peer behind Robolectric's
 * ShadowBluetoothDevice/ShadowBluetoothGatt. It advertises its connectible advertisement (network
 * id at record bytes 25-26 low byte first, node id at 27-28), accepts the phone's connection,
 * offers the pairing service (a0a0..., characteristic a4a4...) and the operation service
 * (b0b0...: completion b1b1, signature b2b2, acknowledgement b3b3, b4b4), and answers each write.
 * A pairing write must carry the node's signature (any, when it has none), or the node drops the
 * link; a node set to drop connections reports STATE_DISCONNECTED instead of connecting. The two 12-byte
 * halves written to b2b2 and b3b3 are the 24-byte mesh packet; when the completion byte 0x03
 * arrives the node passes that packet into the mesh (MeshDeviceStandIn), whose devices answer it.
 * Write responses arrive on the main looper, as a stack delivers them later.
 */
public class MeshNodeGattPeer {

    static final UUID PAIRING_SERVICE = uuid("a0"), PAIRING = uuid("a4");
    static final UUID OPERATION_SERVICE = uuid("b0"), COMPLETION = uuid("b1"), SIGNATURE = uuid("b2"),
            ACKNOWLEDGEMENT = uuid("b3"), SECONDARY = uuid("b4");

    private final MeshDeviceStandIn mesh;
    private final WiseNetworkInfo network;
    private final BluetoothDevice node;
    private final int nodeId;
    private final byte[] signature;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt link;
    private byte[] packet = new byte[0];
    /** When set, the node drops each connection as soon as it is made. */
    public boolean dropsConnection;
    /** When set, the node offers only the pairing service, so a write to the operation service fails. */
    public boolean lacksOperationService;

    public MeshNodeGattPeer(MeshDeviceStandIn mesh, WiseNetworkInfo network, BluetoothAdapter adapter, int nodeId, byte[] signature) {
        this.mesh = mesh;
        this.network = network;
        this.nodeId = nodeId;
        this.signature = signature;
        this.node = adapter.getRemoteDevice(MeshDeviceStandIn.ADDRESS);
        ((ShadowBluetoothDevice) Shadow.extract(node)).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    private static UUID uuid(String b) {
        String s = b + b + b + b;
        return UUID.fromString(s + "-" + b + b + "-" + b + b + "-" + b + b + "-" + s + b + b);
    }

    /** Puts the node's connectible advertisement on air. */
    public void advertise() {
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 27, (byte) 0xFF, 0x01, (byte) 0x97, 0x01};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] networkId = ByteUtility.convertLongToByteArray(network.getNetworkId(), 2);
        record[25] = networkId[0];
        record[26] = networkId[1];
        record[27] = (byte) nodeId;
        record[28] = (byte) ((nodeId >> 8) & 0x7F);
        mesh.advertise(record);
    }

    /** The node ends the connection, as when it goes out of range. */
    public void dropLink() {
        if (link != null) {
            shadow(link).notifyDisconnection(node.getAddress());
            link = null;
        }
    }

    private static ShadowBluetoothGatt shadow(BluetoothGatt gatt) {
        return (ShadowBluetoothGatt) Shadow.extract(gatt);
    }

    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadow(gatt);
        shadow.setGattCallback(new Responder(shadow.getGattCallback()));
        shadow.addDiscoverableService(service(PAIRING_SERVICE, PAIRING));
        if (!lacksOperationService) {
            shadow.addDiscoverableService(service(OPERATION_SERVICE, COMPLETION, SIGNATURE, ACKNOWLEDGEMENT, SECONDARY));
        }
        link = gatt;
        main.post(new Runnable() {
            public void run() {
                if (dropsConnection) {
                    shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadow.notifyConnection(node.getAddress());
                }
            }
        });
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** Takes a written value; returns false when the node refuses it and drops the link. */
    private boolean written(UUID characteristic, byte[] value) {
        if (PAIRING.equals(characteristic)) {
            return signature == null || Arrays.equals(signature, value);
        }
        if (SIGNATURE.equals(characteristic)) {
            packet = value;
        } else if (ACKNOWLEDGEMENT.equals(characteristic)) {
            byte[] full = Arrays.copyOf(packet, packet.length + value.length);
            System.arraycopy(value, 0, full, packet.length, value.length);
            packet = full;
        } else if (COMPLETION.equals(characteristic) && value.length == 1 && value[0] == 0x03) {
            mesh.relay(packet);
            packet = new byte[0];
        }
        return true;
    }

    /** Sits between the shadow and the SDK's callback, so the node sees each write before it is acknowledged. */
    private class Responder extends BluetoothGattCallback {
        /**
         * Callbacks not overridden here, such as onDescriptorWrite or onMtuChanged, stop in the
         * empty base methods and never reach the SDK, whereas Android hands every GATT event to
         * the app's callback.
         */
        private final BluetoothGattCallback sdk;

        Responder(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            sdk.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final boolean accepted = written(characteristic.getUuid(), characteristic.getValue().clone());
            main.post(new Runnable() {
                public void run() {
                    if (accepted) {
                        sdk.onCharacteristicWrite(gatt, characteristic, status);
                    } else {
                        dropLink();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            sdk.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            sdk.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
