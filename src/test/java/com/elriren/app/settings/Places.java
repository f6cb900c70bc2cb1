package com.elriren.app.settings;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's geocoder as a test sets it: the addresses it knows near a position and by name.
 * (Robolectric's own answers one list, set on a Geocoder the app makes itself, to any query.)
 */
@Implements(Geocoder.class)
public class Places {
    private static final Map<String, List<Address>> near = new HashMap<>();
    private static final Map<String, List<Address>> named = new HashMap<>();

    public static void near(double lat, double lng, Address... found) {
        near.put(key(lat, lng), java.util.Arrays.asList(found));
    }

    public static void named(String name, Address... found) {
        named.put(name, java.util.Arrays.asList(found));
    }

    /** An address of one line, with its position when lat and lng are not null. */
    public static Address address(String line, Double lat, Double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, line);
        if (lat != null) a.setLatitude(lat);
        if (lng != null) a.setLongitude(lng);
        return a;
    }

    @Resetter
    public static void clear() {
        near.clear();
        named.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        return first(near.get(key(lat, lng)), max);
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLng,
            double upperRightLat, double upperRightLng, Geocoder.GeocodeListener listener) {
        listener.onGeocode(first(named.get(name), max));
    }

    /** Positions match to about 10 m (the app keeps the device's as floats). */
    private static String key(double lat, double lng) {
        return String.format(Locale.ROOT, "%.4f,%.4f", lat, lng);
    }

    private static List<Address> first(List<Address> found, int max) {
        return found == null ? new ArrayList<>() : new ArrayList<>(found.subList(0, Math.min(max, found.size())));
    }
}
