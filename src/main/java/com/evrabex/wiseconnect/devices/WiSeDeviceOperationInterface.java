package com.evrabex.wiseconnect.devices;

import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * <p>
 * This interface is used for device related operations:
 * Turning ON/OFF/ any device operation
 * Add a device to a group
 * Delete a particular device from a group
 * Enabling and disabling the connectable mode
 * Clearing the device profile and device type
 * </p>
 */


public interface WiSeDeviceOperationInterface {

    /**
     * <p>
     * This method can be used by WiSe applications in order to perform
     * an operation on a device.
     * </p>
     * @param operationData The WiSeOperationData Object.
     * @param wiSeOperationListener The Operation Listener.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus object containing status code and message regarding the operation..
     * @see WiSeOperationData
     * @see WiSeMeshStatus
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
     WiSeMeshStatus operateDevice(WiSeOperationData operationData, WiSeOperationListener wiSeOperationListener) throws IllegalArgumentException;

    /**
     * <p>
     * This method can be used to perform the Mixer operation on any particular device.
     * </p>
     * @param device The WiSe Mesh Device Object.
     * @param wiSeOperationListener The Operation Listener.
     * @param mixerOperation The mixer Operation to be done.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus object containing status code and message regarding the mixer operation.
     * @see WiSeMeshDevice
     * @see WiSeMeshStatus
     * @see WiSeOperationListener
     */

    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus doMixerOperations(WiSeMeshDevice device,WiSeOperationListener wiSeOperationListener,int mixerOperation) throws IllegalArgumentException;
    /**
     * <p>
     * This method is used to add the preferred device to a group in the mesh network.
     * </p>
     * @param device The WiseMeshDevice Object
     * @param group The WiSeMesh Group Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeMeshGroup
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus addWiSeDeviceToGroup(WiSeMeshDevice device, WiSeMeshGroup group, final WiSeOperationListener wiSeOperationListener)throws IllegalArgumentException;
    /**
     * <p>
     * This method is used to remove a device from a group.
     * </p>
     * @param device The WiseMeshDevice Object
     * @param group The WiSeMesh Group Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeMeshGroup
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus deleteWiSeDeviceFromGroup( WiSeMeshDevice device, WiSeMeshGroup group, final WiSeOperationListener wiSeOperationListener)throws IllegalArgumentException;

    /**
     * <p>
     * This method shall be used to enable the connectable mode of the device.
     * </p>
     * @param device The WiseMeshDevice Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeOperationListener
     */

    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus enableConnectableMode(WiSeMeshDevice device, final WiSeOperationListener wiSeOperationListener) throws IllegalArgumentException;

    /**
     * <p>
     * This method shall be used to disable the connectable mode of the device.
     * </p>
     * @param device The WiseMeshDevice Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus disableConnectableMode(WiSeMeshDevice device, final WiSeOperationListener wiSeOperationListener)throws IllegalArgumentException;


    /**
     * <p>
     * This method shall be used to clear the WiseDeviceProfile from the node .
     * </p>
     * @param device The WiseMeshDevice Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus clearWiseDeviceProfile(WiSeMeshDevice device, final WiSeOperationListener wiSeOperationListener) throws IllegalArgumentException;

    /**
     * <p>
     * This method shall be used to clear the device type from the node .
     * </p>
     * @param device The WiseMeshDevice Object
     * @param wiSeOperationListener The instance of WiSeOperationListener interface.
     * @throws IllegalArgumentException if the arguments are not proper.
     * @return WiSeMeshStatus containing status code and error message..
     * @see WiSeMeshDevice
     * @see WiSeOperationListener
     */
    @RequiresPermission(allOf ={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    WiSeMeshStatus clearWiseDeviceType(WiSeMeshDevice device, final WiSeOperationListener wiSeOperationListener) throws IllegalArgumentException;

}
