package com.evrabex.wiseconnect.schedule;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.packet.SchedulerPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.List;

/**
 * Scans for the target device by UUID, then starts WiseSchedulerOperationService with its address
 * and the prebuilt packet.
 */
public class WiseScheduleHandler {
    /**
     * Static so the started service can read them; each new request sets its own and clears the
     * other, so no result goes to an earlier request's listener.
     */
    public static WiseSchedulerCallback callback;
    public static WiSeOperationListener operationListener;
    /**
     * Scan length in milliseconds, 20 seconds.
     */
    final long SCAN_PERIOD=20000L;
    WiseSchedulerData scheduleData;
    WiSeMeshDevice meshDevice;
    int command;
    byte[] packet;
    WiSeBleScanner bleScanner;
    String deviceAddress;
    boolean serviceStarted;
    Context context;
    String logTag=WiseScheduleHandler.class.getSimpleName();

    public WiseScheduleHandler(Context context){
        serviceStarted=false;
        this.context=context;
        bleScanner=new WiSeBleScanner(this.context);

    }

    /**
     * Used to scan nearby ble device for a device on which schedule has to be set.
     *
     * @return 0 once the scan has been started
     */
    int startScan(){
        int error=0;
        WiSeBleScanner.BleScanCallback scanCallback=new WiSeBleScanner.BleScanCallback() {
            public boolean found=false;
            @Override
            public void onScanResult(BluetoothDevice device, boolean isConnectible, int rssi, byte[] scanRecord) {
                if (!MeshValidator.isManufactureSpecificData(scanRecord)) {
                    return;//return on invalid data
                }

                // Byte 7 of the scan record must be 0 or 1 before the UUID is compared.
                if((scanRecord[7]==0||scanRecord[7]==1)) {
                    // serviceStarted keeps later matching results from starting a second service.
                    if ((BleUtilis.getUUID(scanRecord).equals(meshDevice.getDeviceUUID()))&&!serviceStarted) {
                        deviceAddress=device.getAddress();
                        found=true;
                        bleScanner.stopScan(this);
                        startSchedulerService(deviceAddress,true);
                    }else if(serviceStarted){
                        bleScanner.stopScan(this);
                    }
                }
            }
            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }
            @Override
            public void onScanFailure(int errorCode) {
                if(callback!=null) {
                    callback.onScheduleOperationFailure(902,"Unable to connect to device. Connectible device not found.");
                }else if(operationListener!=null){
                    if(operationListener instanceof WiSeOperationListener) {
                        WiSeMeshError error=new WiSeMeshError();
                        error.setErrorCode(902);
                        operationListener.onFailure(meshDevice,error,1103);
                    }
                }
                Log.e(logTag,"scan failed "+errorCode);

            }
            @Override
            public void onScanFinished(long scanDurationInSeconds) {
                // The scan timing out without a match is reported as error 902, the same as a scan
                // failure.
                if(callback!=null) {
                    callback.onScheduleOperationFailure(902,"Unable to connect to device. Connectible device not found.");
                }else if(operationListener!=null){
                    if(operationListener instanceof WiSeOperationListener) {
                        WiSeMeshError error=new WiSeMeshError();
                        error.setErrorCode(902);
                        operationListener.onFailure(meshDevice,error,1103);
                    }
                }
                Log.e(logTag,"scan finished "+scanDurationInSeconds);

            }

            @Override
            public void onScanStopped(long scanDurationInSeconds) {
                Log.e(logTag,"scan stopped "+scanDurationInSeconds);
            }

        };
        bleScanner.setScanPeriod(SCAN_PERIOD);
        bleScanner.startScan(scanCallback);
        return error;
    }

    /**
     * Starts the schedule operation service which handles connection and data write operation.
     *
     * @param address mac address of the device
     * @param isCloser not used
     * @return 0 if the service was started, -1 if already started, 997 if the service could not be started
     */
    private int startSchedulerService(String address,boolean isCloser){
        // Only one service start per operation; scheduleOperation and sendOperationCommand reset
        // this flag.
        if(serviceStarted){
            return -1;
        }
        WiseSchedulerOperationService wiseSchedulerOperationService=new WiseSchedulerOperationService();
        wiseSchedulerOperationService.setDevice(meshDevice);
        Intent schedulerService=new Intent(context,wiseSchedulerOperationService.getClass());
        Bundle bundle = new Bundle();
        bundle.putString("macAddress1", address);
        Log.i(logTag,address);
        bundle.putByteArray("mScheduleDataPacket", packet);
        bundle.putParcelable("schedulerData", scheduleData);
        bundle.putInt("operationCommand", command);
        schedulerService.putExtras(bundle);
        // startService returns null when the service cannot be found, usually because it is not
        // declared in the manifest.
        if(null!=context.startService(schedulerService)){
            serviceStarted=true;
            return 0;
        }else{
            Logger.e(logTag,"IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                    "please add \n" +"<service android:name=\"com.evrabex.wiseconnect.schedule.WiseSchedulerOperationService\" />" );
        }
        return 997;
    }

    /**
     * Start the scheduler service.. this method includes scan for the device, connection and operation on device to add or edit or get or delete a schedule in the device.
     * @param scheduleData  the instance of {@link WiseSchedulerData}
     * @param device An instance of {@link WiSeMeshDevice} device to which schedule will added .
     * @param command operation command code
     * @param callback callback for operation status.
     * @return 0 once the scan for the device has been started
     */
    public int scheduleOperation(WiseSchedulerData scheduleData, WiSeMeshDevice device, int command, WiseSchedulerCallback callback){
        this.callback=callback;
        operationListener=null;
        serviceStarted=false;
        this.meshDevice=device;
        this.scheduleData=scheduleData;
        this.command=command;
        SchedulerPacketCreator schedulerPacketCreator=new SchedulerPacketCreator();
        // The packet is built before scanning, so it reflects scheduleData as it is at this call.
        packet=schedulerPacketCreator.buildSchedulePacket(device,scheduleData,command);
        return startScan();
    }


    /**
     * @param wiSeMeshDevice device object on which the command is sent
     * @param opris operation code
     * @param listener callback for local status
     * @return 0 once the scan for the device has been started
     */
    public int sendOperationCommand(WiSeMeshDevice wiSeMeshDevice, int opris,WiSeOperationListener listener) {
        this.operationListener =listener;
        callback=null;
        serviceStarted=false;
        this.meshDevice=wiSeMeshDevice;
        // Command 32 makes the service treat any read-back after the write as success.
        this.command=32;
        SchedulerPacketCreator packetCreator=new SchedulerPacketCreator();
        packet=packetCreator.buildRawPacket(meshDevice,context,32,opris);
        return startScan();
    }
}
