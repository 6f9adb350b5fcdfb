/*
 * Pins the packet byte helpers to fixed numbers. It checks big-endian and reversed number
 * conversion, hex round trips, numeric version comparison, the CRC value, and a full round trip in
 * which a 16-byte block is built as CRC plus covered bytes, then encrypted, masked, placed in a
 * scan record, unmasked and decrypted.
 */
package com.evrabex.wiseconnect.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The byte rules every packet rests on: number byte orders, the CRC in front of the bytes it
 * covers, AES-128 on one block, and the 19-byte masked form read back from a scan record.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /**
     * 16 ASCII bytes, the key size AES-128 needs.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void byteOrders() {
        assertArrayEquals(new byte[]{0x03, 0x45}, ByteUtility.convertLongToByteArray(0x0345, 2));
        // Only the low 3 bytes are kept, in big-endian order; the 0xFF high byte is dropped.
        assertArrayEquals(new byte[]{0x00, 0x01, 0x02}, ByteUtility.convertLongToByteArray(0xFF000102L, 3));
        assertEquals(0xDA03, ByteUtility.bytesToLong(new byte[]{(byte) 0xDA, 0x03}));
        // Reads just the first 2 bytes, big-endian: 0x01, 0x02 gives 0x0102, and 0x03 is ignored.
        assertEquals(0x0102, ByteUtility.byteToInt(new byte[]{0x01, 0x02, 0x03}, 2));
        byte[] four = {0x01, 0x02, 0x03, (byte) 0x84};
        assertEquals(0x01020384L, ByteUtility.byteToLong(four));
        // The same four bytes read last-to-first; the result stays positive, so 0x84 is taken as
        // unsigned.
        assertEquals(0x84030201L, ByteUtility.byteToLongRev(four));
        assertEquals("010203FF", ByteUtility.bytesToHex(new byte[]{1, 2, 3, -1}));
        assertArrayEquals(new byte[]{1, 2, 3, -1}, ByteUtility.hexStringToByteArray("010203ff"));
        // An odd-length string or a non-hex character gives null rather than an exception.
        assertNull(ByteUtility.hexStringToByteArray("123"));
        assertNull(ByteUtility.hexStringToByteArray("zz"));
    }

    @Test
    public void versionsCompareTwoDigitPartsAsNumbers() {
        // Parts compare as numbers, not text: 10 is greater than 2 even though "10" sorts before
        // "2" as a string.
        assertEquals(-1, MeshBaseValidator.versionCompare("1.12.0", "2.0.0"));
        assertEquals(1, WiSeUtility.versionCompare("2.2.10", "2.2.2"));
        // With the same first version and type 1001, a second version of 1.0.0 is pairable and one
        // of 2.0.0 is not.
        assertTrue(MeshBaseValidator.isSecurePairable("1.10.0", "1.0.0", 1001));
        assertFalse(MeshBaseValidator.isSecurePairable("1.10.0", "2.0.0", 1001));
    }

    @Test
    public void crcIsTheStandardCcittValue() {
        // 0x29B1 is the published CCITT check value for the nine ASCII digits.
        assertArrayEquals(new byte[]{0x29, (byte) 0xB1}, CrcGenerator.calculateCrc("123456789".getBytes()));
    }

    @Test
    public void blockGoesThroughCrcAesAndMaskAndBack() throws Exception {
        byte[] covered = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        byte[] block = new byte[16];
        // The CRC of the 14 covered bytes fills bytes 0 and 1, and the covered bytes fill 2 to 15,
        // making exactly one AES block.
        System.arraycopy(CrcGenerator.calculateCrc(covered), 0, block, 0, 2);
        System.arraycopy(covered, 0, block, 2, 14);

        // The hop value set here must come out in the low 5 bits of the masked packet's first
        // byte.
        ByteMasking.setHope(5);
        byte[] app = ByteMasking.mask(new AesUtility(KEY).encrypt(block));
        assertEquals(19, app.length);
        assertEquals(5, app[0] & 0x1F);

        // The app packet follows the 7 header bytes and 5 packet bytes of a scan record.
        byte[] scanRecord = new byte[31];
        // 7 + 5 puts the 19-byte packet at offset 12, so it ends at byte 30 of the 31-byte record.
        System.arraycopy(app, 0, scanRecord, 12, 19);
        // reverseMask takes the whole scan record and finds the packet at offset 12 itself.
        byte[] decrypted = new AesUtility(KEY).decrypt(ByteMasking.reverseMask(scanRecord));
        assertArrayEquals(block, decrypted);
        // After decryption, bytes 0 and 1 must again equal the CRC of bytes 2 to 15; this is the
        // check a receiver can use to accept a packet.
        assertArrayEquals(Arrays.copyOfRange(decrypted, 0, 2), CrcGenerator.calculateCrc(Arrays.copyOfRange(decrypted, 2, 16)));

        byte[] wrongKey = new AesUtility("fedcba9876543210".getBytes()).decrypt(ByteMasking.reverseMask(scanRecord));
        // Decrypting with a different key must not give the original block back.
        assertEquals(false, Arrays.equals(block, wrongKey));
    }
}
