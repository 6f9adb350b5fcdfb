/*
 * Maps a numeric device type code to a new instance of the matching device class. Predicates
 * classify codes by exact value or by open numeric range, such as 3001–3999 for plugs.
 * getWiSeDevice tests those predicates in a fixed order, hands the sensor, plug and bridge ranges
 * to private helpers that pick a subclass, and falls back to WiSeRGBCCTLamp for any code nothing
 * matches. Where ranges or lists overlap, the earlier check in that order decides the class.
 */
package com.evrabex.wiseconnect.utility;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeACTReceiver;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDCDDualChannelDimmer;
import com.evrabex.wiseconnect.devices.WiSeDimmableBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshCooler;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshPMD;
import com.evrabex.wiseconnect.devices.WiSeMeshPlug;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshRemote;
import com.evrabex.wiseconnect.devices.WiSeMeshSBC;
import com.evrabex.wiseconnect.devices.WiSeMeshShutter;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.devices.WiseDimmerSwitch;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshMixer;
import com.evrabex.wiseconnect.devices.WiseMeshShutterLDR;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshPIRTimer;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * <CODE>WiSeDeviceType</CODE> Class defines the types of devices used in the WiSe Devices. This Class provides
 * an Instance of the WiSe variant Type. This can be modified to add new devices specific to the WiSe Release.
 */
public class WiSeDeviceType {

    /**
     * Method called to get the Instantiated INSTANCE of the WiSe Device Objects.
     * WiSeDevice Type best suits the reference.
     *
     * @param deviceType Variant type supported by the device.
     * @return The Instantiated Object of the matching device type.
     */
    public static WiSeMeshDevice getWiSeDevice(int deviceType) {

        //First of all check if this is a sensor or not. If this is not a sensor check if it is a bulb or not.

        if (isSensor(deviceType)) {
            // isSensor spans 2001–2999, 5001–5999 and 8001–8999. Remote codes in 5001–5999
            // therefore end here, before isRemoteDevice is tested, and getSensorDevice returns a
            // plain WiSeMeshSensor for them.
            return getSensorDevice(deviceType);
        } else if (isBulb(deviceType)) {
            return new WiSeMeshBulb();
        } else if (isPlug(deviceType)) {
            return getPlugDevice(deviceType);
        } else if (isT5Tube(deviceType)) {
            // 1024 also satisfies isDimmableBulb, but this earlier test wins, so 1024 yields
            // WiSeMeshT5Tube.
            return new WiSeMeshT5Tube();
        } else if (isDimmableBulb(deviceType)) {
            return new WiSeDimmableBulb();
        } else if (is2ToneBulb(deviceType)) {
            return new WiseMeshTwoToneBulb();
        } else if (isFan(deviceType)) {
            return new WiseMeshFan();
        } else if (isWiSeDimmerSwitch(deviceType)) {
            return new WiseDimmerSwitch();
        } else if (isRGB(deviceType)) {
            return new WiSeMeshRGB();
        } else if (isMixer(deviceType)) {
            return new WiseMeshMixer();
        } else if (isShutter(deviceType)) {
            return new WiSeMeshShutter();
        } else if (isRemoteDevice(deviceType)) {
            return new WiSeMeshRemote();
        } else if (isCooler(deviceType)) {
            return new WiSeMeshCooler();
        } else if (isOsramDevice(deviceType)) {
            return new WiSeMeshOsramLight();
        } else if (isRGBWLed(deviceType)) {
            return new WiSeMeshRGBWLed();
        }
        else if(isACTReceiver(deviceType)){
            return new WiSeACTReceiver();
        }
        else if(isDimmerSwitchDualControl(deviceType)){
            return new DimmerSwitchDualTone();
        }
        else if (isBridge(deviceType)) {
            return getBridgeDevice(deviceType);
        }

        else if(deviceType == 1022 || deviceType == 1031 || deviceType == 1504){
            // These codes are matched by exact value, because none of the predicates tested above
            // accepts them.
            return new WiSeCCTTube();
        }
        else if(deviceType == 1023 || deviceType == 1030 || deviceType == 1505 || deviceType == 1029) {
            return new WiSeDCDDualChannelDimmer();
        }
        else if (deviceType == 1501){
            return new WiSeCeilingFan();
        }
        else if (deviceType == 1021){
            return new WiSeRGBCCTLamp();
        }
        else if (deviceType == 1502 || deviceType == 1503) {
            return new WiSeMicroSensor();
        }
        else{
            // Fallback for any unmatched code, including 0, negatives and ranges such as relay
            // 6001–6999, so the method never returns null; 1021 maps to the same class explicitly.
            return new WiSeRGBCCTLamp();
        }
    }

