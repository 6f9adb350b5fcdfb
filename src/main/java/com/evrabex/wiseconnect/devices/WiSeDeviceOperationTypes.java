/*
 * Holds the integer operation codes for mesh devices and four static tests that place a code in a
 * device family (mixer, cooler, shutter, schedule). Each test is a plain switch over constants
 * declared here, so a code and its test must be changed together. The byte flags for the bridge do
 * not share one meaning for 1: the listener uses 1 for enabled and 2 for disabled, while NURF uses
 * 1 for disabled and 2 for enabled. Codes are not unique across the table, so a number alone does
 * not always say which named operation was meant.
 */
package com.evrabex.wiseconnect.devices;

/**
 * Operation type codes for mesh devices.
 */
public class WiSeDeviceOperationTypes {

    public @interface getData {

    }

    /**
     * These are compile-time constants, so Java copies their values into every class that reads
     * them; a changed number here only reaches those classes after they are recompiled. Several
     * names share one value: 0 is both MESH_DEVICE_OFF and RGB_OFF, 6 is both
     * MESH_DEVICE_DELETE_PROFILE and SET_COLOR, 201 is both BEACON_LISTEN_CONFIGURE and
     * MESH_SET_FAN_SPEED, 126 serves both status reads, and 568, 569, 570, 571 and 6524 each carry
     * two names. Two names with the same value cannot both be case labels in one switch, because
     * the compiler rejects the duplicate.
     */
    public static final int
	// Defines Common Operation

	MESH_DEVICE_OFF = 0,
	MESH_DEVICE_ON = 1,
	MESH_DEVICE_STATUS = 2,
			/* -----------           Light Operations         -------------*/
	RGB_OFF = 0,
	
	WISE_MESH_SET_INTENSITY = 14,
	TWO_TONE_WARM_COOL_CHANGE = 16,
	TWO_TONE_WARM_COOL_INTENSITY_CHANGE = TWO_TONE_WARM_COOL_CHANGE,
	WISE_MESH_SET_RGB = 19,
	
	SENSOR_LINKING = 27,
	SENSOR_DE_LINKING = 28,
	
	BEACON_CONFIGURE = 200,
	BEACON_LISTEN_CONFIGURE = 201,
	MESH_DEVICE_ENABLE_BEACON = 21,
	MESH_DEVICE_DISABLE_BEACON = 22,
	MESH_DEVICE_DISABLE_BEACON_V2 = 23,
	BEACON_DELETE = 204,
	
	DEVICE_GROUP_CHANGE = 300,
	ADD_GROUP = 301,
	DELETE_GROUP = 302,
	
	MESH_DEVICE_DELETE_PROFILE = 6,
	MESH_DEVICE_ENABLE_CONNECTIBLE_MODE = 4,
	MESH_DEVICE_DISABLE_CONNECTIBLE_MODE = 5,
	MESH_DEVICE_CLEAR_ENTIRE_DEVICE = 77,
	DEVICE_SET_FEED_BACK_TIME = 304,

	
	

	/* -----------           Cooler Operations         -------------*/
	// Cooler Operations
	COOLER_FAN_OFF = 53,
	COOLER_FAN_THREE = 56,
	COOLER_FAN_TWO = 55,
	COOLER_FAN_ONE = 54,
	COOLER_PUMP_SWING_OFF = 60,
	COOLER_PUMP = 58,
	COOLER_SWING = 57,
	COOLER_PUMP_SWING = 59,

	/* -----------           Mixer Operations         -------------*/
	// Mixer Operations
	MIXER_OFF = 48,
	MIXER_SPEED_ONE = 49,
	MIXER_SPEED_TWO = 50,
	MIXER_SPEED_THREE = 51,
	MIXER_PULSE = 52,
	
	/* -----------           Multi Sensor Operations         -------------*/
	// Muti sensor operations...
	MULTI_SENSOR_MODE_NONE = 29,
	MULTI_SENSOR_MODE_PIR = 30,
	MULTI_SENSOR_MODE_LDR = 31,
	MULTI_SENSOR_MODE_MAX_INTENSITY = 32,
	MULTI_SENSOR_MODE_MIN_INTENSITY = 33,
	MULTI_SENSOR_MODE_SET_PIR_TIMER = 34,

	SHUTTER_LDR_MAX_INTENSITY = 35,
	SHUTTER_LDR_MIN_INTENSITY = 36,
	MULTI_SENSOR_MODE_SWITCH = 331,
	MULTI_SENSOR_MODE_ALL = 332,

