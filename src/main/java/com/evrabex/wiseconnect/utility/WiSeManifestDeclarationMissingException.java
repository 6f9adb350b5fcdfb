package com.evrabex.wiseconnect.utility;

/**
 * Runtime exception of the WiSe SDK.
 * <p/>
 * This error is thrown when a certain definition is missing in the Manifest file.
 *
 */
public class WiSeManifestDeclarationMissingException extends WiSeRuntimeException {
    /**
     * The parent constructor also adds "WISE SDK : ", so the message carries the prefix twice.
     */
    public WiSeManifestDeclarationMissingException(String message) {
        super("WISE SDK : "+message);
    }
}
