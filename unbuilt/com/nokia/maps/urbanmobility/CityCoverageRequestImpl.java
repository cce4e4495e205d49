package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.CityCoverageRequest;
import com.here.android.mpa.urbanmobility.CityCoverageResult;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.transit.sdk.requests.CityCoverageQuery;
import com.here.transit.sdk.requests.ResponseParser;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.FeedbackReporter;
import com.nokia.maps.IntentionFactory;
import com.nokia.maps.MapsEngine;

import java.util.Date;
import java.util.Locale;

/**
 * The setters cast request to CityCoverageQuery, so request must hold the query passed in the
 * constructor.
 */
public class CityCoverageRequestImpl extends ServiceRequest {

    static {
        ClassRegistry.register(com.here.android.mpa.urbanmobility.CityCoverageRequest.class);
    }

    public static IntentionFactory<com.here.android.mpa.urbanmobility.CityCoverageRequest, CityCoverageRequestImpl> factory;

    /**
     * The CityCoverageRequestImpl constructor
     *
     * @param appId           The application id
     * @param appCode         The application code
     * @param token           The token
     * @param responseListener The response listener
     */
    public CityCoverageRequestImpl(String appId, String appCode, String token,
                                   RequestManager.ResponseListener<CityCoverageResult> responseListener) {
        // The final query argument is true only when the engine's ISO3 country equals that of
        // Locale.CHINA.
        super(48, new CityCoverageQuery(appId, appCode, token,
                (MapsEngine.getIso3Country().equals(Locale.CHINA.getISO3Country()))),
                responseListener);
    }

    /**
     * Set point of interest for which city coverage query shall be processed
     *
     * @param coordinate A geo coordinate for the point of interest
     */
    public void setCoordinate(GeoCoordinate coordinate) {
        ((CityCoverageQuery) request).setCoordinate((coordinate != null)
                ? new com.here.transit.sdk.requests.model.CoordinateData(coordinate.getLatitude(), coordinate.getLongitude())
                : null);
    }

    @Override
    public ResponseParser<com.here.transit.sdk.requests.model.CityCoverageResponse, CityCoverageQuery> createParser() {
        return ResponseParser.forCityCoverage();
    }

    /**
     * Set a page offset
     *
     * @param offset The page offset
     */
    public void setPageOffset(int offset) {
        ((CityCoverageQuery) request).setPageOffset(offset);
    }

    /**
     * Set a page size
     *
     * @param size The page size
     */
    public void setPageSize(int size) {
        ((CityCoverageQuery) request).setPageSize(size);
    }

    /**
     * Set the date to filter results by
     *
     * @param date The date to filter by
     */
    public void setSince(Date date) {
        ((CityCoverageQuery) request).setSince(date);
    }

    /**
     * Set the update type
     *
     * @param type The update type
     */
    public void setUpdateType(final CityCoverageRequest.UpdateType type) {
        // A null type leaves value null, and that null is passed on to the query.
        CityCoverageQuery.UpdateType value = null;
        if (type != null) {
            switch (type)
            {
                case NEW:
                    // value is null here, but NEW is a static enum constant resolved through the
                    // declared type, so this does not throw.
                    value = value.NEW;
                    break;
                case UPDATED:
                    value = value.UPDATED;
                    break;
                // Any other public type maps to ALL.
                default:
                    value = value.ALL;
                    break;
            }
        }
        ((CityCoverageQuery) request).setUpdateType(value);
    }

    /**
     * Set a maximum number of requested results
     *
     * @param max The maximum result count
     */
    @Override
    public void setMaxResults(int max) {
        ((CityCoverageQuery) request).setMaxResults(max);
    }

    public CityCoverageResult toCityCoverageResult(com.here.transit.sdk.requests.model.CityCoverageResponse result) {
        // The feedback flag is cleared when a response is converted and set again in cleanup.
        FeedbackReporter.getInstance().setCityCoverageFlag(false);
        return CityCoverageResultImpl.wrap(new CityCoverageResultImpl(result));
    }

    @Override
    public Object convertResult(Object result) {
        // Only a CityCoverageResponse is accepted; any other type throws ClassCastException.
        return toCityCoverageResult((com.here.transit.sdk.requests.model.CityCoverageResponse) result);
    }

    @Override
    public void cleanup() {
        // Sets back the flag that toCityCoverageResult cleared.
        FeedbackReporter.getInstance().setCityCoverageFlag(true);
    }

    /**
     * Sets intention factory for mapping {@link com.nokia.maps.urbanmobility.CityCoverageRequestImpl}
     * to {@link com.here.android.mpa.urbanmobility.CityCoverageRequest}.
     *
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactory(IntentionFactory<com.here.android.mpa.urbanmobility.CityCoverageRequest, CityCoverageRequestImpl> factory) {
        CityCoverageRequestImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.CityCoverageRequestImpl} to
     * {@link com.here.android.mpa.urbanmobility.CityCoverageRequest}.
     *
     * @param city the request to be converted to the public API request type
     * @return the converted request
     */
    public static com.here.android.mpa.urbanmobility.CityCoverageRequest toCityCoverageRequest(CityCoverageRequestImpl city) {
        // null maps to null; any other request needs the factory to be set.
        return city != null ? factory.create(city) : null;
    }
}
