/*
 * Wraps transit ApiSettings so public TransitOptions objects can be paired with internal options.
 * Two static caches are installed together by setCaches: an Accessor that finds the internal
 * object for a public one, and a Creator for the reverse direction. Building from a public options
 * object goes through that lookup and then takes the found object's settings.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.TransitOptions;
import com.here.transit.client.api.ApiSettings;
import com.nokia.maps.Accessor;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

public class TransportOptions {

    public ApiSettings settings;

    public TransportOptions(TransitOptions sdkOptions) {
        // Builds new ApiSettings from the settings of the internal object that umCache returns for
        // sdkOptions.
        settings = new ApiSettings(getCached(sdkOptions).settings);
    }

    public TransportOptions() {
        settings = new ApiSettings();
    }

    public ApiSettings getSettings() {
        return settings;
    }

    public static TransportOptions getCached(TransitOptions options) {
        // Throws NullPointerException if setCaches has not installed umCache yet.
        return umCache.get(options);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransportOptions that = (TransportOptions) o;

        return this.settings.equals(that.settings);
    }

    @Override
    public int hashCode() {
        return settings.hashCode();
    }

    public static void setCaches(Accessor<TransitOptions, TransportOptions> umCache, Creator<TransitOptions,
            TransportOptions> sdkCache) {
        TransportOptions.umCache = umCache;
        TransportOptions.sdkCache = sdkCache;
    }

    static {
        ClassLoaderUtils.ensureLoaded(TransitOptions.class);
    }

    public static Accessor<TransitOptions, TransportOptions> umCache;
    public static Creator<TransitOptions, TransportOptions> sdkCache;
}
