package com.brasavel.capsule;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Geocoder as on a phone with a geocoding service: every point gets the address "Street at lat,lng". */
@Implements(Geocoder.class)
public class NamingGeocoder {
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        // Locale.US fixes the decimal point whatever the default locale, so tests can predict the
        // text.
        address.setAddressLine(0, String.format(Locale.US, "Street at %.4f,%.4f", latitude, longitude));
        return Collections.singletonList(address);
    }
}
