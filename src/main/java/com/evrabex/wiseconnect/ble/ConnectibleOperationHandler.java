/*
 * Launches GATT work for a connectible mesh device or group by starting
 * WiSeCentralModeOperationServices with an Intent carrying the network ID, packet, target and
 * operation type. A BLE scan first finds such a node by matching the advertised network ID against
 * the device's or group's network. Both methods read the instance fields mContext, mNetworkInfo,
 * device, group and scanner, which the caller must set beforehand. Results come back
 * asynchronously: the scan reports through a ConnectibleScanListener, and a failed scan start goes
 * to public static listeners shared by all instances. Status 0 means started, 998 means the
 * service could not be started, and 105 means no scanner.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.advertise.AdvertiseTag;
import com.evrabex.wiseconnect.devices.WiSeDeviceConfigurationCallback;
import com.evrabex.wiseconnect.devices.WiSeDeviceStatusCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.group.WiSeGroupOperationCallBack;
import com.evrabex.wiseconnect.group.WiSeGroupOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.routefinder.WiSeRouteFindingCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusListener;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.Arrays;
import java.util.List;

public class ConnectibleOperationHandler {
    public Context mContext;
    public WiseNetworkInfo mNetworkInfo;
    WiSeMeshDevice device;
    WiSeMeshGroup group;
    /**
     * Operation type of the most recent doConnectibleOperation call, kept so a failed scan start
     * can report it to the static listeners.
     */
    int operationType;
    String logTag = "WiSeConnectibleOperation";
    WiSeBleScanner scanner;
    /**
     * These listeners are static, so every handler instance shares them; this class calls only
     * this one and the group listener below, when startScanToFindConnectibleDevice has no scanner.
     */
    public static WiSeOperationListener NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION=null;
    public static WiSeAdvancedOperationCallback CALL_BACK_FOR_CONNECTABLE_ADVANCE_OPERATION=null;
    public static AdvertiseTag CALL_BACK_FOR_CONNECTABLE_CUSTOM_OPERATION=null;
    public static WiSeDeviceConfigurationCallback CALL_BACK_FOR_CONNECTABLE_CONFIGUR_OPERATION=null;


    public static WiSeGroupOperationCallBack GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION;
    public static WiSeGroupOperationListener NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION;


    public static WiSeDeviceStatusCallBack CALL_BACK_FOR_DEVICE_STATUS_SCAN;
    public static WiSeRouteFindingCallback CALL_BACK_FOR_ROUTE_FINDER_SCAN;
    public static WiSeDeviceStatusListener CALL_BACK_DEVICE_STATUS_SCAN;

    /**
     * Receives the scan outcome: onDeviceFound gets the matching device, its decoded room ID and
     * the full network ID of the device or group, and onScanComplete runs when the scan finishes
     * or fails.
     */
    public interface ConnectibleScanListener{
        void onDeviceFound(BluetoothDevice device, int roomId, long networkId);
        public void onScanComplete();
    }

    /**
     * Method  to handle the Gatt operations .
     */
    protected int doConnectibleOperation(String macaddress,boolean singleCharNotify,byte[] writePacket, byte[] signature, int operationTypeValue){

        final WiSeCentralModeOperationServices mService = new WiSeCentralModeOperationServices();
        Intent i = new Intent(mContext, mService.getClass());
        i.putExtra("networkId", mNetworkInfo.getNetworkId());
        i.putExtra("operationPacket", writePacket);
        i.putExtra("isWithAck", singleCharNotify);
        i.putExtra("device", device);
        i.putExtra("signature", signature);
        i.putExtra("macaddress", macaddress);
        operationType=operationTypeValue;
        i.putExtra("group", group);
        i.putExtra("operationType", operationTypeValue);

        // Context.startService returns null when the service cannot be found; this is treated as a
        // missing manifest declaration and mapped to 998.
        ComponentName svcName = mContext.startService(i);
        if (svcName == null) {
            Logger.e(logTag,"IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n"
                    + "please add \n"
                    + "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />");
            return 998;
        }
        // 0 only means the service start was requested; the outcome of the operation is not known
        // here.
        return 0;
    }


    /**
     *  Method  to handle the group operations .
     */
    protected WiSeMeshStatus doConnectedOperationWriting(byte[] operationPacket,boolean singleNotify,int operationType){

        // Builds the same Intent as doConnectibleOperation but without the signature and MAC
        // address, and leaves the operationType field unchanged.
        final WiSeCentralModeOperationServices mService = new WiSeCentralModeOperationServices();
        Intent i = new Intent(mContext, mService.getClass());
        i.putExtra("networkId", mNetworkInfo.getNetworkId());
        i.putExtra("operationPacket", operationPacket);
        i.putExtra("isWithAck", singleNotify);
        i.putExtra("device", device);
        i.putExtra("group", group);
        i.putExtra("operationType", operationType);


        ComponentName svcName = mContext.startService(i);

        if (svcName == null) {

            WiSeMeshStatus mesh=new WiSeMeshStatus();
            mesh.setStatusMessage("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n"
                    + "please add \n"
                    + "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeCentralModeOperationServices\" />");
            mesh.setStatusCode(998);
            return mesh;
        }else {
            WiSeMeshStatus mesh=new WiSeMeshStatus();
            mesh.setStatusMessage("Group operation   started.");
            mesh.setStatusCode(0);
            return mesh;
        }
    }

    /**
     * Before operation starts, we need to find this one is in range or not.. for this
     * we have to perform a scanning.
     */
    protected WiSeMeshStatus startScanToFindConnectibleDevice(final ConnectibleScanListener listener) {

        WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback() {
            @Override public void onScanResult(BluetoothDevice device_new, boolean isConnected, int rssi, byte[] scanRecord) {

                // Records shorter than 32 bytes are ignored; the check also guarantees that
                // indexes 25 through 28, read below, exist.
                if (scanRecord.length >= 32) {


                    // The network ID from bytes 25 and 26 is swapped and masked to 5 and 7 bits;
                    // for bytes 0xAB, 0xCD the result is {0xCD & 0x1F, 0xAB & 0x7F} = {0x0D,
                    // 0x2B}.
                    byte[] ownNwIdReceived11 = {scanRecord[25], scanRecord[26]};

                    Logger.e(logTag, "Network ID >>>" +String.format("%02X", ownNwIdReceived11[0])+"||"+String.format("%02X", ownNwIdReceived11[1]));
                    byte networkIdByteOneReceived = (byte) (ownNwIdReceived11[1] & 0xFF);
                    byte networkIdByteTwoReceived = (byte) (ownNwIdReceived11[0] & 0xFF);
                    ownNwIdReceived11[0] = networkIdByteTwoReceived;
                    ownNwIdReceived11[1] = networkIdByteOneReceived;
                    ownNwIdReceived11[0] = (byte) (ownNwIdReceived11[0] & 0x1F);
                    ownNwIdReceived11[1] = (byte) (ownNwIdReceived11[1] & 0x7F);

                    // the group's network wins over the device's when both are set
                    WiseNetworkInfo info = null;
                    // Either device or group must be set, because info is dereferenced without a
                    // check.
                    if (device != null) {
                        info = device.getNetworkInfo();
                    }
                    if (group != null) {
                        info = group.getNetworkInfo();
                    }

                    // The expected network ID is cut to two bytes and masked the same way, so only
                    // the low 5 and 7 bits of each byte take part in the comparison.
                    byte[] readNetwork = ByteUtility.convertLongToByteArray(info.getNetworkId(), 2);

                    readNetwork[0]=(byte) (readNetwork[0] & 0x1F);
                    readNetwork[1]=(byte) (readNetwork[1] & 0x7F);

                    // The room ID is byte 28 with its top bit cleared, followed by byte 27.
                    byte roomIdOneReceived = (byte) (scanRecord[28] & 0xFF);


                    roomIdOneReceived = (byte) (roomIdOneReceived & 0x7F);


                    byte roomIdByteTwo = (byte) (scanRecord[27] & 0xFF);
                    byte[] readRoomId = {roomIdOneReceived, roomIdByteTwo};
                    Logger.i(logTag, "Network ID >>>" +String.format("%02X", ownNwIdReceived11[0])+":"+String.format("%02X", readNetwork[0])+"||"+String.format("%02X", ownNwIdReceived11[1])+":"+String.format("%02X", readNetwork[1]));

                    if (Arrays.equals(ownNwIdReceived11, readNetwork)) {

                        // Scanning stops as soon as a matching network is seen, before the
                        // listener is told; listener must be non-null, because this path does not
                        // check it.
                        scanner.stopScan(this);

                        long byteVal = ByteUtility.bytesToLong(readRoomId);
                        // A negative result is raised by 256; for example, -56 becomes 200.
                        if (byteVal < 0) {
                            byteVal = 256 + byteVal;
                        }

                        // The reported network ID is the full, unmasked one from the device or
                        // group, not the masked bytes compared above.
                        listener.onDeviceFound(device_new, (int) byteVal, info.getNetworkId());
                        scanner.stopScan(this);

                    }

                }


            }

            @Override public void onScanStopped(long l) {
            }

            // A scan failure and a normal scan end both reach the listener as onScanComplete, so
            // the listener cannot tell them apart.
            @Override public void onScanFailure(int i) {
                if (listener != null)
                    listener.onScanComplete();

            }

            @Override public void onBatchScanResults(List<ScanResult> list) {

            }

            @Override public void onScanFinished(long l) {
                if (listener != null)
                    listener.onScanComplete();
            }
        };

         if (scanner != null) {
            scanner.setScanPeriod(10000);
            scanner.startScan(scanCallback);

             // Status 0 is returned right away; whether a device was found arrives later through
             // the listener.
             WiSeMeshStatus mesh=new WiSeMeshStatus();
             mesh.setStatusMessage("Group operation   started.");
             mesh.setStatusCode(0);
             return mesh;


        } else {

             // Without a scanner, the failure is returned as status 105 and also pushed to the
             // static device and group listeners, tagged with the operation type last stored by
             // doConnectibleOperation.
             WiSeMeshStatus mesh=new WiSeMeshStatus();
             mesh.setStatusMessage("Could not start scanning to find " +
                     "out the connectible device.");
             mesh.setStatusCode(105);

             if (NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION != null) {
                NEW_CALL_BACK_FOR_CONNECTABLE_OPERATION.onFailure(device, mesh.getError(), operationType);
            }

             if (NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION != null) {
                 NEW_GROUP_OP_CALL_BACK_FOR_CONNECTABLE_OPERATION.onFailure(group, mesh.getError(), operationType);
            }

             return mesh;

        }

    }

}
