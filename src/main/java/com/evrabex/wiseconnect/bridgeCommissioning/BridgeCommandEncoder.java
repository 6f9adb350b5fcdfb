/*
 * Turns a bridge's commissioning settings into numbered command packets, cuts each into 12-byte
 * fragments, and turns each fragment into a 16-byte block for sending. buildPackets walks the
 * settings in a fixed order and adds one packet per present setting through createPacket, using a
 * running index that starts at 1. It always ends with the flags packet from appendFlagsPacket. A
 * command number's parity marks its payload: encodeFragment AES-encrypts even-numbered commands
 * when given a 16-byte key and sends odd ones plain. Two static helpers give the single-byte
 * commands that open and read back the encryption mode.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

import android.text.TextUtils;

import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class BridgeCommandEncoder {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    final String tag = getClass().getSimpleName();

    /**
     * Cuts source into ceil(length / chunksize) arrays of exactly chunksize bytes.
     * Arrays.copyOfRange pads past the end with zeros, so 30 bytes at size 12 give 3 chunks, and
     * the last holds bytes 24–29 followed by six zeros. An empty source gives no chunks.
     */
    private byte[][] splitIntoChunks(byte[] source, int chunksize) {

        byte[][] ret = new byte[(int) Math.ceil(source.length / (double) chunksize)][chunksize];

        int start = 0;

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Arrays.copyOfRange(source, start, start + chunksize);
            start += chunksize;
        }
        return ret;
    }


    /**
     * Returns an empty list for null input. Otherwise packet indexes run 1, 2, 3… in this order:
     * security code, mesh group link, base URL, cloud path, user name, user password, SSID, router
     * settings, user identity, SSL password, SSL certificate, then flags. Strings go out as their
     * default-charset bytes and are skipped when null or empty. Each step picks its plain or
     * encrypted command from isEncrypted, and from the base URL onward network-key mode swaps in a
     * fixed command in 29–37.
     */
    public ArrayList<BridgeCommandPacket> buildPackets(WiSeBridgeCommissioningData wiSeBridgeCommissioningData) {

        ArrayList<BridgeCommandPacket> bridgeCommandPackets = new ArrayList<>();

        if (wiSeBridgeCommissioningData == null)
            return bridgeCommandPackets;

        // Shared packet counter: each createPacket call uses it and then increments it, and its
        // final value becomes the flags packet's index.
        int index = 1;

        boolean enrcypted = wiSeBridgeCommissioningData.isEncrypted();

        int command = 11;

        BridgeCommandPacket temp = null;

        WiSeScanResult scanResult = wiSeBridgeCommissioningData.getScanResult();
        if (scanResult!= null) {

            // A security-code packet is built only when at least one of the two codes is non-zero.
            if (scanResult.getNewSecurityCode() != 0 || scanResult.getCurrentSecurityCode() != 0) {

                byte [] data = new byte[12];

                byte [] arrayData = WiSeDeviceOperationPacketCreator.createSecurityCodeData(scanResult.getCurrentSecurityCode(), scanResult.getNewSecurityCode());

                //First four bytes reserved
                int indexArray = 0;
                // Bytes 0–3 stay zero and bytes 4–11 take the first eight bytes of arrayData, so
                // arrayData must hold at least eight.
                for (int i = 4; i<data.length; i++)
                    data[i] = arrayData[indexArray++];



                // 55 plain, 56 encrypted; this packet and the mesh-group packet have no
                // network-key override.
                if (enrcypted)
                    command = 56;
                else
                    command = 55;


                temp = createPacket(data, command, index++);

                bridgeCommandPackets.add(temp);

            }



            WiSeMeshGroup scannedDevicegroup = scanResult.getMeshGroup();

            if (scannedDevicegroup != null) {

                WiSeDeviceOperationPacketCreator wiSeDeviceOperationPacketCreator
                        = new WiSeDeviceOperationPacketCreator(scanResult.getNetworkInfo());

                byte[] arrayData = wiSeDeviceOperationPacketCreator.createLinkAppData(-1, scannedDevicegroup.getGroupId(), -1, 0, 1);

                byte [] data = new byte[12];


                int indexArray = 0;
                // Same layout as the security-code packet: four zero bytes, then the first eight
                // bytes of the link data.
                for (int i = 4; i<data.length; i++)
                    data[i] = arrayData[indexArray++];



                if (enrcypted)
                    command = 56;
                else
                    command = 55;


                 temp = createPacket(data, command, index++);

                bridgeCommandPackets.add(temp);
            }
        }



        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getBaseUrl())) {
            byte[] data = wiSeBridgeCommissioningData.getBaseUrl().getBytes();


            // Base URL uses the pair 11/12; the later settings use 13/14 up to 27/28 in the same
            // way.
            if (enrcypted)
                command = 12;
            else
                command = 11;

            // This check runs after the isEncrypted choice, so network-key mode wins even when
            // isEncrypted is false.
            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 29;

            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);

        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getCloudPath())) {
            byte[] data = wiSeBridgeCommissioningData.getCloudPath().getBytes();


            if (enrcypted)
                command = 14;
            else
                command = 13;


            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 30;


            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getUserName())) {
            byte[] data = wiSeBridgeCommissioningData.getUserName().getBytes();



            if (enrcypted)
                command = 16;
            else
                command = 15;

            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 31;




            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getUserPassword()))
        {
            byte[] data = wiSeBridgeCommissioningData.getUserPassword().getBytes();

            if (enrcypted)
                command = 18;
            else
                command = 17;



            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 32;




            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getSsidName()))
        {
            byte[] data = wiSeBridgeCommissioningData.getSsidName().getBytes();


            if (enrcypted)
                command = 20;
            else
                command = 19;

            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 33;


            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);

        }


        // Sent only for a positive router type. Layout: type, auth mode, six bytes of RADIUS IP,
        // two bytes of RADIUS port, IP version and one zero byte, 12 bytes in all.
        if (wiSeBridgeCommissioningData.getRouterType() > 0)
        {
            byte[] data = new byte[12];

            if (enrcypted)
                command = 22;
            else
                command = 21;


            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 34;


            int indexData = 0;

            data[indexData++] = (byte) wiSeBridgeCommissioningData.getRouterType();

            data[indexData++] = (byte) wiSeBridgeCommissioningData.getAuthMode();

            if (wiSeBridgeCommissioningData.getRadiusIp() != null) {

                byte[] ip = wiSeBridgeCommissioningData.getRadiusIp().getBytes();



                for (int i = 0; i<6;i++) {

                    if (i < ip.length)
                        data[indexData++] = ip[i];
                    else
                        data[indexData++] = 0;
                }

            }
            else{
                for (int i = 0; i<6;i++) {

                        data[indexData++] = 0;
                }

            }


            if (wiSeBridgeCommissioningData.getRadiusPort() != null) {

                byte[] port = wiSeBridgeCommissioningData.getRadiusPort().getBytes();

                // The port string is handled the same way in two bytes; "1812" yields the bytes of
                // "18".
                for (int i = 0; i < 2; i++) {

                    if (i < port.length)
                        data[indexData++] = port[i];
                    else
                        data[indexData++] = 0;
                }
            }
            else{
                for (int i = 0; i<2;i++) {

                    data[indexData++] = 0;


                }

            }


            // Byte 10 holds the IP version and byte 11 stays zero, which leaves indexData at 12,
            // the buffer's size.
            data[indexData++] = (byte) wiSeBridgeCommissioningData.getIpVersion();
            data[indexData++] = 0;


            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getUserIdentity()))
        {
            byte[] data = wiSeBridgeCommissioningData.getUserIdentity().getBytes();

            if (enrcypted)
                command = 24;
            else
                command = 23;

            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 35;


            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (!TextUtils.isEmpty(wiSeBridgeCommissioningData.getSslPassword()))
        {
            byte[] data = wiSeBridgeCommissioningData.getSslPassword().getBytes();

            if (enrcypted)
                command = 26;
            else
                command = 25;


            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 36;


            temp = createPacket(data, command, index++);

            bridgeCommandPackets.add(temp);
        }


        if (wiSeBridgeCommissioningData.getSslCertificate() != null)
        {
            if (enrcypted)
                command = 28;
            else
                command = 27;

            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 37;


            File file = wiSeBridgeCommissioningData.getSslCertificate();

            // The whole file is read into one buffer sized from File.length. If
            // FileNotFoundException or IOException is thrown, the trace is printed and the
            // certificate packet is left out. index is then not advanced, so the flags packet
            // takes that number.
            byte[] data = new byte[(int) file.length()];

            try {

                BufferedInputStream bufInputStream = new BufferedInputStream(new FileInputStream(file));

                bufInputStream.read(data, 0, data.length);

                bufInputStream.close();

                temp = createPacket(data, command, index++);

                bridgeCommandPackets.add(temp);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // The flags packet is always last and takes the next index; with only a base URL set, the
        // URL packet is 1 and the flags packet is 2.
        return appendFlagsPacket(bridgeCommandPackets, temp, wiSeBridgeCommissioningData, index);


    }

    /**
     * Appends the flags packet required for the provisioning process.
     */
    private ArrayList<BridgeCommandPacket> appendFlagsPacket(ArrayList<BridgeCommandPacket> bridgeCommandPackets,
                                                             BridgeCommandPacket temp,
                                                             WiSeBridgeCommissioningData wiSeBridgeCommissioningData, int indexOfCommand) {
        int command;

        {
            // 39 plain, 40 encrypted, 41 network key, with the same override order as
            // buildPackets.
            command = 39;
            if (wiSeBridgeCommissioningData.isEncrypted()) {
                command = 40;
            }

            if (wiSeBridgeCommissioningData.getEncryptionMode() == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 41;


            // 12-byte layout: 0, 0x19, socket flag, wifiOrEthernet, listener flag, iBeacon flag,
            // two port bytes, four zero bytes.
            byte[] data = new byte[12];

            int indexData = 0;

            // Socket uses 1 for off and 2 for on, while the two listener flags below use 1 for on
            // and 2 for off.
            int isSocketEnabled = 1;
            if (wiSeBridgeCommissioningData.isSocketEnabled())
                isSocketEnabled = 2;

            // MODE_WIFI (1) and MODE_ETHERNET (2) pass through the byte cast unchanged.
            byte isEthernetEnabled = (byte) wiSeBridgeCommissioningData.getWifiOrEthernet();

            int listenerModeEnabled = 2;
            if (wiSeBridgeCommissioningData.getListenerMode())
                listenerModeEnabled = 1;

            int iBeaconListenerModeEnabled = 2;
            if (wiSeBridgeCommissioningData.isIBeaconListenerMode())
                iBeaconListenerModeEnabled = 1;


            data[indexData++] = 0;
            data[indexData++] = 0x19;
            data[indexData++] = (byte) isSocketEnabled;
            data[indexData++] = isEthernetEnabled;
            data[indexData++] = (byte) listenerModeEnabled;
            data[indexData++] = (byte) iBeaconListenerModeEnabled;

            // -1, the data class's default, sends two zero bytes; any other port is written as the
            // two bytes ByteUtility returns for width 2.
            if (wiSeBridgeCommissioningData.getSocketPortNumber() != -1){
                byte[] value = ByteUtility.convertLongToByteArray(wiSeBridgeCommissioningData.getSocketPortNumber(), 2);

                for (int i = 0; i<2;i++) {
                    data[indexData++] = value[i];
                }
            }else {
                for (int i = 0; i<2;i++) {
                    data[indexData++] = 0;
                }
            }

            for (int i = 0; i<4;i++) {
                data[indexData++] = 0;
            }

            temp = createPacket(data, command, indexOfCommand++);

            bridgeCommandPackets.add(temp);
        }

        return bridgeCommandPackets;
    }


    /**
     * Sets version 1, the command and the index, and lets setTotalLength derive chunkCount and
     * lastChunkLength. It then cuts data into 12-byte fragments numbered from 1 that share the
     * packet's command, and keeps the full payload as well. A 30-byte payload gives fragments 1–3,
     * the third zero-padded after six real bytes; empty data gives no fragments.
     */
    public BridgeCommandPacket createPacket(byte[] data, int command, int index) {


        BridgeCommandPacket bridgeCommandPacket = new BridgeCommandPacket();

        bridgeCommandPacket.setVersion(1);

        bridgeCommandPacket.setCommand(command);

        bridgeCommandPacket.setIndex(index);

        bridgeCommandPacket.setTotalLength(data.length);

        bridgeCommandPacket.setPayload(data);

        ArrayList<PacketFragment> temp = new ArrayList<>();
        byte[][] chunks = splitIntoChunks(data, 12);

        for (int i = 0; i<chunks.length; i++){

            PacketFragment packetFragment = new PacketFragment();

            packetFragment.setCommand(command);

            packetFragment.setVersion(1);

            packetFragment.setPayload(chunks[i]);

            packetFragment.setIndex(i+1);

            temp.add(packetFragment);
        }

        bridgeCommandPacket.setChunks(temp);

        return bridgeCommandPacket;
    }


    /**
     * Builds a 16-byte block: bytes 0–1 are a CRC over the next 14, bytes 2–3 a packed header, and
     * bytes 4–15 the fragment's 12 payload bytes. bridgeCommandPacket must be non-null, since its
     * chunk count and command are read below. The payload must hold at least 12 bytes, as
     * createPacket's chunks do.
     */
    public byte[] encodeFragment(BridgeCommandPacket bridgeCommandPacket, PacketFragment packetFragment, byte[] key){

        byte[] data = new byte[16];

        if(bridgeCommandPacket != null){

            Logger.d(tag, "I am here ... ");

        }

        byte[] payload = packetFragment.getPayload();


        String temp = "BRIDGE DATA : WITH COMMAND :"+packetFragment.getCommand()+" & DATA LENGTH : "+payload.length;

        Logger.d(tag,temp);
        int index = 0;

        int index_value = packetFragment.getIndex();

        int end_flag = 0;

        int length_value = 12;

        // The fragment whose index reaches the chunk count is the last one: it sets the end flag
        // and reports how many of its 12 bytes are real. lastChunkLength is 0 for an exact
        // multiple of 12, so a separate check reports 12 in that case.
        if(index_value >= bridgeCommandPacket.getChunkCount()){
            if(bridgeCommandPacket.getTotalLength()%12 ==0){
                length_value = 12;
            }else {
                length_value = bridgeCommandPacket.getLastChunkLength();
            }
            end_flag =1;
        }

        // Bit 0 is the end flag, bits 1–4 the length and bits 5 and up the fragment index. For the
        // last fragment (3) of a 30-byte payload: 1 | (6<<1) | (3<<5) = 1 + 12 + 96 = 109;
        // fragment 1 of that payload gives 0 | 24 | 32 = 56.
        int encoded_index = 0 |  end_flag | (length_value<<1) | (index_value<<5);

        byte[] encoded_temp = ByteUtility.convertLongToByteArray(encoded_index, 2);

        byte[] temp_fragment = new byte[14];

        index = 0;
        for(int i=0; i<2; i++){
            temp_fragment[index++] = encoded_temp[i];
        }

        for(int i=0; i<12; i++){
            temp_fragment[index++] = payload[i];
        }

        index = 0;

        // The CRC covers header and payload together; its first two bytes lead the block.
        byte[] crc = CrcGenerator.calculateCrc(temp_fragment);

        for(int i=0; i<2; i++) {
            data[index++] = crc[i];
        }

        for(int i=0; i<temp_fragment.length; i++){
            data[index++] = temp_fragment[i];
        }

        AesUtility encryptor = null;
        // AES is used only with a 16-byte key and an even command number. If building the cipher
        // or encrypting fails, the trace is printed and the unencrypted block is returned.
        if(key!=null && key.length == 16 && ((bridgeCommandPacket.getCommand()%2)==0)){
                try {
                    encryptor = new AesUtility(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }


        if((encryptor!=null) && ((bridgeCommandPacket.getCommand()%2)==0)) {

            try {
                data = encryptor.encrypt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }


    /**
     * Single-byte command that opens encryption setup: mode 11 (none) gives 45, 12 (pairing key)
     * gives 44, 14 (network key) gives 46, and any other value falls back to 45.
     */
    public static byte[] getInitialEncryptionCommand(int encryptionMode) {

            int command = 45;

            if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_NONE)
                command = 45;
            else if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_PAIRING_KEY)
                command = 44;
            else if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
                command = 46;


        Logger.e("WiSeBridgeCommissioningUtility" , "SSID ENCRYPTION INITIAL COMMAND "+command+">>>>>>>>>>>>>>>> encryptionMode "+encryptionMode);

        byte[] data = new byte[1];

        data [0] = (byte) command;

        return data;
    }



    /**
     * Single-byte command that reads back the mode: 11 gives 47, 12 gives 48, 14 gives 49, and
     * anything else gives 47.
     */
    public static byte[] getReadEncryptionCommand(int encryptionMode) {

        int command = 47;

        if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_NONE)
            command = 47;
        else if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_PAIRING_KEY)
            command = 48;
        else if (encryptionMode == WiSeBridgeCommissioningData.ENCRYPT_MODE_NETWORK_KEY)
            command = 49;


        Logger.e("WiSeBridgeCommissioningUtility" , "SSID ENCRYPTION READ COMMAND "+command+">>>>>>> encryptionMode "+encryptionMode);

        byte[] data = new byte[1];

        data [0] = (byte) command;

        return data;
    }

}
