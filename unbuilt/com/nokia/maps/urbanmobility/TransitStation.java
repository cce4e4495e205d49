/*
 * Extends ai, whose constructor receives the raw station's b, with the station id and operational
 * flag from the raw am station. equals adds these two fields to ai's equality, and hashCode mixes
 * them in after super.hashCode(). create turns a TransitStation into the public Station through
 * the static factory that setFactory installs.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Station;
import com.nokia.maps.urbanmobility.ai;
import com.nokia.maps.cn;

public class TransitStation extends ai {
    public static com.nokia.maps.as<Station, TransitStation> factory;
    public String stationId;
    public boolean operational;

    public TransitStation(com.here.a.a.a.a.am station) {
        super(station.b);
        this.stationId = station.d.c("");
        this.operational = station.c;
    }

    /**
     * A null station gives null. Otherwise the factory must have been set.
     */
    public static Station create(TransitStation station) {
        return station != null? factory.create(station) : null;
    }

    public static void setFactory(com.nokia.maps.as<Station, TransitStation> stationFactory) {
        factory = stationFactory;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return equal;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            // ai's fields are checked first, and then id and flag, matching the order used in
            // hashCode.
            if (!super.equals(obj)) {
                return false;
            } else {
                TransitStation other = (TransitStation)obj;
                if (!this.stationId.equals(other.stationId)) {
                    equal = false;
                } else if (this.operational != other.operational) {
                    equal = false;
                }

                return equal;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.stationId.hashCode();
        // The flag adds 1 when operational and 0 otherwise, after scaling the running value by 31.
        result = 31 * result + (this.operational? 1 : 0);
        return result;
    }

    public String getStationId() {
        return this.stationId;
    }

    public boolean isOperational() {
        return this.operational;
    }

    static {
        cn.a(Station.class);
    }
}
