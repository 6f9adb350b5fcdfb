/*
 * Checks beacon requests and passes each valid one to an inherited BeaconConfigurator routine,
 * choosing the routine from the phone's BLE capability value. Each public method follows the same
 * gate. It stores the target's network info in mNetworkInfo, requires
 * BleUtilis.checkBluetoothCapability to return 0, asks the bleScanner field whether Bluetooth is
 * on, and validates the device (where one is given) and the beacon with MeshValidator. Only then
 * does it dispatch. The returned WiSeMeshStatus only says whether the request was dispatched (code
 * 0) or rejected (1000, 505, 3004 or 3005). The real outcome arrives later through the callback
 * passed in.
 */
package com.evrabex.wiseconnect.beacon;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BeaconConfigurator;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeUtility;

/**
 * Beacon operation implementation class.
 * Beacon operations include:
 * Deleting a beacon listener associated with the WiSe device
 * Disabling a beacon associated with the WiSe device
 * Enabling a beacon
 * Configuring a WiSe device to listen to a beacon
 * Configuring and reconfiguring beacon data in a WiSe device
 * Getting the calibrated value of a beacon
 */
public class BeaconOperatorImpl extends BeaconConfigurator implements WiSeBeaconOperator {

    /**
     * Tag for Logger output from this class; it is built from the runtime class's simple name, so
     * a subclass logs under its own name.
     */
    final String logTag4 = "WiSe SDK : " + this.getClass().getSimpleName();
    /**
     * Used only to ask whether Bluetooth is switched on, through isBluetoothEnabled(), once the
     * capability check has returned 0. It stays null if creating the BleScanController in the
     * constructor throws.
     */
    BleScanController bleScanner = null;

    /**
     * Passes context and network info to BeaconConfigurator; the methods below read mContext and
     * mNetworkInfo from that superclass. Any exception while creating the scanner is discarded,
     * and bleScanner keeps its null value.
     */
    public BeaconOperatorImpl(Context context, WiseNetworkInfo networkInfo) {
        super(context, networkInfo);
        try {
            bleScanner = new BleScanController(context);
        } catch (Exception e) {
        }
    }