	/* ----------          Shutter Operations      -------------*/
	// Shutter Operations..
	SHUTTER_UP = 38,
	SHUTTER_DOWN = 39,
	SHUTTER_STOP = 40,
	SHUTTER_TILT_UP = 41,
	SHUTTER_TILT_DOWN = 42,
	SHUTTER_LOCK = 43,
	SHUTTER_UNLOCK = 44,
	SHUTTER_BOOT_LOADER = 45,

	SHUTTER_REMOTE_LINK = 46,
	SHUTTER_REMOTE_DE_LINK = 47,
	
	/* ----------          Wind sensor Operations      -------------*/
	// Wind sensor Operations
	WIND_SENSOR_MAX = 82,

	/* ----------          Osram RGBW Operations      -------------*/
	CUSTOM_DATA_SEND = 612,
	CLEAR_DEVICE_TYPE = 613,
	OSRAM_LIGHT_TONE_WARM = 699,
	OSRAM_LIGHT_TONE_COOL = 700,

	OSRAM_LIGHT_TONE_CHANGE = 93,
	
	LISTENER_ENABLE = 95,
	LISTENER_DISABLE = 96,
	
	MESH_DEVICE_OFF_SCHEDULE = 97,
	MESH_DEVICE_ON_SCHEDULE = 98,
	
	WISE_MESH_SET_INTENSITY_SCHEDULE = 99,
	WISE_MESH_SET_FAN_SPEED_SCHEDULE = 100,
	WISE_MESH_SET_WARM_COOL_SCHEDULE = 101,
	WISE_MESH_SET_RGB_ON_SCHEDULE = 102,
	WISE_MESH_SET_RGB_SCHEDULE = 104,
	MESH_DEVICE_DELETE_SCHEDULE = 105,
	MESH_DEVICE_ENABLE_SCHEDULE = 106,
	MESH_DEVICE_DISABLE_SCHEDULE = 107,
	MESH_DEVICE_EDIT_SCHEDULE = 108,
	MESH_DEVICE_READ_SCHEDULE = 109,
	MESH_DEVICE_READ_TIME = 110,

	MESH_DEVICE_READ_SOFTWARE_VERSION = 111,
	MESH_DEVICE_INITIATE_DEVICE_OTA_USING_BRIDGE = 112,
	MESH_DEVICE_READ_FIRMWARE_VERSION = 113,

	SET_COLOR = 6,
	SCHEDULE = 1101,
	RE_SCHEDULE = 1102,
	SCHEDULE_AUXILIARY_OPERATION = 1103,
	SCHEDULE_TIME_SYNC_OPERATION = 75,
	SCHEDULE_WITH_TIME_SYNC = 1105,
	SCHEDULE_ENABLE_DISABLE = 1107,
	SCHEDULE_READ = 1108,
	SCHEDULE_DELETE = 1109,
	SCHEDULE_READ_TIME_FROM_DEVICE = 1110;
	

	/* ----------          Extra Operations to peform for Bridge.      -------------*/
	public static final byte
	BRIDGE_LISTENER_DISABLED = 2,
	BRIDGE_LISTENER_ENABLED = 1,
	BRIDGE_NURF_ENABLED = 2,
	BRIDGE_NURF_DISABLED = 1;
	/* ----------          Extra Operations to peform for Bridge Ends Here.      -------------*/

	public static final int
	WISE_MESH_SET_PIR_TURN_OFF_TIME =120,
	WISE_MESH_GET_PIR_TURN_OFF_TIME =121,
	GOTO_BRIDGE_DIAGNOSTIC_MODE		=221,
	BRIDGE_DIAGNOSTIC_SCAN			=222,
	BRIDGE_ERROR_STATUS				=223,
	CUSTOM_DATA						=224,
	GET_ALL_DEVICE_STATUS 			=126,
	INDIVIDUAL_DEVICE_STATUS 		=126,

	/*Fan operation*/
	MESH_SET_FAN_SPEED 				=201,
	MESH_SET_FAN_DIRECTION			=202,

