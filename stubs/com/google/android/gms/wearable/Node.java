package com.google.android.gms.wearable;

/**
 * Stand-in for the Wear data layer's Node (stubs/, not the real library): a connected device.
 */
public class Node {
    private final String mId;

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
