/*
 * Stand-in for Google's geocoding web service, which no served package holds and which cannot be
 * reached offline: a small gazetteer over a local list of `address=lat,lon` lines, read from the file named
 * by the system property `standin.places.file`, else `standin-places.properties` in the user's home.
 * An address matches whatever its case and spaces; one not listed is not found, so the callers show their warning.
 */
package se.walkercrou.places;

import com.google.maps.model.LatLng;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AddressFinderHelper {

    private AddressFinderHelper() {
    }

    /** The coordinates of the address listed in the places file, or null when it is not listed (or no file). */
    public static LatLng localizationAddressResto(String address) {
        File file = new File(System.getProperty("standin.places.file",
                new File(System.getProperty("user.home"), "standin-places.properties").getPath()));
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                int eq = line.lastIndexOf('=');
                if (eq > 0 && key(line.substring(0, eq)).equals(key(address))) {
                    String[] latLon = line.substring(eq + 1).split(",");
                    return new LatLng(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
                }
            }
        } catch (IOException ex) { // no places file: no place known
        }
        return null;
    }

    /** The address without its spaces, in lower case. */
    private static String key(String address) {
        return address.replaceAll("\\s", "").toLowerCase();
    }
}
