/*
 * Wraps one mesh device and turns caller requests into operation packets: plain operations, scene
 * and vendor-device links, sensor links, light-level and fade settings, UWB sensor setup, reads
 * and mode changes. Most public methods build a WiSeOperationData (device, operation code, ack
 * flag, plus an optional scene, group, sensor or vendor device) and hand it to the inherited
 * operateDevice or doAuxiliaryOperations path, or to a WiSeDeviceOperationManager or
 * WiSeDeviceOperator. Before sending, they check things in a fixed order: whether the device type
 * accepts V2 commands, then network info or SDK initialisation, then Location and Bluetooth, then
 * the validity of the device, scene or group. Failures come back as a WiSeMeshStatus code and,
 * where a listener is given, also through its onFailure. The stored intensity, fade and element
 * fields travel with the object through Parcel.
 */
package com.evrabex.wiseconnect.devices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.scene.WiSeSceneOperator;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.LocationUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeOperationCommandVersions;

/**
 * Turns off lint's missing-permission check for the whole class; the methods marked
 * RequiresPermission still need Bluetooth admin and fine location at run time.
 */
@SuppressLint("MissingPermission")
public class WiSeMeshDeviceV2 extends WiSeMeshOperatableDevice implements Parcelable, WiSeSceneOperator
{
	/**
	 * Candidate values for sensorElement; setSensorElement stores any int without checking it
	 * against this list.
	 */
	public static final int SENSOR_ELEMENT_PIR							= 16;
	public static final int SENSOR_ELEMENT_LDR							= 17;
	public static final int SENSOR_ELEMENT_SWITCH						= 18;
	public static final int SENSOR_ELEMENT_TEMPERATURE					= 19;
	public static final int SENSOR_ELEMENT_HUMIDITY						= 20;
	public static final int SENSOR_ELEMENT_COLOR						= 21;
	
	public static final int SENSOR_ELEMENT_MULTI_SENSOR_DECREASE		= 8;
	
	public static final int SENSOR_ELEMENT_MULTI_SENSOR_ON				= 0;
	public static final int SENSOR_ELEMENT_MULTI_SENSOR_OFF				= 1;
	
	/**
	 * The mode values changeMode checks against; MODE_SET_PIR_TIMER (34) is not in that accepted
	 * set, so changeMode rejects it with status 111.
	 */
	public static final int MODE_PIR								= 30;
	public static final int MODE_LDR								= 31;
	public static final int MODE_NONE								= 29;
	public static final int MODE_MAX_INTENSITY						= 32;
	public static final int MODE_MIN_INTENSITY						= 33;
	public static final int MODE_SHUTTER_LDR_MAX_INTENSITY			= 35;
	public static final int MODE_SHUTTER_LDR_MIN_INTENSITY			= 36;
	public static final int MODE_SET_PIR_TIMER = 34;
	//to set the wind sensor value
	public static final int MODE_WIND_SENSOR_MAX_INTENSITY			= 82;

	/**
	 * Per-device settings held on this object and carried through the parcel; sensorElement starts
	 * at 16, the same as SENSOR_ELEMENT_PIR, and both intensities start at 1.
	 */
	int controlElement = 0;
	int sensorElement = 16;
	int sensorTriggerPriority = 0;
	int fadeTime;
	int fadeRate = 0;
	int maxIntensity = 1;
	int minIntensity = 1;

	/**
	 * Runtime simple name used as the log tag, so a subclass logs under its own name.
	 */
	final String className = this.getClass().getSimpleName();

	public int getSensorTriggerPriority() {
		return sensorTriggerPriority;
	}

	public void setSensorTriggerPriority(int sensorTriggerPriority) {
		this.sensorTriggerPriority = sensorTriggerPriority;
	}

	public int getControlElement() {
		return controlElement;
	}

	public WiSeMeshDeviceV2() {
	}

	public void setControlElement(int controlElement)
	{
		this.controlElement = controlElement;
	}

	public int getSensorElement() {
		return sensorElement;
	}
	
	public void setSensorElement(int sensorElement) {
		this.sensorElement = sensorElement;
	}
	
	/**
	 * Sends the operation without acknowledgement by delegating to the four-argument overload with
	 * isWithAck false.
	 */
	@Override
	public WiSeMeshStatus doOperation(Context context, int operationType, WiSeOperationListener WiSeOperationListener)
	{
		return doOperation(context,operationType, false,WiSeOperationListener);
	}
	
