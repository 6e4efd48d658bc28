/*
 * Reads positions without requesting fresh fixes: only cached last-known locations are consulted,
 * and reverse geocoding is best effort, so a geocoding failure still yields coordinates with null
 * city and province.
 */
package com.sysaren.linkme.lib.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.location.entity.Location;

import net.wequick.small.Small;

import java.util.List;

/**
 * The device's position.
 */
public interface ILibLocationContract {

    /**
     * The newest last-known location of the enabled providers, with city and province where the
     * Geocoder answers; null when there is none.
     */
    Location getCurrentLocation();

    class Factory {
        private static final ILibLocationContract INSTANCE = new ILibLocationContract() {
            @Override
            public Location getCurrentLocation() {
                Context context = Small.getContext();
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                android.location.Location newest = null;
                try {
                    // getProviders(true) lists only enabled providers; without location permission
                    // a SecurityException is logged and ends the scan, keeping whatever was found
                    // before it.
                    for (String provider : lm.getProviders(true)) {
                        android.location.Location last = lm.getLastKnownLocation(provider);
                        // A strictly later time wins, so on equal times the provider listed first
                        // stays; e.g. gps and network both at 1000 keep whichever came first.
                        if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                            newest = last;
                        }
                    }
                } catch (SecurityException e) {
                    Lg.w("no location permission", e);
                }
                if (newest == null) {
                    return null;
                }
                String city = null;
                String province = null;
                try {
                    // Asks for at most one address; Geocoder may use the network here and throws
                    // IOException when no service answers, which the broad catch absorbs.
                    List<Address> addresses = new Geocoder(context)
                            .getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        city = addresses.get(0).getLocality();
                        province = addresses.get(0).getAdminArea();
                    }
                } catch (Exception e) {
                    Lg.w("Geocoder Exception", e);
                }
                // String.valueOf(double) gives plain decimals here, e.g. 31.5 and 121.25 as the
                // report test expects.
                return new Location(String.valueOf(newest.getLatitude()), String.valueOf(newest.getLongitude()),
                        city, province);
            }
        };

        public static ILibLocationContract getInstance() {
            return INSTANCE;
        }
    }
}
