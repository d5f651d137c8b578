/*
 * Stand-in for the Google Play Services client library (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.common.api;

/** The in-process data layer answers at once, so the result is there when this is made. */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
