/*
 * A plain holder for a router's SSID and an integer security type, with package-visible fields and
 * public accessors.
 */
package com.evrabex.wiseconnect;

public class WiSeRouterDetails {

    String  ssid;
    int securityType;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

}
