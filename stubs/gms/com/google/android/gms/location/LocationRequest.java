// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.location;

/**
 * How often fixes are wanted. The platform providers take only the interval (as their minimum time
 * between updates); the fastest interval and the priority are kept but have no platform counterpart.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = interval / 6;
    private int priority = 102;

    public LocationRequest setInterval(long millis) {
        // Unlike the real class: no negative check, fastest unchanged.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
