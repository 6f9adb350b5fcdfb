/*
 * Keeps a single, lazily created subscriber for commissioning scans, reached only through
 * getInstance because the constructor is private.
 */
package com.evrabex.wiseconnect.scan.commissioning;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

public class CommissioningScanSubscriber extends ScanSubscriber {
    final String tag = "WiSe SDK : CommissioningScanSubscriber";
    static CommissioningScanSubscriber instance;

    private CommissioningScanSubscriber(Context appContext) {
        super(appContext);
    }

    public static CommissioningScanSubscriber getInstance(Context appContext) {

        // The latest context always overwrites the shared one, while the service intent and
        // instance keep whatever the first call built.
        context = appContext;
        if (null == serviceIntent) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        if (null == instance) {
            instance = new CommissioningScanSubscriber(appContext);
        }
        return instance;

    }

}
