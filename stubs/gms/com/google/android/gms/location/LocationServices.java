// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** The location API to build a GoogleApiClient with, and the fused provider to ask for fixes. */
public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** A client built with this API drops its location requests when it disconnects. */
    public static final Api API = new Api() {
        @Override
        protected void onDisconnect(GoogleApiClient client) {
            FusedLocationApi.removeAll(client);
        }
    };

    private LocationServices() {
    }
}
