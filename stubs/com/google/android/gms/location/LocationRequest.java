/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location):
 * the interval, fastest interval and priority of the location updates asked for.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public LocationRequest() {
    }

    public final LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public final LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public final LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
