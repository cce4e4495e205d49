/*
 * Builds a city search request from query, country, language and expand values and runs it through
 * the ServiceRequest base, which is given the client's city search parser. onRequestStart marks
 * the feedback reporter active. Parsing the response clears that flag and then converts the
 * response into a wrapped CitySearchResult.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.CitySearchRequest;
import com.here.android.mpa.urbanmobility.CitySearchResult;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.transit.client.api.CitySearchParameters;
import com.here.transit.client.api.ResponseParser;
import com.here.transit.client.api.model.CitySearchResponse;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.FeedbackReporter;
import com.nokia.maps.IntentionFactory;
import com.nokia.maps.MapsEngine;

import java.util.Locale;

public class CitySearchRequestImpl
        extends ServiceRequest {

    public CitySearchRequestImpl(String query,
                          String country,
                          String language,
                          String expand,
                          RequestManager.ResponseListener<CitySearchResult> listener) {
        // The final parameter is true only when the engine's ISO3 country code equals the one of
        // Locale.CHINA.
        super(48,
                new CitySearchParameters(query,
                              country,
                              language,
                              expand,
                              MapsEngine.getIso3Country().equals(Locale.CHINA.getISO3Country())),
                listener);
    }

    @Override
    public ResponseParser<CitySearchResponse, CitySearchParameters> createParser() {
        return ResponseParser.forCitySearch();
    }

    @Override
    public Object parseResponse(Object response) {
        // The response must be a CitySearchResponse, or the cast throws ClassCastException.
        return parseResult((CitySearchResponse) response);
    }

    public CitySearchResult parseResult(CitySearchResponse input) {
        // The active flag set in onRequestStart is cleared before the result is built, so it is
        // already cleared even if the conversion below throws.
        FeedbackReporter.getInstance().setRequestActive(false);
        return CitySearchResultImpl.wrap(new CitySearchResultImpl(input));
    }

    @Override
    public void onRequestStart() {
        FeedbackReporter.getInstance().setRequestActive(true);
    }

    /**
     * umRequest must hold a CitySearchParameters, otherwise the cast throws ClassCastException.
     */
    @Override
    public void setLimit(int limit) {
        ((CitySearchParameters) this.umRequest).setLimit(limit);
    }

    static {
        ClassRegistry.register(CitySearchRequest.class);
    }

    public static void setFactory(IntentionFactory<CitySearchRequest, CitySearchRequestImpl> factory) {
        CitySearchRequestImpl.factory = factory;
    }

    public static CitySearchRequest wrap(CitySearchRequestImpl impl) {
        // setFactory must have been called before a non-null impl is wrapped; a null impl returns
        // null.
        return impl != null ? factory.create(impl) : null;
    }

    public static IntentionFactory<CitySearchRequest, CitySearchRequestImpl> factory;
}
