/*
 * Builds the advertisement packet for one device operation. buildPacket sends operation type 544
 * down the write path and every other type down the read path, and both paths meet in
 * buildSecuredPacket. That method picks the parent device when one exists and stores it in the
 * inherited device field. It places the inherited header and an 8-byte payload in a 14-byte
 * buffer, puts a 2-byte CRC in front of it to make 16 bytes, and hands the result to the inherited
 * buildPacket and then to createDevicePacket. The payload's last six bytes depend on dataType: a
 * reversed MAC, slices of the 16-byte security key, or a destination address followed by four key
 * bytes.
 */
package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Debugger;
import com.evrabex.wiseconnect.utility.Logger;

public class DevicePacketCreator extends BasePacketCreator {

    final int MODE_WRITE = 0;

    final int MODE_READ = 1;

    public DevicePacketCreator() {
    }

    /**
     * Static, so every instance shares it; each secured build overwrites it with the 8-byte
     * payload it just made.
     */
    public static byte[] lastPayload = null;

    /**
     * Method builds required packet
     *
     * @param vendorDevice     {@link WiSeMeshDevice} device for packet creation.
     * @param operationData    {@link WiSeOperationData} appropriate operation data
     * @param dataType         data type of the payload
     * @param serviceServiceId service id of the advertisement packet
     * @return : built packet.
     */
    public byte[] buildPacket(WiSeMeshDevice vendorDevice, WiSeOperationData operationData,
                              int dataType, int serviceServiceId) {

        // Only 544 selects write mode; every other operation type, including unknown ones, is sent
        // as a read.
        switch (operationData.getOperationType()) {
            case 544:
                return buildWritePacket(vendorDevice, operationData, dataType, serviceServiceId);

            default:
                return buildReadPacket(vendorDevice, operationData, dataType, serviceServiceId);
        }

    }

    private byte[] buildWritePacket(WiSeMeshDevice vendorDevice, WiSeOperationData operationData, int dataType, int serviceId) {
        return buildSecuredPacket(vendorDevice, operationData, MODE_WRITE, dataType, serviceId);
    }

    private byte[] buildReadPacket(WiSeMeshDevice vendorDevice, WiSeOperationData operationData, int dataType, int serviceId) {
        return buildSecuredPacket(vendorDevice, operationData, MODE_READ, dataType, serviceId);
    }

    /**
     * @param device        device for packet creation, its parent is used when present
     * @param operationData operation data
     * @param operationMode read or write mode
     * @param dataType      data type of the payload
     * @param serviceID     service id of the advertisement packet
     * @return built advertisement packet
     */
    private byte[] buildSecuredPacket(WiSeMeshDevice device, WiSeOperationData operationData,
                                      int operationMode, int dataType, int serviceID) {

        // This must run before buildPayload, because buildPayload reads the device field for the
        // V2 check, the sensor and control elements, and the device id.
        this.device = device.getParentDevice() != null ? device.getParentDevice() : device;

        // 14 bytes hold the header and the 8-byte payload, which leaves 6 bytes for the header; a
        // longer header would make the payload copy run past the end.
        byte packet[] = new byte[14];

        int counter = 0;

        byte header[] = createHeader();

        for (byte b : header)
            packet[counter++] = b;

        byte[] payload = buildPayload(operationData, operationMode, dataType);
        lastPayload = payload;

        for (byte b : payload)
            packet[counter++] = b;

        Logger.i("BasePacketCreator", "CRC COUNTER>>" + counter);

        // The CRC covers all 14 bytes, including any positions the header and payload did not
        // fill, which stay zero.
        byte[] crc = CrcGenerator.calculateCrc(packet);

        // Layout: bytes 0-1 are the CRC and bytes 2-15 are the 14-byte packet.
        byte[] operationPacket = new byte[16];
        operationPacket[0] = crc[0];
        operationPacket[1] = crc[1];

        for (int i = 0; i < packet.length; i++)
            operationPacket[i + 2] = packet[i];

        Debugger.debugOperationPacket(operationPacket);

        try {
            // If the inherited buildPacket throws, the exception is swallowed and null goes on to
            // createDevicePacket in place of the operation packet.
            operationPacket = buildPacket(operationPacket);

        } catch (Exception e) {
            operationPacket = null;
        }
        byte advertisementPacket[] = createDevicePacket(this.device, operationPacket, serviceID);
        Debugger.debugPacketAdvertising(advertisementPacket);
        return advertisementPacket;

    }


