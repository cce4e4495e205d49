/*
 * Copies an explored coverage response: three int limits (maximum stops, duration and distance)
 * plus the reached stations and transports, converted into public Station and Transport objects.
 * Getters return read-only views, and equals and hashCode cover all five fields. A static block
 * registers ExploredCoverage, and wrap converts an instance through a factory that must be set
 * first.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.ExploredCoverage;
import com.here.android.mpa.urbanmobility.Station;
import com.here.android.mpa.urbanmobility.Transport;
import com.here.transit.client.api.model.ExploredCoverageResponse;
import com.here.transit.client.api.model.StationData;
import com.here.transit.client.api.model.TransportData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExploredCoverageImpl {

    public ExploredCoverageImpl(ExploredCoverageResponse source) {
        this.maxStops = source.maxStops;
        this.maxDuration = source.maxDuration;
        this.maxDistance = source.maxDistance;
        Collection<StationData> stationsData = source.getStations();
        // Stations are built through TransitStation.create. The two blocks below test emptiness in
        // opposite order but act the same way: an empty input maps to the immutable empty list, so
        // neither field is ever null.
        if (!stationsData.isEmpty()) {
            this.stations = new ArrayList<Station>(stationsData.size());
            for (StationData data : stationsData)
                this.stations.add(TransitStation.create(new TransitStation(data)));
        } else {
            this.stations = Collections.emptyList();
        }
        Collection<TransportData> transportsData = source.getTransports();
        if (transportsData.isEmpty()) {
            this.transports = Collections.emptyList();
        } else {
            this.transports = new ArrayList<Transport>(transportsData.size());
            for (TransportData data : transportsData)
                this.transports.add(TransportInfo.toTransport(new TransportInfo(data)));
        }
    }

    static {
        ClassRegistry.register(ExploredCoverage.class);
    }

    public static void setFactory(IntentionFactory<ExploredCoverage, ExploredCoverageImpl> factory) {
        ExploredCoverageImpl.factory = factory;
    }

    public static ExploredCoverage wrap(ExploredCoverageImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped; a null impl returns
        // null.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<ExploredCoverage, ExploredCoverageImpl> factory;

    public int maxStops;

    public int maxDuration;

    public int maxDistance;

    public List<Station> stations;

    /**
     * Declared as Collection, but the field only ever holds a List here, so equals compares the
     * transports in order.
     */
    public Collection<Transport> transports;

    public int getMaxStops() {
        return this.maxStops;
    }

    public int getMaxDuration() {
        return this.maxDuration;
    }

    public int getMaxDistance() {
        return this.maxDistance;
    }

    public Collection<Station> getStations() {
        // Returns a read-only view that reflects the backing list; getTransports does the same for
        // transports.
        return Collections.unmodifiableCollection(this.stations);
    }

    public Collection<Transport> getTransports() {
        return Collections.unmodifiableCollection(this.transports);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExploredCoverageImpl that = (ExploredCoverageImpl) o;

        // The cheap int limits are compared before the two lists.
        if (maxStops != that.maxStops)
            return false;
        if (maxDuration != that.maxDuration)
            return false;
        if (maxDistance != that.maxDistance)
            return false;
        if (!stations.equals(that.stations))
            return false;
        return transports.equals(that.transports);

    }

    @Override
    public int hashCode() {
        int result;
        // Example: with maxStops 2, maxDuration 30 and maxDistance 0, the result runs 2, then
        // 31*2+30=92, then 31*92+0=2852, before the station and transport hashes are mixed in.
        result = maxStops;
        result = 31 * result + maxDuration;
        result = 31 * result + maxDistance;
        result = 31 * result + stations.hashCode();
        result = 31 * result + transports.hashCode();
        return result;
    }
}
