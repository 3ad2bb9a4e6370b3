// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.common;

/**
 * The outcome of a failed connection. Connecting cannot fail in this stand-in, so none is ever made;
 * the type exists for OnConnectionFailedListener.
 */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
