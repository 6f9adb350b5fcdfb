/*
 * Builds 24-byte advertising frames for beacon configuration through a mesh device. Each frame has
 * a 5-byte header: a type byte (18 for beacon data, 19 for mesh-beacon operations), the network ID
 * with a retry count in its top three bits, the source ID and the device ID. After the header
 * comes whatever the inherited buildPacket makes of a 16-byte block: a 2-byte CRC over 14 bytes of
 * addressing plus an 8-byte operation or beacon payload. buildBeaconPayload picks that payload by
 * beacon class. AltBeacon and Eddystone beacons go to their builders, and the remaining kind is
 * built inline. The retry variants set the shared retryCount field first, and the value stays for
 * later calls on the same handler.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Debugger;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.Random;

public class BeaconPacketHandler extends BasePacketCreator
{

    final String tag2 = "WiSeDataPacketHandler";

    Context context;


    public BeaconPacketHandler(Context context, WiseNetworkInfo networkInfo, WiSeMeshDevice device){
        super();

        this.device = device;
        this.networkInfo = device.getNetworkInfo();
        this.context = context;
    }

    /**
     * Stores maxRetries + 1 in the inherited retryCount before building; e.g. maxRetries 2 puts 3
     * << 5 = 0x60 into header byte 1, and later direct calls to createBeaconConfigData3 reuse that
     * value.
     */
    public byte[] createBeaconConfigData2(WiSeBeaconData beacon, int packetCnt, int transmissionMode, int interval, int slotNumber, int maxRetries){
        this.retryCount = maxRetries+1;
        return createBeaconConfigData3(beacon, packetCnt, transmissionMode, interval, slotNumber);
    }

    public byte[] createBeaconConfigData3(WiSeBeaconData beacon, int packetCnt, int transmissionMode, int interval, int slotNumber)
    {

        // For a mesh beacon the caller's packetCnt is replaced by the beacon ID, which
        // buildBeaconPayload receives as mode; in its inline branch, counter 5 with refRssi not 1
        // writes it as two bytes.
        if(beacon instanceof WiSeMeshBeacon)
        {
            packetCnt = ((WiSeMeshBeacon) beacon).getBeaconId();

        }

        Logger.i(tag2, "createBeaconConfigData() >>>  Beacon Id ==> "+packetCnt+" : Packet Index ==> "+transmissionMode+" : Configuration Type ==> "+interval+" : Slot Number ==> "+slotNumber );

        byte[] data ;
        // 6 bytes of marker, ids and sequence number, then the 8-byte payload; with the 2 CRC
        // bytes in front it fills the 16-byte block handed to buildPacket.
        byte[] dataIn = new byte[14];  //20 - 6 = 14

        // 5 header bytes plus up to 19 bytes from buildPacket; a longer result would not fit this
        // array.
        data = new byte[24];

        int index = 0;
        int index2 = 0;
        data[index++] = (byte) (18);

        byte[] networkId = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);

        // Only the low 3 bits of retryCount survive the shift into a byte, so a count of 8 wraps
        // to 0; these bits share the byte with the top of the network ID.
        byte value3 = (byte) (retryCount << 5);
        data[index++] = (byte) (networkId[0] | value3);
        data[index++] = (byte) (networkId[1]);

        // Source and device IDs are cut to 7 bits in the header, e.g. 0x85 becomes 0x05.
        data[index++] = ((byte) (networkInfo.getSourceId() & 0x7F));
        data[index++] = ((byte) (device.getDeviceId() & 0x7F));


        dataIn[index2++] = (byte) (0x01);

        // Source and device ids share one byte: source high nibble, device low nibble
        byte[] sourceId = ByteUtility.convertLongToByteArray(networkInfo.getSourceId(), 2);
        byte[] deviceId = ByteUtility.convertLongToByteArray(device.getDeviceId(), 2);
        // Example: sourceId[0] = 0x02 and deviceId[0] = 0x05 give 0x25; any higher bits of either
        // byte are dropped.
        byte idNibbles = (byte) (((byte) (sourceId[0] << 4)) & 0xF0 | deviceId[0] & 0x0F);
        dataIn[index2++] = sourceId[1];
        dataIn[index2++] = idNibbles;
        dataIn[index2++] = deviceId[1];

        // The sequence number is read as is; nothing in this method advances it.
        byte[] sequenceNumber = ByteUtility.convertLongToByteArray(device.getSequenceNumber(), 2);
        dataIn[index2++] = sequenceNumber[0];
        dataIn[index2++] = sequenceNumber[1];

        // transmissionMode arrives as buildBeaconPayload's type (the packet counter), interval as
        // refRssi and slotNumber as interval, matching the labels in the log line above.
        byte [] arrayData = buildBeaconPayload(beacon, packetCnt, transmissionMode, interval, slotNumber);

        // The payload must be at most 8 bytes to fit; null becomes eight zero bytes, so the CRC
        // input keeps its fixed 14-byte length.
        if(arrayData!=null)
        {
            for (byte value : arrayData) {
                dataIn[index2++] = value;
            }
        }
        else
        {
            for (int i=0; i<8; i++) {
                dataIn[index2++] = 0;
            }
        }

        // The CRC covers all 14 bytes, including any zero fill, and takes the first two places of
        // the block.
        byte[] dataInCrc = CrcGenerator.calculateCrc(dataIn);
        byte dataToAES[] = new byte[16];
        dataToAES[0] = dataInCrc[0];
        dataToAES[1] = dataInCrc[1];

        for (int i=0; i<dataIn.length; i++){
            dataToAES[i + 2] = dataIn[i];
        }

        Debugger.debugOperationPacket(dataToAES);

        byte[] buildPkt = null;

        try
        {
            buildPkt = buildPacket(dataToAES);

        } catch (Exception e){

        }

        for (byte value : buildPkt) {
            data[index++] = value;
        }


        Debugger.debugPacketAdvertising(data);

        return data;
    }

    /**
     * Same retry handling as createBeaconConfigData2: retryCount becomes maxRetries + 1 and stays
     * on this handler.
     */
    public byte[] createMeshBeaconRetryData(WiSeMeshBeacon meshBeacon, int meshBeaconOperation, int type, int interval, int maxRetries){
        this.retryCount = maxRetries+1;
        return createMeshBeaconConfigData(meshBeacon, meshBeaconOperation, type, interval);
    }

    public byte[] createMeshBeaconConfigData(WiSeMeshBeacon meshBeacon, int meshBeaconOperation, int type, int interval)
    {

        byte[] data ;
        byte[] dataIn = new byte[14];  //20 - 6 = 14

        data = new byte[24];

        int index = 0;
        int index2 = 0;
        // Type byte 19 differs from the 18 written by createBeaconConfigData3; bytes 1 to 4 are
        // built the same way.
        data[index++] = (byte) (19);

        byte[] networkId = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);

        byte value3 = (byte) (retryCount << 5);
        data[index++] = (byte) (networkId[0] | value3);
        data[index++] = (byte) (networkId[1]);

        data[index++] = ((byte) (networkInfo.getSourceId() & 0x7F));
        data[index++] = ((byte) (device.getDeviceId() & 0x7F));


        // createHeader's bytes start dataIn and each operation branch adds 8 more, so the header
        // must be at most 6 bytes to fit the 14-byte array.
        byte[] headerArr = createHeader();

        for (byte value : headerArr) {
            dataIn[index2++] = value;
        }

        // Operation 200 writes 0x15, four zeros, a flag, the interval and a trailing code; type 23
        // sets the flag to 1 and type 22 changes the code from 3 to 4, e.g. type 22 with interval
        // 10 ends in 00 0A 04.
        if(meshBeaconOperation == 200){

            int tempval1 = 0x00;
            int tempval2 = 0x03;

            dataIn[index2++] = (byte) (0x15);
            dataIn[index2++] = (byte) (0x00);
            dataIn[index2++] = (byte) (0x00);
            dataIn[index2++] = (byte) (0x00);
            dataIn[index2++] = (byte) (0x00);

            if(type == 22) {
                tempval2 = 0x04;
            }
            if(type == 23){
                tempval1 = 0x01;
            }
            dataIn[index2++] = (byte) (tempval1);

            // Only the low 8 bits are kept, so an interval of 300 is sent as 0x2C.
            dataIn[index2++] = (byte) (interval);

            dataIn[index2++] = (byte) (tempval2);

        } else if(meshBeaconOperation == 201){

            // Operation 201 writes 0x18, a selector (0 for type 22, 2 for type 204, 1 otherwise),
            // four zeros and the two beacon-ID bytes; any other operation leaves the bytes after
            // the header zero, and they still enter the CRC.
            int tempval1 = 0x01;

            dataIn[index2++] = (byte) (0x18);

            if(type == 22){
                tempval1 = 0x00;
            } else if(type == 204){
                tempval1 = 0x02;
            }

            dataIn[index2++] = (byte) (tempval1);

            dataIn[index2++] = (byte) (0x00);

            dataIn[index2++] = (byte) (0x00);

            dataIn[index2++] = (byte) (0x00);

            dataIn[index2++] = (byte) (0x00);

            byte[] beaconId = ByteUtility.convertLongToByteArray(meshBeacon.getBeaconId(), 2);

            dataIn[index2++] = (byte) (beaconId[0]);
            dataIn[index2++] = (byte) (beaconId[1]);
        }

        byte[] dataInCrc = CrcGenerator.calculateCrc(dataIn);
        byte dataToAES[] = new byte[16];
        dataToAES[0] = dataInCrc[0];
        dataToAES[1] = dataInCrc[1];

        for (int i=0; i<dataIn.length; i++){
            dataToAES[i + 2] = dataIn[i];
        }

        Debugger.debugOperationPacket(dataToAES);

        byte[] buildPkt = null;

        try
        {
            buildPkt = buildPacket(dataToAES);

        } catch (Exception e){

        }

        for (byte value : buildPkt) {
            data[index++] = value;
        }


        Debugger.debugPacketAdvertising(data);

        return data;
    }

    /**
     * Creates the 8 byte beacon data part for the given packet counter.
     *
     * @return the beacon data bytes
     */
    public byte[] buildBeaconPayload(WiSeBeaconData beacon, int mode, int type, int refRssi, int interval) {

        // The URL class is tested before WiSeEddystoneBeacon, so a URL beacon that is also a
        // WiSeEddystoneBeacon always takes the URL builder.
        if (beacon instanceof WiSeAltBeacon) {

            // Arguments shift position here: mode goes to beaconId, type to counter, refRssi to
            // configType and interval to slotNumber.
            return new AltBeaconPacketBuilder().buildAltBeaconPacket((WiSeAltBeacon) beacon, mode, type, refRssi, interval);
        } else if (beacon instanceof WiSeEddystoneUrlBeacon) {

            // Both Eddystone builders get type, refRssi and interval but not mode.
            return new BeaconPacketBuilder().buildUrlBeaconPacket((WiSeEddystoneUrlBeacon) beacon, type, refRssi, interval);
        } else if (beacon instanceof WiSeEddystoneBeacon) {

            return new BeaconPacketBuilder().buildUidBeaconPacket((WiSeEddystoneBeacon) beacon, type, refRssi, interval);
        } else {
            byte[] manufacturerData = new byte[8];

            int dataIndex = 0;
            byte beaconUUID[] = beacon.getUuid();
            byte[] manufacturerId = beacon.getPrefix();

            // Check if the manufacturer ID is valid
            if (manufacturerId == null || manufacturerId.length < 4) {
                // A missing or short prefix is replaced by a fixed 4-byte default, so the
                // counter-2 slice always has four prefix bytes to copy.
                manufacturerId = new byte[]{(byte) 0x4C, (byte) 0x00, (byte) 0x02, (byte) 0x15};
            }

            Random random = new Random();
            // Same counter byte as the AltBeacon builder: a random multiple of 8 from 8 to 240
            // ORed with type, e.g. 0x10 | 4 = 0x14.
            int randomValue = (random.nextInt(30) + 1) << 3;
            randomValue = (randomValue & 0xF8);
            int counterValue = randomValue | type;

            Logger.i(tag2, "PACKET COUNTER RANDOM VALUE>>>>" + type + ":" + counterValue + ":" + randomValue);

            manufacturerData[dataIndex++] = (byte) (counterValue);

            // Unlike the AltBeacon slice, the third byte here is 0x01 and the last two are both
            // 0x1A; refRssi picks mode and power as configType does there.
            if (type == 1) { //Packet Counter

                byte transmissionMode = 0x01;

                if (refRssi == 2) {
                    transmissionMode = 0x02;
                }
                manufacturerData[dataIndex++] = (byte) (transmissionMode);

                manufacturerData[dataIndex++] = (byte) (0x01);

                if (refRssi == 1) { // Transmit power

                    manufacturerData[dataIndex++] = (byte) (beacon.getTxPowerLevel());
                } else {
                    manufacturerData[dataIndex++] = (byte) (0xA4);
                }
                byte[] lCount = ByteUtility.convertLongToByteArray(beacon.getInterval(), 2);

                // Interval
                manufacturerData[dataIndex++] = (byte) (lCount[0]);
                manufacturerData[dataIndex++] = (byte) (lCount[1]);

                manufacturerData[dataIndex++] = (byte) (0x1A);

                manufacturerData[dataIndex++] = (byte) (0x1A);
            } else if (type == 2) { //UUID
                // Populate beacon UUID and manufacturer ID
                manufacturerData[dataIndex++] = (byte) 0xFF;
                manufacturerData[dataIndex++] = (byte) (manufacturerId[0]);
                manufacturerData[dataIndex++] = (byte) (manufacturerId[1]);
                manufacturerData[dataIndex++] = (byte) (manufacturerId[2]);
                manufacturerData[dataIndex++] = (byte) (manufacturerId[3]);

                manufacturerData[dataIndex++] = (byte) (beaconUUID[0]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[1]);
            } else if (type == 3) { //UUID

                manufacturerData[dataIndex++] = (byte) (beaconUUID[2]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[3]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[4]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[5]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[6]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[7]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[8]);
            } else if (type == 4) { //UUID

                // Counters 2 to 4 together send UUID bytes 0 to 15, so the UUID must hold at least
                // 16 bytes by counter 4.
                manufacturerData[dataIndex++] = (byte) (beaconUUID[9]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[10]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[11]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[12]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[13]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[14]);
                manufacturerData[dataIndex++] = (byte) (beaconUUID[15]);
            } else if (type == 5) { //Major and minor
                // Major and minor must each have at least 2 bytes.
                byte[] major = beacon.getMajor();
                byte[] minor = beacon.getMinor();

                manufacturerData[dataIndex++] = (byte) (major[0]);
                manufacturerData[dataIndex++] = (byte) (major[1]);

                manufacturerData[dataIndex++] = (byte) (minor[0]);
                manufacturerData[dataIndex++] = (byte) (minor[1]);

                // With refRssi 1 the slice ends with calibrated RSSI and the interval argument
                // twice (slotNumber when called from createBeaconConfigData3); otherwise it ends
                // with the source ID and mode as two bytes.
                if (refRssi == 1) {
                    manufacturerData[dataIndex++] = (byte) beacon.getCalibratedRssi();
                    manufacturerData[dataIndex++] = ((byte) (interval));
                    manufacturerData[dataIndex++] = ((byte) (interval));
                } else {
                    byte[] beaconId = ByteUtility.convertLongToByteArray(mode, 2);
                    Logger.v(tag2, "BeaconListendata "+beaconId[0]+":"+beaconId[1]);
                    manufacturerData[dataIndex++] = ((byte) (networkInfo.getSourceId()));
                    manufacturerData[dataIndex++] = (byte) (beaconId[0]);
                    manufacturerData[dataIndex++] = (byte) (beaconId[1]);
                }
            }

            // Counters other than 1 to 5 return only the counter byte followed by seven zeros.
            return manufacturerData;
        }
    }
}
