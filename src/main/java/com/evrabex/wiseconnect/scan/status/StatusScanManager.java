/*
 * Runs status scans for mesh devices and reports their outcome to whichever callback each scan was
 * started with. startScan puts a subscriber into the registry, gives it its own broadcast
 * receiver, and schedules a timeout timer. When a scan-result broadcast arrives, the record is
 * Base64-decoded and handleScanResult passes it, for every status subscriber in the registry, to
 * one of three handlers chosen by the callback that subscriber holds. A handler that accepts the
 * packet removes the subscriber, cancels its timer, unregisters its receiver, notifies the
 * callback and resumes BLE advertising. If a subscriber is still registered when its timer fires,
 * it gets a failure with code 555 instead.
 */
package com.evrabex.wiseconnect.scan.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiSeRemoteOperationCallBack;
import com.evrabex.wiseconnect.ble.BleAdvertiseHelper;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconConfigurationCallback;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconOperationCallback;
import com.evrabex.wiseconnect.ble.packet.DevicePacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceConfigurationCallback;
import com.evrabex.wiseconnect.devices.WiSeDeviceStatusCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * T is the type of the per-scan target object; the alias methods cast their listener or callback
 * to it unchecked, so no runtime check happens there.
 */
public class StatusScanManager<T> {

    final String logTag = "WiSe SDK : WiSeStatusScanManager";

    /**
     * Must be non-null: startScan returns 106 without registering anything when it is null, and
     * every receiver registration and unregistration goes through it.
     */
    Context context;
    /**
     * Registry obtained from StatusScanSubscriber.getInstance; scans are added to it in startScan
     * and removed from it, keyed by device and target, on success, negative feedback, timeout or
     * findScan.
     */
    StatusScanSubscriber scanRegistry;
    /**
     * Only read in notifyFailure, which unregisters the subscriber's receiver only while this
     * field is non-null.
     */
    Intent intent;




    public StatusScanManager(Context context){
        this.context = context;
        scanRegistry = StatusScanSubscriber.getInstance(this.context);
    }


    /**
     * Prunes expired subscribers first, then counts only StatusScanSubscriber entries that hold a
     * WiSeOperationListener or a WiSeDeviceConfigurationCallback; subscribers that hold only other
     * callback kinds are not counted.
     */
    public int countActiveScans(){
        ArrayList<ScanSubscriber> allScans = removeExpiredScans(scanRegistry.getAllSubscribers());

        int size = 0;

        for(ScanSubscriber subscriber: allScans){
            if(subscriber instanceof StatusScanSubscriber){
                StatusScanSubscriber activeSubscriber = (StatusScanSubscriber) subscriber;
                // instanceof is false for null, so a subscriber counts only if one of these two
                // fields is actually set.
                if(activeSubscriber.operationListener instanceof  WiSeOperationListener ||
                        activeSubscriber.deviceConfigurationCallback instanceof  WiSeDeviceConfigurationCallback ){
                    Logger.w(logTag,"Checking for active scan found active status scan its an instance of:"+activeSubscriber.device.getDeviceName()+":::::>>>"+(activeSubscriber.operationListener instanceof  WiSeOperationListener)+":"+(activeSubscriber.deviceConfigurationCallback instanceof  WiSeDeviceConfigurationCallback ));
                    size++;
                }
            }

        }
        return size;
    }

    /** Same as countActiveScans. */
    public int getNoOfActiveDevices() {
        return countActiveScans();
    }


