package com.evrabex.wiseconnect.scan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.BleAdvertiseHelper;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Base of the scan subscribers. Every subscription of every kind is an entry in one shared static
 * list; an entry is an instance of the concrete subclass holding its callback (target), device,
 * timestamp, receiver and timer. WiSeBleScannerService is started when a subscription is added and
 * stopped when the list is left empty.
 *
 * @param <T> type of the callback (target) a subscription is keyed by
 */
public class ScanSubscriber<T> implements Cloneable {

    private static final String logTag = "WiSe SDK : ScanSubscriber";

    /**
     * Base-class registry made by getInstance; its findSubscriber matches only entries whose class
     * is exactly ScanSubscriber.
     */
    private static ScanSubscriber instance;
    /**
     * Non-null after a successful start and cleared on stop; startScanService starts the service
     * only while it is null or the service is not running.
     */
    private static ComponentName serviceComponent;

    /** Context used to start and stop the scanner service; the last getInstance call sets it. */
    protected static Context context;

    /** Explicit intent for WiSeBleScannerService. */
    protected static Intent serviceIntent;

    /** The one shared list of subscriptions; subscribers is the same list. */
    protected static final ArrayList<ScanSubscriber> subscriberList = new ArrayList<>();
    /**
     * An alias, not a copy: adding or removing through either name changes both.
     */
    protected static final ArrayList<ScanSubscriber> subscribers = subscriberList;

    /** Device of the subscription; meshDevice is the same object. */
    public final WiSeMeshDevice device;
    public final WiSeMeshDevice meshDevice;

    /** Operation code (or timeout) given with the subscription; status holds the same value. */
    public final int operationCode;
    public final int status;

    public BroadcastReceiver scanReceiver;
    protected Timer timer;
    private long timestamp;
    private T target;

    public ScanSubscriber(Context context) {
        // The context argument is not stored; the static context comes from the getInstance
        // methods.
        this(context, 0L, null, 0);
    }

    public ScanSubscriber(Context context, long subscribedTime, WiSeMeshDevice device) {
        this(context, subscribedTime, device, 0);
    }

    public ScanSubscriber(Context context, long subscribedTime, WiSeMeshDevice device, int operationCode) {
        this.timestamp = subscribedTime;
        this.device = device;
        this.meshDevice = device;
        this.operationCode = operationCode;
        this.status = operationCode;
    }

    /**
     * Returns the shared registry and sets the static context; the intent for the scanner service
     * is made on the first call.
     */
    public static ScanSubscriber getInstance(Context appContext) {
        // Overwritten on every call, even when the instance exists, so the last caller's context
        // starts and stops the service; serviceIntent keeps the first call's context.
        context = appContext;
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        if (instance == null) {
            instance = new ScanSubscriber(appContext);
        }
        return instance;
    }

    /** Same as getInstance. */
    public static ScanSubscriber getManager(Context appContext) {
        return getInstance(appContext);
    }

    public ArrayList<ScanSubscriber> getSubscribers() {
        return subscriberList;
    }

    /** Same list as getSubscribers. */
    public ArrayList<ScanSubscriber> getAllSubscribers() {
        return getSubscribers();
    }

