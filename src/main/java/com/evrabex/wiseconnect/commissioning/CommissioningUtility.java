/*
 * Builds the ordered list of commissioning commands for one scanned device, each wrapped in a
 * DeviceScanState that holds a numeric command type and a byte payload. The constructor keeps the
 * holder's scan result and uses the holder's scan record as an encryption key only when it is
 * exactly 16 bytes long. That single flag then picks the encrypted or plain variant of every
 * packet. buildCommands is the entry point: it may first add a security code packet, then sends
 * tag and mother tag devices to buildTagCommands and all other devices to buildDeviceCommands,
 * with bridges first getting the fragmented output of buildBridgeCommands. The commandType field
 * is shared scratch state that each builder overwrites just before it stores the value in an
 * entry, so after a build it only reflects the last entry made.
 */
package com.evrabex.wiseconnect.commissioning;

import android.text.TextUtils;

import com.evrabex.wiseconnect.bridgeCommissioning.BridgeCommandEncoder;
import com.evrabex.wiseconnect.bridgeCommissioning.BridgeCommandPacket;
import com.evrabex.wiseconnect.bridgeCommissioning.PacketFragment;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.WiSeAuxCommandData;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Utility class for building commands used during commissioning of the WiSe devices.
 */

public class CommissioningUtility {
    /**
     * The holder given to the constructor. Its device type and RSSI are passed into the pairing,
     * 4k, network key, tag and listen packets, while every branch decision reads the device type
     * of scanResult instead.
     */
    ScanResultHolder commissioningInput;
    private WiSeScanResult scanResult;
    /**
     * Created from the scan result's network info. It produces every non-bridge payload, either
     * through dedicated packet methods or by wrapping encoder output with getPacketToEncrypt2 and,
     * when a key exists, aesEncrypt.
     */
    SecuredPairingPacketHandler packetEncryptor;
    /**
     * The raw scan record bytes of the holder, kept whatever their length; they are only used as a
     * key when hasEncryptionKey is set.
     */
    byte[] encryptionKey;
    /**
     * Set once in the constructor and never changed afterwards. It stays false for the no-argument
     * constructor and for any scan record that is null or not 16 bytes, and then every builder
     * takes its plain branch.
     */
    private boolean hasEncryptionKey;

    String logTag = "WiSeDeviceCommissioningUtility";
    /**
     * Scratch value written by each builder immediately before setDeviceType; no builder reads it
     * back across entries.
     */
    int commandType;

    /**
     * Builds the unencrypted payloads for time sync, mesh link, behaviour, lock time, data rate,
     * keep-alive, PMD, device operation and DALI entries. The bridge methods declare a local
     * BridgeCommandEncoder with the same name, which hides this field inside them.
     */
    private WiSeDeviceOperationPacketCreator commandEncoder;

    private static int retryCount = 3;


    /**
     * Leaves scanResult null, so buildCommands returns an empty list.
     */
    public CommissioningUtility() {

    }

    /**
     * scanResult must be assigned before the two encoders are built, because both take their
     * network info from it.
     */
    public CommissioningUtility(ScanResultHolder scanResult) {
        commissioningInput = scanResult;
        this.scanResult = scanResult.getScanResult();
        this.encryptionKey = scanResult.getScanRecord();
        // A 16-byte scan record yields encrypted variants such as types 4, 6 and 56. A null record
        // or one of any other length, for example 20 bytes, yields the plain variants 3, 5 and 55.
        if( encryptionKey != null && encryptionKey.length == 16 )
            this.hasEncryptionKey = true;
        this.packetEncryptor = new SecuredPairingPacketHandler(this.scanResult.getNetworkInfo());
        this.commandEncoder = new WiSeDeviceOperationPacketCreator(this.scanResult.getNetworkInfo());
    }

