// Stand-in for Google Play services (the device service is absent here), built on the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/** Receives the fixes of a request made through LocationServices.FusedLocationApi, on the main thread. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
