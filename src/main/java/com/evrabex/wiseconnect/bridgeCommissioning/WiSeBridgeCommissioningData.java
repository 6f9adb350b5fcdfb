/*
 * Holds what is needed to commission a bridge: Wi-Fi or Ethernet link settings, server URL and
 * credentials, optional RADIUS and SSL details, and flags for socket and listener modes.
 * BridgeCommandEncoder reads it through the getters and sends one packet per non-empty setting. Of
 * the setters, only those for the encryption mode and the bridge id check their input, and both
 * throw IllegalArgumentException on bad values. validate re-checks only the bridge id.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

import android.text.TextUtils;

import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;

import java.io.File;

public class WiSeBridgeCommissioningData {

    /**
     * Values for wifiOrEthernet, which goes out as one byte in the flags packet.
     */
    public static final int MODE_WIFI = 1;
    public static final int MODE_ETHERNET = 2;
    //Constats for encryption Mode
    public static final int ENCRYPT_MODE_NONE = 11;
    public static final int ENCRYPT_MODE_PAIRING_KEY = 12;
    /**
     * Network-key mode also replaces each setting's command with a fixed one and selects 46 and 49
     * for the encryption-mode commands.
     */
    public static final int ENCRYPT_MODE_NETWORK_KEY = 14;
    public WiSeScanResult mScanResult;
    /**
     * Starts at 11, ENCRYPT_MODE_NONE.
     */
    int encryptionMode = 11;
    /**
     * -1 means not yet set.
     */
    int bridgeId = -1;
    byte[] bridgePairingKey;
    String ssidName;
    String sslPassword;
    String userName;
    String baseUrl;
    String cloudPath;
    String userPassword;
    /**
     * 0 means no router packet; the encoder sends router settings only for a positive value.
     */
    int routerType = 0;


    /*********************
     * Advanced Parameters
     *****************************/
    String radiusPort;
    /**
     * Only the first six bytes of this string and the first two of radiusPort are sent; shorter
     * values are zero-padded.
     */
    String radiusIp;
    int ipVersion = 0;
    int authMode = 0;
    String userIdentity;
    /**
     * Read whole into memory and sent as one packet; a file that cannot be read is skipped.
     */
    File sslCertificate;
    /**
     * -1 means no port, and two zero bytes are sent.
     */
    int socketPortNumber = -1;
    int wifiOrEthernet;
    int addOnCapability;

    public int getAddOnCapability() {
        return addOnCapability;
    }

    public void setAddOnCapability(int addOnCapability) {
        this.addOnCapability = addOnCapability;
    }

    public int getEncryptionMode() {
        return encryptionMode;
    }

    /**
     * Accepts only 11, 12 or 14; any other value throws and leaves the current mode unchanged.
     */
    public void setEncryptionMode(int encryptionMode) {
        if (encryptionMode != ENCRYPT_MODE_NETWORK_KEY
                && encryptionMode != ENCRYPT_MODE_NONE
                && encryptionMode != ENCRYPT_MODE_PAIRING_KEY) {
            throw new IllegalArgumentException("Invalid encryption mode. It should be ENCRYPT_MODE_NETWORK_KEY, ENCRYPT_MODE_NONE, ENCRYPT_MODE_PAIRING_KEY ");
        }
        this.encryptionMode = encryptionMode;
    }

    public WiSeScanResult getScanResult() {
        return mScanResult;
    }

    public void setScanResult(WiSeScanResult mScanResult) {
        this.mScanResult = mScanResult;
    }

    boolean connectible = false;

    public boolean isConnectible() {
        return connectible;
    }

    public void setConnectible(boolean connectible) {
        this.connectible = connectible;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * When true, each setting uses its even, encrypted command; network-key mode overrides it.
     */
    boolean encrypted = false;

    public byte[] getBridgePairingKey() {
        return bridgePairingKey;
    }

    public void setBridgePairingKey(byte[] bridgePairingKey) {
        this.bridgePairingKey = bridgePairingKey;
    }

    public int getBridgeId() {
        return bridgeId;
    }

    /**
     * Stores the id only when MeshBaseValidator accepts it; otherwise throws and keeps the
     * previous value.
     */
    public void setBridgeId(int bridgeId) {

        if (MeshBaseValidator.isValidDeviceId(bridgeId)) {
            this.bridgeId = bridgeId;
        } else {
            throw new IllegalArgumentException("Invalid bridge mesh id, it should be in between 1-4096 and any byte of that integer should not be 0,127,128 or 255 ");
        }
    }

    public String getSsidName() {
        return ssidName;
    }

    public String getSslPassword() {
        return sslPassword;
    }

    public void setSslPassword(String sslPassword) {
        this.sslPassword = sslPassword;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public File getSslCertificate() {
        return sslCertificate;
    }

    public void setSslCertificate(File sslCertificate) {
        this.sslCertificate = sslCertificate;
    }

    public int getAuthMode() {
        return authMode;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRouterType() {
        return routerType;
    }

    public void setRouterType(int routerType) {
        this.routerType = routerType;
    }

    public int getIpVersion() {
        return ipVersion;
    }

    public void setIpVersion(int ipVersion) {
        this.ipVersion = ipVersion;
    }

    public String getRadiusIp() {
        return radiusIp;
    }

    public void setRadiusIp(String radiusIp) {
        this.radiusIp = radiusIp;
    }

    public String getRadiusPort() {
        return radiusPort;
    }

    public void setRadiusPort(String radiusPort) {
        this.radiusPort = radiusPort;
    }

    /**
     * Sent as 2 when true and 1 when false.
     */
    boolean socketEnabled;

    boolean listenIbeacon;

    public boolean isSocketEnabled() {
        return socketEnabled;
    }

    public void setSocketEnabled(boolean socketEnabled) {
        this.socketEnabled = socketEnabled;
    }

    public int getWifiOrEthernet() {
        return wifiOrEthernet;
    }

    public void setWifiOrEthernet(int wifiOrEthernet) {
        this.wifiOrEthernet = wifiOrEthernet;
    }

    public boolean getListenIbeacon() {
        return listenIbeacon;
    }

    public void setListenIbeacon(boolean listenIbeacon) {
        this.listenIbeacon = listenIbeacon;
    }

    /**
     * Sent as 1 when true and 2 when false, the reverse of socketEnabled; iBeaconListenerMode is
     * sent the same way.
     */
    boolean listenerMode;

    boolean iBeaconListenerMode;

    public boolean getListenerMode() {
        return listenerMode;
    }

    public void setEnableListenerMode(boolean listenerMode) {
        this.listenerMode = listenerMode;
    }

    public boolean isIBeaconListenerMode() {
        return iBeaconListenerMode;
    }

    public void setIBeaconListenerMode(boolean iBeaconListenerMode) {
        this.iBeaconListenerMode = iBeaconListenerMode;
    }

    public int getSocketPortNumber() {
        return socketPortNumber;
    }

    public void setSocketPortNumber(int socketPortNumber) {
        this.socketPortNumber = socketPortNumber;
    }

    /**
     * Returns 0 when the bridge id passes MeshBaseValidator; otherwise logs the collected errors
     * and returns 20001. setBridgeId stores only accepted ids, so when the setters are used a
     * failure means the id still holds its default of -1.
     */
    public int validate() {
        // Errors are appended to one string so more checks can add to it, and an empty result
        // means no error.
        String error = "";

        if (!MeshBaseValidator.isValidDeviceId(getBridgeId()))
            error = error + "| Invalid bridge id ";

        if (TextUtils.isEmpty(error)) {
            return 0;
        } else {
            Logger.e("WiSe SDK : WiSeBridgeCommissioningData", error);
            return 20001;
        }
    }
}
