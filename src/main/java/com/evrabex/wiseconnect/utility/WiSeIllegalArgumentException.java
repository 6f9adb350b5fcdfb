/*
 * Unchecked argument error whose message always begins with the SDK prefix.
 */
package com.evrabex.wiseconnect.utility;

public class WiSeIllegalArgumentException extends IllegalArgumentException{

    public  WiSeIllegalArgumentException(String log){
        super("WiSe SDK : "+log);
    }

}
