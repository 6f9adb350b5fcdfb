package com.evrabex.wiseconnect.utility;

import com.evrabex.wiseconnect.WiSeConnect;

public class StaticValues {


    /**
     * The largest value a 16-bit unsigned number can hold.
     */
    public static final int MAX_VALUE_OF_SEQUENCE_NUMBER = 65535;

    /**
     * Name used for an unknown device
     */
    public static final String UNKNOWN_DEVICE = "WiSe Mesh Device";
    /**
     * constant static value indicating default hop count
     */
    public static final int DEFAULT_HOPE_COUNT = 5;

    /**
     * Min advertising interval, taken from the BLE configuration
     */
    public static final int MIN_ADVERTISING_INTERVAL = WiSeConnect.getBleConfigurations().getMinAdvertisingInterval();

    public static final int MIN_ADVERTISING_INTERVAL_FOR_GROUP_OPN = 275;

    /**
     * maximum time defined for scanning the advertisement packet for fetching the device configuration
     */
    public static final int MAX_TIME_PERIOD_TO_SCAN_STATUS_PACKET_FOR_CONFIGURATION = 2000;

    /**
     * Maximum time defined for scanning the advertisement packet for fetching the device data
     */
    public static final int MAX_TIME_PERIOD_TO_SCAN_STATUS_PACKET = WiSeConnect.getBleConfigurations().getMaxTimePeriodToScanStatusPacket();


    public static final int MAX_TIME_PERIOD_TO_SCAN_BRIDGE_ERROR = 120000;

    public static final int MAX_TIME_PERIOD_TO_SCAN_DEVICE_STATUS = 7000;

    /**
     * Packet format index
     */
    public static final int PACKET_FORMAT_INDEX = 7;

    public static final int DEFAULT_FEED_BACK_TIME = WiSeConnect.getBleConfigurations().getDefaultFeedBackTime();

    /**
     * Seconds since the Unix epoch, used as the base for WiSe-relative timestamps.
     */
    public static final long WISE_EPOCH_TIME = 1451606400l;

    /**
     * Max number of times an operation is retried, taken from the BLE configuration
     */
    public static final int MAX_RETRY_COUNT = WiSeConnect.getBleConfigurations().getMaxRetryCount();


    public static final String BRIDGE_PF_24_VERSION = "2.2.2";


    public static final long ENOCEAN_MANFID = 986;

    public static final String ENOCEAN_PRODUCT_NAME = "PTM215B";
    public static final String ENOCEAN_SOURCE_ID = "E21501500100";
}
