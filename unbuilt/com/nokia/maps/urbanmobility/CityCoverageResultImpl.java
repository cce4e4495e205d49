/*
 * Extends a city search result with a second city list built from the response's coverage cities.
 * Each coverage city is converted through CityImpl and wrapped as a public City. The superclass
 * constructor fills the inherited search fields, and equals and hashCode add the coverage list on
 * top of the inherited comparison.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.City;
import com.here.android.mpa.urbanmobility.CityCoverageResult;
import com.here.transit.client.api.model.CityCoverageResponse;
import com.here.transit.client.api.model.CityData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityCoverageResultImpl
        extends CitySearchResultImpl {

    public List<City> cities2;

    public CityCoverageResultImpl(CityCoverageResponse coverage) {
        super(coverage);
        List<CityData> cityList = coverage.getCoverageCities();
        // An empty source list maps to the shared immutable empty list, so cities2 is never null.
        if (!cityList.isEmpty()) {
            this.cities2 = new ArrayList<City>(cityList.size());
            for (CityData data : cityList)
                this.cities2.add(CityImpl.wrap(new CityImpl(data)));
        } else {
            this.cities2 = Collections.emptyList();
        }
    }

    public List<City> getCities2() {
        return Collections.unmodifiableList(this.cities2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CityCoverageResultImpl that = (CityCoverageResultImpl) o;
        // super.equals runs first and checks the class and the inherited search fields; only then
        // are the coverage lists compared, element by element in order.
        return super.equals(o) &&
                this.cities2.equals(that.cities2);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.cities2.hashCode();
        return result;
    }

    static {
        ClassRegistry.register(CityCoverageResult.class);
    }

    public static void setCoverageFactory(IntentionFactory<CityCoverageResult, CityCoverageResultImpl> factory) {
        CityCoverageResultImpl.factory2 = factory;
    }

    /**
     * setCoverageFactory must have been called before a non-null impl is passed, because create is
     * called on factory2 directly. A null impl returns null without touching the factory.
     */
    public static CityCoverageResult wrap(CityCoverageResultImpl impl) {
        return impl != null ? factory2.create(impl) : null;
    }

    public static IntentionFactory<CityCoverageResult, CityCoverageResultImpl> factory2;
}
