package com.evrabex.wiseconnect.utility;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF) of a packet, as two bytes, high
 * byte first. Both the SDK and the devices put it in front of the bytes it covers.
 */
public class CrcGenerator {

    public static byte[] calculateCrc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // Each byte enters the high half, most significant bit first, with no bit reflection.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The shifts grow the int past 16 bits, so only the low 16 are kept. Empty data gives
        // {0xFF, 0xFF}.
        return ByteUtility.convertLongToByteArray(crc & 0xFFFF, 2);
    }
}