    /**
     * Starts from WiSeMeshSensor as the default. Tag codes (8001–8003) and the mother tag (8004)
     * return at once, while the later checks only overwrite the default. Their codes are distinct,
     * so at most one matches; e.g. 2009 becomes WiSeMeshMultiSensor and 2001 stays WiSeMeshSensor.
     */
    private static WiSeMeshDevice getSensorDevice(int deviceType) {

        WiSeMeshDevice device = new WiSeMeshSensor();

        if (isTagDevice(deviceType)) {
            device = new WiSeMeshTag();
            return device;
        }

        if (isMotherTagDevice(deviceType)) {
            device = new WiSeMeshMotherTag();
            return device;
        }

        if (isMultiSensor(deviceType)) {
            device = new WiSeMeshMultiSensor();
        }

        if (isShutterLDR(deviceType)) {
            device = new WiseMeshShutterLDR();
        }

        if (isWindSensorDevice(deviceType)) {
            device = new WiSeMeshWindSensor();
        }

        if (isPIRTimerSensor(deviceType)) {
            device = new WiSeMeshPIRTimer();
        }

        if (2018 == deviceType) {
            device = new WiSeVendorDevice();
        }


        return device;
    }

    private static WiSeMeshDevice getPlugDevice(int deviceType) {

        switch (deviceType) {
            // 3005 falls through to 3006, so both give WiSeMeshPMD; every other plug code gives
            // WiSeMeshPlug.
            case 3005:

            case 3006: {
                return new WiSeMeshPMD();
            }

            default:
                return new WiSeMeshPlug();
        }
    }

    private static WiSeMeshDevice getBridgeDevice(int deviceType) {


        switch (deviceType) {
            // 13002 and 13003 share the WiSeMeshSBC branch by fall-through; other bridge codes get
            // WiSeMeshBridge.
            case 13002:

            case 13003: {
                return new WiSeMeshSBC();
            }

            default:
                return new WiSeMeshBridge();
        }

    }

    /**
     * Reads only the type code of the given device, so the result is a new object of the chosen
     * class. A null argument throws NullPointerException at the getDeviceType call.
     */
    public static WiSeMeshDevice getWiSeDevice(WiSeMeshDevice wiSeMeshDevice) {
        return getWiSeDevice(wiSeMeshDevice.getDeviceType());
    }

    public static boolean isACTRemote(int deviceType){
        return deviceType == 5003;
    }

    public static boolean isMicroSensorPIR(int deviceType) {
        return deviceType == 1502;
    }

    public static boolean isMicroSensorUWB(int deviceType){
        return deviceType == 1503;
    }

    /**
     * Bounds are exclusive: 2000, 3000, 5000 and 8000 themselves are not sensors.
     */
    public static boolean isSensor(int deviceType) {
        return (deviceType > 2000 && deviceType < 3000)
                || (deviceType > 8000 && deviceType < 9000)
                || (deviceType > 5000 && deviceType < 6000);
    }

    /**
     * Covers 10001–10999.
     */
    public static boolean isCooler(int deviceType) {
        return deviceType > 10000 && deviceType < 11000;
    }

    public static boolean isOsramDevice(int deviceType) {
        return deviceType == 1017;
    }

    /**
     * Accepts 8001, 8002 and 8003 only.
     */
    public static boolean isTagDevice(int deviceType) {

        if (deviceType > 8000 && deviceType < 8004) {
            return true;
        }
        return false;
    }

    public static boolean isMotherTagDevice(int deviceType) {

        if (deviceType == 8004) {
            return true;
        }
        return false;
    }

    /**
     * Covers 11001–11999; getWiSeDevice does not test it, so such codes reach the lamp fallback.
     */
    public static boolean isListenerDevice(int deviceType) {
        return deviceType > 11000 && deviceType < 12000;
    }

    public static boolean isRelayDevice(int deviceType) {
        return deviceType > 6000 && deviceType < 7000;
    }

    /**
     * Covers 7001–7999; 7001 is also listed in isShowAllSensorToAssociate.
     */
    public static boolean isFan(int deviceType) {
        return deviceType > 7000 && deviceType < 8000;
    }

