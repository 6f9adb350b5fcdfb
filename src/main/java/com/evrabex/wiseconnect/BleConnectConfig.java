/*
 * Holds the SDK's BLE advertising and timing settings as plain fields with getters. Only mode can
 * be changed, through setMode, so every other value keeps the default it is given here.
 */
package com.evrabex.wiseconnect;

import android.bluetooth.le.AdvertiseSettings;

/**
 * BLE settings of the SDK, read when advertising, waiting for status packets and pairing. A new
 * object holds the defaults.
 */
public class BleConnectConfig {

    private int mode = 0;
    /**
     * The advertise mode and TX power hold AdvertiseSettings constants, so they can be handed
     * directly to an AdvertiseSettings.Builder.
     */
    private int advertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
    private int txPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
    private boolean connectable = false;
    /**
     * Seconds.
     */
    private int childDeviceReadTimeout = 35;
    /**
     * Milliseconds.
     */
    private int minAdvertisingInterval = 100;
    /**
     * Milliseconds.
     */
    private int maxTimePeriodToScanStatusPacket = 3000;
    /**
     * Milliseconds.
     */
    private int defaultFeedBackTime = 3000;
    private int maxRetryCount = 3;

    /**
     * Any int is accepted as given; no range check is made.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getAdvertiseMode() {
        return advertiseMode;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public int getChildDeviceReadTimeout() {
        return childDeviceReadTimeout;
    }

    public int getMinAdvertisingInterval() {
        return minAdvertisingInterval;
    }

    public int getMaxTimePeriodToScanStatusPacket() {
        return maxTimePeriodToScanStatusPacket;
    }

    public int getDefaultFeedBackTime() {
        return defaultFeedBackTime;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }
}
