package com.evrabex.wiseconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the GATT side of an unpaired mesh device (not the real device). It sits behind
 * Robolectric's BluetoothGatt shadow: it offers the version, command and data characteristics
 * WiSeSecuredPairingService uses, sees every write before the SDK's callback does, and puts the
 * answer the SDK then reads on the data characteristic. Answers follow the SDK's readers:
 * verifyCommandResponse (echo of an accepted 16-byte block; bytes [2],[3] = 01 02 for a wrong
 * security code; capability in [10] for aux 0B 08), and the CRC + AES-128 block layout of
 * SecuredPairingPacketHandler. Blocks written under an even command id are AES blocks under the
 * device's access key. For a bridge it also takes the Wi-Fi/cloud fields BridgeCommandEncoder
 * sends (descriptor + 12-byte fragments, echoed), confirms the close command (0x26) by notifying
 * the close block back, and answers an SSID scan as WiSeSecuredPairingService reads it (count
 * notification, then 12-byte chunks of "ssid\nsecurity" lines).
 */
public class SecuredPairingGattStandIn extends BluetoothGattCallback {

    static final UUID STANDARD_SERVICE = UUID.fromString("0000feb5-0000-1000-8000-00805f9b34fb");
    static final UUID HARDWARE = uuid("d4");
    static final UUID SOFTWARE = uuid("d6");
    static final UUID FIRMWARE = uuid("d5");
    static final UUID COMMAND_SERVICE = uuid("f0");
    static final UUID COMMAND = uuid("f1");
    static final UUID DATA = uuid("f2");

    private final UnpairedDeviceStandIn device;
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback sdk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic data;
    private int command = -1;
    private int sequence = -1;
    private int chunk;
    private final ByteArrayOutputStream field = new ByteArrayOutputStream();
    private int fieldLength;
    private byte[] fieldCrc;

    SecuredPairingGattStandIn(UnpairedDeviceStandIn device, BluetoothGatt gatt) {
        this.device = device;
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        sdk = shadow.getGattCallback();
        shadow.setGattCallback(this);

        BluetoothGattService standard = new BluetoothGattService(STANDARD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        standard.addCharacteristic(readable(HARDWARE, device.hardwareVersion));
        standard.addCharacteristic(readable(SOFTWARE, device.softwareVersion));
        standard.addCharacteristic(readable(FIRMWARE, device.firmwareVersion));
        BluetoothGattService commands = new BluetoothGattService(COMMAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int all = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int rw = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        commands.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, all, rw));
        data = new BluetoothGattCharacteristic(DATA, all, rw);
        commands.addCharacteristic(data);
        shadow.addDiscoverableService(standard);
        shadow.addDiscoverableService(commands);
        // The link comes up a moment later, as the radio would report it.
        handler.post(gatt::connect);
    }

    private static UUID uuid(String b) {
        String h = b + b + b + b;
        return UUID.fromString(h + "-" + b + b + "-" + b + b + "-" + b + b + "-" + h + b + b);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        device.connected = newState == 2;
        handler.post(() -> sdk.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        sdk.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        sdk.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
        sdk.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] notification = null;
        synchronized (device) {
            byte[] written = c.getValue();
            if (COMMAND.equals(c.getUuid())) {
                command = written[0] & 0xFF;
                if (command >= 44 && command <= 46) {
                    chunk = 0;
                }
            } else if (DATA.equals(c.getUuid())) {
                if (command == 0x26) {
                    // close: the device confirms by notifying the close block back
                    device.closed = true;
                    notification = written;
                } else if (command >= 44 && command <= 46) {
                    notification = ssidCount();
                } else if (command >= 47 && command <= 49) {
                    data.setValue(ssidChunk());
                } else {
                    data.setValue(answer(written));
                }
            }
        }
        sdk.onCharacteristicWrite(g, c, status);
        if (notification != null) {
            byte[] value = notification;
            handler.post(() -> {
                data.setValue(value);
                sdk.onCharacteristicChanged(g, data);
            });
        }
    }

    /** Key of a bridge or SSID command: plain, the access key, or (reconfiguration) the network key. */
    private byte[] keyOf(int bridgeCommand) {
        if ((bridgeCommand >= 29 && bridgeCommand <= 38) || bridgeCommand == 41 || bridgeCommand == 46 || bridgeCommand == 49) {
            return device.networkKey;
        }
        if (bridgeCommand == 44 || bridgeCommand == 48) {
            return device.accessKey;
        }
        return bridgeCommand >= 11 && bridgeCommand <= 41 && bridgeCommand % 2 == 0 ? device.accessKey : null;
    }

    /**
     * One bridge field block (BridgeCommandEncoder): a descriptor (total length at [2..5], CRC of
     * the whole field at [6..7]) or a fragment (header [2..3]: bit 0 last, bits 1..4 length,
     * bits 5.. index; 12 payload bytes at [4..15]).
     */
    private byte[] bridgeField(byte[] written) {
        byte[] block = open(written, keyOf(command));
        if (block == null) {
            return new byte[16];
        }
        int header = (block[2] & 0xFF) << 8 | (block[3] & 0xFF);
        if (header >> 5 == 0) {
            fieldLength = (block[2] & 0xFF) << 24 | (block[3] & 0xFF) << 16 | (block[4] & 0xFF) << 8 | (block[5] & 0xFF);
            fieldCrc = Arrays.copyOfRange(block, 6, 8);
            field.reset();
            return written;
        }
        field.write(block, 4, (header >> 1) & 0x0F);
        if ((header & 1) == 1) {
            byte[] value = field.toByteArray();
            field.reset();
            if (fieldCrc != null && (value.length != fieldLength || !Arrays.equals(fieldCrc, CrcGenerator.calculateCrc(value)))) {
                return new byte[16];
            }
            fieldCrc = null;
            device.bridgeFields.put(command, value);
        }
        return written;
    }

