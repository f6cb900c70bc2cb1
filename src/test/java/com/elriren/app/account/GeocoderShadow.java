package com.elriren.app.account;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's Geocoder, for tests that name it in {@code @Config(shadows = ...)}: it knows the places
 * a test gives it. Robolectric's own shadow leaves the name search to the framework, which waits
 * for a location service that is not there.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static final List<Address> places = new ArrayList<>();

    /** Adds a place with one address line at these coordinates. */
    public static void addPlace(String line, double lat, double lng) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        places.add(address);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    /** The places whose address contains the name, ignoring case. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.ENGLISH).contains(name.trim().toLowerCase(Locale.ENGLISH))) {
                found.add(place);
            }
        }
        return found;
    }
}
