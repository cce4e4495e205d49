/*
 * Wraps one of three station request kinds for the base class a, always with the constant 47. A
 * non-empty name gives a p_2 request, a location alone gives o_2, and a set of ids gives r_2. The
 * setters change the request only when castRequest shows it has the matching type, and otherwise
 * do nothing. b() and parseResponse call one of three n_2 methods with true and then false, chosen
 * by request kind. parseResponse turns the raw response into a StationSearchResult through
 * StationSearchOutcome.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.android.mpa.urbanmobility.StationSearchRequest;
import com.here.android.mpa.urbanmobility.StationSearchResult;
import com.nokia.maps.urbanmobility.a;
import com.nokia.maps.cn;

import java.util.Set;

public class StationSearchTask extends a {
    public static com.nokia.maps.as<StationSearchRequest, StationSearchTask> factory;

    public StationSearchTask(String clientId, String clientCode, String locale, GeoCoordinate center, String name, RequestManager.ResponseListener<StationSearchResult> listener) {
        // A null or empty name selects the location-only request; for example, name "" builds o_2.
        // center must be non-null either way, because its coordinates are read.
        super(47, name != null && !name.isEmpty()? new com.here.a.a.a.p_2(clientId, clientCode, locale, new com.here.a.a.a.a.p_2(center.getLatitude(), center.getLongitude()), name) : new com.here.a.a.a.o_2(clientId, clientCode, locale, new com.here.a.a.a.a.p_2(center.getLatitude(), center.getLongitude())), listener);
    }

    public StationSearchTask(String clientId, String clientCode, String locale, Set<String> ids, RequestManager.ResponseListener<StationSearchResult> listener) {
        super(47, new com.here.a.a.a.r_2(clientId, clientCode, locale, ids), listener);
    }

    public void setLimit(int limit) {
        // Does nothing unless the request is a q_2 or a subclass of it.
        com.here.a.a.a.a.ad request = this.castRequest(com.here.a.a.a.q_2.class);
        if (request.c()) {
            ((com.here.a.a.a.q_2)request.b()).a(limit);
        }

    }

    @Override
    public void a(int value) {
        // Same type guard as setLimit, but sets the value through q_2's b(int).
        com.here.a.a.a.a.ad request = this.castRequest(com.here.a.a.a.q_2.class);
        if (request.c()) {
            ((com.here.a.a.a.q_2)request.b()).b(value);
        }

    }

    public void setNameMatchingMethod(StationSearchRequest.NameMatchingMethod method) {
        // Only requests of type p_2 accept a matching method.
        com.here.a.a.a.a.ad request = this.castRequest(com.here.a.a.a.p_2.class);
        if (request.c()) {
            ((com.here.a.a.a.p_2)request.b()).a(convertMatchingMethod(method));
        }

    }

    /**
     * FUZZY and STRICT map to the same-named values. null gives null, and any other non-null value
     * throws RuntimeException.
     */
    public static com.here.a.a.a.p_2.a convertMatchingMethod(StationSearchRequest.NameMatchingMethod method) {
        if (StationSearchRequest.NameMatchingMethod.FUZZY == method) {
            return com.here.a.a.a.p_2.a.FUZZY;
        }
        if (StationSearchRequest.NameMatchingMethod.STRICT == method) {
            return com.here.a.a.a.p_2.a.STRICT;
        }
        if (method != null) {
            throw new RuntimeException("Unknown value for Station NameMatchingMethod: " + method);
        }
        return null;
    }

    @Override
    public void b() {
        // Passes true to the n_2 method that parseResponse later calls with false.
        this.markNetworkUsage(true);
    }

    @Override
    public com.here.a.a.a.n_2<com.here.a.a.a.a.an, com.here.a.a.a.k_2> a() {
        return com.here.a.a.a.n_2.c();
    }

    public StationSearchResult parseResponse(com.here.a.a.a.a.an response) {
        // Called before the result is built, so the true set by b() is reset even if building the
        // result then throws.
        this.markNetworkUsage(false);
        return StationSearchOutcome.create(new StationSearchOutcome(response));
    }

    @Override
    public Object b(Object response) {
        return this.parseResponse((com.here.a.a.a.a.an)response);
    }

    private void markNetworkUsage(boolean inProgress) {
        com.here.a.a.a.k_2 request = this.a_5;
        // p_2 is tested before o_2. Any request of neither type, such as the r_2 id lookup, takes
        // the last branch.
        if (request instanceof com.here.a.a.a.p_2) {
            com.nokia.maps.n_2.a().j(inProgress);
        } else if (request instanceof com.here.a.a.a.o_2) {
            com.nokia.maps.n_2.a().l(inProgress);
        } else {
            com.nokia.maps.n_2.a().k(inProgress);
        }

    }

    private <T extends com.here.a.a.a.k_2> com.here.a.a.a.a.ad<T> castRequest(Class<T> type) {
        // isAssignableFrom lets subclasses match too. A non-matching request is passed to ad.b as
        // null, and callers check c() before calling b().
        return com.here.a.a.a.a.ad.b(type.isAssignableFrom(this.a_5.getClass())? type.cast(this.a_5) : null);
    }

    public static StationSearchRequest create(StationSearchTask task) {
        // A null task gives null. Otherwise the factory set by setFactory must be present.
        return task != null? factory.create(task) : null;
    }

    public static void setFactory(com.nokia.maps.as<StationSearchRequest, StationSearchTask> requestFactory) {
        factory = requestFactory;
    }

    static {
        cn.a(StationSearchRequest.class);
    }
}
