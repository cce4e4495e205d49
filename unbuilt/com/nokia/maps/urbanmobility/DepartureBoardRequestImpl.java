/*
 * Builds and runs a departure board request for a city, transport, operator and location. Optional
 * limit, time, real-time, alternatives and transport-type settings are written into the same
 * parameter object after construction. The ServiceRequest base receives a departure board parser.
 * onRequestStart reports a starting state to the feedback reporter, and parsing reports whether
 * any departure carries real-time info before the board is wrapped.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.Departure;
import com.here.android.mpa.urbanmobility.DepartureBoard;
import com.here.android.mpa.urbanmobility.DepartureBoardRequest;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.android.mpa.urbanmobility.TransportType;
import com.here.transit.client.api.DepartureBoardParameters;
import com.here.transit.client.api.ResponseParser;
import com.here.transit.client.api.model.DepartureBoardResponse;
import com.here.transit.client.api.model.GeoPoint;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.FeedbackReporter;
import com.nokia.maps.IntentionFactory;

import java.util.Date;
import java.util.EnumSet;

/**
 * This object is used to execute a departure board request.
 */
public class DepartureBoardRequestImpl extends ServiceRequest {

    public DepartureBoardRequestImpl(String cityId,
                              String transportId,
                              String operatorId,
                              GeoCoordinate coordinates,
                              String filter,
                              RequestManager.ResponseListener<DepartureBoard> listener) {
        // The coordinates are copied into a client GeoPoint by latitude and longitude; a null
        // coordinates argument throws NullPointerException at this point.
        super(46,
                new DepartureBoardParameters(cityId, transportId, operatorId,
                              new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude()),
                              filter),
                listener);
    }


    @Override
    public ResponseParser<DepartureBoardResponse, DepartureBoardParameters> createParser() {
        return ResponseParser.forDepartureBoard();
    }

    @Override
    public Object parseResponse(Object response) {
        // The response must be a DepartureBoardResponse, or the cast throws ClassCastException.
        return parseDepartureBoard((DepartureBoardResponse) response);
    }

    @Override
    public void onRequestStart() {
        // The start is reported as (false, true); parseDepartureBoard later reports (realTime,
        // false), so the second argument flips between the two calls.
        FeedbackReporter.getInstance().reportState(false, true);
    }

    public DepartureBoard parseDepartureBoard(DepartureBoardResponse input) {
        DepartureBoardImpl board = new DepartureBoardImpl(input);
        // The loop stops at the first departure with non-null real-time info. For example, with
        // departures [no info, info, info] it sets realTime at the second and never inspects the
        // third. An empty board reports false.
        boolean realTime = false;
        for (Departure departure : board.getDepartures()) {
            if (departure.getRealTimeInfo() != null) {
                realTime = true;
                break;
            }
        }
        FeedbackReporter.getInstance().reportState(realTime, false);

        // Wrapping goes through the factory of DepartureBoardImpl, which must have been set before
        // any response is parsed.
        return DepartureBoardImpl.wrap(board);
    }

    static {
        ClassRegistry.register(DepartureBoardRequest.class);
    }

    public static void setFactory(IntentionFactory<DepartureBoardRequest, DepartureBoardRequestImpl> factory) {
        DepartureBoardRequestImpl.factory = factory;
    }

    public static DepartureBoardRequest wrap(DepartureBoardRequestImpl impl) {
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<DepartureBoardRequest, DepartureBoardRequestImpl> factory;

    /**
     * This setter and each setter below cast umRequest to DepartureBoardParameters and write into
     * it, so each throws ClassCastException unless umRequest holds that type. setTransportTypes
     * first converts the EnumSet through TransportTypeSetConverter.
     */
    @Override
    public void setLimit(int limit) {
        ((DepartureBoardParameters) this.umRequest).setLimit(limit);
    }

    /**
     * Sets the time used as the request's time basis.
     *
     * @param time The time used as the request's time basis.
     */
    public void setDepartureTime(Date time) {
        ((DepartureBoardParameters) this.umRequest).setTime(time);
    }

    /**
     * Sets the real time flag for the request.
     *
     * @param isRealTimeEnabled The real time flag.
     */
    public void setRealTimeEnabled(boolean isRealTimeEnabled) {
        ((DepartureBoardParameters) this.umRequest).setRealTime(isRealTimeEnabled);
    }

    /**
     * Sets the flag for returning the alternative departure information.
     *
     * @param include The alternatives flag.
     */
    public void setIncludeAlternatives(boolean include) {
        ((DepartureBoardParameters) this.umRequest).setIncludeAlternatives(include);
    }

    /**
     * Sets the types of transport for the request.
     *
     * @param types A set of transport type values
     */
    public void setTransportTypes(EnumSet<TransportType> types) {
        ((DepartureBoardParameters) this.umRequest).setTransportTypes(TransportTypeSetConverter.convert(types));
    }
}
