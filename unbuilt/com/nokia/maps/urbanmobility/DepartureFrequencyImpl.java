/*
 * Copies four departure intervals (peak, off-peak, weekend and night) from a frequency record,
 * with -1 standing for any interval the record does not supply. equals and hashCode compare all
 * four ints. wrap turns an instance into the public DepartureFrequency through a factory that must
 * be set first.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.DepartureFrequency;
import com.here.transit.client.api.model.FrequencyData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

public class DepartureFrequencyImpl {

    public DepartureFrequencyImpl(FrequencyData source) {
        // Each absent interval becomes -1, so the four fields always hold a value.
        this.peakInterval = source.peakInterval.orElse(-1);
        this.offPeakInterval = source.offPeakInterval.orElse(-1);
        this.weekendInterval = source.weekendInterval.orElse(-1);
        this.nightInterval = source.nightInterval.orElse(-1);
    }

    static {
        ClassRegistry.register(DepartureFrequency.class);
    }

    public static void setFactory(IntentionFactory<DepartureFrequency, DepartureFrequencyImpl> factory) {
        DepartureFrequencyImpl.factory = factory;
    }

    public static DepartureFrequency wrap(DepartureFrequencyImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped; null input returns
        // null.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<DepartureFrequency, DepartureFrequencyImpl> factory;

    public int peakInterval;

    public int offPeakInterval;

    public int weekendInterval;

    public int nightInterval;

    public int getPeakInterval() {
        return peakInterval;
    }

    public int getOffPeakInterval() {
        return offPeakInterval;
    }

    public int getWeekendInterval() {
        return weekendInterval;
    }

    public int getNightInterval() {
        return nightInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DepartureFrequencyImpl that = (DepartureFrequencyImpl) o;

        return peakInterval == that.peakInterval
                && offPeakInterval == that.offPeakInterval
                && weekendInterval == that.weekendInterval
                && nightInterval == that.nightInterval;
    }

    @Override
    public int hashCode() {
        int result;
        // Example: with peak 5, off-peak 10 and weekend and night both -1, the result runs 5, then
        // 31*5+10=165, then 31*165-1=5114, then 31*5114-1=158533.
        result = peakInterval;
        result = 31 * result + offPeakInterval;
        result = 31 * result + weekendInterval;
        result = 31 * result + nightInterval;
        return result;
    }
}
