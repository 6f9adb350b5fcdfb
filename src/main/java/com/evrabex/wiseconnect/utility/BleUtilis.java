package com.evrabex.wiseconnect.utility;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Bluetooth checks shared by the services, and the device UUID of a WiSe advertisement.
 */
public class BleUtilis {

    /**
     * Returns 0 when the phone has BLE and the app holds the Bluetooth permissions, else the
     * ErrorHandler.BleErrorCodes value of what is missing. Bluetooth being off, or the phone being
     * unable to advertise, is not checked here: callers handle those cases.
     */
    public static int checkBluetoothCapability(Context context) {
        // The checks run in this order, and the first missing one is returned. A phone without BLE
        // therefore reports BLE_NOT_SUPPORTED even if permissions are also missing.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return ErrorHandler.BleErrorCodes.BLE_NOT_SUPPORTED;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return ErrorHandler.BleErrorCodes.BLUETOOTH_PERMISSION_MISSING;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            return ErrorHandler.BleErrorCodes.BLUETOOTH_HARDWARE_PERMISSION_MISSING;
        }
        return 0;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone with no Bluetooth adapter at all counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothEnabled(Context context) {
        // Uses the application context's BluetoothManager. A missing manager or adapter counts as
        // disabled.
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
    }

    /**
     * This returns 16 record bytes as 32 lowercase hex characters, for example 0xAB giving "ab".
     */
    public static String getUUID(byte[] scanRecord) {
        StringBuilder hexResult = new StringBuilder();
        // j runs from 9 to 24 inclusive, which is 16 bytes. A record shorter than 25 bytes throws
        // ArrayIndexOutOfBoundsException.
        for (int j = 9; j <= 24; j++) {
            // Masking with 0xff gives 0 to 255, so each byte prints as exactly two digits.
            hexResult.append(String.format("%02x", scanRecord[j] & 0xff));
        }
        return hexResult.toString();
    }
}
