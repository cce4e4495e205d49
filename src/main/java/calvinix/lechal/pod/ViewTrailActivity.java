/*
 * Shows one saved trail, taken from the "trail" intent extra, on a HERE map, and lets the user
 * rename or delete it. onCreate fills in the name and creation date, then starts the map fragment;
 * engineInitListener runs once the map engine is ready and draws the route line, start and end
 * markers, and a tappable overlay per geo annotation. The edit menu item opens EditTrailDialog,
 * which calls back onTrailNamed to update the "Trail" row's title. The delete item opens a
 * confirmation dialog with request code 1234, answered in onDialogConfirmed. Both paths report
 * RESULT_OK to the caller.
 */
package calvinix.lechal.pod;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.AppDatabaseHelper;
import app.ui.AppInitializer;
import app.ui.DialogLauncher;
import app.ui.EditTrailDialog;
import app.ui.ToolbarActivity;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapOverlay;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.routing.RouteOptions;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.server_models.GeoAnnotation;
import calvinix.lechal.pod.server_models.Trail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ViewTrailActivity renders points of a particular {@link Trail} on the map,
 * it also renders markers for geo annotations of a trail
 */
public class ViewTrailActivity extends ToolbarActivity implements EditTrailDialog
        .OnTrailNameListener, DialogLauncher.DialogCallback {

    /**
     * Looked up in onCreate and read again inside engineInitListener to get the map once it
     * exists.
     */
    public MapFragment mapFragment;
    /**
     * Stays null until the engine callback runs, so map objects can only be added from there.
     */
    public Map map;
    public TextView trailNameView;

    /**
     * Shared by map drawing, renaming and deletion; its id selects the database row for both
     * writes.
     */
    public Trail trail;

    /**
     * Runs after mapFragment.init in onCreate has finished starting the engine, so every map
     * object is added here rather than in onCreate.
     */
    public OnEngineInitListener engineInitListener = new OnEngineInitListener() {

        @Override
        public void onEngineInitializationCompleted(Error error) {
            map = mapFragment.getMap();
            AppInitializer.INSTANCE.applyMapScheme(RouteOptions.TransportMode.CAR, map);

            List<LatLng> trailPoints = trail.getPoints();
            LatLng sourcePoint;
            GeoCoordinate destinationCoordinate, sourceCoordinate;
            int trailSize = trailPoints.size();
            // An empty trail shows a toast and returns before anything is drawn, so no line,
            // markers or annotation overlays appear.
            if (trailSize == 0) {
                showToast("No trail points available");
                return;
            } else {
                // The destination is the last point and the source the first, so a three-point
                // trail uses indexes 2 and 0. A one-point trail puts both markers on the same
                // coordinate.
                LatLng tp = trailPoints.get(trailSize - 1);
                destinationCoordinate = new GeoCoordinate(tp.latitude, tp.longitude);
                sourcePoint = trailPoints.get(0);
            }

            sourceCoordinate = new GeoCoordinate(
                    sourcePoint.latitude,
                    sourcePoint.longitude
            );
            map.setCenter(sourceCoordinate, Map.Animation.LINEAR);

            GeoPolyline polyline = new GeoPolyline();
            // Points are added in trail order, so the line follows the recorded path and its
            // bounding box covers every point.
            for (LatLng latLng : trailPoints) {
                polyline.add(new GeoCoordinate(latLng.latitude, latLng.longitude));

            }

            GeoBoundingBox geoBoundingBox = polyline.getBoundingBox();
            // Framing the bounding box follows the centring on the start, so the final view fits
            // the whole trail.
            map.zoomTo(geoBoundingBox, Map.Animation.LINEAR, -1);

            MapMarker sourceMarker = new MapMarker();
            sourceMarker.setCoordinate(new GeoCoordinate(
                    sourcePoint.latitude,
                    sourcePoint.longitude)
            );

            Image image = new Image();
            // Each marker decodes its own bitmap from resources, and its Image is replaced before
            // the destination marker is built.
            image.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                    .ic_marker_source));
            sourceMarker.setIcon(image);

            map.addMapObject(sourceMarker);

            MapMarker destinationMarker = new MapMarker();
            destinationMarker.setCoordinate(destinationCoordinate);

            image = new Image();
            image.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                    .ic_marker_destination));
            destinationMarker.setIcon(image);

            map.addMapObject(destinationMarker);

            MapPolyline mapPolyline = new MapPolyline(polyline);
            mapPolyline.setLineWidth(15);
            mapPolyline.setLineColor(ContextCompat.getColor(ViewTrailActivity.this, R.color.black_overlay));
            map.addMapObject(mapPolyline);

            // Draw geo annotations as map overlays
            for(GeoAnnotation geoAnnotation : trail.getGeoAnnotations()) {
                // Each annotation gets its own ImageView overlay, anchored at the annotation's
                // point, so many annotations give many independent views.
                ImageView imageView = new ImageView(ViewTrailActivity.this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_annotation);
                imageView.setOnClickListener(annotationClickListener);
                // annotationClickListener reads the annotation name back from this tag, so the tag
                // must stay a value whose toString is the name.
                imageView.setTag(geoAnnotation.getName());

                GeoCoordinate coordinate = new GeoCoordinate(geoAnnotation.getPoint().latitude,
                        geoAnnotation.getPoint().longitude);
                MapOverlay mapOverlay = new MapOverlay(imageView, coordinate);

                map.addMapOverlay(mapOverlay);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_trail);

        Intent intent = getIntent();
        // A missing extra leaves trail null; finish() is called and onCreate returns before the
        // map is initialised.
        trail = intent.getParcelableExtra("trail");

        if (trail != null) {
            // The text views are set here, before the map starts, because they need only the
            // trail, not the map engine.
            trailNameView = findViewById(R.id.trail_name);
            trailNameView.setText(trail.getName());

            String format = "dd MMMM,yy";
            // Locale.ENGLISH keeps the month names in English on every device. getCreatedAt is
            // passed to Date(long), so it is read as epoch milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);

            TextView tvTrailCreated = findViewById(R.id.trail_created);
            tvTrailCreated.setText(dateFormat.format(new Date(trail.getCreatedAt())));
        } else {
            finish();
            return;
        }

        // The map fragment comes from the platform fragment manager, while both dialogs use the
        // support manager.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.init(engineInitListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int OPTION_EDIT_TRAIL = R.id.edit_trail;
        final int OPTION_DELETE_TRAIL = R.id.delete_trail;

        switch (item.getItemId()) {
            case OPTION_EDIT_TRAIL:
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Only the current name is handed to the dialog, under the key "trail". The new
                // name comes back through onTrailNamed.
                String trailName = trail.getName();
                EditTrailDialog editTrailDialog = new EditTrailDialog();
                Bundle bundle = new Bundle();
                bundle.putString("trail", trailName);
                editTrailDialog.setArguments(bundle);
                editTrailDialog.show(fragmentManager, EditTrailDialog.class.getName());
                break;
            case OPTION_DELETE_TRAIL:
                // 1234 is the request code answered in onDialogConfirmed
                DialogLauncher.Companion.show(
                        getSupportFragmentManager(),
                        getString(R.string.delete_trail),
                        "Are you sure you want to delete this trail?",
                        1234
                );
        }
        // super is called for every item, including the two handled above, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renames the in-memory trail first, then writes the new name to the "title" column of the
     * "Trail" row whose _id matches.
     */
    @Override
    public void onTrailNamed(String trailName) {
        trail.setName(trailName);

        long trailId = trail.getId();
        ContentValues values = new ContentValues();
        values.put("title", trailName);

        // Stays -1 if update throws SQLException; 0 means no row had this id. Either way it is
        // only logged.
        long rowsUpdated = -1;
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this);
        SQLiteDatabase db = appDatabaseHelper.getWritableDatabase();
        try {
            int n = db.update(
                    "Trail",
                    values,
                    "_id=?",
                    new String[]{String.valueOf(trailId)}
            );
            rowsUpdated = n;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The database is closed in finally, whether or not the update fails.
            db.close();
        }

        Log.i(ViewTrailActivity.class.getName(), "Trails updated " + rowsUpdated);

        // The label and result are updated even when the database write failed or matched no row.
        trailNameView.setText(trailName);
        setResult(RESULT_OK);
    }

    @Override
    public void onDialogConfirmed(int requestCode) {
        if (requestCode == 1234) {

            long trailId = trail.getId();

            AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this);
            SQLiteDatabase db = appDatabaseHelper.getWritableDatabase();
            try {
                // Any exception from delete is not caught: finally closes the database and the
                // exception propagates, skipping the toast, result and finish.
                db.delete("Trail",
                        "_id=?",
                        new String[]{String.valueOf(trailId)}
                );
            } finally {
                db.close();
            }

            Toast.makeText(this, "Trail deleted", Toast.LENGTH_SHORT).show();
            // The result is set before finish so the caller receives RESULT_OK when this screen
            // closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    // Shows the annotation's name; request code -1 expects no answer
    public View.OnClickListener annotationClickListener = view -> {
        DialogLauncher.Companion.show(
                getSupportFragmentManager(),
                "Geo annotation",
                view.getTag().toString(),
                -1
        );
    };
}
