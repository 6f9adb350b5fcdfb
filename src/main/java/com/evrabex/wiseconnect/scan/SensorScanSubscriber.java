/*
 * Keeps sensor scan subscriptions in ScanSubscriber's shared static list, each keyed by the pair
 * of sensor id and callback. subscribe adds an entry and asks the parent to start
 * WiSeBleScannerService. unsubscribe removes the entry, lets the parent stop the service once the
 * list is empty, and then tells the callback that the scan stopped. getInstance should run first,
 * because it sets the static context and service intent that the service start needs.
 */
package com.evrabex.wiseconnect.scan;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanCallBack;
import com.evrabex.wiseconnect.utility.Logger;

/**
 * Subscriber for sensor advertisement scans; each subscription holds one sensor and its callback.
 * callBack and callback are the same callback, and meshSensor is the same object as meshDevice.
 */
public class SensorScanSubscriber extends ScanSubscriber {

    public final WiSeSensorScanCallBack callBack;
    public final WiSeSensorScanCallBack callback;
    public final WiSeMeshDevice meshSensor;
    final String logTag = "WiSe SDK : SensorScanSubscriber";

    /**
     * Entry-point singleton; it is never added to the shared list itself.
     */
    static SensorScanSubscriber instance;

    public SensorScanSubscriber(Context context)
    {
        // The entry-point instance has no sensor, a null callback and a zero timestamp.
        this(context, 0L, null, null);
    }

    @SuppressWarnings("unchecked")
    public SensorScanSubscriber(Context context, long subscribedTime, WiSeMeshDevice sensor, WiSeSensorScanCallBack sensorCallback)
    {
        // The three-argument parent constructor passes 0 on, so operationCode and status are
        // always 0 for sensor entries.
        super(context,subscribedTime,sensor);
        this.callBack = sensorCallback;
        this.callback = sensorCallback;
        this.meshSensor = sensor;
        // The callback is stored as the parent's target, so the parent's findSubscriber and
        // getCallback also see it.
        bindTarget(sensorCallback);
    }

    public static SensorScanSubscriber getInstance(Context context)
    {
        // Every call overwrites the shared static context, so the most recent context is the one
        // used to start and stop the service.
        ScanSubscriber.context = context;
        if(serviceIntent == null)
        {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }

        if(instance == null)
        {
            instance = new SensorScanSubscriber(context);
        }

        return instance;
    }

    /**
     * A sensor entry matches when its callBack equals the given callback and its device id equals
     * the sensor's id. The same callback registered for two sensors therefore gives two separate
     * entries.
     */
    private SensorScanSubscriber findSubscription(WiSeMeshDevice specificSensor, WiSeSensorScanCallBack callback) {

        for(int i = 0; i< subscriberList.size(); i++)
        {
            ScanSubscriber scanSubscriber =  subscriberList.get(i);
            // Subscribers of other kinds in the shared list are skipped.
            if( scanSubscriber instanceof SensorScanSubscriber)
            {
                SensorScanSubscriber sensorScanSubscriber = (SensorScanSubscriber) scanSubscriber;

                // if that scan already subscribed return that subscriber.
                if ( sensorScanSubscriber.callBack.equals(callback) &&
                        sensorScanSubscriber.meshDevice.getDeviceId() == specificSensor.getDeviceId()) {
                    return sensorScanSubscriber;
                }
            }
        }
        return null;
    }

    /**
     * Removes the subscription of the sensor and callback, and reports onScanStopped for the
     * sensor. Returns 0, or 778 when no such subscription exists.
     */
    public int unsubscribe(WiSeMeshDevice specificSensor, WiSeSensorScanCallBack callback) {
        SensorScanSubscriber scanSubscriber = findSubscription(specificSensor,callback);
        if (scanSubscriber != null)
        {
            // Removed before onSubscriptionRemoved, which stops the service only when the list is
            // empty. For example, with two sensors subscribed, removing one leaves the service
            // running.
            subscriberList.remove(scanSubscriber);
            Logger.e(logTag,"Remove sensor scan subscriber " +
                    "....Remove sensor scan subscriber ..Remove sensor  subscriber ..."+specificSensor.getDeviceId());
            onSubscriptionRemoved();
            // The callback is told only after removal, so a new subscribe made from inside
            // onScanStopped finds no old entry.
            if(callback != null) {
                callback.onScanStopped(specificSensor);
            }
            return 0;
        }
        else
        {
            Logger.e(logTag,"You are not started any  scan for sensor with the call back you are provided. "+
                    "Please provided same call back you are used to start scan.");
        }
        // Reached only when no entry matches the pair.
        return 778;
    }

    /**
     * Adds a subscription for the sensor and callback and starts the scanner service. Returns 0,
     * or 1111 when the same pair is already subscribed.
     */
    public int subscribe(WiSeMeshDevice specificSensor, WiSeSensorScanCallBack callback) {
        SensorScanSubscriber scanSubscriber = findSubscription(specificSensor,callback);

        if(scanSubscriber == null) {

            // Each entry is a new object holding the sensor, the callback and the current time as
            // its timestamp.
            SensorScanSubscriber newScanSubscriber = new SensorScanSubscriber(context, System.currentTimeMillis(), specificSensor,callback);
            subscriberList.add(newScanSubscriber);

            // A failure to start the service, including the exception thrown when the service is
            // not declared, is only printed. The entry stays in the list and 0 is still returned.
            try {
                onSubscriptionAdded();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            Logger.i(logTag,"Add sensor scan subscriber " +
                    "....Add sensor scan subscriber ...Add sensor scan subscriber ...");
            return 0;
        }else
        {
            Logger.e(logTag,"Sensor scan already subscribed....Sensor scan already subscribed...." +
                    "Sensor scan already subscribed....");
            // A duplicate pair leaves the list unchanged.
            return 1111;
        }
    }

}
