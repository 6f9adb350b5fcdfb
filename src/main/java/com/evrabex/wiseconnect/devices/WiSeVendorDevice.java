/*
 * Holds a vendor device's descriptive data: a vendor name, a device type kept in its own field,
 * and a nested VendorData holder for name, security key, MAC address and QR code strings. Every
 * member is a plain get/set with no validation, so each value is null, or 0 for the type, until it
 * is set.
 */
package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

public class WiSeVendorDevice extends WiSeMeshSensor{

    VendorData vendorData;
    String vendorName;
    int deviceType;

    public VendorData getVendorData() {
        return vendorData;
    }

    public void setVendorData(VendorData vendorData) {
        this.vendorData = vendorData;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Overrides the inherited accessor so it reads this class's deviceType field rather than
     * running the inherited implementation.
     */
    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Writes only this class's field, so getDeviceType here returns whatever was last passed in.
     */
    @Override
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Static nested, so it can be created and filled on its own and attached later through
     * setVendorData.
     */
    public static class VendorData {
        String deviceName;
        String securityKey;
        String macAddress;
        String qrCodeData;

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getSecurityKey() {
            return securityKey;
        }

        public void setSecurityKey(String securityKey) {
            this.securityKey = securityKey;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getQrCodeData() {
            return qrCodeData;
        }

        public void setQrCodeData(String qrCodeData) {
            this.qrCodeData = qrCodeData;
        }


    }


}
