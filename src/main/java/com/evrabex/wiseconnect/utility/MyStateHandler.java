/*
 * Keeps one shared state value, one of the STATE_ constants, plus a failure counter in static
 * fields, so every caller reads and writes the same values without needing an instance. setState
 * records the state, and checkCurrentState turns it into a busy code that callers can check before
 * starting new work.
 */
package com.evrabex.wiseconnect.utility;

import java.io.Serializable;

public class MyStateHandler implements Serializable {


    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_ADVERTISING = 4;
    public static final int STATE_DISCONNECTED = 5;
    public static final int STATE_PAIRING = 6;

    /**
     * Static, so one state is shared by all callers. It starts as idle.
     */
    private static int currentState = STATE_IDLE;
    /**
     * Grows only through incrementFailureCount and returns to 0 only through resetFailureCount.
     */
    private static int failureCount = 0;

    public static synchronized void setState(int mCurrentState) {
        synchronized (Integer.valueOf(currentState)) {
            currentState = mCurrentState;
        }
    }

    public static synchronized int getCurrentState() {
        synchronized (Integer.valueOf(currentState)) {
            return currentState;
        }
    }

    /**
     * Checking current state
     *
     * @return error code
     */
    public static int checkCurrentState() {
        // Idle gives 0, and scanning, connected, connecting, advertising and pairing give 3331 to
        // 3335. STATE_DISCONNECTED has no case, so it falls through to 0, the same as idle, as
        // does any value outside the constants.
        switch (MyStateHandler.getCurrentState()) {
            case MyStateHandler.STATE_IDLE:
                return 0;

            case MyStateHandler.STATE_SCANNING:
                Logger.d("WiSe SDK : MyStateHandler", "State : Scanning.... Scanning..");
                return 3331;

            case MyStateHandler.STATE_CONNECTED:
                Logger.d("WiSe SDK : MyStateHandler", "State : Connected.... Connected..");
                return 3332;

            case MyStateHandler.STATE_CONNECTING:
                Logger.d("WiSe SDK : MyStateHandler", "State : Connecting.... Connecting..");
                return 3333;

            case MyStateHandler.STATE_ADVERTISING:
                Logger.d("WiSe SDK : MyStateHandler", "State : Advertising.... Advertising..");
                return 3334;

            case MyStateHandler.STATE_PAIRING:
                Logger.d("WiSe SDK : MyStateHandler", "State : Pairing.... Pairing..");
                return 3335;

        }
        return 0;
    }

    /**
     * to get Failure count
     * @return failureCount
     */
    public static int getFailureCount() {
        return failureCount;
    }

    /**
     * to reset the failure count
     */
    public static void resetFailureCount() {
        failureCount = 0;
    }

    /**
     * To increment the failure count
     */
    public static void incrementFailureCount() {
        failureCount++;
    }
}
