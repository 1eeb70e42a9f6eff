package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (stubs/, not the real library): the reason
 * a GoogleApiClient failed to connect. The stand-in data layer never fails, so it holds nothing.
 */
public class ConnectionResult {
}
