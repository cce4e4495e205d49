/*
 * Wraps transit access point data (position, name and address) as an internal value object and
 * converts it to the public AccessPoint through a static Creator installed by setCache. The
 * constructor builds a new GeoCoordinate and replaces a missing name or address with an empty
 * string, so equals and hashCode can call methods on all three fields without null checks.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.AccessPoint;
import com.here.transit.client.api.model.AccessPointData;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

public class AccessPointInfo {

    public GeoCoordinate location;

    public String name;

    public String address;

    public GeoCoordinate getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public AccessPointInfo(AccessPointData cm) {
        location = new GeoCoordinate(cm.position.latitude, cm.position.longitude);
        name = cm.name.orElse("");
        address = cm.address.orElse("");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessPointInfo that = (AccessPointInfo) o;

        return this.location.equals(that.location) &&
                this.name.equals(that.name) &&
                this.address.equals(that.address);
    }

    @Override
    public int hashCode() {
        int result = location.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + address.hashCode();

        return result;
    }

    /**
     * Returns null for null input. Otherwise it delegates to accessPointCache, which must already
     * be installed through setCache or the call throws NullPointerException.
     */
    public static AccessPoint toAccessPoint(AccessPointInfo accessPoint) {
        if (accessPoint != null)
            return accessPointCache.create(accessPoint);

        return null;
    }

    static {
        ClassLoaderUtils.ensureLoaded(AccessPoint.class);
    }

    public static void setCache(Creator<AccessPoint, AccessPointInfo> accessPointCache) {
        AccessPointInfo.accessPointCache = accessPointCache;
    }

    public static Creator<AccessPoint, AccessPointInfo> accessPointCache;
}
