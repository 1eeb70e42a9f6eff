package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's ServerManagedPolicy (stubs/, not the real library).
 */
public class ServerManagedPolicy implements Policy {
    /**
     * Both arguments are ignored.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
