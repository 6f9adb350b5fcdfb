/*
 * Receives the outcome of linking a sensor to, or delinking it from, a WiSeMeshGroup via the
 * operation manager; results arrive either per group with device lists or per device with sensor
 * lists.
 */
package com.evrabex.wiseconnect.group;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.ArrayList;

public interface WiSeMultipleSensorLinkingCallback {


    /**
     * Group form: the group's devices are split into those that succeeded and those that failed.
     */
    void onOperationSuccess(WiSeMeshGroup wiSeMeshGroup, WiSeMeshSensor wiSeMeshSensor, ArrayList<WiSeMeshDevice> successList, ArrayList<WiSeMeshDevice> failedList);

    void onOperationFailed(WiSeMeshGroup wiSeMeshGroup, WiSeMeshSensor wiSeMeshSensor, ArrayList<WiSeMeshDevice> list, WiSeMeshError error);

    /**
     * Device form: the sensors are split by outcome instead.
     */
    void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, ArrayList<WiSeMeshSensor> successList, ArrayList<WiSeMeshSensor> failedList);

    void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, ArrayList<WiSeMeshSensor> list, WiSeMeshError error);


    byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long wcl_id, int meshTypeWiseMesh);

}
