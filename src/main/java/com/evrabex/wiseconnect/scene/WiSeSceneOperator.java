package com.evrabex.wiseconnect.scene;

import android.content.Context;

import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * Interface implemented by the scene operation class
 *
 */
public interface WiSeSceneOperator {



    /**
     * lets users Associate devices to a particular scene
     * @param context
     * @param wiSeScene
     * @param wiSeOperationListener
     * @return current operation sending status
     */
    @Deprecated
    WiSeMeshStatus associateScene(Context context, WiSeScene wiSeScene, WiSeOperationListener wiSeOperationListener);

    /**
     * lets users link devices to a particular scene
     * @param context
     * @param wiSeScene
     * @param wiSeOperationListener
     * @return current operation sending status
     */
    WiSeMeshStatus linkScene(Context context, WiSeScene wiSeScene, WiSeOperationListener wiSeOperationListener);

    /**
     * lets users de link a scene and disassociates devices from a particular scene
     * @param context
     * @param wiSeScene
     * @param wiSeOperationListener
     * @return current operation sending status
     */
    WiSeMeshStatus deLinkScene(Context context, WiSeScene wiSeScene, WiSeOperationListener wiSeOperationListener);



}
