package com.google.android.gms.wearable;

/**
 * Stand-in for the Wear data layer's entry point in Google Play services (stubs/, not the real
 * library). API is only a token for GoogleApiClient.Builder.addApi.
 */
public class Wearable {
    public static final Object API = new Object();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
