package com.evrabex.wiseconnect;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrabex.wiseconnect.advertise.CustomDataAdvertiseManager;
import com.evrabex.wiseconnect.advertise.CustomDataAdvertiseOperator;
import com.evrabex.wiseconnect.beacon.BeaconOperatorImpl;
import com.evrabex.wiseconnect.beacon.WiSeBeaconOperator;
import com.evrabex.wiseconnect.commissioning.WiSeDeviceCommissioningInterface;
import com.evrabex.wiseconnect.commissioning.DeviceCommissioningManager;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationInterface;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationManager;
import com.evrabex.wiseconnect.group.WiSeGroupOperationInterface;
import com.evrabex.wiseconnect.group.WiSeGroupOperationManger;
import com.evrabex.wiseconnect.link.BaseLink;
import com.evrabex.wiseconnect.link.Link;
import com.evrabex.wiseconnect.ota.WiSeOtaUpdateInterface;
import com.evrabex.wiseconnect.ota.OtaUpdateManager;
import com.evrabex.wiseconnect.scan.Beacons.BeaconScanManager;
import com.evrabex.wiseconnect.scan.Beacons.WiSeBeaconScanner;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanManager;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanner;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanInterface;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanManager;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanInterface;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanManager;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeSDKInitializationException;

/**
 * Static entry point of the SDK. All state is process-wide, so every service factory below reads
 * the same flag, network info and BLE configuration.
 */
public class WiSeConnect {

    /**
     * Set true by either initialise path and reset to false only by a failed initialise(Context,
     * WiseNetworkInfo). Every service getter throws WiSeSDKInitializationException while it is
     * false.
     */
    private static boolean sdkInitialized = false;
    private static int advertisingManufactureId = 0x0197;
    /**
     * Default list of manufacturer ids. setManufactureIds replaces the whole array and accepts at
     * most 10 entries.
     */
    private static int manufactureIds[] = {0x0197,0x9701};
    /**
     * Stays null until initialise(Context, WiseNetworkInfo) or setNetworkInfo succeeds. The
     * BLE-only initialise does not set it, so services built from it may receive null.
     */
    private static WiseNetworkInfo networkInfo;

    private static BleConnectConfig bleConfigurations;

    public static boolean isIsSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Use this method to Initialise WiSeConnect SDK with workgroup.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @param wiseNetworkInfo WiseNetworkInfo object which contains network id,key and source id.
     */
    public static WiSeMeshStatus initialise(@NonNull Context context, @NonNull WiseNetworkInfo wiseNetworkInfo){

        // Validation failures are reported in the returned status codes, but a null argument
        // throws instead.
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        if (context == null || wiseNetworkInfo == null){
            throw  new WiSeIllegalArgumentException("WiseNetworkInfo or Context should not be null.");
        }
        else {

            // validating network id and network key
            boolean isValidNetworkInfo = MeshBaseValidator.isValidNetworkInfo(wiseNetworkInfo);
            if (isValidNetworkInfo){
                // Runs only after the network info is valid, so an invalid workgroup reports 107
                // even when Bluetooth is also unavailable.
                int bleStatus = BleUtilis.checkBluetoothCapability(context);

                // Only 0 from the capability check counts as success. Any other value is reported
                // as 105, and the previous network info is kept.
                if (bleStatus == 0){
                    networkInfo = null;
                    networkInfo = wiseNetworkInfo;
                    sdkInitialized = true;
                    wiSeMeshStatus.setStatusCode(0);
                    wiSeMeshStatus.setStatusMessage("SDK initialized.");
                }
                else {
                    // A failed call clears the initialized flag even if an earlier initialise had
                    // succeeded.
                    sdkInitialized = false;
                    wiSeMeshStatus.setStatusCode(105);
                    wiSeMeshStatus.setStatusMessage("Ble status check failed.");
                }
            }
            else {
                sdkInitialized = false;
                wiSeMeshStatus.setStatusCode(107);
                wiSeMeshStatus.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            }

        }
        return wiSeMeshStatus;
    }

