package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

/**
 * This class holds the data related for an operation.
 */
public class WiSeOperationData {

	/**
	 * These constants are the allowed values of sensorAssociatingType; new data starts as device
	 * association.
	 */
	public static final int SENSOR_ASSOCIATION_TO_DEVICE = 0;
	public static final int SENSOR_ASSOCIATION_TO_GROUP = 1;
	public static final int SENSOR_ASSOCIATION_TO_SCENE = 2;
	
	int operationPacketVersionCode = 0;	
	int sensorAssociatingType =  SENSOR_ASSOCIATION_TO_DEVICE;
	
	public int getSensorAssociatingType() {
		return sensorAssociatingType;
	}

	public void setSensorAssociatingType(int sensorAssociatingType) {
		this.sensorAssociatingType = sensorAssociatingType;
	}

	public int getOperationPacketVersionCode() {
		return operationPacketVersionCode;
	}
	
	public void setOperationPacketVersionCode(int operationPacketVersionCode) {
		this.operationPacketVersionCode = operationPacketVersionCode;
	}
	
	WiSeMeshDevice device;
	WiSeMeshGroup meshGroup;
	WiSeScene scene;
	
	WiSeMeshSensor sensor;
	public WiSeMeshSensor getSensor() {
		return sensor;
	}

	public void setSensor(WiSeMeshSensor sensor) {
		this.sensor = sensor;
	}


	public WiSeMeshGroup getMeshGroup() {
		return meshGroup;
	}

	public void setMeshGroup(WiSeMeshGroup meshGroup) {
		this.meshGroup = meshGroup;
	}
	
	public WiSeScene getScene() {
		return scene;
	}

	public void setScene(WiSeScene scene) {
		this.scene = scene;
		// The scene is stored before it is validated, so a rejected scene stays set on this object
		// after the exception.
		if(scene.validate().getStatusCode() != 0){
			throw new WiSeIllegalArgumentException("Invalid scene. Check WiSeScene#validate() before calling this method");
		}
	}

	/**
	 * A value of -1 means the field has not been set; the no-argument constructor keeps it that
	 * way until a setter runs.
	 */
	int operationType = -1;		
	int intensityLevel = -1;
	int warm = -1;
	int warmCoolIntensity = -1;
	long epocTime;	
	/**
	 * Acknowledgement defaults to true, but the three-argument constructor and setIsWithAck
	 * replace it.
	 */
	boolean withAck = true;
	int operationDelay;
	int lastDeviceOperation;
	
	WiSeVendorDevice vendorDevice;

	public int getLastDeviceOperation() {
		return lastDeviceOperation;
	}

	public void setLastDeviceOperation(int lastDeviceOperation) {
		this.lastDeviceOperation = lastDeviceOperation;
	}

	public WiSeVendorDevice getVendorDevice() {
		return vendorDevice;
	}

	public void setVendorDevice(WiSeVendorDevice vendorDevice) {
		this.vendorDevice = vendorDevice;
	}

	/**
	 * This method returns the delay between two consecutive operation (in milli seconds).
	 * @return operation delay in ms(milli seconds)
	 */
	public int getOperationDelay() {
		return operationDelay;
	}

	/**
	 * This method allows to set the delay between two consecutive operation (in milli seconds).
	 * @param operationDelay
	 */
	public void setOperationDelay(int operationDelay) {
		this.operationDelay = operationDelay;
	}

	WiSeMeshDevice parentDevice = null;

	/**
	 * Constructor for WiSeOperationData for setting the device, operation type and acknowledgement.
	 * @param device
	 * @param operationType
	 * @param withAck
	 */
	public WiSeOperationData(WiSeMeshDevice device,int operationType,boolean withAck)
	{
		this.operationType = operationType;
		this.device = device;
		this.withAck = withAck;
		
	}

	/**
	 * Constructor for WiSeOperationData
	 */
	public WiSeOperationData() 
	{
		
	}

	public long getEpocTime() {
		return epocTime;
	}

	/**
	 * Method used to set the Epoch time
	 * @param epocTime
	 */
	public void setEpocTime(long epocTime) {
		this.epocTime = epocTime;
	}

	public int getIntensity() {
		return intensityLevel;
	}

	public void setIntensity(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}

	public int getWarm() {
		return warm;
	}

	public void setWarm(int warm) {
		this.warm = warm;
	}

	public int getWarmCoolIntensity() {
		return warmCoolIntensity;
	}

	public void setWarmCoolIntensity(int warmCoolIntensity) {
		this.warmCoolIntensity = warmCoolIntensity;
	}

	/**
	 * Method used to check the acknowledgment.
	 * @return
	 */
	public boolean isWithAck() {
		return withAck;
	}

	/**
	 * Method used to set the acknowledgement
	 * @param isWithAck
	 */
	public void setIsWithAck(boolean isWithAck) {
		this.withAck = isWithAck;
	}
	
	/**
	 * Method used to set the device.
	 * @param device
	 */
	public void setDevice(WiSeMeshDevice device) {
		this.device = device;
	}

	public WiSeMeshDevice getParentDevice() {
		return parentDevice;
	}

	public void setParentDevice(WiSeMeshDevice parentDevice) {
		this.parentDevice = parentDevice;
	}

	/**
	 * Method used to set the operation type.
	 * @param operationType
	 */
	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
	
	public WiSeMeshDevice getDevice() {
		return device;
	}

	public int getOperationType() {
		return operationType;
	}
	
	WiSePacketErrorCheckParams packetErrorCheckParams;
	
	public WiSePacketErrorCheckParams getPacketErrorCheckParams() {
		return packetErrorCheckParams;
	}

	public void setPacketErrorCheckParams(WiSePacketErrorCheckParams packetErrorCheckParams) {
		this.packetErrorCheckParams = packetErrorCheckParams;
	}
	
	/**
	 * This is an inner class that is not static, so each instance needs an enclosing
	 * WiSeOperationData. The sequence number starts at 1.
	 */
	public class WiSePacketErrorCheckParams {
		public int noOfPackets;
		public int advertisementInterval;
		public int sequenceNo = 1;
	}

}
