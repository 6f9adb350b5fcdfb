package com.evrabex.wiseconnect.group;

import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Adds richer success and failure callbacks to the deprecated ones of WiSeGroupOperationCallBack;
 * implementers must provide both sets.
 */
public interface WiSeGroupOperationListener extends WiSeGroupOperationCallBack{

    /**
     *  This API is called when we manage to perform the operations successfully.
     * @param seMeshGroup reference to the group on which operation was performed successfully
     * @param value Value for which Operation Performed.
     * @param operationCompletionTime Expected time taken by the group to perform the same operation.
     */
    public void  onSuccess(WiSeMeshGroup seMeshGroup, int value, long operationCompletionTime);

    /**
     * Called on a successful execution on the mesh network.
     * @param seMeshDevice the group on which operation was performed
     * @param data Can have any Data Object Like RGB or Intensity etc as per operation type
     * @param value Actual Value at which Operation Performed.
     * @param operationCompletionTime Expected time taken by the group to perform the same operation.
     */
    public void onSuccess(WiSeMeshGroup seMeshDevice, Object data, int value,  long operationCompletionTime);


    /**
     * This API is called to notify that the given operation failed to get completed
     * @param seMeshDevice reference to the group on which operation has failed
     * @param wiSeMeshError the error occurred
     * @param errorCode {@code Integer} Return integer, indicating the error occurred
     */
    public void onFailure(WiSeMeshGroup seMeshDevice, WiSeMeshError wiSeMeshError, int errorCode);
}
