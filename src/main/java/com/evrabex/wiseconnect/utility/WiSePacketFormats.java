package com.evrabex.wiseconnect.utility;

/**
 * <CODE> WiSePacketFormats </CODE> class supplies a collection of Packet types supported by the WiSe variants.
 * These are the basic packets of the data exchange store used by WiSe Devices. Can be used to build new packets.
 */
public class WiSePacketFormats {

    /**
     * Identifier to bind the Operation packets for the given WiSe Devices.
     */
    public static final int OPERATION_PACKET = 0x13;

    /**
     * Beacon packet that transmits configuration info.
     */
    public static final int BEACON_CONFIGURATION = 0x12;

    /**
     * Identifier to bind Operation packets for Bridge Devices.
     */
    public static final int BRIDGE_OPERATION_PACKET = 0x24;

    /**
     * Operation type for Grouping The Devices.
     */
    public static final int GROUP_OPERATION = 0x15;

    /**
     * Packet for Status identification.
     */
    public static final int STATUS_PACKET = 0x14;

    /**
     * Identifier for bridge diagnostic packet.
     */
    public static final int BRIDGE_DIAGNOSTIC_PACKET = 0x35;

    /**
     * Packet for route finder identification.
     */
    public static final int ROUTE_FIND_PACKET = 0x08;

    /**
     * Packet for root status identification.
     */
    public static final int ROOT_STATUS = 0x09;

    /**
     * Packet for URT identification.
     */
    public static final int URT_COMMAND = 0x15;

    /**
     * Packet for time sync identification.
     */
    public static final int TIME_SYNC_COMMAND = 0x16;


}
