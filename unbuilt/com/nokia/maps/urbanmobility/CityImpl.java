/*
 * Copies one city record from the transit client model into plain fields. Absent optional values
 * are replaced by defaults, and nested operators, providers and missing-coverage data are
 * converted into their public wrapped types. Getters hand out copies of the dates and read-only
 * views of the collections. equals and hashCode cover every field, so cities built from equal data
 * compare equal. A static block registers the public City type, and wrap turns an impl into a City
 * through a factory that must be set first.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.City;
import com.here.android.mpa.urbanmobility.MissingCoverage;
import com.here.android.mpa.urbanmobility.Operator;
import com.here.android.mpa.urbanmobility.Provider;
import com.here.transit.client.api.model.CityData;
import com.here.transit.client.api.model.OperatorData;
import com.here.transit.client.api.model.ProviderData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CityImpl {

    public CityImpl(CityData source) {
        this.name = source.name;
        this.code = source.code;
        this.startDate = source.startDate;
        this.endDate = source.endDate;
        this.center = CoordinateUtils.toGeoCoordinate(source.location);
        // Absent optional values fall back to defaults: the empty string for text fields and -1
        // (or -1.0) for the numeric ones.
        this.country = source.country.orElse("");
        this.rank = source.rank.orElse(-1);
        this.score = source.score.orElse(-1D);
        this.region = source.region.orElse("");
        this.coverageLevel = source.coverageLevel.orElse(-1);
        this.sortOrder = source.sortOrder.orElse(-1);
        this.weight = source.weight.orElse(-1F);
        this.type = source.type.orElse(-1);
        // Unlike the other optional fields, missingCoverage has no default and stays null when the
        // source has none; equals and hashCode handle that null explicitly.
        this.missingCoverage = source.missingCoverage.isPresent() ? MissingCoverageImpl
                .wrap(new MissingCoverageImpl(source.missingCoverage.get())) : null;
        Collection<OperatorData> operatorsData = source.getOperators();
        // Empty operator and provider collections map to the immutable empty list, so neither
        // field is ever null and no empty ArrayList is allocated.
        if (!operatorsData.isEmpty()) {
            this.operators = new ArrayList<Operator>(operatorsData.size());
            for (OperatorData data : operatorsData)
                this.operators.add(OperatorImpl.wrap(new OperatorImpl(data)));
        } else {
            this.operators = Collections.emptyList();
        }
        Collection<ProviderData> providersData = source.getProviders();
        if (!providersData.isEmpty()) {
            this.providers = new ArrayList<Provider>(providersData.size());
            for (ProviderData data : providersData)
                this.providers.add(ProviderImpl.wrap(new ProviderImpl(data)));
        } else {
            this.providers = Collections.emptyList();
        }
    }

    static {
        ClassRegistry.register(City.class);
    }

    public static void setFactory(IntentionFactory<City, CityImpl> factory) {
        CityImpl.factory = factory;
    }

    /**
     * setFactory must have been called before a non-null impl is wrapped, since create is called
     * on the factory directly; null in gives null out.
     */
    public static City wrap(CityImpl impl) {
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<City, CityImpl> factory;

    public String name;

    public String code;

    public Date startDate;

    public Date endDate;

    public GeoCoordinate center;

    public String country;

    public int rank;

    public double score;

    public String region;

    public int coverageLevel;

    public int sortOrder;

    public float weight;

    public int type;

    public MissingCoverage missingCoverage;

    public List<Operator> operators;

    public List<Provider> providers;

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public Date getStartDate() {
        // A new Date is returned on every call, so a caller that mutates it cannot change the
        // stored start date; getEndDate does the same for the end date.
        return new Date(this.startDate.getTime());
    }

    public Date getEndDate() {
        return new Date(this.endDate.getTime());
    }

    public GeoCoordinate getCenter() {
        return this.center;
    }

    public String getCountry() {
        return this.country;
    }

    public int getRank() {
        return this.rank;
    }

    public double getScore() {
        return this.score;
    }

    public String getRegion() {
        return this.region;
    }

    public int getCoverageLevel() {
        return this.coverageLevel;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public float getWeight() {
        return this.weight;
    }

    public int getType() {
        return this.type;
    }

    public MissingCoverage getMissingCoverage() {
        return this.missingCoverage;
    }

    /**
     * Returns a read-only view that reflects the backing list; any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public Collection<Operator> getOperators() {
        return Collections.unmodifiableCollection(this.operators);
    }

    public Collection<Provider> getProviders() {
        return Collections.unmodifiableCollection(this.providers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CityImpl city = (CityImpl) o;

        if (rank != city.rank)
            return false;
        // Double.compare and Float.compare are used instead of ==. As a result NaN matches NaN
        // while 0.0 and -0.0 count as different, which agrees with the bit-based hashing below.
        if (Double.compare(city.score, score) != 0)
            return false;
        if (sortOrder != city.sortOrder)
            return false;
        if (Float.compare(city.weight, weight) != 0)
            return false;
        if (type != city.type)
            return false;
        if (!name.equals(city.name))
            return false;
        if (!code.equals(city.code))
            return false;
        if (!startDate.equals(city.startDate))
            return false;
        if (!endDate.equals(city.endDate))
            return false;
        if (!center.equals(city.center))
            return false;
        if (!country.equals(city.country))
            return false;
        if (!region.equals(city.region))
            return false;
        if (coverageLevel != city.coverageLevel)
            return false;
        // A null missingCoverage equals only another null; otherwise the wrapped objects decide.
        if (missingCoverage != null ? !missingCoverage.equals(city.missingCoverage) : city.missingCoverage != null)
            return false;
        // Both lists compare element by element in order, so the same operators in a different
        // order make two cities unequal.
        return operators.equals(city.operators) && providers.equals(city.providers);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each field that equals compares is folded in with a multiplier of 31, so equal cities
        // always produce equal hashes.
        result = name.hashCode();
        result = 31 * result + code.hashCode();
        result = 31 * result + startDate.hashCode();
        result = 31 * result + endDate.hashCode();
        result = 31 * result + center.hashCode();
        result = 31 * result + country.hashCode();
        result = 31 * result + rank;
        // The 64-bit pattern of score is folded to 32 bits by XORing its high half into its low
        // half, the same folding that Double.hashCode uses.
        temp = Double.doubleToLongBits(score);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + region.hashCode();
        result = 31 * result + coverageLevel;
        result = 31 * result + sortOrder;
        // the int bits are widened to long before mixing, so negative values set the upper half
        long weightBits = Float.floatToIntBits(weight);
        result = 31 * result + (int) (weightBits ^ (weightBits >>> 32));
        result = 31 * result + type;
        result = 31 * result + (missingCoverage != null ? missingCoverage.hashCode() : 0);
        result = 31 * result + operators.hashCode();
        result = 31 * result + providers.hashCode();
        return result;
    }
}
