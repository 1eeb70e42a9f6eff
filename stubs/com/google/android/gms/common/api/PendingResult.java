package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (stubs/, not the real library): the stand-in
 * data layer has its result at once and hands it to the callback straight away.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs inside this call; Play services posts it later.
        callback.onResult(mResult);
    }
}