    /**
     * Order in the returned list is the order the commands are meant to go out: optional security
     * code, then bridge fragments for bridges, then device or tag commands. A null scanResult
     * gives an empty list, never null.
     */
    public ArrayList<DeviceScanState> buildCommands() {
        ArrayList<DeviceScanState> deviceScanState = new ArrayList<>();
        if (this.scanResult != null) {
            // The security code packet is added only when at least one of the new or current codes
            // is nonzero and the device is not a bridge. It is added before everything else so it
            // precedes pairing. Type 56 is used with a key and 55 without.
            if((this.scanResult.getNewSecurityCode() != 0 || this.scanResult.getCurrentSecurityCode() != 0)
                    && !WiSeDeviceType.isBridge(this.scanResult.getDeviceType())) {
                byte[] scanRecord;
                if( hasEncryptionKey ){
                    commandType = 56;
                    scanRecord = packetEncryptor.getEncryptedSecurityCodePacket(this.scanResult,encryptionKey);
                }
                else {
                    commandType = 55;
                    scanRecord = packetEncryptor.getSecurityCodePacket(this.scanResult);
                }
                DeviceScanState deviceScanState1 = new DeviceScanState();
                deviceScanState1.setDeviceType(commandType);
                deviceScanState1.setScanRecord(scanRecord);
                deviceScanState.add(deviceScanState1);
            }
            // Tags and mother tags take the tag sequence alone. Every other device type, bridges
            // included, takes the regular device sequence.
            if (!WiSeDeviceType.isTagDevice(scanResult.getDeviceType()) && !WiSeDeviceType.isMotherTagDevice(this.scanResult.getDeviceType())) {
                //Add the Bridge commands
                if (WiSeDeviceType.isBridge(scanResult.getDeviceType())) {
                    ArrayList<DeviceScanState> bridgeCommission = buildBridgeCommands();
                    // buildBridgeCommands returns null when the scan result carries no bridge
                    // data; this check keeps addAll from failing in that case.
                    if( bridgeCommission != null && bridgeCommission.size() > 0 ){
                        deviceScanState.addAll(bridgeCommission);
                    }
                }
                // Bridges still receive the full device sequence after their bridge fragments.
                deviceScanState.addAll(buildDeviceCommands());
            } else {
                deviceScanState.addAll(buildTagCommands());
            }
        }

        return deviceScanState;
    }


