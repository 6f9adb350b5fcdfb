package com.evrabex.wiseconnect.scene;

import android.content.Context;

import com.evrabex.wiseconnect.group.WiSeGroupOperationData;
import com.evrabex.wiseconnect.group.WiSeGroupOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * Implements the methods of a WiSeMeshGroup class and adds additionally two more parameters
 *
 */
public class WiSeScene extends WiSeMeshGroup {

    /**
     * Holds the runtime class name, so a subclass reports its own name.
     */
    final String className = this.getClass().getSimpleName();
    int sceneOperationType;
    int controlType;

    /**
     * get control type
     * @return int control type
     */
    public int getControlType() {
        return controlType;
    }

    /**
     * Sets control type
     * @param controlType
     */
    public void setControlType(int controlType) {
        this.controlType = controlType;
    }


    /**
     * returns scene operation type
     * @return scene operation type value
     */
    public int getSceneOperationType() {
        return sceneOperationType;
    }

    /**
     * lets users Sets the scene operation type. An invalid value is replaced by 512
     * @param sceneOperationType
     * @throws WiSeIllegalArgumentException
     */
    public void setSceneOperationType(int sceneOperationType) throws WiSeIllegalArgumentException {
        // The value is stored before validation because isValidOperationType reads the field
        // rather than a parameter; an out-of-range value such as 600 ends up as 512 instead of
        // throwing.
        this.sceneOperationType = sceneOperationType;

        if (!isValidOperationType()) {
            this.sceneOperationType = 512;
        }

    }

    /**
     * Returns scene mesh id, stored as the group id
     * @return group id as scene mesh id
     */
    public int getSceneMeshId() {
        return super.getGroupId();
    }

    /**
     * Lets users set the scene mesh id, stored as the group id
     * @param sceneMeshId
     * @throws WiSeIllegalArgumentException is thrown if the id is not a valid group id
     */
    public void setSceneMeshId(int sceneMeshId) throws WiSeIllegalArgumentException {


        // The id is checked with the group-id rule because a scene id is stored in the inherited
        // group id field.
        if (MeshBaseValidator.isValidGroupId(sceneMeshId)) {
            super.setGroupId(sceneMeshId);
        } else {

            throw new WiSeIllegalArgumentException("Invalid mesh id. Check MeshBaseValidator#isValidGroupId(sceneMeshId) before calling this method.");
        }

    }

    /**
     * returns true if scene operation type validates else returns false
     * @return validation boolean
     */
    public boolean isValidOperationType() {

        // Accepted values are 510 to 518 plus 525 and 526; every other value, including 519 to
        // 524, fails.
        switch (sceneOperationType) {
            case 510:

            case 511:

            case 512:

            case 513:

            case 514:

            case 515:

            case 516:

            case 517:

            case 518:

            case 525:

            case 526:

                return true;


        }
        return false;


    }

    /**
     * invokes the operation to run
     * @param context
     * @param wiSeGroupOperationListener
     * @return current operation sending status
     */
    public WiSeMeshStatus invoke(Context context, WiSeGroupOperationListener wiSeGroupOperationListener) {

        WiSeGroupOperationData groupOperationData = new WiSeGroupOperationData();
        groupOperationData.setWiSeGroup(this);
        // An invoke always sends operation type 527, whatever sceneOperationType holds; the scene
        // itself carries the type.
        groupOperationData.setOperationType(527);
        // The context is set before operateWiSeGroup so that the group operation can use it.
        setContext(context);
        return operateWiSeGroup(groupOperationData, wiSeGroupOperationListener);
    }


}
