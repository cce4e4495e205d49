/*
 * Converts a tariff record's fares into public Fare objects, each built through FareInfo, and
 * exposes them as a read-only collection. Instances convert to the public Tariff through a static
 * Creator installed by setTariffCache. Equality and hashing rest only on the fare list.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.Fare;
import com.here.android.mpa.urbanmobility.Tariff;
import com.here.transit.client.api.model.FareData;
import com.here.transit.client.api.model.TariffData;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TariffFares {

    static {
        ClassLoaderUtils.ensureLoaded(Tariff.class);
    }

    public Collection<Fare> getFares() {
        // Returns a read-only view of the live list, so callers cannot change it but do see later
        // changes to fares.
        return Collections.unmodifiableCollection(fares);
    }

    public List<Fare> fares;

    public TariffFares(TariffData tariffData) {
        Collection<FareData> fs = tariffData.getFares();
        // An empty source gets the shared immutable empty list instead of a new allocation.
        if (fs.isEmpty()) {
            fares = Collections.emptyList();
        } else {
            fares = new ArrayList<Fare>(fs.size());
            for (FareData f : fs) {
                fares.add(FareInfo.toFare(new FareInfo(f)));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TariffFares that = (TariffFares) o;

        // List equality depends on order, so the same fares in a different order compare unequal.
        return this.fares.equals(that.fares);
    }

    @Override
    public int hashCode() {
        return fares.hashCode();
    }

    public static void setTariffCache(Creator<Tariff, TariffFares> tariffCache) {
        TariffFares.tariffCache = tariffCache;
    }

    public static Tariff toTariff(TariffFares tariff) {
        // Null in, null out; otherwise tariffCache must have been set.
        if (tariff != null)
            return tariffCache.create(tariff);

        return null;
    }

    public static Creator<Tariff, TariffFares> tariffCache;
}