    /**
     * Removes status subscribers older than 1500 ms from the given list and returns the list.
     */
    private synchronized ArrayList<ScanSubscriber> removeExpiredScans(ArrayList<ScanSubscriber> scanList){
        // One timestamp is used for the whole pass, so every subscriber's age is measured against
        // the same moment.
        long currentTime = System.currentTimeMillis();

        // Copy the list for iteration safety
        ArrayList<ScanSubscriber> workingList = new ArrayList<ScanSubscriber>(scanList);

        // The loop walks a copy while removing from scanList, so the removals do not disturb the
        // iteration.
        for(ScanSubscriber subscriber: workingList){
            if(subscriber instanceof StatusScanSubscriber){
                StatusScanSubscriber activeSubscriber = (StatusScanSubscriber) subscriber;

                // Strictly greater than 1500 ms. For example, a subscriber stamped at 1000 is
                // removed at 2600 (age 1600) but kept at 2400 (age 1400) and at exactly 2500.
                if((currentTime - activeSubscriber.getTimestamp()) > 1500L){
                    Logger.e(logTag,"Removed an old call back||Removed an old call back||Removed an old call back : "+activeSubscriber.device.getDeviceName()+":::::>>>"+(currentTime - activeSubscriber.getTimestamp()));
                    // This changes the list the caller passed in, which is also the list that is
                    // returned; only the receiver and timer on the subscriber are left untouched.
                    scanList.remove(activeSubscriber);
                }else{
                    Logger.d(logTag,"Not removing call back||Removed an old call back||Removed an old call back : "+activeSubscriber.device.getDeviceName()+":::::>>>"+(currentTime - activeSubscriber.getTimestamp()));
                }
            }
        }

        return scanList;
    }


    /**
     * Returns 106 for a null context and 0 otherwise, even when receiver registration throws,
     * because that exception is only printed. The subscriber is created first, so its receiver and
     * timer can be attached to it and later released through it.
     */
    public int startScan(WiSeMeshDevice device, T target, int operationCode) {

        if(context==null){
            Logger.e(logTag,"IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            return 106;
        }

        Logger.d(logTag,"subscribeScan() : start scan called...start scan called for the device==>"+device.getDeviceName());
        // The target is stored as the subscriber's key; releaseScan and the timeout later remove
        // the subscriber by this same device and target pair.
        final ScanSubscriber subscriber = scanRegistry.addSubscriber(device,target, operationCode);
        BroadcastReceiver receiver = createScanReceiver();
        // The receiver is kept on the subscriber so that the timeout and success paths can
        // unregister exactly this receiver.
        subscriber.setReceiver(receiver);

        try{
            // From API 33 the flag overload is used; RECEIVER_NOT_EXPORTED stops other apps from
            // delivering broadcasts to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter("BleScanResult"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter("BleScanResult"));
            }
        }catch(Exception e){e.printStackTrace();}

        // The timeout is scheduled only after registration, so a timeout can never fire for a
        // subscriber that has no receiver.
        scheduleTimeout(subscriber,device);

        return 0;

    }

    /** Same as startScan. */
    @SuppressWarnings("unchecked")
    public int scanForOperationStatus(WiSeMeshDevice device, WiSeOperationListener listener, int operationCode) {
        // Every alias below forwards unchanged to startScan; the cast to T is erased, so the
        // callback is stored as given.
        return startScan(device, (T) listener, operationCode);
    }

    /** Same as startScan. */
    @SuppressWarnings("unchecked")
    public int scanForAdvancedOperationStatus(WiSeMeshDevice device, WiSeAdvancedOperationCallback callback, int operationCode) {
        return startScan(device, (T) callback, operationCode);
    }

    /** Same as startScan. */
    @SuppressWarnings("unchecked")
    public int scanForResponse(WiSeMeshDevice device, WiSeOperationListener listener, int operationCode) {
        return startScan(device, (T) listener, operationCode);
    }

    /** Same as startScan. */
    @SuppressWarnings("unchecked")
    public int subscribeConfigurationStatus(WiSeMeshDevice device, WiSeDeviceBeaconConfigurationCallback callback, int operationCode) {
        return startScan(device, (T) callback, operationCode);
    }

    /** Same as startScan. */
    @SuppressWarnings("unchecked")
    public int subscribeOperationStatus(WiSeMeshDevice device, WiSeDeviceBeaconOperationCallback callback, int operationCode) {
        return startScan(device, (T) callback, operationCode);
    }

