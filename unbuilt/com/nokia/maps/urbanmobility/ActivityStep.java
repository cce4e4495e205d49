/*
 * Maps a transit activity record onto the public RouteActivity type plus a duration, and converts
 * instances to RouteActivity through a static Creator installed by setCache. Only the WAIT, SETUP
 * and PARKING kinds are translated. Equality and hashing use just type and duration and accept a
 * null type.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.RouteActivity;
import com.here.transit.client.api.model.ActivityData;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

public final class ActivityStep {
    public RouteActivity.Type type;
    public long duration;

    public ActivityStep(ActivityData cm) {

        switch (cm.type) {

            case WAIT:
                type = RouteActivity.Type.WAIT;
                break;
            case SETUP:
                type = RouteActivity.Type.SETUP;
                break;
            case PARKING:
                type = RouteActivity.Type.PARKING;
                break;
            // Activity kinds without a mapping leave type null.
            default:
                type = null;
                break;
        }

        duration = cm.duration;

    }

    public static void setCache(Creator<RouteActivity, ActivityStep> activityCache) {
        ActivityStep.activityCache = activityCache;
    }

    static {
        ClassLoaderUtils.ensureLoaded(RouteActivity.class);
    }

    /**
     * Null in, null out; any other argument needs activityCache to have been set first.
     */
    public static RouteActivity toActivity(ActivityStep activity) {
        if (activity != null)
            return activityCache.create(activity);

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityStep that = (ActivityStep) o;

        return this.type == that.type && this.duration == that.duration;
    }

    @Override
    public int hashCode() {
        // A null type hashes as 0, which matches equals, where two null types are equal under ==.
        int result = type != null ? type.hashCode() : 0;
        // Folds the 64-bit duration into an int by XORing its high and low halves; for example, a
        // duration of 5 contributes 5.
        result = 31 * result + (int) (duration ^ (duration >>> 32));

        return result;
    }

    public static Creator<RouteActivity, ActivityStep> activityCache;
}