    private String ssidText() {
        StringBuilder text = new StringBuilder();
        for (String[] router : device.routers) {
            text.append(text.length() == 0 ? "" : "\n").append(router[0]).append('\n').append(router[1]);
        }
        return text.toString();
    }

    /** Count notification: number of routers at [4], CRC of the list text at [10],[9]. */
    private byte[] ssidCount() {
        byte[] block = new byte[16];
        block[4] = (byte) device.routers.size();
        byte[] crc = CrcGenerator.calculateCrc(ssidText().getBytes());
        block[9] = crc[1];
        block[10] = crc[0];
        return seal(withCrc(block), keyOf(command));
    }

    /** Next 12 bytes of the list text: [2] chunk number, [3] length << 1 | last, text at [4..]. */
    private byte[] ssidChunk() {
        byte[] text = ssidText().getBytes();
        int from = chunk * 12;
        int length = Math.min(12, text.length - from);
        boolean last = from + length >= text.length;
        byte[] block = new byte[16];
        block[2] = (byte) chunk++;
        block[3] = (byte) (length << 1 | (last ? 1 : 0));
        System.arraycopy(text, from, block, 4, length);
        return seal(withCrc(block), keyOf(command));
    }

    /** What the device leaves on the data characteristic after a 16-byte block is written. */
    private byte[] answer(byte[] written) {
        if (command >= 11 && command <= 41) {
            return bridgeField(written);
        }
        boolean encrypted = command % 2 == 0;
        byte[] block = open(written, encrypted ? device.accessKey : null);
        if (block == null) {
            // Not a block the device can read (wrong key or broken CRC): nothing is taken.
            return new byte[16];
        }
        switch (command) {
            case 3:
            case 4:
                // sequence, mesh id low byte, network id, UUID bytes 10..15, network key 0..3
                if (!Arrays.equals(Arrays.copyOfRange(block, 6, 12), Arrays.copyOfRange(device.uuid, 10, 16))) {
                    return new byte[16];
                }
                sequence = block[2] & 0xFF;
                device.meshId = block[3] & 0xFF;
                device.networkId = (block[4] & 0xFF) << 8 | (block[5] & 0xFF);
                device.networkKey = new byte[16];
                System.arraycopy(block, 12, device.networkKey, 0, 4);
                return written;
            case 5:
            case 6:
                // sequence, mesh id bits 8..12 (0x80 = connectable), network key 4..15
                if ((block[2] & 0xFF) != sequence) {
                    return new byte[16];
                }
                device.meshId |= (block[3] & 0x1F) << 8;
                device.connectable = (block[3] & 0x80) != 0;
                System.arraycopy(block, 4, device.networkKey, 4, 12);
                return written;
            case 1:
            case 2:
                device.testModes.add((block[11] & 0x10) != 0 ? 2 : 1);
                return written;
            case 42:
            case 43:
                // mother tag listen block: network id, mesh id, listen interval, listen duration
                device.listenInterval = block[6] & 0xFF;
                device.listenDuration = block[7] & 0xFF;
                return written;
            default:
                return command(block, written, encrypted);
        }
    }

    /** A configuration or aux command: eight bytes of app data at [8..15]. */
    private byte[] command(byte[] block, byte[] written, boolean encrypted) {
        byte[] app = Arrays.copyOfRange(block, 8, 16);
        if (app[0] == 0x15 && app[7] == 0x36) {
            // security code: new code at [3..4], current code at [5..6], low byte first
            int current = (app[5] & 0xFF) | (app[6] & 0xFF) << 8;
            if (current != device.securityCode) {
                byte[] refusal = new byte[16];
                refusal[2] = 0x01;
                refusal[3] = 0x02;
                return withCrc(refusal);
            }
            device.securityCode = (app[3] & 0xFF) | (app[4] & 0xFF) << 8;
            return written;
        }
        if (app[0] == 0x0B && app[1] == 0x08) {
            // capability read: the answer is the same block with the capability at [10]
            byte[] reply = block.clone();
            reply[10] = (byte) device.capability;
            return seal(withCrc(reply), encrypted ? device.accessKey : null);
        }
        device.configurations.add(app);
        return written;
    }

    private byte[] open(byte[] written, byte[] key) {
        if (written == null || written.length != 16) {
            return null;
        }
        byte[] block = written;
        if (key != null) {
            try {
                block = new AesUtility(key).decrypt(written);
            } catch (Exception e) {
                return null;
            }
        }
        byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16));
        return Arrays.equals(crc, Arrays.copyOfRange(block, 0, 2)) ? block : null;
    }

    private byte[] seal(byte[] block, byte[] key) {
        if (key == null) {
            return block;
        }
        try {
            return new AesUtility(key).encrypt(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] withCrc(byte[] block) {
        byte[] crc = CrcGenerator.calculateCrc(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        return block;
    }
}
