/*
 * One 12-byte slice of a command packet with its command, version and 1-based index;
 * encodeFragment reads the index and payload to build the block it sends.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

public class PacketFragment {
    int command;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setPayload(byte[] payload){
        this.payload = payload;
    }
    public void setVersion(int version){
        this.version =  version;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    int version;
    int index;
    byte[] payload;
}