    /**
     * @return built packet
     */
    private byte[] buildPayload(WiSeOperationData operationData, int operationMode, int dataType) {
        int counter = 0;
        byte[] payload = new byte[8];

        // Byte 0 of the payload is always 0x3A, whatever the mode or data type.
        payload[counter++] = (byte) 0x3A;

        int packetType = 0x00;

        // Write leaves the type bits at 0. Read sets 0x40 only when dataType is 0; any other read
        // also gives 0.
        switch (operationMode) {
            case MODE_WRITE: // Default mode is write
                packetType = packetType | 0x00;
                break;
            case MODE_READ:
                if (dataType == 0) {
                    packetType = packetType | 0x40;
                    break;
                } else {
                    packetType = 0;
                    break;
                }
        }

        // Only a WiSeMeshDeviceV2 supplies a sensor element; other devices leave these bits zero. The sensor
        // element fills bits 5..2, so values above 15 lose their high bits.
        if (device instanceof WiSeMeshDeviceV2)
            packetType |= (((WiSeMeshDeviceV2) device).getSensorElement() << 2) & 0x3C;

        // dataType sits in the low bits. Example: a read with dataType 0 on a V2 device with
        // sensor element 3 gives 0x40 | (3<<2) = 0x4C, then | 0 = 0x4C. A dataType above 3 would
        // overlap the sensor-element bits.
        packetType = packetType | dataType;
        payload[counter++] = (byte) packetType;

        // Each case writes exactly six bytes, so the payload always ends at 8 bytes. Types 2 and 3
        // send key bytes 4-9 and 10-15 respectively.
        switch (dataType) {

            case 0:
                byte packetMAC[] = buildMacField(operationData);
                for (byte b : packetMAC)
                    payload[counter++] = b;

                break;

            case 2:
                byte securityKey2[] = buildKeyField(operationData);
                for (int i = 4; i < 10; i++)
                    payload[counter++] = securityKey2[i];
                break;

            case 3:
                byte securityKey3[] = buildKeyField(operationData);
                for (int i = 10; i < 16; i++)
                    payload[counter++] = securityKey3[i];
                break;

            case 1:
                int deviceId = device.getDeviceId();
                int controlElement = 0x00;
                if (device instanceof WiSeMeshDeviceV2)
                    controlElement = ((WiSeMeshDeviceV2) device).getControlElement() & 0x07;
                // The 3-bit control element moves into bits 7-5 of the first destination byte. Bit
                // 4 (0x10) is set below for group or scene targets.
                controlElement = controlElement << 5;
                switch (operationData.getSensorAssociatingType()) {
                    case 1:
                        // For a group target with no mesh group set, the device id is kept, but
                        // the 0x10 flag is still set.
                        if (operationData.getMeshGroup() != null) {
                            deviceId = operationData.getMeshGroup().getGroupId();
                        }
                        controlElement = controlElement | 0x10;
                        break;

                    case 2:
                        if (operationData.getScene() != null) {
                            deviceId = operationData.getScene().getSceneMeshId();
                        }
                        controlElement = controlElement | 0x10;
                        break;
                    default:
                        deviceId = device.getDeviceId();
                        break;
                }
                // Only the low nibble of the first id byte survives, under the control bits.
                // Example: control element 2 with the group flag gives 0x50; id bytes 0x1A, 0x2B
                // then become 0x5A, 0x2B. If the conversion returns fewer than 2 bytes, the first
                // byte is the control element alone and the second is 0.
                byte deviceIdBytes[] = ByteUtility.convertLongToByteArray(deviceId, 2);
                byte destinationFirst = (byte) controlElement;
                byte destinationSecond = 0;
                if (deviceIdBytes != null && deviceIdBytes.length > 1) {
                    destinationFirst = deviceIdBytes[0];
                    destinationSecond = deviceIdBytes[1];
                    destinationFirst = (byte) (destinationFirst & 0x0F);
                    destinationFirst = (byte) (destinationFirst | controlElement);
                }
                payload[counter++] = (byte) (destinationFirst);
                payload[counter++] = (byte) (destinationSecond);

                // Read access from the destination case sends the first four bytes of the 16-byte
                // key.
                byte dataBytes[] = buildKeyField(operationData);
                for (int i = 0; i < 4; i++)
                    payload[counter++] = dataBytes[i];

                break;

            default:
                payload[counter++] = 0x00;
                payload[counter++] = 0x00;
                payload[counter++] = 0x00;
                payload[counter++] = 0x00;
                payload[counter++] = 0x00;
                payload[counter++] = 0x00;
                break;
        }
        return payload;
    }

    /**
     * builds payload of MAC address object.
     *
     * @return MAC address bytes in reversed order
     */
    private byte[] buildMacField(WiSeOperationData operationData) {
        // If any link in the chain to the MAC string is null, six zero bytes are returned.
        byte[] macIdArray = new byte[6];

        if (operationData == null || operationData.getVendorDevice() == null || operationData.getVendorDevice().getVendorData() == null || operationData.getVendorDevice().getVendorData().getMacAddress() == null)
            return macIdArray;

        byte[] incomingMacId = ByteUtility.hexStringToByteArray(operationData.getVendorDevice().getVendorData().getMacAddress());
        if (incomingMacId == null)
            incomingMacId = new byte[0];
        // Decoded bytes past the sixth are dropped. A shorter input leaves the trailing positions
        // zero, and those zeros end up first after the reversal.
        for (int i = 0; i < incomingMacId.length && i < 6; i++) {
            macIdArray[i] = incomingMacId[i];
        }
        byte[] array2 = new byte[6];
        // Reverses the order: array2[i] = macIdArray[5 - i]. Bytes 01 02 03 04 05 06 become 06 05
        // 04 03 02 01.
        for (int i = array2.length - 1; i >= 0; i--) {
            array2[i] = macIdArray[macIdArray.length - i - 1];
        }
        macIdArray = array2;
        return macIdArray;
    }

    /**
     * Returns the security key decoded from hex as exactly 16 bytes. It is truncated past 16 bytes
     * and zero-padded when shorter, missing or undecodable.
     */
    private byte[] buildKeyField(WiSeOperationData operationData) {

        byte[] keyArray = new byte[16];
        if (operationData == null ||
                operationData.getVendorDevice() == null ||
                operationData.getVendorDevice().getVendorData() == null ||
                operationData.getVendorDevice().getVendorData().getSecurityKey() == null) {
            return keyArray;
        }

        byte[] incomingKey = ByteUtility.hexStringToByteArray(operationData.getVendorDevice().getVendorData().getSecurityKey());
        if (incomingKey == null)
            incomingKey = new byte[0];
        for (int i = 0; i < incomingKey.length && i < 16; i++) {
            keyArray[i] = incomingKey[i];
        }
        return keyArray;
    }

}
