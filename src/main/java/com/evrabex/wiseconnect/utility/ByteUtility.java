package com.evrabex.wiseconnect.utility;

/**
 * Conversions between numbers, hex text and byte arrays. Multi-byte numbers are big-endian
 * (most significant byte first) unless the method name says otherwise.
 */
public class ByteUtility {

    /**
     * Returns the low length bytes of value, most significant first; for example 0x0345 with
     * length 2 gives {0x03, 0x45}.
     */
    public static byte[] convertLongToByteArray(long value, int length) {
        byte[] bytes = new byte[length];
        // Fills from the last index. Bits above length * 8 are dropped, so 0x12345 with length 2
        // gives {0x23, 0x45}. Length 0 gives an empty array.
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Reads the bytes as one unsigned big-endian number.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Input over 8 bytes shifts the earlier bytes out, so only the last 8 count.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Reads the first length bytes as one unsigned big-endian number.
     */
    public static int byteToInt(byte[] bytes, int length) {
        // With length 4, values from 0x80000000 up come out negative. Above 4, only the last 4
        // bytes count.
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads four bytes as one unsigned big-endian number.
     */
    public static long byteToLong(byte[] bytes) {
        // Needs at least four bytes, and extra bytes are ignored. {0x01, 0x02, 0x03, 0x04} gives
        // 0x01020304.
        return bytesToLong(new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]});
    }

    /**
     * Reads four bytes as one unsigned little-endian number.
     */
    public static long byteToLongRev(byte[] bytes) {
        // The same four bytes give 0x04030201 here.
        return bytesToLong(new byte[]{bytes[3], bytes[2], bytes[1], bytes[0]});
    }

    /**
     * Upper-case hex text of the bytes, two characters a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Parses hex text, two characters a byte; returns null for null, odd-length or non-hex text.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // An empty string passes both checks and gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts both upper- and lower-case hex digits.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The UTF-8 bytes of the text.
     */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
    }
}
