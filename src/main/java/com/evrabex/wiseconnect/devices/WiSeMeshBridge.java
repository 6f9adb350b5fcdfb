/*
 * Represents a mesh bridge and adds two flows on top of ordinary mesh operations. In the first,
 * the app scans for the bridge by UUID, connects over BLE, and then re-pairs it with new
 * commissioning data or scans for SSIDs. In the second, diagnostic packets are collected for up to
 * two minutes. The connected scan result is cached in scanResult by the commissioning callbacks.
 * Later doReconfigure or scanSSID calls reuse it while it still has a GATT handle, and scan again
 * when it does not. The scan callback, the commissioning interface and the diagnostic scanner
 * state are held in fields. cancelPairing and stopDiagnosticScan use those fields to stop whatever
 * is running. Results and failures reach callers through listener callbacks, not return values.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeReconfigurationListener;
import com.evrabex.wiseconnect.commissioning.WiSeDeviceCommissioningCallback;
import com.evrabex.wiseconnect.commissioning.WiSeDeviceCommissioningInterface;
import com.evrabex.wiseconnect.commissioning.WiSeDeviceScanCallBack;
import com.evrabex.wiseconnect.commissioning.WiSeSSIDScanCallback;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.scan.bridgediagnostic.BridgeDiagnosticScanManager;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

public class WiSeMeshBridge extends WiSeMeshDeviceV2 implements Parcelable {

    String logTag11 = "WiSe SDK: WiSeMeshBridge";
    /**
     * Set in the deviceConnected callbacks of doReconfigure and scanSSID. While getGatt() stays
     * non-null, later calls work on it directly instead of scanning.
     */
    WiSeScanResult scanResult;
    /**
     * Set by scanForBridgeDevice and cleared once a matching device is found or when cancelPairing
     * stops the scan, so a non-null value means a scan may still be running.
     */
    WiSeDeviceScanCallBack scanCallback;
    /**
     * Fetched from WiSeConnect on the first scan and kept afterwards.
     */
    WiSeDeviceCommissioningInterface commissioningInterface;

    public WiSeMeshBridge() {
    }

    /**
     * Only parent state is read back. Scan, commissioning and diagnostic fields are not parceled,
     * so a recreated bridge starts with no cached connection.
     */
    protected WiSeMeshBridge(Parcel in) {
        super(in);
    }

    /**
     * Sets the context, then forwards to the int four-argument form with isWithAck false.
     */
    @Override
    public int doOperation(Context mContext, int mOperation, WiSeDeviceOperationCallBack mCallbak) {
        setContext(mContext);
        return doOperation(mContext, mOperation, false, mCallbak);
    }

    /**
     * Needs network info set first, else status 100. The request is wrapped in a WiSeOperationData
     * carrying this device, the operation code, the ack flag and packet version code 20140417,
     * then handed to the parent's operateDevice.
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeOperationListener mCallbak) {
        this.setContext(mContext);
        if (getNetworkInfo() != null) {
            Logger.i(logTag11, "Operation called on parent class WiSeMeshRGB... >" + mOperation);
            WiSeOperationData operationData = new WiSeOperationData();
            operationData.setOperationPacketVersionCode(20140417);
            operationData.setDevice(this);
            operationData.setOperationType(mOperation);
            operationData.setIsWithAck(isWithAck);

            return super.operateDevice(operationData, mCallbak);
        }
        else {
            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return status;
        }
    }

    /**
     * Only guards on network info, returning 100 without it; the parent's doOperation does the
     * actual work.
     */
    @Override
    public int doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeDeviceOperationCallBack mCallbak) {
        this.setContext(mContext);
        if (getNetworkInfo() != null) {
            Logger.i(logTag11, "Operation called on parent class WiSe Dimmable Bulb... >" + mOperation);
            return super.doOperation(mContext, mOperation, isWithAck, mCallbak);
        }
        else {
            Logger.e(logTag11, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return 100;
        }
    }

    /**
     * Builds a fresh WiSeDeviceOperator from the context and current network info and returns its
     * getBridgeErrorStatus result for this bridge.
     */
    public int goToDiagnosticMode(Context context, WiSeOperationListener mCallbak) {
        this.setContext(context);
        WiSeDeviceOperator operator = new WiSeDeviceOperator<>(context, getNetworkInfo());
        return operator.getBridgeErrorStatus(this, mCallbak);
    }

    /**
     * 2 × 60 × 1000 = 120000 ms, the two-minute window passed to each diagnostic scan start.
     */
    final long diagnosticTimeoutMs = 2 * 60 * 1000;
    private BridgeDiagnosticScanManager diagnosticScanner;
    private WiSeAdvancedOperationCallback diagnosticCallback = null;
    Context diagnosticContext;
    /**
     * True only after a start call returned status code 0. It blocks a second start until
     * stopDiagnosticScan clears it.
     */
    boolean diagnosticScanning = false;

    /**
     * <h>scanDiagnosticPacket</h>
     * <p/>
     * <p>Method to scan diagnostic packet from SDK</p>
     *
     * @param context  Context Instance of the calling activity or application
     * @param callback WiSeAdvancedOperationCallback
     */
    public void scanDiagnosticPacket(Context context, WiSeAdvancedOperationCallback callback) {
        this.setContext(context);
        // Each call creates a new scanner and stores the callback and context. The scan starts
        // only when no scan is flagged as running. A start that returns a non-zero status leaves
        // the flag false, so a later call tries again.
        diagnosticScanner = new BridgeDiagnosticScanManager(context);

        diagnosticCallback = callback;
        diagnosticContext = context;


        if (diagnosticScanner != null && diagnosticCallback != null && !diagnosticScanning) {
            diagnosticScanning = diagnosticScanner.startScan(this, diagnosticTimeoutMs, callback).getStatusCode() == 0;
        }
    }

    public void stopDiagnosticScan() {
        // The flag is cleared first, so a later scanDiagnosticPacket can start again. stopScan is
        // called only if a scanner and callback were stored.
        diagnosticScanning = false;
        if (diagnosticScanner != null && diagnosticCallback != null) {
            diagnosticScanner.stopScan(diagnosticCallback);
        }
    }


    public static final Parcelable.Creator<WiSeMeshBridge> CREATOR = new Parcelable.Creator<WiSeMeshBridge>() {
        public WiSeMeshBridge createFromParcel(Parcel source) {
            return new WiSeMeshBridge(source);
        }

        public WiSeMeshBridge[] newArray(int size) {
            return new WiSeMeshBridge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Stops a bridge scan still in progress and clears its callback, then delegates to the cached
     * scan result. Returns -1 when nothing was ever connected.
     */
    @Override
    public int cancelPairing() {

        if (scanCallback != null && commissioningInterface != null) {
            commissioningInterface.stopWiSeDeviceScanning(scanCallback);
            scanCallback = null;
        }
        if (scanResult != null) {

            return scanResult.cancelPairing();
        }
        else {
            return -1;
        }
    }


    /**
     * Sets up a single commissioning callback that drives the whole reconfiguration. When the
     * bridge connects, it pairs with commissioningData. pairingSuccess reports success. A
     * disconnect or pairingFailed reports failure to the listener. Child, capability and test
     * events are ignored. The returned status reflects only starting the scan or the pairing; the
     * final outcome arrives through the listener.
     */
    public WiSeMeshStatus doReconfigure(Context context, final WiSeBridgeCommissioningData commissioningData, final WiSeBridgeReconfigurationListener listener) {
        mContext = context;

        WiSeDeviceCommissioningCallback callback = new WiSeDeviceCommissioningCallback() {
            @Override
            public void deviceConnected(WiSeScanResult scanResult1) {
                // The connected result is cached for later calls, and pairing then reuses this
                // same callback so its outcome reaches the listener.
                scanResult = scanResult1;
                pairWithCommissioningData(commissioningData, scanResult, this);
            }

            @Override
            public void deviceDisconnected(WiSeScanResult scanResult1, WiSeMeshError error) {
                listener.onReconfigurationFailed(WiSeMeshBridge.this, error);
            }

            @Override
            public void onChildDevicePaired(WiSeScanResult scanResult1, WiSeMeshDevice device) {

            }

            @Override
            public void pairingSuccess(WiSeScanResult scanResult1, WiSeMeshDevice device) {
                listener.onReconfigurationSuccess(WiSeMeshBridge.this);
            }

            @Override
            public void pairingFailed(WiSeScanResult scanResult1, WiSeMeshError error) {
                listener.onReconfigurationFailed(WiSeMeshBridge.this, error);
            }

            @Override
            public void onChildDeviceFound(WiSeScanResult scanResult1, int i) {

            }

            @Override
            public void onDeviceCapabilityRead(WiSeScanResult scanResult1, int deviceType, byte[] capabilities) {
            }


            @Override
            public void onTestSuccess(WiSeScanResult scanResult1) {

            }

            @Override
            public void onTestFailure(WiSeScanResult scanResult1, WiSeMeshError error) {

            }
        };

        // With no cached result or a lost GATT handle, the bridge must be found and connected
        // first; otherwise pairing starts straight away.
        if (scanResult == null || scanResult.getGatt() == null) {
            return scanForBridgeDevice(context, callback, listener);
        }
        else {
            return pairWithCommissioningData(commissioningData, scanResult, callback);
        }
    }

    /**
     * The encryption mode is forced to 14 on the caller's commissioning data before it is attached
     * to the scan result. The caller's object is changed in place.
     */
    private WiSeMeshStatus pairWithCommissioningData(WiSeBridgeCommissioningData commissioningData, WiSeScanResult scanResult, WiSeDeviceCommissioningCallback callback) {
        commissioningData.setEncryptionMode(14);
        scanResult.setBridgeCommissioningData(commissioningData);

        // getNetworkInfo() must be non-null here because its network key is read without a check.
        return scanResult.pairWiSeDevice(mContext, getDeviceId(), isConnectible(), getNetworkInfo().getNetworkKey(), callback);
    }

    /**
     * The listener is generic so both reconfiguration and SSID flows can share this scan. Failures
     * are routed by instanceof to a WiSeBridgeReconfigurationListener or a WiSeSSIDScanCallback,
     * and listeners of other types get no failure report.
     */
    private <T> WiSeMeshStatus scanForBridgeDevice(Context context, final WiSeDeviceCommissioningCallback commissioningCallback, final T listener) {
        mContext = context;

        if (commissioningInterface == null) {
            commissioningInterface = WiSeConnect.getDeviceCommissioningService(mContext);
        }

        scanCallback = new WiSeDeviceScanCallBack() {
            // Once a match is found this stays true, so later matching results within the same
            // scan do not start a second connection.
            boolean connecting = false;

            @Override
            public void scanResult(final WiSeScanResult scanResult) {
                String uuidString = BleUtilis.getUUID(scanResult.scanRecord);

                // A result matches when the UUID read from its scan record equals this bridge's
                // device UUID.
                if (uuidString.equals(getDeviceUUID()) && !connecting) {
                    scanResult.setNetworkInfo(getNetworkInfo());
                    commissioningInterface.stopWiSeDeviceScanning(this);
                    scanCallback = null;
                    connecting = true;
                    // The no-argument Handler binds to the calling thread's Looper, so this
                    // callback must run on a thread that has one. The connect runs 5 ms later,
                    // after scanning has been stopped.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            scanResult.connectToDevice(mContext, commissioningCallback);
                        }
                    }, 5);
                }
            }

            @Override
            public void scanFinished(long timeTaken) {
                connecting = false;
                WiSeMeshError wiSeMeshError = new WiSeMeshError(902, "Unable to connect to device. Connectible device not found.");

                if (listener instanceof WiSeBridgeReconfigurationListener) {
                    ((WiSeBridgeReconfigurationListener) listener).onReconfigurationFailed(WiSeMeshBridge.this, wiSeMeshError);
                }
                else if (listener instanceof WiSeSSIDScanCallback) {
                    ((WiSeSSIDScanCallback) listener).onScanFailure(null, wiSeMeshError);
                }
            }

            // Failures carrying only an int code are logged and not passed to the listener.
            @Override
            public void onFailure(int errorCode) {
                Logger.e(logTag11, " failed " + errorCode);
            }

            // Failures carrying a WiSeMeshError are logged and forwarded to the listener by its
            // type.
            @Override
            public void onFailure(WiSeMeshError wiSeMeshError) {
                Logger.e(logTag11, " failed " + wiSeMeshError);
                if (listener instanceof WiSeBridgeReconfigurationListener) {
                    ((WiSeBridgeReconfigurationListener) listener).onReconfigurationFailed(WiSeMeshBridge.this, wiSeMeshError);
                }
                else if (listener instanceof WiSeSSIDScanCallback) {
                    ((WiSeSSIDScanCallback) listener).onScanFailure(null, wiSeMeshError);
                }
            }

            @Override
            public void onFailure(int errorCode, byte[] deviceData) {
                Logger.e(logTag11, " failed " + errorCode);
            }

            @Override
            public void onFailure(WiSeMeshError wiSeMeshError, byte[] deviceData) {
                Logger.e(logTag11, " failed " + wiSeMeshError);
                if (listener instanceof WiSeBridgeReconfigurationListener) {
                    ((WiSeBridgeReconfigurationListener) listener).onReconfigurationFailed(WiSeMeshBridge.this, wiSeMeshError);
                }
                else if (listener instanceof WiSeSSIDScanCallback) {
                    ((WiSeSSIDScanCallback) listener).onScanFailure(null, wiSeMeshError);
                }
            }
        };

        // Stays null when no commissioning interface could be obtained, so callers can receive a
        // null status.
        WiSeMeshStatus status = null;

        if (commissioningInterface != null) {
            // Scans time out after 30000 ms, or 30 seconds, and duplicate-packet filtering is
            // turned off before the start.
            int timeout = 30000;
            commissioningInterface.setAvoidDuplicatePacket(false);
            status = commissioningInterface.startWiseDeviceScan(scanCallback, timeout);

        }

        return status;
    }


    @Override
    public WiSeMeshStatus scanSSID(Context context, final byte[] ssid, final int option, final WiSeSSIDScanCallback ssidCallback) {
        mContext = context;

        WiSeDeviceCommissioningCallback commissioningCallback = new WiSeDeviceCommissioningCallback() {
            @Override
            public void deviceConnected(WiSeScanResult scanResult1) {
                scanResult = scanResult1;
                scanResult.scanSSID(mContext, ssid, option, ssidCallback);
            }

            @Override
            public void deviceDisconnected(WiSeScanResult scanResult1, WiSeMeshError error) {
                ssidCallback.onScanFailure(scanResult1, error);
            }

            @Override
            public void onChildDevicePaired(WiSeScanResult scanResult1, WiSeMeshDevice device) {

            }

            @Override
            public void pairingSuccess(WiSeScanResult scanResult1, WiSeMeshDevice device) {

            }

            @Override
            public void pairingFailed(WiSeScanResult scanResult1, WiSeMeshError error) {

            }

            @Override
            public void onChildDeviceFound(WiSeScanResult scanResult1, int i) {

            }

            @Override
            public void onDeviceCapabilityRead(WiSeScanResult scanResult1, int deviceType, byte[] capabilities) {

            }

            @Override
            public void onTestSuccess(WiSeScanResult scanResult1) {

            }

            @Override
            public void onTestFailure(WiSeScanResult scanResult1, WiSeMeshError error) {

            }
        };

        // A cached, still-connected result lets the SSID scan run at once; otherwise the bridge is
        // scanned for and connected first.
        if (scanResult == null || scanResult.getGatt() == null) {
            return scanForBridgeDevice(context, commissioningCallback, ssidCallback);
        }
        else {
            return scanResult.scanSSID(mContext, ssid, option, ssidCallback);
        }
    }
}
