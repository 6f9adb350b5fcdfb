/*
 * Keeps one shared object that records device-status scan subscriptions as pairs of scan data and
 * callback in the subscriber list inherited from ScanSubscriber, and starts or stops the BLE
 * scanner service around them. subscribe appends a new record stamped with the current time and
 * starts the service, while unsubscribe removes the first equal record, cancels its timer, reports
 * the stop to the callback and asks the service to stop if idle. Every lookup matches a record by
 * equals on both its callback and its scan data. The methods that read or change the list are
 * synchronized, except getSubscribers, which hands out the list itself.
 */
package com.evrabex.wiseconnect.scan.status.device;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class DeviceStatusScanSubscriber extends ScanSubscriber {

    /**
     * Volatile so that a thread skipping the locked block in getInstance still sees the fully
     * built instance.
     */
    private static volatile DeviceStatusScanSubscriber instance = null;
    /**
     * Milliseconds from System.currentTimeMillis, set when subscribe creates the record.
     */
    private long timestamp;
    /**
     * With scanData, the key that findSubscriber, isSubscribed and unsubscribe compare by equals.
     */
    private WiSeDeviceStatusScanCallback callback;
    private WiSeDeviceStatusScanData scanData;
    /**
     * The shared subscriber list of ScanSubscriber, which also holds entries of other kinds; only
     * the DeviceStatusScanSubscriber entries are matched here.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<DeviceStatusScanSubscriber> subscribers = (ArrayList) subscriberList;

    /**
     * Also used by subscribe to build plain records, which share the static context and
     * serviceIntent.
     */
    private DeviceStatusScanSubscriber(Context context) {
        super(context);
        this.context = context;
        // serviceIntent is static, so whichever subscriber reaches this check first builds it and
        // later ones reuse it.
        if (serviceIntent == null)
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
    }

    /**
     * Throws on a null context. The locked block constructs the instance only if it is still null,
     * so every caller receives the same object.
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
     * Cancelling the Timer discards any scheduled tasks, so none run for a subscription being
     * removed.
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
     * Returns 0 after adding a record and 1111 when an equal pair is already present, leaving the
     * list unchanged; subscribing the same data and callback twice gives 0, then 1111.
     */
    public synchronized int subscribe(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        if (!(isSubscribed(scanData, callback))) {
            // A fresh instance is used as a plain record in the shared list.
            DeviceStatusScanSubscriber m = new DeviceStatusScanSubscriber(context);
            m.setTimestamp(System.currentTimeMillis());
            m.setCallback(callback);
            m.setScanData(scanData);
            subscribers.add(m);

            // A failure to start the service is only printed: the record stays in the list and 0
            // is still returned.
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
     * Returns the first record whose callback and scan data both equal the arguments, or null;
     * entries of other types are skipped by the instanceof test.
     */
    public synchronized DeviceStatusScanSubscriber findSubscriber(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        for (int i = 0; i < subscribers.size(); i++) {
            Object entry = subscribers.get(i);
            DeviceStatusScanSubscriber t = entry instanceof DeviceStatusScanSubscriber ? (DeviceStatusScanSubscriber) entry : null;
            if ((t != null) && (t.callback.equals(callback)) && (t.scanData.equals(scanData))) {
                return t;
            }
        }
        return null;
    }

    /**
     * Checking first means that when nothing matches, unsubscribe is not reached, so no idle check
     * runs and no code 105 status is made. Both methods lock the same object, and the lock is
     * reentrant.
     */
    public synchronized void stopIfSubscribed(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {

        if (isSubscribed(scanData, callback)) {
            unsubscribe(scanData, callback);
        }
    }


    /**
     * Lets code walking the shared list through the ScanSubscriber type reach this record's
     * callback.
     */
    @Override
    public Object getScanCallback() {
        return this.getCallback();
    }

    /**
     * Removes only the first matching entry, cancels its timer and reports onDeviceStatusStopped,
     * then stops the service if it is idle. When no entry matched, the idle check also runs and
     * status code 105 is set.
     */
    public synchronized WiSeMeshStatus unsubscribe(@NonNull WiSeDeviceStatusScanData scanData, @NonNull WiSeDeviceStatusScanCallback callback) {

        // On success only the message is set; the status code stays as the new object has it.
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        Iterator it = this.subscribers.iterator();
        DeviceStatusScanSubscriber t;

        while (it.hasNext()) {
            Object entry = it.next();
            if (!(entry instanceof DeviceStatusScanSubscriber))
                continue;
            t = (DeviceStatusScanSubscriber) entry;


            if ((t.getCallback().equals(callback)) && (t.getScanData().equals(scanData))) {

                // The timer is cancelled and the record removed before the callback runs, so the
                // callback sees the subscription already gone.
                cancelTimer(t);
                // Removing through the iterator avoids a ConcurrentModificationException from
                // changing the list mid-loop.
                it.remove();

                callback.onDeviceStatusStopped(t.scanData);

                // Runs after removal so the idle check sees the list without this record.
                stopServiceIfIdle();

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
     * Same match as findSubscriber, returning true at the first equal record.
     */
    private synchronized boolean isSubscribed(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        boolean isFound = false;
        for (int i = 0; i < this.subscribers.size(); i++) {
            Object entry = this.subscribers.get(i);
            DeviceStatusScanSubscriber t = entry instanceof DeviceStatusScanSubscriber ? (DeviceStatusScanSubscriber) entry : null;

            if ((t != null) && (t.callback.equals(callback)) && (t.scanData.equals(scanData))) {
                isFound = true;
                return isFound;
            }
        }
        return isFound;
    }

    /**
     * Returns the live shared list, which may also hold entries of other subscriber kinds.
     */
    public ArrayList<DeviceStatusScanSubscriber> getSubscribers() {
        return subscribers;
    }
}
