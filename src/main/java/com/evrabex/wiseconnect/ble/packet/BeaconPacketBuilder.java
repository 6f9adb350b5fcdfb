/*
 * Builds eight-byte Eddystone advertising payloads for a UID or a URL beacon, with `broadcastType`
 * selecting one of five frame layouts. The two public wrappers fix the beacon type and delegate to
 * `buildBeaconPacket`. That method writes a header byte holding a random counter and the frame
 * type, then fills the rest from the beacon's getters. Long values such as the namespace ID and
 * the URL bytes are split across frames 3, 4 and 5, each frame carrying the next slice. Any byte
 * the chosen branch does not write stays zero, and the finished packet is logged in hex before it
 * is returned.
 */
package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.Random;

public class BeaconPacketBuilder {

    final String tag =  getClass().getSimpleName();

    /**
     * Beacon type codes. Frames 3 to 5 check for `UID_TYPE`; otherwise they use the URL layout,
     * but only when the beacon really is a `WiSeEddystoneUrlBeacon`.
     */
    final int URL_TYPE = 1;
    final int UID_TYPE = 2;

    /**
     * Fixes the beacon type to UID. `bit1` only matters for frame 1; `bit0` only matters for frame
     * 5, where it is the last byte.
     */
    public byte[] buildUidBeaconPacket(WiSeEddystoneBeacon wiSeEddystoneBeacon, int broadcastType,
                                       int bit1, int bit0) {

        return buildBeaconPacket(wiSeEddystoneBeacon, UID_TYPE, broadcastType, bit1, bit0);
    }

    /**
     * Fixes the beacon type to URL; the other arguments behave as in the UID variant.
     */
    public byte[]  buildUrlBeaconPacket(WiSeEddystoneUrlBeacon wiSeEddystoneUrlBeacon, int broadcastType,
                                        int bit1, int bit0) {

        return buildBeaconPacket(wiSeEddystoneUrlBeacon, URL_TYPE, broadcastType, bit1, bit0);
    }

