/*
 * Lazily keeps one shared subscriber registry for bridge diagnostic scans, which
 * BridgeDiagnosticScanManager searches and adds to for each callback.
 */
package com.evrabex.wiseconnect.scan.bridgediagnostic;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

public class BridgeDiagnosticScanSubscriber extends ScanSubscriber {
    final String tag = "WiSe SDK : WiSeBridgeDiagnosticScanSubscriber";
    static BridgeDiagnosticScanSubscriber instance;

    private BridgeDiagnosticScanSubscriber(Context appContext) {
        super(appContext);
    }

    public static BridgeDiagnosticScanSubscriber getInstance(Context appContext) {

        // Each call replaces the shared context, but the scanner service intent and the instance
        // are built only on the first call.
        context = appContext;
        if (null == serviceIntent) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        if (null == instance) {
            instance = new BridgeDiagnosticScanSubscriber(appContext);
        }
        return instance;

    }

}
