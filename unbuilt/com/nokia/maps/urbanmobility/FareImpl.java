/*
 * Turns transit API fare data into an object holding a fare's name, currency, price range, type,
 * links, estimate flag and reason, and hands it to the public Fare type through a factory. The
 * constructor copies each field once. It converts the type through a static lookup table and the
 * links through LinkImpl, so the link factory must be installed before fare data with links is
 * converted. All instance fields are final, and equals and hashCode cover all eight of them.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Fare;
import com.here.android.mpa.urbanmobility.FareType;
import com.here.android.mpa.urbanmobility.Link;
import com.here.transit.api.client.MapUtils;
import com.here.transit.api.client.model.FareData;
import com.here.transit.api.client.model.FareTypeData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Public transit fare with its price, currency, type and links.
 */
public class FareImpl {

    public final String name;
    public final String currency;
    public final double price;
    public final double maximumPrice;
    public final FareType fareType;
    public final Collection<Link> links;
    public final Boolean estimated;
    public final String reason;

    /**
     * Pairs each public fare type with its transit data counterpart. Its four entries are filled
     * once in the static block and read in the reverse direction by convertFareType.
     */
    public static final Map<FareType, FareTypeData> fareTypes;

    static {
        fareTypes = new HashMap<FareType, FareTypeData>();
        fareTypes.put(FareType.HOURLY, FareTypeData.HOURLY);
        fareTypes.put(FareType.DAILY, FareTypeData.DAILY);
        fareTypes.put(FareType.RANGE, FareTypeData.RANGE);
        fareTypes.put(FareType.UNRECOGNIZED, FareTypeData.UNRECOGNIZED);
        ClassRegistry.register(Fare.class);
    }

    public FareImpl(final FareData fareData) {
        name = fareData.name;
        currency = fareData.currency;
        price = fareData.price;
        maximumPrice = fareData.maximumPrice;
        fareType = convertFareType(fareData.fareType);
        // Empty data yields a shared immutable empty list. Otherwise each LinkData is wrapped
        // through LinkImpl.linkCreator, which must already be set.
        links = LinkImpl.convertAll(fareData.links());
        estimated = fareData.estimated;
        reason = fareData.reason;
    }

    /**
     * Returns the fare name.
     *
     * @return The fare name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the fare currency code.
     *
     * @return The fare currency code
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the fare amount.
     *
     * @return The fare amount
     */
    public double getPrice() {
        return price;
    }

    /**
     * Returns the maximum fare amount.
     *
     * @return The maximum fare amount
     */
    public double getMaximumPrice() {
        return maximumPrice;
    }

    /**
     * Returns the links of the fare.
     *
     * @return An unmodifiable view of the links
     */
    public Collection<Link> getLinks() {
        // The read-only view stops callers from altering the stored collection through this
        // getter.
        return Collections.unmodifiableCollection(links);
    }

    /**
     * Indicates if the fare is estimated.
     *
     * @return The estimated status.
     */
    public Boolean getEstimated() {
        return estimated;
    }

    /**
     * Returns the fare type.
     *
     * @return The fare type.
     */
    public FareType getFareType() {
        return fareType;
    }

    /**
     * Returns the reason given with the fare.
     *
     * @return The reason.
     */
    public String getReason() {
        return reason;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FareImpl)) {
            return false;
        }

        final FareImpl fare = (FareImpl) o;

        // Double.compare treats two NaN prices as equal and 0.0 and -0.0 as different, which
        // matches the bit-based hash below. name and currency are dereferenced directly, so they
        // must be non-null; the other reference fields tolerate null.
        return
                Double.compare(fare.price, price) == 0 &&
                Double.compare(fare.maximumPrice, maximumPrice) == 0 &&
                name.equals(fare.name) &&
                currency.equals(fare.currency) &&
                (links != null ? links.equals(fare.links) : fare.links == null) &&
                fareType == fare.fareType &&
                (estimated!=null ? estimated.equals(fare.estimated) : fare.estimated == null) &&
                (reason != null ? reason.equals(fare.reason) : fare.reason == null);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = name.hashCode();
        result = 31 * result + currency.hashCode();
        temp = Double.doubleToLongBits(price);
        // Folds the 64-bit pattern into an int by XORing its high and low halves. For example, 1.0
        // has bits 0x3FF0000000000000 and gives 0x3FF00000.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maximumPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (links != null ? links.hashCode() : 0);
        result = 31 * result + (fareType != null ? fareType.hashCode() : 0);
        result = 31 * result + (estimated != null ? estimated.hashCode() : 0);
        result = 31 * result + ((reason!=null)?reason.hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        return String.format(
                "FareImpl{currency='%s', name='%s', price=%s, maximumPrice=%s, links=%s, fareType=%s, estimated=%s, reason='%s'}",
                currency,
                name,
                price,
                maximumPrice,
                links,
                fareType,
                estimated,
                reason
        );
    }

    public static FareType convertFareType(final FareTypeData type) {
        // The table is keyed by FareType, so the data value has to be matched against its values
        // rather than fetched with a direct get.
        return MapUtils.reverseLookup(fareTypes, type);
    }

    public static IntentionFactory<Fare, FareImpl> fareCreator;

    public static void setFareCreator(IntentionFactory<Fare, FareImpl> fareCreator) {
        FareImpl.fareCreator = fareCreator;
    }

    public static Fare toFare(FareImpl fareImpl) {
        // Null passes through as null. Any other value is delegated to fareCreator, which
        // setFareCreator must have installed first.
        return fareImpl != null ? fareCreator.create(fareImpl) : null;
    }


}
