package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's LicenseChecker (stubs/, not the real library). Its
 * licence server always refuses: every check answers dontAllow(NOT_LICENSED).
 */
public class LicenseChecker {
    /**
     * Arguments are ignored; no server is contacted.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
