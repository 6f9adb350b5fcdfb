/*
 * Keeps the registry of beacon scan subscriptions used by BeaconScanManager. One singleton,
 * created by getInstance, owns the subscriber list, while each subscription is a separate
 * BeaconScanSubscriber holding one beacon and one callback. addSubscription and removeSubscription
 * both look up an entry by callback equality and beacon ID, reject duplicates or unknown pairs,
 * and notify the superclass through onSubscriptionAdded or onSubscriptionRemoved.
 */
package com.evrabex.wiseconnect.scan.Beacons;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.utility.Logger;

/**
 * Used in two roles: the getInstance singleton, whose callback and meshDevice stay null, and the
 * per-subscription entries built by the four-argument constructor.
 */
public class BeaconScanSubscriber  extends ScanSubscriber {

    /**
     * Set only on entries; BeaconScanManager reads it directly to deliver results, finish and
     * failure events.
     */
    public WiSeBeaconScanCallback callback = null;
    public WiSeMeshBeacon meshDevice = null;
    final String logTag = "WiSe SDK : SensorScanSubscriber";

    static  BeaconScanSubscriber instance;

    public BeaconScanSubscriber(Context context)
    {
        super(context);

    }

    public BeaconScanSubscriber(Context context, long subscribedTime, WiSeMeshBeacon beacon, WiSeBeaconScanCallback beaconCallback)
    {
        super(context,subscribedTime,null);
        this.meshDevice = beacon;
        this.callback = beaconCallback;
    }

    public static  BeaconScanSubscriber getInstance(Context context)
    {
        // The context and service intent are assigned through static members of ScanSubscriber, so
        // every call refreshes the shared context even when the singleton already exists.
        ScanSubscriber.context = context;
        if(serviceIntent == null)
        {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }

        if(instance == null)
        {
            instance = new BeaconScanSubscriber( context);
        }

        return instance;
    }

    private BeaconScanSubscriber findSubscription(WiSeMeshBeacon specificBeacon, WiSeBeaconScanCallback callback) {

        // Entries whose meshDevice is null fail the instanceof check below and are skipped, so the
        // singleton itself can never match.
        for(int i = 0; i< subscriberList.size(); i++)
        {
            ScanSubscriber scanSubscriber =  subscriberList.get(i);
            if( scanSubscriber instanceof BeaconScanSubscriber)
            {
                BeaconScanSubscriber beaconScanSubscriber = (BeaconScanSubscriber) scanSubscriber;

                if(beaconScanSubscriber.meshDevice instanceof WiSeMeshBeacon) {

                    WiSeMeshBeacon wiSeMeshSensor = (WiSeMeshBeacon) beaconScanSubscriber.meshDevice;
                    // if that scan already subscribed return that subscriber.
                    if ( beaconScanSubscriber.callback.equals(callback) &&
                            wiSeMeshSensor.getBeaconId() == specificBeacon.getBeaconId()) {
                        // The first entry whose callback equals the given callback and whose
                        // beacon ID matches is returned; the same callback with another beacon ID
                        // is a separate subscription.
                        return beaconScanSubscriber;
                    }
                }

            }
        }
        return null;
    }

    public BeaconScanSubscriber removeSubscription(WiSeMeshBeacon specificBeacon, WiSeBeaconScanCallback callback) {
        BeaconScanSubscriber scanSubscriber = findSubscription(specificBeacon,callback);
        if (scanSubscriber != null)
        {
            // The entry is removed from the list before onScanStopped runs, so a callback that
            // resubscribes from inside onScanStopped is not treated as a duplicate.
            subscriberList.remove(scanSubscriber);
            Logger.e(logTag,"Remove sensor scan subscriber " +
                    "....Remove sensor scan subscriber ..Remove sensor  subscriber ..."+specificBeacon.getBeaconId());
            onSubscriptionRemoved();
            // Only the callback passed in is notified, and only when a matching entry was found;
            // an unknown pair just logs and returns null.
            if(callback != null) {
                callback.onScanStopped();
            }
            return scanSubscriber;
        }
        else
        {
            Logger.e(logTag,"You are not started any  scan for sensor with the call back you are provided. "+
                    "Please provided same call back you are used to start scan.");
        }
        return null;
    }

    public int addSubscription(WiSeMeshBeacon specificBeacon, WiSeBeaconScanCallback callback) {
        BeaconScanSubscriber scanSubscriber = findSubscription(specificBeacon,callback);

        if(scanSubscriber == null) {

            // Each entry records the time it was created, passed to the superclass constructor.
            BeaconScanSubscriber newScanSubscriber = new BeaconScanSubscriber(context, System.currentTimeMillis(), specificBeacon,callback);
            subscriberList.add(newScanSubscriber);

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
            // A repeat of an existing beacon and callback pair adds nothing and returns 1111
            // instead of 0.
            return 1111;
        }
    }

}
