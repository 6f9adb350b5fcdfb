package com.evrabex.wiseconnect.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.evrabex.wiseconnect.utility.Logger;

/**
 * Wraps the platform BluetoothLeScanner: starts and stops an LE scan with the ScanCallback set
 * through setCallback.
 */
@SuppressLint("MissingPermission")
public class BleScanController {

    private final String logTag = "WiSe SDK : BleScanController";

    /**
     * Stays null when BLUETOOTH_SERVICE is unavailable; every method checks it before use.
     */
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback callback;
    private boolean scanning = false;

    public BleScanController(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * True when Bluetooth is on and the LE scanner is present.
     */
    public boolean isAvailable() {
        // isBluetoothEnabled checks the adapter for null first, so the second operand is never
        // reached with a null adapter.
        return isBluetoothEnabled() && bluetoothAdapter.getBluetoothLeScanner() != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts an LE scan with the callback given to setCallback.
     */
    public void startScanning() {
        BluetoothLeScanner scanner = getScanner();
        // With no callback set, nothing is started and scanning keeps its previous value.
        if (scanner != null && callback != null) {
            scanner.startScan(callback);
            scanning = true;
        } else {
            Logger.e(logTag, "startScanning() : LE scanner or scan callback not available.");
        }
    }

    /**
     * Stops the LE scan of the callback given to setCallback.
     */
    public void stopScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && callback != null) {
            // The platform stops only the scan started with this same callback object, so call
            // setCallback only while not scanning.
            scanner.stopScan(callback);
        } else {
            Logger.e(logTag, "stopScanning() : LE scanner or scan callback not available.");
        }
        // Cleared even when no stop could be issued.
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    private BluetoothLeScanner getScanner() {
        return bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
    }
}
