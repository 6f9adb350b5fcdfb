/*
 * Represents one mesh device and sends it commands: on/off and intensity operations, schedules and
 * time sync, status reads, group and sensor links, connectible mode, feedback time, PIR and other
 * auxiliary commands. Each public method first stores the caller's Context in mContext. It then
 * runs some of these checks: SDK initialised, location enabled, MeshValidator validation and
 * Bluetooth enabled. Finally it passes the request to a new WiSeDeviceOperationManager built with
 * the device's network info. Failures before that point return a WiSeMeshStatus code and, on some
 * paths, also call the callback. Generic helpers take the callback as T and choose the failure
 * call with instanceof.
 */
package com.evrabex.wiseconnect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationManager;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshTraffic;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.group.WiSeMultipleSensorLinkingCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanCallback;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanData;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanManager;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.LocationUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeCalenderUtils;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeOperationCommandVersions;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     WiSeMeshDevice class represents each BLE Mesh device.<br>
 *     WiSeMeshDevice class controls and manages the operation between Mesh
 *     device and end user
 * </p>
 * <p>
 *     It contains all necessary details to perform operation with Mesh device
 * </p>
 */

@SuppressWarnings("ALL")
public class WiSeMeshDevice extends WiSeScanResult implements Parcelable{

    private static final String LOG_TAG       =  "WiSe SDK : WiSeMeshDevice";
    /**
     * Operation codes passed to operateGroups. Link and de-link act only on the new groups. Change
     * also validates the old group, and it always goes through doGroupChange whatever the callback
     * type.
     */
    public static final int OPERATION_LINK_GROUP = 1;
    public static final int OPERATION_DE_LINK_GROUP = 2;
    public static final int OPERATION_CHANGE_GROUP = 3;

    /**
     * createFromParcel always builds a plain WiSeMeshDevice through the Parcel constructor. That
     * constructor must read the fields in exactly the order writeToParcel wrote them.
     */
    public static final Creator<WiSeMeshDevice> CREATOR = new Parcelable.Creator<WiSeMeshDevice>() {
        public WiSeMeshDevice createFromParcel(Parcel in) {
            return new WiSeMeshDevice(in);
        }

        public WiSeMeshDevice[] newArray(int size) {
            return new WiSeMeshDevice[size];
        }
    };

    /**
     * Null until setPairingKey accepts an array of exactly 16 bytes. It is not written to a
     * Parcel, so a device rebuilt from one has no key.
     */
    private byte[] pairingKey;
    /**
     * A plain int held for callers. It has no link to the WiSeMeshStatus objects that the
     * operation methods return, and it is not parcelled.
     */
    private int status;
    /**
     * Shared by almost every method. Public entry points store the caller's Context here first.
     * The private helpers then read this.mContext for the location check, the Bluetooth utility
     * and the operation manager. Protected helpers such as operateDevice or
     * schedule(SceneScheduleData, ...) do not store a context themselves, so they work with
     * whatever context was stored last.
     */
    protected Context mContext;
    /**
     * Starts empty and is replaced as a whole by setConnectedChildDevices. The getter hands out
     * this same list, so a caller's edits change this device's children. The list is not
     * parcelled.
     */
    List<WiSeMeshDevice> connectedChildDevices = new ArrayList<WiSeMeshDevice>();



    /**
     * Written only through setConnectible. enableConnectibleMode and disableConnectibleMode send
     * commands to the device but do not change this field.
     */
    private boolean connectible = false;
    /**
     * -1 means no id has been assigned yet. readDeviceStatus sends this value as the mesh id to
     * scan for, so a device still at -1 is scanned under that value.
     */
    private int deviceId = -1;
    private String deviceFirmwareVersion;
    /**
     * Starts at 1. setSequenceNumber wraps any value above 65535 back to 1, but the Parcel
     * constructor assigns the stored value directly, without that wrap.
     */
    private long sequenceNumber = 1;
    private long lastOperatedOn;
    /**
     * Six zero bytes by default. The Parcel constructor fills it only when the parcelled length is
     * exactly 6. setSignature stores any array as given, including null.
     */
    private byte[] signature = new byte[6];
    /**
     * Stored by setFeedbackOperation before any device command is sent, so it holds the last
     * requested value even when that command then fails its checks.
     */
    private int feedBackTime = 0;
    /**
     * readDeviceStatus resets this to 0 at the start of every status scan request.
     */
    private int statusScanIndex = 0;
    /**
     * Null until setParentDevice places this device under another one. It is not parcelled.
     */
    WiSeMeshDevice parentDevice = null;


    /**
     *  Create an instance of {@link WiSeMeshDevice}, WiSeMeshDevice contains of with device details
     *  , device type id, RSSI etc.
     *
     * @param rssi
     * @param deviceTypeId
     * @param deviceId
     * @param deviceName
     * @param deviceUUID
     * @param isFreshDevice
     * @param bluetoothDevice
     * @param scanRecord
     */

    public  WiSeMeshDevice(int rssi, int deviceTypeId, int deviceId, String deviceName, String deviceUUID,
                           Boolean isFreshDevice, BluetoothDevice bluetoothDevice, byte[] scanRecord)
    {
       // Copies the scan values into the fields inherited from WiSeScanResult. Fields declared
       // here keep their initial values: sequence number 1, a six-byte zero signature and
       // connectible false. Only the device id is taken from the arguments.
       this.mRssi=rssi;
        this.mDeviceTypeId = deviceTypeId;
        this.deviceId = deviceId;
        this.mDeviceName = deviceName;
        this.mDeviceUUID = deviceUUID;
        this.mBluetoothDevice=bluetoothDevice;
        this.scanRecord=scanRecord;
        this.isFreshDevice=isFreshDevice;
    }

    /**
     * Creates a WiSeMeshDevice with a name, mesh UUID and device type id
     *
     * @param deviceName
     * @param meshUUID
     * @param deviceTypeId
     */
    public WiSeMeshDevice(String deviceName, String meshUUID, int deviceTypeId) {
        // The device id is left at -1, so getDeviceId reports it as unassigned until setDeviceId
        // is called. No Bluetooth device or scan record is set.
        this.mDeviceName = deviceName;
        this.mDeviceUUID = meshUUID;
        this.mDeviceTypeId = deviceTypeId;

    }

    public WiSeMeshDevice() {

    }

