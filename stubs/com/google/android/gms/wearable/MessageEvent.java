package com.google.android.gms.wearable;

/**
 * Stand-in for the Wear data layer's MessageEvent (stubs/, not the real library): one message as
 * it arrives, with the node that sent it.
 */
public class MessageEvent {
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    public String getSourceNodeId() {
        return mSourceNodeId;
    }
}
