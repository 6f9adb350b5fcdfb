/*
 * Declares a device type that adds no fields or methods to WiSeMeshDeviceV2.
 */
package com.evrabex.wiseconnect.devices;

public class WiSeMeshPMD extends WiSeMeshDeviceV2 {
}