    public WiSeMeshDevice(Parcel in)
    {
        // super(in) must come first, because WiSeScanResult reads its own fields from the head of
        // the Parcel. The reads below then follow the order that writeToParcel uses after its own
        // super call.
        super(in);

        deviceId = in.readInt();
        sequenceNumber = in.readLong();
        deviceFirmwareVersion = in.readString();

        // writeToParcel writes 0 here for a null signature. Field initialisers have already run
        // when this body starts, so for any length other than 6 the signature stays a fresh
        // six-byte zero array. For example, a device parcelled with a null signature comes back
        // with six zero bytes, not null.
        int sigLength = in.readInt();

        Logger.i(LOG_TAG,"Signature length >>"+sigLength+":"+mDeviceUUID);
        if (sigLength == 6)
        {
            // readByteArray fills an existing array, and its length must match the length that was
            // written. That is why a new six-byte array is made first.
            this.signature = new byte[6];
            in.readByteArray(signature);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes in the order the Parcel constructor reads: inherited fields, device id, sequence
        // number, firmware version, then the signature as a length followed by its bytes. The
        // pairing key, status, connectible flag, feedback time, last-operated time and the parent
        // and child links are not written. They come back at their defaults.
        super.writeToParcel(dest,flags);
        dest.writeInt(deviceId);
        dest.writeLong(sequenceNumber);
        dest.writeString(deviceFirmwareVersion);
        // A null signature is written as a length of 0 with no byte array after it. The reader
        // then keeps its default six-byte array.
        if(signature!=null) {
            dest.writeInt(signature.length);
            dest.writeByteArray(signature);
        }
        else
            dest.writeInt(0);
    }

    /**
     * This api is to get Feed back time
     *
     * @return
     */
    public int getFeedBackTime() {

        return this.feedBackTime;
    }

    /**
     * This api is to set Feed back time
     *
     * @param feedBackTime = To be set between 85 to 200
     */
    public void setFeedBackTime(int feedBackTime) {

        if((feedBackTime<85)&&(feedBackTime>200))
        {
            throw  new IllegalArgumentException("Invalid feed back time. Should be in between 85 to 200");
        }
        this.feedBackTime = feedBackTime;
    }

    /**
     *  <pre>
     *      Gets pairing key of the WiSeMeshDevice{@link WiSeMeshDevice}
     *  </pre>
     * @return
     */
    public byte[] getPairingKey() {

        return pairingKey;
    }

    /**
     * <pre>
     *      Sets pairing key for WiSeMeshDevice.
     * </pre>
     * @param pairingKey 16 bytes key, must not be null
     */
    public void setPairingKey(byte[] pairingKey) {

        // A null key and an array of the wrong length both throw WiSeIllegalArgumentException and
        // leave the previous key in place, for example a 15-byte or 32-byte array. An accepted
        // array is stored by reference, so later changes the caller makes to it show up here.
        if((pairingKey == null)||(pairingKey.length != 16)) {
            throw new WiSeIllegalArgumentException("Pairing key should not be null and "+
                    "must be 16 bytes  !!!");
        }
        else
        this.pairingKey = pairingKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public boolean isConnectible() {
        return this.connectible;
    }

    public void setConnectible(boolean connectible) {
        this.connectible = connectible;
    }

    public long getLastOperatedOn() {
        return lastOperatedOn;
    }

    public void setLastOperatedOn(long lastOperatedOn) {
        this.lastOperatedOn = lastOperatedOn;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getDeviceFirmwareVersion() {
        return deviceFirmwareVersion;
    }

    public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
        this.deviceFirmwareVersion = deviceFirmwareVersion;
    }


    /**
     * <p>
     *     Helps to fetch device id associated with current WiSeMeshDevice.
     *     If device id value is not populated, then this will return -1
     * </p>
     *
     * @return
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     *
     * Helps to assign an device id to WiSeMeshDevice
     *
     * @param deviceId
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Helps to fetch Sequence Number assigned to the
     * current WiSeMeshDevice
     *
     * @return
     */
    public long getSequenceNumber()
    {
        // Every read is logged. executeOperation, executeScheduleOperation and
        // schedule(SceneScheduleData, ...) also read it through this getter for their own log
        // lines.
        Logger.d(LOG_TAG,"Sequence Number >>"+sequenceNumber);
        return sequenceNumber;
    }

    /**
     *
     * Helps to assign an sequence number to the
     * current WiSeMeshDevice. Values above 65535 are reset to 1
     *
     * @param sequenceNumber
     */
    public void setSequenceNumber(long sequenceNumber) {

        // Wraps instead of rejecting. 65536 or 70000 becomes 1, while 65535 is kept. Zero and
        // negative values pass through unchanged, because only the upper bound is tested.
        if(sequenceNumber>65535)
            sequenceNumber=1;
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Returns the list of child devices connected to the current device
     *
     * @return
     */
    public List<WiSeMeshDevice> getConnectedChildDevices() {
        return connectedChildDevices;
    }

    public void setConnectedChildDevices(List<WiSeMeshDevice> connectedChildDevices) {
        this.connectedChildDevices = connectedChildDevices;
    }

    public WiSeMeshDevice getParentDevice() {
        return parentDevice;
    }

    public void setParentDevice(WiSeMeshDevice parentDevice) {
        this.parentDevice = parentDevice;
    }

    /**
     * Sets Application context, which will be used for various
     * core functionality of WiSe SDK
     *
     * @param mContext
     */
    public void setContext(Context mContext) {
        // Every operation path later reads the context from this field. That is why each public
        // entry point calls this method, or assigns mContext directly, before its location and
        // Bluetooth checks.
        this.mContext=mContext;
    }


    /**
     * <pre>
     *      Executes any operation commands on current device
     * </pre>
     * @deprecated This is now deprecated
     * @param mContext Android context
     * @param operationType Operation to be performed on current device
     * @param isWithAck whether the operation expects an acknowledgement
     * @param back {@link WiSeDeviceOperationCallBack} call back used to provide callbacks to android
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public int doOperation(Context mContext,int operationType,boolean isWithAck,
                           WiSeDeviceOperationCallBack back) {

        // Takes the same path as the listener overload. Only the numeric code of the resulting
        // WiSeMeshStatus is returned, so its message and error detail are lost to the caller.
        WiSeMeshStatus status = dispatchOperation(mContext,operationType,isWithAck,back);
        return status.getStatusCode();
    }

    /**
     * <pre>
     *      Executes any operation commands on current device
     * </pre>
     * @param operationType Operation to be performed on current device
     *
     * @param listener Callback for observing possile return states
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus doOperation(Context mContext,int operationType,boolean isWithAck,
                                      WiSeOperationListener listener) {
        // dispatchOperation accepts operation types 0, 1, 45 and 93. Any other type returns status
        // code 111 and calls the listener's onFailure with that type.
        return dispatchOperation(mContext,operationType,isWithAck,listener);
    }

    /**
     * <pre>
     *      Executes any operation commands on current device
     * </pre>
     * @deprecated This is deprecated
     * @param operationType Operation to be performed on current device
     *
     * @param back Callback for observing possile return states
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public int doOperation(Context mContext,int operationType,WiSeDeviceOperationCallBack back) {
        // Passes isWithAck as false. Type 93 therefore goes out without acknowledgement, and the
        // acknowledged-only location check in dispatchOperation does not apply.
        WiSeMeshStatus status = dispatchOperation(mContext,operationType,false,back);
        return status.getStatusCode();
    }

    /**
     * <pre>
     *      Executes any operation commands on current device
     * </pre>
     * @param operationType Operation to be performed on current device
     *
     * @param listener Callback for observing possile return states
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus doOperation(Context mContext,int operationType,WiSeOperationListener listener) {
        // Same flow as the deprecated three-argument form, with no acknowledgement. The full
        // WiSeMeshStatus is returned instead of just its code.
        return dispatchOperation(mContext,operationType,false,listener);
    }

    /**
     * <pre>
     *    Provides functionalities to create a scheduler
     *    to execute commands on WiSeMeshDevice
     * </pre>
     * @param scheduleData {@link WiSeScheduleData} command to be executed
     *
     * @param listener Call back for any schedule operation based errors and pass back
     *
     * @return {@link WiSeMeshStatus} Instant success and failure status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus schedule(Context context, WiSeScheduleData scheduleData, WiSeAdvancedOperationCallback listener){

        // Uses the legacy command version. The protected overload lets subclasses pass another
        // value from WiSeOperationCommandVersions.
        return schedule(context,scheduleData, WiSeOperationCommandVersions.COMMAND_LEGACY, listener);
    }

    /**
     * <pre>
     *    Create schedule for requested data
     * <pre>
     * @param scheduleData Schedule details to be processed at WiSe Mesh device
     *
     * @param schedulingType is a value form {@link WiSeOperationCommandVersions}
     *
     * @param listener Call back for any schedule operation based errors and pass back
     *
     * @return  {@link WiSeMeshStatus} Instant success and failure status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    protected WiSeMeshStatus schedule(Context context,WiSeScheduleData scheduleData
            , int schedulingType, WiSeAdvancedOperationCallback listener){

        // validate throws WiSeIllegalArgumentException when the context or the listener is null,
        // so nothing below runs with either one missing. The SceneScheduleData is tied to this
        // device before schedule(SceneScheduleData, ...) runs its location, validation and
        // Bluetooth checks.
        validate(context,listener);
        setContext(context);
        SceneScheduleData schedule = new SceneScheduleData(scheduleData,schedulingType);
        schedule.setWiSeMeshDevice(this);
        // Schedule creation uses retry count 1101. The enable, disable, delete, read-schedule and
        // read-time requests use 1103, and syncTime uses 75.
        schedule.setRetryCount(1101);
        return schedule(schedule,listener);
    }

    /**
     *  <pre>
     *      Disable a scheduler service which is already running
     * <pre>
     *
     * @param scheduleData schedule details at WiSe Mesh device
     *
     * @param listener Call back for any schedule operation based errors and pass back
     *
     * @return  {@link WiSeMeshStatus} Instant success and failure status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus disableSchedule(Context context, WiSeScheduleData scheduleData,
                                          WiSeAdvancedOperationCallback listener)
    {
        validate(context,listener);
        setContext(context);

        // The enable flag is set on the caller's WiSeScheduleData before it is copied, so the
        // caller's object is changed by this call.
        scheduleData.setEnable(0);
        // Unlike creation, this copy is built without a command version and is given priority 1,
        // the same as enable and delete.
        SceneScheduleData schedule = new SceneScheduleData(scheduleData);
        schedule.setRetryCount(1103);
        schedule.setPriority(1);
        schedule.setWiSeMeshDevice(this);

        return schedule(schedule,listener);
    }

    /**
     *  <pre>
     *      Enable a scheduler service which is already there at WiSE device
     * <pre>
     *
     * @param scheduleData schedule details at WiSe Mesh device
     *
     * @param listener Call back for any schedule operation based errors and pass back
     *
     * @return  {@link WiSeMeshStatus} Instant success and failure status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus enableSchedule(Context context, WiSeScheduleData scheduleData,
                                         WiSeAdvancedOperationCallback listener)
    {
        validate(context,listener);
        setContext(context);

        // Sets the enable flag to 1 on the caller's WiSeScheduleData, which changes that object,
        // before it is copied.
        scheduleData.setEnable(1);
        // Matches disableSchedule in every step except the enable value set above.
        SceneScheduleData schedule = new SceneScheduleData(scheduleData);
        schedule.setRetryCount(1103);
        schedule.setPriority(1);
        schedule.setWiSeMeshDevice(this);


        return schedule(schedule,listener);
    }

    /**
     * <pre>
     *      Delete requested schedule pointed by {@link WiSeScheduleData}
     * <pre>
     *
     * @param scheduleData schedule details at WiSe Mesh device
     *
     * @param listener Call back for any schedule operation based errors and pass back
     *
     * @return  {@link WiSeMeshStatus} Instant success and failure status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus deleteSchedule(Context context, WiSeScheduleData scheduleData,
                                         WiSeAdvancedOperationCallback listener){
        validate(context,listener);
        setContext(context);

        // Uses the same retry count and priority as enable and disable. The caller's enable flag
        // is left as it is, so the delete request carries whatever value the WiSeScheduleData
        // already held.
        SceneScheduleData schedule = new SceneScheduleData(scheduleData);
        schedule.setRetryCount(1103);
        schedule.setPriority(1);
        schedule.setWiSeMeshDevice(this);

        return schedule(schedule,listener);
    }

    /**
     * <pre>
     *      Reads out schedule information for requested index
     * </pre>
     * @param indexOfSchedule index of the schedule
     * @param listener its a return callback which will be used for operation interaction
     * @return WiSeMeshStatus will hold states of operation stated
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus readScheduleDetails(Context context, int indexOfSchedule, WiSeAdvancedOperationCallback
            listener){

        validate(context,listener);
        setContext(context);

        // Builds a fresh request that holds only this device, an acknowledgement flag and the
        // schedule index. It is given priority 2, where the write requests use 1 and readTime uses
        // 3.
        WiSeScheduleData data = new WiSeScheduleData();
        data.setWithAck(true);
        data.setWiSeMeshDevice(this);
        data.setScheduleIndex(indexOfSchedule);


        SceneScheduleData schedule = new SceneScheduleData(data);
        schedule.setRetryCount(1103);
        schedule.setPriority(2);
        schedule.setWiSeMeshDevice(this);

        // Unlike the other schedule methods, this goes through executeScheduleOperation. That
        // method ends in readScheduleOperation instead of scheduleOperation, and it also reports
        // every early failure to the listener.
        return executeScheduleOperation(schedule, listener);
    }

    /**
     *<pre>
     *     On this operation Mesh device will use current epoch
     *     time value to calibrate Mesh device epoch time
     *</pre>
     * @param unixEpochTime current system time( time value passed should be greater than 1st Jan, 2016 0.0.0.00)
     * @throws WiSeIllegalArgumentException if time value is less than 1st Jan, 2016 0.0.0.00
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus syncTime( Context context, long unixEpochTime,
                                 WiSeAdvancedOperationCallback listener)
        {
            // Both null checks run before setContext, so a failed check leaves the previously
            // stored context in place.
            if(context==null) throw new WiSeIllegalArgumentException("Invalid context.");
            if(listener == null) throw new WiSeIllegalArgumentException("WiSeAdvancedOperationCallback should not be null.");

            // The time is in milliseconds (it is divided by 1000 below); 1 Jan 2016 is the bound.
            if(unixEpochTime >= 1451606400000L) {
                setContext(context);
                WiSeScheduleData scheduleData = new WiSeScheduleData();
                // WiSeCalenderUtils converts the millisecond value into device epoch seconds. The
                // current time is the only field set on this request.
                scheduleData.setCurrentEpochTime(WiSeCalenderUtils.getWiSeEpochTimeInSeconds
                        (unixEpochTime));
                SceneScheduleData schedule = new SceneScheduleData(scheduleData);
                schedule.setWiSeMeshDevice(this);
                // Acknowledgement and retry count 75 are set on the SceneScheduleData copy, not on
                // the WiSeScheduleData built above.
                schedule.setIsWithAck(true);
                schedule.setRetryCount(75);
                return schedule(schedule,listener);
            }
            else
            {
                // A value below the bound throws instead of returning a status, so the listener is
                // never called for it.
                throw new WiSeIllegalArgumentException("The time should be grater of "+
                        "1st Jan 2016, 00:00:00 am");
            }
    }

    /**
     * This api is to read device time
     * @param context Context of the activity
     * @param listener {@link WiSeAdvancedOperationCallback}
     * @return {@link WiSeMeshStatus}
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus readTime(Context context, WiSeAdvancedOperationCallback listener)
    {
        if(context==null) throw new WiSeIllegalArgumentException("Invalid context.");
        if(listener == null) throw new WiSeIllegalArgumentException("WiSeAdvancedOperationCallback " +
                "should not be null.");

        setContext(context);

        // An otherwise empty WiSeScheduleData, with priority 3 and acknowledgement, forms the
        // time-read request. It is sent through schedule(SceneScheduleData, ...) in the same way
        // as the write requests.
        WiSeScheduleData scheduleData = new WiSeScheduleData();
        SceneScheduleData schedule = new SceneScheduleData(scheduleData);
        schedule.setWiSeMeshDevice(this);
        schedule.setPriority(3);
        schedule.setIsWithAck(true);
        schedule.setRetryCount(1103);

        return schedule(schedule,listener);
    }

    /**
     * <pre>
     *      Reads out the current status of the device
     * <pre>
     *
     * @param callBack
     * @return
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus readDeviceStatus(Context mContext,WiSeDeviceStatusScanCallback callBack){

        // Only the callback is checked for null here. The given context goes straight to
        // setContext and the location check without a null test.
        if(callBack==null) throw new WiSeIllegalArgumentException("Invalid WiSeDeviceStatusScanCallback. "+
                "It should not be null ");

        WiSeMeshStatus mStatus = new WiSeMeshStatus();

        setContext(mContext);
        // When location is off, the callback receives null as the scan data. The Bluetooth failure
        // below passes the prepared data instead.
        if (!LocationUtility.isLocationEnabled(this.mContext))
        {
            mStatus.setStatusMessage("Please enable Location, and retry performed operation.");
            mStatus.setStatusCode(20006);

            callBack.onDeviceStatusScanFailed(null, mStatus.getError());
            return mStatus;
        }

        // Each call restarts the status scan index at 0 before a new scan is set up.
        statusScanIndex=0;
        WiSeDeviceStatusScanData data = new WiSeDeviceStatusScanData();
        data.setDeviceMeshId(this.deviceId);
        // Asks for the next sequence number without storing it. With sequenceNumber at 10, the
        // scan looks for 11 and the field stays at 10. The long is narrowed to int before the
        // addition, so a stored 65535 gives 65536.
        data.setSequenceNumber((int)this.sequenceNumber+1);
        data.setWiseNetworkInfo(this.mNetworkInfo);
        // The scan period comes from StaticValues. The caller cannot choose it.
        data.setScanPeriod(StaticValues.MAX_TIME_PERIOD_TO_SCAN_STATUS_PACKET);

        WiSeMeshBluetoothAdvertisementUtility mBLEUtility = new
                WiSeMeshBluetoothAdvertisementUtility(this.mContext);

        if(callBack!=null)
        {
            if(!mBLEUtility.isBluetoothEnabled())
            {
                // Code 1000 marks Bluetooth off here as on the other paths. The status returned is
                // the one held inside this error, so it matches what the callback was given.
                WiSeMeshError error = new WiSeMeshError(1000,
                        "Bluetooth is not enabled. Please turn on Bluetooth");

                callBack.onDeviceStatusScanFailed(data, error);
                Logger.i(LOG_TAG,"Please enable Bluetooth, and retry performed operation.");
                return error.getStatus();
            }
        }

        // A new DeviceStatusScanManager is built for each call, so no scan state is kept in this
        // class between calls.
        DeviceStatusScanManager mDeviceStatusScanManager = new DeviceStatusScanManager(mContext);
        return mDeviceStatusScanManager.startIndividualDeviceStatusScan(data,callBack);
    }

    /**
     * <pre>
     *      Enables the device for getting device status notifications.
     *<pre>
     * @param mContext Context form the activity
     * @param callback please refer documentation of {@link WiSeDeviceOperationCallBack} for more details
     *
     * @return Return status code
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public int  enableListener(Context mContext,WiSeDeviceOperationCallBack callback)
    {
        // listenerOperation treats 95 as enable and 96 as disable. Any other code is rejected with
        // 111. Only the numeric status code is returned from this deprecated form.
        setContext(mContext);
        WiSeMeshStatus status= listenerOperation(mContext,95,callback);
        return status.getStatusCode();
    }

    /**
     * <pre>
     *      Disables device which was enabled before for
     *      receiving real time device status information updates
     *</pre>
     * @param mContext contains of current activity
     * @param callback please refer documentation of {@link WiSeDeviceOperationCallBack} for more details
     * @return Return status code
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public int disableListener(Context mContext,WiSeDeviceOperationCallBack callback)
    {

        setContext(mContext);
        WiSeMeshStatus status=listenerOperation(mContext,96,callback);
        return status.getStatusCode();
    }

    /**
     * <pre>
     *      Enables the device for getting device status notifications.
     *<pre>
     *
     * @param mContext Context form the activity
     *
     * @param listener Call back which will pass back the success and failure case
     *
     * @return Will return {@link WiSeMeshStatus}
     */

    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus enableListener(Context mContext,WiSeOperationListener listener)
    {
        // Same path as the deprecated overload, but the full status is kept. A Bluetooth failure
        // reaches the listener's three-argument onFailure with operation type 95.
        setContext(mContext);
        return listenerOperation(mContext,95,listener);
    }

    /**
     * <pre>
     *      Disables device which was enabled before for
     *      receiving real time device status information updates
     *</pre>
     *
     * @param mContext contains of current activity
     *
     * @param listener Call back which will pass back the success and failure case
     *
     * @return  Will return {@link WiSeMeshStatus}
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus disableListener(Context mContext,WiSeOperationListener listener)
    {
        setContext(mContext);
        return listenerOperation(mContext,96,listener);
    }

    /**
     * <pre>
     *      Delete entire device profile form current WiSeDevice mesh
     * </pre>
     *
     * @param mContext contains of current activity
     *
     * @param listener Call back which will pass back the success and failure case
     *
     * @return  Will return {@link WiSeMeshStatus}
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus clearDeviceProfile(Context mContext,WiSeOperationListener listener) {

        // Both validate calls throw WiSeIllegalArgumentException on a null argument, and they do
        // so before the SDK-initialised check runs.
        validate(mContext);
        validate(listener);
        setContext(mContext);
        WiSeMeshStatus status = new WiSeMeshStatus();

        // The profile can be cleared only after WiSeConnect has been initialised. Otherwise code
        // 100 is returned and logged, and the listener is not called.
        if (WiSeConnect.isIsSdkInitialized())
        {
            if (mContext != null && listener != null)
            {
                if(!LocationUtility.isLocationEnabled(mContext))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }

                this.mContext=mContext;
                WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(this.mContext,this
                        .getNetworkInfo());
                // Auxiliary operation 6 with no sensor. Neither this method nor
                // deleteDeviceFromMesh runs validate() or a Bluetooth check before handing the
                // request to the manager.
                return mManager.doAuxiliaryDeviceOperations(null, this, 6
                        , listener);
            }
            else
            {
                status.setStatusCode(0);
                status.setStatusMessage("Invalid parameters.");
                return status;
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            Logger.e(LOG_TAG, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * <pre>
     *      Delete current device from mesh network.
     * <pre>
     * @param mContext contains of current activity
     *
     * @param listener Call back which will pass back the success and failure case
     *
     * @return Will return {@link WiSeMeshStatus}
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus deleteDeviceFromMesh(Context mContext,WiSeOperationListener listener) {

        validate(mContext);
        validate(listener);
        setContext(mContext);
        WiSeMeshStatus status = new WiSeMeshStatus();

        if (WiSeConnect.isIsSdkInitialized())
        {
            if (mContext != null && listener != null)
            {
                if(!LocationUtility.isLocationEnabled(mContext))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }

                this.mContext=mContext;
                WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(this.mContext,this
                        .getNetworkInfo());
                // Same flow as clearDeviceProfile. The only difference is auxiliary operation 77.
                return mManager.doAuxiliaryDeviceOperations(null, this, 77
                        , listener);
            }
            else
            {
                status.setStatusCode(0);
                status.setStatusMessage("Invalid parameters.");
                return status;
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            Logger.e(LOG_TAG, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * <pre>
     *     Used to link a sensor to a device.
     * </pre>
     *
     * @param sensor {@link WiSeMeshSensor}
     * @param listener call back for all observables
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus linkSensor(Context context,WiSeMeshSensor sensor, WiSeOperationListener
            listener)
    {
         // Synchronised on this device object, so single-sensor link and de-link calls on the same
         // instance run one at a time. Unsynchronised methods such as doOperation are not held
         // back by this lock.
         return  linkSensorOperation(context,sensor,listener);
    }

    /**
     * <pre>
     *     Used to delink a sensor from a connected device.
     * </pre>
     * @param sensor  WiSeMeshSensor object which need to be delinked from device
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus deLinkSensor(Context context,WiSeMeshSensor sensor,
                                                    WiSeOperationListener listener)
    {
        // unlinkSensorOperation follows linkSensorOperation, except that it sends operation 28 and
        // stores the context before any of its checks.
        return  unlinkSensorOperation(context,sensor,listener);
    }

    /**
     * This api used for swapping a GROUP with another group(Associating a device with another group)
     * @param context Android activity context
     * @param oldWiSeGroup old group
     * @param newWiSeGroup New WiSe Group
     * @param listener Operation call back
     * @return
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus changeGroup(Context context,WiSeMeshGroup oldWiSeGroup,
                                                   WiSeMeshGroup newWiSeGroup,WiSeOperationListener listener)
    {
        // For a change operation, operateGroups validates the old group even when it is null. What
        // happens to a null old group therefore depends on what MeshValidator.validateWiSeGroup
        // returns for null.
        return operateGroup(context,oldWiSeGroup,newWiSeGroup,OPERATION_CHANGE_GROUP,listener);
    }

    /**
     * <pre>
     *     This api is for associating a WiSe Device with virtual group. Pass the group
     *     to which current device will be added to
     * </pre>
     * @param context
     * @param groupId group to link the device to
     * @param listener will return values to developer as pass or fail status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus linkGroup(Context context,WiSeMeshGroup groupId, WiSeOperationListener listener)
    {
        // Wraps the single group in a one-element list. With a WiSeOperationListener, that group
        // is sent through addWiSeDeviceToGroup.
        return operateGroup(context,null,groupId,OPERATION_LINK_GROUP,listener);
    }

    /**
     * <pre>
     *     This api is for associating a WiSe Device with virtual groups. Pass the groups to which current device will be added to
     * </pre>
     * @param listener will return values to developer as pass or fail status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus linkGroup(Context context,ArrayList<WiSeMeshGroup> groups,
                                                 WiSeAdvancedOperationCallback listener)
    {
        // The advanced callback takes the group-change path, which sends every group in the list.
        return operateGroups(context,null,groups,OPERATION_LINK_GROUP,listener);
    }

    /**
     * <pre>
     *     This api is for DeLinking a WiSe Device from the selected group.
     * </pre>
     * @param listener will return values to developer as pass or fail status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus deLinkGroup(Context context,ArrayList<WiSeMeshGroup> group,
                                                   WiSeOperationListener listener)
    {
        // With a WiSeOperationListener, every group in the list is validated, but only the first
        // group reaches deleteWiSeDeviceFromGroup. An empty list passes the validation loop and
        // then throws IndexOutOfBoundsException at get(0).
        return operateGroups(context,null,group,OPERATION_DE_LINK_GROUP,listener);
    }

    /**
     * <pre>
     *     This api is for delinking a WiSe Device from a virtual group.
     * </pre>
     * @param context android context
     * @param listener will return values to developer as pass or fail status
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus deLinkGroup(Context context,WiSeMeshGroup group,WiSeOperationListener
            listener)
    {
        // One-group form of the de-link operation. operateGroup wraps the group in a list, which
        // then takes the same checks as the list overload.
        return operateGroup(context,null,group,OPERATION_DE_LINK_GROUP,listener);
    }

    /**
     * <pre>
     *     Enables connectible mode on the device
     * </pre>
     * @param context Android context from calling activity
     * @param listener Is to handle all success and failure callbacks
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus enableConnectibleMode(Context context, WiSeOperationListener listener)
    {
        // Sends auxiliary operation 4. See enableConnectibleOperation for the order of checks and
        // their status codes.
        return enableConnectibleOperation(context,listener);
    }

    /**
     * <pre>
     *     Disables connectible mode on the device
     * </pre>
     * @param context Android context from calling activity
     * @param listener Is to handle all success and failure callbacks
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized WiSeMeshStatus disableConnectibleMode(Context context,WiSeDeviceOperationCallBack
            listener)
    {
        // Takes the older callback type. disableConnectibleOperation sends auxiliary operation 5
        // and returns the manager's status.
        return disableConnectibleOperation(context,listener);
    }

    /**
     * <p>
     *     Sets feedback time to current device.
     * </p>
     *
     * @param context Android context
     *
     * @param feedBackTime value between 80 to 250 ms
     * @param listener call back for success and failure cases
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus setFeedbackTime(Context context,int feedBackTime,WiSeOperationListener
            listener)
    {
        // Accepts 80 to 250 inclusive. For example, 80 and 250 pass, while 79 or 251 throw before
        // the value is stored or anything is sent.
        if((feedBackTime<80)||(feedBackTime>250))
        {
            throw  new WiSeIllegalArgumentException("Invalid feed back time. It should be an " +
                    "integer in between 80-250");
        }
        return setFeedbackOperation(context,feedBackTime,listener);
    }

    /**
     * Common utility to handle all consequent call backs and operations vice versa
     * @param operationData Data containing operation parameters
     * @param CallBackListener listener to handle failure and success scenarios
     */
    private  <T> WiSeMeshStatus  executeOperation(final WiSeOperationData operationData, T CallBackListener) {

        // Reached only through dispatchOperation, operateIntensity, operateWithoutIntensity and
        // the protected operateDevice forms. It reads this.mContext, so the caller must have
        // stored the context first.
        if(operationData==null) throw new IllegalArgumentException("WiSeOperationData Should not be " +
                "null");

        WiSeMeshStatus status = new WiSeMeshStatus();

        // A disabled location returns 20006 without calling the callback, unlike the Bluetooth
        // failure below, which calls it.
        if (!LocationUtility.isLocationEnabled(this.mContext))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        // A non-zero result from validateOperationData skips every later step and gives status
        // code 801.
        int validationStatus = MeshValidator.validateOperationData(operationData);
        if (validationStatus == 0)
        {
            Logger.i(LOG_TAG,"SEQUENCE NUMBER INPUT>>>"+operationData.getDevice().getSequenceNumber());

            // A non-zero capability result gives code 505. Only a result of 0 goes on to the
            // Bluetooth-enabled checks.
            int bleStatusCheck = BleUtilis.checkBluetoothCapability(mContext);
            if(bleStatusCheck==0)
            {
                WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                        WiSeMeshBluetoothAdvertisementUtility(
                        mContext);

                //if no call back is defined
                if(CallBackListener==null&&!BleUtilis.isBluetoothEnabled())
                {
                    // With no callback, the static BleUtilis check decides, and the failure
                    // appears only in the returned 1000 status.
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    status.setStatusCode(1000);
                    return status;
                }
                //if current operation having a call back then
                else if(CallBackListener!=null&&(!mMeshBLEUtility.isBluetoothEnabled()))
                {
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    status.setStatusCode(1000);

                    // Reports through whichever interface the callback implements.
                    // WiSeOperationListener receives the full error and the operation type, while
                    // WiSeDeviceOperationCallBack receives only the error code.
                    if(CallBackListener!=null&&CallBackListener instanceof WiSeOperationListener)
                    {
                        ((WiSeOperationListener)CallBackListener).onFailure(WiSeMeshDevice.this,
                                status.getError(),
                                operationData.getOperationType());
                    }
                    else if(CallBackListener!=null&&CallBackListener instanceof WiSeDeviceOperationCallBack)
                    {
                        ((WiSeDeviceOperationCallBack)CallBackListener).onFailure(WiSeMeshDevice.this,
                                status.getError().getErrorCode());
                    }

                    return status;
                }
                else {
                    WiSeDeviceOperationManager mDeviceOperationManager = new
                            WiSeDeviceOperationManager(mContext, getNetworkInfo());
                // Reached when Bluetooth is on, with or without a callback. The manager receives
                // the generic callback exactly as given.
                return mDeviceOperationManager.operateDevice(operationData,CallBackListener);
                }
            }
            status.setStatusCode(505);
            status.setStatusMessage("Ble mStatus check failed");
            return status;
        }
        status.setStatusCode(801);
        status.setStatusMessage("Ble mStatus check failed");
        return status;

    }

    /**
     * This api is the core of doOperation api calls, every
     * Single continuous operation will get perform
     * in this api
     *
     * @deprecated Use {@link #doOperation(Context, int, boolean, WiSeOperationListener)}
     * @param operationData {@link WiSeOperationData } is holding all operation parameters required
     * for carrying out successful mesh operations
     * @param callback interface to hold all interactions for this api
     * @return will return the status code of this api call
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    protected int operateDevice(WiSeOperationData operationData,
                                WiSeDeviceOperationCallBack callback) throws IllegalArgumentException {

        // Deprecated int form. It runs the same checks as the listener form and returns only the
        // status code.
        WiSeMeshStatus status = executeOperation(operationData,callback);
        return status.getStatusCode();
    }

    /**
     * This api is the core of doOperation api calls, every
     * Single continuous operation will get perform
     * in this api
     * @param operationData {@link WiSeOperationData } is holding all operation parameters required
     * for carrying out successful mesh operations
     * @param listener interface to hold all interactions for this api
     * @return will return the status of this api call as a {@link WiSeMeshStatus}
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    protected WiSeMeshStatus operateDevice(WiSeOperationData operationData,
                                           WiSeOperationListener listener) throws IllegalArgumentException {

        // Neither protected operateDevice form stores a context, so callers must call setContext
        // or another entry point beforehand.
        WiSeMeshStatus status = executeOperation(operationData,listener);
        return status;

    }

    /**
     * Use internal
     * @param scheduleData
     * @param listener
     * @return
     */
    private  WiSeMeshStatus executeScheduleOperation(final SceneScheduleData
                                                             scheduleData, WiSeAdvancedOperationCallback listener) {

        // Follows schedule(SceneScheduleData, ...) but ends in readScheduleOperation. Location,
        // capability, validation and Bluetooth failures are all passed to onOperationFailed,
        // stamped with System.currentTimeMillis(), as well as returned.
        WiSeMeshStatus status = new WiSeMeshStatus();
        if(scheduleData==null) throw new IllegalArgumentException("WiSeOperationData" +
                " Should not be null");

        if (!LocationUtility.isLocationEnabled(this.mContext))
        {
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            status.setStatusCode(20006);
            if(listener!=null) listener.onOperationFailed(this, status.getError(),
                    System.currentTimeMillis());
            return status;
        }

        // A validation failure here gives code 1105. A capability failure gives 105, where
        // schedule(SceneScheduleData, ...) uses 505 for the same case.
        int validationStatus = MeshValidator.validateScheduleData(scheduleData);
        if (validationStatus == 0) {
            Logger.i(LOG_TAG,"SEQUENCE NUMBER INPUT>>>"+scheduleData.getWiSeMeshDevice()
                    .getSequenceNumber());

            int bleStatusCheck = BleUtilis.checkBluetoothCapability(mContext);
            if(bleStatusCheck==0)
            {
                WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                        WiSeMeshBluetoothAdvertisementUtility(
                        mContext);

                //if no call back is defined
                if(listener==null&&!BleUtilis.isBluetoothEnabled())
                {
                    status.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    status.setStatusCode(1000);
                    if(listener!=null) listener.onOperationFailed(this,status.getError()
                            ,System.currentTimeMillis());
                    return status;
                }
                //if current operation having a call back then
                else if(listener!=null&&(!mMeshBLEUtility.isBluetoothEnabled()))
                {
                    status.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    status.setStatusCode(1000);
                    if(listener!=null) listener.onOperationFailed(this,status.getError()
                            ,System.currentTimeMillis());
                    return status;
                }
                else
                {

                    WiSeDeviceOperationManager mDeviceOperationManager = new
                            WiSeDeviceOperationManager(
                            mContext, getNetworkInfo());

                    return mDeviceOperationManager.readScheduleOperation(scheduleData,listener);
                }
            }
            else
            {
                status.setStatusMessage("Fatal Error");
                status.setStatusCode(105);
                if(listener!=null) listener.onOperationFailed(this,status.getError()
                        ,System.currentTimeMillis());
                return status;
            }
        }

        status.setStatusMessage("Invalid schedule data.. Check log for more information.");
        status.setStatusCode(1105);
        if(listener!=null) listener.onOperationFailed(this, status.getError(),System
                .currentTimeMillis());
        return status;
    }

    /**
     * Routes doOperation by type. Types 0 and 1 build a WiSeOperationData and pass through the
     * checks in executeOperation. Types 45 and 93 go straight to a new WiSeDeviceOperationManager,
     * with no data validation or Bluetooth check in this class.
     */
    private <T> WiSeMeshStatus dispatchOperation(Context mContext,int operationType,boolean isWithAck,
                                       T callBackType) {

        setContext(mContext);
        WiSeMeshStatus status = new WiSeMeshStatus();
        // A sensor rejects every doOperation type with code 111. The failure is reported through
        // whichever callback interface was given.
        if(this instanceof WiSeMeshSensor)
        {
            status.setStatusCode(111);
            status.setStatusMessage("Operation not supported");
            if(callBackType!=null&&callBackType instanceof WiSeOperationListener)
            {
                ((WiSeOperationListener) callBackType).onFailure(this,
                        status.getError(),operationType);
                return status;
            }
            else if(callBackType!=null&&callBackType instanceof WiSeDeviceOperationCallBack)
            {
                ((WiSeDeviceOperationCallBack) callBackType).onFailure(this,
                        status.getError().getErrorCode());
                return status;
            }
        }

        // Location is checked here only for acknowledged requests. Unacknowledged types 0 and 1
        // meet the location check later in executeOperation, while unacknowledged types 45 and 93
        // meet no location check in this class.
        if ((isWithAck)&&(!LocationUtility.isLocationEnabled(this.mContext)))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        if(operationType==0)
            return operateWithoutIntensity(mContext,isWithAck,callBackType);
        else if(operationType==1)
            return operateIntensity(mContext,isWithAck,callBackType);
        else if(operationType==45||
                operationType==93)
        {
                WiSeDeviceOperationManager mDeviceOperationManager = new
                        WiSeDeviceOperationManager(
                        mContext, getNetworkInfo());

                WiSeOperationData data = new WiSeOperationData();
                data.setDevice(this);
                // Type 93 keeps the caller's acknowledgement flag. For types matched by
                // WiSeDeviceType.isOsramDevice, it also carries the intensity and warm/cool values
                // read from this object. Type 45 is always sent without acknowledgement.
                if(operationType==93)
                {
                    data.setOperationType(operationType);
                    data.setIsWithAck(isWithAck);
                    if(WiSeDeviceType.isOsramDevice(this.getDeviceType()))
                    {
                        data.setIntensity(((WiSeMeshOsramLight)this).getIntensity());
                        data.setWarmCoolIntensity(((WiSeMeshOsramLight)this).getWarmCoolIntensity());
                    }
                }
                else
                {
                    data.setOperationType(operationType);
                    data.setIsWithAck(false);
                }
                return mDeviceOperationManager.operateDevice(data,callBackType);
        }
        else
        {
            // Any other type also fails with 111. With a null callback, the returned status alone
            // carries the failure.
            status.setStatusCode(111);
            status.setStatusMessage("Operation not supported");
            if(callBackType!=null&&callBackType instanceof WiSeOperationListener)
            {
                ((WiSeOperationListener) callBackType).onFailure(this,
                        status.getError(),operationType);
                return status;
            }
            else if(callBackType!=null&&callBackType instanceof WiSeDeviceOperationCallBack)
            {
                ((WiSeDeviceOperationCallBack) callBackType).onFailure(this,
                        status.getError().getErrorCode());
                return status;
            }
            return status;
        }
    }

    /**
     * Checks run in this order: SDK initialised (100), context and callback non-null
     * (NullPointerException), location (20006), sensor valid (3004), this device valid, and
     * Bluetooth on (1000). Then operation 27 is sent with the sensor. The context is stored only
     * after the sensor check passes.
     */
    private <T> WiSeMeshStatus linkSensorOperation(Context context,WiSeMeshSensor sensor, T callback)
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            if (callback != null && context != null)
            {
                if(!LocationUtility.isLocationEnabled(context))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }
                int validateStatus = MeshValidator.validateWiSeDevice(sensor);
                if(validateStatus==0)
                {
                    // validate() checks this device, not the sensor, which was checked just above.
                    int stausCode = validate().getStatusCode();
                    this.mContext=context;

                    WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                            WiSeMeshBluetoothAdvertisementUtility(mContext);
                    if (stausCode == 0)
                    {
                        if (mMeshBLEUtility.isBluetoothEnabled())
                        {
                            WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                    .getNetworkInfo());
                            return mManager.doAuxiliaryDeviceOperations(sensor, this, 27
                                    , callback);
                        }
                        else
                        {
                            status.setStatusCode(1000);
                            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                            return status;
                        }
                    }

                }
                else
                {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }

            }
            else
            {
                // When both arguments are missing, the null context is reported ahead of the null
                // callback.
                if(context==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
        return status;
    }

    private <T> WiSeMeshStatus unlinkSensorOperation(Context context,WiSeMeshSensor sensor,T callback)
    {
        // Stored before any check, so even a call rejected by the SDK-initialised check replaces
        // the stored context.
        setContext(context);

        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            if (callback != null && context != null)
            {
                if(!LocationUtility.isLocationEnabled(context))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }
                int validateStatus = MeshValidator.validateWiSeDevice(sensor);
                if(validateStatus==0)
                {
                    int stausCode = validate().getStatusCode();
                    if (stausCode == 0)
                    {
                        WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                                WiSeMeshBluetoothAdvertisementUtility(mContext);

                        if (mMeshBLEUtility.isBluetoothEnabled())
                        {
                            WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                    .getNetworkInfo());
                            // Operation 28 with the sensor. Everything else matches
                            // linkSensorOperation.
                            return mManager.doAuxiliaryDeviceOperations(sensor, this, 28
                                    , callback);
                        }
                        else
                        {
                            status.setStatusCode(1000);
                            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                            return status;
                        }
                    }

                }
                else
                {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }

            }
            else
            {
                if(context==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
        return status;
    }

    /**
     * Configures the PIR trigger settings of the device.
     * Throws an exception if the PIR trigger settings are not set.
     *
     * @param context
     * @param callback
     * @return
     */
    @Deprecated
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus  configurePIRTriggerSettings( Context context, WiSeOperationListener callback) throws Exception
            {
                // Proceeds only when the configuration settings and their PIR trigger settings are
                // both non-null. Otherwise a checked Exception is thrown before any context is
                // stored. The operation sent is 535.
                if(!(this.getConfigurationSettings()==null||this.getConfigurationSettings().getPirTriggerSettings()==null))
                    return operatePirTrigger(context, 535,callback);
                else
                    throw new Exception("Invalid PIR Trigger configuration values");

            }

    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus  configurePIRTriggerSettings( Context context, int advertisementIntervalManual,WiSeOperationListener callback) throws Exception
    {
        if(!(this.getConfigurationSettings()==null||this.getConfigurationSettings().getPirTriggerSettings()==null))
        {
            // The given int is passed on as the operationType argument of operatePirTrigger.
            return operatePirTrigger(context, advertisementIntervalManual,callback);
        }
        else
            throw new Exception("Invalid PIR Trigger configuration values");

    }

    /**
     * Disable the PIR based Trigger/ Automated Trigger settings
     * @param context
     * @param callback
     * @return
     */
    @RequiresPermission(allOf = {android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus disablePIRTriggerSettings( Context context, WiSeOperationListener callback) throws Exception
    {
        // Same precondition as the configure methods. Sends operation 536.
        if(!(this.getConfigurationSettings()==null||this.getConfigurationSettings().getPirTriggerSettings()==null))
            return operatePirTrigger(context, 536,callback);
        else
            throw new Exception("Invalid PIR Trigger configuration values");

    }

    /**
     * Failures after the null checks are reported to the callback and also returned, except the
     * location failure, which is only returned. This differs from linkSensorOperation, which never
     * calls its callback on failure.
     */
    private   WiSeMeshStatus operatePirTrigger(Context context,int operationType,WiSeOperationListener callback)
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            // Stored before the null test, so a null context replaces the stored one before
            // NullPointerException is thrown.
            this.mContext=context;
            if (callback != null && context != null)
            {
                if(!LocationUtility.isLocationEnabled(context))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }
                {
                    // The status returned by validate() is reused for the Bluetooth failure, so
                    // its code is overwritten with 1000 on that path.
                    WiSeMeshStatus status1 =  validate();
                    if (status1.getStatusCode() == 0)
                    {
                        WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                                WiSeMeshBluetoothAdvertisementUtility(mContext);

                      if (!mMeshBLEUtility.isBluetoothEnabled())
                        {
                            status1.setStatusCode(1000);
                            status1.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                            if(callback!=null) callback.onFailure(this,status1.getError(),
                                    operationType);
                            return status1;
                        }
                        else
                        {
                            WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                    .getNetworkInfo());
                            return mManager.doAuxiliaryDeviceOperations(null, this, operationType
                                    , callback);
                        }

                    }
                    else
                    {
                        if(callback!=null) callback.onFailure(this,status1.getError(),operationType);
                        return status1;
                    }
                }
            }
            else
            {
                if(context==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeOperationListener ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * Adds newWiSeGroup even when it is null. The group validation in operateGroups then sees a
     * one-element list that holds null.
     */
    private <T> WiSeMeshStatus operateGroup(Context context,WiSeMeshGroup oldWiSeGroup,WiSeMeshGroup
            newWiSeGroup,int operation,T listener)
    {
        ArrayList<WiSeMeshGroup> groups = new ArrayList<>();
        groups.add(newWiSeGroup);

        return operateGroups(context,oldWiSeGroup,groups,operation,listener);
    }

    /**
     * Checks run in this order: SDK initialised (100), context and callback non-null
     * (NullPointerException), location (20006), this device valid (3004), old group valid when
     * given or when changing (3501), each new group valid (3501), and Bluetooth on (1000). For
     * example, with group A valid and group B invalid, the loop stops at B and returns 3501
     * without sending anything.
     */
    private <T> WiSeMeshStatus operateGroups(Context context,WiSeMeshGroup oldWiSeGroup,ArrayList<WiSeMeshGroup>
            newWiSeGroups,int operation,T callback)
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            if(context != null && callback != null)
            {
                if(!LocationUtility.isLocationEnabled(context))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }

                int statusCode = validate().getStatusCode();
                if(statusCode == 0)
                {
                    if(oldWiSeGroup!=null||operation==OPERATION_CHANGE_GROUP) {
                        statusCode = MeshValidator.validateWiSeGroup(oldWiSeGroup);
                    }
                    if(statusCode==0)
                    {
                        // The context is stored only after the old-group check passes, so earlier
                        // failures keep the previous context.
                        this.mContext = context;
                        for(int index = 0;index<newWiSeGroups.size();index++)
                        {
                            statusCode = MeshValidator.validateWiSeGroup(newWiSeGroups.get(index));
                            if(statusCode!=0)
                                break;
                        }

                        if(statusCode==0)
                        {
                            WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                                    WiSeMeshBluetoothAdvertisementUtility(mContext);

                            if (!mMeshBLEUtility.isBluetoothEnabled())
                            {
                                status.setStatusCode(1000);
                                status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                                return status;
                            }
                            else
                            {
                                WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                        .getNetworkInfo());
                                // A change, or a callback other than WiSeOperationListener, sends
                                // the whole list. Otherwise link and de-link send only the first group.
                                if(operation==OPERATION_CHANGE_GROUP || !(callback instanceof WiSeOperationListener)){
                                    return mManager.doGroupChange(this, oldWiSeGroup, newWiSeGroups,operation, callback);
                                }
                                else if (operation==OPERATION_LINK_GROUP){
                                    return  mManager.addWiSeDeviceToGroup(this,newWiSeGroups
                                            .get(0),(WiSeOperationListener)callback);
                                }
                                else if(operation==OPERATION_DE_LINK_GROUP){
                                    return  mManager.deleteWiSeDeviceFromGroup(this,newWiSeGroups
                                            .get(0),(WiSeOperationListener)callback);
                                }
                                return null;
                            }
                        }
                        else
                        {
                            Logger.e(LOG_TAG,"Invalid Dest Group Group");
                            status.setStatusCode(3501);
                            status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
                        }

                    }
                    else
                    {
                        Logger.e(LOG_TAG,"Invalid Source Group");
                        status.setStatusCode(3501);
                        status.setStatusMessage("Invalid WiSe Group...Invalid WiSe Group...");
                    }
                }
                else
                {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }
            }
            else
            {
                if(context==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceOperationCallBack ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
        return status;
    }

    /**
     * Stores the context once both arguments are non-null. It then checks location, device
     * validity (3004) and Bluetooth (1000) before sending auxiliary operation 4 with no sensor.
     */
    private <T> WiSeMeshStatus enableConnectibleOperation(Context context,T callback)
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            if (callback != null && context != null)
            {
                this.mContext=context;
                if(!LocationUtility.isLocationEnabled(this.mContext))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }

                int stausCode = validate().getStatusCode();
                WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                        WiSeMeshBluetoothAdvertisementUtility(mContext);
                if (stausCode == 0)
                {
                    if (mMeshBLEUtility.isBluetoothEnabled())
                    {
                        WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                .getNetworkInfo());
                        return mManager.doAuxiliaryDeviceOperations(null, this, 4
                                , callback);
                    }
                    else
                    {
                        status.setStatusCode(1000);
                        status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                        return status;
                    }
                }
                else
                {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }

            }
            else
            {
                if(context==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
        return status;
    }

    /**
     * Same checks as enableConnectibleOperation, but the context is stored before the null test,
     * and that test reads the field just written. Sends auxiliary operation 5.
     */
    private <T> WiSeMeshStatus disableConnectibleOperation(Context context,T callback)
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            this.mContext=context;
            if (callback != null && mContext != null)
            {
                if (!LocationUtility.isLocationEnabled(this.mContext))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }


                int stausCode = validate().getStatusCode();
                if (stausCode == 0)
                {
                    WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                            WiSeMeshBluetoothAdvertisementUtility(mContext);

                    if (mMeshBLEUtility.isBluetoothEnabled())
                    {
                        WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                .getNetworkInfo());
                        return mManager.doAuxiliaryDeviceOperations(null, this, 5
                                , callback);
                    }
                    else
                    {
                        status.setStatusCode(1000);
                        status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                        return status;
                    }
                }
                else
                {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }

            }
            else
            {
                if(mContext==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
        return status;
    }

    /**
     * Passes 111 to readDeviceVersion. readDeviceFirmwareVersion passes 113 through the same path.
     */
    public synchronized WiSeMeshStatus readDeviceSoftwareVersion(Context context,WiSeAdvancedOperationCallback
            listener) throws IllegalArgumentException
    {
        return(readDeviceVersion(context, 111,listener));
    }

    public synchronized WiSeMeshStatus readDeviceFirmwareVersion(final Context context,final WiSeAdvancedOperationCallback
            listener)  throws IllegalArgumentException
    {
        return(readDeviceVersion(context,113,listener));
    }

    /**
     * Public, so any operation type can be passed. No SDK-initialised check is made. The location
     * check uses the argument before the context is stored, and a failed validate() status is
     * returned as it came.
     */
    public synchronized WiSeMeshStatus readDeviceVersion(Context context,int operationType,final WiSeAdvancedOperationCallback
            listener)  throws IllegalArgumentException
    {
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (listener != null && context != null)
        {
            if(!LocationUtility.isLocationEnabled(context))
            {
                Logger.e(LOG_TAG,"Please enable Location, and retry performed operation.");
                status.setStatusCode(20006);
                status.setStatusMessage("Please enable Location, and retry performed operation.");
                return status;
            }

            this.mContext=context;

            WiSeMeshStatus validation = validate();
            int stausCode = validation.getStatusCode();
            WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                    WiSeMeshBluetoothAdvertisementUtility(mContext);
            if (stausCode == 0)
            {
                if (mMeshBLEUtility.isBluetoothEnabled())
                {
                    WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                            .getNetworkInfo());
                    // This manager overload returns an int, which is wrapped into a status
                    // carrying the started message whatever the code is. For example, a returned
                    // 1000 still comes back with that message.
                    int operationStatus = mManager.doAuxiliaryDeviceOperations(this, operationType,listener);
                    status.setStatusMessage("Operation started !!!");
                    status.setStatusCode(operationStatus);

                    return status;
                }
                else
                {

                    Logger.i(LOG_TAG,"Please enable Bluetooth, and retry performed operation.");
                    status.setStatusCode(1000);
                    status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                    return status;
                }
            }
            else
            {
                return validation;
            }

        }
        else
        {
            if(context==null)
                throw new NullPointerException("Context null... Context null");
            throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
        }
    }

