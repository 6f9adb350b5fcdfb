/*
 * Runs device status scans over a BLE mesh network: it sends a status request, collects encrypted
 * status packets that arrive as broadcasts, and reports each newly seen device to the caller. Both
 * public start methods go through startScan, which either advertises the request from this phone
 * (capability 2) or reaches a connectible node and hands the request to a central-mode service
 * (capability 1). The listener built in startScan leads to beginScan, which subscribes the caller
 * in the DeviceStatusScanSubscriber registry, registers scanResultReceiver and arms a timeout
 * timer. decryptStatusPacket checks each received packet for network id, source id, CRC and
 * sequence number, and scanResults keeps one entry per device mesh id. When the timer fires, the
 * caller gets either the collected list or a time-out error; retryCount and scanResults are
 * instance state shared by every scan this manager starts.
 */
package com.evrabex.wiseconnect.scan.status.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BleDeviceOperator;
import com.evrabex.wiseconnect.ble.ConnectibleOperationHandler;
import com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.TimerUtility;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;
import com.evrabex.wiseconnect.utility.WiSeUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceStatusScanManager extends WiSeDeviceStatusScanner {

    Context context;
    WiSeBleScanner bleScanner;
    Intent receiverIntent;
    TimerUtility.WiSeTimerInterface timerInterface = null;
    /**
     * Registry of subscriptions holding each caller's scan data, callback, timer and the
     * registered receiver; isScanning and all broadcast handling read it.
     */
    DeviceStatusScanSubscriber scanSession;
    /**
     * Results gathered for the current scan, one per device mesh id; cleared when a scan starts,
     * read by the timeout task and passed whole to the all-device wrapper.
     */
    ArrayList<WiSeDeviceStatusScanResult> scanResults = new ArrayList<>();
    /**
     * Attempt counter for the individual scan; it is also passed to the packet creators, and error
     * 902 forces it to StaticValues.MAX_RETRY_COUNT so no further retry follows.
     */
    int retryCount=0;
    /**
     * Keeps the context for receiver registration and service starts; the registry comes from
     * getInstance, which stopScan calls again instead of using this field.
     */
    public DeviceStatusScanManager(Context context) {
        this.context = context;
        bleScanner = new WiSeBleScanner(context);
        scanSession=DeviceStatusScanSubscriber.getInstance(context);
    }

    /**
     * Starts a scan that collects statuses from every device in the network. The caller is not
     * subscribed until startScan's listener answers: the wrapper's success methods then call
     * beginScan with the caller's own callback, so results and the final timeout report go
     * straight to the caller.
     */
    @Override
    public WiSeMeshStatus startAllDeviceStatusScan(final WiSeDeviceStatusScanData scanData, final WiSeDeviceStatusScanCallback callback) {

        WiSeMeshStatus status = new WiSeMeshStatus();

        WiSeMeshBluetoothAdvertisementUtility bleUtility = new WiSeMeshBluetoothAdvertisementUtility(context);
        // Either branch ends with status code 1000 when Bluetooth is off; only the second logs it,
        // and the callback is told only when it is non-null.
        if(callback == null && !bleUtility.isBluetoothEnabled()){

            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
            status.setStatusCode(1000);
            if(callback!=null)
                callback.onDeviceStatusScanFailed(scanData,status.getError());
            return status;
        }
        else if(callback !=null && !bleUtility.isBluetoothEnabled()) {

            Logger.i("WISE SDK : WiSeDeviceStatusScanManager", "Please enable Bluetooth, and retry performed operation.");
            status.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
            status.setStatusCode(1000);

            if(callback!=null)
                callback.onDeviceStatusScanFailed(scanData,status.getError());
            return status;
        }

        // This wrapper is what startScan's listener calls; it turns that signal into a
        // subscription for the real callback instead of passing results on itself.
        WiSeDeviceStatusScanCallback internalDeviceStatusScanCallback=new WiSeDeviceStatusScanCallback() {
            @Override
            public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data, List<WiSeDeviceStatusScanResult> statusScanList) {
                beginScan(scanData,callback);
            }

            @Override
            public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data,  WiSeDeviceStatusScanResult statusScanList) {
                beginScan(scanData,callback);

            }

            @Override
            public void onDeviceStatusStopped(WiSeDeviceStatusScanData data) {

            }

            @Override
            public void onDeviceStatusScanFailed(WiSeDeviceStatusScanData data, WiSeMeshError error) {
                // The failure reaches the caller's callback when one is given; gotDeviceToConnect
                // calls it directly and needs a non-null callback.
                if (callback != null)
                    callback.onDeviceStatusScanFailed(scanData,error);
            }
            @Override
            public byte[] gotDeviceToConnect(long mDeviceId, int networkId) {
                return callback.gotDeviceToConnect(mDeviceId,networkId);
            }
        };
        // Clearing before startScan keeps results of an earlier scan from being reported again or
        // from counting as duplicates.
        scanResults.clear();
        return startScan(scanData,false,internalDeviceStatusScanCallback);
    }
    /**
     * Starts a scan for a single device's status, with retries. Each start resets retryCount; the
     * wrapper's failure method restarts startScan with itself until the count reaches
     * StaticValues.MAX_RETRY_COUNT, then reports the last error once and unsubscribes. If
     * MAX_RETRY_COUNT were 3, the first two failures retry and the third is passed on.
     */
    @Override
    public WiSeMeshStatus startIndividualDeviceStatusScan(final WiSeDeviceStatusScanData scanData, final WiSeDeviceStatusScanCallback callback) {

        retryCount = 0;
        scanResults.clear();
        return startScan(scanData, true, new WiSeDeviceStatusScanCallback() {
            @Override
            public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data, List<WiSeDeviceStatusScanResult> statusScanList) {

            }

            @Override
            public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data, WiSeDeviceStatusScanResult statusScan) {
                // The first accepted status ends the individual scan: the subscription is removed
                // before the caller hears of the result.
                stopScan(scanData, callback);
                if (null != callback)
                    callback.onDeviceStatusScanSuccess(data, statusScan);
            }

            @Override
            public void onDeviceStatusStopped(WiSeDeviceStatusScanData data) {

            }

            @Override
            public void onDeviceStatusScanFailed(WiSeDeviceStatusScanData data, WiSeMeshError error) {
                // After error 902 retryCount already equals the maximum, so the pre-increment
                // takes it past the limit and the failure is passed on at once instead of retried.
                if(++retryCount < StaticValues.MAX_RETRY_COUNT) {
                    startScan(scanData, true, this);
                }
                else {
                    retryCount = 0;
                    if (null != callback)
                        callback.onDeviceStatusScanFailed(scanData, error);
                    stopScan(scanData, callback);
                }
            }
            @Override
            public byte[] gotDeviceToConnect(long mDeviceId, int networkId) {
                return callback.gotDeviceToConnect(mDeviceId,networkId);
            }
        });
    }

    /**
     * Removes the subscription matching this scan data and callback; the returned status comes
     * from the registry.
     */
    @Override
    public WiSeMeshStatus stopDeviceStatusScan(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback) {
        return stopScan(scanData,callback);
    }

    /**
     * True while any caller is subscribed in the registry, whichever start method created the
     * subscription.
     */
    @Override
    public boolean isScanning() {
        return scanSession.hasSubscriptions();
    }
    private WiSeMeshStatus stopScan(WiSeDeviceStatusScanData scanData, WiSeDeviceStatusScanCallback callback)
    { return DeviceStatusScanSubscriber.getInstance(context).unsubscribe(scanData,callback);
    }
    /**
     * Sends the status request by whichever route the phone supports, but only when no other scan
     * is active. The listener is how the sending side reports back: onDataReceived leads to a
     * subscription through beginScan, onErrorCode to a failure report. Busy, unsupported and
     * connection failures come back as a status and, when a callback is given, through
     * onDeviceStatusScanFailed.
     */
    private WiSeMeshStatus startScan(final WiSeDeviceStatusScanData scanData, final boolean individual, final WiSeDeviceStatusScanCallback callback) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        WiSeDeviceStatusListener listener = new WiSeDeviceStatusListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // For an all-device scan the wrapper from startAllDeviceStatusScan does the
                // subscribing, so the list passed here serves only as a signal.
                if(!individual) {
                    callback.onDeviceStatusScanSuccess(scanData, scanResults);
                    return;
                }
                // For an individual scan the wrapper is subscribed directly, unless the attempts
                // are used up, in which case a 20005 time-out is reported instead.
                if(retryCount < StaticValues.MAX_RETRY_COUNT) {
                    beginScan(scanData, callback);
                }
                else {
                    retryCount = 0;
                    callback.onDeviceStatusScanFailed(scanData, new WiSeMeshError(20005, "Device status scan time out."));
                }
            }

            @Override
            public void onErrorCode(int statusCode) {
                // 902 is what onScanComplete sends when the search for a connectible node finishes
                // or fails; raising retryCount to the maximum stops the individual wrapper from
                // retrying.
                if(statusCode == 902){
                    retryCount = StaticValues.MAX_RETRY_COUNT;
                }
                callback.onDeviceStatusScanFailed(scanData,new WiSeMeshError(statusCode,"Unable to connect to device. Connectible device not found."));
            }
        };
        // One status operation at a time: any active scan counted by StatusScanManager leads to
        // error 1225, with the current MyStateHandler state appended to the message.
        int activeScans = new StatusScanManager<>(context).countActiveScans();
        int state = MyStateHandler.checkCurrentState();
        if(activeScans== 0) {
            WiSeDeviceOperationPacketCreator packetCreator = new WiSeDeviceOperationPacketCreator(scanData.getWiseNetworkInfo());
            // Capability 2 sends the request by advertising it from this phone; capability 1 needs
            // a connectible mesh node reached over GATT; any other value means BLE is not
            // supported and gives 1011.
            int deviceCapacity = WiSeUtility.getPhoneBleCapability(context);
            if (deviceCapacity == 2) {
                if (activeScans == 0) {
                    // The current retryCount goes to the advertiser together with the listener
                    // that will report back.
                    new BleDeviceOperator<>(context).advertiseDeviceStatusScanPacket(scanData, packetCreator,retryCount,listener);

                    status.setStatusMessage("Status scan has been called...");
                    return status;
                } else {
                    status.setStatusMessage("Operating  some device(s). Please wait some time. Error code :" + state);
                    status.setStatusCode(1225);
                    if (callback != null)
                        callback.onDeviceStatusScanFailed(scanData, status.getError());
                    return status;
                }
            }

            else if(deviceCapacity == 1){
                Logger.i("WISE SDK : WiSeDeviceStatusScanManager","DEVICE CAPABILITY>>>"+deviceCapacity+":::"+state);
                if (activeScans != 0 && callback != null) {
                    status.setStatusMessage("Operating  some device(s). Please wait some time. Error code :" + state);
                    status.setStatusCode(1225);
                    if (callback != null)
                        callback.onDeviceStatusScanFailed(scanData, status.getError());
                    return status;
                }

                // State 2 marks a connectible operation in progress; processScanPacket sets it
                // back to 0 when a status packet is processed.
                MyStateHandler.setState(2);
                return startStatusScanOperation(scanData, packetCreator, listener);
            }
            else{
                status.setStatusMessage("Your device is not supporting BLE, Android 4.3 (API-18) or higher required.");
                status.setStatusCode(1011);

                if(callback != null)
                    callback.onDeviceStatusScanFailed(scanData,status.getError());
                return status;
            }
        }
        else{
            status.setStatusMessage("Operating  some device(s). Please wait some time. Error code :" +state);
            status.setStatusCode(1225);

            if(callback != null)
                callback.onDeviceStatusScanFailed(scanData,status.getError());

            return status;
        }
    }
    /**
     * Subscribes the callback and, only when the registry accepts it with code 0, registers
     * scanResultReceiver and arms a timeout whose Timer is stored both on the subscriber and on
     * the registry. Returns the registry's code, or 106 when there is no context; no caller in
     * this class reads the returned value.
     */
    private int beginScan(final WiSeDeviceStatusScanData scanData, final WiSeDeviceStatusScanCallback callback){
        int errorCode;
        if(context != null) {

            errorCode = scanSession.subscribe(scanData, callback);
            try {
                if (errorCode == 0) {
                    if (null != receiverIntent)
                        context.unregisterReceiver(scanResultReceiver);
                    registerScanResultReceiver(new IntentFilter("BleScanResult"));
                    Timer timer = createScanTimeout(scanData, callback);
                    scanSession.findSubscriber(scanData, callback).setTimer(timer);
                    scanSession.setTimer(timer);
                    scanSession.setScanReceiver(scanResultReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else{
            Logger.e("WISE SDK : WiSeDeviceStatusScanManager","IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            errorCode = 106;

        }

        return errorCode;
    }
    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach it; older versions lack that flag and use the two-argument
     * form.
     */
    private void registerScanResultReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(scanResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(scanResultReceiver, filter);
        }
    }
    /**
     * Schedules a one-shot task after data.getScanPeriod() milliseconds that ends the
     * subscription, unregisters the receiver and gives the caller the final outcome. The task runs
     * on the java.util.Timer's own background thread, not the main thread, so callbacks made from
     * it arrive on that thread.
     */
    private Timer createScanTimeout(final WiSeDeviceStatusScanData data, final WiSeDeviceStatusScanCallback callback) {
        TimerTask scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                scanSession.stopIfSubscribed(data,callback);
                try {
                    context.unregisterReceiver(scanSession.getScanReceiver());
                }
                catch(IllegalArgumentException e){
                    Logger.e("WISE SDK : WiSeDeviceStatusScanManager", "Illegal state exception ");
                }
                if (null != callback){
                    // An empty list means no packet passed decryptStatusPacket, giving a 20005
                    // time-out; otherwise results already sent one by one are sent again here as
                    // the full list.
                    if (scanResults.size() <= 0) {
                        callback.onDeviceStatusScanFailed(data, new WiSeMeshError(20005, "Device status scan time out."));
                    }
                    else {
                        callback.onDeviceStatusScanSuccess(data, scanResults);
                    }
                }

                Logger.e("WISE SDK : WiSeDeviceStatusScanManager", "DEVICE STATUS SCAN TIMED OUT||DEVICE STATUS SCAN TIMED OUT||DEVICE STATUS SCAN TIMED OUT");
            }
        };
        Timer timer = new Timer();
        timer.schedule(scanTimerTask, data.getScanPeriod());
        return timer;
    }
    /**
     * Tells every subscriber that scanning failed with the given code and tries to unregister the
     * receiver each time; exceptions from unregistering, including those from repeated attempts in
     * later passes, are ignored.
     */
    private void notifyScanFailure(int errorCode) {
        ArrayList<DeviceStatusScanSubscriber> subscribers=scanSession.getSubscribers();
        for(int i=0;i<subscribers.size();i++) {
            Object object = subscribers.get(i);
            if (object instanceof DeviceStatusScanSubscriber) {

                if (((DeviceStatusScanSubscriber)object).getCallback() != null)
                    ((DeviceStatusScanSubscriber)object).getCallback().onDeviceStatusScanFailed(((DeviceStatusScanSubscriber)object).getScanData(), new WiSeMeshError(errorCode, "Scanning not started yet."));

                try {
                    if (receiverIntent != null)
                        context.unregisterReceiver(scanResultReceiver);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Routes broadcasts by action: a failure code goes to every subscriber, a scan record goes to
     * packet handling.
     */
    BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            switch (intent.getAction()) {

                case "BleScanResultFailed":
                    // A missing errorCode extra is read as 0.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    notifyScanFailure(errorCode);
                    break;
                case "BleScanResult":
                    handleScanResultIntent(intent);
                    break;
            }
        }
    };
    /**
     * Decodes the Base64 scanRecord extra and, when byte 7 holds 20 (the same marker
     * decryptStatusPacket requires), offers the packet to every subscriber in turn. A record
     * shorter than 8 bytes raises an exception that is caught and logged, so that broadcast is
     * dropped.
     */
    private void handleScanResultIntent(Intent intent)
    {
        try
        {
            int mRssi = intent.getIntExtra("rssi", 0);
            String mScanRecord = intent.getStringExtra("scanRecord");
            byte[] scanPacket = Base64Utility.decodeFromBase64(mScanRecord);
            ArrayList<DeviceStatusScanSubscriber> mSubscribersList=scanSession.getSubscribers();

            if (scanPacket[7] == 20)
            {
                Logger.d("WISE SDK : WiSeDeviceStatusScanManager", "DEVICE STATUS PACKET RECEIVED ||DEVICE STATUS PACKET RECEIVED ||DEVICE STATUS PACKET RECEIVED ||"+scanPacket[7]+"<===");

                for(int j=0;j<mSubscribersList.size();j++) {
                    Object entry = mSubscribersList.get(j);
                    if (entry instanceof DeviceStatusScanSubscriber)
                        processScanPacket(scanPacket,(DeviceStatusScanSubscriber) entry);
                }
            }
            else
            {
                Logger.d("WISE SDK : WiSeDeviceStatusScanManager", "NOT DEVICE STATUS PACKET RECEIVED ||NOT DEVICE STATUS PACKET RECEIVED ||DNOT EVICE STATUS PACKET RECEIVED ||"+scanPacket[7]+"<===");
            }
        }
        catch(Exception exception)
        {
            Logger.e("WISE SDK : WiSeDeviceStatusScanManager", exception.getLocalizedMessage());
        }
    }
    /**
     * Each subscriber decrypts with its own scan data, so a packet counts only for the subscriber
     * whose network id, source id, key and sequence number it matches. The result is built from
     * the raw packet, not the decrypted bytes, and timed from the subscriber's timestamp to now.
     */
    protected void processScanPacket(byte[] scanPacket, DeviceStatusScanSubscriber  subscriber)
    {

        byte[] decString = decryptStatusPacket(scanPacket,subscriber.getScanData());
        Logger.i("WISE SDK : WiSeDeviceStatusScanManager", "DEVICE STATUS GET  CHECKING....:+" + System.currentTimeMillis());
        // The state is reset before the decryption result is checked, so any packet that reaches
        // this point clears it, whether it is accepted or not.
        MyStateHandler.setState(0);
        if(decString != null ) {


            if (null != subscriber && subscriber.getCallback() != null) {
                WiSeDeviceStatusScanResult deviceStatusScanResult = new WiSeDeviceStatusScanResult(subscriber.getScanData(), scanPacket);
                deviceStatusScanResult.setStartTime(subscriber.getTimestamp());
                deviceStatusScanResult.setEndTime(System.currentTimeMillis());
                addScanResult(deviceStatusScanResult, subscriber);
                Logger.i("WISE SDK : WiSeDeviceStatusScanManager", "DEVICE STATUS GET  SUCCESSFULLY:+" + System.currentTimeMillis());
            }
        }
    }
    /**
     * Reports and stores a result only when no stored result has the same device mesh id. The list
     * is shared by all subscribers, so a device already stored through one subscriber is not
     * reported to another within the same scan.
     */
    private ArrayList<WiSeDeviceStatusScanResult> addScanResult(WiSeDeviceStatusScanResult result, DeviceStatusScanSubscriber  subscriber) {
        boolean isRepeated = false;
        for(WiSeDeviceStatusScanResult scanResult : scanResults) {

            if(scanResult.getDeviceMeshId() == result.getDeviceMeshId()) {
                isRepeated = true;
                break;
            }
        }
        if(!isRepeated) {
            subscriber.getCallback().onDeviceStatusScanSuccess(subscriber.getScanData(), result);
            scanResults.add(result);
        }
        return scanResults;
    }
    /**
     * Returns the decrypted payload only when the packet passes every check in this order: length
     * at least 32, byte 7 equal to 20, masked network id, masked source id, CRC, then sequence
     * number; a failed check gives null.
     */
    private byte[] decryptStatusPacket(byte[] scanpacket, WiSeDeviceStatusScanData scanData) {


        if (scanpacket.length < 32) {
            return null;
        }


        if (scanpacket[7] == 20)
        {
            Logger.i("WISE SDK : WiSeDeviceStatusScanManager", "GOT STATUS ||GOT STATUS ||GOT STATUS ||");

            WiseNetworkInfo networkInfo = scanData.getWiseNetworkInfo();

            // Bytes 8 and 9 carry the network id mixed with other bits; only the low 5 bits of the
            // first and the low 7 bits of the second are compared. For example, packet bytes 0xF2
            // 0xB4 mask to 0x12 0x34 and match a reference whose two bytes also mask to 0x12 0x34.
            byte[] encryptednetworkd = new byte[2];
            System.arraycopy(scanpacket, 8, encryptednetworkd, 0, 2);

            encryptednetworkd[0]=(byte)(encryptednetworkd[0] & 0x1F);
            encryptednetworkd[1]=(byte)(encryptednetworkd[1] & Byte.MAX_VALUE);
            // The reference goes through the same two masks, so bits outside them never affect the
            // match.
            byte[] byt3 = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);

            byt3[0]=(byte)(byt3[0] & 0x1F);
            byt3[1]=(byte)(byt3[1] & Byte.MAX_VALUE);

            if (Arrays.equals(encryptednetworkd, byt3))
            {
                WiSeSdkFileWritter.writeToFile("Operations.txt","GOT STATUS PACKET With in Network packet counter>>>>"+scanpacket[12]+">>>>>>>>>>>>>"+System.currentTimeMillis());
                // Only the low 7 bits of byte 11 and of the configured source id are compared.
                int mSourceID = (networkInfo.getSourceId() & Byte.MAX_VALUE);
                int mreceivedSourceID =(scanpacket[11] & Byte.MAX_VALUE);
                Logger.i("WISE SDK : WiSeDeviceStatusScanManager","SOURCE ID ||SOURCE ID ||SOURCE ID||sourceID>>"+mSourceID+"receivedSourceID >>"+mreceivedSourceID);
                if (mSourceID ==mreceivedSourceID )
                {
                    byte[] byt2 = new byte[16];
                    // Bytes 13 to 28 form one 16-byte ciphertext block, decrypted with the network
                    // key.
                    System.arraycopy(scanpacket, 13,byt2 , 0, 16);  //bt2=encrypted data

                    byte[] data = null;
                    try {
                        data = new AesUtility(networkInfo.getNetworkKey()).decrypt(byt2);         // data - decrypto data
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    int decSourceID = 0;
                    byte sourceIDArray[] = new byte[2];
                    // decSourceID takes the low nibble of data[4], shifted into the high nibble of
                    // the first byte, and data[5] as the second byte; for data[4]=0x03 and
                    // data[5]=0x21 the array is {0x30, 0x21}. The value is only logged.
                    sourceIDArray[0] = (byte) (data[4]<<4 & (byte)(0x0F0));
                    sourceIDArray[1] = data[5];
                    decSourceID = (int) ByteUtility.bytesToLong(sourceIDArray);

                    Logger.i("WISE SDK : WiSeDeviceStatusScanManager","SOURCE ID DECRYPTED " +
                            " sourceID>>"+ scanData.getWiseNetworkInfo().getSourceId()+"receivedSourceID >>"+decSourceID);
                    // The CRC covers bytes 2 to 15 of the decrypted block and is stored in bytes 0
                    // and 1.
                    if (checkCrc(data) == 0)
                    {
                        // Bytes 6 and 7 hold the sequence number; it must equal the scan data's
                        // sequence number exactly, or the packet is dropped.
                        byte receivedSequence[] = new byte[2];
                        receivedSequence[0] = data[6];
                        receivedSequence[1] = data[7];
                        // sequenceDucplicate is built only for the error log below.
                        byte[] sequenceDucplicate = ByteUtility.convertLongToByteArray(scanData.getSequenceNumber(), 2);

                        long receivedSeq = ByteUtility.bytesToLong(receivedSequence);
                        Logger.i("WISE SDK : WiSeDeviceStatusScanManager","RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||:"+receivedSeq);

                        if(receivedSeq == scanData.getSequenceNumber())
                        {
                            Logger.i("WISE SDK : WiSeDeviceStatusScanManager","OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");

                            return data;
                        }
                        else
                        {
                            Logger.e("WISE SDK : WiSeDeviceStatusScanManager",
                                    "INVALID SEQ NUM :: Packet discarded because of invalid sequence number."
                                            + " Received Sequence No==>"	+ receivedSequence[0] + "&" + receivedSequence[1]
                                            + " where as sequence number of the wise device==>"	+ sequenceDucplicate[0] + "&" + sequenceDucplicate[1]
                                            + "||...."+data[6]+":"+data[7]+":"+receivedSeq+":"+scanData.getSequenceNumber());
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    Logger.e("WISE SDK : WiSeDeviceStatusScanManager","Ignoring packet because of invalid source id...");

                    return null;
                }
            } else {
                Logger.e("WISE SDK : WiSeDeviceStatusScanManager","Ignoring packet because of invalid network id...");

                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Recomputes the CRC over bytes 2 to 15 (14 bytes) and compares it with bytes 0 and 1; returns
     * 0 on a match and 8 otherwise. decData needs at least 16 bytes, or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int checkCrc(byte[] decData) {

        byte[] crcBlock = new byte[14];
        for (int i = 2; i <= 15; i++) {
            crcBlock[i-2] = decData[i];
        }
        byte receivedCRC[] = new byte[2];
        for (int i = 0; i < 2; i++) {
            receivedCRC[i] = decData[i];
        }

        byte[] expectedByteCrc = CrcGenerator.calculateCrc(crcBlock);
        if (Arrays.equals(expectedByteCrc, receivedCRC)) {

            return 0;
        }
        else
        {
            Logger.e("WISE SDK : WiSeDeviceStatusScanManager", "Crc check failed, Received  CRC==> "+receivedCRC[0]+"&"+receivedCRC[1]+" where as Calculated CRC==> " +expectedByteCrc[0]+"&"+expectedByteCrc[1]);
            return 8;
        }
    }
    /**
     * Connectible route for capability 1: with an open GATT connection the status packet goes
     * straight to the central-mode service; otherwise a BLE scan first looks for a node of this
     * network, and onDeviceFound sends the packet to that node's MAC address. If the scan ends
     * without a match, onScanComplete reports 902 through the listener.
     */
    private WiSeMeshStatus startStatusScanOperation(final WiSeDeviceStatusScanData scanData, final WiSeDeviceOperationPacketCreator packetCreator, final WiSeDeviceStatusListener listener){

        ConnectibleOperationHandler.ConnectibleScanListener connectibleScanListener = new ConnectibleOperationHandler.ConnectibleScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int retryCount, long scanPeriod) {
                byte[] signature = new byte[16];
                // DeviceStatusScanManager.this.retryCount is the manager's attempt count; the
                // retryCount parameter of onDeviceFound is a different value and goes unused here.
                // The signature sent with the packet is 16 zero bytes.
                byte[] packet = packetCreator.createStatusScanPacket(scanData, DeviceStatusScanManager.this.retryCount);

                startMacOperationService(device.getAddress(),scanData.getWiseNetworkInfo(),packet,signature);
            }

            @Override
            public void onScanComplete() {
                if(listener!=null)
                    listener.onErrorCode(902);
            }
        };

        // The listener is stored in a static field of ConnectibleOperationHandler, so it is shared
        // process-wide and replaced by each later connectible status scan.
        ConnectibleOperationHandler.CALL_BACK_DEVICE_STATUS_SCAN = listener;
        Logger.i("WISE SDK : WiSeDeviceStatusScanManager","Network Info 111111 >>>" + scanData.getWiseNetworkInfo());
        // The current connection in WiSeConnectedGatt decides the route; it is read again in the
        // second test.
        if(WiSeConnectedGatt.getConnectedGatt() == null){


            return startDeviceScan(scanData,connectibleScanListener);
        }
        else if(WiSeConnectedGatt.getConnectedGatt() != null){

            byte[] bytes = packetCreator.createStatusScanPacket(scanData, retryCount);
            return startOperationService(scanData.getWiseNetworkInfo(),bytes);
        }
        else{

            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusMessage("Unknown error.");
            status.setStatusCode(505);
            return status;
        }
    }

    /**
     * Scans for up to 10000 ms for an advertisement of at least 32 bytes whose bytes 25 and 26,
     * masked as in decryptStatusPacket, match this network's id. The first match stops the scan
     * and goes to onDeviceFound; the returned status only says the scan has started.
     */
    private WiSeMeshStatus startDeviceScan(final WiSeDeviceStatusScanData scanData, final ConnectibleOperationHandler.ConnectibleScanListener listener){

        WiSeBleScanner.BleScanCallback bleScanCallback = new WiSeBleScanner.BleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, boolean isConnectable, int rssi, byte[] scanRecord) {
                if(scanRecord.length >= 32){

                    byte[] networkByteArray = new byte[2];
                    for(int i = 25; i <= 26; i++){

                        networkByteArray[i-25] = scanRecord[i];
                    }
                    Logger.e("WISE SDK : WiSeDeviceStatusScanManager","Network ID >>>"+ String.format("%02X", networkByteArray[0])+"||"+String.format("%02X", networkByteArray[1]));
                    networkByteArray[0] = (byte)(networkByteArray[0]&0x1F);
                    networkByteArray[1] = (byte)(networkByteArray[1]&Byte.MAX_VALUE);
                    WiseNetworkInfo networkInfo = scanData.getWiseNetworkInfo();
                    byte[] networkReferenceByteArray = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(),2);
                    networkReferenceByteArray[0] = (byte)(networkReferenceByteArray[0]&0x1F);
                    networkReferenceByteArray[1] = (byte)(networkReferenceByteArray[1]&Byte.MAX_VALUE);
                    // Byte 28 with its top bit cleared and byte 27 are combined into crcLong,
                    // which becomes the second argument of onDeviceFound.
                    byte[] rssiBytes = new byte[2];
                    rssiBytes[0] = (byte)(scanRecord[28]&Byte.MAX_VALUE);
                    rssiBytes[1] = scanRecord[27];

                    Logger.i("WISE SDK : WiSeDeviceStatusScanManager", "Network ID >>>" + String.format("%02X", networkByteArray[0]) + ":" +
                                                       String.format("%02X", networkReferenceByteArray[0]) + "||" +
                                                       String.format("%02X", networkByteArray[1]) + ":" +
                                                       String.format("%02X", networkReferenceByteArray[1])
                    );

                    if(Arrays.equals(networkByteArray,networkReferenceByteArray)){

                        bleScanner.stopScan(this);
                        long crcLong = ByteUtility.bytesToLong(rssiBytes);
                        // A negative value from bytesToLong is raised by 256; for example -56
                        // becomes 200.
                        if(crcLong < 0){
                            crcLong += 256;
                        }
                        Logger.d("WISE SDK : WiSeDeviceStatusScanManager", "DEVICE GOT STOPPING SCAN STOPPING SCAN||" + System.currentTimeMillis());
                        // The network id is passed in the slot named scanPeriod.
                        listener.onDeviceFound(device,(int)crcLong,networkInfo.getNetworkId());
                    }
                }
            }

            @Override
            public void onScanFinished(long scanDuration) {
                if(listener!=null)
                    listener.onScanComplete();
            }

            @Override
            public void onScanFailure(int errorCode) {
                if(listener!=null)
                    listener.onScanComplete();
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {


            }

            @Override
            public void onScanStopped(long scanDuration) {

            }
        };
        if(bleScanner != null){
            // 10000 ms is the window for finding a connectible node; when it ends without a match,
            // onScanFinished reports it.
            bleScanner.setScanPeriod(10000L);
            bleScanner.startScan(bleScanCallback);
        }


        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusMessage("Scanning to find out near by connectible device has been started.");
        return status;
    }



    /**
     * Starts the central-mode service with the packet, network id, signature and target MAC
     * address, without acknowledgement. Context.startService returns null when the service cannot
     * be found, which gives 998; otherwise the result is 0, and onDeviceFound does not read it.
     */
    protected int startMacOperationService(String deviceMac,WiseNetworkInfo networkInfo,byte[] packet,byte[] signature)
    {
        WiSeCentralModeOperationServices service = new WiSeCentralModeOperationServices();

        Intent intent = new Intent(context, service.getClass());
        intent.putExtra("networkId", networkInfo.getNetworkId());
        intent.putExtra("operationPacket", packet);
        intent.putExtra("isWithAck", false);
        intent.putExtra("signature", signature);
        intent.putExtra("macaddress", deviceMac);
        if (context.startService(intent) == null)
        {
            Logger.e("WISE SDK : WiSeDeviceStatusScanManager", "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n"
                    + "please add \n<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />");
            return 998;
        }

        return 0;
    }
    /**
     * Same service start without a MAC address or signature, used when a GATT connection is
     * already open; a service that cannot be found gives status code 998, otherwise a started
     * status is returned.
     */
    protected WiSeMeshStatus startOperationService(WiseNetworkInfo networkInfo,byte[] packet){
        WiSeCentralModeOperationServices service = new WiSeCentralModeOperationServices();
        Intent intent = new Intent(context, service.getClass());
        intent.putExtra("networkId", networkInfo.getNetworkId());
        intent.putExtra("operationPacket", packet);
        intent.putExtra("isWithAck", false);

        if (context.startService(intent) == null) {
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(998);
            status.setStatusMessage("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                    "please add \n<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />");

            return status;
        }

        WiSeMeshStatus status = new WiSeMeshStatus();
        status.setStatusMessage("Connectible operation has been started.");
        return status;
    }


}
