/*
 * Builds an intermediate stop of a transit route from API stop data, wrapping its station id and
 * any real-time info in the public types and turning absent times into null. The fields are public
 * and mutable, but the time getters hand out copies, so a caller's changes do not reach the stored
 * dates. The public IntermediateStop is produced from an instance by stopCreator, which is
 * installed through setStopFactories.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.IntermediateStop;
import com.here.android.mpa.urbanmobility.RealTimeInfo;
import com.here.android.mpa.urbanmobility.Station;
import com.here.transit.api.client.model.StopData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionCache;
import com.nokia.maps.IntentionFactory;

import java.util.Date;

/**
 * Representation of an intermediate stop with its station, times and real-time information.
 */
public class IntermediateStopImpl {

    public Station station;
    public Date arrivalTime;
    public Date departureTime;
    public RealTimeInfo realTimeInfo;

    static {
        ClassRegistry.register(IntermediateStop.class);
    }

    public IntermediateStopImpl(final StopData stopData) {
        // The station is built from the id alone and must be non-null, because equals and hashCode
        // dereference it.
        station = com.nokia.maps.urbanmobility.TransitStation.create(new TransitStation(stopData.stationId));
        arrivalTime = stopData.arrivalTime.orElse(null);
        departureTime = stopData.departureTime.orElse(null);
        // Real-time info is wrapped only when present and left null otherwise, which equals and
        // hashCode allow.
        realTimeInfo = stopData.realTimeInfo.isPresent() ? RealTimeInfoImpl.create(new RealTimeInfoImpl(stopData.realTimeInfo.get())) : null;
    }

    /**
     * Returns station reference.
     *
     * @return The station reference
     */
    public Station getStation() {
        return station;
    }

    /**
     * Returns arrival time.
     *
     * @return The arrival time
     */
    public Date getArrivalTime() {
        // Returns a fresh Date so the stored value stays unchanged if the caller modifies the
        // result.
        return arrivalTime!=null ? new Date(arrivalTime.getTime()) : null;
    }

    /**
     * Returns departure time.
     *
     * @return The departure time
     */
    public Date getDepartureTime() {
        return departureTime != null ? new Date(departureTime.getTime()) : null;
    }

    /**
     * Returns the real-time information.
     *
     * @return The real-time information
     */
    public RealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared exactly, a subclass instance is never equal to a plain
        // IntermediateStopImpl.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final IntermediateStopImpl that = (IntermediateStopImpl) o;

        return station.equals(that.station) &&
               (arrivalTime != null ? arrivalTime.equals(that.arrivalTime) : that.arrivalTime == null) &&
               (departureTime != null ? departureTime.equals(that.departureTime) : that.departureTime == null) &&
               (realTimeInfo != null ? realTimeInfo.equals(that.realTimeInfo) : that.realTimeInfo == null);
    }

    @Override
    public int hashCode() {
        int result;
        result = station.hashCode();
        result = 31 * result + (arrivalTime != null ? arrivalTime.hashCode() : 0);
        result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
        result = 31 * result + (realTimeInfo != null ? realTimeInfo.hashCode() : 0);
        return result;
    }

    public static IntentionCache<IntermediateStop, IntermediateStopImpl> stopFactory;

    public static IntentionFactory<IntermediateStop, IntermediateStopImpl> stopCreator;

    public static void setStopFactories(IntentionCache<IntermediateStop, IntermediateStopImpl> stopFactory, IntentionFactory<IntermediateStop, IntermediateStopImpl> stopCreator) {
        IntermediateStopImpl.stopFactory = stopFactory;
        IntermediateStopImpl.stopCreator = stopCreator;
    }


    /**
     * Null maps to null. Any other value needs stopCreator set first, or a NullPointerException
     * follows.
     */
    public static IntermediateStop toStop(IntermediateStopImpl stopImpl) {
        return stopImpl != null ? stopCreator.create(stopImpl) : null;
    }
}
