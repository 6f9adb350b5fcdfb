/*
 * Runs mesh device operations for this SDK: single device operations, scene schedules and schedule
 * reads, group link, unlink and change, auxiliary and sensor-linked configuration, device-info and
 * firmware reads, and raw custom data. The dispatching entry points first require that the scan
 * manager reports no active devices. They then pick a path from the phone's BLE capability level.
 * Level 2 advertises the packet, stops after a short delay and scans for a status reply. Level 1
 * writes over an already connected GATT, or scans for a connectible node and connects first.
 * Central-mode helpers put their reply handler in the inherited callback fields before the first
 * send, and every path's retries share the instance fields device and retryCount2, so concurrent
 * operations on one instance share them too.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * T is the caller's listener type. The code accepts WiSeOperationListener,
 * WiSeDeviceOperationCallBack or WiSeAdvancedOperationCallback and picks the matching call by
 * instanceof at each report, so in most reports a subscriber of any other type gets no call at
 * all. Several found-device paths also cast T directly and therefore require a specific type
 * there.
 */
public class WiSeDeviceOperator<T> extends BleDeviceOperator
{
	final String logTag6 = "WiSe SDK : WiSeDeviceOperator";
	/**
	 * Set by operateDevice to the operation it was given; the helpers themselves work from the
	 * final parameter they receive, not from this field.
	 */
	WiSeOperationData operationData;
	/**
	 * Set by scheduleOperation and readScheduleOperation before dispatch; the central schedule
	 * helpers read their own parameter copy.
	 */
	WiSeScheduleData scheduleData;
	/**
	 * Upper bound on resends. Each failure handler compares retryCount2 with it before sending
	 * again, so in the paths that add one per failure an operation goes out at most maxRetryCount
	 * + 1 times before the error is reported.
	 */
	private static final int maxRetryCount = StaticValues.MAX_RETRY_COUNT;
	/**
	 * Retry counter shared by every anonymous handler in this class. Most helpers set it to 0
	 * before their first send, failure handlers increment it, and it returns to 0 when retries run
	 * out. The packet creators also receive it as the retry index of the packet, so its value at
	 * build time changes what is sent.
	 */
	int retryCount2 = 0;

	/**
	 * Progress marker written by the peripheral paths: 1 when an operation starts, 2 once
	 * advertising has started, 3 while it is being stopped, 4 after the status scan is launched,
	 * and 5 when a path ends without launching a scan. Nothing in this class reads it.
	 */
	int oprationState = 0;

	/**
	 * Milliseconds between a successful advertise start and its stop in the custom-data,
	 * device-info and firmware-read paths. sendCustomDataThroughPeripheralMode sets it to 200,
	 * operateDeviceWithAdvertising raises it to at least 200, and readFirmwareVersion uses
	 * whatever value is current. The group paths use a fixed 100 ms instead.
	 */
	long advertisingInterval2 = StaticValues.MIN_ADVERTISING_INTERVAL;
	/**
	 * The network info is handed to every WiSeDeviceOperationPacketCreator built by this instance,
	 * so all packets use this network. The plain connectable-operation slot starts out cleared.
	 */
	public WiSeDeviceOperator(Context context, WiseNetworkInfo networkInfo)
	{

		super(context);
		
		mNetworkInfo = networkInfo;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;
	}