    /**
     * Makes no SDK or device-validation check. Only location and Bluetooth are checked before
     * operation 95 or 96 is sent as an unacknowledged auxiliary operation. The WiSeOperationData
     * built for it only supplies the device handed to the manager, which is this object.
     */
    private  <T> WiSeMeshStatus listenerOperation(Context context,int operationType,
                                                       T listener){
        this.setContext(context);


        WiSeMeshStatus status = new WiSeMeshStatus();
        if(!LocationUtility.isLocationEnabled(this.mContext))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");

            return status;
        }

        WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                WiSeMeshBluetoothAdvertisementUtility(mContext);
        if(!mMeshBLEUtility.isBluetoothEnabled())
        {
            status.setStatusCode(1000);
            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");

            // On a Bluetooth failure, a WiSeOperationListener receives the three-argument
            // onFailure with the operation type, and a WiSeDeviceOperationCallBack receives code
            // 1000.
            if(listener!=null)
                if(listener instanceof WiSeOperationListener)
                    ((WiSeOperationListener) listener).onFailure(WiSeMeshDevice
                            .this,status.getError(),operationType);
                else if(listener instanceof WiSeDeviceOperationCallBack)
                    ((WiSeDeviceOperationCallBack) listener).onFailure(WiSeMeshDevice
                            .this,status.getStatusCode());


            return status;
        }