	@Override
	public WiSeMeshStatus doOperation(Context context, int operationType, boolean isWithAck, WiSeOperationListener WiSeOperationListener)
	{
		// The context is stored before the network check, so it is updated even when the call then
		// fails with status 100.
		setContext(context);
		
		// Missing network info means the SDK was not initialised; the caller gets status 100 and
		// the listener is not called.
		if(getNetworkInfo() != null)
		{
			Logger.i(className, "Operation called on parent class WiSe lfi device ... >"+operationType);

			WiSeOperationData wiSeOperationData = new WiSeOperationData();

			// Only device types in the V2 range get the fixed packet version code; other types
			// keep whatever default WiSeOperationData carries.
			if(isV2CommandSupports()) {
				wiSeOperationData.setOperationPacketVersionCode(20140417);
			}

			wiSeOperationData.setDevice(this);

			// Both branches store the current parent device value, so a null parent is passed
			// through as null.
			if(getParentDevice() != null) {
				wiSeOperationData.setParentDevice(getParentDevice());
			} else {
				wiSeOperationData.setParentDevice(null);
			}

			wiSeOperationData.setOperationType(operationType);
			wiSeOperationData.setIsWithAck(isWithAck);

			return super.operateDevice(wiSeOperationData,WiSeOperationListener);
		}
		else
		{
			// Failure is reported only through the returned status and the error log.
			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(100);
			wiSeMeshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			Logger.e(className, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return wiSeMeshStatus;
		}
	}

	/**
	 * Delayed variant; unlike the overload above it checks neither network info nor V2 support,
	 * always stamps the V2 packet version and does not set a parent device.
	 */
	public WiSeMeshStatus doOperation(Context context, int operationType, int operationDelay, boolean isWithAck, WiSeOperationListener wiSeOperationListener)
	{
		setContext(context);
		// The delay must fit one byte, 0 to 255 inclusive: 0 and 255 are accepted, while -1 or 256
		// throw IllegalArgumentException before anything is built.
		if (operationDelay >= 0 && operationDelay <= 0xFF) {

			WiSeOperationData wiSeOperationData = new WiSeOperationData();
			wiSeOperationData.setOperationPacketVersionCode(20140417);
			wiSeOperationData.setDevice(this);
			wiSeOperationData.setOperationType(operationType);
			wiSeOperationData.setOperationDelay(operationDelay);
			wiSeOperationData.setIsWithAck(isWithAck);

			return operateDevice(wiSeOperationData,wiSeOperationListener);

		} else {
			throw new IllegalArgumentException("Operation delay time should be in between 1-255" );
		}
	}


	/**
	 * Schedules an operation on this device, using the legacy command version
	 * when the device does not support V2 commands.
	 *
	 * @param context
	 * @param wiSeScheduleData
	 * @param wiseAdvancedStatusScanCallback
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus schedule(Context context, WiSeScheduleData wiSeScheduleData, WiSeAdvancedOperationCallback wiseAdvancedStatusScanCallback) {

		// Picks the command version from the device type: a type outside 1021–1999 is scheduled
		// with COMMAND_LEGACY, any other type with the V2 packet version code; the four-argument
		// schedule overload does the rest.
		if(!isV2CommandSupports()) {
			return schedule(context, wiSeScheduleData , WiSeOperationCommandVersions.COMMAND_LEGACY,wiseAdvancedStatusScanCallback);
		} else {
			return schedule(context, wiSeScheduleData , 20140417,wiseAdvancedStatusScanCallback);
		}
	}

	/**
	 * @param context
	 * @param scene
	 * @param wiSeScheduleData
	 * Schedules the given scene on this device.
	 *
	 * onOperationFailed() of WiSeAdvancedOperationCallback will be invoked if the device does not support V2 commands
	 *
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus schedule(Context context, WiSeScene scene, WiSeScheduleData wiSeScheduleData, WiSeAdvancedOperationCallback wiseAdvancedStatusScanCallback) {

		// Runs the inherited context and callback validation before the V2 check, so its outcome
		// applies even to devices that cannot take scenes.
		validate(context,wiseAdvancedStatusScanCallback);

		// Scene scheduling is V2-only; other device types get status 111, and the callback's
		// onFailure is called if a callback was given.
		if(!isV2CommandSupports()) {

			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Operation not supported");

			if(wiseAdvancedStatusScanCallback != null) {
				wiseAdvancedStatusScanCallback.onOperationFailed(this, wiSeMeshStatus.getError(), System.currentTimeMillis());
			}

			return  wiSeMeshStatus;
		}

		// An invalid scene is a programming error here and throws, rather than coming back as a
		// status.
		WiSeMeshStatus wiSeMeshStatus = scene.validate();
		if(wiSeMeshStatus.getStatusCode() == 0){

			setContext(context);
			// The plain schedule data is wrapped in a SceneScheduleData carrying the scene and the
			// fixed retry count, then passed to the two-argument schedule overload.
			SceneScheduleData sceneScheduleData = new SceneScheduleData(wiSeScheduleData);
			sceneScheduleData.setScene(scene);
			sceneScheduleData.setRetryCount(519);
			return schedule(sceneScheduleData, wiseAdvancedStatusScanCallback);



		} else {
			throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
		}

	}

	/**
	 * @param context
	 * @param scene
	 * @param wiSeOperationListener
	 * Links the scene with the device, same as linkScene(Context, WiSeScene, WiSeOperationListener)
	 */
	@Override
	public WiSeMeshStatus associateScene(Context context, WiSeScene scene,WiSeOperationListener wiSeOperationListener)
	{
		// Alias kept for the WiSeSceneOperator interface; behaves exactly like linkScene.
		return linkScene(context, scene, wiSeOperationListener);
	}

	/**
	 * @param context
	 * @param scene
	 * @param wiSeOperationListener
	 * Links the scene with the device
	 */
	@Override
	public WiSeMeshStatus linkScene(Context context, WiSeScene scene,WiSeOperationListener wiSeOperationListener)
	{

		// The scene must not be null: every branch that calls the listener reads
		// scene.getSceneOperationType(), including this unsupported-type branch.
		if(!isV2CommandSupports()) {

			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Operation not supported");

			if(wiSeOperationListener != null) {
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType());  
			}

			return  wiSeMeshStatus;
		}

		setContext(context);

		// The checks run in this order: V2 support (status 111), network info (107), scene
		// validity (throws), then scene operation type (105).
		if(getNetworkInfo() != null) {

			WiSeMeshStatus wiSeMeshStatus = scene.validate();
			if(wiSeMeshStatus.getStatusCode()==0){

				// The packet uses the scene's own operation type and always asks for
				// acknowledgement; deLinkScene differs by sending the fixed code 518.
				if(scene.isValidOperationType())
				{
					WiSeOperationData operationData= new WiSeOperationData();
					operationData.setOperationPacketVersionCode(20140417);
					operationData.setDevice(this);
					operationData.setOperationType(scene.getSceneOperationType());
					operationData.setIsWithAck(true);
					operationData.setScene(scene);

					operationData.setParentDevice(getParentDevice());

					return super.operateDevice(operationData, wiSeOperationListener);
				}
				else
				{
					// Here the status is returned only after the listener's onFailure has been
					// called with the scene's operation type.
					wiSeMeshStatus = new WiSeMeshStatus();
					wiSeMeshStatus.setStatusCode(105);
					wiSeMeshStatus.setStatusMessage("The operation type should be related to scene. Check WiSeDeviceOperationTypes\""); 
					Logger.e(className, wiSeMeshStatus.getStatusMessage());

					if (wiSeOperationListener!=null)
						wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType()); 
					return wiSeMeshStatus;
				}
			} else {
				throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
			}
		}
		else
		{
			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(107);
			wiSeMeshStatus.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			Logger.e(className, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			if (wiSeOperationListener!=null)
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType()); 
			return wiSeMeshStatus;
		}
	}

	/**
	 * @param context
	 * @param scene
	 * @param wiSeOperationListener
	 * De-links the device from the scene
	 */
	@Override
	public WiSeMeshStatus deLinkScene(Context context, WiSeScene scene,WiSeOperationListener wiSeOperationListener)
	{
		// Same check order as linkScene; the scene must not be null because the failure callbacks
		// dereference it.
		if(!isV2CommandSupports()) {

			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Operation not supported");

			if(wiSeOperationListener != null) {
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType()); 
			}

			return  wiSeMeshStatus;
		}

		setContext(context);
		WiSeMeshStatus wiSeMeshStatus ;

		if(getNetworkInfo() != null) {

			wiSeMeshStatus = scene.validate();
			if(wiSeMeshStatus.getStatusCode()==0){

				if(scene.isValidOperationType())
				{
					WiSeOperationData operationData= new WiSeOperationData();
					operationData.setOperationPacketVersionCode(20140417);
					operationData.setDevice(this);
					// The de-link code is fixed and does not depend on the scene's operation type,
					// but isValidOperationType must still pass first.
					operationData.setOperationType(518);
					operationData.setIsWithAck(true);
					operationData.setParentDevice(getParentDevice());
					operationData.setScene(scene);

					return super.operateDevice(operationData, wiSeOperationListener);
				}
				else
				{
					// This branch and the no-network branch both fall through to the single return
					// at the end of the method.
					wiSeMeshStatus = new WiSeMeshStatus();
					wiSeMeshStatus.setStatusCode(105);
					wiSeMeshStatus.setStatusMessage("The operation type should be related to scene. Check WiSeDeviceOperationTypes\""); 
					Logger.e(className, wiSeMeshStatus.getStatusMessage());

					if (wiSeOperationListener!=null)
						wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType()); 
				}
			}
			else
			{
				throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
			}
		}
		else
		{
			wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(107);
			wiSeMeshStatus.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			Logger.e(className, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			if (wiSeOperationListener!=null)
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), scene.getSceneOperationType()); 
		}

		return wiSeMeshStatus;
	}

	/**
	 * 
	 * @param context
	 * @param vendorDevice
	 * @param wiSeOperationListener
	 * Method to link the device with a WiSeVendorDevice.
	 * If any error occur during the operation , the error codes will be received through the wiSeOperationListener object.
	 */
	public WiSeMeshStatus linkVendorDevice(Context context,WiSeVendorDevice vendorDevice,WiSeOperationListener wiSeOperationListener)
	{
		// The device-level overloads pass a null group with associating type 0; the group
		// overloads below pass the group with type 1; 544 links and 545 de-links.
		return doVendorDeviceOperation(context, vendorDevice, null, 0, 544, wiSeOperationListener);
	}

	/**
	 * 
	 * @param context
	 * @param vendorDevice
	 * @param wiSeOperationListener
	 * Method to de-link the device from a WiSeVendorDevice.
	 * If any error occur during the operation , the error codes will be received through the wiSeOperationListener object.
	 */
	public WiSeMeshStatus deLinkVendorDevice(Context context,WiSeVendorDevice vendorDevice,WiSeOperationListener wiSeOperationListener)
	{
		return doVendorDeviceOperation(context, vendorDevice, null, 0, 545, wiSeOperationListener);
	}

	/**
	 * Method to link the device with a WiSeVendorDevice for the given group.
	 * If any error occur during the operation , the error codes will be received through the wiSeOperationListener object.
	 */
	public WiSeMeshStatus linkVendorDevice(Context context,WiSeVendorDevice vendorDevice,WiSeMeshGroup wiSeMeshGroup,WiSeOperationListener wiSeOperationListener)
	{
		return doVendorDeviceOperation(context, vendorDevice, wiSeMeshGroup, 1, 544, wiSeOperationListener);
	}

	/**
	 * @param context
	 * @param vendorDevice
	 * @param wiSeOperationListener
	 * Method to de-link the device from a WiSeVendorDevice for the given group.
	 * If any error occur during the operation , the error codes will be received through the wiSeOperationListener object.
	 */
	public WiSeMeshStatus deLinkVendorDevice(Context context,WiSeVendorDevice vendorDevice,WiSeMeshGroup wiSeMeshGroupToDeLink,WiSeOperationListener wiSeOperationListener)
	{
		return doVendorDeviceOperation(context, vendorDevice, wiSeMeshGroupToDeLink, 1, 545, wiSeOperationListener);
	}

	/**
	 * Shared path for vendor-device linking; it sends through
	 * WiSeDeviceOperationManager.doAuxiliaryDeviceOperations, not operateDevice.
	 */
	private WiSeMeshStatus doVendorDeviceOperation(Context context,WiSeVendorDevice vendorDevice, WiSeMeshGroup wiSeMeshGroup, int horSensorAssocaitingType, int operationType , WiSeOperationListener wiSeOperationListener)
	{
		WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

		// For the unsupported-device and missing-network failures the listener gets -1 as the
		// operation type; for the Bluetooth failure it gets the real operation code.
		if(!isV2CommandSupports()) {

			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Operation not supported");

			if(wiSeOperationListener != null) {
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), -1);  
			}

			return  wiSeMeshStatus;
		}

		setContext(context);

		if(getNetworkInfo() != null)
		{
			// Bluetooth is checked only after network info, so with both missing the caller sees
			// 107, not 1000.
			WiSeMeshBluetoothAdvertisementUtility bluetoothAdvertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(context);

			if(!bluetoothAdvertisementUtility.isBluetoothEnabled())
			{

				wiSeMeshStatus.setStatusCode(1000); 
				wiSeMeshStatus.setStatusMessage("Please enable Bluetooth, and retry performed operation.");

				if (wiSeOperationListener!=null)
					wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), operationType); 


				return wiSeMeshStatus;
			}

			WiSeOperationData wiSeOperationData = new WiSeOperationData();
			wiSeOperationData.setOperationPacketVersionCode(20140417);
			wiSeOperationData.setDevice(this);
			wiSeOperationData.setSensorAssociatingType(horSensorAssocaitingType);
			wiSeOperationData.setOperationType(operationType);
			wiSeOperationData.setIsWithAck(true);
			wiSeOperationData.setVendorDevice(vendorDevice);

			// The group may be null; that is how the device-level overloads mark a link to the
			// device itself.
			wiSeOperationData.setMeshGroup(wiSeMeshGroup);

			// The manager is built from the context field that setContext filled in a few steps
			// earlier.
			WiSeDeviceOperationManager wiSeDeviceOperationManager = new WiSeDeviceOperationManager(mContext, getNetworkInfo());

			return wiSeDeviceOperationManager.doAuxiliaryDeviceOperations(null,wiSeOperationData, wiSeOperationListener);
		}
		else
		{

			wiSeMeshStatus.setStatusCode(107);
			wiSeMeshStatus.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			Logger.e(className, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
			if (wiSeOperationListener!=null)
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), -1); 
		}
		return wiSeMeshStatus;
	}

	/**
	 * 
	 * @param context
	 * @param meshSensor
	 * @param wiSeOperationListener
	 * To link any sensor to source device , please call linkSensor(Context, WiSeMeshSensor, WiSeOperationListener).
	 * Sensor will operate the same device
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	@Override
	public synchronized WiSeMeshStatus linkSensor(Context context,WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener) 
	{
		// Associating type 0 plus operation 520 links the sensor to this device itself; the scene
		// and group overloads use types 2 and 1 with the same operation code.
		WiSeOperationData wiSeOperationData = createOperationData(0, 520);

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	/**
	 * To de-link a sensor from the device, please call 
	 * deLinkSensor(Context, WiSeMeshSensor, WiSeOperationListener).
	 *
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	@Override
	public synchronized WiSeMeshStatus deLinkSensor(Context context,WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener) 
	{
		WiSeOperationData wiSeOperationData = createOperationData(0, 521); 

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	/**
	 * Enables the sensor linked to the given group; the group's sensor link status
	 * is set to WiSeMeshGroup.SENSOR_LINK_STATUS_ENABLED.
	 *
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus enableLinkedSensor(Context context, WiSeMeshSensor meshSensor,  WiSeMeshGroup linkedGroup , WiSeOperationListener wiSeOperationListener)
	{
		WiSeOperationData wiSeOperationData;

		// Enable and disable send the same operation code 573; the only difference is the link
		// status written onto the group before sending.
		wiSeOperationData  = createOperationData(0, 573);

		// The group object is changed before the operation is sent, so its new link status stays
		// even if the operation later fails; a null group is passed through unchanged.
		if(linkedGroup != null) {
			linkedGroup.setSensorLinkEnableStatus(WiSeMeshGroup.SENSOR_LINK_STATUS_ENABLED);
		}

		wiSeOperationData.setMeshGroup(linkedGroup);
		wiSeOperationData.setSensor(meshSensor);

		return doAuxOperation(context, wiSeOperationData, wiSeOperationListener);
	}

	/**
	 * Disables the sensor linked to the given group; the group's sensor link status
	 * is set to WiSeMeshGroup.SENSOR_LINK_STATUS_DISABLED.
	 *
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus disableLinkedSensor(Context context, WiSeMeshSensor meshSensor,  WiSeMeshGroup linkedGroup , WiSeOperationListener wiSeOperationListener)
	{
		WiSeOperationData wiSeOperationData  = createOperationData(0, 573);

		if(linkedGroup != null) {
			linkedGroup.setSensorLinkEnableStatus(WiSeMeshGroup.SENSOR_LINK_STATUS_DISABLED);
		}

		wiSeOperationData.setMeshGroup(linkedGroup);
		wiSeOperationData.setSensor(meshSensor);

		return doAuxOperation(context, wiSeOperationData, wiSeOperationListener);

	}

	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus linkSensor(Context context, WiSeScene scene, WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener)
	{
		// The scene is checked up front and an invalid scene throws before any V2 or SDK check is
		// made.
		WiSeMeshStatus wiSeMeshStatus = scene.validate();

		if(wiSeMeshStatus.getStatusCode() != 0){
			throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
		}

		// Associating type 2 marks a scene-scoped link; the scene rides on the operation data.
		WiSeOperationData wiSeOperationData = createOperationData(2, 520);
		wiSeOperationData.setScene(scene);

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	/**
	 * To de-link a sensor from the device for the given scene.
	 *
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus deLinkSensor(Context context, WiSeScene scene, WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener)
	{
		WiSeMeshStatus wiSeMeshStatus = scene.validate();

		if(wiSeMeshStatus.getStatusCode() != 0){
			throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
		}

		WiSeOperationData wiSeOperationData = createOperationData(2, 521);
		wiSeOperationData.setScene(scene);

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus linkSensor(Context context, WiSeMeshGroup group, WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener)
	{
		// The group must pass its own validate(); any non-zero status throws before the operation
		// is built.
		WiSeMeshStatus wiSeMeshStatus = group.validate();

		if(wiSeMeshStatus.getStatusCode() != 0){
			throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
		}

		// Associating type 1 marks a group-scoped link, with the group carried on the operation
		// data.
		WiSeOperationData wiSeOperationData = createOperationData(1, 520);
		wiSeOperationData.setMeshGroup(group);

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public synchronized WiSeMeshStatus deLinkSensor(Context context, WiSeMeshGroup group, WiSeMeshSensor meshSensor, WiSeOperationListener wiSeOperationListener)
	{
		WiSeMeshStatus wiSeMeshStatus = group.validate();

		if(wiSeMeshStatus.getStatusCode() != 0){
			throw new WiSeIllegalArgumentException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
		}

		WiSeOperationData wiSeOperationData = createOperationData(1, 521);
		wiSeOperationData.setMeshGroup(group);

		return doSensorOperation(context,wiSeOperationData,meshSensor,wiSeOperationListener);
	}

	/**
	 * perform UWB sensor configurations
	 */
	public WiSeMeshStatus doUWBSensorConfiguration(Context context, WiSeOperationListener wiSeOperationListener) throws Exception {
		// At least one of sensitivity, distance range or output interval must differ from -1; for
		// example, with all three at -1, or with no settings at all, the method throws instead of
		// sending 532.
		if(getConfigurationSettings() != null && (getConfigurationSettings().getSensitivity() != -1 || getConfigurationSettings().getDistanceRange() != -1 || getConfigurationSettings().getOutputTimeInterval() != -1))
			return doAuxiliaryOperations(context, 532, wiSeOperationListener);
		else throw new Exception("Invalid UWB sensor configuration values");
	}

	/**
	 * To set the sensor lock time
	 * @param context
	 * @param wiseConfigurationCallback
	 * @return
	 * @throws Exception
	 */
	public WiSeMeshStatus setSensorLockTime(Context context, WiSeOperationListener wiseConfigurationCallback) throws Exception{
		// Sends operation 548 through doAuxiliaryOperations; no lock time is passed in, so any
		// value it carries is taken from state that path reads.
		return doAuxiliaryOperations(context,548,wiseConfigurationCallback);
	}

	/**
	 * To enable ambient light sensing
	 * @param context
	 * @param wiseConfigurationCallback
	 * @return
	 * @throws Exception
	 */
	public WiSeMeshStatus enableAmbientLight(Context context, WiSeOperationListener wiseConfigurationCallback) throws Exception{
		return doAuxiliaryOperations(context,549,wiseConfigurationCallback);
	}

	/**
	 * To disable ambient light sensing
	 * @param context
	 * @param wiseConfigurationCallback
	 * @return
	 * @throws Exception
	 */
	public WiSeMeshStatus disableAmbientLight(Context context, WiSeOperationListener wiseConfigurationCallback) throws Exception{
		return doAuxiliaryOperations(context,550,wiseConfigurationCallback);
	}

	/**
	 * To set day light min max values
	 * @param context
	 * @param wiseConfigurationCallback
	 * @return
	 * @throws Exception
	 */
	public WiSeMeshStatus setDayLightMinMax(Context context, WiSeOperationListener wiseConfigurationCallback) throws Exception{
		return doAuxiliaryOperations(context,575,wiseConfigurationCallback);
	}

	/**
	 * Set the UWB sensor baud rate, supported only for UWB sensor devices
	 * @param context
	 * @param wiSeOperationListener
	 * @return success or failure error code
	 * @throws Exception
	 */
	public WiSeMeshStatus setUWBBaudRate(Context context, WiSeOperationListener wiSeOperationListener) throws Exception {
		// Needs settings with a baud rate of 0 or more; a negative rate or missing settings throw,
		// and only device type 1503 goes on to send operation 532.
		if(getConfigurationSettings() != null && getConfigurationSettings().getBaudRate() >= 0) {

			if(getDeviceType() == 1503) return doAuxiliaryOperations(context, 532, wiSeOperationListener);
			else {
				// For any other device type the status 111 is returned without calling the
				// listener.
				WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
				wiSeMeshStatus.setStatusCode(111);
				wiSeMeshStatus.setStatusMessage("Operation not supported");
				return wiSeMeshStatus;
			}

		} else {
			throw new Exception("Invalid UWB sensor configuration values");
		}
	}

	/**
	 *
	 * Reads device data for the given read operation type
	 */
	public synchronized WiSeMeshStatus readDeviceData(Context mContext,int readOperationType,WiSeAdvancedOperationCallback wiseAdvancedStatusScanCallback) throws IllegalArgumentException
	{
		// The parameter mContext shadows the field of the same name; the field is assigned from it
		// further down.
		WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
		int status_code=0;	
		// Both the callback and the context must be non-null; otherwise a NullPointerException is
		// thrown, and a null context is named in its message first.
		if(wiseAdvancedStatusScanCallback!=null && mContext!=null)
		{
			// Location is checked before device validation, so a disabled Location gives 20006
			// even for an invalid device.
			if(!LocationUtility.isLocationEnabled(mContext))
			{
				String logger= "Please enable Location, and retry performed operation.";
				Logger.e(className, logger);
				wiSeMeshStatus.setStatusCode(20006);
				wiSeMeshStatus.setStatusMessage(logger);
				return wiSeMeshStatus;
			}

			this.mContext = mContext;

			// A non-zero device validation status is returned as is, without the Bluetooth check.
			WiSeMeshStatus operationStatus = validate();
			int operationError = operationStatus.getStatusCode();

			WiSeMeshBluetoothAdvertisementUtility bluetoothAdvertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);

			// If device validation fails, the validation status is returned as the result.
			if(operationError == 0)
			{
				if(!bluetoothAdvertisementUtility.isBluetoothEnabled())
				{
					String logger= "Please enable Bluetooth, and retry performed operation.";
					Logger.i(className, logger);
					wiSeMeshStatus.setStatusCode(1000);
					wiSeMeshStatus.setStatusMessage(logger);

					return wiSeMeshStatus;
				}

				WiSeDeviceOperationManager wiSeDeviceOperationManager = new WiSeDeviceOperationManager(this.mContext,getNetworkInfo());
				// The status code is whatever the manager returns, while the message always reads
				// as started; callers should go by the code.
				status_code = wiSeDeviceOperationManager.doAuxiliaryDeviceOperations(this,readOperationType,wiseAdvancedStatusScanCallback);

				wiSeMeshStatus.setStatusMessage("Operation started !!!");
				wiSeMeshStatus.setStatusCode(status_code);

			}
			else
				wiSeMeshStatus = operationStatus;
		}
		else
		{
			if(mContext==null)
				throw new NullPointerException("Context null... Context null");
			else
				throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
		}

		return wiSeMeshStatus;
	}

	/**
	 * The first argument fills the sensor associating type: 0 for the device itself, 1 for a
	 * group, 2 for a scene, as the link and de-link callers pass it. Every packet gets the V2
	 * version code and an acknowledgement request.
	 */
	private WiSeOperationData createOperationData(int ledAssociatingType, int operationType) {
		WiSeOperationData wiSeOperationData = new WiSeOperationData();
		wiSeOperationData.setOperationPacketVersionCode(20140417);
		wiSeOperationData.setDevice(this);
		wiSeOperationData.setSensorAssociatingType(ledAssociatingType);
		wiSeOperationData.setOperationType(operationType);
		wiSeOperationData.setIsWithAck(true);
		return wiSeOperationData;
	}

	/**
	 * Stores the value unchecked; the declared exception is never thrown here.
	 */
	public void setFadeTime(int fadeTime) throws WiSeIllegalArgumentException {

		this.fadeTime = fadeTime;
	}

	public void setMaxIntensity(int maxIntensity) {
		this.maxIntensity = maxIntensity;
	}

	public void setMinIntensity(int minIntensity) {
		this.minIntensity = minIntensity;
	}

	public int getFadeRate() {
		return fadeRate;
	}

	public void setFadeRate(int fadeRate) {
		this.fadeRate = fadeRate;
	}

	public int getFadeTime() {
		return fadeTime;
	}

	public int getMaxIntensity() {
		return maxIntensity;
	}

	public int getMinIntensity() {
		return minIntensity;
	}

	/**
	 *
	 * @param context
	 * @param maxIntensity
	 * @param listener
	 * @return WiSeMeshStatus object
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus setMaxIntensity(Context context, int maxIntensity , WiSeOperationListener listener) {

		// The field is updated before the operation is sent, so the new value stays on the object,
		// and in any later parcel, even if operation 6525 fails.
		setMaxIntensity(maxIntensity);

		return doAuxiliaryOperations(context, 6525, listener);
	}

	/**
	 * @param context
	 * @param minIntensity
	 * @param wiSeOperationListener
	 * @return WiSeMeshStatus object
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus setMinIntensity(Context context, int minIntensity, WiSeOperationListener wiSeOperationListener) {

		setMinIntensity(minIntensity);

		return doAuxiliaryOperations(context, 6524, wiSeOperationListener);
	}

	/**
	 *
	 * @param context
	 * @param wiSeOperationListener
	 * Sends the light configuration such as min intensity, max intensity, fade time, fade rate and dim curve
	 * USE THE PUBLIC METHODS TO SET THESE PARAMS
	 * @return WiseMeshStatus object
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus setConfiguration(Context context, WiSeOperationListener wiSeOperationListener) {

		// Each setter is called with the value already held, so this step changes nothing; the
		// values come from earlier calls to the single-argument setters.
		// getConfigurationSettings() must not be null here.
		setMaxIntensity(getMaxIntensity());
		setMinIntensity(getMinIntensity());
		setFadeTime(getFadeTime());
		setFadeRate(getFadeRate());
		getConfigurationSettings().setDimCurve(getConfigurationSettings().getDimCurve());

		return doAuxiliaryOperations(context, 522, wiSeOperationListener);
	}

	/**
	 * @param context
	 * @param fadeTime
	 * @param wiSeOperationListener
	 * set the fade time of this device
	 *
	 * @return WiSeMeshStatus object
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
	public WiSeMeshStatus setFadeTime(Context context, int fadeTime, WiSeOperationListener wiSeOperationListener) {

		// Stores the fade time first, then sends operation 6523; setMinIntensity uses 6524 and
		// setMaxIntensity 6525 in the same way.
		setFadeTime(fadeTime);

		return doAuxiliaryOperations(context, 6523, wiSeOperationListener);
	}

	/**
	 * Shared path for sensor link, de-link and scene or group variants; the scene or group has to
	 * be on wiSeOperationData before this is called.
	 */
	private WiSeMeshStatus doSensorOperation(Context mContext, WiSeOperationData wiSeOperationData, WiSeMeshSensor wiSeMeshSensor, WiSeOperationListener wiSeOperationListener)
	{
		// Device types outside the V2 range fall back to the superclass for codes 520 and 521
		// only; that fallback receives just the sensor, so a scene or group on the operation data
		// is not passed along.
		if(!isV2CommandSupports()) {

			if(wiSeOperationData.getOperationType() == 520) {
				return super.linkSensor(mContext, wiSeMeshSensor, wiSeOperationListener);
			} else if(wiSeOperationData.getOperationType() == 521) {
				return super.deLinkSensor(mContext, wiSeMeshSensor, wiSeOperationListener);
			}

			// Any other code on a non-V2 device, such as the 573 used by enable and disable, ends
			// here with status 111.
			WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Operation not supported");

			if(wiSeOperationListener != null) {
				wiSeOperationListener.onFailure(this, wiSeMeshStatus.getError(), -1); 
			}

			return wiSeMeshStatus;
		}

		WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
		// On this path SDK initialisation is checked through WiSeConnect rather than through
		// network info; when it is missing the status is 100 and no callback is made.
		if(WiSeConnect.isIsSdkInitialized())
		{
			// A null listener or context throws NullPointerException, and the message names the
			// context first when both are null.
			if(wiSeOperationListener != null && mContext !=null)
			{
				if(!LocationUtility.isLocationEnabled(mContext))
				{
					wiSeMeshStatus.setStatusMessage("Please enable Location, and retry performed operation.");
					wiSeMeshStatus.setStatusCode(20006);
					return wiSeMeshStatus;
				}

				//Validate the sensor
				wiSeMeshStatus = MeshValidator.validateWiSeMeshDevice(wiSeMeshSensor);
				int commandStatus = wiSeMeshStatus.getStatusCode();
				if(commandStatus==0)
				{
					wiSeMeshStatus = validate();
					// The context field is assigned only after both validations have been reached,
					// and before it is used to build the Bluetooth helper.
					this.mContext = mContext;
					WiSeMeshBluetoothAdvertisementUtility bluetoothAdvertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(this.mContext);
					int operationError = wiSeMeshStatus.getStatusCode();

					if(operationError == 0)
					{
						// Bluetooth failure here returns status 1000 without calling the listener,
						// unlike the validation failures below.
						if(!bluetoothAdvertisementUtility.isBluetoothEnabled())
						{
							wiSeMeshStatus = new WiSeMeshStatus();
							wiSeMeshStatus.setStatusCode(1000); 
							wiSeMeshStatus.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
							return wiSeMeshStatus;
						}

						WiSeDeviceOperationManager wiSeDeviceOperationManager = new WiSeDeviceOperationManager(this.mContext,getNetworkInfo());
						return wiSeDeviceOperationManager.doAuxiliaryDeviceOperations(wiSeMeshSensor,wiSeOperationData,wiSeOperationListener);
					}
					else
					{
						// Validation failures call onFailure with the device and operation code
						// from the operation data, then fall through to return the failing status.
						if(wiSeOperationListener!=null && wiSeOperationListener instanceof WiSeOperationListener)
							wiSeOperationListener.onFailure(wiSeOperationData.getDevice(), wiSeMeshStatus.getError(),wiSeOperationData.getOperationType());

					}
				}
				else
				{
					if(wiSeOperationListener!=null && wiSeOperationListener instanceof WiSeOperationListener)
						wiSeOperationListener.onFailure(wiSeOperationData.getDevice(), wiSeMeshStatus.getError(),wiSeOperationData.getOperationType());

				}
			}
			else
			{
				if(mContext==null)
					throw new NullPointerException("Context null... Context null");
				else
					throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
			}
		}
		else
		{
			wiSeMeshStatus.setStatusCode(100);
			wiSeMeshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
		}

		return wiSeMeshStatus;
	}

	/**
	 * Change security code setting
	 * @param context
	 * @param wiSeOperationListener
	 * @return success or failure error code
	 */
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus changeSecurityCode(Context context, WiSeOperationListener wiSeOperationListener) {
        return doAuxiliaryOperations(context, 530, wiSeOperationListener);
    }

	/**
	 * Reads the superclass state first, then these seven ints in the exact order writeToParcel
	 * writes them; adding or moving a field means changing both methods together.
	 */
	protected WiSeMeshDeviceV2(Parcel in) {
		super(in);
		controlElement = in.readInt();
		sensorElement = in.readInt();
		sensorTriggerPriority = in.readInt();
		fadeTime = in.readInt();
		maxIntensity = in.readInt();
		minIntensity = in.readInt();
		fadeRate = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes first so that the parcel constructor can call super(in) before
		// reading this class's fields.
		super.writeToParcel(dest, flags);
		dest.writeInt(controlElement);
		dest.writeInt(sensorElement);
		dest.writeInt(sensorTriggerPriority);
		dest.writeInt(fadeTime);
		dest.writeInt(maxIntensity);
		dest.writeInt(minIntensity);
		dest.writeInt(fadeRate);
	}

	/**
	 * Rebuilds instances through the protected parcel constructor, so a device passed in an Intent
	 * or Bundle comes back as this type.
	 */
	public static final Creator<WiSeMeshDeviceV2> CREATOR = new Creator<WiSeMeshDeviceV2>() {
		@Override
		public WiSeMeshDeviceV2 createFromParcel(Parcel source) {
			return new WiSeMeshDeviceV2(source);
		}

		@Override
		public WiSeMeshDeviceV2[] newArray(int size) {
			return new WiSeMeshDeviceV2[size];
		}
	};

	public boolean isV2CommandSupports() {
		int devtype = getDeviceType();
		// Decides every V2 check in the class. The final range test covers all the listed types,
		// so the result is true exactly for 1021 to 1999 inclusive: 1021, 1503 and 1999 give true,
		// while 1020 and 2000 give false.
		if(devtype == 1021 
				|| devtype == 1022 
				|| devtype == 1023 
				|| devtype == 1029
				|| devtype == 1030 
				|| devtype == 1501 
				|| devtype == 1502 
				|| devtype == 1503 
				|| devtype == 1026
				|| devtype == 1025
				|| devtype == 1024
				|| devtype == 1027
				|| (devtype >= 1021 && devtype < 2000)) return true;
		else return false;
	}

	/**
	 *
	 * @param context
	 * @param mode light mode
	 * @param wiseConfigurationCallback
	 * @return WiSeMeshStatus object
	 *
	 */
	public WiSeMeshStatus changeMode(Context context, int mode, WiSeOperationListener wiseConfigurationCallback) {

		WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
		// The mode must be one of the eight accepted constants; any other value returns 111 and
		// passes the mode as the operation type to onFailure when a callback exists.
		if(mode != MODE_LDR && mode != MODE_NONE && mode != MODE_PIR && mode != MODE_MAX_INTENSITY && mode != MODE_MIN_INTENSITY && mode != MODE_SHUTTER_LDR_MAX_INTENSITY && mode != MODE_SHUTTER_LDR_MIN_INTENSITY && mode != MODE_WIND_SENSOR_MAX_INTENSITY) {
			wiSeMeshStatus.setStatusCode(111);
			wiSeMeshStatus.setStatusMessage("Invalid operation mode.....");

			if(wiseConfigurationCallback != null) {
				wiseConfigurationCallback.onFailure(this, wiSeMeshStatus.getError(), mode); 
			}
			return  wiSeMeshStatus;
		} else {
			int operationDelay  = 0;
			setContext(context);
			// A null callback is tolerated on the invalid-mode path above but throws here, after
			// setContext has already stored the context.
			if (wiseConfigurationCallback == null) {
				throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
			}

			WiSeDeviceOperator wiSeDeviceOperator;

			// Device validation gives an int here; any non-zero value maps to status 3004 and no
			// callback is made.
			int devicestatus = MeshValidator.validateWiSeDevice(this);

			if(devicestatus == 0) {

				// The two intensity modes are refused for PIR sensor types with status 111, again
				// without calling the callback.
				if(mode == MODE_MAX_INTENSITY || mode == MODE_MIN_INTENSITY)
				{
					if(WiSeDeviceType.isPIRSensor(getDeviceType()))
					{
						wiSeMeshStatus = new WiSeMeshStatus();
						wiSeMeshStatus.setStatusCode(111);
						wiSeMeshStatus.setStatusMessage("MODE_MAX_INTENSITY,MODE_MAX_INTENSITY only supports in WiSe LDR Sensors.....");

						return wiSeMeshStatus;
					}
				}
				// Valid modes go to WiSeDeviceOperator, and the mode itself is the operation code
				// sent.
				wiSeDeviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
				wiSeMeshStatus = wiSeDeviceOperator.doAuxiliaryDeviceOperations(null, this, mode, wiseConfigurationCallback);
			} else {
				wiSeMeshStatus = new WiSeMeshStatus();
				wiSeMeshStatus.setStatusCode(3004);
				wiSeMeshStatus.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
			}
		}

		return wiSeMeshStatus;
	}

}