    /**
     * Initialises with the stored BLE configuration, creating a default one if none was set. No
     * network info is required or set.
     */
    public static WiSeMeshStatus initialise()
    {
        return initialise(getBleConfigurations());
    }

    public static WiSeMeshStatus initialise(BleConnectConfig _bleConfigurations)
    {
        if(null == _bleConfigurations)
        {throw new WiSeIllegalArgumentException("WiSeConnectBleConfigurations should not be null");}

        // The flag is set before the configuration is stored, but the null check above means this
        // path cannot fail after it.
        sdkInitialized = true;
        setBleConfigurations(_bleConfigurations);
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        wiSeMeshStatus.setStatusCode(0);
        wiSeMeshStatus.setStatusMessage("SDK initialized.");
        return wiSeMeshStatus;
    }

    /**
     * Lazily creates a default configuration, so this never returns null.
     */
    public static BleConnectConfig getBleConfigurations()
    {
        if(null == bleConfigurations)
        {  bleConfigurations = new BleConnectConfig(); }

        return bleConfigurations;
    }

    public static void setBleConfigurations(BleConnectConfig _bleConfigurations)
    {
        if(null == _bleConfigurations)
        {throw new WiSeIllegalArgumentException("WiSeConnectBleConfigurations should not be null");}

        bleConfigurations = _bleConfigurations;
    }

    public static int getAdvertisingManufactureId() {
        return advertisingManufactureId;
    }

    public static void setAdvertisingManufactureId(int advertisingManufactureId) {
        WiSeConnect.advertisingManufactureId = advertisingManufactureId;
    }

    public static int[] getManufactureIds() {
        return manufactureIds;
    }

    /**
     * The array is stored as passed, not copied, so later changes by the caller are visible here.
     * An empty array is accepted.
     */
    public static void setManufactureIds(int[] manufactureIds) {

        if (manufactureIds == null){
            throw new WiSeIllegalArgumentException("Invalid manufacture ids. Should pass valid manufacture ids.");
        }
        else {
            // 0xA is 10, so 11 or more ids are rejected.
            if (manufactureIds.length > 10){
                throw new WiSeIllegalArgumentException("Array length exceeds "+ 0xA +" . Should pass valid manufacture ids a maximum of "+0xA+".");
            }
            else {
                WiSeConnect.manufactureIds = manufactureIds;
            }
        }
    }

    /**
     * Use this method to update wise network(Workgroup) information SDK.
     *
     * @param wiseNetworkInfo WiseNetworkInfo object which contains network id,key and source id.
     */
    public static WiSeMeshStatus setNetworkInfo(WiseNetworkInfo wiseNetworkInfo){

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        if (wiseNetworkInfo == null){
            throw new  WiSeIllegalArgumentException("WiseNetworkInfo should not be null. Check log for more information.");
        }
        else {

            // validating network id and network key
            boolean isValidNetworkInfo = MeshBaseValidator.isValidNetworkInfo(wiseNetworkInfo);
            if (isValidNetworkInfo){
                networkInfo = wiseNetworkInfo;
                wiSeMeshStatus.setStatusCode(0);
                wiSeMeshStatus.setStatusMessage("WiseNetworkInfo initialized.");
            }
            else {
                wiSeMeshStatus.setStatusCode(107);
                wiSeMeshStatus.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            }

        }
        return wiSeMeshStatus;
    }

    public static WiseNetworkInfo getNetworkInfo(){
        return networkInfo;
    }


