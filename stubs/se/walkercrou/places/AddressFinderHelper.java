/*
 * Stand-in for Google's geocoding web service, which no served package holds and which cannot be
 * reached offline: it finds no place, so the callers show their warning.
 */
package se.walkercrou.places;

import com.google.maps.model.LatLng;

public class AddressFinderHelper {

    private AddressFinderHelper() {
    }

    /** The coordinates of the restaurant's address: null, since geocoding can't be done offline. */
    public static LatLng localizationAddressResto(String address) {
        return null;
    }
}