	// New mesh cmds...v2
	MESH_DEVICE_OFF_V2 		= 500,
	MESH_DEVICE_ON_V2 		= 501,
	WISE_MESH_STATUS_PACKET_V2   = 502,
	WISE_MESH_SET_INTENSITY_V2 =503,
	WISE_MESH_SET_WARM_COOL_V2 =504,
	WISE_MESH_SET_FAN_SPEED_V2 = 505,
	WISE_MESH_SET_FAN_DIRECTION_V2 = 506,
	WISE_MESH_SET_RGB_V2 = 507,
	WISE_MESH_SET_RGB_OFF_V2 = 508,
	MESH_DEVICE_SET_DUAL_CHANNEL_V2 = 509,
	WISE_MESH_SET_SCENE_ON = 510,
	WISE_MESH_SET_SCENE_OFF = 511,
	WISE_MESH_SET_SCENE_INTENSITY = 512,
	WISE_MESH_SET_SCENE_WARM_COOL = 513,
	WISE_MESH_SET_SCENE_FAN_SPEED = 514,
	WISE_MESH_SET_SCENE_FAN_DRECTION = 515,
	WISE_MESH_SET_SCENE_SET_RGB_ON = 516,
	WISE_MESH_SET_SCENE_SET_RGB_OFF = 517,
	WISE_MESH_SET_SCENE_DELINK = 518,
	WISE_MESH_SCENE_SCHEDULE  = 519,
	WISE_MESH_SET_SCENE_FAN_ON= 525,
	WISE_MESH_SET_SCENE_FAN_OFF= 526,
	MESH_SENSOR_ASSOCIATE_V2      = 520,
	MESH_SENSOR_DELETION_V2      = 521,
	MESH_LIGHT_CONFIGURATION_SETTINGS = 522,
	MESH_DEVICE_FAN_OFF_V2 					= 523,
	MESH_DEVICE_FAN_ON_V2 					= 524,
	WISE_MESH_SET_SECURITY_CODE = 530,
	WISE_MESH_SENSOR_CONFIGURATION = 532,
	WISE_MESH_SENSOR_TRIGGER_LED_ENABLE = 533,
	WISE_MESH_SENSOR_TRIGGER_LED_DISABLE = 534,
	WISE_MESH_DEVICE_MULTI_LEVEL_DIMMING = 535,
	WISE_MESH_DEVICE_MULTI_LEVEL_DIMMING_DELETE = 536,
	WISE_MESH_DEVICE_GET_CAPABILITY_SUB_DEVICE_COUNT = 542,
	WISE_MESH_DEVICE_GET_CAPABILITY_SUB_DEVICE_TYPE = 543,
	WISE_MESH_ASSOCIATE_VENDOR_DEVICE            = 544,
	WISE_MESH_DISSOCIATE_VENDOR_DEVICE            = 545,
	INITIATE_MESH_TRAFFIC_ERROR_RATE            = 546,
	CHECK_MESH_TRAFFIC_ERROR_RATE_STATUS          = 547,
	WISE_MESH_SENSOR_LOCK_TIME            = 548,
	WISE_MESH_LIGHT_AMBIENT_ENABLE                  = 549,
	WISE_MESH_LIGHT_AMBIENT_DISABLE                 = 550,
	WISE_MESH_DEVICE_DALI_ADDRESSING               = 551,
	WISE_MESH_DEVICE_DALI_RESET                    = 552,
	WISE_MESH_DEVICE_DALI_LAMP_FAILURE_STATUS      = 553,
	WISE_MESH_DEVICE_DEFAULT_SETTINGS_DISABLE_PREVIOUS            = 554,
	WISE_MESH_DEVICE_DEFAULT_SETTINGS_ENABLE_PREVIOUS             = 555,
	WISE_MESH_DEVICE_DALI_SYSTEM_FAILURE_STATUS    = 556,
	MESH_DEVICE_IBEACON_LISTEN_ENABLE            = 557,
	MESH_DEVICE_IBEACON_LISTEN_DISABLE           = 558,
	MESH_DEVICE_DEVICE_BEHAVIOR_CONFIGURATIONS   = 559,
	SET_SHUTTER_MAX_THRESHOLD_ACTION_OPEN               = 560,
	SET_SHUTTER_MAX_THRESHOLD_ACTION_CLOSE              = 561,
	MESH_PROXIMITY_DEVICE_CHECK                         = 562,
	MESH_SUB_DEVICE_GET_FIRMWARE_VERSION                = 563,
	MESH_SUB_DEVICE_GET_HARDWARE_VERSION = 564,
	SET_MICROSENSOR_ADVERTISEMENT_CONFIG                = 565,
	SET_MULTISENSOR_ADVERTISEMENT_CONFIG                = 566,
	WISE_MESH_DISABLE_ENABLE_SLMA_DALI                  = 567,
	WISE_MESH_SENSOR_THRESHOLD_CONFIGURE                = 568,

