package com.evrabex.wiseconnect.standin;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Part of the stand-in for mesh devices (not the real devices): the air between the phone's
 * advertiser and the devices. It extends Robolectric's BluetoothLeAdvertiser shadow so that a
 * started advertisement is reported started (on the main thread, as the platform does) and its
 * manufacturer payload reaches the stand-in devices that listen. Used with
 * {@code @Config(shadows = StandInAdvertiserShadow.class)}.
 */
@Implements(BluetoothLeAdvertiser.class)
public class StandInAdvertiserShadow extends ShadowBluetoothLeAdvertiser {

    /** Stand-in devices in range; tests clear it when they finish. */
    public static final List<Consumer<byte[]>> LISTENERS = new CopyOnWriteArrayList<>();

    /** When set, the next start is reported failed instead of started, and the flag clears. */
    public static volatile boolean failNextStart;

    @Implementation
    @Override
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        if (failNextStart) {
            failNextStart = false;
            new Handler(Looper.getMainLooper()).post(() -> callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR));
            return;
        }
        super.startAdvertising(settings, data, callback);
        new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
        if (data != null && data.getManufacturerSpecificData().size() > 0) {
            // Only the first manufacturer-specific entry reaches the listeners, whereas a real
            // advertisement carries every entry it was given.
            byte[] payload = data.getManufacturerSpecificData().valueAt(0);
            for (Consumer<byte[]> listener : LISTENERS) {
                listener.accept(payload);
            }
        }
    }
}
