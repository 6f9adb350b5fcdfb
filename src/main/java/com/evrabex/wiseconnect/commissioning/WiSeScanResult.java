package com.evrabex.wiseconnect.commissioning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.WiSeSecuredPairingService;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.BleScanController;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeManifestDeclarationMissingException;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * <class><p><b>WiSeScanResult class is a  model class hold a WiSeDevice information</b></p>
 */
public class WiSeScanResult implements Parcelable {
    /**
     * Static and shared by every instance; the last context passed in wins, so an Activity context
     * here outlives its screen.
     */
    static Context appContext;
    public int mRssi;
    BleScanController bleScanner;
    WiSeMeshGroup meshGroup;
    WiSeMeshTag meshTag;
    WiSeMeshMotherTag meshMotherTag;
    long timeStamp;
    long lastUpdatedTimeStamp;
    long epochTime;
    Map<Long, byte[]> scanRecordsHistory = new HashMap<>();
    /**
     * Starts at 1 and is carried through parcelling; it is read by the pairing service through the
     * getter.
     */
    int sequenceNumberForSecurePairing = 1;
    private WiSeSecuredPairingService securedPairingService;
    /**
     * One feedback time shared across all scan results, applied to each new pairing service before
     * pairing starts.
     */
    private static int feedBackTime = StaticValues.DEFAULT_FEED_BACK_TIME;
    protected WiseNetworkInfo mNetworkInfo;
    protected int mCurrentSecurityCode = 0;
    protected int mNewSecurityCode = 0;
    WiSeDeviceConfigurationSettings configurationSettings = new WiSeDeviceConfigurationSettings();
    public String deviceSoftWareVersion;
    public String deviceHardWareVersion;
    public int mDeviceTypeId;
    public boolean isFreshDevice;
    public String mDeviceName;
    public String guid2;
    public BluetoothDevice mBluetoothDevice;
    public int status;
    public String mDeviceUUID;
    public BluetoothGatt bGatt;
    public byte[] scanRecord;

    /**
     * <br><br><p>Instantiates a new WiSe scan result when received from BLE scan.</p>
     */
    public WiSeScanResult()
    {
    }

    /**
     * Get epoch time.
     *
     * @return the epoch time
     */
    public long getEpochTime() {
        return epochTime;
    }

    /**
     * Set epoch time.
     *
     * @param epochTime  the epoch time
     */
    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    /**
     * Get mesh group.
     *
     * @return the WiSe mesh group
     */
    public WiSeMeshGroup getMeshGroup() {
        return meshGroup;
    }

    /**
     * Set mesh group.
     *
     * @param meshGroup  the device mesh group
     */
    public void setMeshGroup(WiSeMeshGroup meshGroup) {
        this.meshGroup = meshGroup;
    }

