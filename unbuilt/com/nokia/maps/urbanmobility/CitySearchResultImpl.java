/*
 * Holds one page of city search results: the response date, the total count, the offset and the
 * page size, plus the cities converted into wrapped City objects. It is also the superclass of the
 * coverage result, whose equals and hashCode build on the ones here. Getters return a fresh Date
 * and a read-only list view.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.City;
import com.here.android.mpa.urbanmobility.CitySearchResult;
import com.here.transit.client.api.model.CityData;
import com.here.transit.client.api.model.CitySearchResponse;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CitySearchResultImpl {

    public CitySearchResultImpl(CitySearchResponse discovery) {
        this.date = discovery.date;
        this.totalResults = discovery.totalResults;
        this.offset = discovery.offset;
        this.pageSize = discovery.pageSize;
        List<CityData> cityList = discovery.getCities();
        // An empty source list maps to the shared immutable empty list, so cities is never null.
        if (!cityList.isEmpty()) {
            this.cities = new ArrayList<City>(cityList.size());
            for (CityData data : cityList)
                this.cities.add(CityImpl.wrap(new CityImpl(data)));
        } else {
            this.cities = Collections.emptyList();
        }
    }

    static {
        ClassRegistry.register(CitySearchResult.class);
    }

    public static void setFactory(IntentionFactory<CitySearchResult, CitySearchResultImpl> factory) {
        CitySearchResultImpl.factory = factory;
    }

    public static CitySearchResult wrap(CitySearchResultImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped, because create is
        // called on the factory directly.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<CitySearchResult, CitySearchResultImpl> factory;

    public Date date;

    public int totalResults;

    public int offset;

    public int pageSize;

    public List<City> cities;

    public Date getDate() {
        // A new Date is built on every call, so callers cannot change the stored date through the
        // returned object.
        return new Date(this.date.getTime());
    }

    public int getTotalResults() {
        return this.totalResults;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public List<City> getCities() {
        // Returns a read-only view that reflects the backing list; attempts to modify it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(this.cities);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The classes are compared with getClass rather than instanceof, so a
        // CityCoverageResultImpl never equals a plain CitySearchResultImpl even when their shared
        // fields match. This keeps equals symmetric with the subclass override.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CitySearchResultImpl that = (CitySearchResultImpl) o;

        if (totalResults != that.totalResults)
            return false;
        if (offset != that.offset)
            return false;
        if (pageSize != that.pageSize)
            return false;
        if (!date.equals(that.date))
            return false;
        // Cities are compared element by element in order.
        return cities.equals(that.cities);
    }

    @Override
    public int hashCode() {
        int result;
        result = date.hashCode();
        result = 31 * result + totalResults;
        result = 31 * result + offset;
        result = 31 * result + pageSize;
        result = 31 * result + cities.hashCode();
        return result;
    }
}
