/*
 * Converts a departure board response into four lists of public types: departures, transports,
 * operators and links, each element converted by its own Impl class. Departures and operators pass
 * through a registered factory via wrap. Transports and links use the static toTransport and
 * toLink converters instead. Callers read the board through unmodifiable views, and boards are
 * compared by all four lists.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Departure;
import com.here.android.mpa.urbanmobility.DepartureBoard;
import com.here.android.mpa.urbanmobility.Link;
import com.here.android.mpa.urbanmobility.Operator;
import com.here.android.mpa.urbanmobility.Transport;
import com.here.transit.client.api.model.DepartureBoardResponse;
import com.here.transit.client.api.model.DepartureData;
import com.here.transit.client.api.model.LinkData;
import com.here.transit.client.api.model.OperatorData;
import com.here.transit.client.api.model.TransportData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DepartureBoardImpl {

    public DepartureBoardImpl(DepartureBoardResponse board) {
        List<DepartureData> departureList = board.getDepartures();
        // Each empty source list maps to the shared immutable empty list, so no field is ever null
        // and an empty board allocates no ArrayList. The three blocks below follow the same rule.
        if (departureList.isEmpty()) {
            this.departures = Collections.emptyList();
        } else {
            this.departures = new ArrayList<Departure>(departureList.size());
            for (DepartureData data : departureList)
                this.departures.add(DepartureImpl.wrap(new DepartureImpl(data)));
        }
        Collection<TransportData> transportsData = board.getTransports();
        if (transportsData.isEmpty()) {
            this.transports = Collections.emptyList();
        } else {
            this.transports = new ArrayList<Transport>(transportsData.size());
            for (TransportData data : transportsData)
                this.transports.add(TransportInfo.toTransport(new TransportInfo(data)));
        }
        Collection<OperatorData> operatorsData = board.getOperators();
        if (operatorsData.isEmpty()) {
            this.operators = Collections.emptyList();
        } else {
            this.operators = new ArrayList<Operator>(operatorsData.size());
            for (OperatorData data : operatorsData)
                this.operators.add(OperatorImpl.wrap(new OperatorImpl(data)));
        }
        Collection<LinkData> linksData = board.getLinks();
        if (linksData.isEmpty()) {
            this.links = Collections.emptyList();
        } else {
            this.links = new ArrayList<Link>(linksData.size());
            for (LinkData data : linksData)
                this.links.add(LinkImpl.toLink(new LinkImpl(data)));
        }
    }

    static {
        ClassRegistry.register(DepartureBoard.class);
    }

    public static void setFactory(IntentionFactory<DepartureBoard, DepartureBoardImpl> factory) {
        DepartureBoardImpl.factory = factory;
    }

    public static DepartureBoard wrap(DepartureBoardImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped; a null impl returns
        // null.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<DepartureBoard, DepartureBoardImpl> factory;

    public List<Departure> departures;

    /**
     * Declared as Collection, but the constructor only ever stores an ArrayList or an empty List,
     * so equals below uses List rules and compares in order; the same holds for operators and
     * links.
     */
    public Collection<Transport> transports;

    public Collection<Operator> operators;

    public Collection<Link> links;

    public final List<Departure> getDepartures() {
        // Returns a read-only view that reflects the departures held here; attempts to modify it
        // throw UnsupportedOperationException.
        return Collections.unmodifiableList(this.departures);
    }

    public Collection<Transport> getTransports() {
        return Collections.unmodifiableCollection(this.transports);
    }

    public Collection<Operator> getOperators() {
        return Collections.unmodifiableCollection(this.operators);
    }

    public Collection<Link> getLinks() {
        return Collections.unmodifiableCollection(this.links);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DepartureBoardImpl that = (DepartureBoardImpl) o;

        // Two boards are equal only when all four lists hold equal elements in the same order; for
        // example, a reordered departure list makes them unequal.
        return departures.equals(that.departures)
                && transports.equals(that.transports)
                && operators.equals(that.operators)
                && links.equals(that.links);

    }

    @Override
    public int hashCode() {
        int result;
        // The hashes are combined in the same field order as equals; list hashes depend on element
        // order, which matches that comparison.
        result = departures.hashCode();
        result = 31 * result + transports.hashCode();
        result = 31 * result + operators.hashCode();
        result = 31 * result + links.hashCode();
        return result;
    }
}
