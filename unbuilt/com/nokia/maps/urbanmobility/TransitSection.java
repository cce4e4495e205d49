/*
 * Builds a route-section value object from a raw ak section. It copies the name, arrival,
 * departure, shape, fares, transport type, intermediate stops, distance, duration, accessibility,
 * maneuvers, links and alerts. Most parts are wrapped in their own class and passed to that
 * class's static a(...). Empty sources become Collections.emptyList(), and getters return
 * read-only views. equals and hashCode both cover all thirteen fields. create turns a section into
 * the public RouteSection through the factory that setFactories installs.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.Alert;
import com.here.android.mpa.urbanmobility.Arrival;
import com.here.android.mpa.urbanmobility.Departure;
import com.here.android.mpa.urbanmobility.Fare;
import com.here.android.mpa.urbanmobility.IntermediateStop;
import com.here.android.mpa.urbanmobility.Link;
import com.here.android.mpa.urbanmobility.Maneuver;
import com.here.android.mpa.urbanmobility.RouteSection;
import com.here.android.mpa.urbanmobility.TransportType;
import com.nokia.maps.urbanmobility.ao;
import com.nokia.maps.urbanmobility.bc;
import com.nokia.maps.urbanmobility.f_2;
import com.nokia.maps.urbanmobility.s;
import com.nokia.maps.urbanmobility.u;
import com.nokia.maps.urbanmobility.x;
import com.nokia.maps.urbanmobility.y;
import com.nokia.maps.urbanmobility.z;
import com.nokia.maps.cn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TransitSection {
    public static com.nokia.maps.as<RouteSection, TransitSection> factory;
    /**
     * Assigned only through setFactories.
     */
    public static com.nokia.maps.m_2<RouteSection, TransitSection> cache;
    public String name;
    public Arrival arrival;
    public Departure departure;
    public List<GeoCoordinate> shape;
    public Collection<Fare> fares;
    public TransportType transportType;
    public List<IntermediateStop> intermediateStops;
    public int distance;
    public long duration;
    public boolean accessible;
    public List<Maneuver> maneuvers;
    public Collection<Link> links;
    public Collection<Alert> alerts;

    public TransitSection(com.here.a.a.a.a.ak section) {
        this.name = section.b.c("");
        this.arrival = ao.a(new ao(section.e));
        this.departure = s.a(new s(section.d));
        List items;
        Iterator iterator;
        // The shape is built only when section.f.c() is true; otherwise it is the shared empty
        // list. Each point's a and b become latitude and longitude, in that order.
        if (section.f.c()) {
            items = section.f.b().a();
            this.shape = new ArrayList(items.size());
            iterator = items.iterator();

            while(iterator.hasNext()) {
                com.here.a.a.a.a.p_2 point = (com.here.a.a.a.a.p_2)iterator.next();
                this.shape.add(new GeoCoordinate(point.a, point.b));
            }
        } else {
            this.shape = Collections.emptyList();
        }

        // items is reused from the shape step to hold the raw fares.
        items = section.e();
        if (items.isEmpty()) {
            this.fares = Collections.emptyList();
        } else {
            this.fares = new ArrayList(items.size());
            iterator = items.iterator();

            while(iterator.hasNext()) {
                com.here.a.a.a.a.n_2 fare = (com.here.a.a.a.a.n_2)iterator.next();
                this.fares.add(u.a(new u(fare)));
            }
        }

        // Falls back to TransportType.UNKNOWN when section.c.c() is false, instead of calling
        // bc.a.
        this.transportType = section.c.c()? bc.a(section.c.b()) : TransportType.UNKNOWN;
        List entries = section.a();
        if (entries.isEmpty()) {
            this.intermediateStops = Collections.emptyList();
        } else {
            this.intermediateStops = new ArrayList(entries.size());
            Iterator entryIterator = entries.iterator();

            while(entryIterator.hasNext()) {
                com.here.a.a.a.a.t stop = (com.here.a.a.a.a.t)entryIterator.next();
                this.intermediateStops.add(x.a(new x(stop)));
            }
        }

        // distance and duration are copied as given, with no unit conversion.
        this.distance = section.g;
        this.duration = section.h;
        this.accessible = section.a_4.c();
        entries = section.b();
        if (entries.isEmpty()) {
            this.maneuvers = Collections.emptyList();
        } else {
            this.maneuvers = new ArrayList(entries.size());
            iterator = entries.iterator();

            while(iterator.hasNext()) {
                com.here.a.a.a.a.v maneuver = (com.here.a.a.a.a.v)iterator.next();
                this.maneuvers.add(z.a(new z(maneuver)));
            }
        }

        // Links are converted as a whole by y.a rather than entry by entry, so the empty-list
        // handling used for the other collections is not applied here.
        this.links = y.a(section.c());
        Collection alertEntries = section.d();
        if (alertEntries.isEmpty()) {
            this.alerts = Collections.emptyList();
        } else {
            this.alerts = new ArrayList(alertEntries.size());
            Iterator alertIterator = alertEntries.iterator();

            while(alertIterator.hasNext()) {
                com.here.a.a.a.a.d alert = (com.here.a.a.a.a.d)alertIterator.next();
                this.alerts.add(f_2.a(new f_2(alert)));
            }
        }

    }

    public String getName() {
        return this.name;
    }

    public Arrival getArrival() {
        return this.arrival;
    }

    public Departure getDeparture() {
        return this.departure;
    }

    public List<GeoCoordinate> getShape() {
        // Read-only view over the stored list, not a copy; the same holds for the other collection
        // getters.
        return Collections.unmodifiableList(this.shape);
    }

    public Collection<Fare> getFares() {
        return Collections.unmodifiableCollection(this.fares);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && TransitSection.class == obj.getClass()) {
            TransitSection other = (TransitSection)obj;
            // Each comparison short-circuits to false at the first mismatch. transportType is
            // compared by identity like the primitives, while every other object field must be
            // non-null here, because equals is called on it.
            return this.distance != other.distance? false : (!this.name.equals(other.name)? false : (this.accessible != other.accessible? false : (this.duration != other.duration? false : (!this.arrival.equals(other.arrival)? false : (!this.departure.equals(other.departure)? false : (!this.shape.equals(other.shape)? false : (!this.fares.equals(other.fares)? false : (this.transportType != other.transportType? false : (!this.intermediateStops.equals(other.intermediateStops)? false : (!this.maneuvers.equals(other.maneuvers)? false : (!this.links.equals(other.links)? false : this.alerts.equals(other.alerts))))))))))));
        } else {
            return false;
        }
    }

    public TransportType getTransportType() {
        return this.transportType;
    }

    public List<IntermediateStop> getIntermediateStops() {
        return Collections.unmodifiableList(this.intermediateStops);
    }

    public int getDistance() {
        return this.distance;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.arrival.hashCode();
        result = 31 * result + this.departure.hashCode();
        result = 31 * result + this.shape.hashCode();
        result = 31 * result + this.fares.hashCode();
        // A null transportType hashes as 0.
        result = 31 * result + (this.transportType != null? this.transportType.hashCode() : 0);
        result = 31 * result + this.intermediateStops.hashCode();
        result = 31 * result + this.distance;
        // Folds the long into an int the way Long.hashCode does; for example, duration 0x100000002
        // gives 1 ^ 2 = 3.
        result = 31 * result + (int)(this.duration ^ this.duration >>> 32);
        result = 31 * result + (this.accessible? 1 : 0);
        result = 31 * result + this.maneuvers.hashCode();
        result = 31 * result + this.links.hashCode();
        result = 31 * result + this.alerts.hashCode();
        return result;
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean isAccessible() {
        return this.accessible;
    }

    public List<Maneuver> getManeuvers() {
        return Collections.unmodifiableList(this.maneuvers);
    }

    public Collection<Link> getLinks() {
        return Collections.unmodifiableCollection(this.links);
    }

    public Collection<Alert> getAlerts() {
        return Collections.unmodifiableCollection(this.alerts);
    }

    /**
     * Must be called before create is used with a non-null section.
     */
    public static void setFactories(com.nokia.maps.m_2<RouteSection, TransitSection> sectionCache, com.nokia.maps.as<RouteSection, TransitSection> sectionFactory) {
        cache = sectionCache;
        factory = sectionFactory;
    }

    public static RouteSection create(TransitSection section) {
        // A null section gives null without touching the factory.
        return section != null ? factory.create(section) : null;
    }

    static {
        cn.a(RouteSection.class);
    }
}
