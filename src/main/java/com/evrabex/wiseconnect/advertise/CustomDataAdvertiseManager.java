/*
 * Sends a byte payload to a mesh device over BLE after a fixed chain of checks: location (only
 * when asked), Bluetooth capability, whether Bluetooth is on (read through the scan controller),
 * then device validation. The first failing check ends the call. The phone's BLE capability then
 * picks the route: 2 sends in peripheral mode, 1 sets the central state and sends in central mode,
 * and any other value yields 1011. Both advertise overloads run the same chain; one returns plain
 * int codes, the other wraps codes and messages in a status object. The sendOperationData
 * overloads pass straight to advertise with the location check turned off.
 */
package com.evrabex.wiseconnect.advertise;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.LocationUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeUtility;

public class CustomDataAdvertiseManager implements CustomDataAdvertiseOperator {

    final String tag = "WiSe SDK : CustomDataAdvertiseManager";
    Context context;
    /**
     * Built once in the constructor; both advertise overloads use it only to ask whether Bluetooth
     * is on.
     */
    BleScanController scanner;

    /**
     * Creates the manager along with its BLE scan controller.
     *
     * @param context : Application context.
     */
    public CustomDataAdvertiseManager(Context context) {
        this.context = context;
        try {
            scanner = new BleScanController(context);
        } catch (Exception e) {
            // the scanner is left unset if it cannot be created
        }
    }

    /**
     * Returns 0 or a code. It gives 20006 when location was required but is off, the capability or
     * validation result unchanged when nonzero, 1000 when Bluetooth is off, 1011 for an unknown
     * capability, and otherwise the send result. Checks run in this order, so location off with
     * the flag set returns 20006 before Bluetooth is looked at.
     */
    @Override
    public int advertise(WiSeMeshDevice tagRoute, byte[] advertiseData, boolean isLocationEnableChecked, WiSeDeviceOperationCallBack callBackNotify)
            throws IllegalArgumentException {
        // A null callback ends the call with an exception rather than a status code.
        if (callBackNotify == null) throw new IllegalArgumentException("CustomDataAdvertaiseCallback should not be null");


        int result = 0;
        // Passing false for isLocationEnableChecked skips this check entirely.
        if (isLocationEnableChecked && !LocationUtility.isLocationEnabled(context)) {
            result = 20006;
            Logger.e(tag, "Please enable Location, and retry performed operation.");
            return result;
        }

        // Any nonzero code from the capability check reaches the caller as it is.
        result = BleUtilis.checkBluetoothCapability(context);
        if (result != 0) return result;

        boolean isBleEnabledControllerInitialised = scanner.isBluetoothEnabled();
        if (!isBleEnabledControllerInitialised) {
            Logger.i(tag, "Please enable Bluetooth, and retry performed operation.");
            result = 1000;
            return result;
        }

        // A nonzero validation code is returned unchanged, unlike the status overload below, which
        // replaces it with 3004.
        result = MeshValidator.validateWiSeDevice(tagRoute);
        if (result != 0) {
            return result;
        }

        if (callBackNotify == null)
            throw new IllegalArgumentException("Invalid CustomDataAdvertaiseCallback.Please implement interface and pass that instance.");

        // This value picks the send path below: 2 means peripheral mode, 1 means central mode.
        int deviceCapability = WiSeUtility.getPhoneBleCapability(context);

        if (deviceCapability == 2) {
            // A new operator and packet creator are built on each call from the device's network
            // info, so no send state carries over between calls.
            WiSeDeviceOperator<WiSeDeviceOperationCallBack> tagOperator = new WiSeDeviceOperator<>(context, tagRoute.getNetworkInfo());
            WiSeDeviceOperationPacketCreator wiSeDeviceOperationPacketCreator = new WiSeDeviceOperationPacketCreator(tagRoute.getNetworkInfo());
            result = tagOperator.sendCustomDataThroughPeripheralMode(tagRoute, wiSeDeviceOperationPacketCreator, advertiseData, callBackNotify);
        } else if (deviceCapability == 1) {
            Logger.i(tag, "DEVICE CAPABILITY>>>" + deviceCapability);
            // Setting current state in central state
            MyStateHandler.setState(2);
            WiSeDeviceOperator<WiSeDeviceOperationCallBack> tagOperator = new WiSeDeviceOperator<>(context, tagRoute.getNetworkInfo());
            WiSeDeviceOperationPacketCreator wiSeDeviceOperationPacketCreator = new WiSeDeviceOperationPacketCreator(tagRoute.getNetworkInfo());
            // Central mode returns a status object; this overload keeps only its code and drops
            // the message.
            WiSeMeshStatus status = tagOperator.sendCustomDataThroughCentralMode(tagRoute, wiSeDeviceOperationPacketCreator, advertiseData, callBackNotify);
            result = status.getStatusCode();
        } else {
            result = 1011;
        }


        return result;
    }


