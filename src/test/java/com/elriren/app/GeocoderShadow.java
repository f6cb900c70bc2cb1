package com.elriren.app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's Geocoder for every test (robolectric.properties names it): it finds the places a test
 * gives it by name, and answers the addresses a test gives it near a point. Robolectric's own
 * shadow leaves the name search to the framework, which waits for a location service that is not
 * there.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static final List<Address> places = new ArrayList<>();
    private static final Map<String, List<Address>> near = new HashMap<>();

    /** Adds a place with one address line at these coordinates, for the name search. */
    public static void addPlace(String line, double lat, double lng) {
        places.add(address(line, lat, lng));
    }

    /** The addresses the Geocoder answers near that point. */
    public static void near(double lat, double lng, Address... found) {
        near.put(key(lat, lng), Arrays.asList(found));
    }

    /** An address of one line, with its position when lat and lng are not null. */
    public static Address address(String line, Double lat, Double lng) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        if (lat != null) {
            address.setLatitude(lat);
        }
        if (lng != null) {
            address.setLongitude(lng);
        }
        return address;
    }

    /** Forgets the places and addresses (each test starts without them: JobTest). */
    public static void reset() {
        places.clear();
        near.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = near.getOrDefault(key(latitude, longitude), new ArrayList<>());
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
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

    /** Points match to about 10 m (the app keeps the device's position as floats). */
    private static String key(double lat, double lng) {
        return String.format(Locale.ROOT, "%.4f,%.4f", lat, lng);
    }
}