    /** Same list as getSubscribers. */
    public ArrayList<ScanSubscriber> getSubscriberList() {
        return getSubscribers();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getTarget() {
        return target;
    }

    public void bindTarget(T target) {
        this.target = target;
    }

    /** The callback of the subscription, which is its target. */
    public T getCallback() {
        return getTarget();
    }

    /** Same as getCallback. */
    public T getScanCallback() {
        return getCallback();
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.scanReceiver = receiver;
    }

    public BroadcastReceiver getReceiver() {
        return scanReceiver;
    }

    /** Same as setReceiver. */
    public void setScanReceiver(BroadcastReceiver receiver) {
        setReceiver(receiver);
    }

    /** Same as getReceiver. */
    public BroadcastReceiver getScanReceiver() {
        return getReceiver();
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void cancelTimer() {
        if (timer != null) {
            // Nulling the timer makes repeated calls do nothing.
            timer.cancel();
            timer = null;
        }
    }

    /** Cancels the timer and drops the receiver of a removed subscription. */
    public void release() {
        cancelTimer();
        scanReceiver = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the clone keeps this object's runtime class, device and operationCode.
        return super.clone();
    }

    /**
     * Adds a subscription for the callback, as an instance of this object's class, and starts the
     * scanner service. An existing subscription for the same callback is returned instead.
     */
    @SuppressWarnings("unchecked")
    public synchronized ScanSubscriber addSubscriber(T callback) {
        // Looked up first so a callback is registered at most once per class; a repeat returns the
        // existing entry without starting the service.
        ScanSubscriber<T> subscriber = findSubscriber(callback);
        if (subscriber == null) {
            try {
                subscriber = (ScanSubscriber<T>) clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            // The timestamp marks when the callback subscribed, not when the cloned object was
            // made.
            subscriber.timestamp = System.currentTimeMillis();
            // Cleared so the new entry shares no receiver or timer with the object it was cloned
            // from.
            subscriber.scanReceiver = null;
            subscriber.timer = null;
            subscriber.bindTarget(callback);
            subscriberList.add(subscriber);
            // A failure to start scanning is only printed; the subscription stays registered.
            try {
                startScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subscriber;
    }

    /** Returns the subscription of this class for the callback, or null. */
    public synchronized ScanSubscriber findSubscriber(T callback) {
        for (int i = 0; i < subscriberList.size(); i++) {
            ScanSubscriber subscriber = subscriberList.get(i);
            // Exact class match rather than instanceof, so entries of different subscriber kinds
            // with the same callback stay distinct; entries with a null target never match.
            if (subscriber != null && subscriber.getClass() == getClass()
                    && subscriber.getTarget() != null && subscriber.getTarget().equals(callback)) {
                return subscriber;
            }
        }
        return null;
    }

    /** True while the shared list holds a subscription of this object's class. */
    public synchronized boolean hasSubscriptions() {
        for (int i = 0; i < subscriberList.size(); i++) {
            if (subscriberList.get(i).getClass() == getClass()) {
                return true;
            }
        }
        return false;
    }

    /** Same as findSubscriber. */
    public ScanSubscriber getSubscriber(T callback) {
        return findSubscriber(callback);
    }

    /**
     * Removes the subscription for the callback and stops the scanner service when none is left.
     * Returns the removed subscription, or null.
     */
    public synchronized ScanSubscriber removeSubscriber(T callback) {
        ScanSubscriber subscriber = findSubscriber(callback);
        if (subscriber != null) {
            subscriberList.remove(subscriber);
            // Counts every kind of subscription, so the service keeps running while any other
            // entry remains.
            stopServiceIfIdle();
        }
        return subscriber;
    }

    /** Same as removeSubscriber. */
    public ScanSubscriber unsubscribe(T callback) {
        return removeSubscriber(callback);
    }

    /** Same as addSubscriber. */
    public ScanSubscriber subscribeCallback(T callback) {
        return addSubscriber(callback);
    }

    /** Same as removeSubscriber. */
    public ScanSubscriber unsubscribeCallback(T callback) {
        return removeSubscriber(callback);
    }

    /** Starts the scanner service after a subscription is added. */
    public int startScanning() {
        return startScanService();
    }

    /** Same as startScanning. */
    public int onSubscriptionAdded() {
        return startScanService();
    }

    /** Starts the scanner service again if it is no longer running. */
    public int refreshScan() {
        return startScanService();
    }

    /** True when the scanner service is not running. */
    public boolean hasExpired() {
        // Relies only on the service's static running flag.
        return !WiSeBleScannerService.running;
    }

    /**
     * After a removal (true) stops the scanner service when no subscription is left; otherwise
     * starts it.
     */
    public int updateScanState(boolean removed) {
        return removed ? stopServiceIfIdle() : startScanService();
    }

    /** Stops the scanner service when no subscription is left. */
    public int onSubscriberRemoved() {
        return stopServiceIfIdle();
    }

    /** Same as onSubscriberRemoved. */
    public int onSubscriptionRemoved() {
        return stopServiceIfIdle();
    }

    /**
     * The service is started while serviceComponent is null or the service is no longer running;
     * otherwise a call only logs. A null result from startService means the service could not be
     * resolved, and that case throws.
     */
    public synchronized int startScanService() {
        // Until a getInstance method has run, context and serviceIntent are null, and the call
        // only logs without starting anything.
        if ((serviceComponent == null || hasExpired()) && context != null && serviceIntent != null) {
            // startService returns the started component, or null when no such service is
            // declared.
            serviceComponent = context.startService(serviceIntent);
            if (serviceComponent == null) {
                Logger.e(logTag, "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
                // serviceComponent stays null, so the next call tries again; addSubscriber and
                // subscribe catch this and keep the new entry.
                throw new WiSeIllegalArgumentException("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
            }
        } else {
            Logger.e(logTag, "Oh uh : BLE SCANNING ALREADY STARTED || BLE SCANNING ALREADY STARTED  ||  BLE SCANNING ALREADY STARTED");
        }
        // Always 0, whether started or only logged; failure is signalled by the exception instead.
        return 0;
    }

    /**
     * Stops the scanner service and clears serviceComponent, so the next startScanService starts
     * it again.
     */
    public synchronized void stopScanService() {
        if ((context != null) && (serviceIntent != null)) {
            Logger.w(logTag, "TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||  " + System.currentTimeMillis());
            context.stopService(serviceIntent);
            // Cleared so the next startScanService starts the service regardless of the running
            // flag.
            serviceComponent = null;

            // Advertising is restarted with interval 65 once scanning stops.
            BleAdvertiseHelper.setAdvertiseInterval(65);
            BleAdvertiseHelper.startAdvertising(context);
        }
    }

    protected synchronized int stopServiceIfIdle() {
        // Stops the service only when the shared list is empty.
        if (subscriberList.size() <= 0) {
            stopScanService();
        }
        return 0;
    }
}
