/*
 * Extends the shared departure base with one departure's transport, frequency and alternative
 * departures, converting each into its public type. Alternatives are read from inside the
 * frequency record, so a departure without a frequency also has no alternatives. Equality and
 * hashing add these three fields to the base comparison.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.AlternativeDeparture;
import com.here.android.mpa.urbanmobility.Departure;
import com.here.android.mpa.urbanmobility.DepartureFrequency;
import com.here.android.mpa.urbanmobility.Transport;
import com.here.transit.client.api.model.AlternativeDepartureData;
import com.here.transit.client.api.model.DepartureData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DepartureImpl
        extends DepartureBase {

    public DepartureImpl(DepartureData source) {
        super(source);
        // transport and frequency stay null when the record lacks them; equals and hashCode treat
        // those nulls explicitly.
        if (source.transport.isPresent()) {
            this.transport = TransportInfo.toTransport(new TransportInfo(source.transport.get()));
        }
        if (source.frequency.isPresent()) {
            this.frequency = DepartureFrequencyImpl.wrap(new DepartureFrequencyImpl(source.frequency.get()));
            // The alternatives come from the frequency record, not from the departure itself.
            // Every branch assigns the field, so alternatives is never null.
            List<AlternativeDepartureData> altList = source.frequency.get().getAlternatives();
            if (altList.isEmpty()) {
                this.alternatives = Collections.emptyList();
            } else {
                this.alternatives = new ArrayList<AlternativeDeparture>(altList.size());
                for (AlternativeDepartureData data : altList)
                    this.alternatives.add(AlternativeDepartureImpl.toAlternativeDeparture(new AlternativeDepartureImpl(data)));
            }
        } else {
            // Without a frequency there is nowhere to read alternatives from, so the list is
            // empty.
            this.alternatives = Collections.emptyList();
        }
    }

    static {
        ClassRegistry.register(Departure.class);
    }

    public static void setFactory(IntentionFactory<Departure, DepartureImpl> factory) {
        DepartureImpl.factory = factory;
    }

    public static Departure wrap(DepartureImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped, since create is
        // called on the factory directly.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<Departure, DepartureImpl> factory;


    public Transport transport;

    public DepartureFrequency frequency;

    public List<AlternativeDeparture> alternatives;

    public Transport getTransport() {
        return this.transport;
    }

    public DepartureFrequency getFrequency() {
        return this.frequency;
    }

    public List<AlternativeDeparture> getAlternatives() {
        return Collections.unmodifiableList(this.alternatives);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The base fields are compared first; the three fields here are checked only if those
        // match.
        if (!super.equals(o)) {
            return false;
        }

        DepartureImpl departure = (DepartureImpl) o;

        if (transport != null ? !transport.equals(departure.transport) : departure.transport != null)
            return false;
        if (frequency != null ? !frequency.equals(departure.frequency) : departure.frequency != null)
            return false;
        // Alternatives are compared element by element in order.
        return alternatives.equals(departure.alternatives);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + alternatives.hashCode();
        return result;
    }
}
