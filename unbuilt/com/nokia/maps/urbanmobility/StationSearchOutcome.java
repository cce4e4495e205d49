/*
 * Turns a raw station-search response into public Station and Transport collections. Each raw
 * station is wrapped in TransitStation and passed through its create, and each transport is
 * wrapped in bb and passed through bb.a. Outcomes compare by value over both collections. create
 * turns an outcome into the public StationSearchResult through the static factory, which
 * setFactory must supply first.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Station;
import com.here.android.mpa.urbanmobility.StationSearchResult;
import com.here.android.mpa.urbanmobility.Transport;
import com.nokia.maps.urbanmobility.bb;
import com.nokia.maps.cn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StationSearchOutcome {
    /**
     * Must be set before create is called with a non-null outcome, or that call throws
     * NullPointerException.
     */
    public static com.nokia.maps.as<StationSearchResult, StationSearchOutcome> factory;
    public List<Station> stations;
    public Collection<Transport> transports;

    public StationSearchOutcome(com.here.a.a.a.a.an response) {
        // When response.a() is true no stations are read, and the field holds the shared empty
        // list.
        if (response.a()) {
            this.stations = Collections.emptyList();
        } else {
            this.stations = new ArrayList();
            Iterator stationIterator = response.iterator();

            while(stationIterator.hasNext()) {
                com.here.a.a.a.a.am station = (com.here.a.a.a.a.am)stationIterator.next();
                // Goes through TransitStation's own factory, so that factory must also be set
                // before this constructor runs.
                this.stations.add(TransitStation.create(new TransitStation(station)));
            }
        }

        Collection entries = response.b();
        if (entries.isEmpty()) {
            this.transports = Collections.emptyList();
        } else {
            this.transports = new ArrayList(entries.size());
            Iterator transportIterator = entries.iterator();

            while(transportIterator.hasNext()) {
                com.here.a.a.a.a.aq transport = (com.here.a.a.a.a.aq)transportIterator.next();
                this.transports.add(bb.a(new bb(transport)));
            }
        }

    }

    public List<Station> getStations() {
        // Read-only views over the stored lists, not copies.
        return Collections.unmodifiableList(this.stations);
    }

    public Collection<Transport> getTransports() {
        return Collections.unmodifiableCollection(this.transports);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return equal;
        } else if (obj != null && StationSearchOutcome.class == obj.getClass()) {
            StationSearchOutcome other = (StationSearchOutcome)obj;
            // List equality is order-sensitive and ignores the list class. For example, an outcome
            // holding Collections.emptyList() equals one holding an empty ArrayList.
            if (!this.stations.equals(other.stations)) {
                equal = false;
            } else if (!this.transports.equals(other.transports)) {
                equal = false;
            }

            return equal;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.stations.hashCode();
        // Combines the same two collections that equals compares, so equal outcomes hash alike.
        result = 31 * result + this.transports.hashCode();
        return result;
    }

    public static void setFactory(com.nokia.maps.as<StationSearchResult, StationSearchOutcome> resultFactory) {
        factory = resultFactory;
    }

    public static StationSearchResult create(StationSearchOutcome outcome) {
        // A null outcome gives null without touching the factory.
        return outcome != null? factory.create(outcome) : null;
    }

    static {
        cn.a(StationSearchResult.class);
    }
}
