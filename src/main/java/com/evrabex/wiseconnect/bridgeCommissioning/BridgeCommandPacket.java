/*
 * Holds one command packet: its command, index, full payload and 12-byte fragments. setTotalLength
 * derives the fragment count and last-fragment length, which encodeFragment reads to mark and size
 * the final fragment.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

import java.util.ArrayList;

public class BridgeCommandPacket {
    int command;
    int version;
    int index;
    int totalLength;

    byte[] payload = null;

    int chunkCount;

    int lastChunkLength;

    public int getChunkCount() {
        return chunkCount;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public int getLastChunkLength() {
        return lastChunkLength;
    }

    public void setLastChunkLength(int lastChunkLength) {
        this.lastChunkLength = lastChunkLength;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getTotalLength() {
        return totalLength;
    }

    /**
     * 30 bytes give 3 chunks and a last length of 6; 24 bytes give 2 chunks and a last length of
     * 0, not 12, so readers must treat 0 as a full chunk.
     */
    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;

        // Payload is carried in 12-byte fragments
        int lenLastChunk = totalLength % 12;
        int chunks = totalLength / 12;

        if (lenLastChunk > 0) {
            chunks = chunks + 1;
        }

        setChunkCount(chunks);
        setLastChunkLength(lenLastChunk);

    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    ArrayList<PacketFragment> chunks;

    public ArrayList<PacketFragment> getChunks() {
        return chunks;
    }

    public void setChunks(ArrayList<PacketFragment> chunks) {
        this.chunks = chunks;
    }
}