    /**
     * Follows the same check order as the int overload, but every early exit is wrapped in a
     * status with a message. Two codes are rewritten: any nonzero capability result becomes 505
     * and any nonzero validation result becomes 3004, so the specific underlying code does not
     * reach the caller.
     */
    @Override
    public WiSeMeshStatus advertise(WiSeMeshDevice tagRoute, byte[] advertiseData, boolean isLocationEnableChecked, WiSeOperationListener callBackNotify)
            throws IllegalArgumentException {
        if (callBackNotify == null) throw new IllegalArgumentException("CustomDataAdvertaiseCallback should not be null");


        WiSeMeshStatus status = new WiSeMeshStatus();
        int result;

        if (isLocationEnableChecked && !LocationUtility.isLocationEnabled(context)) {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        result = BleUtilis.checkBluetoothCapability(context);
        if (result != 0) {
            status.setStatusCode(505);
            status.setStatusMessage("Ble status check failed");
            return status;
        }

        boolean isBleEnabledControllerInitialised = scanner.isBluetoothEnabled();
        if (!isBleEnabledControllerInitialised) {
            status.setStatusCode(1000);
            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
            return status;
        }

        result = MeshValidator.validateWiSeDevice(tagRoute);
        if (result != 0) {
            status.setStatusCode(3004);
            status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
            return status;
        }

        if (callBackNotify == null)
            throw new IllegalArgumentException("Invalid CustomDataAdvertaiseCallback.Please implement interface and pass that instance.");

        int deviceCapability = WiSeUtility.getPhoneBleCapability(context);

        if (deviceCapability == 2) {
            WiSeDeviceOperator<WiSeOperationListener> tagOperator = new WiSeDeviceOperator<>(context, tagRoute.getNetworkInfo());
            WiSeDeviceOperationPacketCreator wiSeDeviceOperationPacketCreator = new WiSeDeviceOperationPacketCreator(tagRoute.getNetworkInfo());
            // The peripheral send result becomes the status code; no message is set.
            status.setStatusCode(tagOperator.sendCustomDataThroughPeripheralMode(tagRoute, wiSeDeviceOperationPacketCreator, advertiseData, callBackNotify));
            return status;
        } else if (deviceCapability == 1) {
            Logger.i(tag, "DEVICE CAPABILITY>>>" + deviceCapability);
            // Setting current state in central state
            MyStateHandler.setState(2);
            WiSeDeviceOperator<WiSeOperationListener> tagOperator = new WiSeDeviceOperator<>(context, tagRoute.getNetworkInfo());
            WiSeDeviceOperationPacketCreator wiSeDeviceOperationPacketCreator = new WiSeDeviceOperationPacketCreator(tagRoute.getNetworkInfo());
            // The central-mode status, message included, is handed back as it is.
            return tagOperator.sendCustomDataThroughCentralMode(tagRoute, wiSeDeviceOperationPacketCreator, advertiseData, callBackNotify);
        } else {
            // Same 1011 fallback as the int overload, with an explanatory message added here.
            status.setStatusCode(1011);
            status.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");
            return status;
        }


    }

    /**
     * Delegates to advertise. The custom-data path has no acknowledgement, so isWithAck is not
     * used, and it only advertises (no reply is scanned for), so location is not checked.
     */
    @Override
    public int sendOperationData(WiSeMeshDevice device, byte[] operationData, boolean isWithAck, WiSeDeviceOperationCallBack callBack) {
        return advertise(device, operationData, false, callBack);
    }

    /**
     * Same delegation as the int overload: isWithAck has no effect and location is not checked.
     */
    @Override
    public WiSeMeshStatus sendOperationData(WiSeMeshDevice device, byte[] operationData, boolean isWithAck, WiSeOperationListener listener) {
        return advertise(device, operationData, false, listener);
    }
}
