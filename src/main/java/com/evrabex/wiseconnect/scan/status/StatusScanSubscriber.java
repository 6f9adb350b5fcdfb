/*
 * Keeps a shared list of status-scan subscriptions, each pairing a mesh device with a caller
 * object, and drives the inherited scanner to match. Callers get the singleton through
 * getInstance, which also sets the shared context and scanner service intent, then call
 * addSubscriber and removeSubscriber on it. Adding a new pair appends a fresh subscriber and
 * starts scanning, while a repeated pair only refreshes the scan; removal updates the scan state.
 * Both paths rely on findSubscriber, which matches on an equal target and the same device id.
 */
package com.evrabex.wiseconnect.scan.status;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiSeRemoteOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeDeviceConfigurationCallback;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeDeviceStatusCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;

/**
 * <br>Subscriber for Status scan</br>
 */
//It Could used generic to hold the Subscriber as well as Observer for Status Scan
public class StatusScanSubscriber<T> extends ScanSubscriber {
    final String logTag = "StatusScanSubscriber";
    /**
     * Singleton created lazily by getInstance; the per-subscription objects built in addSubscriber
     * are separate instances held in the inherited subscribers list.
     */
    static StatusScanSubscriber instance;
    /**
     * The caller object this subscription was registered with; findSubscriber compares it with
     * equals to detect duplicates.
     */
    public T target = null;
    public WiSeDeviceOperationCallBack deviceOperationCallBack=null;
    public WiSeDeviceConfigurationCallback deviceConfigurationCallback=null;
    public WiSeRemoteOperationCallBack remoteOperationCallBack=null;
    public WiSeDeviceStatusCallBack deviceStatusCallBack=null;
    public WiSeAdvancedOperationCallback advancedOperationCallback=null;
    public WiSeOperationListener operationListener;


    /**
     * Used only for the singleton, so it carries no device, target or timeout.
     */
    private StatusScanSubscriber(Context _context) {
        super(_context);
    }


    @SuppressWarnings("unchecked")
    public StatusScanSubscriber(Context _context,
                                long subscribedTime,
                                WiSeMeshDevice registerDevice,
                                T registeredObject, int timeOutTime) {
        super(_context,subscribedTime,registerDevice,timeOutTime);
        bindTarget(registeredObject);
        target = registeredObject;
        // Only the first interface matched in this order gets a typed reference, so a target
        // implementing both WiSeOperationListener and WiSeDeviceStatusCallBack is stored only as
        // an operation listener, and the other fields stay null.
        if(target instanceof WiSeOperationListener)
            operationListener = (WiSeOperationListener) target;
        else if(target instanceof WiSeDeviceConfigurationCallback){
            deviceConfigurationCallback = (WiSeDeviceConfigurationCallback) target;
        }
        else if(target instanceof WiSeRemoteOperationCallBack){
            remoteOperationCallBack = (WiSeRemoteOperationCallBack)target;
        }
        else if(target instanceof WiSeDeviceStatusCallBack){
            deviceStatusCallBack = (WiSeDeviceStatusCallBack)target;
        }
        else if(target instanceof WiSeAdvancedOperationCallback){
            advancedOperationCallback = (WiSeAdvancedOperationCallback)target;
        }

    }



    public static StatusScanSubscriber getInstance(Context context) {
        // Overwrites the shared context on every call, even when the singleton already exists, so
        // later subscriptions use the latest caller's context.
        StatusScanSubscriber.context = context;
        // The service intent is built once and reused afterwards.
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, WiSeBleScannerService.class);
        }
        if (instance == null) {
            instance = new StatusScanSubscriber(context);
        }
        return instance;
    }


    public ScanSubscriber addSubscriber(WiSeMeshDevice device, T obj, int advOperation) {
        ScanSubscriber scanReceiver = findSubscriber(device,obj);
        if(scanReceiver==null){
            // The start time is the current wall-clock time; the last argument fills the
            // constructor's timeOutTime parameter.
            scanReceiver = new StatusScanSubscriber(context, System.currentTimeMillis(), device,obj,advOperation);
            subscribers.add(scanReceiver);
            // A failure to start scanning is only printed, and the new subscriber stays in the
            // list.
            try {
                startScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.i(logTag, "addToSubscriber(): Added new status scan subscriber device named==>"+device.getDeviceName());
        }
        else{
            // A duplicate device and target pair adds nothing and only refreshes the running scan;
            // the existing subscriber is returned.
            refreshScan();
            if(scanReceiver.meshDevice!=null)
                Logger.e(logTag, "addToSubscriber():Ble Scanner already subscribed for the device ==>" + scanReceiver.meshDevice.getDeviceName() +": Has scanning expired ? " + hasExpired());
        }
        return scanReceiver;
    }

    public ScanSubscriber removeSubscriber(WiSeMeshDevice device,T obj) {
        ScanSubscriber scanSubscriber = findSubscriber(device,obj);
        if(scanSubscriber!=null) {
            subscribers.remove(scanSubscriber);
            Logger.e(logTag, "removeFromSubscribers() : Remove status scan subscriber WiSeDeviceOperationCallBack....Remove status scan subscriber WiSeDeviceOperationCallBack..Remove status " +
                    " subscriber WiSeDeviceOperationCallBack..."+device.getDeviceName());
            // Runs only after an actual removal, so the scanner can react to the smaller list.
            updateScanState(true);
        }
        else{
            Logger.e(logTag, "removeFromSubscribers() : You are not started any  scan for STATUS SCAN with the call back you are provided. Please provided same call back you are used to start scan.");scanSubscriber=null;
        }
        return scanSubscriber;
    }

    /** Check for subscriber  if any subscriber already subscribed return that else return null*/
    public ScanSubscriber getSubscriber(WiSeMeshDevice device,T obj) {
        return findSubscriber(device,obj);
    }
    /**
     * Returns null for a null device or invalid id and when nothing matches; a match needs a
     * non-null stored target equal to obj and the same device id, and the first match in list
     * order wins.
     */
    @SuppressWarnings("unchecked")

    private ScanSubscriber findSubscriber(WiSeMeshDevice device, T obj) {
        if (device == null || !MeshBaseValidator.isValidDeviceId(device.getDeviceId())) {
            Logger.e(logTag, "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
            return null;
        }
        ScanSubscriber resubscriber = null;
        for (int i=0; i<subscribers.size();i++) {
            ScanSubscriber scanSub = subscribers.get(i);
            if(scanSub!=null && scanSub instanceof StatusScanSubscriber
                    && (((StatusScanSubscriber)scanSub).target!=null
                    && ((StatusScanSubscriber) scanSub).target.equals(obj))
                    && scanSub.meshDevice.getDeviceId() == device.getDeviceId()){
                resubscriber=scanSub;
                break;
            }
        }
        return resubscriber;
    }
}
