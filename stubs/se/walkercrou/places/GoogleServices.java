/*
 * Stand-in for the Google Directions and Distance Matrix web services, which no served package holds and
 * which cannot be reached offline: the route is the straight line between the two points, and the
 * travel time is that distance at a town speed of 25 km/h.
 */
package se.walkercrou.places;

import com.telvozo.pos.ticket.Point;
import java.util.ArrayList;
import java.util.List;

public class GoogleServices {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double SPEED_KM_H = 25.0;
    private static final int STEPS = 10;

    /** The travel time from the first point to the second, as "12 min" (or "1 h 05 min"), or "error". */
    public String duration(double latFrom, double lonFrom, double latTo, double lonTo) {
        double km = distanceKm(latFrom, lonFrom, latTo, lonTo);
        if (Double.isNaN(km) || Double.isInfinite(km)) {
            return "error";
        }
        long minutes = Math.max(1, Math.round(km / SPEED_KM_H * 60.0));
        return minutes < 60 ? minutes + " min" : String.format("%d h %02d min", minutes / 60, minutes % 60);
    }

    /**
     * The route's points from the destination (first) back to the source (last), along the straight line;
     * null when a coordinate is not a number.
     */
    public List<Point> getDirectionLatLon(double latFrom, double lonFrom, double latTo, double lonTo) {
        if (Double.isNaN(distanceKm(latFrom, lonFrom, latTo, lonTo))) {
            return null;
        }
        List<Point> points = new ArrayList<>();
        for (int i = 0; i <= STEPS; i++) {
            double t = (double) i / STEPS;
            points.add(new Point(latTo + (latFrom - latTo) * t, lonTo + (lonFrom - lonTo) * t));
        }
        return points;
    }

    /** The great-circle distance (haversine). */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
