/*
 * Checks whether the phone can do BLE advertising, compares dotted firmware version strings, and
 * checks that a key is 16 bytes long. getPhoneBleCapability maps package features and Bluetooth
 * adapter support to the capability constants, and checkBLECapabilityOfMobile delegates to it.
 * versionCompare parses each string into three integer parts. If either string fails to parse, it
 * compares the weighted numbers from getCurrentVersion instead.
 */
package com.evrabex.wiseconnect.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class WiSeUtility {

    static final String logTag = WiSeUtility.class.getSimpleName();

    /**
     * Capability codes. getPhoneBleCapability only ever returns 1 or 2, never -1.
     */
    public static final int DEVICE_CAPABLE_TO_ADVERTISE = 2;
    public static final int DEVICE_CANNOT_CAPABLE_TO_ADVERTISE = 1;
    public static final int DEVICE_BLE_NOT_AVAILABLE = -1;

    static int connectibleMode = DEVICE_BLE_NOT_AVAILABLE;

    public static void enableConnectibleMode() {
        connectibleMode = DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;
    }

    public static void disableConnectibleMode() {
        connectibleMode = DEVICE_BLE_NOT_AVAILABLE;
    }

    /**
     * Without the BLE system feature the result is 1. Otherwise, on Lollipop or later,
     * multiple-advertisement support picks 2 or 1, and any exception or missing method leaves 1.
     */
    public static int getPhoneBleCapability(Context context) {

        boolean hasBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBLE) {
            return DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;
        } else {

            int canAdv = DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                try {
                    boolean isMultipleAdvertisementSupported = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        isMultipleAdvertisementSupported = mBluetoothAdapter.isMultipleAdvertisementSupported();
                    }
                    if (isMultipleAdvertisementSupported)
                        canAdv = DEVICE_CAPABLE_TO_ADVERTISE;
                    else
                        canAdv = DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;

                } catch (NoSuchMethodError e) {
                    // NoSuchMethodError is an Error, not an Exception, so the next catch would not
                    // cover it.
                    canAdv = DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;
                } catch (Exception e) {
                    canAdv = DEVICE_CANNOT_CAPABLE_TO_ADVERTISE;
                }

            }
            return canAdv;
        }
    }

    public static int checkBLECapabilityOfMobile(Context context) {
        return getPhoneBleCapability(context);

    }

    /**
     * Compares two dotted version strings; returns -1, 0 or 1
     */
    public static int versionCompare(String firmwareFile, String macVersion) {
        int[] firmwareParts = versionParts(firmwareFile);
        int[] macParts = versionParts(macVersion);
        // A side is null when versionParts failed, for example on a null string or a non-numeric
        // part. Example: "1.2.10" against "1.2.9" compares [1,2,10] with [1,2,9] and returns 1.
        if (firmwareParts != null && macParts != null) {
            // Parts are compared one by one; a missing part counts as 0.
            for (int i = 0; i < firmwareParts.length; i++) {
                if (firmwareParts[i] != macParts[i]) {
                    return firmwareParts[i] < macParts[i] ? -1 : 1;
                }
            }
            return 0;
        }
        int firmwareVersion = getCurrentVersion(firmwareFile) - getCurrentVersion(macVersion);
        int returnType = Integer.signum(firmwareVersion);
        return returnType;
    }

    private static int[] versionParts(String version) {
        try {
            String[] parts = version.split("\\.");
            // There are always three slots, so extra parts are ignored and missing ones stay 0;
            // "1.2" equals "1.2.0".
            int[] result = new int[3];
            for (int i = 0; i < result.length && i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i]);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits a dotted version string and turns it into a single number, or -1 on error
     */
    public static int getCurrentVersion(String firmwareTemp) {
        String[] currentVersionParts;
        int sum = 0;
        try {
            currentVersionParts = firmwareTemp.split("\\.");
            if (currentVersionParts.length > 2) {
                // Weights are 1000, 100 and 1, so "1.2.3" gives 1203. Fewer than three parts
                // leaves sum at 0.
                sum = sum + Integer.parseInt(currentVersionParts[0]) * 1000 + Integer.parseInt(currentVersionParts[1]) * 100 + Integer.parseInt(currentVersionParts[2]) * 1;
            }
            Logger.d(logTag,"FIRMWRAE CHECK>>>"+sum +":"+ currentVersionParts.length);
        }
        catch (Exception e) {
            // A null string or a non-numeric part gives -1.
            return -1;
        }

        return sum;
    }

    /**
     * True only for a non-null array of exactly 16 bytes.
     */
    public static boolean isValidKey(byte[] key) {
        if (key == null || key.length != 16)
            return false;
        else
            return true;
    }

}