	/**
	 * Starts one device operation and returns at once; the final outcome reaches wiSeSubscriber
	 * later. Returns 0 once the peripheral path has been started, the central helper's own status
	 * on level 1, 1225 when the scan manager reports active devices, and 1011 when the phone
	 * reports neither capability level. The outer busy result and the no-BLE result are only
	 * returned, not sent to the subscriber.
	 */
	public WiSeMeshStatus operateDevice(WiSeOperationData operationData, T wiSeSubscriber)
	{
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		// Read only for the capability log line on the level 1 path.
		int currentState = MyStateHandler.checkCurrentState();
		{

			WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
			// Any non-zero count of active devices refuses the request with 1225; nothing is
			// queued, and the caller has to try again later.
			if (activeScanCount == 0) {
				this.operationData = operationData;
				device = operationData.getDevice();
				WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
				// Marks the operation as started; the peripheral helpers move the marker on
				// through 2 to 5 as advertising and the status scan proceed.
				oprationState = 1;
				// Level 2 means the phone can advertise, so the packet is broadcast; level 1 means
				// it can only act as a GATT client, so the node must be connected to; any other
				// value ends with status 1011.
				int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);
				if (capabilityLevel == 2) {

					if (activeScanCount == 0 || wiSeSubscriber == null || operationData.getOperationType() == 16 || operationData.getOperationType() == 14) {

						// The helper's result is not inspected; status 0 here means only that
						// advertising was requested, and success or failure arrives later through
						// wiSeSubscriber.
						operateDeviceThroughPeripheralMode(operationData, operationPacketCreator, wiSeSubscriber);
						wiseMeshStatus.setStatusCode(0);
						wiseMeshStatus.setStatusMessage("Device operation started");

					}
					else
					{

						wiseMeshStatus.setStatusCode(1225);
						wiseMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
						return wiseMeshStatus;

					}

				}
				else if (capabilityLevel == 1) {
					Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);

					if (activeScanCount != 0 && wiSeSubscriber != null && operationData.getOperationType() != 16 && operationData.getOperationType() != 14)
					{

						wiseMeshStatus.setStatusCode(1225);
						wiseMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
						if (wiSeSubscriber instanceof WiSeOperationListener) {
							((WiSeOperationListener) wiSeSubscriber).onFailure(operationData.getDevice(), wiseMeshStatus.getError(), operationData.getOperationType());

						}
						else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) wiSeSubscriber).onFailure(operationData.getDevice(), wiseMeshStatus.getStatusCode());

						}
						return wiseMeshStatus;

					}
					else {
						// Global handler state 2 is recorded before the central path scans or
						// writes, so other code that checks MyStateHandler sees a connection-based
						// operation in progress.
						MyStateHandler.setState(2);
						wiseMeshStatus = operateDeviceInCentralMode(operationData, operationPacketCreator, wiSeSubscriber);

					}

				}
				else
				{
					wiseMeshStatus.setStatusCode(1011);
					wiseMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

				}

			}
			else
			{
				wiseMeshStatus.setStatusCode(1225);
				wiseMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
			}

			return wiseMeshStatus;

		}

	}

	

	
	/**
	 * Sends a scene schedule to the device held in scheduleData. Unlike operateDevice, every
	 * refusal here also calls onOperationFailed on the callback, when one is given, with the
	 * device field and the current time, before the status is returned. In the outer busy case the
	 * device field still holds the previous operation's target, because it is assigned only after
	 * the busy check.
	 */
	public WiSeMeshStatus scheduleOperation(SceneScheduleData scheduleData, WiSeAdvancedOperationCallback scheduleOperationCallback)
	{

		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		int currentState = MyStateHandler.checkCurrentState();
		if (activeScanCount == 0) {
			this.scheduleData = scheduleData;
			device = scheduleData.getWiSeMeshDevice();
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);
			if (capabilityLevel == 2) {

				if (activeScanCount == 0)
				{

					// The value from getRetryCount picks the packet family: 1101 or 519 go through
					// the scheduled-packet helpers, which send several numbered parts, and any
					// other value through the epoch-time helpers. The central helpers later pass
					// the same value as the operation code of each connectible and connected
					// write.
					if (scheduleData.getRetryCount() == 1101 || scheduleData.getRetryCount() == 519)
					{
						WiSeMeshStatus = scheduleDeviceThroughPeripheralMode(scheduleData, operationPacketCreator, scheduleOperationCallback);
					}
					else
					{
						WiSeMeshStatus = scheduleAuxiliaryOperationThroughPeripheralMode(scheduleData, operationPacketCreator, scheduleOperationCallback);
					}
					

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1225);
					WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
					if (null != scheduleOperationCallback)
					{
						scheduleOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

					}
				}

			}
			else if (capabilityLevel == 1)
			{

				if (activeScanCount == 0) {
					MyStateHandler.setState(2);
					if (scheduleData.getRetryCount() == 1101 || scheduleData.getRetryCount() == 519)
					{
						WiSeMeshStatus = scheduleDeviceInCentralMode(scheduleData, operationPacketCreator, scheduleOperationCallback);
					}
					else
					{
						WiSeMeshStatus = scheduleAuxiliaryOperationInCentralMode(scheduleData, operationPacketCreator, scheduleOperationCallback);
					}
					

				}
				else {
					WiSeMeshStatus.setStatusCode(1225);
					WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
					if (null != scheduleOperationCallback)
					{
						scheduleOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

					}
				}
			}
			else
			{
				WiSeMeshStatus.setStatusCode(1011);
				WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");
				if (null != scheduleOperationCallback) {
					scheduleOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());
				}

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1225);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
			if (null != scheduleOperationCallback)
			{
				scheduleOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

			}
		}

		return WiSeMeshStatus;

	}

	/**
	 * Reads schedule entries back from the device. Both capability levels use the auxiliary read
	 * helpers, which answer through wiSeAdvancedOperationCallback; refusals are reported through
	 * onOperationFailed as in scheduleOperation, with the same 1225 and 1011 codes.
	 */
	public WiSeMeshStatus readScheduleOperation(SceneScheduleData scheduleData, WiSeAdvancedOperationCallback wiSeAdvancedOperationCallback)
	{

		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		// Read only for the capability log line on the level 1 path.
		int currentState = MyStateHandler.checkCurrentState();
		if (activeScanCount == 0) {
			this.scheduleData = scheduleData;
			device = scheduleData.getWiSeMeshDevice();
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);
			if (capabilityLevel == 2) {

				if (activeScanCount == 0)
				{

					WiSeMeshStatus = readScheduleAuxiliaryOperationThroughPeripheralMode(scheduleData, operationPacketCreator, wiSeAdvancedOperationCallback);
					

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1225);
					WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
					if (null != wiSeAdvancedOperationCallback)
					{
						wiSeAdvancedOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

					}
					return WiSeMeshStatus;

				}

			}
			else if (capabilityLevel == 1) {

				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				if (activeScanCount == 0) {
					MyStateHandler.setState(2);

					WiSeMeshStatus = readScheduleAuxiliaryOperationInCentralMode(scheduleData, operationPacketCreator, wiSeAdvancedOperationCallback);

				}
				else {
					WiSeMeshStatus.setStatusCode(1225);
					WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
					if (null != wiSeAdvancedOperationCallback)
					{
						wiSeAdvancedOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

					}

				}
			}
			else
			{
				WiSeMeshStatus.setStatusCode(1011);
				WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");
				if (null != wiSeAdvancedOperationCallback)
				{
					wiSeAdvancedOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());
				}

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1225);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
			if (null != wiSeAdvancedOperationCallback)
			{
				wiSeAdvancedOperationCallback.onOperationFailed(device, WiSeMeshStatus.getError(), System.currentTimeMillis());

			}
			return WiSeMeshStatus;

		}

		return WiSeMeshStatus;

	}

	/**
	 * Convenience form for a single new group: wraps it in a one-element list and delegates, so
	 * both forms share one busy check, one capability dispatch and one set of result codes.
	 */
	public WiSeMeshStatus doGroupChange(WiSeMeshDevice newDevice, WiSeMeshGroup oldGroup, WiSeMeshGroup newGroup, int configurationParameter, T subscriber)
	{
		ArrayList<WiSeMeshGroup> groupList = new ArrayList<>();
		groupList.add(newGroup);
		return doGroupChange(newDevice, oldGroup, groupList, configurationParameter, subscriber);
	}

	/**
	 * Busy state is reported here as 1001, not the 1225 used by operateDevice and the schedule
	 * entries. On level 2 the status is set to 0 after starting the advertise, whatever the helper
	 * returns; level 1 returns the central helper's status. configurationParameter is handed to
	 * the peripheral helper in its operationType position and to the central helper as the
	 * configuration value of the group packet.
	 */
	public WiSeMeshStatus doGroupChange(WiSeMeshDevice newDevice, WiSeMeshGroup oldGroup, ArrayList<WiSeMeshGroup> newGroupList, int configurationParameter, T subscriber)
	{
		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		int currentState = MyStateHandler.checkCurrentState();

		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);

			if (capabilityLevel == 2) {

				// Advertising starts with at most the first four groups; larger lists are finished
				// by a second packet after the first one succeeds.
				doGroupChangeThroughPeripheralMode(newDevice, newGroupList, oldGroup, operationPacketCreator, configurationParameter, subscriber);
				WiSeMeshStatus.setStatusCode(0);

			}
			else if (capabilityLevel == 1) {
				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				MyStateHandler.setState(2);
				WiSeMeshStatus = doGroupChangeInCentralMode(newDevice, newGroupList, oldGroup, operationPacketCreator, configurationParameter, subscriber);
			}
			else
			{
				WiSeMeshStatus.setStatusCode(1011);
				WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1001);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");

		}

		return WiSeMeshStatus;
	}

	/**
	 * Routes an operation on an auxiliary device, with sensor as the linked device for the
	 * configuration types. Each route returns its helper's status directly; the local status is
	 * returned only in the busy case (1001) and the no-BLE cases (1011).
	 */
	public WiSeMeshStatus doAuxiliaryDeviceOperations(WiSeMeshSensor sensor, WiSeOperationData operationData, T subscriber) {

		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		WiSeMeshDevice newDevice = operationData.getDevice();
		int operationType = operationData.getOperationType();

		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);
			// Types 27, 28, 46, 47, 520, 521 and 573 build a packet that links the sensor with the
			// device; 544 and 545 go to WiSeDeviceBleOperator on level 2 only; every other type is
			// configured without a linked device on level 2, or sent as a typed packet on level 1.
			switch (operationType) {
			case 27:
			case 28:
			case 46:
			case 47:
			case 520:
			case 521:
			case 573: {

				if (capabilityLevel == 2) {
					return doAuxiliaryDeviceConfigurationThroughPeripheralMode(sensor, newDevice, operationData, operationPacketCreator, subscriber);

				}else
				if (capabilityLevel == 1) {
					
					return doAuxiliaryDeviceConfigurationOperationsInCentralMode(sensor, newDevice, operationData, operationPacketCreator, subscriber);

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1011);
					WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

				}
			}

				// Reached only when the capability is neither 1 nor 2, since both inner branches
				// return; the method then returns the 1011 status set just above.
				break;
            case 544:
            case 545:
                if (capabilityLevel == 2) {
                    // A fresh WiSeDeviceBleOperator on the same context runs these vendor types,
                    // and its status is returned as is.
                    return new WiSeDeviceBleOperator<>(mContext).performVendorDeviceOperation2(newDevice, operationData, subscriber);
                } else {
                    // Below capability 2 these types are refused: an advanced-callback subscriber
                    // is told with a timestamp of -1, and the returned status becomes 1011.
                    if(subscriber!=null && subscriber instanceof WiSeAdvancedOperationCallback){
                        ((WiSeAdvancedOperationCallback) subscriber).onOperationFailed(operationData.getDevice(), WiSeMeshStatus.getError(), -1L);
                    }
                    WiSeMeshStatus.setStatusCode(1011);
                    WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");
                }
                break;

			default: {

				if (capabilityLevel == 2) {
					return configureDevice(operationPacketCreator, newDevice, operationData, subscriber);

				}else
				if (capabilityLevel == 1) {
					
					// Only the operation type is passed, so the central typed path builds its own
					// operation data from newDevice.
					return doAuxiliaryDeviceOperationsThroughCentralMode(operationPacketCreator, newDevice, operationData.getOperationType(), subscriber);

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1011);
					WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

				}

			}

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1001);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");

		}
		return WiSeMeshStatus;
	}

	/**
	 * Same routing as the WiSeOperationData overload, but builds the operation data from newDevice
	 * and operationType itself. Types 573, 544 and 545 are not listed in this switch, so here they
	 * fall to the default route.
	 */
	public WiSeMeshStatus doAuxiliaryDeviceOperations(WiSeMeshSensor sensor, WiSeMeshDevice newDevice, int operationType, T subscriber)
	{

		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();

		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;
			// Created before the switch so both the linked-configuration route and the level 2
			// default route receive a complete object with device and type already set.
			WiSeOperationData operationData = new WiSeOperationData();
			operationData.setDevice(newDevice);
			operationData.setOperationType(operationType);

			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);
			switch (operationType) {
			case 27:
			case 28:
			case 46:
			case 47:
			case 520:
			case 521:
			{

				if (capabilityLevel == 2) {
					return doAuxiliaryDeviceConfigurationThroughPeripheralMode(sensor, newDevice, operationData, operationPacketCreator, subscriber);

				}else
				if (capabilityLevel == 1) {
					
					return doAuxiliaryDeviceConfigurationOperationsInCentralMode(sensor, newDevice, operationData, operationPacketCreator, subscriber);

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1011);
					WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

				}
			}

				break;
			default: {

				if (capabilityLevel == 2) {
					return configureDevice(operationPacketCreator, newDevice, operationData, subscriber);

				}else
				if (capabilityLevel == 1) {
					
					return doAuxiliaryDeviceOperationsThroughCentralMode(operationPacketCreator, newDevice, operationType, subscriber);

				}
				else
				{
					WiSeMeshStatus.setStatusCode(1011);
					WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

				}

			}

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1001);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");

		}
		return WiSeMeshStatus;

	}

	/**
	 * Advanced read entry that returns a bare int: 1001 when busy, 1011 without BLE, otherwise 0
	 * from the peripheral firmware read or the status code of the central path. Results arrive
	 * through scheduleOperationCallback; types 111, 120 and 121 are parsed into fields of the
	 * result before it is forwarded.
	 */
	public int doAuxiliaryDeviceOperations(WiSeMeshDevice newDevice, int operationType, WiSeAdvancedOperationCallback scheduleOperationCallback) {
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();

		int currentState = MyStateHandler.checkCurrentState();

		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);

			if (capabilityLevel == 2) {
				return readFirmwareVersion(newDevice, operationType, operationPacketCreator, scheduleOperationCallback);

			}else
			if (capabilityLevel == 1) {
				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				MyStateHandler.setState(2);
				return doAuxiliaryAdvancedOperationsInCentralMode(newDevice, operationType, operationPacketCreator, scheduleOperationCallback);
			}
			else
			{

				return 1011;
			}

		}
		else
		{
			// The current handler state and the active-device count are logged to show why the
			// request was refused.
			Logger.e(logTag6, "Operating  some device(s). Please wait some time..."+currentState+": No of active scan :"+activeScanCount);
			return 1001;
		}

	}

	

	/**
	 * Central-mode advanced read. It installs a wrapper callback in the advance-operation slot,
	 * then writes the typed packet over the current GATT connection or scans for the device first.
	 * The wrapper parses the reply for the given operationType, records it as the performed
	 * operation and forwards it to scheduleOperationCallback; failures are resent over the
	 * connection until retryCount2 reaches maxRetryCount.
	 */
	private int doAuxiliaryAdvancedOperationsInCentralMode(WiSeMeshDevice newDevice, int operationType,
			WiSeDeviceOperationPacketCreator operationPacketCreator, WiSeAdvancedOperationCallback scheduleOperationCallback) {

		device = newDevice;
		WiSeOperationData operationData = new WiSeOperationData();
		operationData.setDevice(newDevice);
		operationData.setOperationType(operationType);
		WiSeAdvancedOperationCallback wiseOperationCallbackForConnectableOperation = new WiSeAdvancedOperationCallback()
		{
			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{
				Logger.i(logTag6, "GOT PIR TIME STOP PACKET ||GOT PIR TIME STOP PACKET ||GOT PIR TIME STOP PACKET ||GOT PIR TIME STOP PACKET ||");
				// Only types 111, 121 and 120 are parsed; any other type is forwarded unchanged
				// apart from the performed-operation field.
				switch (operationType)
				{
					case 111: {
						byte[] data = wiSeAdvancedOperationResult.getDecryptedApplicationData();

						// version bytes are shown as hex digits and read back as decimal numbers
						char CONFIG_Parameter = (char) (data[5] & 0xff);
						char CONFIG_Parameter2 = (char) (data[6] & 0xff);
						char CONFIG_Parameter3 = (char) (data[7] & 0xff);
						int confP = (int) CONFIG_Parameter;
						int confP2 = (int) CONFIG_Parameter2;
						int confP3 = (int) CONFIG_Parameter3;
						String confParameter = String.format("%02X", confP);
						String confParameter2 = String.format("%02X", confP2);
						String confParameter3 = String.format("%02X", confP3);
						int confP_ = Integer.parseInt(confParameter);
						int confP2_ = Integer.parseInt(confParameter2);
						int confP3_ = Integer.parseInt(confParameter3);

						// Worked example: bytes 0x01, 0x02, 0x10 format as "01", "02", "10" and
						// parse to 1, 2, 10, giving "1.2.10". A byte such as 0x1A formats as "1A",
						// which Integer.parseInt rejects with NumberFormatException inside this
						// callback.
						wiSeAdvancedOperationResult.setSoftwareVersion(confP_+"."+confP2_+"."+confP3_);

					}
					break;
					case 121:
					{
						byte[] data = wiSeAdvancedOperationResult.getDecryptedApplicationData();
						// Types 121 and 120 keep a single byte of the decrypted data, at index 2
						// and index 6 respectively, through setPirOffTime.
						wiSeAdvancedOperationResult.setPirOffTime(data[2]);
					}
					break;
					case 120:
					{
						byte[] data = wiSeAdvancedOperationResult.getDecryptedApplicationData();
						wiSeAdvancedOperationResult.setPirOffTime(data[6]);
					}
					break;

				}
				// Set for every type, so the caller can tell which read this result answers.
				wiSeAdvancedOperationResult.setPerformedOperation(operationType);
				if (null != scheduleOperationCallback) {
					scheduleOperationCallback.onOperationSuccess(newDevice, wiSeAdvancedOperationResult, System.currentTimeMillis());
				}

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] scheduleOperationResult)
			{

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, long timStamp)
			{

				// Retries here always go to doConnectedOperationWriting with no rescan. After
				// maxRetryCount resends the wrapper is removed, retryCount2 is cleared for the
				// next operation, and the incoming error is passed on unchanged to the caller.
				if (retryCount2 < maxRetryCount)
				{
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					// The retry packet takes retryCount2 before it is incremented, so the first
					// resend carries index 0, the same index as the initial send.
					byte[] packet = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);
					doConnectedOperationWriting(packet, true, operationType);
					retryCount2++;
				}
				else
				{
					// The wrapper itself is passed as the subscriber to remove; the unchecked cast
					// to T is what the annotation on this method covers.
					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (scheduleOperationCallback != null) {

						scheduleOperationCallback.onOperationFailed(device, wiSeMeshError, timStamp);
					}

				}

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}
		};

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature;

				// A scanned node with the target's id uses the stored signature; any other node's
				// signature is requested from scheduleOperationCallback, which must then be
				// non-null.
				if (deviceId == newDevice.getDeviceId())
				{
					signature = newDevice.getSignature();
				}
				else
				{
					signature = scheduleOperationCallback.gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// The found-device path restarts the retry count, so each new connection starts
				// with the full retry budget.
				retryCount2 = 0;
				byte[] packet = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);

				doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, operationType);

			}

			@Override
			public void onScanComplete() {
				// The scan ended without a connectible match; error 902 goes to
				// scheduleOperationCallback, which must not be null here.
				WiSeMeshError error = new WiSeMeshError();
				error.setErrorCode(902);
				error.setErrorMessage("Unable to connect to device. Connectible device not found.");
				scheduleOperationCallback.onOperationFailed(device, error, System.currentTimeMillis());

			}

		};

		// Only the advance slot holds a handler for this path: the plain slot is cleared and the
		// configuration slot is left as it was.
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = wiseOperationCallbackForConnectableOperation;
		Logger.i(logTag6, "doAuxiliaryAdvancedOperationsInCentralMode"+" >>>"+newDevice.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				newDevice.getDeviceName());
		// With no connected GATT the scan decides how the operation starts; with one, the packet
		// is written at once. Either way only the status code is returned to the int-returning
		// caller.
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			WiSeMeshStatus wsStatus = startScanToFindConnectibleDevice(scanListener);

			return wsStatus.getStatusCode();

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{
				retryCount2 = 0;
				byte[] packet = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);
				WiSeMeshStatus ws = doConnectedOperationWriting(packet, true, operationType);
				return ws.getStatusCode();

			}
			else {
				// Returned only if the connection reads as null on this second check.
				return 105;
			}

		}

	}

	/**
	 * Requests device info from newDevice as operation 223 and returns an int: 1001 when busy,
	 * 1011 without BLE, 0 from the advertising path, or the status code of the connection path.
	 * The reply reaches subscriber as a success reported with 223 or as a failure code.
	 */
	public int getBridgeErrorStatus(WiSeMeshDevice newDevice, T subscriber)
	{
		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		int currentState = MyStateHandler.checkCurrentState();
		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;
			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);

			if (capabilityLevel == 2) {

				return operateDeviceWithAdvertising(operationPacketCreator, newDevice, subscriber);

			}else
			if (capabilityLevel == 1) {
				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				return operateDeviceWithSignature(newDevice, operationPacketCreator, subscriber);

			}
			else
			{

				return 1011;
			}

		}
		else
		{
			Logger.e(logTag6, "Operating  some device(s). Please wait some time..."+currentState+": No of active scan :"+activeScanCount);
			return 1001;
		}

	}

	/**
	 * Level 2 configuration without a linked device: doConfigurationOperation receives null in the
	 * linked-device position, whereas doAuxiliaryDeviceConfigurationThroughPeripheralMode passes
	 * the sensor there.
	 */
	private WiSeMeshStatus configureDevice(WiSeDeviceOperationPacketCreator operationPacketCreator, WiSeMeshDevice device, WiSeOperationData operationData, T subscriber)
	{

		return doConfigurationOperation(null, operationPacketCreator, device, operationData, subscriber);

	}

	/**
	 * Central-mode device operation. The reply handler goes into the plain connectable slot and
	 * the two other slots are cleared, so only this handler receives the result. The first packet
	 * comes from createOperationPacket; resends use createOperationPacketWithRetry with the
	 * incremented retryCount2, and only operations flagged withAck are retried at all.
	 */
	private WiSeMeshStatus operateDeviceInCentralMode(final WiSeOperationData operationData, final WiSeDeviceOperationPacketCreator operationPacketCreator, final T wiSeSubscriber)
	{

		device = operationData.getDevice();

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				// A matching id means the target itself was found. Otherwise the subscriber is
				// asked for the signature of the node that was found, and a subscriber of any
				// third type leaves the signature null.
				if (deviceId == operationData.getDevice().getDeviceId())
				{
					signature = operationData.getDevice().getSignature();
				}
				else
				{
					if (wiSeSubscriber instanceof WiSeOperationListener)
					{
						signature = ((WiSeOperationListener) wiSeSubscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
					}
					else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack)
					{
						signature = ((WiSeDeviceOperationCallBack) wiSeSubscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
					}

				}
				// Always the first-attempt packet, even when this scan was started by a failure
				// retry.
				byte[] packet = operationPacketCreator.createOperationPacket(operationData);

				// A missing signature ends this attempt with error 666, and no connection is
				// tried.
				if (signature == null) {

					if (wiSeSubscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(666);
						((WiSeOperationListener) wiSeSubscriber).onFailure(operationData.getDevice(), wiSeMeshError, operationData.getOperationType());
					}
					else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) wiSeSubscriber).onFailure(operationData.getDevice(), 666);
					}

					Logger.e(logTag6, "Invalid Signature");
				} else

				{
					doConnectibleOperation(bluetoothDevice.getAddress(), operationData.isWithAck(), packet, signature, operationData.getOperationType());
				}

			}

			@Override
			public void onScanComplete() {
				// The scan finished without a usable node; this is reported with 666, the same
				// code as a missing signature.
				if (wiSeSubscriber != null)
				{
					if (wiSeSubscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(666);
						((WiSeOperationListener) wiSeSubscriber).onFailure(operationData.getDevice(), wiSeMeshError, operationData.getOperationType());
					}
					else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) wiSeSubscriber).onFailure(operationData.getDevice(), 666);
					}

				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				// The subscriber's success carries the original operation type, not the value the
				// connection layer reported.
				if (wiSeSubscriber instanceof WiSeOperationListener) {
					((WiSeOperationListener) wiSeSubscriber).onSuccess(wiSeMeshDevice, operationData.getOperationType(), timStamp);
				}
				else if (wiSeSubscriber != null && wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) wiSeSubscriber).onSuccess(wiSeMeshDevice, timStamp);
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode) {

				// Operations without acknowledgement are never resent; their first reported
				// failure goes straight to the 555 branch.
				if (retryCount2 < maxRetryCount && operationData.isWithAck()) {
					// A null device from the connection layer falls back to the operation's own
					// device, so the sequence number can still be read.
					if (wiSeMeshDevice == null) {
						wiSeMeshDevice = operationData.getDevice();
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					// The operation data is pointed at the device that failed, so the retry packet
					// is built for it.
					operationData.setDevice(device);

					// Incremented before the packet is built, so the first resend carries retry
					// index 1.
					retryCount2++;
					// A lost connection leads to a fresh scan, and the found-device path then
					// sends the first-attempt packet again.
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							byte[] packet = operationPacketCreator.createOperationPacketWithRetry(operationData, retryCount2);
							doConnectedOperationWriting(packet, operationData.isWithAck(), operationData.getOperationType());

						}
						else
						{
							if (wiSeSubscriber != null)
							{
								if (wiSeSubscriber instanceof WiSeOperationListener) {
									WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
									wiSeMeshError1.setErrorCode(105);
									((WiSeOperationListener) wiSeSubscriber).onFailure(device, wiSeMeshError1, operationData.getOperationType());
								}
								else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) wiSeSubscriber).onFailure(device, 105);
								}

							}

						}

					}

				}
				else
				{

					// Retries exhausted: the wrapper listener is removed, the counter is reset for
					// the next operation, and 555 is sent to the subscriber.
					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (wiSeSubscriber != null) {

						if (wiSeSubscriber instanceof WiSeOperationListener) {
							WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
							wiSeMeshError1.setErrorCode(555);
							((WiSeOperationListener) wiSeSubscriber).onFailure(device, wiSeMeshError1, operationData.getOperationType());
						}
						else if (wiSeSubscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) wiSeSubscriber).onFailure(device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId) {

				return new byte[0];
			}

		};
		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+operationData.getDevice().getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				operationData.getDevice().getDeviceName());
		// Reset before the first send, so retries left over from an earlier operation on this
		// instance do not shorten this one.
		retryCount2 = 0;
		WiSeMeshStatus wiseMeshStatus;
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			wiseMeshStatus = startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{
				// A live connection means no scan is needed and the first-attempt packet is
				// written directly.
				byte[] packet = operationPacketCreator.createOperationPacket(operationData);
				wiseMeshStatus = doConnectedOperationWriting(packet, operationData.isWithAck(), operationData.getOperationType());

			}
			else
			{
				wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Error");

			}

		}
		return wiseMeshStatus;

	}

	/**
	 * Central-mode epoch-time schedule. Each success triggers another write until the counter
	 * passes 1, so the caller hears of success only after three replies. Resends build
	 * createEpochTimePacket with the current retryCount2, and only schedules flagged withAck are
	 * retried.
	 */
	private WiSeMeshStatus scheduleAuxiliaryOperationInCentralMode(final SceneScheduleData scheduleData, final WiSeDeviceOperationPacketCreator operationPacketCreator, final WiSeAdvancedOperationCallback taskCallBack)
	{

		device = scheduleData.getWiSeMeshDevice();

		// One-element array so the anonymous handler below can change it; it starts at 0 on every
		// call of this method.
		int count[] = { 0 };
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == scheduleData.getWiSeMeshDevice().getDeviceId()) {

					signature = scheduleData.getWiSeMeshDevice().getSignature();
				}
				else {
					signature = taskCallBack.gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// Uses retryCount2 as it stands, so a rescan after a failure sends the packet with
				// that retry's index.
				byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);

				if (signature == null) {
					WiSeMeshError wiSeMeshError = new WiSeMeshError();
					wiSeMeshError.setErrorCode(666);
					wiSeMeshError.setErrorMessage("Invalid Signature");
					taskCallBack.onOperationFailed(scheduleData.getWiSeMeshDevice(), wiSeMeshError, System.currentTimeMillis());

					Logger.e(logTag6, "Invalid Signature");
				} else {

					// The schedule's retry-count value is passed where other paths pass an
					// operation type.
					doConnectibleOperation(bluetoothDevice.getAddress(), scheduleData.isWithAck(), packet, signature, scheduleData.getRetryCount());

				}

			}

			@Override
			public void onScanComplete() {
				if (taskCallBack != null)
				{
					WiSeMeshError wiSeMeshError = new WiSeMeshError();
					wiSeMeshError.setErrorCode(902);
					wiSeMeshError.setErrorMessage("Unable to connect to device. Connectible device not found.");
					taskCallBack.onOperationFailed(scheduleData.getWiSeMeshDevice(), wiSeMeshError, System.currentTimeMillis());

				}

			}

		};

		WiSeAdvancedOperationCallback wiSeAdvancedOperationCallback = new WiSeAdvancedOperationCallback() {
			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult scheduleOperationResult, long timStamp) {

				// Trace: the first reply sees count 0, raises it to 1 and writes again; the second
				// sees 1, raises it to 2 and writes a third time; the third sees count[0] > 1 and
				// is forwarded to taskCallBack.
				if (count[0] > 1)
				{

					if (null != taskCallBack) {
						taskCallBack.onOperationSuccess(wiSeMeshDevice, scheduleOperationResult, timStamp);
					}

				}
				else
				{
					count[0]++;
					// Each follow-up write starts with a fresh retry budget.
					retryCount2 = 0;
					byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);

					doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

				}

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] scheduleOperationResult)
			{

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, long timStamp)
			{

				// Schedules without acknowledgement are not resent; their first failure is
				// reported as 555.
				if (retryCount2 < maxRetryCount && scheduleData.isWithAck()) {
					if (wiSeMeshDevice == null) {
						wiSeMeshDevice = scheduleData.getWiSeMeshDevice();
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					scheduleData.setWiSeMeshDevice(device);
					// Incremented before the retry packet is built, so the first resend carries
					// index 1.
					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);
							doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

						}
						else
						{
							if (taskCallBack != null) {
								WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
								wiSeMeshError1.setErrorCode(105);
								wiSeMeshError1.setErrorMessage("Fatal Error");
								taskCallBack.onOperationFailed(scheduleData.getWiSeMeshDevice(), wiSeMeshError1, System.currentTimeMillis());

							}

						}

					}

				}
				else
				{

					// Exhausted retries report 555 with a scan time-out message, after removing
					// the wrapper and resetting the counter.
					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (null != taskCallBack) {
						WiSeMeshError wiseMeshError = new WiSeMeshError();
						wiseMeshError.setErrorCode(555);
						wiseMeshError.setErrorMessage("Device status scan time out.");
						taskCallBack.onOperationFailed(scheduleData.getWiSeMeshDevice(), wiseMeshError, System.currentTimeMillis());

					}

				}

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};
		// The wrapper is the only installed handler: the plain and configuration slots are cleared
		// before the first send.
		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = wiSeAdvancedOperationCallback;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				scheduleData.getWiSeMeshDevice().getDeviceName());

		// The first packet uses retryCount2 as it stands; this method does not reset it before
		// sending.
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{

				byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);
				return doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

			}
			else
			{
				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Unknown error");
				return wiseMeshStatus;
			}

		}

	}

	/**
	 * Central-mode schedule read that may take two replies. Results go into a two-slot array. With
	 * acknowledgement the wrapper below collects them; without it the caller's callback is
	 * installed directly and receives each reply as it arrives.
	 */
	private WiSeMeshStatus readScheduleAuxiliaryOperationInCentralMode(final SceneScheduleData scheduleData, final WiSeDeviceOperationPacketCreator operationPacketCreator, final WiSeAdvancedOperationCallback taskCallBack)
	{

		// Slot 0 holds the first reply and slot 1 the second; slot 1 stays null when no second
		// read is made.
		final WiSeAdvancedOperationResult scheduleOperationResults[] = new WiSeAdvancedOperationResult[2];
		device = scheduleData.getWiSeMeshDevice();

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == scheduleData.getWiSeMeshDevice().getDeviceId()) {

					signature = scheduleData.getWiSeMeshDevice().getSignature();
				}
				else {
					signature = taskCallBack.gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);

				if (signature == null) {
					WiSeMeshError wiSeMeshError = new WiSeMeshError();
					wiSeMeshError.setErrorCode(666);
					wiSeMeshError.setErrorMessage("Invalid Signature");
					// Failures here name the device field rather than the schedule's own device.
					taskCallBack.onOperationFailed(device, wiSeMeshError, System.currentTimeMillis());

					Logger.e(logTag6, "Invalid Signature");
				} else {

					doConnectibleOperation(bluetoothDevice.getAddress(), scheduleData.isWithAck(), packet, signature, scheduleData.getRetryCount());

				}

			}

			@Override
			public void onScanComplete() {
				if (taskCallBack != null)
				{
					WiSeMeshError wiSeMeshError = new WiSeMeshError();
					wiSeMeshError.setErrorCode(902);
					wiSeMeshError.setErrorMessage("Unable to connect to device. Connectible device not found.");
					taskCallBack.onOperationFailed(device, wiSeMeshError, System.currentTimeMillis());

				}

			}

		};

		WiSeAdvancedOperationCallback advancedOperationCallback = new WiSeAdvancedOperationCallback() {
			// Index of the next slot to fill; it becomes 1 after the first reply and stays there.
			int i = 0;

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult scheduleOperationResult, long timStamp)
			{
				Logger.e(logTag6, ByteUtility.bytesToHex(scheduleOperationResult.getDecryptedApplicationData()));
				scheduleOperationResults[i] = scheduleOperationResult;
				// Second reply: both slots are filled and the whole array is reported. Any later
				// reply overwrites slot 1 and is reported again, since i no longer moves.
				if (i >= 1) {
					Logger.i(logTag6, "GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||");
					if (null != taskCallBack) {
						taskCallBack.onOperationSuccess(wiSeMeshDevice, scheduleOperationResults);
					}

				}
				else
				{
					Logger.i(logTag6, "GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||");
					i++;
					retryCount2 = 0;
					// When the first byte of the first reply is 27, a second read follows: the
					// schedule sequence number goes up by one and another epoch-time packet is
					// written. Any other first byte reports the array at once, with slot 1 still
					// null.
					if (scheduleOperationResult.getDecryptedApplicationData()[0] == 27)
					{
						scheduleData.setSequenceNumber(scheduleData.getSequenceNumber() + 1);
						byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);

						doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

						// Incremented after the write, so this follow-up carries index 0 and its
						// first failure retry carries index 1.
						retryCount2++;

					}
					else
					{
						Logger.e(logTag6, "no schedule exists in the specified index.");
						if (null != taskCallBack) {
							taskCallBack.onOperationSuccess(wiSeMeshDevice, scheduleOperationResults);
						}

					}

				}

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] scheduleOperationResult)
			{

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, long timStamp)
			{

				// Failures resend over the connection directly with no rescan, building the packet
				// with retryCount2 before incrementing it.
				if (retryCount2 < maxRetryCount && scheduleData.getIsWithAck()) {

					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					scheduleData.setWiSeMeshDevice(device);
					byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);

					doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

					retryCount2++;

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (null != taskCallBack) {
						taskCallBack.onOperationFailed(device, wiSeMeshError, System.currentTimeMillis());

					}

				}

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		// With acknowledgement the collecting wrapper receives replies; without it the caller's
		// callback is put in the slot directly, so it sees raw single replies.
		if (scheduleData.isWithAck()) {
			CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = advancedOperationCallback;
		}
		else {
			CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = taskCallBack;
		}

		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{

				byte[] packet = operationPacketCreator.createEpochTimePacket(scheduleData, retryCount2);
				return doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

			}
			else
			{
				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Unknown error");
				return wiseMeshStatus;
			}

		}

	}

	/**
	 * Central-mode scheduled packet sequence. createScheduledPacket gets count[0] as the part
	 * index, so three writes go out with index 0, 1 and 2, each started by the success of the one
	 * before, and only the reply to the third is forwarded. Exhausted retries report 105 "Fatal
	 * Error" to the caller, rather than the 555 of the epoch-time path.
	 */
	private WiSeMeshStatus scheduleDeviceInCentralMode(final SceneScheduleData scheduleData, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final WiSeAdvancedOperationCallback wiSeAdvancedOperationCallback)
	{

		device = scheduleData.getWiSeMeshDevice();
		int count[] = { 0 };

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == scheduleData.getWiSeMeshDevice().getDeviceId()) {

					signature = scheduleData.getWiSeMeshDevice().getSignature();
				}
				else {
					signature = wiSeAdvancedOperationCallback.gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// A rescan after a failure resends the part the sequence had reached, because
				// count[0] is used as it stands.
				byte[] packet = operationPacketCreator.createScheduledPacket(scheduleData, retryCount2, count[0]);

				if (signature == null) {
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(666);
					error.setErrorMessage("Invalid Signature");
					wiSeAdvancedOperationCallback.onOperationFailed(scheduleData.getWiSeMeshDevice(), error, System.currentTimeMillis());

					Logger.e(logTag6, "Invalid Signature");
				} else {

					doConnectibleOperation(bluetoothDevice.getAddress(), scheduleData.isWithAck(), packet, signature, scheduleData.getRetryCount());

				}

			}

			@Override
			public void onScanComplete() {
				if (wiSeAdvancedOperationCallback != null)
				{
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(902);
					error.setErrorMessage("Unable to connect to device. Connectible device not found.");
					wiSeAdvancedOperationCallback.onOperationFailed(scheduleData.getWiSeMeshDevice(), error, System.currentTimeMillis());

				}

			}

		};

		WiSeAdvancedOperationCallback advancedOperationCallback = new WiSeAdvancedOperationCallback() {
			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult scheduleOperationResult, long timStamp)
			{

				if (count[0] > 1)
				{

					if (null != wiSeAdvancedOperationCallback) {
						wiSeAdvancedOperationCallback.onOperationSuccess(wiSeMeshDevice, scheduleOperationResult, timStamp);
					}

				}
				else
				{
					// Example: the replies to parts 0 and 1 raise the counter to 1 and then 2 and
					// send those parts; the reply to part 2 finds count[0] > 1 and is forwarded.
					count[0]++;
					retryCount2 = 0;
					byte[] packet = operationPacketCreator.createScheduledPacket(scheduleData, retryCount2, count[0]);

					doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

				}

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] scheduleOperationResult)
			{

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, long timStamp)
			{

				// Only acknowledged schedules are retried; the others go straight to the exhausted
				// branch.
				if (retryCount2 < maxRetryCount && scheduleData.isWithAck()) {
					if (wiSeMeshDevice == null) {
						wiSeMeshDevice = scheduleData.getWiSeMeshDevice();
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					scheduleData.setWiSeMeshDevice(device);
					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							// Same part index as the failed write, with the incremented retry
							// index.
							byte[] packet = operationPacketCreator.createScheduledPacket(scheduleData, retryCount2, count[0]);
							doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());

						}
						else
						{
							if (wiSeAdvancedOperationCallback != null) {
								WiSeMeshError error = new WiSeMeshError();
								error.setErrorCode(105);
								error.setErrorMessage("Fatal Error");
								wiSeAdvancedOperationCallback.onOperationFailed(scheduleData.getWiSeMeshDevice(), error, System.currentTimeMillis());

							}

						}

					}

				}
				else
				{

					// After exhausted retries the caller gets 105 "Fatal Error", the same code as
					// a lost connection.
					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (null != wiSeAdvancedOperationCallback) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(105);
						error.setErrorMessage("Fatal Error");
						wiSeAdvancedOperationCallback.onOperationFailed(scheduleData.getWiSeMeshDevice(), error, System.currentTimeMillis());

					}

				}

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// The wrapper is the only installed handler for this schedule.
		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = null;

		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = advancedOperationCallback;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				scheduleData.getWiSeMeshDevice().getDeviceName());

		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{

				// count[0] is 0 here on every call, so the direct write always sends part 0.
				byte[] packet = operationPacketCreator.createScheduledPacket(scheduleData, retryCount2, count[0]);

				return doConnectedOperationWriting(packet, scheduleData.isWithAck(), scheduleData.getRetryCount());
			}
			else
			{
				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Unknown error");
				return wiseMeshStatus;
			}

		}

	}

	/**
	 * Central-mode device-info request, operation 223. The first packet comes from
	 * createDeviceInfoPacket and resends from createDeviceInfoPacketWithRetry with the incremented
	 * counter; retries do not depend on an acknowledgement flag. Returns the int status code of
	 * the scan or of the first write.
	 */
	private int operateDeviceWithSignature(final WiSeMeshDevice device, final WiSeDeviceOperationPacketCreator operationPacketCreator, final T subscriber)
	{
		this.device = device;
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == device.getDeviceId())
				{

					signature = device.getSignature();
				}
				else
				{
					// Needs a WiSeDeviceOperationCallBack subscriber when another node is found;
					// any other subscriber type makes this cast throw ClassCastException.
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				byte[] packet = operationPacketCreator.createDeviceInfoPacket(device);

				if (signature == null) {
					// With a null signature a WiSeOperationListener is told through its
					// two-argument onFailure with 666.
					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onFailure(device, 666);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
					}

					Logger.e(logTag6, "Invalid Signature");
				} else {

					// Connectible writes are sent with acknowledgement on and labelled 223.
					doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, 223);
				}

			}

			@Override
			public void onScanComplete() {
				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onFailure(device, 666);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
					}
				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 223, timStamp);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				if (retryCount2 < maxRetryCount) {
					if (wiSeMeshDevice == null) {
						wiSeMeshDevice = device;
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					// The outer field is named explicitly because the parameter called device
					// hides it inside this method.
					WiSeDeviceOperator.this.device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							// Built for the device parameter, not for the device the failure
							// reported.
							byte[] packet = operationPacketCreator.createDeviceInfoPacketWithRetry(device, retryCount2);
							doConnectedOperationWriting(packet, true, 223);

						}
						else
						{
							if (subscriber != null)
							{
								// On a lost connection a WiSeOperationListener receives the
								// incoming error object, while a WiSeDeviceOperationCallBack
								// receives code 105.
								if (subscriber instanceof WiSeOperationListener) {
									((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, wiSeMeshError, 223);
								}
								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 105);
								}

							}

						}

					}

				}
				else
				{

					// Exhausted retries remove the wrapper, reset the counter and report 555
					// labelled 223.
					removeSubscriberAfterOperationFailure(WiSeDeviceOperator.this.device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, error, 223);
						}
						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;

		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+this.device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				device.getDeviceName());
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			// Only the status code of the scan start is returned.
			return startScanToFindConnectibleDevice(scanListener).getStatusCode();

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{
				byte[] packet = operationPacketCreator.createDeviceInfoPacket(device);
				return doConnectedOperationWriting(packet, true, 223).getStatusCode();

			}
			else
			{

				return 105;

			}

		}

	}

	/**
	 * Central-mode group change labelled 300. The whole group list goes into one packet with part
	 * index 0; splitting into four-group packets happens only in the peripheral path. On success a
	 * WiSeAdvancedOperationCallback subscriber gets a result holding the group list, with
	 * configurationParameter as the performed operation.
	 */
	private WiSeMeshStatus doGroupChangeInCentralMode(final WiSeMeshDevice device, final ArrayList<WiSeMeshGroup> wiSeGroupList, final WiSeMeshGroup oldGroup,
			final WiSeDeviceOperationPacketCreator operationPacketCreator, final int configurationParameter, final T subscriber)
	{

		this.device = device;

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == device.getDeviceId())
				{

					signature = device.getSignature();
				}
				else
				{
					// Any of the two signature-capable types may answer for another node; a
					// WiSeOperationListener leaves the signature null.
					if (subscriber instanceof WiSeDeviceOperationCallBack)
					{
						signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
					}
					else if (subscriber instanceof WiSeAdvancedOperationCallback)
					{
						signature = ((WiSeAdvancedOperationCallback) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
					}

				}
				// createGroupPacket takes the configuration value before the groups; the retry
				// form below takes it after the list.
				byte[] packet = operationPacketCreator.createGroupPacket(device, configurationParameter, oldGroup, wiSeGroupList, 0);

				if (signature == null) {

					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(666);
						((WiSeOperationListener) subscriber).onFailure(device, error, 300);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
					}
					else if (subscriber instanceof WiSeAdvancedOperationCallback) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(666);
						((WiSeAdvancedOperationCallback) subscriber).onOperationFailed(device, error, System.currentTimeMillis());
					}

					Logger.e(logTag6, "Invalid Signature");
				} else {

					doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, 300);

				}

			}

			@Override
			public void onScanComplete() {

				if (subscriber != null) {

					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(666);
						((WiSeOperationListener) subscriber).onFailure(device, error, 300);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
					}
					else if (subscriber instanceof WiSeAdvancedOperationCallback) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(666);
						((WiSeAdvancedOperationCallback) subscriber).onOperationFailed(device, error, System.currentTimeMillis());
					}
				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				// A WiSeOperationListener receives the value the connection layer reported, unlike
				// the device-operation path, which substitutes its own type.
				if (subscriber instanceof WiSeOperationListener) {
					((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, i, timStamp);
				}
				else if (subscriber != null && subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
				}
				else if (subscriber instanceof WiSeAdvancedOperationCallback)
				{
					WiSeAdvancedOperationResult scheduleOperationResult = new WiSeAdvancedOperationResult(mContext, wiSeMeshDevice);
					if (wiSeGroupList != null && wiSeGroupList.size() >= 0)
					{
						scheduleOperationResult.setGroupList(wiSeGroupList);
						scheduleOperationResult.setPerformedOperation(configurationParameter);
					}
					((WiSeAdvancedOperationCallback) subscriber).onOperationSuccess(wiSeMeshDevice, scheduleOperationResult, timStamp);

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				// Retries here do not depend on an acknowledgement flag.
				if (retryCount2 < maxRetryCount)
				{
					if (wiSeMeshDevice == null)
					{
						wiSeMeshDevice = device;
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					WiSeDeviceOperator.this.device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							// The part index stays 0 on retries, since this path sends one packet.
							byte[] packet = operationPacketCreator.createGroupPacketWithRetry(device, oldGroup, wiSeGroupList, configurationParameter, retryCount2, 0);
							doConnectedOperationWriting(packet, true, 300);

						}
						else
						{

							// A WiSeAdvancedOperationCallback subscriber gets no call here or
							// after exhausted retries; only the two listener types are told.
							if (subscriber != null) {

								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
									wiSeMeshError1.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, wiSeMeshError1, 300);
								}

								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 105);
								}

							}

						}

					}

				}
				else
				{

					removeSubscriberAfterOperationFailure(WiSeDeviceOperator.this.device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, error, 300);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;

		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+this.device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				device.getDeviceName());
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{
				byte[] packet = operationPacketCreator.createGroupPacket(device, configurationParameter, oldGroup, wiSeGroupList, 0);
				return doConnectedOperationWriting(packet, true, 300);

			}
			else
			{

				WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
				WiSeMeshStatus.setStatusCode(105);
				WiSeMeshStatus.setStatusMessage("Fatal Error");
				return WiSeMeshStatus;

			}

		}

	}

	/**
	 * Public central-mode send of caller-supplied bytes wrapped by createRawPacket; it does no
	 * busy or capability check of its own. The found-device path labels the connection with 0,
	 * while direct and retried writes use 612. A scan that finds nothing reports 502.
	 */
	public WiSeMeshStatus sendCustomDataThroughCentralMode(final WiSeMeshDevice device, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final byte[] customData, final T subscriber)
	{

		this.device = device;

		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == device.getDeviceId())
				{

					signature = device.getSignature();
				}
				else
				{
					// Needs a WiSeDeviceOperationCallBack subscriber when another node is found;
					// other types make this cast throw.
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// Built from the device field, which is set above and may be replaced by a failure
				// handler before a rescan.
				byte[] packet = operationPacketCreator.createRawPacket(WiSeDeviceOperator.this.device, customData);

				if (signature == null)
				{

					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(666);
						((WiSeOperationListener) subscriber).onFailure(device, error, 0);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
					}

					Logger.e(logTag6, "Invalid Signature");
				} else

				{

					doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, 0);

				}

			}

			@Override
			public void onScanComplete() {

				if (subscriber instanceof WiSeOperationListener) {
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(502);
					((WiSeOperationListener) subscriber).onFailure(device, error, 0);
				}

				else if (subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 502);
				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber instanceof WiSeOperationListener) {
					((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, i, timStamp);
				}
				else if (subscriber != null && subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				// Retries here do not depend on an acknowledgement flag; each one rebuilds the raw
				// packet with the new retry index.
				if (retryCount2 < maxRetryCount)
				{
					if (wiSeMeshDevice == null)
					{
						wiSeMeshDevice = device;
					}
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					WiSeDeviceOperator.this.device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							// Uses the device field, updated just above to the device the failure
							// named.
							byte[] packet = operationPacketCreator.createRawPacketWithRetry(WiSeDeviceOperator.this.device, customData, retryCount2);
							doConnectedOperationWriting(packet, true, 612);

						}
						else
						{
							if (subscriber != null) {

								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError error = new WiSeMeshError();
									error.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, error, 612);
								}

								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 105);
								}
							}

						}

					}

				}
				else
				{

					// Exhausted retries remove the wrapper, reset the counter and report 555
					// labelled 612.
					removeSubscriberAfterOperationFailure(WiSeDeviceOperator.this.device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, error, 612);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 555);
						}
					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;

		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+this.device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				device.getDeviceName());
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{
			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{
				byte[] packet = operationPacketCreator.createRawPacket(this.device, customData);
				return doConnectedOperationWriting(packet, true, 612);

			}
			else
			{

				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Error");
				return wiseMeshStatus;

			}

		}

	}

	/**
	 * Peripheral group change labelled 300, split into packets of at most four groups. retryCount,
	 * a field of the handler, is the packet part index: 0 for the first four groups, 1 for the
	 * rest. retryCount2 counts resends, and the caller always gets 0 back.
	 */
	private int doGroupChangeThroughPeripheralMode(final WiSeMeshDevice device, final ArrayList<WiSeMeshGroup> groupList, final WiSeMeshGroup oldGroup,
			final WiSeDeviceOperationPacketCreator operationPacketCreator, final int operationType, final T subscriber)
	{

		// The clone lets the handler clear its own list after the second packet without touching
		// the caller's groupList, which is later put into the success result.
		final ArrayList<WiSeMeshGroup> newGroupList = (ArrayList<WiSeMeshGroup>) groupList.clone();

		WiSeOperationListener scanListener = new WiSeOperationListener() {

			int retryCount = 0;

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null)
				{

					// With four or fewer groups left, the two plain listener types are told at
					// once, with 300.
					if (subscriber instanceof WiSeOperationListener && newGroupList.size() <= 4) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 300, timStamp);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack && newGroupList.size() <= 4) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
					else if (subscriber instanceof WiSeAdvancedOperationCallback || newGroupList.size() > 4)
					{

						// Reached by an advanced callback, or by any subscriber while the list
						// still holds more than four groups. Example with six groups: the first
						// success builds part 1 from groups 4 and 5, advertises it with this same
						// handler and clears the list; the next success sees size 0, so a plain
						// listener is told with 300 and an advanced callback gets a result with
						// all six original groups.
						List<WiSeMeshGroup> remainingGroupList = new ArrayList<>();

						// a packet carries at most four groups; the rest go out in a follow-up packet
						if (newGroupList != null && newGroupList.size() > 4) {
							remainingGroupList = newGroupList.subList(4, newGroupList.size());
							// Part 1 is now in effect for packet building and for any retry of the
							// second packet.
							retryCount++;
							byte[] packet = operationPacketCreator.createGroupPacket(wiSeMeshDevice, operationType, oldGroup, remainingGroupList, retryCount);

							advertiseGroupChange(WiSeDeviceOperator.this.device, packet, newGroupList, subscriber, this);
							// The second packet is already built, so clearing the clone here only
							// marks that no more parts remain.
							newGroupList.clear();

						}
						else
						{
							WiSeAdvancedOperationResult scheduleOperationResult = new WiSeAdvancedOperationResult(mContext, wiSeMeshDevice);
							if (groupList != null && groupList.size() >= 0) {
								scheduleOperationResult.setGroupList(groupList);
								scheduleOperationResult.setPerformedOperation(operationType);
							}
							((WiSeAdvancedOperationCallback) subscriber).onOperationSuccess(wiSeMeshDevice, scheduleOperationResult, timStamp);

						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode) {
				// Resends pick groups from the caller's list: a part 1 retry sends groups from
				// index 4 on, while a part 0 retry sends the first four, or the whole list when it
				// has four or fewer. The packet takes retryCount2 before it is incremented, so the
				// first resend carries 0.
				if (retryCount2 < maxRetryCount)
				{
					WiSeDeviceOperator.this.device = wiSeMeshDevice;
					List<WiSeMeshGroup> groupList1 = groupList;
					if (retryCount > 0) {
						groupList1 = groupList.subList(4, groupList.size());
					}
					else if (groupList.size() > 4) {
						groupList1 = groupList.subList(0, 4);
					}
					byte[] packetData = operationPacketCreator.createGroupPacketWithRetry(wiSeMeshDevice, oldGroup, groupList1, operationType, retryCount2, retryCount);
					bleAdvUtility.startAdvertise(packetData);
					retryCount2++;

				}
				else
				{
					// Exhausted retries report 555; only the advanced callback also gets a scan
					// time-out message.
					retryCount2 = 0;
					removeSubscriberAfterOperationFailure(WiSeDeviceOperator.this.device, (T) this);
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(WiSeDeviceOperator.this.device, error, 300);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device, 555);
						}
						else if (subscriber instanceof WiSeAdvancedOperationCallback)
						{
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							error.setErrorMessage("Device status scan time out.");
							((WiSeAdvancedOperationCallback) subscriber).onOperationFailed(WiSeDeviceOperator.this.device, error, System.currentTimeMillis());
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// The advertising utility is created once and reused by later peripheral operations on
		// this instance.
		if (bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}
		this.device = device;

		// The first packet carries at most the first four groups; for example, six groups give
		// groups 0 to 3 here with part index 0.
		List<WiSeMeshGroup> groupList1 = newGroupList;
		if (newGroupList.size() > 4) {
			groupList1 = newGroupList.subList(0, 4);
		}

		byte[] packet = operationPacketCreator.createGroupPacket(device, operationType, oldGroup, groupList1, 0);

		advertiseGroupChange(this.device, packet, newGroupList, subscriber, scanListener);

		return 0;

	}

	/**
	 * Advertises one group packet. Once advertising starts, it is stopped after 100 ms, and 5 ms
	 * later a status scan for operation 300 starts with the given listener.
	 */
	private void advertiseGroupChange(final WiSeMeshDevice device, byte[] packetToAdvertise, final ArrayList<WiSeMeshGroup> groupList, final T subscriber,
			final WiSeOperationListener scanListener)
	{

		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);

				// Kept so the stop task can hand this same callback to the utility's stop call.
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;
				TimerTask scanTimerTask = new TimerTask() {

					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{

						// With no subscriber there is nobody to report to, so a removal is made
						// instead of a scan and the marker goes to 5.
						if (subscriber != null)
						{
							mScanManger.scanForOperationStatus(WiSeDeviceOperator.this.device, scanListener, 300);
							oprationState = 4;
						}
						else
						{

							removeSubscriberAfterOperationFailure(WiSeDeviceOperator.this.device, (T) this);
							Logger.e(logTag6, "GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP " +
									"CHANGE " +
									"FAILED BCZ CALL BACK IS NULL||");
							oprationState = 5;
						}

					}
				};
				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();

						// The scan task is scheduled 5 ms after the stop call.
						new Timer().schedule(scanTimerTask, 5);

					}
				};

				// 100 ms of advertising for group packets, fixed and independent of
				// advertisingInterval2.
				new Timer().schedule(stopTask, 100);

			}

			@Override
			public void onStartFailure(int errorCode)
			{
				// Advertising could not start: the platform error code goes straight to the
				// subscriber, and a WiSeAdvancedOperationCallback gets no call here.
				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener)
					{

						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(errorCode);
						((WiSeOperationListener) subscriber).onFailure(device, error, 300);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(WiSeDeviceOperator.this.device,

								errorCode);
					}

				}
				super.onStartFailure(errorCode);
			}

		};
		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		// Any running advertisement is stopped before the new packet starts under the new
		// callback.
		bleAdvUtility.stopAdvertise();
		// Reset on every call, so the second packet of a split change gets its own retry budget.
		retryCount2 = 0;
		bleAdvUtility.startAdvertise(packetToAdvertise);

	}

	/**
	 * Central-mode linked configuration: createLinkedOperationPacket combines linkedDevice and
	 * auxiliaryDevice with the operation data. The reply handler is assigned to the plain slot
	 * directly. Exhausted retries and a lost connection both report 105, and an empty scan reports
	 * 502.
	 */
	private WiSeMeshStatus doAuxiliaryDeviceConfigurationOperationsInCentralMode(final WiSeMeshDevice linkedDevice, final WiSeMeshDevice auxiliaryDevice, final WiSeOperationData operationData,
			final WiSeDeviceOperationPacketCreator operationPacketCreator, final T subscriber) {

		device = auxiliaryDevice;
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == auxiliaryDevice.getDeviceId())
				{
					signature = auxiliaryDevice.getSignature();
				}
				else
				{
					// Needs a WiSeDeviceOperationCallBack subscriber when another node is found.
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
				}

				byte[] packet = operationPacketCreator.createLinkedOperationPacket(linkedDevice, auxiliaryDevice, operationData);

				// The signature from either source goes straight to doConnectibleOperation; this
				// path has no null-signature branch.
				doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, operationData.getOperationType());

			}

			@Override
			public void onScanComplete() {

				if (subscriber != null) {

					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(502);
						((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError, operationData.getOperationType());
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 502);
					}

				}

			}

		};

		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp)
			{

				if (subscriber instanceof WiSeOperationListener) {
					((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, operationData.getOperationType(), timStamp);
				}
				else if (subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				if (retryCount2 < maxRetryCount)
				{

					// Retry packets are built from the linkedDevice and auxiliaryDevice
					// parameters; the device the failure reports only updates the device field.
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null) {

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							byte[] packet = operationPacketCreator.createLinkedOperationPacketWithRetry(linkedDevice, auxiliaryDevice, operationData, retryCount2);
							doConnectedOperationWriting(packet, true, operationData.getOperationType());

						}
						else
						{

							if (subscriber != null)
							{

								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
									wiSeMeshError1.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, operationData.getOperationType());
								}
								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 105);
								}

							}

						}

					}

				}
				else
				{

					// After exhausted retries the code is 105, the same as a lost connection, not
					// the 555 used by most other paths.
					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
							wiSeMeshError1.setErrorCode(105);
							((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, operationData.getOperationType());
						}
						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 105);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				auxiliaryDevice.getDeviceName());
		// Reset before the first send so this configuration starts with the full retry budget.
		retryCount2 = 0;
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{

				byte[] packet = operationPacketCreator.createLinkedOperationPacket(linkedDevice, auxiliaryDevice, operationData);
				return doConnectedOperationWriting(packet, true, operationData.getOperationType());

			}
			else
			{

				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Erroe");
				return wiseMeshStatus;

			}

		}

	}

	/**
	 * Central-mode typed operation. The operation data carries the fixed type 16843169, while the
	 * requested operationType is passed separately to the packet creator. The first and
	 * found-device writes are labelled with operationType, and resends with 16843169. Empty scans
	 * report 666 and exhausted retries 555.
	 */
	private WiSeMeshStatus doAuxiliaryDeviceOperationsThroughCentralMode(final WiSeDeviceOperationPacketCreator operationPacketCreator, final WiSeMeshDevice newDevice,
			final int operationType, final T subscriber) {

		device = newDevice;
		WiSeOperationData operationData = new WiSeOperationData();
		operationData.setDevice(newDevice);
		operationData.setOperationType(16843169);
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == newDevice.getDeviceId())
				{
					signature = newDevice.getSignature();
				}
				else
				{
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);
				}

				// The packet creator receives the requested type separately from the type stored
				// in the operation data.
				byte[] packet = operationPacketCreator.createTypedOperationPacket(operationData, operationType);
				doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, operationType);

			}

			@Override
			public void onScanComplete() {

				if (subscriber instanceof WiSeOperationListener) {
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(666);
					((WiSeOperationListener) subscriber).onFailure(device, error, operationType);

				}
				else if (subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 666);
				}

			}

		};

		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp)
			{

				if (subscriber instanceof WiSeOperationListener) {

					((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, operationType, timStamp);
				}
				else if (subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode) {

				if (retryCount2 < maxRetryCount)
				{
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);
					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							// Resends use createOperationPacketForType with the incremented
							// retryCount2.
							byte[] packet = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);
							doConnectedOperationWriting(packet, true, 16843169);

						}
						else
						{

							if (subscriber != null)
							{

								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
									wiSeMeshError1.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, 16843169);
								}
								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 105);
								}

							}

						}

					}

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
							wiSeMeshError1.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, operationType);
						}
						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// Only the advance slot is cleared here; the plain slot was assigned above, and the
		// configuration slot is left unchanged.
		CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION = null;
		Logger.i(logTag6, "doAuxiliaryDeviceOperationsThroughCentralMode >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				newDevice.getDeviceName());
		retryCount2 = 0;
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null) {

				byte[] packet = operationPacketCreator.createTypedOperationPacket(operationData, operationType);
				return doConnectedOperationWriting(packet, true, operationType);
			}
			else
			{

				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Error");
				return wiseMeshStatus;

			}

		}

	}

	/**
	 * Advertises a raw packet built from customData for 200 ms and reports success once
	 * advertising has stopped, without scanning for a reply. It is public and does no busy or
	 * capability check. After reporting, the helper's background advertising is restarted with
	 * interval 65.
	 */
	public int sendCustomDataThroughPeripheralMode(final WiSeMeshDevice newDevice, final WiSeDeviceOperationPacketCreator operationPacketCreator, final byte[] customData,
			final T subscriber)
	{

		this.device = newDevice;
		// This also changes the interval later used by readFirmwareVersion on this instance.
		advertisingInterval2 = 200;

		if (bleAdvUtility == null)
		{

			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;
				// Global state 4 while the packet is on air; the expiry task sets it back to 0.
				MyStateHandler.setState(4);

				TimerTask timerExpire = new TimerTask() {
					@Override
					public void run() {

						MyStateHandler.setState(0);
						oprationState = 5;

						Logger.i(logTag6, "DEVICE OPERATED SUCCESSFULLY:"+subscriber);
						// Success here only means the advertisement ran; no reply from the node is
						// awaited.
						if (subscriber != null)
						{
							if (subscriber instanceof WiSeOperationListener)
							{
								((WiSeOperationListener) subscriber).onSuccess(device, 612, System.currentTimeMillis());

							}
							else if (subscriber instanceof WiSeDeviceOperationCallBack)
							{
								((WiSeDeviceOperationCallBack) subscriber).onSuccess(device, System.currentTimeMillis());
							}
							// Runs only when a subscriber exists; with none, background
							// advertising is not restarted here.
							BleAdvertiseHelper.setAdvertiseInterval(65);
							BleAdvertiseHelper.startAdvertising(mContext);
						}
					}

				};
				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();
						// Success is reported 5 ms after the stop call, from a new Timer thread.
						new Timer().schedule(timerExpire, 5);

					}
				};

				new Timer().schedule(stopTask, advertisingInterval2);

			}

			@Override
			public void onStartFailure(int errorCode)
			{
				// Advertising could not start: the platform error code is passed to the subscriber
				// labelled 612.
				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener)
					{
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(errorCode);
						((WiSeOperationListener) subscriber).onFailure(device, error, 612);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, errorCode);
					}
				}
				super.onStartFailure(errorCode);
			}

		};

		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		bleAdvUtility.stopAdvertise();
		// Reset for consistency with other paths; this method sends only once and has no retry
		// handler.
		retryCount2 = 0;
		byte[] splitedData = operationPacketCreator.createRawPacket(device, customData);

		bleAdvUtility.startAdvertise(splitedData);

		return 0;

	}

	/**
	 * Peripheral device info request, sent as operation 223. After advertising it scans for the
	 * status reply, and retries re-advertise createDeviceInfoPacketWithRetry.
	 */
	private int operateDeviceWithAdvertising(final WiSeDeviceOperationPacketCreator operationPacketCreator, final WiSeMeshDevice newDevice, final T listener)
	{

		// Status scan handler for the device-info reply. Success is forwarded with 223, and
		// exhausted failures remove the handler and report 555.
		WiSeOperationListener scanListener = new WiSeOperationListener() {

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (listener != null) {
					if (listener instanceof WiSeOperationListener) {

						((WiSeOperationListener) listener).onSuccess(wiSeMeshDevice, 223, timStamp);
					}
					else if (listener instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) listener).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{
				if (retryCount2 < maxRetryCount) {

					// The retry packet is built for newDevice with retryCount2 before it is
					// incremented, so the first resend carries 0.
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					byte[] packetData = operationPacketCreator.createDeviceInfoPacketWithRetry(newDevice, retryCount2);

					bleAdvUtility.startAdvertise(packetData);

					retryCount2++;

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (listener != null) {

						if (listener instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) listener).onFailure(device, error, 223);
						}

						else if (listener instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) listener).onFailure(device, 555);
						}
					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		device = newDevice;

		// Floors the advertising time at 200 ms; a larger earlier value is kept.
		if (advertisingInterval2 < 200)
		{
			advertisingInterval2 = 200;
		}

		if (bleAdvUtility == null)
		{

			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;
				MyStateHandler.setState(4);

				TimerTask scanTimerTask = new TimerTask() {

					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{

						// With a listener, the reply is awaited through a status scan labelled
						// 223; without one, the handler is removed and the marker is set to 5.
						if (listener != null)
						{
							mScanManger.scanForOperationStatus(device, scanListener, 223);
							oprationState = 4;
						}
						else
						{

							removeSubscriberAfterOperationFailure(device, (T) this);
							oprationState = 5;
							Logger.i(logTag6, "DEVICE OPERATED SUCCESSFULLY:"+listener);
							if (listener != null) {
								if (listener instanceof WiSeOperationListener) {

									((WiSeOperationListener) listener).onSuccess(newDevice, 223, System.currentTimeMillis());
								}
								else if (listener instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) listener).onSuccess(newDevice, System.currentTimeMillis());
								}
								BleAdvertiseHelper.setAdvertiseInterval(65);
								BleAdvertiseHelper.startAdvertising(mContext);
							}
						}

					}
				};
				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();
						new Timer().schedule(scanTimerTask, 5);

					}
				};

				// The stop is scheduled advertisingInterval2 ms after the advertise start, 200 ms
				// or more after the floor above.
				new Timer().schedule(stopTask, advertisingInterval2);

			}

			@Override
			public void onStartFailure(int errorCode)
			{
				if (listener != null)
				{
					if (listener instanceof WiSeOperationListener)
					{
						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(errorCode);
						((WiSeOperationListener) listener).onFailure(newDevice, error, 223);
					}
					else if (listener instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) listener).onFailure(newDevice, errorCode);
					}
				}
				super.onStartFailure(errorCode);
			}

		};

		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		bleAdvUtility.stopAdvertise();
		retryCount2 = 0;
		byte[] splitedData = operationPacketCreator.createDeviceInfoPacket(newDevice);

		bleAdvUtility.startAdvertise(splitedData);

		return 0;

	}

	/**
	 * Linked configuration on level 2: the sensor goes in as the linked device of
	 * doConfigurationOperation.
	 */
	private WiSeMeshStatus doAuxiliaryDeviceConfigurationThroughPeripheralMode(final WiSeMeshDevice oldDevice, final WiSeMeshDevice newDevice, final WiSeOperationData operationData,
			final WiSeDeviceOperationPacketCreator operationPacketCreator, final T listener) {

		return doConfigurationOperation(oldDevice, operationPacketCreator, newDevice, operationData, listener);

	}

	/**
	 * Peripheral advanced read. It advertises a typed packet, stops after advertisingInterval2 ms,
	 * then scans for an advanced status reply through scanForAdvancedOperationStatus. The reply is
	 * parsed as in the central variant and forwarded, and failures re-advertise until
	 * maxRetryCount. bleAdvUtility is used without being created here, so an earlier peripheral
	 * call must already have created it.
	 */
	private int readFirmwareVersion(final WiSeMeshDevice newDevice, final int operationType, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final WiSeAdvancedOperationCallback wiSeAdvancedOperationCallback) {
		WiSeOperationData operationData = new WiSeOperationData();
		operationData.setDevice(newDevice);
		operationData.setOperationType(operationType);

		WiSeAdvancedOperationCallback wiSeAdvancedOperationCallbackWiSe = new WiSeAdvancedOperationCallback()
		{
			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{
				Logger.i(logTag6, "GOT STATUS READ FIRMWARE||GOT STATUS READ FIRMWARE||GOT STATUS READ FIRMWARE ||GOT STATUS READ FIRMWARE ||");
				switch (operationType)
				{

					case 111:
						// version bytes are shown as hex digits and read back as decimal numbers
						byte[] data = wiSeAdvancedOperationResult.getDecryptedApplicationData();
						char CONFIG_Parameter = (char) (data[5] & 0xff);
						char CONFIG_Parameter2 = (char) (data[6] & 0xff);
						char CONFIG_Parameter3 = (char) (data[7] & 0xff);
						int confP = (int) CONFIG_Parameter;
						int confP2 = (int) CONFIG_Parameter2;
						int confP3 = (int) CONFIG_Parameter3;
						String confParameter = String.format("%02X", confP);
						String confParameter2 = String.format("%02X", confP2);
						String confParameter3 = String.format("%02X", confP3);
						int confP_ = Integer.parseInt(confParameter);
						int confP2_ = Integer.parseInt(confParameter2);
						int confP3_ = Integer.parseInt(confParameter3);

						// Same conversion as the central read; for example 0x03, 0x00, 0x21 gives
						// "3.0.21".
						wiSeAdvancedOperationResult.setSoftwareVersion(confP_+"."+confP2_+"."+confP3_);
						break;
					case 121:
					{
						byte[] data1 = wiSeAdvancedOperationResult.getDecryptedApplicationData();
						wiSeAdvancedOperationResult.setPirOffTime(data1[2]);
					}
					break;
					case 120:
					{
						byte[] data1 = wiSeAdvancedOperationResult.getDecryptedApplicationData();
						wiSeAdvancedOperationResult.setPirOffTime(data1[6]);
					}
					break;
				}

				// Set for every type so the caller can tell which read the result answers.
				wiSeAdvancedOperationResult.setPerformedOperation(operationType);
				if (null != wiSeAdvancedOperationCallback) {
					wiSeAdvancedOperationCallback.onOperationSuccess(wiSeMeshDevice, wiSeAdvancedOperationResult, timStamp);
				}

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResult)
			{

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, long timStamp)
			{

				// Each failure re-advertises with retryCount2 taken before it is incremented; the
				// advertise callback installed below handles the stop and the next status scan.
				if (retryCount2 < maxRetryCount)
				{
					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;
					byte[] packetData = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);

					bleAdvUtility.startAdvertise(packetData);

					retryCount2++;

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (null != wiSeAdvancedOperationCallback)
					{

						wiSeAdvancedOperationCallback.onOperationFailed(device, wiSeMeshError, timStamp);
					}

				}

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scanedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;
				MyStateHandler.setState(4);

				TimerTask scanTimerTask = new TimerTask() {

					@Override
					public void run()
					{

						if (null != callbackSelf)
						{
							// The status scan uses the device field and operationType, so the
							// reply is matched to this read.
							mScanManger.scanForAdvancedOperationStatus(device, wiSeAdvancedOperationCallbackWiSe, operationType);

							oprationState = 4;
						}

					}
				};

				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());

						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();
						new Timer().schedule(scanTimerTask, 5);

					}
				};
				new Timer().schedule(stopTask, advertisingInterval2);

			}

			@Override
			public void onStartFailure(int errorCode)
			{

				// Advertising could not start: the platform error code is wrapped in a
				// WiSeMeshError for the callback.
				if (wiSeAdvancedOperationCallback != null)
				{
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(errorCode);
					wiSeAdvancedOperationCallback.onOperationFailed(device, error, System.currentTimeMillis());

				}

				super.onStartFailure(errorCode);
			}

		};

		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		bleAdvUtility.stopAdvertise();
		retryCount2 = 0;
		// The first packet uses index 0 after the reset just above.
		byte[] splitedData = operationPacketCreator.createOperationPacketForType(operationData, operationType, retryCount2);

		bleAdvUtility.startAdvertise(splitedData);

		return 0;
	}

	

	/**
	 * Links newDevice to oldGroup as operation 301. The busy code is 1001. On level 2 the status
	 * is set to 0 after starting, and on level 1 the central helper's status is returned.
	 */
	public WiSeMeshStatus doAddGroup(WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final T subscriber)
	{

		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		int currentState = MyStateHandler.checkCurrentState();
		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		if (activeScanCount == 0)
		{

			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			// The device field is replaced here only when newDevice has no parent device; the mode
			// helpers below set it to newDevice in either case.
			if (newDevice.getParentDevice() == null)
			{

				device = newDevice;
			}

			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);

			if (capabilityLevel == 2) {

				addGroupThroughPeripheralMode(newDevice, oldGroup, operationPacketCreator, subscriber);
				WiSeMeshStatus.setStatusCode(0);

			}
			else if (capabilityLevel == 1) {
				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				MyStateHandler.setState(2);
				WiSeMeshStatus = addGroupInCentralMode(newDevice, oldGroup, operationPacketCreator, subscriber);
			}
			else
			{
				WiSeMeshStatus.setStatusCode(1011);
				WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1001);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");

		}

		return WiSeMeshStatus;

	}

	/**
	 * Peripheral group link: advertises createGroupLinkPacket for 100 ms, then scans for a 301
	 * status. Each failure increments retryCount2 before building the next link packet, so resends
	 * carry 1, 2 and so on, and exhausted retries report 555.
	 */
	private int addGroupThroughPeripheralMode(final WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final T subscriber) {

		WiSeOperationListener scanListener = new WiSeOperationListener() {

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null) {
					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 301, timStamp);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode) {
				// Retries here do not depend on an acknowledgement flag and re-advertise through
				// the same utility.
				if (retryCount2 < maxRetryCount) {
					retryCount2++;
					device = wiSeMeshDevice;
					byte[] packetData = operationPacketCreator.createGroupLinkPacket(wiSeMeshDevice, oldGroup, retryCount2);
					bleAdvUtility.startAdvertise(packetData);
				}
				else
				{
					retryCount2 = 0;
					removeSubscriberAfterOperationFailure(device, (T) this);
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
							wiSeMeshError1.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, 301);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// The advertising utility is created once and reused.
		if (bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}
		device = newDevice;
		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;

				TimerTask scanTimerTask = new TimerTask() {

					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{

						if (subscriber != null)
						{
							mScanManger.scanForOperationStatus(device, scanListener, 301);
							oprationState = 4;
						}
						else
						{

							removeSubscriberAfterOperationFailure(device, (T) this);
							Logger.e(logTag6, "GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP " +
									"CHANGE " +
									"FAILED BCZ CALL BACK IS NULL||");
							oprationState = 5;
						}

					}
				};
				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();
						new Timer().schedule(scanTimerTask, 5);

					}
				};

				// Fixed 100 ms of advertising, as in the group-change path.
				new Timer().schedule(stopTask, 100);

			}

			@Override
			public void onStartFailure(int errorCode)
			{
				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener)
					{

						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(errorCode);
						((WiSeOperationListener) subscriber).onFailure(newDevice, error, 301);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device,

								errorCode);
					}

				}
				super.onStartFailure(errorCode);
			}

		};
		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		bleAdvUtility.stopAdvertise();
		retryCount2 = 0;
		byte[] splitedData = operationPacketCreator.createGroupLinkPacket(newDevice, oldGroup, retryCount2);

		bleAdvUtility.startAdvertise(splitedData);

		return 0;

	}

	/**
	 * Central-mode group link labelled 301. Found-device and direct writes send
	 * createGroupLinkPacket with the current retry count, and failures resend it with an
	 * incremented count over the connection, or start a rescan when none is open. Empty scans
	 * report 502, exhausted retries 555.
	 */
	private WiSeMeshStatus addGroupInCentralMode(final WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final T subscriber)
	{

		device = newDevice;
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == newDevice.getDeviceId())
				{

					signature = newDevice.getSignature();
				}
				else
				{
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// Uses retryCount2 as it stands, so after a failure-driven rescan the link packet
				// carries that retry's index.
				byte[] packet = operationPacketCreator.createGroupLinkPacket(newDevice, oldGroup, retryCount2);

				if (signature == null)
				{
					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(666);
						((WiSeOperationListener) subscriber).onFailure(newDevice, wiSeMeshError, 301);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice, 666);
					}

					Logger.e(logTag6, "Invalid Signature");
				} else

				{

					doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, 301);

				}

			}

			@Override
			public void onScanComplete() {

				if (subscriber != null) {
					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(502);
						((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError, 301);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 502);
					}

				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null) {

					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 301, timStamp);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				if (retryCount2 < maxRetryCount)
				{

					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							byte[] packet = operationPacketCreator.createGroupLinkPacket(newDevice, oldGroup, retryCount2);

							doConnectedOperationWriting(packet, true, 301);

						}
						else
						{

							if (subscriber != null) {

								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
									wiSeMeshError1.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, 301);
								}

								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 105);
								}

							}

						}

					}

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError wiSeMeshError1 = new WiSeMeshError();
							wiSeMeshError1.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(device, wiSeMeshError1, 301);
						}
						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// Only the configuration slot is cleared when the plain slot is set; the advance slot
		// keeps whatever an earlier operation put there.
		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				newDevice.getDeviceName());
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null) {

				// Reset only on the direct-write path; the scan path keeps the current count.
				retryCount2 = 0;
				byte[] packet = operationPacketCreator.createGroupLinkPacket(newDevice, oldGroup, retryCount2);
				return doConnectedOperationWriting(packet, true, 301);
			}
			else
			{

				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Error");
				return wiseMeshStatus;

			}

		}

	}

	/**
	 * Unlinks newDevice from oldGroup as operation 302, with the same busy check, 1001 busy code
	 * and capability dispatch as doAddGroup, but the device field is always replaced.
	 */
	public WiSeMeshStatus deleteGroup(WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final T subscriber)
	{

		int activeScanCount = 0;
		activeScanCount = mScanManger.getNoOfActiveDevices();
		int currentState = MyStateHandler.checkCurrentState();
		WiSeMeshStatus WiSeMeshStatus = new WiSeMeshStatus();
		if (activeScanCount == 0) {
			WiSeDeviceOperationPacketCreator operationPacketCreator = new WiSeDeviceOperationPacketCreator(mNetworkInfo);
			oprationState = 1;
			device = newDevice;

			int capabilityLevel = WiSeUtility.getPhoneBleCapability(mContext);

			if (capabilityLevel == 2) {

				deleteGroupThroughPeripheralMode(newDevice, oldGroup, operationPacketCreator, subscriber);
				WiSeMeshStatus.setStatusCode(0);

			}
			else if (capabilityLevel == 1) {
				Logger.i(logTag6, "DEVICE CAPABILITY>>>"+capabilityLevel+":::"+currentState);
				MyStateHandler.setState(2);
				WiSeMeshStatus = deleteGroupInCentralMode(newDevice, oldGroup, operationPacketCreator, subscriber);
			}
			else
			{
				WiSeMeshStatus.setStatusCode(1011);
				WiSeMeshStatus.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");

			}

		}
		else
		{
			WiSeMeshStatus.setStatusCode(1001);
			WiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
		}

		return WiSeMeshStatus;

	}

	/**
	 * Peripheral group unlink, following the link path with createGroupUnlinkPacket and code 302.
	 * Without a subscriber, the scan task resets the global handler state to 0 instead of removing
	 * the handler.
	 */
	private int deleteGroupThroughPeripheralMode(final WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final T subscriber) {

		WiSeOperationListener scanListener = new WiSeOperationListener() {

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null) {
					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 302, timStamp);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode) {
				// Incremented before the packet is built, so resends carry 1, 2 and so on.
				if (retryCount2 < maxRetryCount) {
					retryCount2++;
					device = wiSeMeshDevice;
					byte[] packetData = operationPacketCreator.createGroupUnlinkPacket(wiSeMeshDevice, oldGroup, retryCount2);
					bleAdvUtility.startAdvertise(packetData);
				}
				else
				{
					retryCount2 = 0;
					removeSubscriberAfterOperationFailure(device, (T) this);
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(device, error, 302);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(device, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		if (bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}
		device = newDevice;
		AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callbackSelf = this;

				oprationState = 2;

				TimerTask scanTimerTask = new TimerTask() {

					@Override
					public void run()
					{

						// With a subscriber, the unlink status is awaited through a scan labelled
						// 302.
						if (subscriber != null)
						{
							mScanManger.scanForOperationStatus(device, scanListener, 302);
							oprationState = 4;
						}
						else
						{

							MyStateHandler.setState(0);
							Logger.e(logTag6, "GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP CHANGE FAILED BCZ CALL BACK IS NULL"+"||GROUP " +
									"CHANGE " +
									"FAILED BCZ CALL BACK IS NULL||");
							oprationState = 5;
						}

					}
				};
				TimerTask stopTask = new TimerTask() {
					@Override
					public void run() {
						Logger.i(logTag6, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						oprationState = 3;

						bleAdvUtility.setStopAdvertiseCallback(callbackSelf);
						bleAdvUtility.stopAdvertise();
						new Timer().schedule(scanTimerTask, 5);

					}
				};

				new Timer().schedule(stopTask, 100);

			}

			@Override
			public void onStartFailure(int errorCode)
			{
				if (subscriber != null)
				{
					if (subscriber instanceof WiSeOperationListener)
					{

						WiSeMeshError error = new WiSeMeshError();
						error.setErrorCode(errorCode);
						((WiSeOperationListener) subscriber).onFailure(device, error, 302);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice,

								errorCode);
					}

				}
				super.onStartFailure(errorCode);
			}

		};

		bleAdvUtility.setAdvertiseCallback(advertiseCallback);
		bleAdvUtility.stopAdvertise();
		retryCount2 = 0;
		byte[] splitedData = operationPacketCreator.createGroupUnlinkPacket(newDevice, oldGroup, retryCount2);

		bleAdvUtility.startAdvertise(splitedData);
		return 0;
	}

	/**
	 * Central-mode group unlink labelled 302, following the central link path with
	 * createGroupUnlinkPacket. Empty scans report 502, a lost connection 105 and exhausted retries
	 * 555.
	 */
	private WiSeMeshStatus deleteGroupInCentralMode(final WiSeMeshDevice newDevice, final WiSeMeshGroup oldGroup, final WiSeDeviceOperationPacketCreator operationPacketCreator,
			final T subscriber)
	{

		device = newDevice;
		ConnectibleOperationHandler.ConnectibleScanListener scanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {

			@Override
			public void onDeviceFound(BluetoothDevice bluetoothDevice, int deviceId, long scannedTime) {
				byte[] signature = null;

				if (deviceId == newDevice.getDeviceId())
				{

					signature = newDevice.getSignature();
				}
				else
				{
					signature = ((WiSeDeviceOperationCallBack) subscriber).gotDeviceToConnect(bluetoothDevice, scannedTime, deviceId);

				}
				// Uses retryCount2 as it stands, so a rescan after a failure carries that retry's
				// index.
				byte[] packet = operationPacketCreator.createGroupUnlinkPacket(newDevice, oldGroup, retryCount2);

				if (signature == null)
				{
					if (subscriber instanceof WiSeOperationListener) {
						WiSeMeshError wiSeMeshError = new WiSeMeshError();
						wiSeMeshError.setErrorCode(666);
						((WiSeOperationListener) subscriber).onFailure(newDevice, wiSeMeshError, 302);
					}
					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice, 666);
					}

					Logger.e(logTag6, "Invalid Signature");
				} else

				{

					doConnectibleOperation(bluetoothDevice.getAddress(), true, packet, signature, 302);

				}

			}

			@Override
			public void onScanComplete() {

				if (subscriber instanceof WiSeOperationListener) {
					WiSeMeshError error = new WiSeMeshError();
					error.setErrorCode(502);
					((WiSeOperationListener) subscriber).onFailure(newDevice, error, 302);
				}

				else if (subscriber instanceof WiSeDeviceOperationCallBack) {
					((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice, 502);
				}

			}

		};

		WiSeOperationListener listener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long timStamp) {

				if (subscriber != null) {

					if (subscriber instanceof WiSeOperationListener) {
						((WiSeOperationListener) subscriber).onSuccess(wiSeMeshDevice, 302, timStamp);
					}

					else if (subscriber instanceof WiSeDeviceOperationCallBack) {
						((WiSeDeviceOperationCallBack) subscriber).onSuccess(wiSeMeshDevice, timStamp);
					}
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long timStamp)
			{

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, WiSeMeshError wiSeMeshError, int errorCode)
			{

				if (retryCount2 < maxRetryCount)
				{

					long sequeNo = wiSeMeshDevice.getSequenceNumber();
					wiSeMeshDevice.setSequenceNumber(sequeNo);
					device = wiSeMeshDevice;

					retryCount2++;
					if (WiSeConnectedGatt.getConnectedGatt() == null)
					{

						startScanToFindConnectibleDevice(scanListener);

					}
					else
					{

						if (WiSeConnectedGatt.getConnectedGatt() != null)
						{

							byte[] packet = operationPacketCreator.createGroupUnlinkPacket(newDevice, oldGroup, retryCount2);
							doConnectedOperationWriting(packet, true, 302);

						}
						else
						{
							if (subscriber != null && subscriber != null) {

								// WiSeDeviceOperationCallBack failures name newDevice, while
								// WiSeOperationListener failures name the device field, which a
								// retry may have replaced.
								if (subscriber instanceof WiSeOperationListener) {
									WiSeMeshError error = new WiSeMeshError();
									error.setErrorCode(105);
									((WiSeOperationListener) subscriber).onFailure(device, error, 302);
								}

								else if (subscriber instanceof WiSeDeviceOperationCallBack) {
									((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice, 105);
								}

							}

						}

					}

				}
				else
				{

					removeSubscriberAfterOperationFailure(device, (T) this);
					retryCount2 = 0;
					if (subscriber != null) {

						if (subscriber instanceof WiSeOperationListener) {
							WiSeMeshError error = new WiSeMeshError();
							error.setErrorCode(555);
							((WiSeOperationListener) subscriber).onFailure(device, error, 302);
						}

						else if (subscriber instanceof WiSeDeviceOperationCallBack) {
							((WiSeDeviceOperationCallBack) subscriber).onFailure(newDevice, 555);
						}

					}

				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice wiSeMeshDevice, long timStamp)
			{

			}

			@Override
			public void onFailure(WiSeMeshDevice wiSeMeshDevice, int errorCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long scannedTime, int deviceId)
			{

				return new byte[0];
			}

		};

		// Only the configuration slot is cleared when the plain slot is set; the advance slot is
		// left unchanged.
		CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION = null;
		NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION = listener;
		Logger.i(logTag6, "Network Info 111111"+" >>>"+device.getSignature()+":"+mNetworkInfo+":"+
				mNetworkInfo.getNetworkId()+":"+
				newDevice.getDeviceName());
		if (WiSeConnectedGatt.getConnectedGatt() == null)
		{

			return startScanToFindConnectibleDevice(scanListener);

		}
		else
		{

			if (WiSeConnectedGatt.getConnectedGatt() != null)
			{

				// Reset only on the direct-write path, so the first unlink packet sent over a live
				// connection carries index 0.
				retryCount2 = 0;
				byte[] packet = operationPacketCreator.createGroupUnlinkPacket(newDevice, oldGroup, retryCount2);
				return doConnectedOperationWriting(packet, true, 302);

			}
			else
			{

				WiSeMeshStatus wiseMeshStatus = new WiSeMeshStatus();
				wiseMeshStatus.setStatusCode(105);
				wiseMeshStatus.setStatusMessage("Fatal Error");
				return wiseMeshStatus;

			}

		}

	}

}
