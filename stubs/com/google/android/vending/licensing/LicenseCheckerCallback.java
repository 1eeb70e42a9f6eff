package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's LicenseCheckerCallback (stubs/, not the real library).
 */
public interface LicenseCheckerCallback {
    void allow(int reason);
    void dontAllow(int reason);
    void applicationError(int errorCode);
}
