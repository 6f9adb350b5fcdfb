package com.evrabex.wiseconnect.group;

/**
 * Group type operations.
 */

public class WiSeGroupOperationTypes
{

	
	/**
	 * Value used to invoke a power On operation on a group
	 */
	public static final int POWER_ON           			= 10;
	
	/**
	 * Value used to invoke a power OFF operation on a group
	 */
	public static final int POWER_OFF         	 		= 11;

	/**
	 * This refers the operations Group Types for linking the Sensor with required group.
	 */
	public static final int SENSOR_LINKING = 100;

	/**
	 * This refers the operations Group Types for De linking Sensors from respective Group.
	 */
	public static final int SENSOR_DE_LINKING = 101;

	/**
	 * This is to set intensity for all the devices saved to wise group.
	 */
	public static final int SET_INTENSITY      =114;

	
	/**
	 * Operation associated with fan speed control on group.
	 */
	public final static int FAN_SPEED = 115;

	/**
	 * Operation associated with the warm/cool control for the group.
	 */
	public final static int SET_WARM_COOL 	 = 116;
	
	/**
	 * This is to turn the rgb on
	 */
	public final static int RGB_ON   		  = 117;
	
	/**
	 * This is to turn the rgb off
	 */
	public final static int RGB_OFF   		  = 118;
	/**
	 * This is to set r,g,b values to all saved devices for group(if the devices are rgb capable)
	 * */
	public final static int WISE_MESH_SET_GROUP_RGB    = 119;
	/**
	 * This is to set PWM values
	 */
	public final static int WISE_MESH_SET_PWM_VALUES = 120;
	
	/**
	 * This is to set shutter Up for all the devices
	 */
	public static final int SHUTTER_UP   = 137;
	
	/**
	 * This is to set shutter Down  for all the devices
	 */
	public static final int SHUTTER_DOWN		= 138;
	
	/**
	 * This is to set shutter tilt Up for all the devices
	 */
	public static final int SHUTTER_TILT_UP  = 139;
	
	/**
	 * This is to set shutter tilt Down for all the devices
	 */
	public static final int SHUTTER_TILT_DOWN  = 140;
	
	/**
	 * This is to set shutter Lock for all the devices
	 */
	
	public static final int SHUTTER_LOCK  = 141;
	
	/**
	 * This is to set shutter Unlock for all the devices
	 */
	public static final int SHUTTER_UNLOCK  = 142;
	/**
	 * This is to set shutter Stop for all the devices
	 */
	public static final int SHUTTER_STOP  = 143;

	/**
	 * The V2 codes form a separate range from 500 upward; they are not in numeric order, as 507
	 * follows 524.
	 */
	public static final int POWER_OFF_V2 		= 500;

	public static final int POWER_ON_V2 		= 501;

	public static final int SET_INTENSITY_V2	=503;

	public final static int SET_WARM_COOL_V2	=504;

	public final static int FAN_SPEED_V2 		=505;

	public final static int FAN_DIRECTION_V2 	=506;

	public final static int SET_FAN_OFF_V2 		=523;

	public final static int SET_FAN_ON_V2 		=524;

	public final static int SET_RGB_V2 			=507;

	/**
	 * It is used to invoke a Scene.
	 */
	public static final int WISE_MESH_SCENE_INVOKE = 527;

	/**
	 * Time sync uses 75, below the other group codes, so range checks on these values must not
	 * assume a floor of 100.
	 */
	public static final int TIME_SYNC_OPERATION    = 75;




}
