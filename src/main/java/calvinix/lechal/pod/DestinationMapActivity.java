/*
 * Shows a map for a location passed as lat and lng query parameters of a viewed link, marks it,
 * and names it by a HERE search for the nearest place. onCreate parses the intent, builds a place
 * from the raw coordinates and starts map engine initialisation. engineInitListener then centres
 * the map and issues the search, whose page arrives in onCompleted, which swaps in the found
 * place, merges the stored type and mock name, and fills the labels, but only while resumed.
 * Navigating is a local-broadcast handshake: the navigate click sends main_activity_you_active,
 * and receiver, on main_activity_yes_active, saves the place and opens the next screen.
 */
package calvinix.lechal.pod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.AppInitializer;
import app.ui.DialogLauncher;
import app.ui.EditTagDialog;
import app.ui.HomeFragment;
import app.data.LocalDataStore;
import app.format.Prefs;
import app.job.SyncTagsToServerJob;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.HereRequest;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;

import java.io.IOException;
import java.util.List;

import app.route.util.AppUtils;

public class DestinationMapActivity extends BaseFragmentActivity implements ResultListener<DiscoveryResultPage>, EditTagDialog.OnTagEditListener {
    public static final String TAG = DestinationMapActivity.class.getSimpleName();
    /**
     * True between onResume and onPause; search results arriving outside that window are dropped.
     */
    public boolean resumed;
    /**
     * Filled from the link in onCreate; both stay 0 when parsing never happens.
     */
    public double latitude;
    public double longitude;
    public MapFragment mapFragment;
    public MapMarker mapMarker;
    public Image markerImage;
    public Unbinder unbinder;
    public Handler handler;
    public Place place;
    /**
     * Taken from the mode extra, or set to viewLink for a viewed link; viewLink is the only mode
     * any switch here handles.
     */
    public String mode;

    public TextView locationName;

    public TextView locationDetails;

