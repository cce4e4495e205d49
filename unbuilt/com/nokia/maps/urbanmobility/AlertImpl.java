/*
 * Turns one transit SDK alert record into an internal alert whose nested provider, transports,
 * link and branding are already converted to public API objects through their own Impl classes and
 * static converters. All conversion happens once, in the constructor. The getters hand out
 * read-only views or Date copies, and equals and hashCode work on the converted values. toAlert
 * wraps an instance through the static factory set by setFactory.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Alert;
import com.here.android.mpa.urbanmobility.Branding;
import com.here.android.mpa.urbanmobility.Link;
import com.here.android.mpa.urbanmobility.Provider;
import com.here.android.mpa.urbanmobility.Transport;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AlertImpl {
    public static IntentionFactory<Alert, AlertImpl> factory;

    public String id;
    public Provider provider;
    /**
     * Holds either the shared empty list from Collections.emptyList or an ArrayList built in the
     * constructor.
     */
    public Collection<Transport> transports;
    public String category;
    public Date validFrom;
    public Date validUntil;
    public Link link;
    public Branding branding;

    static {
        ClassRegistry.register(com.here.android.mpa.urbanmobility.Alert.class);
    }

    /**
     * id and category are copied as given, and a provider is built from alert.provider whether or
     * not any other part is present.
     */
    public AlertImpl(com.here.transit.sdk.requests.model.AlertData alert) {
        this.id = alert.id;
        this.provider = ProviderImpl.toProvider(new ProviderImpl(alert.provider));

        List<com.here.transit.sdk.requests.model.TransportData> transports = alert.getTransports();
        // With no transports the shared immutable empty list is used, so nothing is allocated.
        if (transports.isEmpty()) {
            this.transports = Collections.emptyList();
        } else {
            // Sized to the source count; each TransportData is wrapped in a TransportInfo and
            // converted in source order, so three entries give three public Transport objects in
            // the same order.
            this.transports = new ArrayList<Transport>(transports.size());
            for (com.here.transit.sdk.requests.model.TransportData info : transports) {
                this.transports.add(TransportInfo.toTransport(new TransportInfo(info)));
            }
        }

        this.category = alert.category;
        // Missing validity dates stay null.
        this.validFrom = alert.validFrom.orElse(null);
        this.validUntil = alert.validUntil.orElse(null);

        // A missing link or branding becomes null, not an empty object.
        this.link = alert.link.isPresent() ? LinkImpl.toLink(new LinkImpl(alert.link.get())) : null;
        this.branding = alert.branding.isPresent() ? BrandingImpl.toBranding(new BrandingImpl(alert.branding.get())) : null;
    }

    public String getId() {
        return id;
    }

    public Provider getProvider() {
        return provider;
    }

    public Collection<Transport> getTransports() {
        // Returns a read-only view of the stored collection rather than a copy.
        return Collections.unmodifiableCollection(transports);
    }

    public String getCategory() {
        return category;
    }

    public Date getValidFrom() {
        // Returns a new Date, so calling setTime on the result leaves the stored validFrom
        // unchanged.
        return validFrom != null ? new Date(validFrom.getTime()) : null;
    }

    public Date getValidUntil() {
        return validUntil != null ? new Date(validUntil.getTime()) : null;
    }

    public Link getLink() {
        return link;
    }

    public Branding getBranding() {
        return branding;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a strict class comparison, so an instance of a subclass never equals an AlertImpl.
        if (o == null || getClass() != o.getClass()) return false;

        AlertImpl alert = (AlertImpl) o;

        // id, provider, transports and category are compared without null checks, so they must be
        // non-null here; the dates, link and branding may be null on either side.
        return id.equals(alert.id) &&
                provider.equals(alert.provider) &&
                transports.equals(alert.transports) &&
                category.equals(alert.category) &&
                (validFrom != null ? validFrom.equals(alert.validFrom) : alert.validFrom == null) &&
                (validUntil != null ? validUntil.equals(alert.validUntil) : alert.validUntil == null) &&
                (link != null ? link.equals(alert.link) : alert.link == null) &&
                (branding != null ? branding.equals(alert.branding) : alert.branding == null);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals, with 31 as the multiplier and 0 for a
        // null optional field.
        int result = id.hashCode();
        result = 31 * result + provider.hashCode();
        result = 31 * result + transports.hashCode();
        result = 31 * result + category.hashCode();
        result = 31 * result + (validFrom != null ? validFrom.hashCode() : 0);
        result = 31 * result + (validUntil != null ? validUntil.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (branding != null ? branding.hashCode() : 0);
        return result;
    }

    /**
     * Sets intention factory for mapping {@link com.nokia.maps.urbanmobility.AlertImpl} to
     * {@link com.here.android.mpa.urbanmobility.Alert}.
     *
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactory(IntentionFactory<Alert, AlertImpl> factory) {
        AlertImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.AlertImpl} to
     * {@link com.here.android.mpa.urbanmobility.Alert}.
     *
     * @param alert the alert to be converted to the public API alert type
     * @return the converted alert
     */
    public static Alert toAlert(AlertImpl alert) {
        // A null alert gives null without using the factory.
        return alert != null ? factory.create(alert) : null;
    }
}
