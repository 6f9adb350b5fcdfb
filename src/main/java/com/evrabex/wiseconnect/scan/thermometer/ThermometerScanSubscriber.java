/*
 * Type of the entries ThermometerScanManager looks for in the shared subscriber list when it
 * delivers thermometer results.
 */
package com.evrabex.wiseconnect.scan.thermometer;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.ScanSubscriber;

/**
 * Holds a single shared instance; getInstance also sets the static context and serviceIntent
 * inherited from ScanSubscriber.
 */
public class ThermometerScanSubscriber<T> extends ScanSubscriber<T> {

    final String logTag = "WiSe SDK : ThermometerScanSubscriber";
    static ThermometerScanSubscriber instance;

    private ThermometerScanSubscriber(Context context) {
        super(context);
    }
    public static ThermometerScanSubscriber getInstance(Context context){
        // Overwritten on every call, so the static context is always that of the latest caller.
        ScanSubscriber.context = context;
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        // Only the first call builds the instance; later contexts do not reach it.
        if(instance == null){
            instance = new ThermometerScanSubscriber(context);
        }
        return instance;
    }

}