    public View edit;
    public View homeWork;
    public TextView homeWorkTv;
    public View navigate;
    public View share;
    public ImageView tag;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigate:
                switch (mode) {
                    case "viewLink":
                        if (place != null) {
                            // Checks run in order: signed-in user, no running navigation, no
                            // workout tracking. The first failure shows its dialog and nothing is
                            // sent.
                            if (TextUtils.isEmpty(Prefs.getUserId(this))) {
                                DialogLauncher.Companion.show(getSupportFragmentManager(),
                                        "Login",
                                        "Please, login to the app to navigate.",
                                        -1);
                            } else if (NavigationManager.getInstance().getRunningState() != NavigationManager.NavigationState.IDLE) {
                                DialogLauncher.Companion.show(getSupportFragmentManager(),
                                        "Navigating",
                                        "You are already in navigation.",
                                        -1);
                            } else if (AppInitializer.INSTANCE.state != AppInitializer.TrackingState.IDLE) {
                                DialogLauncher.Companion.show(getSupportFragmentManager(),
                                        "Workout",
                                        "You cannot navigate while doing workout.",
                                        -1);
                            } else {
                                // Asks the main screen whether it is active. If its answer does
                                // not cancel navigateRunnable within 1000 ms, the runnable answers
                                // no on its behalf.
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("main_activity_you_active"));
                                handler.postDelayed(navigateRunnable, 1000);
                            }
                        }
                        break;
                }
                break;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                // The shared text is a navigation link built from the place's coordinates and a
                // label made of the name and secondary name joined by a comma.
                LatLng latLng = place.getLatLng();
                shareIntent.putExtra("android.intent.extra.TEXT", app.format.AppUtils.buildNavigationUrl(latLng.latitude, latLng.longitude,
                        place.getRealName() + "," + place.getSecondaryName()));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share current location..."));
                break;
            case R.id.setHomeWork:
                // Returns the current place to the calling activity as the place extra.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("place", place);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tag:
                // Only a place that is not already a tag opens the edit dialog.
                if (!Place.isTag(place))
                    EditTagDialog.showEditTag(getSupportFragmentManager(), place);
                break;
        }
    }

    /**
     * Fallback answer: broadcasts main_activity_yes_active with false, so receiver saves the place
     * and opens the splash screen instead of the main screen.
     */
    public Runnable navigateRunnable = () -> {
        final Intent i = new Intent("main_activity_yes_active");
        i.putExtra("main_activity_yes_active", false);
        LocalBroadcastManager.getInstance(DestinationMapActivity.this).sendBroadcast(i);
    };

    public OnEngineInitListener engineInitListener = new OnEngineInitListener() {
        @Override
        public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {

            if (error == OnEngineInitListener.Error.NONE) {

                AppInitializer.INSTANCE.applyMapScheme(RouteOptions.TransportMode.CAR, mapFragment.getMap());
                showLocation(latitude, longitude);
                GeoCoordinate center = new GeoCoordinate(latitude, longitude);
                // The progress dialog opened here closes in onCompleted, or right away if the
                // request cannot start.
                showProgress("Please wait...");
                HereRequest request = new HereRequest().setSearchCenter(center);
                // One result is enough, because onCompleted reads only the first item.
                request.setCollectionSize(1);
                // execute reports start failures through its return value; a started search
                // delivers its page to onCompleted, since this activity is the ResultListener.
                final ErrorCode ec = request.execute(DestinationMapActivity.this);
                if (ec != ErrorCode.NONE) {
                    hideProgress();
                    Log.e(DestinationMapActivity.class.getName(), "Failed to find where am I? " + ec.name());
                    Toast.makeText(DestinationMapActivity.this, "Failed to find the place around.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On engine failure no search runs, so place stays the one built from raw
                // coordinates in onCreate.
                System.out.println("ERROR: Cannot initialize Map Fragment " + error.name());
            }

        }
    };

    @Override
    public void onCompleted(DiscoveryResultPage discoveryResults, ErrorCode errorCode) {
        hideProgress();

        if (errorCode == ErrorCode.NONE) {

            // While paused, the result is discarded and place keeps its previous value.
            if (resumed) {
                List<DiscoveryResult> locations = discoveryResults.getItems();
                // No hits falls back to a place built from the raw coordinates; a first hit that
                // is not a PLACE leaves place unchanged.
                if (locations.size() == 0) {
                    place = AppUtils.toPlace(latitude, longitude);
                } else {
                    DiscoveryResult location = locations.get(0);
                    if (location.getResultType() == DiscoveryResult.ResultType.PLACE) {
                        place = AppUtils.toPlace((PlaceLink) location);
                    }
                }

                // A stored copy with the same id overrides the search's type and mock name, so
                // locally saved values take precedence.
                Place placeDB = new LocalDataStore(this).getPlaceById(place.getPlaceId());
                if (placeDB != null) {
                    place.setType(placeDB.getType());
                    place.setMockName(placeDB.getMockName());
                }
                switch (mode) {
                    case "viewLink":
                        locationName.setText(place.getName());
                        break;
                }

                // The secondary name is shown at 0.8 size. For Cafe and Main St, the text is Cafe,
                // a newline, then Main St, and the span covers its last 7 characters.
                Spannable spannable = new SpannableString(place.getName() + "\n" + place.getSecondaryName());
                spannable.setSpan(new RelativeSizeSpan(0.8f), spannable.length() - place.getSecondaryName().length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                locationDetails.setText(spannable);
            }
        } else {
            Log.e(HomeFragment.class.getName(), "Failed to find where am I? " + errorCode.name());
            Toast.makeText(DestinationMapActivity.this, "Failed to find the place around.", Toast.LENGTH_SHORT).show();
        }

    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            switch (action) {
                case "main_activity_yes_active":
                    // Cancels the fallback so only one answer is acted on. The place is then
                    // stored as Gson JSON under place in the lechalPref preferences.
                    handler.removeCallbacks(navigateRunnable);

                    Place placeItem = place;
                    Gson gson = new Gson();
                    String json = gson.toJson(placeItem);
                    SharedPreferences sp = context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
                    sp.edit().putString("place", json).apply();

                    // true opens MainActivity with the place action; false or a missing extra
                    // opens the splash screen.
                    if (i.getBooleanExtra("main_activity_yes_active", false)) {
                        startActivity(MainActivity.newActionIntent(context, "place"));
                    } else {
                        startActivity(SplashActivity.Companion.createIntent(context));
                    }

                    // The screen closes after launching either next screen.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_destination_map);
        // Binding follows setContentView so the view fields are found in the inflated layout;
        // onDestroy unbinds it.
        unbinder = ButterKnife.bind(this);
        handler = new Handler();
        // Registered here and removed in onDestroy, so the answer is still received while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("main_activity_yes_active"));

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // Initialisation finishes later; engineInitListener runs the map setup and search when it
        // does.
        mapFragment.init(engineInitListener);

        // The edit button is hidden in every mode.
        edit.setVisibility(View.GONE);

        Intent i = getIntent();
        mode = i.getStringExtra("mode");
        // Without a mode extra, only an ACTION_VIEW intent is accepted; anything else closes the
        // screen at once.
        if (TextUtils.isEmpty(mode)) {
            String action = i.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_VIEW))
                mode = "viewLink";
            else {
                finish();
                return;
            }
        }

        // Reached only with a mode set; finishing above returns before this switch.
        switch (mode) {
            case "viewLink":
                homeWork.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                navigate.setVisibility(View.VISIBLE);
                tag.setVisibility(View.GONE);

                // viewLink needs intent data, including when the mode comes from the extra.
                String strUri = i.getData().toString();
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(strUri);
                // Both coordinates are required and must be numbers, or the screen closes.
                if (sanitizer.hasParameter("lat") && sanitizer.hasParameter("lng")) {
                    try {
                        latitude = Double.parseDouble(sanitizer.getValue("lat"));
                        longitude = Double.parseDouble(sanitizer.getValue("lng"));
                    } catch (NumberFormatException e) {
                        finish();
                        return;
                    }
                    // Raw coordinates fill both labels until the search replaces them, e.g.
                    // 12.5,77.25.
                    locationName.setText(latitude + "," + longitude);
                    locationDetails.setText(latitude + "," + longitude);
                } else {
                    // finish does not stop this method; execution continues below with both
                    // coordinates still 0.
                    finish();
                }
                break;
        }

        // Gives share, navigate and the search fallback a place before any search result arrives.
        place = AppUtils.toPlace(latitude, longitude);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Clears resumed, the bindings and the receiver, so late results and broadcasts are
        // ignored.
        resumed = false;
        unbinder.unbind();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Centres without animation at zoom 17 and replaces any earlier marker, so at most one marker
     * shows.
     */
    public final void showLocation(double latitude, double longitude) {
        GeoCoordinate gc = new GeoCoordinate(latitude, longitude);
        Map map = mapFragment.getMap();
        map.setCenter(gc, Map.Animation.NONE);
        map.setZoomLevel(17);
        if (mapMarker != null) map.removeMapObject(mapMarker);

        // The image is loaded once and reused; if loading throws, the trace is printed and the
        // marker still uses that image object.
        if (markerImage == null) {
            markerImage = new Image();
            try {
                markerImage.setImageResource(R.mipmap.ic_marker_place);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mapMarker = new MapMarker(gc, markerImage);
        map.addMapObject(mapMarker);


    }

    @Override
    public void onTagEdited(Place place) {
        this.place = place;

        Place tag = Place.makeTag(place, true);
        new LocalDataStore(this).savePlace(tag);
        SyncTagsToServerJob.Companion.schedule();
        locationName.setText(tag.getName());
        if (Place.isTag(this.place)) {
            this.tag.setContentDescription("This location is tagged");
            this.tag.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tag_circle_grey));
        } else {
            this.tag.setContentDescription("Tag this location");
            this.tag.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tag_unfilled));
        }
    }
}