    /**
     * Use this method to get the service for updating firmware.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @return  Instance of @WiSeOtaUpdateInterface.
     * @throws WiSeIllegalArgumentException thrown when @context is passed as null
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    public static WiSeOtaUpdateInterface getOtaUpdateService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException {

        WiSeOtaUpdateInterface otaUpdateInstance = null;
        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                otaUpdateInstance = new OtaUpdateManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return otaUpdateInstance;
    }

    public static WiSeDeviceCommissioningInterface getDeviceCommissioningService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException {
        WiSeDeviceCommissioningInterface deviceCommissioningInterface = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                deviceCommissioningInterface = new DeviceCommissioningManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return deviceCommissioningInterface;
    }

    public static WiSeSensorScanInterface getSensorScanService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException {
        WiSeSensorScanInterface sensorScanInterface = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                // Goes through getInstance, unlike the other getters, which construct a new object
                // on every call.
                sensorScanInterface = WiSeSensorScanManager.getInstance(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return sensorScanInterface;
    }

    public static ThermometerScanInterface getThermometerService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException{
        ThermometerScanInterface thermometerScanInterface = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                thermometerScanInterface = new ThermometerScanManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return thermometerScanInterface;
    }


    public static WiSeBeaconScanner getBeaconScanService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException {
        WiSeBeaconScanner beaconScanInterface = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                beaconScanInterface = new BeaconScanManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return beaconScanInterface;
    }

    public static WiSeBeaconOperator getBeaconService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException {
        WiSeBeaconOperator beaconOperatorInterface = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                // Receives the current networkInfo at creation time, which may be null if only the
                // BLE-only initialise was used.
                beaconOperatorInterface = new BeaconOperatorImpl(context,networkInfo);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return beaconOperatorInterface;
    }

    /**
     * Use this method to get the custom data advertisement service.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @return Instance of @CustomDataAdvertiseOperator.
     * @throws WiSeIllegalArgumentException thrown when @context is passed as null
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    public static CustomDataAdvertiseOperator getCustomAdvertisementService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException{

        CustomDataAdvertiseOperator customDataAdvertiseOperator = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                    customDataAdvertiseOperator = new CustomDataAdvertiseManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return customDataAdvertiseOperator;
    }

    /**
     * Use this method to monitor device status.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @return Instance of @WiSeDeviceStatusScanner.
     * @throws WiSeIllegalArgumentException thrown when @context is passed as null
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    public static WiSeDeviceStatusScanner getDeviceStatusScanService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException{

        WiSeDeviceStatusScanner deviceStatusScanerOperator = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else{
            if(sdkInitialized){
                    deviceStatusScanerOperator = new DeviceStatusScanManager(context);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return deviceStatusScanerOperator;
    }

    /**
     * Deprecated. Returns the device operation service.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @return Instance of @WiSeDeviceOperationInterface.
     * @throws WiSeIllegalArgumentException thrown when @context is passed as null
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    @Deprecated
    public static WiSeDeviceOperationInterface getDeviceOperationService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException{

        WiSeDeviceOperationInterface deviceOperationManager = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                    deviceOperationManager = new WiSeDeviceOperationManager(context, networkInfo);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }

        return deviceOperationManager;
    }

    /**
     * Use this method to get the phone locator.
     *
     * @return Instance of @Link.
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    public static Link getPhoneLocator() throws WiSeIllegalArgumentException, WiSeSDKInitializationException{

        Link phoneLocatorInfo = null;

        if(sdkInitialized){
                phoneLocatorInfo = new BaseLink();
        }
        else {
            throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
        }

        return phoneLocatorInfo;
    }

    /**
     * Use this method to get access to group related operations.
     *
     * @param context Activity or Applicationcontext can be use while calling this method.
     * @return @see {@link WiSeGroupOperationInterface}
     * @throws WiSeIllegalArgumentException thrown when @context is passed as null
     * @throws WiSeSDKInitializationException  thrown denoting that SDK needed to be initialized before calling this method. Refer {@link #initialise()}  or {@link #initialise(Context,WiseNetworkInfo)}
     */
    public static WiSeGroupOperationInterface getGroupOperationService(Context context) throws WiSeIllegalArgumentException, WiSeSDKInitializationException{

        WiSeGroupOperationInterface groupInfoController = null;

        if (context == null){
            throw new  WiSeIllegalArgumentException("Context should not be null.");
        }
        else {
            if(sdkInitialized){
                // Receives the network info held at call time. A later setNetworkInfo does not
                // reach instances already returned.
                groupInfoController = new WiSeGroupOperationManger(context, networkInfo);
            }
            else {
                throw new WiSeSDKInitializationException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");
            }
        }
        return groupInfoController;
    }

}
