/*
 * Static helpers that turn transit coordinate records into GeoCoordinate objects, compare two
 * coordinates within a tolerance, and scale a distance to hundredths.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.transit.client.api.model.CoordinateData;
import com.here.transit.client.api.model.CoordinateListData;

import java.util.ArrayList;
import java.util.List;

public class CoordinateUtils {

    public static GeoCoordinate toGeoCoordinate(CoordinateData c) {
        return c.altitude.isPresent()
                ? new GeoCoordinate(c.latitude, c.longitude, c.altitude.get())
                : new GeoCoordinate(c.latitude, c.longitude);
    }

    public static boolean isDifferent(GeoCoordinate a, GeoCoordinate b) {
        // Returns true when longitude, latitude or altitude differs by more than 0.000001. For
        // example, latitudes 52.5 and 52.5000005 count as the same.
        return Math.abs(a.getLongitude() - b.getLongitude()) > 0.000001
                || Math.abs(a.getLatitude() - b.getLatitude()) > 0.000001
                || Math.abs(a.getAltitude() - b.getAltitude()) > 0.000001;
    }

    public static List<GeoCoordinate> toGeoCoordinates(CoordinateListData gs) {
        // The list is presized to the source count and keeps the source order.
        List<GeoCoordinate> geos = new ArrayList<GeoCoordinate>(gs.getCoordinates().size());
        for (CoordinateData g : gs.getCoordinates()) {
            geos.add(toGeoCoordinate(g));
        }

        return geos;
    }

    public static Integer toCentiUnits(float dist) {
        // A negative distance yields null. Otherwise the value is multiplied by 100 and truncated
        // toward zero, so 2.257 becomes 225.
        return (dist < 0) ? null : Float.valueOf(dist * 100).intValue();
    }
}
