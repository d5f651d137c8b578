/*
 * Stand-in for the Google Play Services client library (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.common.api;

/** Names an API that a client is built with. */
public final class Api {
}
