/*
 * Records a walked trail on a map and saves it as one database row. After the map engine finishes
 * initializing, every position fix is appended to points and to trailPolyline, and the drawn line,
 * distance and elapsed-time texts are rebuilt from them. The tag button captures the latest point,
 * so the annotation text entered afterwards is stored at that point. The stop button, back press
 * and home button all open the trail-name dialog, whose save or delete callback stops positioning
 * and closes the screen.
 */
package calvinix.lechal.pod;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.ui.AddGeoAnnotationDialog;
import app.ui.AppInitializer;
import app.ui.ToolbarActivity;
import app.ui.TrailNameDialog;
import app.analytics.AnalyticsLogger;
import app.analytics.FirebaseLogger;
import app.data.AppDatabaseHelper;
import app.format.AppUtils;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.PositionIndicator;
import com.here.android.mpa.routing.RouteOptions;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.server_models.GeoAnnotation;
import calvinix.lechal.pod.server_models.Trail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RecordTrailActivity extends ToolbarActivity implements TrailNameDialog.TrailActionListener, AddGeoAnnotationDialog.GeoAnnotationListener {
    /**
     * Fixes in arrival order; element 0 places the start marker, and the whole list is saved as an
     * encoded polyline.
     */
    public List<LatLng> points = new ArrayList<>();
    /**
     * Annotations added while recording, saved as JSON in the same row as the trail.
     */
    public List<GeoAnnotation> annotations = new ArrayList<>();
    /**
     * Holds the same coordinates as points, and its length drives the distance text.
     */
    public GeoPolyline trailPolyline;
    /**
     * The drawn line, replaced on every fix, so it is kept here to remove the previous copy.
     */
    public MapPolyline routePolyline;
    public MapFragment mapFragment;
    public Map map;
    public MapMarker startMarker;
    public Image markerIcon, positionIcon;
    /**
     * Zero means no fix has arrived yet; the first fix sets it, and the elapsed time is measured
     * from then.
     */
    public long startTime;
    public TextView distanceText, timeText;
    /**
     * The latest point at the moment the tag dialog opened; onNameEntered reads it.
     */
    public LatLng currentPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_trail);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Initialization completes asynchronously, so map stays null until engineInitListener
        // runs.
        mapFragment.init(engineInitListener);

        final View stop = findViewById(R.id.rt_stop);
        stop.setOnClickListener(clickListener);
        distanceText = (TextView) findViewById(R.id.rt_distance);
        timeText = (TextView) findViewById(R.id.rt_time);
        View addTag = findViewById(R.id.rt_tag);
        addTag.setOnClickListener(clickListener);

        // Both icons are decoded once here and reused for the start marker and the position
        // indicator.
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker_source);
        markerIcon = new Image();
        markerIcon.setBitmap(markerBitmap);
        Bitmap positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_position);
        positionIcon = new Image();
        positionIcon.setBitmap(positionBitmap);

        trailPolyline = new GeoPolyline();


    }

    /**
     * Registers for position updates and shows the position indicator once the map is ready; if
     * initialization reports an error, nothing is set up.
     */
    public OnEngineInitListener engineInitListener = new OnEngineInitListener() {
        @Override
        public void onEngineInitializationCompleted(Error error) {
            if (error != OnEngineInitListener.Error.NONE) {
                Log.e(RecordTrailActivity.class.getName(), "map engine initialization failed: " + error);
                return;
            }
            map = mapFragment.getMap();
            AppInitializer.INSTANCE.applyMapScheme(RouteOptions.TransportMode.CAR, map);

            PositioningManager positioningManager = PositioningManager.getInstance();
            // The manager holds the listener weakly; the positionListener field keeps it reachable
            // as long as the activity exists.
            positioningManager.addListener(new WeakReference<>(positionListener));
            positioningManager.start(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR);

            PositionIndicator positionIndicator = map.getPositionIndicator();
            positionIndicator.setVisible(true);
            positionIndicator.setMarker(positionIcon);

        }
    };

    public PositioningManager.OnPositionChangedListener positionListener = new PositioningManager.OnPositionChangedListener() {
        @Override
        public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean b) {
            Log.i(RecordTrailActivity.class.getName(), "location update");
            GeoCoordinate coordinate = geoPosition.getCoordinate();
            LatLng next = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
            // The first fix starts the clock and logs the trail's start coordinates.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RecordTrailActivity.this);
                Bundle bundle = new Bundle();
                bundle.putDouble("trailLat", next.latitude);
                bundle.putDouble("trailLng", next.longitude);
                analytics.logEvent("trailRecord", bundle);
            }
            points.add(next);

            // update marker on map
            if (startMarker == null) {
                // Built only once, from the first recorded point, so later fixes leave the start
                // marker where it is.
                LatLng firstPoint = points.get(0);
                GeoCoordinate geoCoordinate = new GeoCoordinate(firstPoint.latitude, firstPoint.longitude);
                startMarker = new MapMarker();
                startMarker.setIcon(markerIcon);
                startMarker.setCoordinate(geoCoordinate);
                map.addMapObject(startMarker);
            }

            // update polyline
            GeoCoordinate geoCoordinate = new GeoCoordinate(next.latitude, next.longitude);
            trailPolyline.add(geoCoordinate);
            // Without removing the previous line first, each fix would leave another overlapping
            // copy on the map.
            if (routePolyline != null) {
                map.removeMapObject(routePolyline);
            }

            // A new MapPolyline is built from the full geometry each time; if the constructor
            // rejects the current geometry, the error is logged and the rest of the update still
            // runs.
            try {
                routePolyline = new MapPolyline(trailPolyline);
                routePolyline.setLineColor(ContextCompat.getColor(RecordTrailActivity.this, R.color.black_overlay));
                routePolyline.setLineWidth(15);
                map.addMapObject(routePolyline);
            } catch (IllegalArgumentException ile) {
                Log.e(RecordTrailActivity.class.getName(), "unable to plot polyline. Exception:" + ile.getMessage());
            }

            // update map center
            if (map != null) {
                map.setCenter(geoCoordinate, Map.Animation.LINEAR);
                map.setZoomLevel(17);
            }

            // The distance is recomputed from the whole polyline's length, not added up per fix.
            String distance = AppUtils.formatDistance(RecordTrailActivity.this, trailPolyline.length(), false);
            distanceText.setText(distance);
            // Elapsed seconds are split into hours, minutes and seconds, and zero leading units
            // are dropped: 3725 s gives 1, 2, 5 and "01 hrs 02 mins 05 sec", while 125 s gives "02
            // mins 05 sec".
            long totalTime = (System.currentTimeMillis() - startTime) / 1000;
            final int hour = (int) (totalTime / 3600);
            final int minutes = (int) (totalTime % 3600 / 60);
            final int seconds = (int) (totalTime % 60);
            String timeString = hour > 0 ?
                    String.format(Locale.ENGLISH, "%02d hrs %02d mins %02d sec", hour, minutes, seconds)
                    : minutes > 0 ?
                    String.format(Locale.ENGLISH, "%02d mins %02d sec", minutes, seconds)
                    : String.format(Locale.ENGLISH, "%02d sec", seconds);
            timeText.setText(timeString);
        }

        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rt_tag: {
                    // A tag needs a location, so before the first fix the user only sees a toast.
                    if (points.isEmpty()) {
                        Toast.makeText(RecordTrailActivity.this, "Waiting for the first point", Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    // The point is fixed now, so the annotation stays where the user tapped even
                    // if more fixes arrive while the dialog is open.
                    currentPoint = points.get(points.size() - 1);
                    FragmentManager fm = getSupportFragmentManager();
                    new AddGeoAnnotationDialog().show(fm, "AddTagOnTrail");
                }
                break;
                case R.id.rt_stop:
                    FragmentManager fm = getSupportFragmentManager();
                    // Saving or discarding is handled later, in onTrailNameSaved or
                    // onDeleteRequested.
                    new TrailNameDialog().show(fm, "saveTrail");
                    break;
                default:
                    break;
            }
        }

    };

    public void onDialogDismissed() {

    }

    @Override
    public void onNameEntered(String s) {
        // The annotation's location is encoded as a one-point polyline and paired with the entered
        // text.
        GeoAnnotation annotation = new GeoAnnotation(app.route.util.AppUtils.encodePolyline(Arrays.asList(currentPoint)), s);
        annotations.add(annotation);
        AnalyticsLogger logger = new FirebaseLogger(this);
        logger.logAnnotation("trailAnnotation", s, currentPoint.latitude, currentPoint.longitude);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it goes through the stop button so the name dialog
        // decides.
        final View stop = findViewById(R.id.rt_stop);
        stop.performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                View stop = findViewById(R.id.rt_stop);
                stop.performClick();
                break;
        }

        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    @Override
    public void onTrailNameSaved(String title) {
        Trail trail = new Trail();
        trail.setName(title);
        trail.setPoints(points);
        // If no fix ever arrived, startTime is still 0 and the duration is stored as zero.
        trail.setTimeTaken(startTime == 0 ? 0 : System.currentTimeMillis() - startTime);
        trail.setGeoAnnotations(annotations);

        // Points are stored encoded, annotations as JSON, and both timeTaken and created are in
        // milliseconds.
        ContentValues cv = new ContentValues();
        cv.put("title", trail.getName());
        cv.put("points", app.route.util.AppUtils.encodePolyline(trail.getPoints()));
        cv.put("timeTaken", trail.getTimeTaken());
        cv.put("created", System.currentTimeMillis());
        Gson gson = new Gson();
        cv.put("geoAnnotations", gson.toJson(trail.getGeoAnnotations()));
        AppDatabaseHelper helper = new AppDatabaseHelper(RecordTrailActivity.this);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // A failed insert is reported to the user and the screen stays open so the trail
            // is not dropped.
            db.insertOrThrow("Trail", null, cv);
        } catch (SQLException se) {
            se.printStackTrace();
            Toast.makeText(RecordTrailActivity.this, "Unable to save the trail", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            db.close();
        }
        // Positioning starts only after the engine initializes, so it is stopped only in that
        // case.
        if (MapEngine.isInitialized()) {
            // removing listener and stop positioning manager
            PositioningManager positioningManager = PositioningManager.getInstance();
            positioningManager.removeListener(positionListener);
            positioningManager.stop();
        }
        // finish() does not end this method, so the save event below is still logged, with the
        // last recorded point.
        finish();
        if (points.size() > 0) {
            LatLng last = points.get(points.size() - 1);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("trailName", title);
            bundle.putDouble("trailLat", last.latitude);
            bundle.putDouble("trailLng", last.longitude);
            analytics.logEvent("trailSave", bundle);
        }
    }

    @Override
    public void onDeleteRequested() {
        // Discards the recording without writing anything, after stopping positioning the same way
        // a save does.
        if (MapEngine.isInitialized()) {
            // removing listener and stop positioning manager
            PositioningManager positioningManager = PositioningManager.getInstance();
            positioningManager.removeListener(positionListener);
            positioningManager.stop();
        }
        finish();
    }
}
