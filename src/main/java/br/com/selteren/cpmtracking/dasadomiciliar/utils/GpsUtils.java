/*
 * Keeps a "requesting location updates" flag in the default shared preferences, and formats a
 * location as text for display.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

public class GpsUtils {

    /**
     * Changing this key text means flags that were already saved can no longer be read, and every
     * reader then gets false.
     */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean ativo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_REQUESTING_LOCATION_UPDATES, ativo).apply();
    }

    public static String getLocationText(Location location) {
        // Gives a fixed message for a null location, otherwise "(lat, long)" from the doubles as
        // they are, for example "(-23.5, -46.6)".
        return location == null ? "Localização desconhecida" : "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

}