    /**
     * When its length checks pass, each branch writes the seven bytes after the header, filling
     * the array exactly. An unknown `broadcastType`, or a URL-type call in frames 3 to 5 with a
     * beacon that is not a URL beacon, leaves the remaining bytes zero because Java arrays start
     * zeroed.
     */
    public byte[] buildBeaconPacket(WiSeEddystoneBeacon wiSeEddystoneBeacon, int beaconType, int broadcastType,
                                    int bit1, int bit0) {

        byte[] packet = new byte[8];
        int byteCounter = 0;

        // The counter is in 1..30, so once shifted it is never zero: 1 becomes 0x08 and 30 becomes
        // 0xF0.
        int packetCounter = new Random().nextInt(30) + 1;

        // Example: 5 << 3 = 0x28. With `broadcastType` 3 the header becomes 0x2B.
        packetCounter = (int) (packetCounter << 3 & 0xf8);

        // random counter in the upper five bits, broadcast type in the lower three
        int packetHeader = packetCounter | broadcastType;

        Logger.i(tag, "PACKET COUNTER RANDOM VALUE>>>>" + broadcastType + ":" + packetHeader  + ":" + packetCounter );

        packet[byteCounter++] = (byte) packetHeader;

        // Read once here and used only by the UID branches of frames 3 to 5. A null or too-short
        // array makes those branches send zero bytes instead.
        byte[] instanceId = wiSeEddystoneBeacon.getInstanceId();

        byte[] nameSpaceId = wiSeEddystoneBeacon.getNameSpaceId();

        if(broadcastType==1){

            // Byte 1 is 1, or 2 when `bit1` is 2. A `bit1` of 1 also puts the beacon's own Tx
            // power in byte 3; any other value writes the fixed 0xA4.
            int val = 1;

            if(bit1==2){
                val = 2;
            }

            packet[byteCounter++] = (byte) val;
            packet[byteCounter++] = 0x03;

            if(bit1==1){
                packet[byteCounter++] = (byte)wiSeEddystoneBeacon.getTxPowerLevel();
            }else{
                packet[byteCounter++] = (byte) 0xA4;
            }

            // The interval is sent as two bytes, in the order `ByteUtility` returns them.
            byte[] intByte = ByteUtility.convertLongToByteArray(wiSeEddystoneBeacon.getInterval(), 2);

            packet[byteCounter++] = intByte[0];
            packet[byteCounter++] = intByte[1];

            packet[byteCounter++] = (byte)wiSeEddystoneBeacon.getCapability();
            packet[byteCounter++] = 0x03;

        }else
        if (broadcastType == 2) {

            // Frame 2 layout: service type, the Eddystone ID with its two bytes swapped (index 1
            // before index 0), content length, service data, then the same swapped ID again. An ID
            // shorter than two bytes is sent as zeros in both places.
            packet[byteCounter++] = (byte) wiSeEddystoneBeacon.getServiceType();

            byte[] eddyId = wiSeEddystoneBeacon.getEddystoneId();

            if(eddyId!=null && eddyId.length>1){
                packet[byteCounter++] = (byte) eddyId[1];
                packet[byteCounter++] = (byte) eddyId[0];
            }else{
                packet[byteCounter++] = 0x00;
                packet[byteCounter++] = 0x00;
            }

            packet[byteCounter++] = (byte) wiSeEddystoneBeacon.getContentLength();//Content length in bytes.

            packet[byteCounter++] =  (byte) wiSeEddystoneBeacon.getServiceData();

            if(eddyId!=null && eddyId.length>1){
                packet[byteCounter++] = (byte) eddyId[1];
                packet[byteCounter++] = (byte) eddyId[0];
            }else{
                packet[byteCounter++] = 0x00;
                packet[byteCounter++] = 0x00;
            }

        } else if (broadcastType == 3) {

            // Frame 3 starts the identifier with the frame type and calibrated value. For UID it
            // then sends namespace bytes 0 to 4; for URL it sends the schema byte and URL bytes 0
            // to 3.
            packet[byteCounter++] = (byte) wiSeEddystoneBeacon.getFrameType();

            packet[byteCounter++] = (byte) wiSeEddystoneBeacon.getCalibratedValue();

            if (beaconType == UID_TYPE) {

                if(nameSpaceId!=null && nameSpaceId.length>3){

                    packet[byteCounter++] = (byte) nameSpaceId[0];
                    packet[byteCounter++] = (byte) nameSpaceId[1];
                    packet[byteCounter++] = (byte) nameSpaceId[2];
                    packet[byteCounter++] = (byte) nameSpaceId[3];
                    packet[byteCounter++] = (byte) nameSpaceId[4];

                }else{
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }

            } else if (wiSeEddystoneBeacon instanceof WiSeEddystoneUrlBeacon) {

                WiSeEddystoneUrlBeacon wiSeEddystoneUrlBeacon =
                        (WiSeEddystoneUrlBeacon) wiSeEddystoneBeacon;

                packet[byteCounter++] = (byte) wiSeEddystoneUrlBeacon.getSchema();

                byte[] urlBytes = wiSeEddystoneUrlBeacon.getBytesFromUrl();

                // A URL of four bytes or fewer is sent here as four zeros, not as a partial slice.
                if(urlBytes.length>3){

                    packet[byteCounter++] = (byte) urlBytes[0];
                    packet[byteCounter++] = (byte) urlBytes[1];
                    packet[byteCounter++] = (byte) urlBytes[2];
                    packet[byteCounter++] = (byte) urlBytes[3];

                }else {
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }
            }

        } else if (broadcastType == 4) {

            // Frame 4 continues the identifier. UID sends namespace bytes 5 to 9 and instance
            // bytes 0 and 1. URL sends URL bytes 4 to 10, but only when the URL has more than 12
            // bytes; otherwise it sends seven zeros.
            if (beaconType == UID_TYPE) {

                if(nameSpaceId!=null && nameSpaceId.length>9){
                    packet[byteCounter++] = (byte) nameSpaceId[5];
                    packet[byteCounter++] = (byte) nameSpaceId[6];
                    packet[byteCounter++] = (byte) nameSpaceId[7];
                    packet[byteCounter++] = (byte) nameSpaceId[8];
                    packet[byteCounter++] = (byte) nameSpaceId[9];

                }else {
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }

                if(instanceId!=null && instanceId.length>1){
                    packet[byteCounter++] = (byte) instanceId[0];
                    packet[byteCounter++] = (byte) instanceId[1];

                }else{
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }

            } else if (wiSeEddystoneBeacon instanceof WiSeEddystoneUrlBeacon) {

                byte[] urlBytes =
                        ((WiSeEddystoneUrlBeacon) wiSeEddystoneBeacon).getBytesFromUrl();


                if(urlBytes.length>12){

                    packet[byteCounter++] = (byte) urlBytes[4];
                    packet[byteCounter++] = (byte) urlBytes[5];
                    packet[byteCounter++] = (byte) urlBytes[6];
                    packet[byteCounter++] = (byte) urlBytes[7];
                    packet[byteCounter++] = (byte) urlBytes[8];
                    packet[byteCounter++] = (byte) urlBytes[9];
                    packet[byteCounter++] = (byte) urlBytes[10];

                }else {

                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }
            }

        } else if (broadcastType == 5) {

            // Frame 5 ends the identifier. UID sends instance bytes 2 to 5, two zero bytes and
            // `bit0`. URL sends URL bytes 11 to 16, which needs more than 16 bytes, then `bit0`.
            if (beaconType == UID_TYPE) {

                if(instanceId!=null && instanceId.length>4){
                    packet[byteCounter++] = (byte) instanceId[2];
                    packet[byteCounter++] = (byte) instanceId[3];
                    packet[byteCounter++] = (byte) instanceId[4];
                    packet[byteCounter++] = (byte) instanceId[5];
                }else {
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }

                packet[byteCounter++] = 0x00;
                packet[byteCounter++] = 0x00;
                packet[byteCounter++] = (byte) bit0;

            } else if (wiSeEddystoneBeacon instanceof WiSeEddystoneUrlBeacon) {

                byte[] urlBytes = ((WiSeEddystoneUrlBeacon) wiSeEddystoneBeacon).getBytesFromUrl();

                if(urlBytes.length>16){
                    packet[byteCounter++] = (byte) urlBytes[11];
                    packet[byteCounter++] = (byte) urlBytes[12];
                    packet[byteCounter++] = (byte) urlBytes[13];
                    packet[byteCounter++] = (byte) urlBytes[14];
                    packet[byteCounter++] = (byte) urlBytes[15];
                    packet[byteCounter++] = (byte) urlBytes[16];
                }else {
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                    packet[byteCounter++] = 0x00;
                }

                packet[byteCounter++] = (byte) bit0;
            }
        }

        // Logs the frame type, slot and all eight bytes, so zero-filled slots are visible in the
        // log.
        String logString = "EDDYSTONE BEACON APP DATA  FOR THE PACKET:  "
                + broadcastType
                + " : SLOT : "
                +bit0+ " >>> ";

        for (byte b : packet) {

            // `& 0xFF` turns the signed byte into 0..255 so it prints as two hex digits; for
            // example, -92 prints as A4.
            logString = logString + String.format("%02X", (b & 0xFF)) + " | ";
        }

        Logger.i(tag, logString);
        return packet;
    }
}
