package com.evrabex.wiseconnect.utility;

/**
 * Lays an encrypted 16-byte block out as the 19-byte app packet that is advertised: byte 0 holds
 * the hop count in its low five bits, bytes 1 to 16 the block, bytes 17 and 18 padding. In a
 * received scan record the app packet starts at byte 12, so the block is at bytes 13 to 28.
 */
public class ByteMasking {

    public static final int APP_PACKET_LENGTH = 19;
    static final int SCAN_RECORD_BLOCK_OFFSET = 13;

    /**
     * One hop count is shared by every packet masked afterwards. Only its low five bits are sent,
     * so 33 goes out as 1.
     */
    private static int hope = StaticValues.DEFAULT_HOPE_COUNT;

    public static void setHope(int hopeCount) {
        hope = hopeCount;
    }

    public static byte[] mask(byte[] block) {
        // Bytes 17 and 18 stay zero as padding.
        byte[] packet = new byte[APP_PACKET_LENGTH];
        packet[0] = (byte) (hope & 0x1F);
        // The block needs at least 16 bytes. Any bytes beyond 16 are ignored.
        System.arraycopy(block, 0, packet, 1, 16);
        return packet;
    }

    /**
     * Takes the 16 encrypted bytes back out of a received scan record.
     */
    public static byte[] reverseMask(byte[] scanRecord) {
        byte[] block = new byte[16];
        // The record needs at least 29 bytes, or arraycopy throws.
        System.arraycopy(scanRecord, SCAN_RECORD_BLOCK_OFFSET, block, 0, 16);
        return block;
    }
}
