package com.evrabex.wiseconnect.group;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

/**
 * Sensor linking operations on groups.
 */
public interface WiSeGroupOperationInterface
{

	/**
	 * This API is used linking Sensor To WiSe Group
	 * @param sensor the sensor to link
	 * @param wiseGroup the group to link to
	 * @param devices the devices involved
	 * @param wiseDeviceConfigurationCallback receiver of the results, must not be null
	 * @return the status code
	 */

	int linkSensorToWiSeGroup(WiSeMeshSensor sensor, WiSeMeshGroup wiseGroup,
                              ArrayList<WiSeMeshDevice> devices, WiSeMultipleSensorLinkingCallback wiseDeviceConfigurationCallback) throws IllegalArgumentException;


	/**
	 * This API is used de linking WiSe Group with Sensor
	 * @param sensor the sensor to de link
	 * @param wiseGroup the group to de link from
	 * @param devices the devices involved
	 * @param wiseDeviceConfigurationCallback receiver of the results, must not be null
	 * @return the status code
	 */
	int deLinkSensorFromWiSeGroup(WiSeMeshSensor sensor,
                                  WiSeMeshGroup wiseGroup, ArrayList<WiSeMeshDevice> devices, WiSeMultipleSensorLinkingCallback wiseDeviceConfigurationCallback) throws IllegalArgumentException;
}
