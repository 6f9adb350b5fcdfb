/*
 * Builds one 8-byte slice of an AltBeacon configuration, selected by a packet counter from 1 to 5.
 * Byte 0 ORs the counter into a random multiple of 8. The remaining seven bytes depend on the
 * counter: settings (1); ad type, manufacturer ID, beacon code and the first UUID bytes (2); more
 * UUID bytes (3 and 4); or the UUID tail with calibration, reserved and slot bytes (5). The slice
 * is logged as hex and returned, and BeaconPacketHandler copies it into its 8-byte payload field.
 */
package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.Random;

public class AltBeaconPacketBuilder
{
    /**
     * Simple class name, used as the tag for both log lines in this class.
     */
    final String tag = this.getClass().getSimpleName();

    public AltBeaconPacketBuilder(){
    }

    /**
     * When called from BeaconPacketHandler.buildBeaconPayload, beaconId gets that method's mode,
     * counter its type, configType its refRssi and slotNumber its interval.
     */
    public byte[] buildAltBeaconPacket(WiSeAltBeacon beacon, int beaconId, int counter, int configType, int slotNumber){

        byte[] manufacturerData = new byte[8];
        int dataIndex = 0;

        Random random = new Random();
        // nextInt(30) + 1 is 1 to 30, so the shift gives a multiple of 8 from 8 to 240 and the
        // 0xF8 mask leaves it unchanged; e.g. 5 << 3 = 0x28, and with counter 3 the first byte
        // becomes 0x2B.
        int randomValue = (random.nextInt(30) + 1) << 3;
        randomValue = (randomValue & 0xF8);
        int counterValue = randomValue | counter;

        Logger.i(tag, "PACKET COUNTER RANDOM VALUE>>>>"+counter+":"+counterValue+":"+randomValue);

        manufacturerData[dataIndex++] = (byte) (counterValue);


        // Fetched for every counter but indexed only for counters 2 to 5; counter 5 reads index
        // 19, so the UUID must hold at least 20 bytes then.
        byte [] uuid = beacon.getAltBeaconUUID();
        // Each branch writes exactly seven bytes, filling indices 1 to 7; any other counter leaves
        // those seven bytes zero.
        if(counter == 1){

            byte transmissionMode = 0x01;
            // configType 2 selects mode 0x02 and any other value 0x01; separately, only configType
            // 1 sends the beacon's own TX power, and every other value sends the fixed 0xA4.
            if(configType == 2){
                transmissionMode = 0x02;
            }
            manufacturerData[dataIndex++] = (byte) (transmissionMode);
            manufacturerData[dataIndex++] = (byte) (0x02);

            if(configType == 1){
                manufacturerData[dataIndex++] = (byte) (beacon.getTxPowerLevel());
            } else {
                manufacturerData[dataIndex++] = (byte) (0xA4);
            }

            byte[] interval = ByteUtility.convertLongToByteArray(beacon.getInterval(),  2);
            manufacturerData[dataIndex++] = (byte) (interval[0]);
            manufacturerData[dataIndex++] = (byte) (interval[1]);

            manufacturerData[dataIndex++] = (byte) (beacon.getCapability());
            manufacturerData[dataIndex++] = (byte) (27);

        } else if(counter == 2){
            manufacturerData[dataIndex++] = (byte) (beacon.getAdType());

            byte [] manfactureID = beacon.getManfactureId();
            if(manfactureID != null && manfactureID.length > 1){
                // Manufacturer-ID bytes go out in reverse array order while the beacon code keeps
                // its order; either array that is null or shorter than 2 bytes becomes two zero
                // bytes.
                manufacturerData[dataIndex++] = (byte) (manfactureID[1]);
                manufacturerData[dataIndex++] = (byte) (manfactureID[0]);
            } else {
                manufacturerData[dataIndex++] = (byte) (0x00);
                manufacturerData[dataIndex++] = (byte) (0x00);
            }

            byte [] beaconCode = beacon.getBeaconCode();
            if(beaconCode != null && beaconCode.length > 1){
                manufacturerData[dataIndex++] = (byte) (beaconCode[0]);
                manufacturerData[dataIndex++] = (byte) (beaconCode[1]);
            } else {
                manufacturerData[dataIndex++] = (byte) (0x00);
                manufacturerData[dataIndex++] = (byte) (0x00);
            }

            manufacturerData[dataIndex++] = (byte) (uuid[0]);
            manufacturerData[dataIndex++] = (byte) (uuid[1]);

        } else if(counter == 3){
            manufacturerData[dataIndex++] = (byte) (uuid[2]);
            manufacturerData[dataIndex++] = (byte) (uuid[3]);
            manufacturerData[dataIndex++] = (byte) (uuid[4]);
            manufacturerData[dataIndex++] = (byte) (uuid[5]);
            manufacturerData[dataIndex++] = (byte) (uuid[6]);
            manufacturerData[dataIndex++] = (byte) (uuid[7]);
            manufacturerData[dataIndex++] = (byte) (uuid[8]);
        } else if(counter == 4){
            manufacturerData[dataIndex++] = (byte) (uuid[9]);
            manufacturerData[dataIndex++] = (byte) (uuid[10]);
            manufacturerData[dataIndex++] = (byte) (uuid[11]);
            manufacturerData[dataIndex++] = (byte) (uuid[12]);
            manufacturerData[dataIndex++] = (byte) (uuid[13]);
            manufacturerData[dataIndex++] = (byte) (uuid[14]);
            manufacturerData[dataIndex++] = (byte) (uuid[15]);

        } else if(counter == 5){
            manufacturerData[dataIndex++] = (byte) (uuid[16]);
            manufacturerData[dataIndex++] = (byte) (uuid[17]);
            manufacturerData[dataIndex++] = (byte) (uuid[18]);
            manufacturerData[dataIndex++] = (byte) (uuid[19]);

            manufacturerData[dataIndex++] = (byte) (beacon.getCalibrateValue());

            manufacturerData[dataIndex++] = (byte) (beacon.getManfuctureReserved());

            manufacturerData[dataIndex++] = (byte) (slotNumber);
        }

        String thisPacket = "";

        // Each byte is appended as two hex digits plus a separator, so a counter-3 slice logs as
        // the prefix followed by eight entries such as "2B | ".
        thisPacket = "ALT BEACON APP DATA  FOR THE PACKET:  "+counter+" : SLOT : "+slotNumber+" >>> ";
        for (byte value : manufacturerData)
        {
            thisPacket = thisPacket + String.format("%02X", value&0xFF) + " | ";
        }
        Logger.i(tag, ""+thisPacket);

        return manufacturerData;

    }

}
