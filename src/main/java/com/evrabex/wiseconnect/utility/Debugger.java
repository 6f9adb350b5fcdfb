package com.evrabex.wiseconnect.utility;

/**
 * Hex dumps of the packets the SDK builds, written through Logger.v.
 */
public class Debugger {

    static final String logTag = "WiSe SDK : Debugger";

    /**
     * Dumps the plain 16-byte block before it is encrypted.
     */
    public static void debugOperationPacket(byte[] packet) {
        Logger.v(logTag, "OPERATION PACKET >> " + toHex(packet));
    }

    /**
     * Dumps the final payload that is advertised.
     */
    public static void debugPacketAdvertising(byte[] packet) {
        Logger.v(logTag, "ADVERTISING PACKET >> " + toHex(packet));
    }

    /**
     * A null packet prints "null" instead of throwing, so dumps never break packet building.
     */
    private static String toHex(byte[] packet) {
        if (packet == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : packet) {
            // Formatter writes a negative byte unsigned, so each byte is two digits. The separator
            // also follows the last byte.
            builder.append(String.format("%02X", b)).append(" | ");
        }
        return builder.toString();
    }
}