    public static boolean isShutter(int deviceType) {
        return deviceType > 4000 && deviceType < 5000;
    }

    public static boolean isCustom(int deviceType) {
        return deviceType == 1016;
    }

    /**
     * Shares 5001–5999 with isSensor.
     */
    public static boolean isRemoteDevice(int deviceType) {
        return deviceType > 5000 && deviceType < 6000;
    }

    public static boolean isWindSensorDevice(int deviceType) {
        return deviceType == 2016;
    }

    public static boolean isShutterRemote(int deviceType) {
        return deviceType == 5002;
    }


    public static boolean isShutterLDR(int deviceType) {
        return deviceType == 2014 || deviceType == 2015;
    }

    public static boolean isPlug(int model) {
        return model > 3000 && model < 4000;
    }

    /**
     * 1024 is also listed by isT5Tube.
     */
    public static boolean isDimmableBulb(int deviceType) {
        return deviceType == 1015 || deviceType == 1024;
    }

    public static boolean isNormalMeshDevice(int model) {
        return model > 1000 && model < 2000;
    }


    public static boolean isBulb(int model) {
        return model == 1001 || model == 1012 || model == 1026 || model == 1025;
    }

    public static boolean isRGBWLed(int model) {
        return model == 1018 || model == 1027;
    }

    public static boolean isRGB(int model) {
        return model == 1007 || model == 1014;
    }

    public static boolean isMixer(int model) {
        // Covers 9001–9999.
        return model > 9000 && model < 10000;
    }

    public static boolean is2ToneBulb(int model) {
        return model == 1008 || model == 1010;
    }

    public static boolean isPIRSensor(int deviceType) {
        return deviceType == 2001 || deviceType == 2006;
    }

    public static boolean isPIRTimerSensor(int deviceType) {
        return deviceType == 2017;
    }

    public static boolean isMultiSensor(int deviceType) {
        return deviceType == 2009;
    }

    public static boolean isT5Tube(int deviceType) {
        return deviceType == 1005 || deviceType == 1013 || deviceType == 1024;
    }

    public static boolean isWiSeDimmerSwitch(int deviceType) {
        return deviceType == 1019;
    }

    public static boolean isDimmerSwitchDualControl(int deviceType) {
        return deviceType == 1020;
    }

    public static boolean isParticleSensor(int deviceType) {
        return deviceType == 2012;
    }

    public static boolean isLDRSensor(int deviceType) {
        return deviceType == 2003 ||
                deviceType == 2007;
    }

    /**
     * True only for 2010 through 2013; 2012 is also the particle sensor code.
     */
    public static boolean is64kDevice(int deviceType) {
        switch (deviceType) {
            case 2010:
            case 2013:
            case 2012:
            case 2011: {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed list of seven codes; anything else, including unknown codes, returns false.
     */
    public static boolean isShowAllSensorToAssociate(int deviceType) {
        switch (deviceType) {

            case 1013:
            case 7001:
            case 1010:
            case 1007:
            case 1014:
            case 1011:
            case 1012: {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides by runtime class, so subclasses of WiSeMeshBulb or WiSeMeshPlug also return false.
     * Null fails both instanceof tests and returns true.
     */
    public static boolean hasLdrSensorOption(WiSeMeshDevice device) {
        if (device instanceof WiSeMeshBulb || device instanceof WiSeMeshPlug) {
            return false;
        }
        return true;
    }

    /**
     * True for the multi, LDR and PIR codes 2009, 2003, 2007, 2001 and 2006; other sensors, such
     * as the shutter LDR codes 2014 and 2015, return false.
     */
    public static boolean nonShutterSensor(int deviceType) {
        if (isMultiSensor(deviceType) ||
                isLDRSensor(deviceType) ||
                isPIRSensor(deviceType))
            return true;

        return false;
    }

    /**
     * Covers 13001–13999; getWiSeDevice reaches this test only after every earlier predicate has
     * failed.
     */
    public static boolean isBridge(int deviceType) {
        return deviceType > 13000 && deviceType < 14000;
    }

    /**
     * Covers 12001–12999; getWiSeDevice does not test it, so e.g. 12001 yields WiSeRGBCCTLamp.
     */
    public static boolean isWirelessUART(int deviceType) {
        return deviceType > 12000 && deviceType < 13000;
    }

    /**
     * Covers 14001–14999.
     */
    public static boolean isACTReceiver(int deviceType) {
        return deviceType > 14000 && deviceType < 15000;
    }
}
