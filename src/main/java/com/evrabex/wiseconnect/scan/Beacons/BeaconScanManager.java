/*
 * Turns broadcasts from WiSeBleScannerService into beacon results for registered callbacks.
 * startBeaconScan adds (beacon, callback) entries to the shared BeaconScanSubscriber registry and,
 * on the first entry, creates and registers one BroadcastReceiver; stopBeaconScan removes entries
 * and unregisters that receiver once nothing is left. Each received scan record is Base64-decoded
 * and offered to every registered entry. A record whose byte 7 is 34 goes through
 * handleMeshPacket, which checks the network ID, AES-decrypts and verifies a CRC before
 * deliverMeshResult; other records are matched on UUID, major and minor, or, for type 6, on a
 * prefix followed by an encrypted sensor payload. Finish and failure broadcasts are fanned out to
 * each entry's callback.
 */
package com.evrabex.wiseconnect.scan.Beacons;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.scan.SensorScanSubscriber;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.status.StatusHandler;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Public constructor, so each instance keeps its own context, but all instances share one
 * subscriber registry obtained from BeaconScanSubscriber.getInstance.
 */
public class BeaconScanManager  extends StatusHandler implements WiSeBeaconScanner {

    final String logTag = "WiSe SDK : BeaconScanManger";

    /** Singleton instance for the {@link BeaconScanManager} */
    private static BeaconScanManager instance = null;

    Intent scanServiceIntent = null;

    /**
     * The shared registry singleton; it holds the BroadcastReceiver and the list of per-beacon
     * entries, and it is cast to BeaconScanSubscriber wherever entries are added or removed.
     */
    ScanSubscriber scanSubscriber = null;

    /** Basic context of the application */
    Context context = null;

