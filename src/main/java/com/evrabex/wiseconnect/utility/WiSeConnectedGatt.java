/*
 * Keeps one BluetoothGatt in a static field shared by every caller and disconnects it when the
 * TimerUtility timer (20 * 1000) runs out. Setting the field starts the timer, and each read of a
 * non-null value stops and restarts it, so the connection lives as long as it keeps being used.
 */
package com.evrabex.wiseconnect.utility;

import android.bluetooth.BluetoothGatt;

/**
 *
 * Helper class for the Gatt Connection Logic.
 *
*/
public class WiSeConnectedGatt {

    private static BluetoothGatt connectedGatt;

    public WiSeConnectedGatt () {
    }

    public static BluetoothGatt getConnectedGatt() {
        TimerUtility.stopTimer(timerCallback);

        if (connectedGatt != null) {
            restartExpiryTimer();
        }
        return connectedGatt;
    }

    public static void setConnectedGatt(BluetoothGatt bluetoothGatt) {
        connectedGatt = bluetoothGatt;

        restartExpiryTimer();
    }

    private static void restartExpiryTimer() {
        TimerUtility.startTimer(20 * 1000, timerCallback);
    }

    static final TimerUtility.WiSeTimerInterface timerCallback = new TimerUtility.WiSeTimerInterface() {
        @Override
        public void onTimerFinished() {
            Logger.w("WiSeConnectedGatt","TIMER EXPIRED ||CONNECTED GATT IS CLOSING||CONNECTED GATT IS CLOSING||CONNECTED GATT IS CLOSING||CONNECTED GATT IS CLOSING||");

            // Clears the field after disconnecting, so later reads return null.
            if(connectedGatt != null){
                connectedGatt.disconnect();
                connectedGatt = null;
            }
        }

        @Override
        public void onTimerCancelled() {

        }
    };
}
