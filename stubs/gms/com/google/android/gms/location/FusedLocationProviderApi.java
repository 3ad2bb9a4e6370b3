// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Location updates from the platform providers. A request registers with every provider but the
 * passive one (a provider turned on later then delivers too), with the request's interval as the
 * minimum time, on the main looper, and forwards each fix to the listener. The newest last known
 * fix, if any, is delivered right away through a post on the main looper. A listener holds one
 * request at a time: asking again replaces it. Removing the listener, or disconnecting its client,
 * stops the updates.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderApi() {
    }

    /** @throws IllegalStateException when the client is not connected, as the real API does. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);

        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(client, manager, listener);
        registrations.put(listener, registration);

        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // Fixes always arrive on the main looper here, whatever thread asked; the real
            // listener overload calls back on the calling thread, which must be a looper thread.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, registration, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        if (newest != null) {
            Location fix = newest;
            mainHandler.post(() -> registration.onLocationChanged(fix));
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.stop();
        }
    }

    /** Called when a client disconnects. */
    void removeAll(GoogleApiClient client) {
        for (Registration registration : new ArrayList<>(registrations.values())) {
            if (registration.client == client) {
                registrations.remove(registration.listener);
                registration.stop();
            }
        }
    }

    private static final class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager manager;
        final LocationListener listener;
        private boolean active = true;

        Registration(GoogleApiClient client, LocationManager manager, LocationListener listener) {
            this.client = client;
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) {
                listener.onLocationChanged(location);
            }
        }

        void stop() {
            active = false;
            manager.removeUpdates(this);
        }
    }
}
