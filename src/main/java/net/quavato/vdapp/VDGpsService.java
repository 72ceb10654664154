package net.quavato.vdapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * One GPS reading for the screens that need the seller's position. Every caller reads right after
 * building it, so the constructor takes the last known fix: GPS first, then network. No updates
 * are requested, so nothing stays registered; without location permission there is no fix.
 */
public class VDGpsService {

    private LocationManager locationManager;
    private Location location;

    public VDGpsService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public Location getLocation() {
        // The fix is read once. Later calls return the same one, even after stopUsingGPS.
        if (location == null && locationManager != null) {
            try {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                location = null;
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 without a fix, so use canGetLocation to tell it from a real 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Releases the location manager; the fix already taken stays readable. */
    public void stopUsingGPS() {
        // After this, getLocation can no longer take a fix if none was read.
        locationManager = null;
    }
}
