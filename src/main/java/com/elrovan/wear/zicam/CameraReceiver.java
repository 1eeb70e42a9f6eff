/*
 * Callbacks for JSON command strings and raw image frames, implemented by CameraFragment.
 */
package com.elrovan.wear.zicam;

public interface CameraReceiver {
    void onCommandMessage(String message);
    void onCameraMessage(byte[] message);
}
