/*
 * Converts one transit SDK alternative-departure record into an internal object with a public
 * Transport, a departure time and a public RealTimeInfo. Each of the three may be absent in the
 * source and is then left null. toAlternativeDeparture wraps an instance through the static
 * factory set by setFactory.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.AlternativeDeparture;
import com.here.android.mpa.urbanmobility.RealTimeInfo;
import com.here.android.mpa.urbanmobility.Transport;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.Date;

public class AlternativeDepartureImpl {
    public static IntentionFactory<AlternativeDeparture, AlternativeDepartureImpl> factory;
    /**
     * Null when the source has no transport, because the constructor only assigns it when one is
     * present.
     */
    public Transport transport;
    public Date departureTime;
    public RealTimeInfo realTimeInfo;

    static {
        ClassRegistry.register(com.here.android.mpa.urbanmobility.AlternativeDeparture.class);
    }

    /**
     * Each optional part is converted only when present; the others keep Java's default null.
     */
    public AlternativeDepartureImpl(com.here.transit.sdk.requests.model.AlternativeDepartureData alternative) {
        if (alternative.transport.isPresent()) {
            // Wraps the TransportData in a TransportInfo, then converts it to the public Transport
            // type.
            transport = TransportInfo.toTransport(new TransportInfo(alternative.transport.get()));
        }
        departureTime = alternative.departureTime.orElse(null);
        if (alternative.realTimeInfo.isPresent()) {
            realTimeInfo = RealTimeInfoImpl.toRealTimeInfo(new RealTimeInfoImpl(alternative.realTimeInfo.get()));
        }
    }

    public Transport getTransport() {
        return transport;
    }

    public Date getDepartureTime() {
        // Returns a copy, so changing the result does not change the stored departure time.
        return departureTime != null ? new Date(departureTime.getTime()) : null;
    }

    public RealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Strict class match; subclass instances are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        AlternativeDepartureImpl that = (AlternativeDepartureImpl) o;

        // All three fields are compared null-safely, because the constructor may leave any of them
        // null.
        return (transport != null ? transport.equals(that.transport) : that.transport == null) &&
                (departureTime != null ? departureTime.equals(that.departureTime) : that.departureTime == null) &&
                (realTimeInfo != null ? realTimeInfo.equals(that.realTimeInfo) : that.realTimeInfo == null);
    }

    @Override
    public int hashCode() {
        // Starts from the transport hash, or 0 for null, then folds in the other two fields with
        // 31 as the multiplier.
        int result = transport != null ? transport.hashCode() : 0;
        result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
        result = 31 * result + (realTimeInfo != null ? realTimeInfo.hashCode() : 0);
        return result;
    }

    /**
     * Sets intention factory for mapping {@link com.nokia.maps.urbanmobility.AlternativeDepartureImpl}
     * to {@link com.here.android.mpa.urbanmobility.AlternativeDeparture}.
     *
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactory(IntentionFactory<AlternativeDeparture, AlternativeDepartureImpl> factory) {
        AlternativeDepartureImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.AlternativeDepartureImpl} to
     * {@link com.here.android.mpa.urbanmobility.AlternativeDeparture}.
     *
     * @param impl the alternative departure to be converted to the public API alternative
     *                         departure type
     * @return the converted alternative departure
     */
    public static AlternativeDeparture toAlternativeDeparture(AlternativeDepartureImpl impl) {
        // A null argument gives null; otherwise the factory creates the public object.
        return impl != null ? factory.create(impl) : null;
    }
}
