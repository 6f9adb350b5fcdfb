/*
 * Builds the advertisement packet for a group operation. buildPacket stores the group and its
 * network info in fields, then writes a 6-byte group header and an 8-byte payload into 14 bytes,
 * puts a CRC in front to make 16 bytes, and passes them through the inherited buildPacket.
 * wrapPacket then puts an op type, the network id, the source id and the group id ahead of those
 * 16 bytes in a 24-byte frame. The payload is chosen by operation type: 500 and above gives an
 * acknowledgement or group-id payload, 75 gives a time sync, and everything else gives a 3-byte
 * command prefix followed by a 5-byte command body. The group and networkInfo fields are shared by
 * these steps, so buildPacket must set them before the header and wrap steps read them.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;
import android.util.Log;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.group.WiSeGroupOperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Debugger;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;

public class GroupOperationPacketCreator extends BasePacketCreator {

    final String logTag = "WiSe SDK : WiSeDeviceOperationPacketHandler";
    /**
     * Set by buildPacket and wrapPacket, and read by buildGroupHeader. It always reflects the most
     * recent call.
     */
    WiSeMeshGroup group;


    public GroupOperationPacketCreator(Context context, WiseNetworkInfo info) {
        super();
        // This network info is only a starting value; buildPacket replaces it with the group's
        // own.
        this.networkInfo = info;

    }

    /*
	 * builds packet of group
	 * @deviceOperationData{WiSeGroupOperationData}: required data to create packet
	 */
    public byte[] buildPacket(WiSeGroupOperationData deviceOperationData, int retryCount) {
        // device is cleared because group builds use the group and networkInfo fields instead.
        device = null;
        group = deviceOperationData.getWiSeGroup();
        this.retryCount = retryCount;
        networkInfo = group.getNetworkInfo();
        byte packet[] = new byte[14];

        int counter = 0;
        // A group that fails validation or has no network info gives a null header, and the copy
        // loop below then throws NullPointerException.
        byte header[] = buildGroupHeader();
        for (byte b : header)
            packet[counter++] = b;

        byte payload[] = buildPayload(deviceOperationData);
        for (byte b : payload)
            packet[counter++] = b;
        Logger.i(logTag, "CRC COUNTER>>" + counter);

        byte[] crc = CrcGenerator.calculateCrc(packet);

        byte[] operationPacket = new byte[16];
        operationPacket[0] = crc[0];
        operationPacket[1] = crc[1];

        for (int i = 0; i < packet.length; i++)
            operationPacket[i + 2] = packet[i];

        Debugger.debugOperationPacket(operationPacket);

        try {
            // If the inherited buildPacket throws, null is passed to wrapPacket, whose copy loop
            // then throws.
            operationPacket = buildPacket(operationPacket);

        } catch (Exception e) {
            operationPacket = null;
        }

        byte advertisementPacket[] = wrapPacket(deviceOperationData, operationPacket);
        Debugger.debugPacketAdvertising(advertisementPacket);
        return advertisementPacket;
    }

    /**
     * builds Group header
     *
     * @return byte[]  : Group header
     */
    private byte[] buildGroupHeader() {
        int index = 0;

        byte[] header = new byte[6];

        if (MeshValidator.validateWiSeGroup(group) != 0)
            return null;

        if (group.getNetworkInfo() == null)
            return null;
        // Header layout: 0x01, source byte 1, then (low nibble of source byte 0, shifted high) |
        // (low nibble of group byte 0), then group byte 1, then two sequence bytes. Example:
        // source {0x03, 0x21} and group {0x05, 0x7A} give 01 21 35 7A.
        header[index++] = 0x1;

        byte[] _sourceId = ByteUtility.convertLongToByteArray(group.getNetworkInfo().getSourceId(), 2);
        byte[] _groupId = ByteUtility.convertLongToByteArray(group.getGroupId(), 2);

        byte _sourceId_0_Byte = _sourceId[0];
        byte _sourceId_1_Byte = _sourceId[1];
        byte _groupId_0_Byte = _groupId[0];
        byte _groupId_1_Byte = _groupId[1];

        _sourceId_0_Byte = (byte) (_sourceId_0_Byte << 4);
        _sourceId_0_Byte = (byte) (_sourceId_0_Byte & 0xF0);

        _groupId_0_Byte = (byte) (_groupId_0_Byte & 0x0F);

        byte _SOURCE_GROUP = (byte) (_sourceId_0_Byte | _groupId_0_Byte);

        header[index++] = _sourceId_1_Byte;
        header[index++] = _SOURCE_GROUP;
        header[index++] = _groupId_1_Byte;

        byte[] _sequence = ByteUtility.convertLongToByteArray(group.getSequenceNumber(), 2);

        byte _sAB0 = _sequence[0];
        byte _sAB1 = _sequence[1];

        header[index++] = _sAB0;
        header[index++] = _sAB1;

        return header;
    }


    /**
     * wraps the group packet with the network and group header
     *
     * @return byte[] : wrapped group packet
     */
    public byte[] wrapPacket(WiSeGroupOperationData groupOperationData, byte[] groupPacket) {

        group = groupOperationData.getWiSeGroup();
        // Operation 75 (time sync) is framed as 0x16; every other operation is framed as 0x13.
        int opType = 0x13;
        if (groupOperationData.getOperationType() == 75)
            opType = 0x16;

        if (MeshValidator.validateWiSeGroup(group) != 0)
            return null;

        // The 5-byte prefix plus the 16-byte group packet fills 21 of the 24 bytes, and the last
        // three stay zero. A group packet longer than 19 bytes would overflow.
        byte packet[] = new byte[24];

        int counter = 0;


        packet[counter++] = (byte) opType;

        // This reads the networkInfo field, so calling wrapPacket on its own uses whatever network
        // info was stored last.
        byte[] networkID = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
        packet[counter++] = networkID[0];
        packet[counter++] = networkID[1];

        // Source and group ids keep only their low 7 bits here. A group id of 0x85, for example,
        // is sent as 0x05.
        packet[counter++] = (byte) (networkInfo.getSourceId() & 0x7F);
        packet[counter++] = (byte) (group.getGroupId() & 0x7F);


        for (byte b : groupPacket)
            packet[counter++] = b;

        return packet;

    }


    /**
     * builds payload packet
     *
     * @return byte[]  : payload byte array
     */
    private byte[] buildPayload(WiSeGroupOperationData deviceOperationData) {

        // Both early returns come before the switch below, so type 75 is always handled by
        // buildTimeSyncPayload.
        if (deviceOperationData.getOperationType() >= 500)
            return buildAckPayload(deviceOperationData);

        if (deviceOperationData.getOperationType() == 75)
            return buildTimeSyncPayload(deviceOperationData);

        byte[] payload = new byte[8];
        int counter = 0;
        // Bytes 0-2 are the command prefix, and the switch fills bytes 3-7. Any type not listed
        // leaves those five bytes zero.
        payload[counter++] = 18;//Opcode

        payload[counter++] = 0;//conformance is 0

        payload[counter++] = 0;//Group op flags

        switch (deviceOperationData.getOperationType()) {
            case 10:

                byte payLoadArray[] = buildOnPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;

            case 11:

                payLoadArray = buildOffPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;

            case 75:
            case 120:

                payLoadArray = buildPwmPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;

            case 114:

                payLoadArray = buildIntensityPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;

            case 116:
                payLoadArray = buildWarmCoolPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;

            case 119:

                payLoadArray = buildRgbPayload(deviceOperationData);

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:

                payLoadArray = buildModePayload(deviceOperationData);

                // Mode commands overwrite the flags byte with 0x1D.
                payload[2] = 0x1D;

                for (byte b : payLoadArray)
                    payload[counter++] = b;

                break;


        }


        return payload;
    }


    public byte[] buildTimeSyncPayload(WiSeGroupOperationData deviceOperationData) {
        byte[] payLoad = new byte[8];
        int payloadIterator = 0;
        // Layout: 0x02, three zeros, seconds within the minute, then the total minutes as 3 bytes.
        payLoad[payloadIterator++] = (byte) 0x02;
        payLoad[payloadIterator++] = (byte) 0x00;
        payLoad[payloadIterator++] = (byte) 0x00;
        payLoad[payloadIterator++] = (byte) 0x00;
        // The value is treated as seconds. Example: 3725 gives min = 62 and sec = 5, so the
        // seconds byte is 5 and the minutes field is 62.
        long sec = deviceOperationData.getWiSeGroup().getTimeInMilli();
        long min = sec / 60;
        sec = sec - (min * 60);

        byte[] byteArray = ByteUtility.convertLongToByteArray(min, 3);

        Log.e(logTag, "Sync time: " + deviceOperationData.getWiSeGroup().getTimeInMilli());

        payLoad[payloadIterator++] = (byte) (sec & 0xFF);
        payLoad[payloadIterator++] = byteArray[0];
        payLoad[payloadIterator++] = byteArray[1];
        payLoad[payloadIterator++] = byteArray[2];

        return payLoad;

    }

    private byte[] buildModePayload(WiSeGroupOperationData deviceOperationData) {
        byte[] payload = new byte[5];
        int counter = 0;

        payload[counter++] = 0x00;
        payload[counter++] = 0x00;
        payload[counter++] = 0x00;
        payload[counter++] = 0x00;

        int colorMode = 0;

        // Maps operation types 137-143 to mode codes 3, 4, 1, 2, 6, 7, 5 in that order; any other
        // type sends 0.
        switch (deviceOperationData.getOperationType()) {
            case 137:
                colorMode = 3;
                break;
            case 138:
                colorMode = 4;
                break;
            case 139:
                colorMode = 1;
                break;
            case 140:
                colorMode = 2;
                break;
            case 141:
                colorMode = 6;
                break;
            case 142:
                colorMode = 7;
                break;
            case 143:
                colorMode = 5;
                break;
        }

        payload[counter++] = (byte) colorMode;

        return payload;

    }

    /**
     * builds PWM payload packet
     *
     * @return byte[]  : PWM array
     */
    private byte[] buildPwmPayload(WiSeGroupOperationData deviceOperationData) {

        byte[] payload = new byte[5];

        int counter = 0;

        int PWM1 = 0;

        int PWM2 = 0;

        int PWM3 = 0;

        int PWM4 = 0;

        WiSeMeshGroup group = deviceOperationData.getWiSeGroup();

        // Base flag is 0x10. Each channel with a non-negative value sets its bit (8, 4, 2, 1 for
        // PWM1-4); a negative channel sends 0 and leaves its bit clear.
        int pwmFlag = 16;

        if (group.getPwm1() >= 0) {

            PWM1 = group.getPwm1();

            pwmFlag = pwmFlag | 8;
        }

        if (group.getPwm2() >= 0) {

            PWM2 = group.getPwm2();

            pwmFlag = pwmFlag | 4;
        }

        if (group.getPwm3() >= 0) {

            PWM3 = group.getPwm3();

            pwmFlag = pwmFlag | 2;
        }

        if (group.getPwm4() >= 0) {

            PWM4 = group.getPwm4();

            pwmFlag = pwmFlag | 1;
        }

        Logger.i(logTag, "WiSeMeshGroup ON pwm1>>>>" + PWM1 + " pwm2>>>>>" + PWM2 + " pwm3>>>>" + PWM3 + " pwm4>>>>>" + PWM4);
        // Example: PWM1=100, PWM2=-1, PWM3=50, PWM4=-1 gives flag 0x1A and bytes 1A 64 00 32 00.
        // Values above 255 keep only their low byte.
        payload[counter++] = (byte) pwmFlag;

        payload[counter++] = (byte) (PWM1);

        payload[counter++] = (byte) (PWM2);

        payload[counter++] = (byte) (PWM3);

        payload[counter++] = (byte) (PWM4);

        return payload;
    }


    /**
     * builds On Payload packet
     *
     * @return byte[]  : On payload byte array
     */
    private byte[] buildOnPayload(WiSeGroupOperationData deviceOperationData) {
        byte[] payLoad = new byte[5];

        int counter = 0;

        // 0x10 equals the PWM flag base with no channel bits set, followed by four zeros.
        payLoad[counter++] = (byte) 0x10;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        return payLoad;
    }

    /**
     * builds Off Payload packet
     *
     * @return byte[]  : Off payload byte array
     */
    private byte[] buildOffPayload(WiSeGroupOperationData deviceOperationData) {
        byte[] payLoad = new byte[5];

        int counter = 0;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        payLoad[counter++] = (byte) 0x00;

        return payLoad;
    }


    /**
     * builds intensity payload packet
     *
     * @return byte[]  : intensity payload array
     */
    private byte[] buildIntensityPayload(WiSeGroupOperationData deviceOperationData) {

        byte[] payload = new byte[5];

        int counter = 0;

        // The intensity is cast to a byte, so only its low 8 bits are sent.
        payload[counter++] = (byte) 0x18;

        payload[counter++] = (byte) deviceOperationData.getWiSeGroup().getIntensity();

        payload[counter++] = (byte) 0x0;

        payload[counter++] = (byte) 0x0;

        payload[counter++] = (byte) 0x0;

        return payload;
    }

    /**
     * builds warm cool payload packet
     *
     * @return byte[]  : warm cool payload array.
     */
    private byte[] buildWarmCoolPayload(WiSeGroupOperationData deviceOperationData) {
        byte[] payload = new byte[5];

        int counter = 0;

        payload[counter++] = 0x16;

        payload[counter++] = (int) 0x0;

        int warmCoolData = deviceOperationData.getWiSeGroup().getWarmCool();

        // Cool is the complement of warm within 0-255, and both are scaled by intensity as a
        // percentage. Example: warmCool 200 at intensity 50 gives warm 100 and cool 27 (55 × 0.5 =
        // 27.5, truncated), sent as 16 00 1B 64 00.
        int coolIntensity = 255 - warmCoolData;

        float intensityRatio = deviceOperationData.getWiSeGroup().getIntensity() / 100.0f;

        int warmIntensity = (int) (warmCoolData * intensityRatio);

        int scaledCoolIntensity = (int) (coolIntensity * intensityRatio);

        Logger.i(logTag, "Warm Cool>>>" + warmCoolData + ":" + coolIntensity + ":" +
                deviceOperationData.getWiSeGroup().getIntensity() + ":" + intensityRatio + ":" + warmIntensity + ":" + scaledCoolIntensity);
        payload[counter++] = (byte) scaledCoolIntensity;

        payload[counter++] = (byte) warmIntensity;

        payload[counter++] = (byte) 0x00;


        return payload;
    }

    /**
     * builds RGB payload packet
     *
     * @return byte[]  : RGB payload array
     */
    private byte[] buildRgbPayload(WiSeGroupOperationData deviceOperationData) {

        byte[] rgbArray = new byte[5];

        int counter = 0;

        rgbArray[counter++] = 0x17;

        rgbArray[counter++] = (byte) 0;

        WiSeMeshGroup meshGroup = deviceOperationData.getWiSeGroup();

        Logger.i(logTag, "RGB>>> BLUE:" + meshGroup.getBlue() + " :GREEN>>>:" + meshGroup.getGreen() + " :RED>>>:" + meshGroup.getRed());

        // Sent in R, G, B order, even though the log line lists blue first.
        rgbArray[counter++] = (byte) meshGroup.getRed();

        rgbArray[counter++] = (byte) meshGroup.getGreen();

        rgbArray[counter++] = (byte) meshGroup.getBlue();

        return rgbArray;
    }


    /**
     * builds response expected packet.
     *
     * @return byte[]  : Device operation Data.
     */
    private byte[] buildAckPayload(WiSeGroupOperationData groupOperationData) {


        // Operation type 527 asks for the group-id payload instead of an acknowledgement payload.
        if (groupOperationData != null && groupOperationData.getOperationType() == 527) {
            return buildGroupIdPayload(groupOperationData);
        }

        byte payload[] = new byte[8];


        byte[] response = new byte[1];


        int counter = 0;

        // 0x33 is the plain response code; 0x34 is used when an ack is requested.
        response[0] = 0x33;


        if (groupOperationData.isWithAck())
            response[0] = 0x34;

        // The delay is clamped to 0-255. A delay of 300 sends 0xFF, and zero or a negative delay
        // sends 0.
        int length = 00;

        if (groupOperationData.getOperationDelay() > 0)
            length = groupOperationData.getOperationDelay();

        if (groupOperationData.getOperationDelay() > 255)
            length = 0xFF;

        payload[counter++] = response[0];

        payload[counter++] = 0x00;

        payload[counter++] = (byte) length;

        payload[counter++] = 0x00;

        // The four bytes written above are handed to the inherited createOperationPacket, and its
        // result replaces the payload.
        payload = createOperationPacket(groupOperationData, payload);

        return payload;
    }

    private byte[] buildGroupIdPayload(WiSeGroupOperationData groupOperationData) {
        byte payload[] = new byte[8];


        byte[] response = new byte[1];


        int counter = 0;

        response[0] = 0x37;

        // Byte 1 carries only the low nibble of the first group-id byte, and byte 2 carries the
        // second. The five bytes after them are zero.
        byte[] groupId = ByteUtility.convertLongToByteArray(groupOperationData.getWiSeGroup().getGroupId(), 2);

        byte groupId1 = (byte) (groupId[0] & 0x0F);

        byte groupId2 = groupId[1];


        payload[counter++] = response[0];

        payload[counter++] = groupId1;

        payload[counter++] = groupId2;

        for (int i = 0; i < 5; i++)
            payload[counter++] = (byte) 0x00;

        return payload;

    }
}
