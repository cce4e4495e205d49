package app.core.main.listener;

import app.ui.NavigationScreen;

import com.here.android.mpa.routing.RouteOptions;

import calvinix.lechal.pod.location_data_models.Place;

/**
 * Receives where the user is and which screen the main map shows. The place can be null when the
 * nearby search finds no place at the position.
 */
public interface LocationListener extends ConnectionListener {

    void onPlaceChanged(Place place);

    void onModeChanged(RouteOptions.TransportMode transportMode, NavigationScreen mode);

    void onCoordinatesChanged(double latitude, double longitude);
}
