package com.evrabex.wiseconnect.utility;

/**
 * Runtime exception of the WiSe SDK.
 * <p/>
 * This error is thrown when SDK initialization is missing.
 *
 */
public class WiSeSDKInitializationException extends WiSeRuntimeException {
    /**
     * The parent constructor adds the same prefix again, so messages show it twice.
     */
    public WiSeSDKInitializationException(String message) {
        super("WISE SDK : "+message);
    }
}
