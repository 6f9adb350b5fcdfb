/*
 * Opens a GATT connection to a Bluetooth device using the connectGatt variant that the running
 * Android version offers. It returns the resulting BluetoothGatt, or null when the device is null.
 * Every path passes autoConnect as false, so a direct connection is attempted instead of a
 * background one.
 */
package com.evrabex.wiseconnect.utility;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class WiSeBleDeviceConnectUtility {


    public static String TAG = WiSeBleDeviceConnectUtility.class.getClass().getSimpleName();

    public static BluetoothGatt connectToDevice(Context context, BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback) {

        BluetoothGatt bluetoothGatt = null;
        if (device != null) {

            // From Android O the call requests LE transport and allows either the 1M or the 2M
            // PHY. From M it requests LE transport only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // use the connect version with the transport and PHY parameters
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // use the connect version with the transport parameter
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // call using reflection
                bluetoothGatt = connectGattLegacy(context, device, bluetoothGattCallback);

            } else {
                // Below Lollipop the three-argument call is used, with no transport choice.
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
            }

        }

        return bluetoothGatt;

    }

    /**
     * Looks up the four-argument connectGatt by reflection so that LE transport can be requested
     * on Lollipop-level devices without calling that overload directly. Any lookup or invoke
     * failure is logged, and the three-argument call below is used instead.
     */
    private static BluetoothGatt connectGattLegacy(Context context, BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback) {

        try {
            Method m = device.getClass().
                    getMethod("connectGatt", new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, int.class});

            if (m != null) {
                return (BluetoothGatt) m.invoke(device, context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        } catch (Exception ex) {
            // falls back to the plain connect call below
            Logger.w(TAG, "An exception occurred while connecting gatt" + ex);
        }

        return device.connectGatt(context, false, bluetoothGattCallback);
    }

}
