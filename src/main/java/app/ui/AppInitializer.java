/*
 * Holds app-wide state in a single enum instance: the application context, a table of map scheme
 * names, the list of tracked locations and the tracking state. init must run before getAppContext
 * or applyMapScheme, since both rely on fields it sets. start, pause and stop move the tracking
 * state. applyMapScheme combines the night-time check, stored preferences and the navigation state
 * into a key that it looks up in schemes.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import app.format.AppUtils;
import app.format.Prefs;

import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.RouteOptions;

import calvinix.lechal.pod.location_data_models.LatLng;

import java.util.ArrayList;
import java.util.List;

public enum AppInitializer {
    INSTANCE;

    private AppInitializer() {
    }

    public SparseArray<String> schemes;
    public List<LatLng> locations;
    public TrackingState state = TrackingState.IDLE;
    public Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();

        // Keys are the sums described in applyMapScheme. The table has one entry for each of the
        // 24 combinations of day/night, style, traffic and navigation mode (none, car,
        // pedestrian). The traffic keys for pedestrian navigation (85 to 90) reuse the names of
        // the non-traffic ones (69 to 74).
        schemes = new SparseArray<>();
        schemes.put(5, "normal.day");
        schemes.put(6, "normal.night");
        schemes.put(9, "satellite.day");
        schemes.put(10, "satellite.night");

        // Traffic
        schemes.put(21, "normal.traffic.day");
        schemes.put(22, "normal.traffic.night");
        schemes.put(25, "hybrid.traffic.day");
        schemes.put(26, "hybrid.traffic.night");

        // Car navigation
        schemes.put(37, "carnav.day");
        schemes.put(38, "carnav.night");
        schemes.put(41, "carnav.hybrid.day");
        schemes.put(42, "carnav.hybrid.night");
        schemes.put(53, "carnav.traffic.day");
        schemes.put(54, "carnav.traffic.night");
        schemes.put(57, "carnav.traffic.hybrid.day");
        schemes.put(58, "carnav.traffic.hybrid.night");

        // Pedestrian
        schemes.put(69, "pedestrian.day");
        schemes.put(70, "pedestrian.night");
        schemes.put(73, "pedestrian.day.hybrid");
        schemes.put(74, "pedestrian.night.hybrid");

        // Pedestrian navigation
        schemes.put(85, "pedestrian.day");
        schemes.put(86, "pedestrian.night");
        schemes.put(89, "pedestrian.day.hybrid");
        schemes.put(90, "pedestrian.night.hybrid");
    }

    public Context getAppContext() {
        // Throws instead of returning null, so a missing init call shows up at the first use.
        if (appContext == null) {
            throw new IllegalStateException("have you called init(context)?");
        }
        return appContext;
    }

    public void start() {
        // A list left from an earlier start is kept, so locations recorded before a pause survive
        // a resume; only stop discards them.
        if (locations == null) {
            locations = new ArrayList<>();
        }
        state = TrackingState.STARTED;
    }

    public void pause() {
        state = TrackingState.PAUSED;
    }

    public void stop() {
        locations = null;
        state = TrackingState.IDLE;
    }

    public enum TrackingState {
        IDLE,
        STARTED,
        PAUSED
    }

    public void applyMapScheme(RouteOptions.TransportMode transportMode, Map map) {
        // Reads appContext and schemes below, so init must have run before a non-null map is
        // passed.
        if(map==null)
            return;
        NavigationManager navigationManager = NavigationManager.getInstance();
        boolean nightMode = AppUtils.isNightTime(appContext);
        boolean isDeviceOffline = Prefs.isOfflineMode(appContext);
        boolean isShowTraffic = Prefs.isTrafficFlowsEnabled(appContext);
        boolean isNormalSatelliteState = Prefs.isNormalSatelliteState(appContext);
        boolean isNavigating = navigationManager.getRunningState() != NavigationManager.NavigationState.IDLE;
        // Scheme key: day/night (1/2) + map style (4/8) + traffic (16) + navigation mode (32/64)
        int result = 0 + (nightMode ? 2 : 1) + (isNormalSatelliteState ? 8 : 4);
        // Traffic counts only when it is enabled and the device is online; the same condition sets
        // traffic visibility at the end.
        if (isShowTraffic && !isDeviceOffline) {
            result += 16;
        }

        // Example: nightMode true, isNormalSatelliteState true, traffic on and online, navigating
        // by car gives 2 + 8 + 16 + 32 = 58.
        if (isNavigating) {
            // Only CAR and PEDESTRIAN add to the key; any other mode keeps the non-navigation
            // scheme. Example: day, normal style (4), traffic off, and walking navigation running
            // gives 1 + 4 + 64 = 69, which is pedestrian.day.
            switch (transportMode) {
                case CAR:
                    result += 32;
                    break;
                case PEDESTRIAN:
                    result += 64;
                    break;
            }
        }

        String scheme = schemes.get(result);
        Log.i(AppInitializer.class.getName(), "MapScheme+" + result + ":" + scheme);

        // Falls back to normal.day when the key has no entry.
        map.setMapScheme(scheme == null ? "normal.day" : scheme);
        if (isShowTraffic && !isDeviceOffline) {
            map.setTrafficInfoVisible(true);
        } else {
            map.setTrafficInfoVisible(false);
        }
    }


}
