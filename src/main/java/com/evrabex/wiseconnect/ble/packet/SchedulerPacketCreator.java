/*
 * Builds encrypted scheduler command packets for one device. Each builder makes a 14-byte payload
 * whose first byte is the command code, computes a CRC over it, and places the CRC ahead of it in
 * 16 bytes. Unlike the device and group creators, no header comes before the payload.
 * buildSchedulePacket chooses the payload by packetType, while buildRawPacket fills in only the
 * type and sub-packet bytes. Both set the inherited device and networkInfo fields before calling
 * the inherited encryptPacket.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.schedule.WiseSchedulerData;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;

public class SchedulerPacketCreator extends BasePacketCreator {

    public SchedulerPacketCreator() {
        super();
    }

    public byte[] buildSchedulePacket(WiSeMeshDevice vendorDevice, WiseSchedulerData schedulerData
            , int packetType) {
        // device and networkInfo are set before encryptPacket runs, since that inherited method
        // may read them.
        device = vendorDevice;
        networkInfo = vendorDevice.getNetworkInfo();

        byte packet[] = new byte[14];

        // A packetType with no builder yields a null payload, and the copy loop below then throws
        // NullPointerException.
        byte payload[] = buildSchedulePayload(schedulerData, packetType);

        int counter = 0;

        // Every payload builder returns exactly 14 bytes, so the copy fills the whole buffer.
        for (byte b : payload)
            packet[counter++] = b;
        Logger.i("BasePacketCreator", "CRC COUNTER>>" + counter);

        byte[] crc = CrcGenerator.calculateCrc(packet);

        byte[] schedulerPacket = new byte[16];
        schedulerPacket[0] = crc[0];
        schedulerPacket[1] = crc[1];

        for (int i = 0; i < packet.length; i++)
            schedulerPacket[i + 2] = packet[i];

        return encryptPacket(schedulerPacket);
    }

    /**
     * @param schedulerData Scheduler data for packet creation.
     * @param packetType    packet type to create.
     * @return Built payload.
     */
    private byte[] buildSchedulePayload(WiseSchedulerData schedulerData, int packetType) {
        byte payload[] = null;

        // 16 and 17 share one entry layout and differ only in the code written to byte 0.
        if (packetType == 16 || packetType == 17)
            payload = buildScheduleEntryPayload(schedulerData, packetType);
        else if (packetType == 18)
            payload = buildCancelSchedulePayload(schedulerData);
        else if (packetType == 1)
            payload = buildEpochTimePayload(schedulerData);
        else if (packetType == 2)
            payload = buildStopPayload();
        else if (packetType == 19)
            payload = buildClearPayload();
        else if (packetType == 21)
            payload = buildScheduleIdPayload(schedulerData);

        return payload;
    }

    private byte[] buildScheduleIdPayload(WiseSchedulerData schedulerData) {
        byte payload[] = buildEmptyPayload();


        payload[0] = (byte) 21;

        // Only the low byte of the schedule id is sent here, while the entry and cancel payloads
        // send 2 bytes. An id of 300 goes out as 44.
        payload[2] = (byte) schedulerData.getScheduleId();


        return payload;
    }

    private byte[] buildClearPayload() {

        byte payload[] = buildEmptyPayload();


        payload[0] = (byte) 19;

        return payload;
    }

    private byte[] buildEpochTimePayload(WiseSchedulerData schedulerData) {
        byte payload[] = new byte[14];

        int packetCounter = 0;

        // Layout: code 1, two zeros, the 4-byte epoch time, then seven zeros.
        byte[] epochTime = toBytes(schedulerData.getEpochTime(), 4);

        payload[packetCounter++] = (byte) 1;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = epochTime[0];

        payload[packetCounter++] = epochTime[1];

        payload[packetCounter++] = epochTime[2];

        payload[packetCounter++] = epochTime[3];

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        return payload;
    }

    /**
     * builds stop payload.
     *
     * @return Built payload.
     */
    private byte[] buildStopPayload() {

        byte payload[] = buildEmptyPayload();


        payload[0] = (byte) 2;

        return payload;
    }

    /**
     * @param schedulerData Scheduler data to build scheduler id.
     * @param packetType    Packet type to create.
     * @return built payload.
     */
    private byte[] buildScheduleEntryPayload(WiseSchedulerData schedulerData, int packetType) {

        // Layout: type, 2-byte schedule id, 4-byte start time, 4-byte expiry time, recurrence,
        // flag, operation code. That is 14 bytes with no padding.
        byte payload[] = new byte[14];

        int packetCounter = 0;

        byte[] scheduleId = toBytes(schedulerData.getScheduleId(), 2);

        byte[] epochStartTime = toBytes(schedulerData.getScheduleStartTime(), 4);

        byte[] exprationTime = toBytes(schedulerData.getScheduleExprTime(), 4);

        payload[packetCounter++] = (byte) packetType;

        payload[packetCounter++] = scheduleId[0];

        payload[packetCounter++] = scheduleId[1];

        payload[packetCounter++] = epochStartTime[0];

        payload[packetCounter++] = epochStartTime[1];

        payload[packetCounter++] = epochStartTime[2];

        payload[packetCounter++] = epochStartTime[3];

        payload[packetCounter++] = exprationTime[0];

        payload[packetCounter++] = exprationTime[1];

        payload[packetCounter++] = exprationTime[2];

        payload[packetCounter++] = exprationTime[3];

        // Recurrence is cast to a byte, so values above 255 keep only their low 8 bits.
        payload[packetCounter++] = (byte) schedulerData.getRecurrence();

        byte flag = 0;

        // The flag is 2 for any positive recurrence and 0 otherwise.
        if (schedulerData.getRecurrence() > 0)
            flag = 2;

        payload[packetCounter++] = (byte) flag;

        payload[packetCounter++] = (byte) schedulerData.getOperationCode();


        return payload;
    }

    /**
     * @param schedulerData scheduler data to build cancel schedulerID packet
     * @return Built payload
     */
    private byte[] buildCancelSchedulePayload(WiseSchedulerData schedulerData) {
        byte payload[] = new byte[14];

        int packetCounter = 0;

        // Layout: code 18, the 2-byte schedule id, then eleven zeros.
        byte[] scheduleId = toBytes(schedulerData.getScheduleId(), 2);


        payload[packetCounter++] = (byte) 18;

        payload[packetCounter++] = scheduleId[0];

        payload[packetCounter++] = scheduleId[1];

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;


        return payload;
    }


    /**
     * builds empty of payload and returns
     *
     * @return Built empty payload
     */
    private byte[] buildEmptyPayload() {
        // Returns 14 zero bytes; the caller then sets the command code and any extra fields.
        byte payload[] = new byte[14];

        int packetCounter = 0;


        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        payload[packetCounter++] = 0x00;

        return payload;
    }

    /**
     * converts a long value to a byte array of the given size.
     *
     * @param value     value to convert in byte.
     * @param noOfBytes Number of bytes required.
     * @return Bytes built.
     */
    private byte[] toBytes(long value, int noOfBytes) {
        // Byte order and the result for oversized values follow
        // ByteUtility.convertLongToByteArray.
        return ByteUtility.convertLongToByteArray(value, noOfBytes);

    }

    /**
     * Build Raw packet
     *
     * @param vendorDevice : Vendor Device for which packet has to be built.
     * @param context      context
     * @param packetType   Packet type to build.
     * @param subPacket    Sub packet value placed in the third byte.
     * @return encrypted packet
     */
    public byte[] buildRawPacket(WiSeMeshDevice vendorDevice, Context context, int packetType, int subPacket) {

        // Only byte 0 (the packet type) and byte 2 (the sub-packet) are set, and the rest stay
        // zero. Both values are cast to a byte.
        byte payload[] = buildEmptyPayload();


        payload[0] = (byte) packetType;

        payload[2] = (byte) subPacket;


        // The payload does not depend on the device, so setting it after the payload is built is
        // enough; it must still happen before encryptPacket.
        device = vendorDevice;
        networkInfo = device.getNetworkInfo();

        byte packet[] = new byte[14];

        int counter = 0;
        for (byte b : payload)
            packet[counter++] = b;

        Logger.i("BasePacketCreator", "CRC COUNTER>>" + counter);

        byte[] crc = CrcGenerator.calculateCrc(packet);

        byte[] schedulerPacket = new byte[16];
        schedulerPacket[0] = crc[0];
        schedulerPacket[1] = crc[1];

        for (int i = 0; i < packet.length; i++)
            schedulerPacket[i + 2] = packet[i];

        return encryptPacket(schedulerPacket);
    }
}