    /**
     * Get last updated time stamp.
     *
     * @return the last updated time stamp
     */
    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    /**
     * Set last updated time stamp.
     *
     * @param lastUpdatedTimeStamp  the last updated time stamp
     */
    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }

    /**
     * Get time stamp.
     *
     * @return the time stamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set time stamp.
     *
     * @param timeStamp  the time stamp
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Get scan record history.
     *
     * @return the scan record history
     */
    public Map<Long, byte[]> getScanRecordsHistory() {
        return scanRecordsHistory;
    }

    /**
     * Get configuration settings.
     *
     * @return the configuration settings
     */
    public WiSeDeviceConfigurationSettings getConfigurationSettings() {
        return configurationSettings;
    }

    /**
     * Set configuration settings.
     *
     * @param configurationSettings  the configuration settings
     */
    public void setConfigurationSettings(WiSeDeviceConfigurationSettings configurationSettings) {
        this.configurationSettings = configurationSettings;
    }

    /**
     * Get new security code.
     *
     * @return the new security code
     */
    public int getNewSecurityCode()
    {

        return mNewSecurityCode;
    }

    /**
     * Set new securty code.
     *
     * @param NewSecurtyCode  the new securty code
     */
    public void setNewSecurtyCode(int NewSecurtyCode)
    {
        mNewSecurityCode = NewSecurtyCode;
    }

    /**
     * Get current security code.
     *
     * @return the current security code
     */
    public int getCurrentSecurityCode()
    {
        return mCurrentSecurityCode;
    }

    /**
     * Set current security code.
     *
     * @param CurrentSecurityCode  the current security code
     */
    public void setCurrentSecurityCode(int CurrentSecurityCode)
    {
        mCurrentSecurityCode = CurrentSecurityCode;
    }

    /**
     * Get wi se mesh mother tag.
     *
     * @return the wi se mesh mother tag
     */
    public WiSeMeshMotherTag getWiSeMeshMotherTag() {
        return meshMotherTag;
    }

    /**
     * Set wi se mesh mother tag.
     *
     * @param meshMotherTag  the wi se mesh mother tag
     */
    public void setWiSeMeshMotherTag(WiSeMeshMotherTag meshMotherTag) {
        this.meshMotherTag = meshMotherTag;
    }

    /**
     * Get wi se mesh tag.
     *
     * @return the wi se mesh tag
     */
    public WiSeMeshTag getWiSeMeshTag() {
        return meshTag;
    }

    /**
     * Set wi se mesh tag.
     *
     * @param meshTag  the wi se mesh tag
     */
    public void setWiSeMeshTag(WiSeMeshTag meshTag) {
        this.meshTag = meshTag;
    }

    /**
     * <p><b>Get sequence number for secure pairing.</b></p>
     *
     * @return the sequence number used in pairing.
     */
    public int getSequenceNumberForSecurePairing() {
        Logger.d("WiSe SDK : WiSeScanResult","GET SEQUENCE NUMBER FOR PAIRING >> "+sequenceNumberForSecurePairing);
        return sequenceNumberForSecurePairing;
    }

    /**
     * <p><b>Set sequence number for secure pairing.</b></p>
     *
     * @param sequenceNumberForSecurePairing  the sequence number for secure pairing.
     */
    public void setSequenceNumberForSecurePairing(int sequenceNumberForSecurePairing) {
        this.sequenceNumberForSecurePairing = sequenceNumberForSecurePairing;
    }

    /**
     * <b> Get device software version</b>
     *
     * @return the device software version
     */
    public String getDeviceSoftwareVersion() {
        return deviceSoftWareVersion;
    }

    /**
     * <b>Set device software version.</b>
     *
     * @param deviceSoftWareVersion  the device software version
     */
    public void setDeviceSoftwareVersion(String deviceSoftWareVersion) {
        this.deviceSoftWareVersion = deviceSoftWareVersion;
    }

    /**
     * <b>Get device hard ware version.</b>
     *
     * @return the device hard ware version
     */
    public String getDeviceHardwareVersion() {
        return deviceHardWareVersion;
    }

    /**
     * <b>Set device hard ware version.</b>
     *
     * @param deviceHardWareVersion  the device hard ware version
     */
    public void setDeviceHardwareVersion(String deviceHardWareVersion) {
        this.deviceHardWareVersion = deviceHardWareVersion;
    }

    public BluetoothGatt getGatt() {
        return bGatt;
    }

    public void setGatt(BluetoothGatt bGatt) {
        this.bGatt = bGatt;
    }
    public BluetoothDevice getBleDevice() {
        return mBluetoothDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.mBluetoothDevice = bleDevice;
    }

    /**
     * Gets scan record.
     *
     * @return the scan record
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * Sets scan record.
     *
     * @param scanRecord  the scan record
     */
    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    /**
     * <p><b>Gets the WiSe network information associated with this scan result if unspecified
     * returns NetworkInformation associated with Connect class.</b></p>
     *
     * @return the WiSeNetworkInfo, Null if not present.
     */
    public WiseNetworkInfo getNetworkInfo() {
        // Falls back to the SDK-wide network info when none was set on this result; may still
        // return null if that is also unset.
        if(mNetworkInfo == null)
            return WiSeConnect.getNetworkInfo();
        else
            return mNetworkInfo;
    }

    /**
     * <p><b>Sets the WiSe network information associated with this scan result.</b></p>
     *
     * @param mNetworkInfo  the WiSeNetworkInfo
     */
    public void setNetworkInfo(WiseNetworkInfo mNetworkInfo) {
        // Null is rejected, so once set, per-result network info cannot be cleared back to the
        // SDK-wide fallback.
        if (mNetworkInfo == null)
            throw new IllegalArgumentException("WiSeNetworkInfo should not be null !!!");
        this.mNetworkInfo = mNetworkInfo;
    }

    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    public void setDeviceUUID(String id) {
        this.mDeviceUUID = id;
    }

    /**
     * @return boolean value indicating whether the device has secure pairing key or not.
     */
    public boolean hasSecurityKey() {
        // Returns the isFreshDevice field under the name "has security key"; the setter and parcel
        // code use the same field, so the two meanings must be kept in step.
        return isFreshDevice;
    }

    /**
     * @param isFreshDevice boolean value indicating whether the device has secure pairing key or not.
     */
    public void setDeviceHasSecurityKey(boolean isFreshDevice) {
        this.isFreshDevice = isFreshDevice;
    }

    /**
     * @return WiSe device name from BLE advertisement package.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * @param deviceName WiSe device name from BLE advertisement package.
     */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    /**
     * <p><b>Gets the second Guid, broadcasted in Bluetooth advertisement package.</b></p>
     *
     * @return the string value of Second GUID of device
     */
    public String getGuid2() {
        return guid2;
    }

    /**
     * <p><b>Set the second Guid, broadcasted in advertisement package.</b></p>
     *
     * @param guid2 the device second guid from advertisement package.
     */
    public void setGuid2(String guid2) {
        this.guid2 = guid2;
    }

    /**
     * <p><b>Gets connection status of device.</b></p>
     *
     * @return the status of device connection
     */
    public int getConnectionStatus() {
        return status;
    }

    /**
     * <p><b>Gets the WiSe device type.</b></p>
     *
     * @return the device type id
     */
    public int getDeviceType() {
        return mDeviceTypeId;
    }

    /**
     * <p><b>Sets the wise device type.</b></p>
     *
     * @param deviceTypeId  the device type id.
     */
    public void setDeviceType(int deviceTypeId) {
        this.mDeviceTypeId = deviceTypeId;
    }

    /**
     * <p><b>Gets the WiSe device type.</b><p>
     *                                 </p>
     * @deprecated
     * @return the device type id
     */
    @Deprecated
    public int getDeviceTypeId() {
        return mDeviceTypeId;
    }

    /**
     * <p><b>Sets the wise device type.</b></p>
     *
     * @param deviceTypeId  the device type id.
     */
    @Deprecated
    public void setDeviceTypeId(int deviceTypeId) {
        this.mDeviceTypeId = deviceTypeId;
    }

    /**
     * <p><b>Sets the connection status of WiSe device.</b></p>
     *
     * @param connectionStatus  the connection status
     */
    public void setConnectionStatus(int connectionStatus) {
        this.status = connectionStatus;
    }

    /**
     * <p><b>Gets the RSSI value of available device.</b></p>
     *
     * @return the RSSI value of available device at the time of scan.
     */
    public int getRssi() {
        return mRssi;
    }

    /**
     * <p><b>Sets the rssi value of WiSeScanResult.</b></p>
     *
     * @param rssi  the rssi value of the device at the time of Bluetooth advertisement package is captured.
     */
    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    /**
     * <p><b>Initializes the secured pairing service and the Bluetooth scanner.</b></p>
     *
     * @param context  the context
     */
    private void initServices(Context context) {
        // Overwrites the shared static context for every instance; cancelPairing and testDevice
        // reuse whatever context was stored last, and skip this setup if no call has stored one.
        appContext = context;
        //Get the network information from Wise connect.
        mNetworkInfo = getNetworkInfo();
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A new pairing service and scanner are built on every call, replacing the previous ones;
        // any state set on the earlier service, such as callback or scan result, is lost.
        securedPairingService = new WiSeSecuredPairingService(
                context, bluetoothAdapter );

        if ( mNetworkInfo != null ) {
            Logger.i("WiSe SDK : WiSeScanResult" ,"WiSe Network Info ::::::::: "+mNetworkInfo.getNetworkId());
        } else
            Logger.e("WiSe SDK : WiSeScanResult" ,"WiSe Network Info ::::::::: "+mNetworkInfo);
        bleScanner = new BleScanController(context);
    }

    /**
     * <p><b>Connect to WiSe device, refer the connect status via {@link WiSeDeviceCommissioningCallback} events.</b></p>
     *
     * @param context   The context.
     * @param onDeviceCommissioning  the WiSeDeviceCommissioningCallback, a callback interface which should be implemented by programmer.
     * @return the WiSeMeshStatus, return a status describing the success or needed corrective action
     * @throws IllegalArgumentException The pairing callback cannot be null.
     */
    @RequiresPermission(allOf=(android.Manifest.permission.BLUETOOTH_ADMIN))
    public WiSeMeshStatus connectToDevice(Context context,
            WiSeDeviceCommissioningCallback onDeviceCommissioning) throws IllegalArgumentException {

        WiSeScanResult scanResult = null;
        WiSeMeshStatus status = new WiSeMeshStatus();


        if(!checkNetworkInfo()){
            status.setStatusCode(107);
            status.setStatusMessage(
                    "IMPORTANT : WiSe SDK Initialization failed because of "
                            + " invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");

            return status;
        }

        initServices(context);

        scanResult = this;
        if ( scanResult !=null ) {

            // Throws NullPointerException if no BluetoothDevice was set, before the UUID/MAC
            // checks below can report it.
            String mac1 = scanResult.mBluetoothDevice.getAddress();

            String id = scanResult.mDeviceUUID;

            // UUID is checked before MAC. The final else (505) cannot be reached, because one of
            // the two tests above must hold.
            if ((id == null) || (mac1 == null)) {
                if (id == null) {
                    status.setStatusCode(2001);
                    status.setStatusMessage(
                            "WiSe Device UUID should not be Null");
                } else if (mac1 == null) {
                    status.setStatusCode(2002);
                    status.setStatusMessage(
                            "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such "
                                    + "as \"00:11:22:33:AA:BB\".");
                } else {
                    status.setStatusCode(505);
                    status.setStatusMessage("Unknown error .....");
                }
            } else if ( !BluetoothAdapter.checkBluetoothAddress(mac1) ) {
                status.setStatusCode(2003);
                status.setStatusMessage(
                        "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such "
                                + "as \"00:11:22:33:AA:BB\".");
            } else {
                if ( !bleScanner.isBluetoothEnabled() ) {
                    status.setStatusCode(1000);
                    status.setStatusMessage(
                            "Bluetooth is not enabled. Please turn on Bluetooth");
                    return status;
                }

                // As shown, initServices always assigns the service, so this test never fails and
                // the manifest-permission exception below is not reached from here.
                if ( securedPairingService != null ) {
                    // The callback is checked only after the address and Bluetooth checks, so a
                    // null callback with a bad address returns a status instead of throwing.
                    if ( onDeviceCommissioning == null )
                        throw new IllegalArgumentException(
                                "Invalid WiSeDeviceCommissioningCallback.Please implement interface and pass that instance.");


                    // The service must receive this result and callback before startService, since
                    // the started service works from them. The MAC and UUID are also passed as
                    // intent extras.
                    securedPairingService.setScanResult(scanResult);
                    securedPairingService.setPairingCallback(onDeviceCommissioning);

                    Intent intent = new Intent(appContext,
                            securedPairingService.getClass());
                    intent.putExtra("macAddress", mac1);
                    intent.putExtra("uuid", id);

                    // startService returns null when the service component cannot be resolved,
                    // which this treats as a missing manifest declaration.
                    ComponentName comp = appContext.startService(intent);
                    if(comp != null)
                    {
                        status.setStatusCode(0);
                        status.setStatusMessage(
                                "Connecting to device...");
                    }
                    else
                    {
                        throw new WiSeManifestDeclarationMissingException(
                                "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n"
                                        + "please add "
                                        + "\n"
                                        + "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeSecuredPairingService\" />");
                    }
                } else {
                    throw new WiSeManifestDeclarationMissingException(
                            "IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n"
                                    + "Please Add these lines \n"
                                    + "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n"
                                    + "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");
                }
            }
        } else {
            status.setStatusCode(3001);
            status.setStatusMessage(
                    "IMPORTANT : WiSeMeshDevice instance should not be null.");
        }
        return status;
    }

    /**
     * Vendor devices skip all Bluetooth work; success is reported straight to the callback, and
     * the callback must not be null.
     */
    private WiSeMeshStatus pairVendorDevice(WiSeDeviceCommissioningCallback callback){

        WiSeVendorDevice vendorDevice = new WiSeVendorDevice();
        vendorDevice.setDeviceType( getDeviceType());
        vendorDevice.setDeviceUUID(getDeviceUUID());
        vendorDevice.setVendorName( getDeviceName());
        callback.pairingSuccess(this, vendorDevice);

        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusCode(0);
        status.setStatusMessage("Device commissioning started.");
        return status;
    }
    /**
     * <p><b>Issues pair command to WiSe device and its refer the additional pairing status via {@link WiSeDeviceCommissioningCallback} events.</b></p>
     *
     * @param context   The context.
     * @param meshId    Unique mesh id to be assigned for WiSe device.
     * @param isConnectible  WiSe pairing connectible value.
     * @param pairingkey  WiSe pairing key.
     * @param onDevicePairing  the WiSeDeviceCommissioningCallback, a callback interface which should be implemented by programmer.
     * @return the WiSeMeshStatus, return a status describing the success or needed corrective action
     * @throws IllegalArgumentException The pairing callback cannot be null.
     */
    public WiSeMeshStatus pairWiSeDevice(Context context, int meshId, boolean isConnectible, byte[] pairingkey,
            WiSeDeviceCommissioningCallback onDevicePairing) throws IllegalArgumentException {

        WiSeScanResult scanResult = null;
        WiSeMeshStatus wiSeMashStatus = new WiSeMeshStatus();

        // Device type 2018 bypasses the network-info check, Bluetooth check and service setup
        // entirely and reports success straight through the callback; a null callback here throws
        // before any status is returned.
        if (getDeviceType() == 2018) {
            return pairVendorDevice(onDevicePairing);
        }

        if(!checkNetworkInfo()){
            wiSeMashStatus.setStatusCode(107);
            wiSeMashStatus.setStatusMessage(
                    "IMPORTANT : WiSe SDK Initialization failed because of "
                            + " invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");

            return wiSeMashStatus;
        }

        initServices(context);
        scanResult = this;

        // The callback must be non-null to do anything; a null callback skips every check and
        // throws at the final else. The scanResult null tests always pass, because it was just set
        // to this.
        if ( scanResult != null && onDevicePairing != null ) {
            if ( !bleScanner.isBluetoothEnabled() ) {
                wiSeMashStatus.setStatusCode(1000);
                wiSeMashStatus
                        .setStatusMessage("Please enable Bluetooth, and retry performed operation.");

                if ( securedPairingService != null )
                    securedPairingService.forceCloseGatt2(getGatt());

                if ( onDevicePairing != null )
                    onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                return wiSeMashStatus;
            }

            int type = scanResult.mDeviceTypeId;

            // Bridges and type 1505 go to the bridge path below; every other type clears any
            // bridge commissioning data so a stale one from an earlier attempt cannot leak into a
            // later bridge pairing.
            if (!WiSeDeviceType.isBridge(type) && type != 1505) {


                setBridgeCommissioningData( null);

                // Pairing is refused when the type is -1 or the mesh id is invalid; the inner test
                // picks 3003 for an invalid mesh id and 3002 for a type of -1.
                if (type == -1 || !MeshBaseValidator.isValidDeviceId(meshId)) {

                    if ( securedPairingService != null )
                        securedPairingService.forceCloseGatt2(getGatt());


                    // An invalid meshId is reported first; otherwise the type was -1.
                    if (!MeshBaseValidator.isValidDeviceId(meshId)) {
                        wiSeMashStatus.setStatusCode(3003);
                        wiSeMashStatus.setStatusMessage(
                                "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and "
                                        + "any byte of that integer should not be 0,127,128 or 255");
                        if ( onDevicePairing != null )
                            onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                    } else {
                        wiSeMashStatus.setStatusCode(3002);
                        wiSeMashStatus.setStatusMessage(
                                "WiSe device type id should not  -1 it should be an integer greater than 0");
                        if ( onDevicePairing != null )
                            onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                    }


                } else {
                    if ( onDevicePairing == null )
                        throw new IllegalArgumentException(
                                "Invalid WiSeDevicePairingCallBack."
                                        + "Please implement interface and pass that instance.");

                    if ( securedPairingService != null ) {
                        securedPairingService.setPairingCallback(onDevicePairing);
                        // A non-null bGatt is the only sign of a prior successful connectToDevice;
                        // without it, the call fails with 105 and closes any GATT.
                        if ( scanResult.bGatt != null ) {
                            // The feedback time is static and shared by all instances; it is
                            // pushed into the freshly built service before each pairing start.
                            securedPairingService.setFeedBackTime(feedBackTime);
                            securedPairingService.beginPairing(meshId, scanResult,
                                    scanResult.bGatt, isConnectible, pairingkey);
                            wiSeMashStatus.setStatusCode(0);
                            wiSeMashStatus.setStatusMessage("pairing   called.");
                        } else {
                            if ( securedPairingService != null )
                                securedPairingService.forceCloseGatt2(getGatt());

                            wiSeMashStatus.setStatusCode(105);
                            wiSeMashStatus.setStatusMessage(
                                    "Device not connected ... "
                                            + "please try to connect to device and try agian..."
                                            + "please call connectToDevice(Context ctx,"
                                            + "WiSeDeviceCommissioningCallBack cb) "
                                            + "before calling this method.");
                            if ( onDevicePairing != null )
                                onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                        }

                    } else {
                        if ( securedPairingService != null )
                            securedPairingService.forceCloseGatt2(getGatt());

                        wiSeMashStatus.setStatusCode(1009);
                        wiSeMashStatus.setStatusMessage(
                                "IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n"
                                        + "Please Add these lines \n"
                                        + "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n"
                                        + "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");

                        if ( onDevicePairing != null )
                            onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                    }
                }
            }else if ( WiSeDeviceType.isBridge(type) || type == 1505) {
                WiSeBridgeCommissioningData bridgeCommissioningData;
                bridgeCommissioningData = getBridgeCommissioningData();
                if ( bridgeCommissioningData != null ) {
                    bridgeCommissioningData.setBridgeId(meshId);
                    bridgeCommissioningData.setConnectible(isConnectible);
                    boolean encrypted;
                    // Mode 14 is reconfiguration and needs a 16 byte key.
                    if(bridgeCommissioningData.getEncryptionMode() == 14){
                        if(pairingkey == null || pairingkey.length != 16){
                            wiSeMashStatus.setStatusCode(20001);
                            wiSeMashStatus.setStatusMessage("Invalid bridge network key for reconfiguration");
                            if ( securedPairingService != null )
                                securedPairingService.forceCloseGatt2(getGatt());
                            if ( onDevicePairing != null )
                                onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
                            return  wiSeMashStatus;

                        }
                        encrypted = true;
                    }else if(pairingkey != null && pairingkey.length == 16){
                        encrypted = true;
                        bridgeCommissioningData.setEncryptionMode(12);
                    }else{
                        encrypted = false;
                        bridgeCommissioningData.setEncryptionMode(11);
                    }
                    bridgeCommissioningData.setEncrypted(encrypted);
                    // The key is stored even when it was judged unusable, so in mode 11 a null or
                    // wrong-length key is still handed on.
                    bridgeCommissioningData.setBridgePairingKey(pairingkey);
                }else{
                    // Reached only if getBridgeCommissioningData returned null; as shown, that
                    // getter creates an empty object on demand, so a caller who never set data
                    // gets default data rather than this exception.
                    throw new IllegalArgumentException(
                            "Set the bridge commissioning data before calling pairWiSeDevice(),"
                                    + " scanResult#setBridgeCommissioningData(WiSeBridgeCommissioningData data)");
                }
                // The bridge path returns pairBridge's status, which repeats the network and
                // Bluetooth checks and also runs validate() on the data filled in above.
                return pairBridge(context,bridgeCommissioningData,onDevicePairing);

            }
        } else if ( scanResult == null ) {

            wiSeMashStatus.setStatusCode(3001);
            wiSeMashStatus.setStatusMessage(
                    "IMPORTANT : WiSeMeshDevice instance should not be null.");

            if ( securedPairingService != null )
                securedPairingService.forceCloseGatt2(getGatt());
            if ( onDevicePairing != null )
                onDevicePairing.pairingFailed(this, wiSeMashStatus.getError());
        } else {
            throw new WiSeIllegalArgumentException(
                    "Invalid WiSeDeviceCommissioningCallback");
        }
        return wiSeMashStatus;
    }

    /**
     * Never returns false: a missing network info throws instead, so the status-107 branches in
     * callers are never reached and callers see a WiSeIllegalArgumentException.
     */
    private boolean checkNetworkInfo() {
        if (getNetworkInfo() == null) {
            throw new WiSeIllegalArgumentException(
                 "Set network information. Call WiSeScanResult#setNetworkInfo(WiseNetworkInfo)");
        }

        return true;
    }

    /**
     * <p><b>Gets the bridge commissioning data.</b></p>
     *
     * @return the bridge commissioning data
     *
     */
    public WiSeBridgeCommissioningData getBridgeCommissioningData() {
        // Lazily creates an empty object so callers never receive null; its defaults must still
        // pass validate() in pairBridge.
        if(bridgeCommissioningData == null){
            bridgeCommissioningData = new WiSeBridgeCommissioningData();
        }
        return bridgeCommissioningData;
    }

    /**
     * <p><b>Sets the bridge commissioning data.</b></p>
     *
     * @param bridgeCommissioningData the bridge commissioning data
     */
    public void setBridgeCommissioningData(WiSeBridgeCommissioningData bridgeCommissioningData) {
        this.bridgeCommissioningData = bridgeCommissioningData;
    }

    WiSeBridgeCommissioningData bridgeCommissioningData;

    /**
     * <p><b>Issues pair command to WiSe device and its refer the additional pairing status via {@link WiSeDeviceCommissioningCallback} events.</b></p>
     *
     * @param context           The context.
     * @param meshId            Unique mesh id to be assigned for WiSe device.
     * @param networkKey        WiSe device networkKey.
     * @param onDevicePairing   The {@link WiSeDeviceCommissioningCallback} to register events.
     * @return the WiSeMeshStatus, return a status describing the success or needed corrective action
     * @throws IllegalArgumentException The pairing callback cannot be null.
     */
    public WiSeMeshStatus pairWiSeDevice(Context context, int meshId, byte[] networkKey,
            WiSeDeviceCommissioningCallback onDevicePairing) throws IllegalArgumentException {
        return pairWiSeDevice(context, meshId, false, networkKey, onDevicePairing);
    }

    /**
     * <p><b>Issues a disconnect from the WiSe device, if device connection called before.</b></p>
     *
     * @return the status code.
     */
    public int disconnectDevice(){
        return cancelPairing();
    }

    /**
     * <p><b>Issues a Cancel pairing operation on WiSe device, if pairing procedure  was called before.</b></p>
     *
     * @return the status code.
     */
    public int cancelPairing() {
        // Rebuilds services from the last stored static context, if any, then closes this
        // result's GATT. Without a stored context the GATT is closed directly; 999 is returned
        // when there is neither a service nor a GATT.
        if ( appContext != null )
            initServices(appContext);
        int status = 999;

        if ( securedPairingService != null ) {
            securedPairingService.forceCloseGatt2(bGatt);
            status = 0;
        } else if ( bGatt != null ) {
            bGatt.disconnect();
            bGatt.close();
            status = 0;
        }

        return status;
    }

    /**
     * <br>
     * <p>Commission a bridge into WiSe network, the data such as device mesh id,the device shall be commissioned,
     * encryption key,connectible or not and the WiSeBridgeCommissioningData shall be presetted with this method to issue the pairing.</p>
     *
     * @param context                 the context.
     * @param bridgeCommissioningData the bridge commissioning data object which should be preset before calling this API.
     * @param deviceCommissioning  the callback interface have event listeners which is triggered during commissioning of a bridge.
     */
    public WiSeMeshStatus pairBridge(Context context, WiSeBridgeCommissioningData bridgeCommissioningData, WiSeDeviceCommissioningCallback deviceCommissioning) {
        // Two status objects are used: validation failure returns wiSeMeshStatus with 20001, and
        // all other paths return wiSeMashStatus.
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        WiSeScanResult scanResult = null;
        WiSeMeshStatus wiSeMashStatus = new WiSeMeshStatus();

        if(!checkNetworkInfo()){
            wiSeMashStatus.setStatusCode(107);
            wiSeMashStatus.setStatusMessage(
                    "IMPORTANT : WiSe SDK Initialization failed because of "
                            + " invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");

            return wiSeMashStatus;
        }

        initServices(context);

        // validate() must return 0; any non-zero result aborts with 20001 before the Bluetooth
        // check or the GATT is touched.
        int status = bridgeCommissioningData.validate();
        if(status != 0){

            wiSeMeshStatus.setStatusCode( 20001);
            wiSeMeshStatus.setStatusMessage( "Invalid bridge commissioning data");


            if ( deviceCommissioning != null )
                deviceCommissioning.pairingFailed(this, wiSeMeshStatus.getError());

            return  wiSeMeshStatus;
        }

        scanResult = this;

        if ( scanResult != null && deviceCommissioning != null ) {
            if ( !bleScanner.isBluetoothEnabled() ) {
                wiSeMashStatus.setStatusCode(1000);
                wiSeMashStatus
                        .setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                if ( securedPairingService != null )
                    securedPairingService.forceCloseGatt2(getGatt());

                if ( deviceCommissioning != null )
                    deviceCommissioning.pairingFailed(this, wiSeMashStatus.getError());
                return wiSeMashStatus;
            }

            int type = scanResult.mDeviceTypeId;

            // As in pairWiSeDevice, a type of -1 is refused with 3002; an invalid bridge id, which
            // would give 3003, has already been rejected by validate() with 20001.
            if (type == -1 || !MeshBaseValidator
                    .isValidDeviceId( bridgeCommissioningData.getBridgeId())) {
                if ( securedPairingService != null )
                    securedPairingService.forceCloseGatt2(getGatt());


                if (!MeshBaseValidator
                        .isValidDeviceId( bridgeCommissioningData.getBridgeId())) {
                    wiSeMashStatus.setStatusCode(3003);
                    wiSeMashStatus.setStatusMessage(
                            "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and "
                                    + "any byte of that integer should not be 0,127,128 or 255");
                    if ( deviceCommissioning != null )
                        deviceCommissioning.pairingFailed(this, wiSeMashStatus.getError());
                } else {
                    wiSeMashStatus.setStatusCode(3002);
                    wiSeMashStatus.setStatusMessage(
                            "WiSe device type id should not  -1 it should be an integer greater than 0");
                    if ( deviceCommissioning != null )
                        deviceCommissioning.pairingFailed(this, wiSeMashStatus.getError());
                }


            } else {
                if ( deviceCommissioning == null )
                    throw new IllegalArgumentException(
                            "Invalid WiSeDeviceCommissioningCallback."
                                    + "Please implement interface and pass that instance.");

                if ( securedPairingService != null ) {
                    securedPairingService.setPairingCallback(deviceCommissioning);
                    if ( scanResult.bGatt != null ) {
                        securedPairingService.setFeedBackTime(feedBackTime);
                        securedPairingService.startBridgePairing(this, bridgeCommissioningData, deviceCommissioning);
                        wiSeMashStatus.setStatusCode(0);
                        wiSeMashStatus.setStatusMessage("Bridge commissioning   started.");
                    } else {
                        if ( securedPairingService != null )
                            securedPairingService.forceCloseGatt2(getGatt());

                        wiSeMashStatus.setStatusCode(105);
                        wiSeMashStatus.setStatusMessage("Device disconnected");
                        Logger.e("WiSe SDK : WiSeScanResult" ,  "Device not connected, please call connectToDevice(Context ctx,"
                                    + "WiSeDeviceCommissioningCallBack cb) "
                                    + "before calling this method.");
                        if ( deviceCommissioning != null )
                            deviceCommissioning.pairingFailed(this, wiSeMashStatus.getError());
                    }

                } else {

                    throw new WiSeManifestDeclarationMissingException(
                            "IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n"
                                    + "Please Add these lines \n"
                                    + "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n"
                                    + "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");

                }
            }
        } else if ( scanResult == null ) {
            if ( securedPairingService != null )
                securedPairingService.forceCloseGatt2(getGatt());

            wiSeMashStatus.setStatusCode(3001);
            wiSeMashStatus
                    .setStatusMessage("IMPORTANT : WiSeMeshDevice instance should not be null.");

            if ( deviceCommissioning != null )
                deviceCommissioning.pairingFailed(this, wiSeMashStatus.getError());
        } else {
            throw new WiSeIllegalArgumentException("WiSeDeviceCommissioningCallback should not be null.");
        }

        return wiSeMashStatus;
    }

    /**
     * Toggled before each test, so the first testDevice call on a fresh instance uses mode 1.
     */
    int testMode = 2;
    /**
     * Relies on appContext stored by an earlier call; without one, the services are not set up
     * and an unconnected result fails with 105.
     */
    public WiSeMeshStatus testDevice(WiSeDeviceCommissioningCallback eventListener, byte[] data) {
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        WiSeScanResult scanResult = null;
        if ( appContext != null )
            initServices(appContext);
        scanResult = this;

        if ( bleScanner != null && !bleScanner.isBluetoothEnabled() ) {
            wiSeMeshStatus.setStatusCode(1000);
            wiSeMeshStatus.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
            if ( eventListener != null )
                eventListener.onTestFailure(this, wiSeMeshStatus.getError());

            return wiSeMeshStatus;
        }

        // Alternate between test modes 1 and 2 on each call.
        if ( testMode == 1 )
            testMode = 2;
        else
            testMode = 1;

        // With no GATT the call fails with 105; with one, testMode has already been toggled, so a
        // failed call still flips the next mode.
        if ( scanResult.bGatt != null ) {

            // Only the log line is guarded; startDevicePairing runs regardless of this test.
            if ( securedPairingService != null ) {
                Logger.i("WiSe SDK : WiSeScanResult" , "ON TEST CALLED");
            }
            securedPairingService.startDevicePairing(this, testMode, data, eventListener);
            wiSeMeshStatus.setStatusCode(0);
            wiSeMeshStatus.setStatusMessage("Test   called.");
        } else {
            if ( securedPairingService != null )
                securedPairingService.forceCloseGatt2(getGatt());

            wiSeMeshStatus.setStatusCode(105);
            wiSeMeshStatus.setStatusMessage("Device not connected, please call connectToDevice(Context ctx,"
                    + "WiSeDeviceCommissioningCallBack cb) "
                    + "before calling this method.");
            if ( eventListener != null )
                eventListener.onTestFailure(this, wiSeMeshStatus.getError());

        }

        return wiSeMeshStatus;
    }

    public WiSeMeshStatus scanSSID(Context mContext, byte[] tag, int backOff, WiSeSSIDScanCallback eventListener) {

        appContext = mContext;
        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        WiSeScanResult scanResult = null;
        initServices(appContext);
        scanResult = this;
        if ( !bleScanner.isBluetoothEnabled() ) {

            wiSeMeshStatus.setStatusCode(1000);
            wiSeMeshStatus.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
            if ( eventListener != null )
                eventListener.onScanFailure(this, wiSeMeshStatus.getError());

            return wiSeMeshStatus;
        }


        // Requires both an open GATT and a service. Non-bridge devices have their GATT closed and
        // fail with 105, the same code used for "not connected".
        if ( scanResult.bGatt != null && securedPairingService != null) {
            if(!WiSeDeviceType.isBridge(mDeviceTypeId)){
                if ( securedPairingService != null )
                    securedPairingService.forceCloseGatt2(getGatt());

                wiSeMeshStatus.setStatusCode(105);
                wiSeMeshStatus.setStatusMessage("This operation not supported for non bridge devices.");
                if ( eventListener != null )
                    eventListener.onScanFailure(this, wiSeMeshStatus.getError());


            }else {
                Logger.i("WiSe SDK : WiSeScanResult" ,  "ON TEST CALLED");
                securedPairingService.startSsidScan(this, tag, backOff, eventListener);
                wiSeMeshStatus.setStatusCode(0);
                wiSeMeshStatus.setStatusMessage("SSID Scan Started.");
            }
        } else {
            if ( securedPairingService != null )
                securedPairingService.forceCloseGatt2(getGatt());

            wiSeMeshStatus.setStatusCode(105);
            wiSeMeshStatus.setStatusMessage("Device not connected, please call connectToDevice(Context ctx,"
                    + "WiSeDeviceCommissioningCallBack cb) "
                    + "before calling this method.");
            if ( eventListener != null )
                eventListener.onScanFailure(this, wiSeMeshStatus.getError());

        }

        return wiSeMeshStatus;
    }

    /**
     * <p><b>Returns the status of connection.</b></p>
     *
     * @return true if connected false otherwise.
     */
    public boolean isConnected() {
        // Reflects only whether a GATT handle is held, not the live link state; handles restored
        // from a Parcel are always absent.
        if (bGatt != null)
            return true;
         else
            return false;
    }

    /**
     * This Api should be called after connecting device , this will get the status if advance commands support by Device
     *
     *   @param context
     *   @param tag
     *   @param mDeviceCapabilityReadListener
     */
    public void readDeviceCapability(Context context , byte[] tag , DeviceCapabilityReadListener mDeviceCapabilityReadListener)
    {
        initServices(context);
        // Needs an existing GATT from connectToDevice; no null checks are done here, so any
        // failure is left to the service and listener.
        securedPairingService.startCapabilityRead(this, tag, mDeviceCapabilityReadListener, getGatt());
    }

    /**
     * Parcelable factory required by Android; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<WiSeScanResult> CREATOR = new Creator<WiSeScanResult>() {
        @Override
        public WiSeScanResult createFromParcel(Parcel in) {
            return new WiSeScanResult(in);
        }

        @Override
        public WiSeScanResult[] newArray(int size) {
            return new WiSeScanResult[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. Fields not written here
     * (bGatt, bleScanner, securedPairingService, scanRecordsHistory, bridgeCommissioningData) come
     * back as their defaults, so a restored instance is never connected.
     */
    protected WiSeScanResult(Parcel in) {
        mNetworkInfo = in.readParcelable(WiseNetworkInfo.class.getClassLoader());
        meshGroup =  in.readParcelable(WiSeMeshGroup.class.getClassLoader());
        meshTag =  in.readParcelable(WiSeMeshTag.class.getClassLoader());
        meshMotherTag = in.readParcelable(WiSeMeshMotherTag.class.getClassLoader());
        mCurrentSecurityCode = in.readInt();
        mNewSecurityCode = in.readInt();
        configurationSettings = in.readParcelable(WiSeDeviceConfigurationSettings.class.getClassLoader());

        timeStamp = in.readLong();
        lastUpdatedTimeStamp = in.readLong();
        epochTime = in.readLong();
        sequenceNumberForSecurePairing = in.readInt();
        mRssi = in.readInt();
        deviceSoftWareVersion = in.readString();
        deviceHardWareVersion = in.readString();
        mDeviceTypeId = in.readInt();
        // Booleans travel as one byte: 1 for true, 0 for false, and any non-zero byte reads back
        // as true.
        isFreshDevice = in.readByte() != 0;
        guid2 = in.readString();
        mDeviceName = in.readString();
        mDeviceUUID = in.readString();
        mBluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // createByteArray pairs with writeByteArray and restores a null scanRecord as null.
        scanRecord = in.createByteArray();
        status = in.readInt();
        // testMode survives parcelling, so the alternation in testDevice continues from the
        // sender's last mode rather than restarting.
        testMode = in.readInt();
    }

    /**
     * Write order must match the Parcel constructor field for field; the BluetoothGatt handle and
     * service objects are not written, so isConnected() is false on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(mNetworkInfo, flags);
        dest.writeParcelable(meshGroup, flags);
        dest.writeParcelable(meshTag, flags);
        dest.writeParcelable(meshMotherTag, flags);
        dest.writeInt(mCurrentSecurityCode);
        dest.writeInt(mNewSecurityCode);
        dest.writeParcelable(configurationSettings, flags);
        dest.writeLong(timeStamp);
        dest.writeLong(lastUpdatedTimeStamp);
        dest.writeLong(epochTime);
        dest.writeInt(sequenceNumberForSecurePairing);
        dest.writeInt(mRssi);
        dest.writeString(deviceSoftWareVersion);
        dest.writeString(deviceHardWareVersion);
        dest.writeInt(mDeviceTypeId);
        dest.writeByte((byte) (isFreshDevice ? 1 : 0));
        dest.writeString(guid2);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceUUID);
        dest.writeParcelable(mBluetoothDevice, flags);
        dest.writeByteArray(scanRecord);
        dest.writeInt(status);
        dest.writeInt(testMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public interface DeviceCapabilityReadListener {

        /**
         * Called when capability read.
         *
         * @param result the WiSeScanResult returned containing the capability.
         * @param capability the capability value
         */
        void onCapabilityRead(int capability, WiSeScanResult result);

        /**
         * Called when capability read fail.
         */

        void onCapabilityReadFail(WiSeScanResult result, WiSeMeshError error);
    }

}