	CONFIGURE_DATA_RATE_BEHAVIOUR            = 569,
	WISE_MESH_MASTER_PMD_CONFIGURE                      = 570,
	WISE_MESH_CALIBRATION_STATUS_CONFIGURE              = 571,
	WISE_MESH_KEEP_ALIVE_CONFIGURE                      = 572,
	WISE_MESH_SENSOR_ENABLE_DISABLE                     = 573,
	WISE_MESH_LDR_CONFIGURATION_READ                    = 574,
	WISE_MESH_LDR_CONFIGURATION_MIN_MAX                 = 575,
	CONFIGURE_MASTER_PMD                  				= 568,
	CONFIGURE_PMD_CALIBRATION                   		= 569,  
	CONFIGURE_UWB_OPERATION_MODE              			= 570,  
	GET_UWB_SENSOR_STATUS                       		= 571,    
	
	WISE_MESH_DEVICE_MULTI_LEVEL_DIMMING_ON= 576,
	WISE_MESH_DEVICE_MULTI_LEVEL_DIMMING_OFF= 578,
	MESH_LIGHT_SET_FADE_TIME                        = 6523,
	MESH_LIGHT_SET_MINIMUM_INTENSITY                = 6524,
	MESH_LIGHT_SET_MAXIMUM_INTENSITY                = 6525,
	CONFIGURE_BRIDGE_BEHAVIOUR                      = 6524,
	
	SCHEDULE_V2                                        = 2101;




	/**
	 * Returns true for the five mixer codes, which form the unbroken run 48 to 52. For example, 50
	 * (MIXER_SPEED_TWO) gives true, while 53 is COOLER_FAN_OFF and gives false.
	 */
	public static boolean isMixerOperation(int operationNumber){
		switch (operationNumber) {
			// The case labels fall through to one shared return, so adding a mixer code needs only
			// one more label here.
			case MIXER_OFF:
			case MIXER_SPEED_ONE:
			case MIXER_SPEED_TWO:
			case MIXER_SPEED_THREE:
			case MIXER_PULSE:
				return true;
		}

		// Any code not listed gives false, including negative numbers and codes that are not
		// declared in this class at all.
		return false;
	}

	/**
	 * The eight cooler codes cover the unbroken run 53 to 60, although they are declared out of
	 * order. Label order in a switch does not affect the result, so isCoolerOperation(60) gives
	 * true for COOLER_PUMP_SWING_OFF just as isCoolerOperation(53) does.
	 */
	public static boolean isCoolerOperation(int operationNumber){
		switch (operationNumber) {
			case COOLER_FAN_OFF:
			case COOLER_PUMP:
			case COOLER_PUMP_SWING:
			case COOLER_PUMP_SWING_OFF:
			case COOLER_SWING:
			case COOLER_FAN_ONE:
			case COOLER_FAN_THREE:
			case COOLER_FAN_TWO:
				return true;
		}

		return false;
	}

	/**
	 * Accepts only the codes 38 to 45. The neighbouring SHUTTER_REMOTE_LINK (46),
	 * SHUTTER_REMOTE_DE_LINK (47) and the shutter LDR codes 35 and 36 are not listed, so
	 * isShutterOperation(45) gives true and isShutterOperation(46) gives false.
	 */
	public static boolean isShutterOperation(int operationNumber){
		switch (operationNumber) {
			case SHUTTER_UP:
			case SHUTTER_DOWN:
			case SHUTTER_TILT_DOWN:
			case SHUTTER_TILT_UP:
			case SHUTTER_BOOT_LOADER:
			case SHUTTER_LOCK:
			case SHUTTER_UNLOCK:
			case SHUTTER_STOP:
				return true;
		}

		return false;
	}
	

	/**
	 * Only SCHEDULE (1101) and RE_SCHEDULE (1102) count. The other schedule codes give false:
	 * 1103, 1105, 1107 to 1110, 75, SCHEDULE_V2 (2101) and the per-device schedule codes 97 to
	 * 110.
	 */
	public static boolean isScheduleOperation(int operationNumber){
		switch (operationNumber) {
			case SCHEDULE:
			case RE_SCHEDULE:
				return true;
		}

		return false;
	}
}