        if(operationType == 95) {
            WiSeDeviceOperationManager mDeviceOperationManager = new
                    WiSeDeviceOperationManager(
                    mContext, getNetworkInfo());
            WiSeOperationData operationData = new WiSeOperationData();
            operationData.setDevice(this);
            operationData.setOperationType(operationType);
            operationData.setIsWithAck(false);
            return mDeviceOperationManager.doAuxiliaryDeviceOperations(null, operationData
                    .getDevice(), operationType, listener);
        }
        else if(operationType == 96) {
            {
                WiSeDeviceOperationManager mDeviceOperationManager = new
                        WiSeDeviceOperationManager(
                        mContext, getNetworkInfo());
                WiSeOperationData operationData = new WiSeOperationData();
                operationData.setDevice(this);
                operationData.setOperationType(operationType);
                operationData.setIsWithAck(false);
                return mDeviceOperationManager.doAuxiliaryDeviceOperations(null, operationData
                        .getDevice(), operationType, listener);
            }

        }
        else
        {
            // Any code other than 95 or 96 fails with 111 and is reported through the same two
            // callback types.
            status.setStatusCode(111);
            status.setStatusMessage("Operation not supported");
            if(listener!=null)
                if(listener instanceof WiSeOperationListener)
                {
                    WiSeMeshError error = new WiSeMeshError();
                    error.setErrorCode(111);
                    ((WiSeOperationListener) listener).onFailure(this,status.getError(),operationType);
                }
                else if(listener instanceof WiSeDeviceOperationCallBack)
                    ((WiSeDeviceOperationCallBack) listener).onFailure(this,status.getStatusCode());
            return status;
        }
    }

    public WiSeMeshStatus intiatesMeshTrafficErrorRate(Context context,int advertisementInterval, int noOfPackets,
                                                       final WiSeMeshTraffic.WiSeMeshTrafficErrorListener
                                                               listener)
    {

        // Builds acknowledged operation 546, carrying the caller's advertisement interval and
        // packet count with sequence 1 in the error-check parameters. No range checks are made on
        // the two values here, and the request goes through the protected doAuxOperation.
        WiSeOperationData operationData  = new WiSeOperationData();
        operationData.setOperationPacketVersionCode(20140417);
        operationData.setDevice(this);

        operationData.setOperationType(546);
        operationData.setIsWithAck(true);

        WiSeOperationData.WiSePacketErrorCheckParams params =
                operationData.new WiSePacketErrorCheckParams();
        params.sequenceNo = 1;
        params.advertisementInterval = advertisementInterval;
        params.noOfPackets = noOfPackets;

        operationData.setPacketErrorCheckParams(params);


        return doAuxOperation(context, operationData, listener);
    }

    public WiSeMeshStatus checkMeshTrafficErrorRateStatus(Context context,
                                                          WiSeMeshTraffic.WiSeMeshTrafficErrorListener
                                                  listener)
    {
        // Status query counterpart: acknowledged operation 547, whose parameters hold only
        // sequence number 1.
        WiSeOperationData operationData  = new WiSeOperationData();
        operationData.setOperationPacketVersionCode(20140417);
        operationData.setDevice(this);

        operationData.setOperationType(547);
        operationData.setIsWithAck(true);

        WiSeOperationData.WiSePacketErrorCheckParams params =
                operationData.new WiSePacketErrorCheckParams();
        params.sequenceNo = 1;

        operationData.setPacketErrorCheckParams(params);


        return doAuxOperation(context, operationData, listener);
    }


    /**
     * Any schedule command on WiSeDevice shall be
     * followed with this call
     *
     *
     * @param scheduleData Operation data containing of parameters
     * shall be set prior to this call
     * @param listener return operation status back to application
     * layer asynchronously
     * @return Instant and async statuses of current operation
     */
    protected WiSeMeshStatus schedule(final SceneScheduleData scheduleData,
                                      WiSeAdvancedOperationCallback listener){

        // Shared end point for schedule creation, enable, disable, delete and time requests. It
        // reads this.mContext, so callers store the context first. Location and Bluetooth failures
        // go to onOperationFailed, stamped with the current time. Capability (505) and validation
        // (1105) failures appear only in the returned status.
        WiSeMeshStatus status = new WiSeMeshStatus();
        if(scheduleData==null) throw new IllegalArgumentException("WiSeOperationData Should not be null");

        if(scheduleData==null) throw new IllegalArgumentException("WiSeOperationData Should not be null");

        if (!LocationUtility.isLocationEnabled(this.mContext))
        {
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            status.setStatusCode(20006);
            if(listener!=null) listener.onOperationFailed(this,status.getError(),System.currentTimeMillis());
            return status;
        }

        int validationStatus = MeshValidator.validateScheduleData(scheduleData);
        if (validationStatus == 0) {
            Logger.i(LOG_TAG,"SEQUENCE NUMBER INPUT>>>"+scheduleData.getWiSeMeshDevice().getSequenceNumber
                    ());

            int bleStatusCheck = BleUtilis.checkBluetoothCapability(mContext);
            if(bleStatusCheck==0)
            {
                WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new WiSeMeshBluetoothAdvertisementUtility(
                        mContext);

                //if no call back is defined
                if(listener==null&&!BleUtilis.isBluetoothEnabled())
                {
                    status.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    status.setStatusCode(1000);
                    if(listener!=null) listener.onOperationFailed(this, status.getError(),System.currentTimeMillis());
                    return status;
                }
                //if current operation having a call back then
                else if(listener!=null&&(!mMeshBLEUtility.isBluetoothEnabled()))
                {
                    status.setStatusMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    status.setStatusCode(1000);
                    if(listener!=null) listener.onOperationFailed(this, status.getError(),System.currentTimeMillis());
                    return status;
                }
                else
                {
                    WiSeDeviceOperationManager mDeviceOperationManager = new WiSeDeviceOperationManager
                            (mContext, getNetworkInfo());
                   // Write and time requests end here in scheduleOperation. Only
                   // readScheduleDetails reaches readScheduleOperation.
                   return mDeviceOperationManager.scheduleOperation(scheduleData,listener);
                }
            }
            status.setStatusCode(505);
            status.setStatusMessage("Ble mStatus check failed");
            return status;

        }

        status.setStatusCode(1105);
        status.setStatusMessage("Invalid schedule data. Check log for more information.");

        return status;

    }

    /**
     * Fills the intensity fields according to the subclass this object belongs to. T5 tube and fan
     * types set only the intensity. The two-tone bulb sets its warm value and puts its intensity
     * in the warm/cool field. The isOsramDevice type sets both intensity and warm/cool. Any other
     * type sends operation 1 with no intensity set.
     */
    private <T> WiSeMeshStatus operateIntensity(Context mContext,boolean isWithAck,T callBackType)
    {
        setContext(mContext);

        WiSeOperationData  data = new WiSeOperationData();
        data.setDevice(this);
        data.setOperationType(1);
        data.setIsWithAck(isWithAck);

        if(this instanceof WiSeMeshT5Tube || WiSeDeviceType.isT5Tube(this.getDeviceType()) ||
                WiSeDeviceType.isFan(this.getDeviceType()))
        {
            data.setIntensity(((WiSeMeshT5Tube) this).getIntensity());
        }
        else if(WiSeDeviceType.is2ToneBulb(this.getDeviceType()))
        {
            int intesity = ((WiseMeshTwoToneBulb) this).getIntensity();
            int warm = ((WiseMeshTwoToneBulb) this).getWarmCoolIntensity();

            data.setWarm(warm);
            data.setWarmCoolIntensity(intesity);
        }
        else if(WiSeDeviceType.isOsramDevice(this.getDeviceType()))
        {
            int intesity = ((WiSeMeshOsramLight) this).getIntensity();
            int warm     = ((WiSeMeshOsramLight) this).getWarmCoolIntensity();
            data.setIntensity(intesity);
            data.setWarmCoolIntensity(warm);

        }
        return executeOperation(data, callBackType);
    }

    /**
     * Operation 0 carries only the device and the acknowledgement flag. All other checks happen in
     * executeOperation.
     */
    private <T> WiSeMeshStatus operateWithoutIntensity(Context mContext,boolean isWithAck,T callBackType)
    {
        setContext(mContext);

        WiSeOperationData data = new WiSeOperationData();
        data.setDevice(this);
        data.setOperationType(0);
        data.setIsWithAck(isWithAck);

        return executeOperation(data, callBackType);
    }

    /**
     * Stores the value on the device first, so the field changes even when the SDK, location,
     * validity or Bluetooth check then fails. Sends auxiliary operation 304 with no sensor.
     */
    private  <T> WiSeMeshStatus  setFeedbackOperation(Context context,int feedBackTime,T callBackType)
    {
        this.setFeedBackTime(feedBackTime);
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            if (callBackType != null && context != null)
            {
                if (!LocationUtility.isLocationEnabled(context)) {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }

                this.mContext = context;

                int status1 = validate().getStatusCode();
                WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
                if (status1 == 0) {
                    if (!mMeshBLEUtility.isBluetoothEnabled()) {
                        status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                        status.setStatusCode(1000);
                        return status;
                    } else {

                        WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext, this
                                .getNetworkInfo());
                        return mManager.doAuxiliaryDeviceOperations(null, this, 304
                                , callBackType);
                    }
                } else {
                    status.setStatusCode(3004);
                    status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }

            } else {
                if (context == null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }

        return status;
    }

    /**
     * Checks both arguments, and a null context throws before the listener is looked at. It never
     * returns false: a null argument throws, and otherwise the result is true.
     */
    public boolean validate(Context mContext,WiSeAdvancedOperationCallback listerner)
    {
        boolean b1 = validate(mContext);
        boolean b2 = validate(listerner);
        return b1&&b2;
    }

    /**
     * Throws WiSeIllegalArgumentException on null and otherwise returns true. Callers rely on the
     * throw, not on the return value.
     */
    public boolean validate(Object t)
    {
        boolean b = true;
        if(t==null)
        {
            throw new WiSeIllegalArgumentException("Argument should not be null.");
        }
        return b;
    }

    /**
     * Device validation is handed to MeshValidator. Callers treat status code 0 as valid, and they
     * return or report any other status.
     */
    public WiSeMeshStatus validate()
   {

      return MeshValidator.validateWiSeMeshDevice(this);
    }

    public WiSeMeshStatus linkSensor(final Context context,final ArrayList<WiSeMeshSensor> wiSeSensors,final WiSeMultipleSensorLinkingCallback
            listener)
    {
        // Stores the context without a null check, and the manager is built before the size check.
        // From 1 to 5 sensors are accepted. For example, null, an empty list or six sensors return
        // 20008 without sending anything. Valid lists go out as operation 27.
        this.mContext=context;
        WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(this.mContext,this
                .getNetworkInfo());
        if(wiSeSensors==null||wiSeSensors.size()<=0||wiSeSensors.size()>5)
            return  new WiSeMeshStatus(20008,"Invalid sensor array");
        else
            return mManager.linkOrDeLinkSensors(this,wiSeSensors, 27
                    , listener);
    }

    public WiSeMeshStatus deLinkSensor(final Context context,final ArrayList<WiSeMeshSensor> wiSeSensors,final WiSeMultipleSensorLinkingCallback
            listener)
    {
        // Same limits and order as the list form of linkSensor, but sends operation 28 to de-link.
        this.mContext=context;
        WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(this.mContext,this
                .getNetworkInfo());
        if(wiSeSensors==null||wiSeSensors.size()<=0||wiSeSensors.size()>5)
            return  new WiSeMeshStatus(20008,"Invalid sensor array");
        else
        return  mManager.linkOrDeLinkSensors(this,wiSeSensors, 28
                , listener);
    }

    /**
     * To disable the PIR indicate LED for the current PIR sensor
     * @param context
     * @param listener
     * @return
     */
    public WiSeMeshStatus  disablePirLedIndication (Context context,WiSeOperationListener listener)
    {
        // Sends operation 534 through doAuxiliaryOperations, which needs an initialised SDK and
        // reports failures to the listener. enablePirLedIndication uses 533.
        return doAuxiliaryOperations(context,534,listener);
    }

    public WiSeMeshStatus  enablePirLedIndication (Context context,WiSeOperationListener listener)
    {
        return doAuxiliaryOperations(context,533,listener);
    }

    public WiSeMeshStatus doAuxOperation(Context context,int operationType,final WiSeAdvancedOperationCallback listener)
    {
        // Both doAuxOperation(Context, int, ...) overloads build the same acknowledged request
        // through doAuxiliaryOperation. Only the callback type differs.
        return doAuxiliaryOperation(context,operationType,listener);
    }

    /**
     * Enables the device retain state
     * @param context
     * @param listener
     * @return
     */
    public WiSeMeshStatus  enableDeviceRetainState (Context context,WiSeAdvancedOperationCallback listener)
    {
        // Sends operation 555. Its disable counterpart, 554, also carries the last device
        // operation code.
        return doAuxiliaryOperation(context,555,listener);
    }

    /**
     * Disables the device retain state
     * @param context
     * @param lastOperationVersionCode last device operation to be set
     * @param listener
     * @return
     */
    public WiSeMeshStatus disableDeviceRetainState (Context context,int lastOperationVersionCode, WiSeAdvancedOperationCallback
            listener)
    {
        // Built here instead of through doAuxiliaryOperation because it must also carry the last
        // device operation. The packet version code and acknowledgement match the shared builder.
        WiSeOperationData data = new WiSeOperationData();
        data.setOperationPacketVersionCode(20140417);
        data.setDevice(this);
        data.setOperationType(554);
        data.setIsWithAck(true);
        data.setLastDeviceOperation(lastOperationVersionCode);

        return doAuxOperation(context,data,listener);
    }

    public WiSeMeshStatus doAuxOperation(Context context,int operationType,final WiSeOperationListener listener)
    {
        return doAuxiliaryOperation(context,operationType,(WiSeOperationListener)listener);
    }

    public <T> WiSeMeshStatus doAuxiliaryOperation(Context context,int operationType,final T listener)
    {
        // Builds an acknowledged WiSeOperationData using packet version code 20140417, the same
        // code the traffic and retain-state requests use. It then passes the data to the protected
        // doAuxOperation.
        WiSeOperationData data = new WiSeOperationData();
        data.setOperationPacketVersionCode(20140417);
        data.setDevice(this);
        data.setOperationType(operationType);
        data.setIsWithAck(true);

        return doAuxOperation(context,data, listener);
    }

    protected <T> WiSeMeshStatus doAuxOperation(Context context, WiSeOperationData operationData,
                                                final T listener)
    {
        // Makes no SDK-initialised check, unlike doAuxiliaryOperations. A location failure returns
        // 20006 without calling the callback.
        setContext(context);

        WiSeMeshStatus status = new WiSeMeshStatus();
        if (!LocationUtility.isLocationEnabled(this.mContext))
        {
            status.setStatusCode(20006);
            status.setStatusMessage("Please enable Location, and retry performed operation.");
            return status;
        }

        WiSeMeshStatus status1 =  validate();
        if (status1.getStatusCode() == 0)
        {
            WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                    WiSeMeshBluetoothAdvertisementUtility(mContext);

            if (!mMeshBLEUtility.isBluetoothEnabled())
            {
                status1.setStatusCode(1000);
                status1.setStatusMessage("Please enable Bluetooth, and retry performed operation.");

                // A WiSeMeshTraffic listener receives onFailure, and a WiSeOperationListener
                // matches neither branch. For that listener type, the failure appears only in the
                // returned status.
                if(listener!=null)
                    if(listener instanceof WiSeMeshTraffic.WiSeMeshTrafficErrorListener)
                        ((WiSeMeshTraffic.WiSeMeshTrafficErrorListener)listener)
                            .onFailure(WiSeMeshDevice.this,status1.getError(),547);
                    else if(listener instanceof WiSeAdvancedOperationCallback)
                        ((WiSeAdvancedOperationCallback)listener).onOperationFailed(WiSeMeshDevice.this,status1.getError()
                                ,System.currentTimeMillis());

                return status1;
            }
            else
            {
                WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                        .getNetworkInfo());
                // The sensor argument is null, because all the operation detail travels in
                // operationData.
                return mManager.doAuxiliaryDeviceOperations(null,operationData, listener);
            }

        }
        else
        {
            if(listener!=null)
            if(listener instanceof WiSeMeshTraffic.WiSeMeshTrafficErrorListener)
                ((WiSeMeshTraffic.WiSeMeshTrafficErrorListener)listener)
                        .onFailure(WiSeMeshDevice.this,status1.getError(),547);
            else if(listener instanceof WiSeAdvancedOperationCallback)
                ((WiSeAdvancedOperationCallback)listener).onOperationFailed(WiSeMeshDevice.this,status1.getError()
                        ,System.currentTimeMillis());
            return status1;
        }
    }

    protected  WiSeMeshStatus doAuxiliaryOperations(Context mContext,
                                                      int operation,WiSeOperationListener listener)
    {
        // This listener-based form checks, in order: SDK initialised (100), context and listener
        // non-null (NullPointerException), location (20006, returned only), device valid and
        // Bluetooth on. The last two are also reported through onFailure with the operation code.
        // The device itself is then sent instead of a WiSeOperationData.
        WiSeMeshStatus status = new WiSeMeshStatus();
        if (WiSeConnect.isIsSdkInitialized())
        {
            // Stored before the null test, as in operatePirTrigger, so a null argument replaces
            // the stored context before the exception is thrown.
            this.mContext=mContext;
            if (listener != null && mContext != null)
            {
                if(!LocationUtility.isLocationEnabled(this.mContext))
                {
                    status.setStatusMessage("Please enable Location, and retry performed operation.");
                    status.setStatusCode(20006);
                    return status;
                }
                {
                    WiSeMeshStatus status1 =  validate();
                    if (status1.getStatusCode() == 0)
                    {
                        WiSeMeshBluetoothAdvertisementUtility mMeshBLEUtility = new
                                WiSeMeshBluetoothAdvertisementUtility(mContext);

                        if (!mMeshBLEUtility.isBluetoothEnabled())
                        {
                            status1.setStatusCode(1000);
                            status1.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                            if(listener!=null) listener.onFailure(this,
                                    status1.getError(),operation);
                            return status1;
                        }
                        else
                        {
                            WiSeDeviceOperationManager mManager = new WiSeDeviceOperationManager(mContext,this
                                    .getNetworkInfo());
                            return mManager.doAuxiliaryDeviceOperations(null, this, operation
                                    , listener);
                        }

                    }
                    else
                    {
                        if(listener!=null) listener.onFailure(this,status1.getError(),
                                operation);
                        return status1;
                    }
                }
            }
            else
            {
                if(mContext==null)
                    throw new NullPointerException("Context null... Context null");
                throw new NullPointerException("Please pass a valid WiSeOperationListener ");
            }
        }
        else
        {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }


}