    public BeaconScanManager(Context context)
    {
        super(null);
        this.context = context;
        scanServiceIntent = new Intent(context, WiSeBleScannerService.class);
        // getInstance also overwrites the registry's static context with this one, so the most
        // recently constructed manager's context wins.
        scanSubscriber =  BeaconScanSubscriber.getInstance(this.context);
    }
    /**
     * Broadcast receiver to get updates from the {@link WiSeBleScannerService}.
     *
     */
    private BroadcastReceiver createScanReceiver() {
        // A new receiver is built for each first subscription, and stored on the registry, so that
        // stopBeaconScan can later unregister the same object.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {

                if (intent != null) {
                    // Actions other than the three listed fall through the switch and are ignored.
                    switch (intent.getAction()) {
                        case "BleScanResult":
                            onScanResult(intent);
                            break;

                        case "BleScanResultFailed":
                            //Get the error code in the intent.
                            onScanFailed(intent);
                            break;
                        case "BleScanFinished":
                            onScanFinished(intent);
                            break;
                    }
                }
            }
        };
    }

    /**
     * To handle the scan finished update received by the LE scan receiver, which calls the onScanStopped() callback of
     * the beacon subscribers.
     * */
    private void onScanFinished(Intent intent) {
        int currentTime = intent.getIntExtra("currentTime", 0);
        // Only entries that are BeaconScanSubscriber with a non-null callback are notified; the
        // registry object itself, whose callback is null, is skipped.
        ArrayList<ScanSubscriber> l = scanSubscriber.getSubscribers();
        for(int iterator = 0; iterator < l.size(); iterator++)
        {
            // just send to all beacon subscribers that the scan stopped.
            ScanSubscriber sub =   l.get(iterator);
            if(sub instanceof BeaconScanSubscriber)
            {
                BeaconScanSubscriber beaconScanSubscriber = (BeaconScanSubscriber) sub;
                if(beaconScanSubscriber.callback != null)
                {
                    beaconScanSubscriber.callback.onScanStopped();
                }
            }
        }
    }
    /**
     * Handling failed result of the scan.
     * */
    private void onScanFailed(Intent intent) {
        // A missing "errorCode" extra is reported to callbacks as 0.
        int errorCode = intent.getIntExtra("errorCode",
                0);
        ArrayList<ScanSubscriber> l = scanSubscriber.getSubscribers();
        for(int iterator = 0; iterator < l.size(); iterator++)
        {
            // just send to all subscribers about the scan failed reason.
            ScanSubscriber sub =   l.get(iterator);
            if(sub instanceof BeaconScanSubscriber)
            {
                BeaconScanSubscriber beaconScanSubscriber = (BeaconScanSubscriber) sub;
                if(beaconScanSubscriber.callback != null
                        && beaconScanSubscriber.callback instanceof WiSeBeaconScanCallback)
                {
                    if( beaconScanSubscriber.callback != null )
                    {
                        beaconScanSubscriber.callback.onScanFailed( errorCode );
                    }
                }
            }
        }
    }

    /**
     * Parses the scan record received from the {@link WiSeBleScannerService} and delivers matching beacon results to the listeners.
     * */
    private void onScanResult(Intent intent) {
        int rssi=0; byte[] rawData = null; BluetoothDevice bleDev;

        rssi = intent.getIntExtra("rssi", 0);
        String data = intent.getStringExtra("scanRecord");
        bleDev =  intent.getParcelableExtra("device");
        // The service sends the raw advertisement as a Base64 string under "scanRecord"; a missing
        // extra or a failed decode leaves rawData null, which the length check below rejects.
        rawData = Base64Utility.decodeFromBase64( data );

        // Every fixed offset read below, up to index 30, needs at least 31 bytes, so shorter
        // records are dropped before any subscriber is visited.
        if (rawData == null || rawData.length < 31) {
            Logger.e(logTag, "Invalid Beacon.");
            return;
        }

        ArrayList<ScanSubscriber> l = scanSubscriber.getSubscribers();
        // The same record is tested separately against each subscribed beacon, so one record can
        // produce results for several callbacks.
        for(int i = 0; i< l.size(); i++)
        {
            ScanSubscriber sub =   l.get(i);
            if( sub instanceof BeaconScanSubscriber ) {

                BeaconScanSubscriber beaconScanSubscriber = (BeaconScanSubscriber) sub;

                if(beaconScanSubscriber.callback != null
                        && beaconScanSubscriber.callback instanceof WiSeBeaconScanCallback) {

                    byte[] uuid = null;
                    byte[] major = null;
                    byte[] minor = null;
                    WiSeBeaconScanResult wiSeBeaconScanResult = null;

                    // Each entry's meshDevice is the beacon given to addSubscription; its network
                    // info supplies the key used for the encrypted formats.
                    WiSeMeshBeacon wiSeMeshBeacon = (WiSeMeshBeacon) beaconScanSubscriber.meshDevice;
                    WiseNetworkInfo wiseNetworkInfo = beaconScanSubscriber.meshDevice.getNetworkInfo();

                    // Fixed layout used for the plain match: UUID in bytes 9 to 24, major in 25
                    // and 26, minor in 27 and 28, and a four-byte network ID in bytes 5 to 8.
                    major = new byte[]{rawData[25], rawData[26]};
                    minor = new byte[]{rawData[27], rawData[28]};
                    byte[] networkID = new byte[]{rawData[5], rawData[6], rawData[7], rawData[8]};
                    uuid = new byte[16];
                    System.arraycopy(rawData, 9, uuid, 0, 16);

                    // The type byte is rawData[7], which is also the third byte of networkID
                    // above; a signed byte, so only values 0 to 127 can reach the positive cases.
                    int type = rawData[7];

                    switch (type) {
                        // Mesh records bypass the UUID match entirely; handleMeshPacket decides on
                        // its own whether anything is delivered.
                        case 34:
                            handleMeshPacket(wiSeMeshBeacon, rawData, beaconScanSubscriber);
                            Logger.e(logTag, "Listen");

                            break;
                        default:

                            // All three fields must equal the subscribed beacon's values byte for
                            // byte; the result then carries the four network ID bytes rather than
                            // a prefix.
                            if (Arrays.equals(major, wiSeMeshBeacon.getMajor())
                                    && Arrays.equals(minor, wiSeMeshBeacon.getMinor())
                                    && Arrays.equals(uuid, wiSeMeshBeacon.getUuid())) {
                                wiSeBeaconScanResult = new WiSeBeaconScanResult(
                                        uuid,
                                        networkID,
                                        ByteUtility.bytesToLong(major),
                                        ByteUtility.bytesToLong(minor),
                                        wiSeMeshBeacon.getBeaconId(),
                                        rssi,
                                        1);
                                beaconScanSubscriber.callback.onBeaconScanResult(wiSeBeaconScanResult);
                            } else if (wiseNetworkInfo != null) {
                                // The encrypted sensor format is tried only when the plain match
                                // failed and the beacon has network info to supply a key.
                                if (type == 6) {
                                    byte[] prefix = Arrays.copyOfRange(rawData, 8, 13);
                                    byte[] p = wiSeMeshBeacon.getPrefix();
                                    // Inside the switch, continue moves on to the next subscriber,
                                    // skipping the "Invalid Beacon." log for this one.
                                    if (p == null)
                                        continue;

                                    // A stored prefix longer than five bytes has its first byte
                                    // dropped and is cut to five, e.g. a 6-byte prefix keeps bytes
                                    // 1 to 5, to line up with rawData bytes 8 to 12.
                                    if (p.length > 5) {
                                        p = Arrays.copyOfRange(p, 1, 6);
                                    }
                                    //should match with the prefix provided during initialization
                                    if (Arrays.equals(prefix, p)) {
                                        // The 16 bytes at offsets 15 to 30 are exactly one AES
                                        // block, which is why the record must be at least 31 bytes
                                        // long.
                                        byte[] dataEnc = Arrays.copyOfRange(rawData, 15, 31);
                                        byte[] data2;
                                        data2 = null;
                                        try {
                                            // A decrypt failure is only printed; data2 stays null
                                            // and the check below drops the record for this
                                            // subscriber.
                                            data2 = new AesUtility(wiseNetworkInfo.getNetworkKey()).decrypt(dataEnc);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // At least 16 bytes are needed because the fields read
                                        // below reach data2[15].
                                        if (data2 != null && data2.length >= 16) {

                                            byte[] slotBytes = new byte[2];
                                            slotBytes[0] = data2[2];
                                            slotBytes[1] = data2[3];

                                            // The upper bits of data2[4] give the alert type,
                                            // while its low two bits go to the temperature; e.g.
                                            // 0x2D gives alert type 11 and temperature high bits
                                            // 0x01.
                                            int alertType = data2[4] >> 2;

                                            int humdity;
                                            // The temperature is a 10-bit value: two low bits of
                                            // data2[4] followed by all eight bits of data2[5].
                                            int temperature = ByteUtility.byteToInt(new byte[]{(byte) (data2[4] & 0x03), data2[5]}, 2);

                                            byte lux;
                                            // Bit 7 of data2[6] is a presence flag; when it is
                                            // set, the low seven bits are the value, otherwise 0
                                            // is used. The value is passed to setMotion.
                                            if ((data2[6] & 0x80) == 0x80) {
                                                lux = (byte) (data2[6] & 0x7f);
                                            } else {
                                                lux = 0;
                                            }

                                            // Humidity is an 11-bit value built from the low three
                                            // bits of data2[7] and all of data2[8].
                                            humdity = ByteUtility.byteToInt(new byte[]{(byte) (data2[7] & 0x07), data2[8]}, 2);

                                            byte[] major2 = new byte[2];
                                            major2[0] = data2[9];
                                            major2[1] = data2[10];
                                            byte[] minor2 = new byte[2];

                                            minor2[0] = data2[11];
                                            minor2[1] = data2[12];

                                            byte txPower = data2[13];

                                            // Bit 7 of data2[15] becomes 1 or stays 0; it is
                                            // stored through setTamperPresence.
                                            int motionPresence = data2[15] & 0x80;
                                            if (motionPresence == 128)
                                                motionPresence = 1;

                                            // Bit 6 of data2[15] is normalised to 1 or 0 and
                                            // stored as alert presence.
                                            int alertPresence = data2[15] & 0x40;
                                            if (alertPresence == 0x40)
                                                alertPresence = 1;
                                            else
                                                alertPresence = 0;

                                            int batteryPercentage = data2[15] & 49;

                                            // The major and minor carried inside the decrypted
                                            // payload, not the plain ones in the record, must
                                            // match the subscribed beacon before anything is
                                            // delivered.
                                            if (Arrays.equals(major2, wiSeMeshBeacon.getMajor())
                                                    && Arrays.equals(minor2, wiSeMeshBeacon.getMinor())) {
                                                wiSeBeaconScanResult = new WiSeBeaconScanResult(
                                                        uuid,
                                                        prefix,
                                                        ByteUtility.bytesToLong(major2),
                                                        ByteUtility.bytesToLong(minor2),
                                                        wiSeMeshBeacon.getBeaconId(),
                                                        rssi,
                                                        1);
                                                wiSeBeaconScanResult.setSequenceNumber(ByteUtility.byteToInt(slotBytes, 2));
                                                wiSeBeaconScanResult.setAlertType(alertType);
                                                wiSeBeaconScanResult.setTemperature(temperature);
                                                wiSeBeaconScanResult.setMotion(lux);
                                                wiSeBeaconScanResult.setHumidity(humdity);
                                                wiSeBeaconScanResult.setTxPower(txPower);
                                                wiSeBeaconScanResult.setTamperPresence(motionPresence);
                                                wiSeBeaconScanResult.setAlertPresence(alertPresence);
                                                wiSeBeaconScanResult.setBatteryLevel(batteryPercentage);

                                                beaconScanSubscriber.callback.onBeaconScanResult(wiSeBeaconScanResult);
                                            }
                                        }

                                    }
                                }
                                Logger.e(logTag, "Invalid Beacon.");

                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * To handle the mesh packet in advertising packet.
     * */
    private void handleMeshPacket(WiSeMeshBeacon wiSeMeshSensor, byte[] rawData,BeaconScanSubscriber beaconScanSubscriber) {
        byte[] payloadToDecrypt;
        byte[] crcByte;

        // Repeats the caller's type check, so the method does nothing for records of any other
        // type.
        if(rawData[7] ==  34)
        {
            //verify network ID
            WiseNetworkInfo networkInfo = beaconScanSubscriber.meshDevice.getNetworkInfo();
            if (networkInfo == null) {
                return;
            }
            byte[] networkID = new byte[2];
            int k = 0;
            // Bytes 8 and 9 carry the network ID; only the low 5 bits of the first byte and the
            // low 7 bits of the second are compared, e.g. E3 85 becomes 03 05.
            for(int iterator = 8;iterator <= 9;iterator++)
            {
                networkID[k++]=rawData[iterator];
            }
            networkID[0] &= 0x1f;
            networkID[1] &= 0x7f;

            // The configured network ID is reduced to two bytes with the same masks so that both
            // sides compare only the same bits.
            byte[] originalNetID = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
            originalNetID[0] &= 0x1f;
            originalNetID[1] &= 0x7f;
            Logger.d(logTag, "networkID got1>>>" + String.format("%02X", networkID[0]) + ":" + String.format("%02X", networkID[1]));
            Logger.d(logTag,"networkID got2>>>"+ String.format("%02X",originalNetID[0]) + ":" + String.format("%02X",originalNetID[1]));
            if(Arrays.equals(networkID,originalNetID)) {

                byte[] networkKey = networkInfo.getNetworkKey();
                long networkId = ByteUtility.bytesToLong(originalNetID);

                byte[] toDecrypt = new byte[16];
                k = 0;
                // The encrypted block is bytes 13 to 28, one 16-byte AES block, followed by a
                // two-byte CRC at 29 and 30.
                for(int iterator = 13;iterator <= 28;iterator++)
                {
                    toDecrypt[k++]=rawData[iterator];
                }
                byte[] decryptedData = null;
                try {
                    decryptedData = new AesUtility(networkKey).decrypt(toDecrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //verify CRC
                int j=0;
                byte[] crcGot = new byte[2];
                for(int iterator = 29;iterator <= 30;iterator++)
                {
                    crcGot[j++]=rawData[iterator];
                }

                // The CRC is checked against the decrypted data, so a wrong network key shows up
                // here as a CRC failure; 0 is treated as a pass.
                int verifyCRC = checkCrc(decryptedData, crcGot);
                if(verifyCRC == 0) {

                    // Bytes up to index 13 are read in deliverMeshResult, hence the minimum of 14.
                    if (decryptedData != null && decryptedData.length >= 14) {

                        byte sourceBeaconId = decryptedData[3];
                        byte rssiByte;

                        byte[] targetBeaconId;

                        // The high nibble of byte 4 is masked after the shift so a negative byte
                        // cannot leak sign bits; e.g. data[4] = 0xA7 and data[3] = 0x12 give the
                        // pair {0x0A, 0x12}.
                        rssiByte = (byte) ((decryptedData[4] >> 4) & 0xf);
                        targetBeaconId = new byte[]{rssiByte, sourceBeaconId};

                        long id = ByteUtility.bytesToLong(targetBeaconId);
                        deliverMeshResult(wiSeMeshSensor, beaconScanSubscriber, decryptedData, (int)id, networkId);
                    } else {
                        Logger.e(logTag, "Invalid Beacon.");
                    }
                }
                else
                {
                    Logger.e(logTag, "CRC check failed");
                }
            }
        }
    }

    /**
     * To deliver the mesh details packet result to application level.
     * */
    private void deliverMeshResult(WiSeMeshBeacon wiSeMeshSensor, BeaconScanSubscriber beaconScanSubscriber, byte[] decryptedData, int id, long networkId) {
        WiSeBeaconScanResult wiSeBeaconScanResult1 = null;
        WiSeBeaconScanResult wiSeBeaconScanResult2 = null;

        // Two candidate beacon IDs are carried: bytes 8 and 9, with an RSSI in byte 2, and bytes
        // 12 and 13, with an RSSI in byte 5.
        byte[] slotBytes = {decryptedData[8], decryptedData[9]};

        // Both RSSI bytes go through toRssi, so they arrive already converted to negative
        // dBm-style values.
        int rssi1 = toRssi((byte)decryptedData[2]);
        int rssi2 = toRssi((byte)decryptedData[5]);
        byte[] radioBytes= new byte[]{decryptedData[12],decryptedData[13]};

        Log.e(logTag, "Listener Rssi: "+rssi1+" Value "+decryptedData[2]);

        if (slotBytes != null) {
            int id1 = (int) ByteUtility.bytesToLong(slotBytes);
            int id2 = (int) ByteUtility.bytesToLong(radioBytes);

            Logger.d(logTag, "BeaconViaMeshBeaconID...." + id1 + ':' + wiSeMeshSensor.getBeaconId());
            // The first ID is tried first; if both IDs equal the beacon's ID, only the first
            // result and its RSSI are delivered.
            if (wiSeMeshSensor.getBeaconId() == id1) {
                wiSeBeaconScanResult1 = new WiSeBeaconScanResult(wiSeMeshSensor.getUuid(), wiSeMeshSensor.getPrefix(), ByteUtility.bytesToLong(wiSeMeshSensor.getMajor()), ByteUtility.bytesToLong(wiSeMeshSensor.getMinor()), ByteUtility.bytesToLong(slotBytes), rssi1, 0);
            } else if (wiSeMeshSensor.getBeaconId() == id2) {
                wiSeBeaconScanResult2 = new WiSeBeaconScanResult(wiSeMeshSensor.getUuid(), wiSeMeshSensor.getPrefix(), ByteUtility.bytesToLong(wiSeMeshSensor.getMajor()), ByteUtility.bytesToLong(wiSeMeshSensor.getMinor()), ByteUtility.bytesToLong(radioBytes), rssi2, 0);
            }

            // The mesh details attach the forwarding node's combined ID from handleMeshPacket and
            // the masked network ID.
            if (wiSeBeaconScanResult1 != null) {
                WiSeBeaconScanResult.MeshDetails meshDetails = wiSeBeaconScanResult1.new MeshDetails(id, networkId);
                wiSeBeaconScanResult1.setMeshDetails(meshDetails);
                beaconScanSubscriber.callback.onBeaconScanResult(wiSeBeaconScanResult1);
            } else if (wiSeBeaconScanResult2 != null) {
                WiSeBeaconScanResult.MeshDetails meshDetails = wiSeBeaconScanResult2.new MeshDetails(id, networkId);
                wiSeBeaconScanResult2.setMeshDetails(meshDetails);
                beaconScanSubscriber.callback.onBeaconScanResult(wiSeBeaconScanResult2);
            }
        }
    }

    /**
     * Converts an encoded RSSI byte to its signed RSSI value.
     * */
    private int toRssi(byte toBin) {
        // Only the top five bits of the byte are used, giving 0 to 31; the result is 162 + 2 ×
        // that - 256, so -94 to -32 in steps of 2. Example: 0x50 gives 10, then 182, then -74.
        int binary = (toBin&0xFF)>>3;
        binary = 162+(2*binary);
        return  binary-256;
    }

    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter("BleScanResult");
        filter.addAction("BleScanResultFailed");
        filter.addAction("BleScanFinished");
        // From Android 13 a context-registered receiver is given an export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(scanSubscriber.scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(scanSubscriber.scanReceiver, filter);
        }
    }

    @Override
    public int startBeaconScan(WiSeMeshBeacon SpecificBeacon, WiSeBeaconScanCallback callback) {

        if(context != null ) {

            // One receiver, held by the shared subscriber, serves all beacon subscriptions.
            boolean first = !scanSubscriber.hasSubscriptions();
            // The return value of addSubscription is passed back to the caller, including the code
            // for a beacon and callback pair that is already subscribed.
            int beaconScanStarted = ((BeaconScanSubscriber) scanSubscriber).addSubscription(SpecificBeacon,callback);
            try{
                if (first) {
                    // Registration errors are printed and swallowed, so the caller still receives
                    // the subscription status.
                    scanSubscriber.scanReceiver = createScanReceiver();
                    registerScanReceiver();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return beaconScanStarted;
        }
        else
        {
            Logger.e(logTag,"IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            // Without a context nothing is subscribed and 106 is returned.
            return 106;
        }

    }

    @Override
    public int startBeaconScan(List<WiSeMeshBeacon> beaconList, WiSeBeaconScanCallback callback) {
        // status is never reassigned, so this overload returns -1 whatever addSubscription reports
        // for each beacon.
        int status = -1;
        // As in the single-beacon overload, first must be read before any entry is added.
        boolean first = !scanSubscriber.hasSubscriptions();
        for(int i = 0;i < beaconList.size(); i++ ) {
            ((BeaconScanSubscriber) scanSubscriber).addSubscription(beaconList.get(i), callback);
        }

        try{
            if (first) {
                scanSubscriber.scanReceiver = createScanReceiver();
                registerScanReceiver();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        ArrayList<ScanSubscriber> l = scanSubscriber.getSubscribers();

        Logger.d(logTag,"STARTED BEACON SCAN SUBSCRIBER FOR : SCAN SUBSCRIBERS COUNT :"+l.size());
        return status;
    }

    @Override
    public int stopBeaconScan(WiSeBeaconScanCallback callback) {
        instance = null;
        // A copy of the list is iterated because removeSubscription removes entries from the live
        // list, which would otherwise shift the indices during the loop.
        stopAllScans( new ArrayList<>(scanSubscriber.getSubscribers()) );

        if(scanSubscriber != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that is swallowed here, so repeated stops are harmless.
                context.unregisterReceiver( ((BeaconScanSubscriber)scanSubscriber).getScanReceiver() );
            }catch (Exception e)
            {

            }
        }
        // This call comes in addition to the onScanStopped calls that removeSubscription already
        // made for each removed entry.
        if(callback != null) {
            callback.onScanStopped();
        }
        return 0;
    }

    @Override
    public int stopBeaconScan(WiSeMeshBeacon specificBeacon, WiSeBeaconScanCallback callback) {

        if(context != null)
        {
            instance = null;
            // Only a null registry is replaced here; the cast that follows then applies to
            // whatever getInstance returned.
            if(scanSubscriber == null ) {
                scanSubscriber = SensorScanSubscriber.getInstance(context);
            }

            ((BeaconScanSubscriber)scanSubscriber).removeSubscription(specificBeacon,callback);
            // The receiver is unregistered only when this removal left the registry empty, so
            // other beacons keep receiving results.
            if(scanSubscriber != null && !scanSubscriber.hasSubscriptions()) {
                try {
                    context.unregisterReceiver( ((BeaconScanSubscriber)scanSubscriber).getScanReceiver() );
                }catch (Exception e)
                {

                }
            }
            return 0;
        }

        return 106;
    }

    /**
     * Each entry's own beacon and callback are used as the key, so removeSubscription finds
     * exactly that entry and calls its callback's onScanStopped.
     */
    private int stopAllScans(ArrayList<ScanSubscriber> arrayList) {

        try {
            if (arrayList != null) {
                Logger.i(logTag, "STOP ALL Beacon SCAN CALLED...." + arrayList.size());
                for (int i = 0; i < arrayList.size(); i++) {
                    ScanSubscriber sensorScanSubscriber = arrayList.get(i);
                    if (sensorScanSubscriber instanceof BeaconScanSubscriber) {
                        ((BeaconScanSubscriber) scanSubscriber).removeSubscription(((BeaconScanSubscriber) sensorScanSubscriber).meshDevice, ((BeaconScanSubscriber) sensorScanSubscriber).callback);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  0;
    }
}
