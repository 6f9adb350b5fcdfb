package com.evrabex.wiseconnect.scan.status.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrabex.wiseconnect.ble.BleAdvertiseHelper;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * One instance serves as the registry; each subscription is stored as a separate instance of this
 * class holding its own callback, scan data, timestamp and timer.
 */
public class DeviceStatusScanSubscriber extends ScanSubscriber {

    private static DeviceStatusScanSubscriber instance = null;
    private static ComponentName serviceComponent;
    private static Intent serviceIntent;
    private Context context;
    private long timestamp;
    private WiSeDeviceStatusScanCallback callback;
    private WiSeDeviceStatusScanData scanData;
    /**
     * Per-instance list, so only the instance that subscribe was called on sees its entries;
     * findSubscriber, isSubscribed and unsubscribe must be called on that same instance.
     */
    private ArrayList<DeviceStatusScanSubscriber> subscribers = new ArrayList<>();

    private DeviceStatusScanSubscriber(Context context) {
        super(context);
        this.context = context;
        if (serviceIntent == null)
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
    }

    /**
     * Throws on a null context. Both branches of the locked block construct a new instance, so
     * every call made while instance is null replaces it, and a second caller can receive a
     * different object than the first.
     */
    public static DeviceStatusScanSubscriber getInstance(Context context) {

        if (context == null) {
            throw new WiSeIllegalArgumentException("Context is null: Provide a valid context");
        }
        if (instance == null) {
            synchronized (DeviceStatusScanSubscriber.class) {
                if (instance == null) {

                    instance = new DeviceStatusScanSubscriber(context);
                }
                instance = new DeviceStatusScanSubscriber(context);
            }
        }
        return instance;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Nulling the local variable leaves the subscriber's timer field set; only the Timer itself is
     * cancelled.
     */
    private void cancelTimer(DeviceStatusScanSubscriber subscriber) {
        Timer timer = subscriber.getTimer();
        if (timer != null) {
            timer.cancel();
            timer = null;
            Logger.e("WISE SDK: WiseDeviceStatusScanSubscriber", "FORCE STOPPING TIMER || FORCE STOPPING TIMER || FORCE STOPPING TIMER ||");
        }
    }

    public WiSeDeviceStatusScanCallback getCallback() {
        return callback;
    }

    public void setCallback(WiSeDeviceStatusScanCallback callback) {
        this.callback = callback;
    }

    public WiSeDeviceStatusScanData getScanData() {
        return scanData;
    }

    public void setScanData(WiSeDeviceStatusScanData scanData) {
        this.scanData = scanData;
    }

    /**
     * Returns 0 when a new entry is added and 1111 when the same scan data and callback pair is
     * already present. Any exception from starting the service is printed and swallowed, so 0 is
     * returned even then.
     */
    public synchronized int subscribe(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        if (!(isSubscribed(scanData, callback))) {
            // A fresh instance is used as a plain record; its own subscribers list stays empty.
            DeviceStatusScanSubscriber m = new DeviceStatusScanSubscriber(context);
            m.setTimestamp(System.currentTimeMillis());
            m.setCallback(callback);
            m.setScanData(scanData);
            subscribers.add(m);

            try {
                startScanService();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return 0;
        } else {
            Logger.e("WISE SDK: WiseDeviceStatusScanSubscriber", "Ble Scanner already subscribed....Ble Scanner already subscribed....Ble Scanner already subscribed....");
            return 1111;
        }
    }

    /**
     * Matching needs both callback and scan data to be equal; a stored entry with a null callback
     * or scan data throws NullPointerException here.
     */
    public synchronized DeviceStatusScanSubscriber findSubscriber(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        for (int i = 0; i < subscribers.size(); i++) {
            DeviceStatusScanSubscriber t = subscribers.get(i);
            if ((t != null) && (t.callback.equals(callback)) && (t.scanData.equals(scanData))) {
                return t;
            }
        }
        return null;
    }

    public synchronized void stopIfSubscribed(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {

        if (isSubscribed(scanData, callback)) {
            unsubscribe(scanData, callback);
        }
    }


    /**
     * The service is started only while serviceComponent is null. Because serviceComponent is
     * static, a second call from any instance only logs. A null result from startService means the
     * service could not be resolved, and that case throws.
     */
    public synchronized int startScanService() {
        if (serviceComponent == null && context != null && serviceIntent != null) {
            serviceComponent = context.startService(serviceIntent);
            if (serviceComponent == null) {
                Logger.e("WISE SDK: WiseDeviceStatusScanSubscriber", "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
                throw new WiSeIllegalArgumentException("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
            }
        } else {
            Logger.e("WISE SDK: WiseDeviceStatusScanSubscriber", "Oh uh : BLE SCANNING ALREADY STARTED || BLE SCANNING ALREADY STARTED  ||  BLE SCANNING ALREADY STARTED");
        }
        return 0;
    }

    @Override
    public Object getScanCallback() {
        return this.getCallback();
    }

    /**
     * Removes only the first matching entry, cancels its timer and reports onDeviceStatusStopped,
     * then returns at once without stopping the service. The idle check runs only when no entry
     * matched, and then status code 105 is set.
     */
    public synchronized WiSeMeshStatus unsubscribe(@NonNull WiSeDeviceStatusScanData scanData, @NonNull WiSeDeviceStatusScanCallback callback) {

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        Iterator it = this.subscribers.iterator();
        DeviceStatusScanSubscriber t;

        while (it.hasNext()) {
            t = (DeviceStatusScanSubscriber) it.next();


            if ((t.getCallback().equals(callback)) && (t.getScanData().equals(scanData))) {

                cancelTimer(t);
                it.remove();

                callback.onDeviceStatusStopped(t.scanData);

                wiSeMeshStatus.setStatusMessage("Status scan has been stopped...");
                return wiSeMeshStatus;
            }
        }

        stopServiceIfIdle();

        wiSeMeshStatus.setStatusMessage("Could not stop status scan");
        wiSeMeshStatus.setStatusCode(105);
        return wiSeMeshStatus;
    }

    /**
     * Clearing serviceIntent means a later startScanService does nothing until a new instance is
     * constructed, because only the constructor recreates the intent.
     */
    public synchronized void stopScanService() {
        if ((context != null) && (serviceIntent != null)) {
            Logger.w("WISE SDK: WiseDeviceStatusScanSubscriber", "TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||  " + System.currentTimeMillis());
            context.stopService(serviceIntent);
            serviceComponent = null;
            serviceIntent = null;

            // Advertising is restarted with interval 65 once scanning stops.
            BleAdvertiseHelper.setAdvertiseInterval(65);
            BleAdvertiseHelper.startAdvertising(context);
        }
    }

    private synchronized int stopServiceIfIdle() {
        // Stops the service only when this instance's list is empty.
        if (this.subscribers.size() <= 0) {
            stopScanService();
        }
        return 0;
    }

    private synchronized boolean isSubscribed(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        boolean isFound = false;
        for (int i = 0; i < this.subscribers.size(); i++) {
            DeviceStatusScanSubscriber t = this.subscribers.get(i);

            if ((t != null) && (t.callback.equals(callback)) && (t.scanData.equals(scanData))) {
                isFound = true;
                return isFound;
            }
        }
        return isFound;
    }

    public ArrayList<DeviceStatusScanSubscriber> getSubscribers() {
        return subscribers;
    }
}