    /**
     * Writes beacon data into a device. Unlike most methods here, it rejects a null callback
     * before any other check by throwing IllegalArgumentException. It validates the device with
     * validateWiSeMeshDevice(...).getStatusCode() rather than validateWiSeDevice. Example: with
     * Bluetooth off it returns 1000 and calls onFailure(device, data, error). With a valid device
     * and beacon on a phone whose capability is 2, it goes to configureBeaconState; any other
     * capability goes to configureBeaconData. In both dispatch cases, code 0 comes back at once.
     */
    @Override
    public WiSeMeshStatus configureBeacon(WiSeMeshDevice wiSeMeshDevice,
                                          WiSeBeaconData wiSeBeaconData, int wiSeDuration,
                                          WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconConfigurationCallback)
            throws IllegalArgumentException {
        // Runs before any check, so even a rejected request replaces the inherited mNetworkInfo
        // with the device's network. A null device throws NullPointerException here, before the
        // callback is looked at.
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (null != wiSeDeviceBeaconConfigurationCallback) {

            int errorType = BleUtilis
                    .checkBluetoothCapability(mContext);
            // 0 means the capability check passed. Any other value is reported as 505, whatever
            // that value was.
            if (errorType == 0) {

                // Checked after the capability check, so on a phone that fails both checks the
                // caller sees 505, not 1000.
                if (!bleScanner.isBluetoothEnabled()) {
                    wiseMeshStatus
                            .setStatusCode(1000);
                    wiseMeshStatus
                            .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    if (wiSeDeviceBeaconConfigurationCallback != null)
                        wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                                wiSeBeaconData, wiseMeshStatus.getError());
                    return wiseMeshStatus;
                }
                // A device problem (3004) is reported before a beacon problem (3005), because the
                // beacon is validated only after the device passes.
                int stat = MeshValidator.validateWiSeMeshDevice(wiSeMeshDevice).getStatusCode();
                if (stat == 0) {
                    stat = MeshValidator.validateWiSeBeaconData(wiSeBeaconData);
                    if (stat == 0) {
                        if (wiSeDeviceBeaconConfigurationCallback != null) {
                            int capability = WiSeUtility.getPhoneBleCapability(mContext);
                            // Capability value 2 picks configureBeaconState, and every other value
                            // picks configureBeaconData. Both receive the same data, device,
                            // callback and duration.
                            if (capability == 2)
                                super.configureBeaconState(wiSeBeaconData,
                                        wiSeMeshDevice, wiSeDeviceBeaconConfigurationCallback,
                                        wiSeDuration);
                            else
                                super.configureBeaconData(wiSeBeaconData, wiSeMeshDevice,
                                        wiSeDeviceBeaconConfigurationCallback, wiSeDuration);

                            // Code 0 only means the request was handed to BeaconConfigurator.
                            // Success or failure of the write is reported later through the
                            // callback.
                            wiseMeshStatus
                                    .setStatusCode(0);
                            // The concatenation yields "Configure beacon   called." with three
                            // spaces, so code that matches on this message must expect that
                            // spacing.
                            wiseMeshStatus.setStatusMessage("Configure beacon " +
                                    "  called.");
                            return wiseMeshStatus;
                        } else {
                            throw new IllegalArgumentException(
                                    "Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance.");
                        }
                    } else {
                        // Invalid Data
                        wiseMeshStatus.setStatusCode(3005);
                        // Every beacon validation failure becomes 3005, whatever nonzero code
                        // validateWiSeBeaconData returned; the specific value is dropped.
                        wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                        if (wiSeDeviceBeaconConfigurationCallback != null)
                            wiSeDeviceBeaconConfigurationCallback.onFailure(
                                    wiSeMeshDevice, wiSeBeaconData,
                                    wiseMeshStatus.getError());
                        return wiseMeshStatus;
                    }

                } else {
                    // Invalid device
                    wiseMeshStatus.setStatusCode(3004);
                    wiseMeshStatus
                            .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    if (wiSeDeviceBeaconConfigurationCallback != null)
                        wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                                wiSeBeaconData, wiseMeshStatus.getError());
                    return wiseMeshStatus;
                }
            } else {
                // The capability error type itself is not passed on; callers only see 505 and this
                // message.
                wiseMeshStatus.setStatusCode(505);
                wiseMeshStatus.setStatusMessage("Ble status check failed");
                if (wiSeDeviceBeaconConfigurationCallback != null)
                    wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                            wiSeBeaconData, wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
        } else {
            // A null callback is rejected here, before Bluetooth or input checks, so no
            // WiSeMeshStatus is returned for it.
            throw new IllegalArgumentException(
                    "WiSeDeviceBeaconEnableDisableCallback should not be null");
        }
    }

    /**
     * Same checks and routines as configureBeacon, for a WiSeMeshBeacon, but the callback is
     * tested only after all validation passes. With a null callback, a failed check returns its
     * code without any callback, while a fully valid request throws IllegalArgumentException.
     */
    @Override
    public WiSeMeshStatus reConfigureBeacon(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeBeaconData,
                                            int wiSeDuration, WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconConfigurationCallback) throws IllegalArgumentException {
        // As in configureBeacon, the device's network info is stored before validation.
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();

        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();

        int errorType = BleUtilis
                .checkBluetoothCapability(mContext);
        if (errorType == 0) {

            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                if (wiSeDeviceBeaconConfigurationCallback != null)
                    wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                            wiSeBeaconData, wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
            // validateWiSeDevice returns the int code directly, with 0 meaning valid.
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(wiSeBeaconData);
                if (stat == 0) {
                    if (wiSeDeviceBeaconConfigurationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // Same capability split as configureBeacon: 2 goes to
                        // configureBeaconState, other values go to configureBeaconData.
                        if (capability == 2)
                            super.configureBeaconState(wiSeBeaconData,
                                    wiSeMeshDevice, wiSeDeviceBeaconConfigurationCallback,
                                    wiSeDuration);
                        else
                            super.configureBeaconData(wiSeBeaconData, wiSeMeshDevice,
                                    wiSeDeviceBeaconConfigurationCallback, wiSeDuration);

                        // The message becomes "Reconfigure beacon   called." with three spaces.
                        wiseMeshStatus.setStatusCode(0);
                        wiseMeshStatus.setStatusMessage("Reconfigure beacon "
                                + "  called.");
                        return wiseMeshStatus;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    if (wiSeDeviceBeaconConfigurationCallback != null)
                        wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                                wiSeBeaconData, wiseMeshStatus.getError());
                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeDeviceBeaconConfigurationCallback != null)
                    wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                            wiSeBeaconData, wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            // This 505 message ends with a period, unlike the matching 505 messages in the other
            // methods.
            wiseMeshStatus.setStatusMessage("Ble status check failed.");
            if (wiSeDeviceBeaconConfigurationCallback != null)
                wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                        wiSeBeaconData, wiseMeshStatus.getError());
            return wiseMeshStatus;
        }

    }

    /**
     * Configures a device to listen to a beacon. Besides passing validation, the beacon must have
     * an id other than -1. Capability 2 dispatches to setBeaconConfig, and other values go to
     * configureBeacon2. As in reConfigureBeacon, a null callback throws only once every check has
     * passed.
     */
    @Override
    public WiSeMeshStatus configureWiSeDeviceToListenBeacon(
            WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeBeacon,
            WiSeDeviceBeaconConfigurationCallback wiSeDeviceBeaconConfigurationCallback)
            throws IllegalArgumentException {
        // The device's network info is stored before the Bluetooth and input checks.
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        int errorType = BleUtilis.checkBluetoothCapability(mContext);
        if (errorType == 0) {
            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                if (wiSeDeviceBeaconConfigurationCallback != null)
                    wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                            wiSeBeacon, wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
            // The device is validated first; a failure returns 3004 without checking the beacon or
            // its id.
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(wiSeBeacon);
                // Both conditions must hold, and a beacon that validates but has id -1 falls into
                // the 3005 branch below, the same code as a validation failure. Example: id 7 with
                // stat 0 dispatches, while id -1 with stat 0 returns 3005.
                if (stat == 0 && wiSeBeacon.getBeaconId() != -1) {
                    if (wiSeDeviceBeaconConfigurationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // Unlike configureBeacon, listening uses setBeaconConfig or
                        // configureBeacon2 and passes no duration.
                        if (capability == 2)
                            super.setBeaconConfig(wiSeBeacon, wiSeMeshDevice,
                                    wiSeDeviceBeaconConfigurationCallback);
                        else
                            super.configureBeacon2(wiSeBeacon, wiSeMeshDevice,
                                    wiSeDeviceBeaconConfigurationCallback);

                        wiseMeshStatus
                                .setStatusCode(0);
                        wiseMeshStatus
                                .setStatusMessage("Configure beacon listener "
                                        + "  called.");
                        return wiseMeshStatus;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    // Invalid Data
                    if (wiSeBeacon.getBeaconId() == -1)
                        Logger.e(logTag4, "Beacon Id should not be null");
                    // The log line is written only for id -1; a plain validation failure gives the
                    // same 3005 status with nothing logged.
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    if (wiSeDeviceBeaconConfigurationCallback != null)
                        wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                                wiSeBeacon, wiseMeshStatus.getError());
                    return wiseMeshStatus;
                }
            } else {
                // Invalid device
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeDeviceBeaconConfigurationCallback != null)
                    wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                            wiSeBeacon, wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeDeviceBeaconConfigurationCallback != null)
                wiSeDeviceBeaconConfigurationCallback.onFailure(wiSeMeshDevice,
                        wiSeBeacon, wiseMeshStatus.getError());
            return wiseMeshStatus;
        }
    }

    /**
     * Requests a calibrated RSSI value for a beacon through calibrateRssi. No device is involved,
     * so the network info comes from the beacon and only the beacon is validated. A null callback
     * gets failure codes back silently, or causes a throw once validation passes.
     */
    @Override
    public WiSeMeshStatus getCalibratedValue(WiSeMeshBeacon wiSeBeaconData,
                                             WiSeDeviceBeaconCalibrationValueCallback wiSeDeviceBeaconCalibrationValueCallback)
            throws IllegalArgumentException {
        // Taken from the beacon rather than a device; a null beacon throws NullPointerException
        // here.
        mNetworkInfo = wiSeBeaconData.getNetworkInfo();
        int errorType = BleUtilis.checkBluetoothCapability(mContext);
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (errorType == 0) {

            // The Bluetooth-off failure calls onFailure with just the beacon and the error,
            // matching this callback's two-argument form.
            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                if (wiSeDeviceBeaconCalibrationValueCallback != null)
                    wiSeDeviceBeaconCalibrationValueCallback.onFailure(wiSeBeaconData,
                            wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
            int stat = MeshValidator.validateWiSeBeaconData(wiSeBeaconData);
            if (stat == 0) {
                if (wiSeDeviceBeaconCalibrationValueCallback != null) {
                    int capability = WiSeUtility.getPhoneBleCapability(mContext);
                    // Both capability branches make the same calibrateRssi call, so the capability
                    // value does not change what happens.
                    if (capability == 2)
                        super.calibrateRssi(wiSeBeaconData,
                                wiSeDeviceBeaconCalibrationValueCallback);
                    else
                        super.calibrateRssi(wiSeBeaconData,
                                wiSeDeviceBeaconCalibrationValueCallback);

                    // Code 0 reports dispatch only; the calibrated value itself is delivered
                    // through the callback.
                    wiseMeshStatus
                            .setStatusCode(0);
                    wiseMeshStatus
                            .setStatusMessage("Get calibrated value " +
                                    "  called.");
                    return wiseMeshStatus;
                } else {
                    throw new IllegalArgumentException(
                            "Invalid WiSeDeviceBeaconCalibrationValueCallback.Please implement interface and pass that instance.");
                }
            } else {
                // 3005 is the only validation code this method can return, since no device is
                // checked.
                wiseMeshStatus.setStatusCode(3005);
                wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                if (wiSeDeviceBeaconCalibrationValueCallback != null)
                    wiSeDeviceBeaconCalibrationValueCallback.onFailure(wiSeBeaconData,
                            wiseMeshStatus.getError());
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeDeviceBeaconCalibrationValueCallback != null)
                wiSeDeviceBeaconCalibrationValueCallback.onFailure(wiSeBeaconData,
                        wiseMeshStatus.getError());
            return wiseMeshStatus;
        }
    }

    /**
     * Enables a beacon on a device by sending the pair (200, 21) and the duration. The pair goes
     * to doBeaconOperation2 when capability is 2, and to doBeaconEnableOperation otherwise.
     * Bluetooth off returns 1000 without calling the callback, unlike the configure methods. The
     * other failures call onFailure with 21 as the last argument.
     */
    @Override
    public WiSeMeshStatus enableBeacon(WiSeMeshDevice wiSeMeshDevice,
                                       WiSeMeshBeacon beacon, int duration,
                                       WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconOperationCallback)
            throws IllegalArgumentException {
        // Network info is taken from the device before any check.
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        int errorType = BleUtilis
                .checkBluetoothCapability(mContext);
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (errorType == 0) {

            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                // No onFailure call on this path, so a caller that relies only on the callback
                // must also check the returned code for 1000.
                return wiseMeshStatus;
            }
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(beacon);
                if (stat == 0) {
                    if (wiSeDeviceBeaconOperationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // The second number, 21, is also the value passed to onFailure in this
                        // method's failure branches. This lets one callback instance tell this
                        // request apart from those sent with 22, 23 or 204.
                        if (capability == 2)
                            super.doBeaconOperation2(beacon, wiSeMeshDevice,
                                    200, 21, wiSeDeviceBeaconOperationCallback, duration);
                        else
                            super.doBeaconEnableOperation(beacon, wiSeMeshDevice,
                                    200, 21, wiSeDeviceBeaconOperationCallback, duration);

                        // The message becomes "Enable beacon   called."; the final outcome comes
                        // through the callback.
                        wiseMeshStatus
                                .setStatusCode(0);
                        wiseMeshStatus
                                .setStatusMessage("Enable beacon " +
                                        "  called.");

                        return wiseMeshStatus;
                    } else {
                        // Reached only after the Bluetooth, device and beacon checks pass. With
                        // invalid input, a null callback simply gets the failure code back.
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    // Failure callbacks carry 21, so they can be matched to the enable request.
                    if (wiSeDeviceBeaconOperationCallback != null)
                        wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                                wiseMeshStatus.getError(), 21);
                    return wiseMeshStatus;
                }
            } else

            {
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeDeviceBeaconOperationCallback != null)
                    wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                            wiseMeshStatus.getError(), 21);
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeDeviceBeaconOperationCallback != null)
                wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                        wiseMeshStatus.getError(), 21);
            return wiseMeshStatus;
        }
    }

    /**
     * Same as enableBeacon but with the pair (200, 22): the same checks, the same routine choice
     * by capability, and 22 passed to onFailure. Bluetooth off returns 1000 without a callback.
     */
    @Override
    public WiSeMeshStatus disableBeacon(WiSeMeshDevice wiSeMeshDevice,
                                        WiSeMeshBeacon beacon, int duration,
                                        WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconOperationCallback)
            throws IllegalArgumentException {
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        int errorType = BleUtilis
                .checkBluetoothCapability(mContext);
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (errorType == 0) {

            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                return wiseMeshStatus;
            }
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(beacon);
                if (stat == 0) {
                    if (wiSeDeviceBeaconOperationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // Capability 2 goes to doBeaconOperation2, and other values go to
                        // doBeaconEnableOperation. Only the 22 differs from the arguments
                        // enableBeacon sends.
                        if (capability == 2)
                            super.doBeaconOperation2(beacon, wiSeMeshDevice,
                                    200, 22, wiSeDeviceBeaconOperationCallback, duration);
                        else
                    super.doBeaconEnableOperation(beacon, wiSeMeshDevice,
                            200,
                            22,
                            wiSeDeviceBeaconOperationCallback, duration);
                        wiseMeshStatus
                                .setStatusCode(0);
                        // The message becomes "Disable beacon   called." disableBeaconV2 returns
                        // the same text, so the message alone does not tell the two apart.
                        wiseMeshStatus
                                .setStatusMessage("Disable beacon " +
                                        "  called.");

                        return wiseMeshStatus;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    // 22 matches the number sent in the dispatch above.
                    if (wiSeDeviceBeaconOperationCallback != null)
                        wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                                wiseMeshStatus.getError(), 22);

                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeDeviceBeaconOperationCallback != null)
                    wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                            wiseMeshStatus.getError(), 22);
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeDeviceBeaconOperationCallback != null)
                wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                        wiseMeshStatus.getError(), 22);
            return wiseMeshStatus;
        }
    }
    /**
     * Mirrors disableBeacon step for step but sends the pair (200, 23) and reports 23 to
     * onFailure. The returned status is identical for both methods, so only the callback's number
     * tells them apart.
     */
    @Override
    public WiSeMeshStatus disableBeaconV2(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon beacon,
            int wiSeDuration, WiSeDeviceBeaconOperationCallback wiSeOperationCallback)
            throws IllegalArgumentException {
        // The device's network info replaces mNetworkInfo before any check.
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        int errorType = BleUtilis
                .checkBluetoothCapability(mContext);
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (errorType == 0) {

            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                return wiseMeshStatus;
            }
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(beacon);
                if (stat == 0) {
                    if (wiSeOperationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // Same capability split as disableBeacon; 23 is the only argument that
                        // differs from its call.
                        if (capability == 2)
                            super.doBeaconOperation2(beacon, wiSeMeshDevice,
                                    200,
                                    23,
                                    wiSeOperationCallback, wiSeDuration);
                        else
                    super.doBeaconEnableOperation(beacon, wiSeMeshDevice,
                            200,
                            23,
                            wiSeOperationCallback, wiSeDuration);
                        wiseMeshStatus
                                .setStatusCode(0);
                        wiseMeshStatus
                                .setStatusMessage("Disable beacon " +
                                        "  called.");

                        return wiseMeshStatus;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    // Failure callbacks carry 23, matching the number that would have been
                    // dispatched.
                    if (wiSeOperationCallback != null)
                        wiSeOperationCallback.onFailure(wiSeMeshDevice, beacon,

                                wiseMeshStatus.getError(), 23);

                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeOperationCallback != null)
                    wiSeOperationCallback.onFailure(wiSeMeshDevice, beacon,

                            wiseMeshStatus.getError(), 23);
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeOperationCallback != null)
                wiSeOperationCallback.onFailure(wiSeMeshDevice, beacon,

                        wiseMeshStatus.getError(), 23);
            return wiseMeshStatus;
        }
    }
    /**
     * Acts on a beacon the device listens to. It uses the same checks and routine choice as
     * disableBeacon, but the first number is 201 instead of 200, giving the pair (201, 22). The
     * callback comes before the duration in the parameter list, unlike enableBeacon and
     * disableBeacon.
     */
    @Override
    public WiSeMeshStatus disableListenedBeacon(WiSeMeshDevice wiSeMeshDevice,
                                                WiSeMeshBeacon beacon,
                                                WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconOperationCallback,
                                                int wiSeDuration) throws IllegalArgumentException {
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        int errorType = BleUtilis
                .checkBluetoothCapability(mContext);
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        if (errorType == 0) {

            if (!bleScanner.isBluetoothEnabled()) {
                wiseMeshStatus
                        .setStatusCode(1000);
                wiseMeshStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                // Returns 1000 without calling onFailure.
                return wiseMeshStatus;
            }
            int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
            if (stat == 0) {
                stat = MeshValidator.validateWiSeBeaconData(beacon);
                if (stat == 0) {
                    if (wiSeDeviceBeaconOperationCallback != null) {
                        int capability = WiSeUtility.getPhoneBleCapability(mContext);
                        // The pair is (201, 22) here, versus (200, 22) in disableBeacon. onFailure
                        // receives only the 22, so the callback alone cannot tell which of these
                        // two methods a failure came from.
                        if (capability == 2)
                            super.doBeaconOperation2(beacon, wiSeMeshDevice,
                                    201,
                                    22,
                                    wiSeDeviceBeaconOperationCallback, wiSeDuration);
                        else
                        super.doBeaconEnableOperation(beacon, wiSeMeshDevice,
                                201,
                                22,
                                wiSeDeviceBeaconOperationCallback, wiSeDuration);
                        // The message becomes "Disable listener   called."
                        wiseMeshStatus
                                .setStatusCode(0);
                        wiseMeshStatus
                                .setStatusMessage("Disable listener "
                                        + "  called.");
                        return wiseMeshStatus;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3005);
                    wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                    if (wiSeDeviceBeaconOperationCallback != null)
                        wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                                wiseMeshStatus.getError(), 22);
                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(3004);
                wiseMeshStatus
                        .setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                if (wiSeDeviceBeaconOperationCallback != null)
                    wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                            wiseMeshStatus.getError(), 22);
                return wiseMeshStatus;
            }
        } else {
            wiseMeshStatus.setStatusCode(505);
            wiseMeshStatus.setStatusMessage("Ble status check failed");
            if (wiSeDeviceBeaconOperationCallback != null)
                wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, beacon,

                        wiseMeshStatus.getError(), 22);
            return wiseMeshStatus;
        }
    }

    /**
     * Sends the pair (201, 21) for a listened beacon. Like configureBeacon, it throws
     * IllegalArgumentException for a null callback before any other check. Bluetooth off still
     * returns 1000 without a callback.
     */
    @Override
    public WiSeMeshStatus enableListenedBeacon(WiSeMeshDevice wiSeMeshDevice,
                                               WiSeMeshBeacon wiSeBeaconData,
                                               WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconOperationCallback,
                                               int wiSeDuration) throws IllegalArgumentException {
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        // The callback is tested first, so every later branch in this method has a callback to
        // report to.
        if (null != wiSeDeviceBeaconOperationCallback) {
            int errorType = BleUtilis.checkBluetoothCapability(mContext);
            if (errorType == 0) {

                if (!bleScanner.isBluetoothEnabled()) {
                    wiseMeshStatus.setStatusCode(1000);
                    wiseMeshStatus.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    return wiseMeshStatus;
                }

                int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
                if (stat == 0) {
                    stat = MeshValidator.validateWiSeBeaconData(wiSeBeaconData);
                    if (stat == 0) {
                        if (wiSeDeviceBeaconOperationCallback != null) {
                            int capability = WiSeUtility.getPhoneBleCapability(mContext);
                            // The 21 in (201, 21) is shared with enableBeacon's (200, 21), and it
                            // is the value reported on failure.
                            if (capability == 2)
                                super.doBeaconOperation2(wiSeBeaconData, wiSeMeshDevice, 201,
                                        21, wiSeDeviceBeaconOperationCallback,
                                        wiSeDuration);
                            else
                            super.doBeaconEnableOperation(wiSeBeaconData, wiSeMeshDevice, 201,
                                    21, wiSeDeviceBeaconOperationCallback,
                                    wiSeDuration);
                            // Code 0 means dispatched; the message becomes "Enable listener
                            // called."
                            wiseMeshStatus.setStatusCode(0);
                            wiseMeshStatus.setStatusMessage("Enable listener " + "  called.");
                            return wiseMeshStatus;
                        } else {
                            throw new IllegalArgumentException("Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                        }
                    } else {
                        wiseMeshStatus.setStatusCode(3005);
                        wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                        if (wiSeDeviceBeaconOperationCallback != null)
                            wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 21);
                        return wiseMeshStatus;
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3004);
                    wiseMeshStatus.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    if (wiSeDeviceBeaconOperationCallback != null)
                        wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 21);
                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(505);
                wiseMeshStatus.setStatusMessage("Ble status check failed");
                if (wiSeDeviceBeaconOperationCallback != null)
                    wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 21);
                return wiseMeshStatus;
            }
        } else {
            throw new IllegalArgumentException("WiSeDeviceBeaconEnableDisableCallback should not be null");
        }
    }

    /**
     * Sends the pair (201, 204) for a listened beacon and reports 204 on failure. No other method
     * here uses 204, so failures of this request can be told apart in the callback. A null
     * callback is rejected up front, as in enableListenedBeacon.
     */
    @Override
    public WiSeMeshStatus deleteListenedBeacon(WiSeMeshDevice wiSeMeshDevice,
                                               WiSeMeshBeacon wiSeBeaconData,
                                               WiSeDeviceBeaconOperationCallback wiSeDeviceBeaconOperationCallback, int wiSeDuration) throws IllegalArgumentException {
        mNetworkInfo = wiSeMeshDevice.getNetworkInfo();
        WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
        // Checked before Bluetooth and input, so a null callback throws even when Bluetooth is
        // off.
        if (null != wiSeDeviceBeaconOperationCallback) {
            int errorType = BleUtilis.checkBluetoothCapability(mContext);
            if (errorType == 0) {

                if (!bleScanner.isBluetoothEnabled()) {
                    wiseMeshStatus.setStatusCode(1000);
                    wiseMeshStatus.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    return wiseMeshStatus;
                }

                int stat = MeshValidator.validateWiSeDevice(wiSeMeshDevice);
                if (stat == 0) {
                    stat = MeshValidator.validateWiSeBeaconData(wiSeBeaconData);
                    if (stat == 0) {
                        if (wiSeDeviceBeaconOperationCallback != null) {
                            int capability = WiSeUtility.getPhoneBleCapability(mContext);
                            // Capability 2 goes to doBeaconOperation2 and other values go to
                            // doBeaconEnableOperation, both with (201, 204) and the duration.
                            if (capability == 2)
                                super.doBeaconOperation2(wiSeBeaconData, wiSeMeshDevice, 201,
                                        204,
                                        wiSeDeviceBeaconOperationCallback, wiSeDuration);
                            else
                            super.doBeaconEnableOperation(wiSeBeaconData, wiSeMeshDevice, 201,
                                    204,
                                    wiSeDeviceBeaconOperationCallback, wiSeDuration);
                            wiseMeshStatus.setStatusCode(0);
                            wiseMeshStatus.setStatusMessage("Delete listener " + "  called.");
                            return wiseMeshStatus;
                        } else {
                            throw new IllegalArgumentException("Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
                        }
                    } else {
                        wiseMeshStatus.setStatusCode(3005);
                        wiseMeshStatus.setStatusMessage("Invalid Beacon.");
                        // 204 matches the dispatched number, as in the other failure branches of
                        // this method.
                        if (wiSeDeviceBeaconOperationCallback != null)
                            wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 204);

                        return wiseMeshStatus;
                    }
                } else {
                    wiseMeshStatus.setStatusCode(3004);
                    wiseMeshStatus.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    if (wiSeDeviceBeaconOperationCallback != null)
                        wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 204);
                    return wiseMeshStatus;
                }
            } else {
                wiseMeshStatus.setStatusCode(505);
                wiseMeshStatus.setStatusMessage("Ble status check failed");
                if (wiSeDeviceBeaconOperationCallback != null)
                    wiSeDeviceBeaconOperationCallback.onFailure(wiSeMeshDevice, wiSeBeaconData, wiseMeshStatus.getError(), 204);
                return wiseMeshStatus;
            }
        } else {
            throw new IllegalArgumentException("WiSeDeviceBeaconEnableDisableCallback should not be null");
        }
    }
}
