package com.evrabex.wiseconnect;

/**
 * Result callback for a remote transceiver command. Exactly one of the two methods reports each
 * outcome.
 */
public interface WiSeRemoteOperationCallBack {

    /**
     * Called when the operation succeeded.
     *
     * @param data       returned value against the transeiver command
     * @param sourceid   returned source id against the transeiver command
     * @param opcode     returned opcode for corresponding transceiver command
     */
    public void onSuccess(byte[] data, String sourceid, long opcode);

    /**
     * @param errorCode  returned error code for corresponding transceiver command
     */
    public void onFailure(int errorCode);

}