    /**
     *  <p>
     *  Schedules a timeout which unregisters the subscriber's receiver and reports a failure
     *  if the subscriber is still registered when the timeout fires.
     *  </p>
     *
     *  @param subscriber The ScanSubscriber to time out.
     *  @param device The device the scan was started for.
     */
    private ScanSubscriber scheduleTimeout(final ScanSubscriber subscriber, final WiSeMeshDevice device) {
        // Each scan gets its own Timer, and the task runs on that Timer's background thread. The
        // Timer is stored on the subscriber so that success paths can cancel it before it fires.
        Timer t = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                try{
                    // Unregistering can throw if a success path already unregistered this
                    // receiver; that is caught so the removal check below still runs.
                    context.unregisterReceiver(subscriber.getReceiver());
                    subscriber.cancelTimer();
                }catch(Exception e){e.printStackTrace();}

                // removeSubscriber returns non-null only if the subscriber is still registered.
                // Success and negative-feedback paths remove it first, so the 555 failure reaches
                // only scans that nobody completed.
                ScanSubscriber sub =scanRegistry.removeSubscriber(device, subscriber.getTarget());
                if(sub != null) {
                    WiSeMeshError error = new WiSeMeshError();
                    error.setErrorCode(555);
                    error.setErrorMessage("Status scan timed out.");
                    notifyFailure((StatusScanSubscriber) sub,error);
                }
            }
        };
        // The delay is StaticValues.MAX_TIME_PERIOD_TO_SCAN_STATUS_PACKET milliseconds, and the
        // task runs once.
        t.schedule(task, StaticValues.MAX_TIME_PERIOD_TO_SCAN_STATUS_PACKET);
        subscriber.setTimer(t);
        return subscriber;
    }

    /**
     * Despite its name, this removes the matching subscriber from the registry as well as
     * returning it, so a second call with the same arguments returns what removeSubscriber gives
     * for an absent entry.
     */
    public ScanSubscriber findScan(WiSeMeshDevice device, T target) {
        return scanRegistry.removeSubscriber(device, target);
    }


    /**
     * Sends the same BLE stack error code to every status subscriber in the registry, whatever its
     * device. Subscribers are not removed and their timers are not cancelled here.
     */
    private void handleScanFailure(int errorCode){
        Logger.e(logTag,"onScanFailure() : Scan failed.... Scan failed.... Scan failed.... error code  ===> "+errorCode);
        ArrayList<ScanSubscriber> subscribers = scanRegistry.getAllSubscribers();
        for(int idx=0;idx<subscribers.size();idx++) {
            ScanSubscriber subscriber = subscribers.get(idx);
            if(subscriber instanceof StatusScanSubscriber){
                Logger.e(logTag, "onScanFailure() : Scan failed.... Scan failed.... Scan failed....  ===> " + subscriber.device.getDeviceName());
                StatusScanSubscriber activeSubscriber = (StatusScanSubscriber) subscriber;

                final WiSeMeshError error = new WiSeMeshError();
                error.setErrorCode(errorCode);
                error.setErrorMessage("Error throwed from ble stack with error code : "+errorCode);
                notifyFailure((StatusScanSubscriber) activeSubscriber,error);
            }

        }


    }


    /**
     * Reports the error to every callback the subscriber holds.
     */
    private void notifyFailure(StatusScanSubscriber activeSubscriber, WiSeMeshError error) {
        // The checks that follow are independent ifs, not else-ifs, so a subscriber holding
        // several callbacks gets an onFailure on each of them. Each callback kind receives the
        // error in its own form: an int code, the full error with the operation code, or a failure
        // timestamp.
        if(activeSubscriber.deviceConfigurationCallback!=null&& activeSubscriber.deviceConfigurationCallback instanceof WiSeDeviceConfigurationCallback){
            ((WiSeDeviceConfigurationCallback)activeSubscriber.deviceConfigurationCallback).onFailure(activeSubscriber.device,error.getErrorCode());

        }

        if(activeSubscriber.operationListener!=null && activeSubscriber.operationListener instanceof WiSeOperationListener){
            ((WiSeOperationListener)activeSubscriber.operationListener).onFailure(activeSubscriber.device,error,activeSubscriber.operationCode);
        }

        if(activeSubscriber.deviceStatusCallBack!=null && activeSubscriber.deviceStatusCallBack instanceof WiSeDeviceStatusCallBack){
            activeSubscriber.deviceStatusCallBack.onFailure(activeSubscriber.device,error.getErrorCode());
        }
        if(activeSubscriber.remoteOperationCallBack!=null && activeSubscriber.remoteOperationCallBack instanceof WiSeRemoteOperationCallBack){
            activeSubscriber.remoteOperationCallBack.onFailure(error.getErrorCode());
        }


        if(activeSubscriber.advancedOperationCallback!=null && activeSubscriber.advancedOperationCallback instanceof  WiSeAdvancedOperationCallback){
            activeSubscriber.advancedOperationCallback.onOperationFailed(activeSubscriber.device,error,System.currentTimeMillis());
        }

        // Beacon callbacks are held in target rather than in a dedicated field; both beacon kinds
        // receive null as their second argument.
        if(activeSubscriber.target instanceof WiSeDeviceBeaconConfigurationCallback){

            ((WiSeDeviceBeaconConfigurationCallback)activeSubscriber.target).onFailure(activeSubscriber.device, null,error);
        }

        if(activeSubscriber.target instanceof WiSeDeviceBeaconOperationCallback){
            ((WiSeDeviceBeaconOperationCallback)activeSubscriber.target).onFailure(activeSubscriber.device, null,error,activeSubscriber.operationCode);

        }

        // Unregistering depends on the manager-level intent field, not on the subscriber, and any
        // exception it raises is printed and ignored.
        try{
            if(intent != null){
                context.unregisterReceiver(activeSubscriber.getReceiver());
            }

        }catch(Exception e){e.printStackTrace();}

    }




    /**
     * Each registered receiver calls this for every broadcast it gets, and each call walks every
     * status subscriber in the registry, not just the receiver's own. The record travels as a
     * Base64 string extra and is decoded once, before the loop.
     */
    private void handleScanResult(Intent intent){
        try {
            // The extra key is scanRecord; if it is missing, the resulting exception is caught
            // below.
            String data = intent.getStringExtra("scanRecord");


            byte[] scanRecord = Base64Utility.decodeFromBase64(data);



            ArrayList<ScanSubscriber> subscribers = scanRegistry.getAllSubscribers();
            for(int idx=0;idx<subscribers.size();idx++) {
                ScanSubscriber sub = subscribers.get(idx);

                if(sub != null && sub instanceof StatusScanSubscriber){

                    StatusScanSubscriber subscriber = (StatusScanSubscriber) sub;
                    // Subscribers with no callback of any kind are skipped.
                    if(subscriber.target!=null||subscriber.operationListener!=null||subscriber.deviceConfigurationCallback!=null
                            ||subscriber.remoteOperationCallBack!=null||subscriber.deviceStatusCallBack!=null
                            ||subscriber.advancedOperationCallback!=null) {

                        // The order of this chain sets priority when a subscriber holds several
                        // callbacks: configuration callback, then operation listener, remote
                        // operation, device status, advanced operation, and finally a bare target.
                        // Only the first match is handled.
                        if (subscriber.deviceConfigurationCallback instanceof WiSeDeviceConfigurationCallback) {

                            handleDeviceResponse(scanRecord,subscriber,true);
                        }


                        else if (subscriber.operationListener instanceof WiSeOperationListener) {

                            handleDeviceResponse(scanRecord, subscriber,true);
                        }

                        // Remote operations are not handled under this method, this will be handled under another method
                        else if (subscriber.remoteOperationCallBack instanceof WiSeRemoteOperationCallBack) {
                            handleOperationStatus(scanRecord,subscriber);
                        }

                        else if (subscriber.deviceStatusCallBack instanceof WiSeDeviceStatusCallBack) {
                            handleScanSuccess(scanRecord, subscriber);
                        }

                        else if (subscriber.advancedOperationCallback instanceof WiSeAdvancedOperationCallback) {
                            handleScanSuccess(scanRecord, subscriber);
                        } else if(subscriber.target!=null){

                            // A subscriber with only a target, such as a beacon callback, is
                            // handled with the scan-record check turned off; the two branches
                            // above pass true.
                            handleDeviceResponse(scanRecord,subscriber,false);

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from decoding or from a handler stops the loop, so the subscribers not
            // yet visited miss this broadcast.
            Logger.e(logTag, e.getLocalizedMessage());
        }

    }




    /**
     * Handles device-status and advanced-operation subscribers. When parseType20Packet returns
     * null, nothing else happens here, and the subscriber stays registered until a later record or
     * the timeout.
     */
    protected void handleScanSuccess(byte[] packet, StatusScanSubscriber activeSubscriber) {
        final WiSeMeshDevice device = activeSubscriber.device;

        StatusHandler handler = new StatusHandler(device);

        byte[] decodedPkt = handler.parseType20Packet(packet);
        // The global state is reset to idle before the decode result is checked, so even a record
        // that cannot be decoded returns it to 0.
        MyStateHandler.setState(0);


        if(decodedPkt!=null) {

            isVendorDataValid(decodedPkt);
            // The subscriber is removed before any callback runs, so the timeout task finds
            // nothing and reports no failure for it.
            scanRegistry.removeSubscriber(device, activeSubscriber.target);
            Logger.i(logTag,"DEVICE OPERATED SUCCESSFULLY:+"+System.currentTimeMillis());
            /**
             * Sync call back / No intermediate call backs
             */

            if(activeSubscriber.deviceStatusCallBack !=null) {
                // Device-status callbacks take precedence; if both fields are set, the advanced
                // callback is not notified.
                activeSubscriber.deviceStatusCallBack.onSuccess(device, decodedPkt, System.currentTimeMillis());
            }
            /**
             * Async call back / There will be intermediate call backs
             */
            else if(activeSubscriber.advancedOperationCallback !=null){
                // The advanced result is built from the raw packet, not from the decoded one that
                // the status callback receives.
                final WiSeAdvancedOperationResult operationResult = new WiSeAdvancedOperationResult(context,device, packet);
                operationResult.setScanRecord(packet);
                activeSubscriber.advancedOperationCallback.onOperationSuccess(device,operationResult,System.currentTimeMillis());
            }


            try {
                // The timer is cancelled before the receiver is unregistered; a failure at either
                // step is printed, and advertising still resumes.
                activeSubscriber.cancelTimer();
                context.unregisterReceiver(activeSubscriber.getReceiver());
            } catch (Exception e) {
                e.printStackTrace();
            }

            BleAdvertiseHelper.startAdvertising(context);

        }

    }

    /**
     * <p>
     * Intermediate layer to check if the vendor simple application data is valid or not.
     * </p>
     * @param decodedPkt Full type 20 decoded packet
     * @return A value of boolean indicating the status.
     */
    private boolean isVendorDataValid(byte [] decodedPkt){
        // The comparison runs only when a payload has been saved and the decoded packet has at
        // least 16 bytes; in every other case the check passes.
        if(DevicePacketCreator.lastPayload!=null && decodedPkt.length>=16){
            // Only vendor simple application data (0x3A) packets are compared with the saved payload
            if(decodedPkt[8] != 0x3A){



                Logger.d(logTag,"Vendor device application data check passed since it is not 0x3A cmd||Vendor device application data check passed||Vendor device application data check passed||");
                return true;
            }

            // Copies indices 8 through 15, eight bytes that include the command byte at index 8.
            // For a 16-byte packet this is its whole tail.
            byte[] originalSimpleApplicationData =  Arrays.copyOfRange(decodedPkt, 8,16);
            byte[] savedSimpleApplicationData = DevicePacketCreator.lastPayload;
            // Arrays.equals is also false when the saved payload is not exactly eight bytes long.
            boolean isValid = Arrays.equals(originalSimpleApplicationData, savedSimpleApplicationData);
            if(isValid){
                Logger.i(logTag,"Vendor device application data check passed||Vendor device application data check passed||Vendor device application data check passed||");
                return true;
            }else{
                Logger.e(logTag,"Vendor device application data check failed ||Vendor device application data check failed ||Vendor device application data check failed ||");
                return false;
            }
        }
        Logger.d(logTag,"Vendor device application data check passed since saved app data is null||Vendor device application data check passed||Vendor device application data check passed||");
        return true;
    }


    /**
     * <p>
     *  Method which handles the response of a scan operation according to the WiSE BLE protocol specification
     * </p>
     *
     * @param activeSubscriber The subscriber whose callbacks are notified
     */
    protected void handleDeviceResponse(byte[] packet, StatusScanSubscriber activeSubscriber,boolean isCheckForScanRecord){


        // Starts as the original, so the method still proceeds if cloning throws.
        StatusScanSubscriber subscriber = activeSubscriber;
        try {
            // The callback fields nulled further down are cleared on whatever clone returns; if
            // cloning fails, they are cleared on activeSubscriber itself.
            subscriber = (StatusScanSubscriber) activeSubscriber.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


        WiSeMeshDevice device = subscriber.device;
        int operationCode = subscriber.operationCode;

        StatusHandler handler = new StatusHandler(device);
        // The flag tells processScanRecord whether to apply its scan-record check;
        // handleScanResult passes false only for target-only subscribers.
        int result =  handler.processScanRecord(packet,isCheckForScanRecord);



        // Only these four results reset the state. Result 1 has no case in the switch below, so it
        // only resets the state. Any other value changes nothing and leaves the subscription to
        // its timeout.
        if ((result == 1)||(result == 0)||(result == 20010)||(result == 20011)) {

            // Device responded. Reset the MyStateHandler to the idle state
            MyStateHandler.setState(0);
            Logger.d(logTag,"Device operated..device operated....:+"+activeSubscriber+":"+subscriber);
            switch(result){

                // On success the callbacks are tried in a fixed order: beacon configuration
                // target, beacon operation target, operation listener, then device configuration
                // callback. The first one present is notified and the method returns.
                case 0:


                    synchronized (subscriber) {
                        // Beacon operation
                        if (subscriber.target != null) {
                            synchronized (subscriber.target) {
                                if (subscriber.target instanceof WiSeDeviceBeaconConfigurationCallback) {
                                    Logger.i(logTag,"Device operated..device operated....:+"+subscriber.operationListener);

                                    // Remove the subscription, notify success
                                    releaseScan(device, subscriber);

                                    WiSeDeviceBeaconConfigurationCallback activa = (WiSeDeviceBeaconConfigurationCallback) subscriber.target;
                                    activa.onSuccess(device,null);

                                    // Clearing the field on the copy keeps a later pass through
                                    // this method from notifying the same callback twice.
                                    subscriber.target=null;
                                    return;
                                }

                                if (subscriber.target instanceof WiSeDeviceBeaconOperationCallback) {

                                    Logger.i(logTag,"Device operated..device operated....:+"+subscriber.operationListener);

                                    // Remove the subscription, notify success
                                    releaseScan(device, subscriber);

                                    WiSeDeviceBeaconOperationCallback activa = (WiSeDeviceBeaconOperationCallback) subscriber.target;
                                    activa.onSuccess(device,null,subscriber.operationCode);

                                    subscriber.target=null;
                                    return;
                                }
                            }
                        }

                        if (subscriber.operationListener != null) {
                            synchronized (subscriber.operationListener) {
                                if (subscriber.operationListener != null) {

                                    Logger.i(logTag,"Device operated..device operated....:+"+subscriber.operationListener);
                                    // Remove the subscription, notify success
                                    releaseScan(device, subscriber);

                                    subscriber.operationListener.onSuccess(device, operationCode, System.currentTimeMillis());
                                    subscriber.operationListener = null;
                                    return;
                                }
                            }
                        }

                        synchronized (subscriber.deviceConfigurationCallback) {
                            if (subscriber.deviceConfigurationCallback!=null) {

                                // The type-53 payload supplies byte 5 as the configured value for
                                // onSuccess, and onDataReceived then gets the whole payload.
                                byte[] dataReceived = handler.handleType53Packet(packet);
                                byte configuredValue =     dataReceived[5];


                                // Remove the subscription, notify success
                                releaseScan(device, subscriber);

                                subscriber.deviceConfigurationCallback.onSuccess(device, configuredValue, System.currentTimeMillis());
                                subscriber.deviceConfigurationCallback.onDataReceived(device, dataReceived, System.currentTimeMillis());
                                subscriber.deviceConfigurationCallback = null;

                                return;
                            }
                        }
                    }
                    break;

                case 20010:
                case 20011:
                    // Both negative results go to the subscriber's callback, which target holds
                    // whatever its kind, and their error code is the result value itself.
                    synchronized (subscriber) {
                        // Negative feedback is reported only when target is set; otherwise nothing
                        // is notified and the timeout stays pending.
                        if (subscriber.target != null) {
                            final WiSeMeshError error = new WiSeMeshError();
                            // The error code is the result itself, so callers see 20010 or 20011.
                            error.setErrorCode(result);

                            if(result == 20010){
                                error.setErrorMessage("Could not set the configuration value");
                            }
                            else{
                                error.setErrorMessage("Negative feedback received");
                            }
                            // Remove the subscription, notify failure
                            releaseScan(device, subscriber);

                            notifyFailure(subscriber, error);
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }




    }

    /**
     * Removes the subscription by its target key, then cancels the timer, unregisters the receiver
     * and resumes advertising. The callers notify their callbacks only after this has run.
     */
    private void releaseScan(WiSeMeshDevice device, StatusScanSubscriber activeSubscriber) {
        try{
            // If removal throws, the method returns at once, leaving the timer, the receiver and
            // advertising as they are.
            scanRegistry.removeSubscriber(device, activeSubscriber.target);
        }catch(Exception ex){
            return;
        }
        try{
            activeSubscriber.cancelTimer();
            // A failure at either step is logged; advertising is resumed either way.
            context.unregisterReceiver(activeSubscriber.getReceiver());}
        catch(Exception e){
            Logger.e(logTag,"Intent un-registration called...."+e.getLocalizedMessage());
        }

        // Resume advertising
        BleAdvertiseHelper.startAdvertising(context);

    }




    /**
     * Handles remote-operation subscribers. The packet must pass validateStatusPacket and be at
     * least 30 bytes long. On success the callback gets the decoded packet and the Base64 of
     * indices 5 to 29 (25 bytes); for a 40-byte packet, bytes 30 to 39 are left out of that
     * string.
     */
    protected void handleOperationStatus(byte[] packet, StatusScanSubscriber activeSubscriber){

        final WiSeMeshDevice device = activeSubscriber.device;
        final WiSeRemoteOperationCallBack callBack =  activeSubscriber.remoteOperationCallBack;

        StatusHandler handler = new StatusHandler(device);

        byte[] decodedPkt = handler.validateStatusPacket(packet);
        Logger.i(logTag,"OPERATION STATUS || OPERATION STATUS|| "+decodedPkt);
        if(decodedPkt!=null) {
            if(decodedPkt.length<30)
            {
                // Packets below 30 bytes are ignored
                return;
            }

            // This state reset is placed after the length check, so short or invalid packets leave
            // the state unchanged.
            MyStateHandler.setState(0);
            // The subscriber is removed under both the callback and the target key, so the entry
            // goes away whichever of the two it was registered with.
            scanRegistry.removeSubscriber(device, callBack);

            scanRegistry.removeSubscriber(device, activeSubscriber.target);
            Logger.i(logTag,"DEVICE OPERATED SUCCESSFULLY:+"+System.currentTimeMillis());

            /**
             * Sync call back / No intermediate call backs
             */

            if(callBack!=null)
                callBack.onSuccess(decodedPkt,  Base64Utility.encodeToBase64(Arrays.copyOfRange(decodedPkt,5,30)),System.currentTimeMillis());



                // Only the onSuccess call depends on callBack being non-null; unregistering,
                // cancelling the timer and resuming advertising run for every packet that gets
                // this far.
                try {
                    context.unregisterReceiver(activeSubscriber.getReceiver());
                    activeSubscriber.cancelTimer();
                    Logger.d(logTag,"Intent un-registration called....");
                } catch (Exception e) {
                    Logger.e(logTag,"Intent un-registration called...."+e.getLocalizedMessage());
                }

                // Resume advertising
                BleAdvertiseHelper.startAdvertising(context);

        }

    }


    /**
     * Each scan gets a new receiver instance, so unregistering one scan's receiver leaves the
     * others registered.
     */
    private BroadcastReceiver createScanReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                // Switches on the action string; actions other than these two are ignored.
                switch(intent.getAction()){


                    case "BleScanResult": {
                        handleScanResult(intent);
                    }
                    break;


                    case "BleScanResultFailed": {
                        // A missing errorCode extra is reported as 0.
                        int errorCode = intent.getIntExtra("errorCode", 0);
                        handleScanFailure(errorCode);
                    }
                    break;

                }
            }
        };
    }

 }
