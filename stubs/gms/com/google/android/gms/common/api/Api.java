// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient is built with (addApi). The client tells it when it disconnects, so the
 * API can drop what it holds for that client.
 */
public abstract class Api {
    protected abstract void onDisconnect(GoogleApiClient client);
}
