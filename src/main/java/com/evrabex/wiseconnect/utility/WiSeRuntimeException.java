package com.evrabex.wiseconnect.utility;

/**
 * Runtime exception of the WiSe SDK.
 */
public class WiSeRuntimeException extends RuntimeException {
    /**
     * Adds the "WISE SDK : " prefix to all subclasses' messages.
     */
    public WiSeRuntimeException(String message) {
        super("WISE SDK : "+message);
    }
}
