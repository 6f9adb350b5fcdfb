/*
 * Broadcasts a filler BLE advertisement for a short, configurable window. startAdvertising starts
 * it through WiSeMeshBluetoothAdvertisementUtility. Once the start succeeds, it schedules the stop
 * and resets the shared state to 0.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Handler;

import com.evrabex.wiseconnect.utility.MyStateHandler;

public class BleAdvertiseHelper {

    /**
     * Delay in milliseconds, handed to postDelayed, between a successful start and the stop;
     * static, so shared by every call.
     */
    public static int advertiseInterval = 150;

    public static void setAdvertiseInterval(int interval) {
        advertiseInterval = interval;
    }

    public static void startAdvertising(Context context) {
            final WiSeMeshBluetoothAdvertisementUtility utility = new WiSeMeshBluetoothAdvertisementUtility(context);
            byte[] advertiseData = new byte[24];
            for (int index = 0; index < 24; index++)
                advertiseData[index] = 0x01;
            utility.setAdvertiseCallback(new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    final AdvertiseCallback callback = this;
                    Handler handler = new Handler();
                    // Stop advertising again after the configured interval
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // stopAdvertising must get the same callback object that started the
                            // advertisement, so the start callback itself is reused.
                            utility.setStopAdvertiseCallback(callback);
                            utility.stopAdvertise();

                            MyStateHandler.setState(0);
                        }
                    }, advertiseInterval);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);

                }
            });

        // Manufacturer ID 0 is passed here instead of the configured ID that startAdvertise would
        // supply.
        utility.advertise(advertiseData, 0);
    }

}