    /**
     * Always produces the pairing entry (3 plain, 4 encrypted) and the 4k device entry (5 plain, 6
     * encrypted). It then adds optional entries in a fixed order: time sync, mesh link, behaviour,
     * lock time, data rate pair, keep-alive, PMD pair, retain state, UART/DALI. Every optional
     * entry has type 55 or 56.
     */
    private ArrayList<DeviceScanState> buildDeviceCommands() {
        ArrayList<DeviceScanState> deviceScanState = new ArrayList<>();
        if (scanResult != null) {
            DeviceScanState deviceScanState1;
            byte[] scanRecord;
            deviceScanState1 = new DeviceScanState();
            if( hasEncryptionKey ){
                commandType = 4;
                scanRecord = packetEncryptor.getEncryptedPairingPacket(this.scanResult, commissioningInput
                        .getDeviceType(),encryptionKey);
            } else {
                commandType = 3;
                scanRecord = packetEncryptor.getPairingPacket(this.scanResult, commissioningInput
                        .getDeviceType());
            }
            deviceScanState1.setDeviceType(commandType);
            deviceScanState1.setScanRecord(scanRecord);
            deviceScanState.add(deviceScanState1);
            // The 4k device packet is the only pairing step that also takes the holder's RSSI.
            if (hasEncryptionKey) {
                commandType = 6;
                scanRecord = packetEncryptor.getEncrypted4kDevicePacket(this.scanResult, commissioningInput
                        .getDeviceType(), commissioningInput.getRssi(),encryptionKey);
            } else {
                commandType = 5;
                scanRecord = packetEncryptor.get4kDevicePacket(this.scanResult, commissioningInput
                        .getDeviceType(), commissioningInput.getRssi());
            }
            DeviceScanState deviceScanState2 = new DeviceScanState();
            deviceScanState2.setDeviceType(commandType);
            deviceScanState2.setScanRecord(scanRecord);
            deviceScanState.add(deviceScanState2);



            // Time sync is sent only to multi-sensor devices, and only when the scan result's
            // epoch time is positive. A zero or negative epoch skips it.
            if (WiSeDeviceType.isMultiSensor(scanResult.getDeviceType())) {
                if(scanResult.getEpochTime() > 0) {
                    byte[] currentTimePcket = commandEncoder.createSecondaryTimeSyncData(scanResult.getEpochTime());
                    // Optional entries share one pattern: the encoder output is wrapped by
                    // getPacketToEncrypt2, then either AES-encrypted with the key (type 56) or
                    // sent as is (type 55).
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(currentTimePcket);
                    byte[] finalTime;
                    if( hasEncryptionKey ){
                        commandType = 56;
                        finalTime = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        finalTime = cipherSync;
                    }
                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(finalTime);
                    deviceScanState.add(currentDeviceScanState);
                }

            }

            // A mesh group on the scan result adds one link entry built only from the group id,
            // with -1 passed for the other link fields.
            WiSeMeshGroup meshGroup = scanResult.getMeshGroup();
            if(meshGroup != null) {
                byte[] configData = commandEncoder.createLinkAppData(-1,
                        meshGroup.getGroupId(),
                        -1, 0, 1);
                byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                byte[] devicePacket;
                if(hasEncryptionKey){
                    commandType = 56;
                    devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                } else {
                    commandType = 55;
                    devicePacket = cipherSync;
                }

                DeviceScanState currentDeviceScanState = new DeviceScanState();
                currentDeviceScanState.setStatus(0);
                currentDeviceScanState.setDeviceType(commandType);
                currentDeviceScanState.setScanRecord(devicePacket);
                deviceScanState.add(currentDeviceScanState);
            }

            // configurationSettings is read as a field here and through getConfigurationSettings
            // further down. Each sub-setting below is independently optional, so any subset can
            // produce entries.
            if(scanResult.configurationSettings != null) {
                if(scanResult.configurationSettings.getBehaviourSettings() != null) {
                    byte[] configData = commandEncoder.createBehaviourData(scanResult.configurationSettings.getBehaviourSettings());
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                    byte[] devicePacket;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket = cipherSync;
                    }

                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(devicePacket);
                    deviceScanState.add(currentDeviceScanState);
                }

                // Both lock times must be set; if either equals -1, no lock time entry is added at
                // all.
                if(scanResult.configurationSettings.getLdrLockTime() != -1 &&
                        scanResult.configurationSettings.getPirLockTime() != -1) {
                    byte[] configData = commandEncoder.createLockTimeData(scanResult.configurationSettings);
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                    byte[] devicePacket;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket = cipherSync;
                    }

                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(devicePacket);
                    deviceScanState.add(currentDeviceScanState);
                }

                // One data rate setting yields two consecutive entries that use the same settings
                // and differ only in the second argument to createDataRateData, 569 first and then
                // 6524.
                if(scanResult.configurationSettings.getDataRateSettings() != null) {
                    byte[] configData = commandEncoder.createDataRateData(scanResult.configurationSettings.getDataRateSettings(),569);
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                    byte[] devicePacket;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket = cipherSync;
                    }

                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(devicePacket);
                    deviceScanState.add(currentDeviceScanState);

                    byte[] configData2 = commandEncoder.createDataRateData(scanResult.configurationSettings.getDataRateSettings(),6524);
                    byte[] cipherSync2 = packetEncryptor.getPacketToEncrypt2(configData2);
                    byte[] devicePacket2;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket2 = packetEncryptor.aesEncrypt(cipherSync2,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket2 = cipherSync2;
                    }
                    DeviceScanState currentDeviceScanState2 = new DeviceScanState();
                    currentDeviceScanState2.setStatus(0);
                    currentDeviceScanState2.setDeviceType(commandType);
                    currentDeviceScanState2.setScanRecord(devicePacket2);
                    deviceScanState.add(currentDeviceScanState2);
                }

