/*
 * Sends a vendor operation to a mesh device by BLE advertising and then waits for the device's
 * reply through a scan. performVendorDeviceOperation2 builds each packet with DevicePacketCreator,
 * advertises it for a fixed interval, stops, and then asks mScanManger to scan for the response
 * with a listener. That listener moves on to the next packet on success, re-advertises the same
 * packet after a growing delay on failure, and reports the final outcome to the caller's callback.
 * The attempt and retryCount counters and the device field are shared by the method, the listener
 * and the Timer threads it starts.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.packet.DevicePacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * T is the caller's callback type; results are delivered only when it is a
 * WiSeAdvancedOperationCallback, WiSeOperationListener or WiSeDeviceOperationCallBack, so any
 * other type or null gets no result.
 */
public class WiSeDeviceBleOperator<T> extends BleDeviceOperator {

    /**
     * Index of the packet now being sent within a multi-packet operation; it is passed to
     * buildPacket together with retryCount.
     */
    int attempt = 0;
    /**
     * Milliseconds each packet stays on air before the stop timer fires.
     */
    final long advertisingInterval3 = StaticValues.MIN_ADVERTISING_INTERVAL;

    public WiSeDeviceBleOperator(Context mContext) {
        super(mContext);
    }

    public WiSeMeshStatus performVendorDeviceOperation2(final WiSeMeshDevice device, final WiSeOperationData operationData, final T callback) {

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

        // These are instance fields read by the listener and timers, so every new operation starts
        // them at zero.
        attempt = 0;
        retryCount = 0;

        final DevicePacketCreator packetCreator = new DevicePacketCreator();

        final WiSeOperationListener operationListener = new WiSeOperationListener() {

            @Override
            public void onSuccess(WiSeMeshDevice device, int performedOperation, long opResStatus) {
                Logger.d("WiSe SDK : WiSeDeviceBleOperator", "performVendorDeviceOperation()/onSuccess() : operation success... operation success... operation success... operation success... operation success... after " + retryCount + " retries.");
                // Counts a confirmed packet, so attempt now names the next packet to send.
                attempt++;
                int numOfAttempts;
                // Operation type 544 is sent as four packets, all others as two
                switch (operationData.getOperationType()) {
                    case 544:
                        numOfAttempts = 4;
                        break;
                    default:
                        numOfAttempts = 2;
                        break;
                }

                // For type 544, successes raise attempt to 1, 2 and 3, and each sends the next
                // packet; the fourth success reaches the caller. Other types send packet 1 after
                // the first success and report after the second.
                if (attempt < numOfAttempts) {
                    // Each packet gets its own retry budget.
                    retryCount = 0;
                    final byte[] packet = packetCreator.buildPacket(device, operationData, attempt, retryCount);
                    bleAdvUtility.startAdvertise(packet);
                } else {
                    if (callback != null) {
                        if (callback instanceof WiSeAdvancedOperationCallback) {
                            WiSeAdvancedOperationResult resultantData = new WiSeAdvancedOperationResult(mContext, device);
                            resultantData.setPerformedOperation(performedOperation);
                            ((WiSeAdvancedOperationCallback) callback).onOperationSuccess(device, resultantData, opResStatus);
                        } else if (callback instanceof WiSeOperationListener) {
                            ((WiSeOperationListener) callback).onSuccess(device, operationData.getOperationType(), opResStatus);
                        } else if (callback instanceof WiSeDeviceOperationCallBack) {
                            ((WiSeDeviceOperationCallBack) callback).onSuccess(device, opResStatus);
                        }
                    }
                }
            }

                    // Has no body, so a response delivered through this overload neither advances
                    // the sequence nor reaches the caller.
                    @Override
                    public void onSuccess(WiSeMeshDevice device, Object deviceName, int performedOperation, long opResStatus) {

                    }

            @Override
            public byte[] gotDeviceToConnect(BluetoothDevice deviceName, long deviceAddress, int rssi) {
                // No device is selected for connection here, so an empty array is returned.
                return new byte[0];
            }

            @Override
            public void onFailure(WiSeMeshDevice device, WiSeMeshError error, int performedOperation) {

                // Negative feedback from the device is never retried; it goes straight to the
                // failure report.
                if (retryCount < BleDeviceOperator.MAX_RETRY_COUNT && !error.isNegativeFeedBack()) {
                    Logger.e("WiSe SDK : WiSeDeviceBleOperator", "performVendorDeviceOperation()/onFailure() : Operation failed..Operation failed..Operation failed.. started retrying...retry count =>" + retryCount);

                    // The delay is taken before retryCount is incremented: the first retry is sent
                    // after 0 ms, the second after 30 ms, the third after 60 ms.
                    int timeDelay = retryCount * 30;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Stores the failing device so the response scan and the final failure
                            // report use it.
                            WiSeDeviceBleOperator.this.device = device;
                            retryCount++;
                            // Rebuilds the same packet index with the new retry number rather than
                            // moving on.
                            final byte[] packet = packetCreator.buildPacket(device, operationData, attempt, retryCount);
                            bleAdvUtility.startAdvertise(packet);
                        }
                    }, timeDelay);
                } else {
                    Logger.e("WiSe SDK : WiSeDeviceBleOperator", "performVendorDeviceOperation()/onFailure() : Operation failed..Operation failed..Operation failed.. even after " + retryCount + " retries");
                    removeSubscriberAfterOperationFailure(WiSeDeviceBleOperator.this.device, this);
                    WiSeMeshError error1 = new WiSeMeshError();
                    // 555 is the generic code for exhausted retries; with negative feedback, the
                    // device's own error is passed on instead.
                    error1.setErrorCode(555);
                    if (error.isNegativeFeedBack()) {
                        error1 = error;
                    }
                    // Reset before notifying, so a new operation started from the callback begins
                    // with no retries.
                    retryCount = 0;
                    if (callback != null) {
                        // An advanced callback receives two onOperationFailed calls, first with
                        // the error and then with a result that carries the operation type.
                        if (callback instanceof WiSeAdvancedOperationCallback) {
                            WiSeAdvancedOperationResult resultantData = new WiSeAdvancedOperationResult(mContext, device);
                            resultantData.setPerformedOperation(performedOperation);
                            ((WiSeAdvancedOperationCallback) callback).onOperationFailed(device, error1, System.currentTimeMillis());
                            ((WiSeAdvancedOperationCallback) callback).onOperationFailed(device, resultantData, System.currentTimeMillis());
                        } else if (callback instanceof WiSeOperationListener) {
                            ((WiSeOperationListener) callback).onFailure(WiSeDeviceBleOperator.this.device, error1, operationData.getOperationType());
                        } else if (callback instanceof WiSeDeviceOperationCallBack) {
                            ((WiSeDeviceOperationCallBack) callback).onFailure(WiSeDeviceBleOperator.this.device, 555);
                        }
                    }
                }
            }

            // Like the other empty overrides, outcomes routed here are dropped.
            @Override
            public void onSuccess(WiSeMeshDevice device, long opResStatus) {

            }

            @Override
            public void onFailure(final WiSeMeshDevice device, int opOrigin) {

            }
        };
        retryCount = 0;
        // The listener's retry and failure paths read this field rather than their own arguments.
        this.device = device;
        // The advertiser is created on first use and then reused by later operations on this
        // operator.
        if (bleAdvUtility == null) {
            bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
        }

        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                MyStateHandler.setState(4);
                // Kept so the timer tasks can pass this same callback as the stop callback.
                final AdvertiseCallback currentCallback = this;

                advertiseState = 2;

                // Runs after advertising stops: waits for the device's response,
                // except for operation type 613, which completes without one
                TimerTask checkTask = new TimerTask() {
                    @Override
                    public void run() {
                        // currentCallback is always this non-null callback, so the branch depends
                        // only on whether the type is 613.
                        if (currentCallback != null && operationData.getOperationType() != 613) {

                            // The listener now decides whether to send the next packet, retry, or
                            // report.
                            mScanManger.scanForResponse(WiSeDeviceBleOperator.this.device, (WiSeOperationListener) operationListener, operationData.getOperationType());
                            advertiseState = 4;
                        } else {
                            MyStateHandler.setState(0);
                            if (operationData.getOperationType() == 613) {
                                if (callback instanceof WiSeAdvancedOperationCallback) {
                                    WiSeAdvancedOperationResult resultantData = new WiSeAdvancedOperationResult(mContext, device);
                                    resultantData.setPerformedOperation(operationData.getOperationType());
                                    ((WiSeAdvancedOperationCallback) callback).onOperationSuccess(device, resultantData, System.currentTimeMillis());
                                    // Returning here skips advertiseState 5 and the restart of
                                    // BleAdvertiseHelper; the other callback types fall through to
                                    // both.
                                    return;
                                } else if (callback instanceof WiSeOperationListener) {
                                    ((WiSeOperationListener) callback).onSuccess(device, operationData.getOperationType(), System.currentTimeMillis());
                                } else if (callback instanceof WiSeDeviceOperationCallBack) {
                                    ((WiSeDeviceOperationCallBack) callback).onSuccess(device, System.currentTimeMillis());
                                }
                            }
                            advertiseState = 5;

                            // After a type 613 operation, BleAdvertiseHelper advertising restarts
                            // with interval 65.
                            BleAdvertiseHelper.setAdvertiseInterval(65);

                            BleAdvertiseHelper.startAdvertising(mContext);
                        }
                    }
                };

                // Runs advertisingInterval3 ms after the start succeeds: advertising is stopped,
                // and 3 ms later the response check runs.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        advertiseState = 3;
                        // Routes the stop result to this same callback.
                        bleAdvUtility.setStopAdvertiseCallback(currentCallback);
                        bleAdvUtility.stopAdvertise();
                        new Timer().schedule(checkTask, 3);
                    }
                }, advertisingInterval3);


            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                // A failed start is final: a resend would be refused while the advertiser still
                // counts as advertising, so the failure is reported as after the last retry.
                MyStateHandler.setState(0);
                // Cleared so the next operation starts its retries from zero.
                retryCount = 0;
                WiSeMeshError startError = new WiSeMeshError();
                // The caller receives the platform's advertise error code unchanged.
                startError.setErrorCode(errorCode);
                if (callback instanceof WiSeAdvancedOperationCallback) {
                    WiSeAdvancedOperationResult resultantData = new WiSeAdvancedOperationResult(mContext, device);
                    resultantData.setPerformedOperation(operationData.getOperationType());
                    ((WiSeAdvancedOperationCallback) callback).onOperationFailed(device, startError, System.currentTimeMillis());
                    ((WiSeAdvancedOperationCallback) callback).onOperationFailed(device, resultantData, System.currentTimeMillis());
                } else if (callback instanceof WiSeOperationListener) {
                    ((WiSeOperationListener) callback).onFailure(device, startError, operationData.getOperationType());
                } else if (callback instanceof WiSeDeviceOperationCallBack) {
                    ((WiSeDeviceOperationCallBack) callback).onFailure(device, errorCode);
                }
            }
        };
        // Registered before advertising starts so that the first start reports back to this
        // operation.
        bleAdvUtility.setAdvertiseCallback(advertiseCallback);
        // Stops any earlier advertisement so that the new start is not rejected.
        bleAdvUtility.stopAdvertise();

        // The first packet is always index 0 with retry 0.
        byte[] packet = packetCreator.buildPacket(device, operationData, attempt, retryCount);
        bleAdvUtility.startAdvertise(packet);
        // Returns at once with a fresh status; the real outcome arrives only through the callback,
        // on a timer or scan thread.
        return wiSeMeshStatus;
    }
}
