package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's AESObfuscator (stubs/, not the real library). The
 * stand-in licence server never answers with a response to keep, so there is nothing to hide.
 */
public class AESObfuscator {
    /**
     * Arguments are ignored.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