                if(scanResult.configurationSettings.getKeepAliveSettings() != null) {
                    byte[] configData = commandEncoder.createKeepAliveData(scanResult.configurationSettings.getKeepAliveSettings());
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                    byte[] devicePacket;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket = cipherSync;
                    }

                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(devicePacket);
                    deviceScanState.add(currentDeviceScanState);
                }

                // PMD settings also yield two entries, the master PMD data first and the
                // calibration data second, each wrapped and typed separately.
                if(scanResult.configurationSettings.getPmdSettings() != null) {
                    byte[] configData = commandEncoder.createMasterPmdData(scanResult.configurationSettings.getPmdSettings());
                    byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                    byte[] devicePacket;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket = cipherSync;
                    }

                    DeviceScanState currentDeviceScanState = new DeviceScanState();
                    currentDeviceScanState.setStatus(0);
                    currentDeviceScanState.setDeviceType(commandType);
                    currentDeviceScanState.setScanRecord(devicePacket);
                    deviceScanState.add(currentDeviceScanState);

                    byte[] configData2 = commandEncoder.createPmdCalibData(scanResult.configurationSettings.getPmdSettings());
                    byte[] cipherSync2 = packetEncryptor.getPacketToEncrypt2(configData2);
                    byte[] devicePacket2;
                    if(hasEncryptionKey){
                        commandType = 56;
                        devicePacket2 = packetEncryptor.aesEncrypt(cipherSync2,encryptionKey);
                    } else {
                        commandType = 55;
                        devicePacket2 = cipherSync2;
                    }
                    DeviceScanState currentDeviceScanState2 = new DeviceScanState();
                    currentDeviceScanState2.setStatus(0);
                    currentDeviceScanState2.setDeviceType(commandType);
                    currentDeviceScanState2.setScanRecord(devicePacket2);
                    deviceScanState.add(currentDeviceScanState2);
                }

            }

            // The retain-state entry uses operation type 554, which is set on the operation data
            // and also passed to the encoder.
            if(scanResult.configurationSettings != null && scanResult.configurationSettings.isDisableRetainState()) {
                WiSeOperationData wiSeOperationData = new WiSeOperationData();
                wiSeOperationData.setOperationType(554);
                byte[] configData = commandEncoder.createDeviceOperationData(wiSeOperationData, 554);
                byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
                byte[] devicePacket;
                if(hasEncryptionKey){
                    commandType = 56;
                    devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
                } else {
                    commandType = 55;
                    devicePacket = cipherSync;
                }

                DeviceScanState currentDeviceScanState = new DeviceScanState();
                currentDeviceScanState.setStatus(0);
                currentDeviceScanState.setDeviceType(commandType);
                currentDeviceScanState.setScanRecord(devicePacket);
                deviceScanState.add(currentDeviceScanState);

            }

            //send dali config to the device
            WiSeDeviceConfigurationSettings settings = scanResult.getConfigurationSettings();

            // DALI handling runs only when the device reports a UART capability above zero and
            // behaviour settings exist. A DALI configuration of 0 selects the aux command; any
            // other value selects the DALI behaviour command.
            if(null != settings && settings.getDeviceUartCapability() > 0){
                BehaviourSettings behaviourSettings = settings.getBehaviourSettings();

                if(null != behaviourSettings){
                    if(behaviourSettings.getDaliConfiguration() == 0) {
                        DeviceScanState deviceScanState1_ = buildAuxCommand();
                        deviceScanState.add(deviceScanState1_);
                    } else {
                        DeviceScanState deviceScanState1_ = buildBehaviourCommand();
                        deviceScanState.add(deviceScanState1_);
                    }

                }

            }
        }
        return deviceScanState;
    }

    /**
     * Reads configurationSettings without a null check, so it depends on the caller having already
     * confirmed that the settings and behaviour settings are present, as the UART branch does.
     */
    private DeviceScanState buildBehaviourCommand() {
        byte[] configData = commandEncoder.createDaliData(scanResult.configurationSettings.getBehaviourSettings());
        byte[] cipherSync = packetEncryptor.getPacketToEncrypt2(configData);
        byte[] devicePacket;
        if(hasEncryptionKey){
            commandType = 56;
            devicePacket = packetEncryptor.aesEncrypt(cipherSync,encryptionKey);
        } else {
            commandType = 55;
            devicePacket = cipherSync;
        }

        DeviceScanState currentDeviceScanState = new DeviceScanState();
        currentDeviceScanState.setStatus(0);
        currentDeviceScanState.setDeviceType(commandType);
        currentDeviceScanState.setScanRecord(devicePacket);
        return currentDeviceScanState;
    }

    /**
     * Builds a single aux command with command 11 and sub-command 8, encrypted when a key exists
     * (type 56) and plain otherwise (type 55). It is public and reads scanResult, so it expects an
     * instance made with the argument constructor.
     */
    public DeviceScanState buildAuxCommand() {
        byte[] scanRecord;
        WiSeAuxCommandData wiSeAuxCommandData = new WiSeAuxCommandData();
        wiSeAuxCommandData.setAuxCommand(11);
        wiSeAuxCommandData.setAuxSubCommand(8);
        if( hasEncryptionKey ){
            commandType = 56;
            scanRecord = packetEncryptor.getEncryptedAuxPacket(this.scanResult,encryptionKey,wiSeAuxCommandData);
        }
        else {
            commandType = 55;
            scanRecord = packetEncryptor.getAuxPacket(this.scanResult,wiSeAuxCommandData);
        }


        DeviceScanState currentDeviceScanState2 = new DeviceScanState();
        // Status 1 here, whereas the other optional entries set 0 and the pairing entries leave
        // status unset.
        currentDeviceScanState2.setStatus(1);
        currentDeviceScanState2.setDeviceType(commandType);
        currentDeviceScanState2.setScanRecord(scanRecord);
        return currentDeviceScanState2;
    }

    /**
     * Produces the network key entry (7 plain, 8 encrypted), then the tag entry (9 plain, 10
     * encrypted), and for mother tags a third listen entry. In that third pair the encrypted
     * variant takes the lower number, 42, and the plain one 43.
     */
    private ArrayList<DeviceScanState> buildTagCommands() {
        ArrayList<DeviceScanState> deviceScanState = new ArrayList<>();

        if (scanResult != null) {
            DeviceScanState deviceScanState1;

            byte[] scanRecord;
            deviceScanState1 = new DeviceScanState();

            if( hasEncryptionKey ) {
                commandType = 8;
                scanRecord = packetEncryptor.getEncryptedNetworkKeyPacket(this.scanResult, commissioningInput
                        .getDeviceType(),encryptionKey);
            } else {
                commandType = 7;
                scanRecord = packetEncryptor.getNetworkKeyPacket(this.scanResult, commissioningInput
                        .getDeviceType());
            }
            deviceScanState1.setDeviceType(commandType);
            deviceScanState1.setScanRecord(scanRecord);
            deviceScanState.add(deviceScanState1);

            DeviceScanState deviceScanState2 = new DeviceScanState();
            if( hasEncryptionKey ){
                commandType = 10;
                scanRecord = packetEncryptor.getEncryptedTagPacket(this.scanResult,
                        commissioningInput.getDeviceType(),encryptionKey);
            } else {
                commandType = 9;
                scanRecord = packetEncryptor.getTagPacket(this.scanResult,
                        commissioningInput.getDeviceType());
            }
            deviceScanState2.setDeviceType(commandType);
            deviceScanState2.setScanRecord(scanRecord);
            deviceScanState.add(deviceScanState2);
            // The listen entry is limited to mother tags; ordinary tags stop after two entries.
            if (WiSeDeviceType.isMotherTagDevice(this.scanResult.getDeviceType())) {
                if( hasEncryptionKey ){
                    commandType = 42;
                    scanRecord = packetEncryptor.getEncryptedListenPacket(this.scanResult,
                            commissioningInput.getDeviceType(),encryptionKey);
                } else {
                    commandType = 43;
                    scanRecord = packetEncryptor.getListenPacket(this.scanResult,
                            commissioningInput.getDeviceType(),encryptionKey);
                }
                DeviceScanState deviceScanState3 = new DeviceScanState();
                deviceScanState3.setDeviceType(commandType);
                deviceScanState3.setScanRecord(scanRecord);
                deviceScanState.add(deviceScanState3);
            }
        }

        return deviceScanState;
    }


    /**
     * Function to Build the Bridge Commands
     * Command types 11 to 41 are used for bridge commands
     *
     * @return the bridge commands, or null when no bridge commissioning data is set
     */
    public ArrayList<DeviceScanState> buildBridgeCommands() {
        // Each field present in the bridge data becomes one packet with the next packet id,
        // starting at 1, and each packet may expand into several fragment entries. Network
        // settings are always added last.
        ArrayList<DeviceScanState> deviceScanState = new ArrayList<>();

        //Add the URL to the command
        WiSeBridgeCommissioningData bridgeCommissioningData = scanResult.getBridgeCommissioningData();
        // A missing bridge data object returns null rather than an empty list, which buildCommands
        // checks for.
        if (bridgeCommissioningData == null)
            return null;

        int packetId = 1;
        BridgeCommandEncoder commandEncoder = new BridgeCommandEncoder();

        BridgeCommandPacket bridgeCommandPacket = null;
        // TextUtils.isEmpty skips both null and empty strings, so an unset field consumes no
        // packet id.
        if (!TextUtils.isEmpty(bridgeCommissioningData.getBaseUrl())) {
            byte[] baseUrl = bridgeCommissioningData.getBaseUrl().getBytes();
            // Every text field follows the same rule: a base type, plus one when a key exists,
            // replaced by a separate value when the encryption mode is 14. For the base URL that
            // gives 11 plain, 12 with a key, or 29 in mode 14 whatever the key.
            int command = 11;
            if (hasEncryptionKey)
                    command = 12;

            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 29;

            // packetId++ hands the current id to this packet and then advances it. If base URL and
            // cloud path are both set, they get ids 1 and 2.
            bridgeCommandPacket = commandEncoder.createPacket(baseUrl,
                    command, packetId++);
            // appendCommands adds to the same list and returns it; the reassignment keeps that
            // reference.
            deviceScanState = appendCommands(deviceScanState, bridgeCommandPacket);
        }

        if (!TextUtils.isEmpty(bridgeCommissioningData.getCloudPath())) {
            byte[] cloudPath = bridgeCommissioningData.getCloudPath().getBytes();
            // Cloud path: 13 plain, 14 with a key, 30 in mode 14.
            int command = 13;
            if (hasEncryptionKey)
                command = 14;

            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 30;

            bridgeCommandPacket = commandEncoder.createPacket(cloudPath,
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState, bridgeCommandPacket);
        }

        if (!TextUtils.isEmpty(bridgeCommissioningData.getUserName())) {
            // User name: 15, 16 or 31 by the same rule.
            int command = 15;
            if (hasEncryptionKey)
                command = 16;

            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 31;

            bridgeCommandPacket = commandEncoder.createPacket(bridgeCommissioningData.getUserName().getBytes(),
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);
        }

        if (!TextUtils.isEmpty(bridgeCommissioningData.getUserPassword())) {
            // User password: 17, 18 or 32.
            int command = 17;
            if (hasEncryptionKey)
                command = 18;

            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 32;
            bridgeCommandPacket = commandEncoder.createPacket(bridgeCommissioningData.getUserPassword().getBytes(),
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);
        }

        if (!TextUtils.isEmpty(bridgeCommissioningData.getSsidName())) {
            // SSID: 19, 20 or 33.
            int command = 19;
            if (hasEncryptionKey)
                command = 20;
            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 33;
            bridgeCommandPacket = commandEncoder.createPacket(bridgeCommissioningData.getSsidName().getBytes(),
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);
        }

        // A router type of zero or below skips the enterprise packet entirely. Otherwise its types
        // are 21, 22 or 34.
        if (bridgeCommissioningData.getRouterType() > 0) {
            int command = 21;
            if (hasEncryptionKey)
                command = 22;
            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 34;

            // Fixed 12-byte layout: router type, auth mode, 6 IP bytes, 2 port bytes, IP version,
            // 1 reserved byte; 1+1+6+2+1+1 = 12, so counter ends exactly at the array length.
            byte[] enterprisePacket = new byte[12];
            int counter = 0;

            // The int values are narrowed to one byte each, so only their low 8 bits are kept.
            enterprisePacket[counter++] = (byte) bridgeCommissioningData.getRouterType();
            enterprisePacket[counter++] = (byte) bridgeCommissioningData.getAuthMode();

            if (bridgeCommissioningData.getRadiusIp() != null) {
                byte[] ip = bridgeCommissioningData.getRadiusIp().getBytes();

                //Add the IP
                for (int i = 0; i < 6; i++) {
                    if (i < ip.length)
                        enterprisePacket[counter++] = ip[i];
                    else
                        enterprisePacket[counter++] = 0;
                }
            } else {
                //IP not available , fill blank
                for (int i = 0; i < 6; i++) {
                    // A null IP still writes 6 zeros so the port lands at the same offset.
                    enterprisePacket[counter++] = 0;
                }
            }

            //Add the port
            if (bridgeCommissioningData.getRadiusPort() != null) {

                //Add the PORT
                byte[] portBytes = bridgeCommissioningData.getRadiusPort().getBytes();
                for (int i = 0; i < 2; i++) {
                    if (i < portBytes.length)
                        enterprisePacket[counter++] = portBytes[i];
                    else
                        enterprisePacket[counter++] = 0;
                }

            } else {
                //Port not available , fill blank
                for (int i = 0; i < 2; i++) {
                    enterprisePacket[counter++] = 0;
                }
            }

            // The IP version sits at offset 10, after both padded fields.
            enterprisePacket[counter++] = (byte) bridgeCommissioningData.getIpVersion();

            //Add reserved
            enterprisePacket[counter++] = 0;

            bridgeCommandPacket = commandEncoder.createPacket(enterprisePacket,
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);

        }

        // User identity: 23, 24 or 35.
        if (!TextUtils.isEmpty(bridgeCommissioningData.getUserIdentity())) {
            int command = 23;
            if (hasEncryptionKey)
                command = 24;
            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 35;
            bridgeCommandPacket = commandEncoder.createPacket(bridgeCommissioningData.getUserIdentity().getBytes(),
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);
        }

        // SSL password: 25, 26 or 36.
        if (!TextUtils.isEmpty(bridgeCommissioningData.getSslPassword())) {
            int command = 25;
            if (hasEncryptionKey)
                command = 26;
            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 36;
            bridgeCommandPacket = commandEncoder.createPacket(bridgeCommissioningData.getSslPassword().getBytes(),
                    command, packetId++);
            deviceScanState = appendCommands(deviceScanState,
                    bridgeCommandPacket);
        }

        //Sending SSL key's
        if (bridgeCommissioningData.getSslCertificate() != null) {
            // SSL certificate: 27, 28 or 37.
            int command = 27;
            if (hasEncryptionKey)
                command = 28;
            if(bridgeCommissioningData.getEncryptionMode() == 14)
                command = 37;
            File sslFile = bridgeCommissioningData.getSslCertificate();

            // The buffer is sized from the file length cast to int, and the whole file is meant to
            // go out as one packet that the encoder splits into fragments.
            byte[] b = new byte[(int) sslFile.length()];
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(sslFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                // The file content is copied into b in a single read call.
                bufferedInputStream.read(b, 0, b.length);

                bufferedInputStream.close();

                // This packet id is consumed only if the read succeeds. When an exception is
                // thrown, the certificate packet is skipped, the trace is printed and the build
                // goes on to network settings.
                bridgeCommandPacket = commandEncoder.createPacket(b, command, packetId++);
                deviceScanState = appendCommands(deviceScanState, bridgeCommandPacket);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // Network settings are appended even if no other bridge field was set, using the current
        // packetId. The passed bridgeCommandPacket is replaced inside the method.
        deviceScanState = appendNetworkSettings(deviceScanState, bridgeCommandPacket, bridgeCommissioningData, packetId);
        return deviceScanState;
    }

    /**
     * Produces one packet with type 39, 40 when the bridge data reports itself encrypted, or 41 in
     * encryption mode 14. Unlike the other bridge packets, this choice reads isEncrypted() of the
     * bridge data rather than hasEncryptionKey.
     */
    private ArrayList<DeviceScanState> appendNetworkSettings(ArrayList<DeviceScanState> deviceScanState,
                                                             BridgeCommandPacket bridgeCommandPacket,
                                                             WiSeBridgeCommissioningData bridgeCommissioningData, int packetId) {
        int command = 39;

        if (bridgeCommissioningData.isEncrypted())
            command = 40;

        if(bridgeCommissioningData.getEncryptionMode() == 14)
            command = 41;

        // Layout: 0, 25, DHCP flag, Wi-Fi/Ethernet, listener flag, iBeacon flag, 2 port bytes, 4
        // reserved; 1+1+1+1+1+1+2+4 = 12 bytes.
        byte[] networkSettingData = new byte[12];

        int counter = 0;

        // DHCP=1 (disabled)
        // DHCP=2 (enabled)
        int dhcpEnable;
        // The DHCP byte is driven by isSocketEnabled, so socket enabled writes 2 and disabled
        // writes 1.
        if (bridgeCommissioningData.isSocketEnabled()) {
            dhcpEnable = 2;
        } else {
            dhcpEnable = 1;
        }

        // 0 = Wifi
        // 1 = Ethernet
        byte wifiEthernetSettings = (byte) bridgeCommissioningData.getWifiOrEthernet();

        //LISTENER_ENABLED=1
        //LISTENER_DISABLED=2
        int listenerMode;
        // The listener and iBeacon flags use 1 for true and 2 for false, so neither byte is ever
        // 0.
        if (bridgeCommissioningData.getListenerMode())
            listenerMode = 1;
        else
            listenerMode = 2;

        //I_BEACON_ENABLED=1
        //I_BEACON_DISABLED=2
        int iBeaconListenerMode;
        if (bridgeCommissioningData.isIBeaconListenerMode())
            iBeaconListenerMode = 1;
        else
            iBeaconListenerMode = 2;

        networkSettingData[counter++] = 0;

        // The literal 25 is written unchanged into the second byte.
        networkSettingData[counter++] = 25;
        networkSettingData[counter++] = (byte) dhcpEnable;
        networkSettingData[counter++] = wifiEthernetSettings;
        networkSettingData[counter++] = (byte) listenerMode;
        networkSettingData[counter++] = (byte) iBeaconListenerMode;

        //Add the port number
        if (bridgeCommissioningData.getSocketPortNumber() != -1) {
            byte[] portBytes = ByteUtility.convertLongToByteArray(bridgeCommissioningData.getSocketPortNumber(), 2);
            for (int i = 0; i < 2; i++) {
                networkSettingData[counter++] = portBytes[i];
            }

        } else {
            for (int i = 0; i < 2; i++) {
                networkSettingData[counter++] = 0;
            }
        }

        //reserved 4 bytes
        for (int i = 0; i < 4; i++) {
            networkSettingData[counter++] = 0;
        }

        BridgeCommandEncoder commandEncoder = new BridgeCommandEncoder();
        // A new encoder is created here because the one in buildBridgeCommands is local to that
        // method.
        bridgeCommandPacket = commandEncoder.createPacket(networkSettingData, command, packetId++);
        deviceScanState = appendCommands(deviceScanState, bridgeCommandPacket);
        return deviceScanState;
    }


    /**
     * Adds one entry per fragment, in the order getChunks returns them, to the list passed in and
     * returns that same list. A packet with three fragments therefore adds three consecutive
     * entries.
     */
    private ArrayList<DeviceScanState> appendCommands(ArrayList<DeviceScanState> deviceScanState
            , BridgeCommandPacket bridgeCommandPacket) {
        ArrayList<PacketFragment> chunks = bridgeCommandPacket.getChunks();
        for (PacketFragment packetFragment : chunks) {
            DeviceScanState command = toCommand(bridgeCommandPacket, packetFragment);
            deviceScanState.add(command);
        }

        return deviceScanState;
    }

    /**
     * Every fragment takes its type from the packet's command, so all fragments of one packet
     * share the same type.
     */
    private DeviceScanState toCommand(BridgeCommandPacket bridgeCommandPacket, PacketFragment packetFragment) {
        DeviceScanState command = new DeviceScanState();
        BridgeCommandEncoder commandEncoder = new BridgeCommandEncoder();

        byte[] encodedPayload;
        commandType = bridgeCommandPacket.getCommand();

        // The encoder receives the key when one exists and null otherwise, so fragment encryption
        // follows hasEncryptionKey even when the command number came from encryption mode 14.
        if (hasEncryptionKey)
            encodedPayload = commandEncoder.encodeFragment(bridgeCommandPacket,
                    packetFragment, encryptionKey);
        else
            encodedPayload = commandEncoder.encodeFragment(bridgeCommandPacket,
                    packetFragment, null);

        command.setDeviceType(commandType);
        command.setScanRecord(encodedPayload);
        return command;
    }
}
