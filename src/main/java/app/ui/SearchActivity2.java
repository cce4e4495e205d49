/*
 * Searches places around coordinates passed in the launching intent and returns or edits the
 * chosen one. onCreate loads saved places from the Tags table into places, then wires the search
 * box and list. Typing three or more characters sends a HERE SearchRequest. searchListener merges
 * the hits with saved places and with Tags rows whose mockTitle starts with the query, then hands
 * the list to the adapter. Tapping a row goes through choosePlace, which opens EditLocationDialog
 * or finishes with the place as the result. Clearing the box hides the list and shows the
 * viewpager and tabs again.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.FirebaseLogger;
import app.data.AppDatabaseHelper;
import app.data.LocalDataStore;
import app.journey.ui.ItemClickListener;
import app.journey.ui.PlaceAdapter2;
import app.journey.ui.RecyclerTouchListener;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import calvinix.lechal.pod.BaseFragmentActivity;
import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity2 extends BaseFragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public RecyclerView recyclerView;
    /**
     * Centre of every search and origin for favourite distances; read once in onCreate, defaulting
     * to 0 when the extra is absent.
     */
    public double latitude;
    public double longitude;
    public EditText searchText;
    /**
     * Saved places, most recently updated first. Search hits equal to one of them are replaced by
     * that stored object.
     */
    public List<Place> places = new ArrayList<>();
    public PlaceAdapter2 adapter;

    public View.OnClickListener backClickListener = view -> {
        if (view.getId() == R.id.back) {
            finish();
        }
    };

    /**
     * Drives both the layout swap and the search. Only onTextChanged acts; the other two callbacks
     * are empty.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(s)) {
                List<Place> adapterPlaces = adapter.places;
                if (adapterPlaces != null && adapterPlaces.size() > 0) {
                    // Clears the adapter's current list in place before the list view is hidden.
                    adapter.places.clear();
                }
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
                findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.viewpager).setVisibility(View.GONE);
                findViewById(R.id.tabs).setVisibility(View.GONE);
                // One or two characters show the list without searching, so any earlier results
                // stay visible. For example, "ca" sends nothing and "caf" sends a request.
                if (s.toString().length() > 2) {
                    GeoCoordinate center = new GeoCoordinate(latitude, longitude);
                    SearchRequest searchRequest = new SearchRequest(s.toString()).setSearchCenter(center);
                    // Asks for at most ten results per request.
                    searchRequest.setCollectionSize(10);
                    // Every qualifying keystroke starts a new request; a response is applied only
                    // while the box still holds the text it was requested for.
                    final String requestedQuery = s.toString();
                    ErrorCode errorCode = searchRequest.execute((page, code) -> {
                        if (requestedQuery.equals(searchText.getText().toString())) {
                            searchListener.onCompleted(page, code);
                        }
                    });
                    // A request that fails to start is only logged; the list keeps its previous
                    // contents.
                    if (errorCode != ErrorCode.NONE) {
                        Log.e(SearchActivity2.class.getName(), "Failed to search places matching string " + s.toString()
                                + " Error code: " + errorCode.name());
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Runs on each accepted response. It builds a fresh list from the page and replaces the
     * adapter's list only when the page had items. An empty page or an error leaves the displayed
     * results unchanged.
     */
    public ResultListener<DiscoveryResultPage> searchListener = (discoveryResultPage, errorCode) -> {
        List<Place> items = new ArrayList<>();

        if (errorCode == ErrorCode.NONE) {
            List<DiscoveryResult> discoveryResultList = discoveryResultPage.getItems();

            if (discoveryResultList.size() != 0) {
                for (DiscoveryResult discoveryResult : discoveryResultList) {
                    // Only PLACE results are kept; other discovery result types are skipped.
                    if (discoveryResult.getResultType() == DiscoveryResult.ResultType.PLACE) {
                        PlaceLink placeLink = (PlaceLink) discoveryResult;
                        Place p = AppUtils.toPlace(placeLink);
                        // Matching uses Place.equals. A match reuses the saved object, keeping its
                        // stored fields, and gives it the new distance. Unmatched hits are given
                        // type 1.
                        int i = places.indexOf(p);
                        if (i > -1) {
                            Place place = places.get(i);
                            place.setDistance(p.getDistance());
                            p = place;
                        } else {
                            p.setType(1);
                        }
                        items.add(p);
                    }
                }

                // The box still holds the requested text here, because the wrapper in
                // onTextChanged drops stale responses.
                String query = searchText.getText().toString();
                List<Place> favourites = new ArrayList<>();

                SQLiteDatabase db = new AppDatabaseHelper(this).getReadableDatabase();
                String whereClause = "mockTitle LIKE ?";
                // Prefix match on mockTitle; "caf" matches titles beginning with "caf". SQLite's
                // LIKE ignores ASCII case by default.
                String[] args = {query + "%"};
                Cursor cursor = db.query("Tags", null, whereClause, args, null, null, null);

                try {
                    Gson gson = new Gson();
                    if (cursor != null && cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            do {
                                String jsonStr = cursor.getString(cursor.getColumnIndex("json"));
                                Place place = gson.fromJson(jsonStr, Place.class);
                                favourites.add(place);
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed in the finally block, so it is released even if JSON
                    // parsing throws.
                    db.close();
                }

                // A favourite found among the hits replaces that hit but keeps the hit's distance.
                // Otherwise it is inserted at the front with its straight-line distance from the
                // search centre. Because each insert goes to index 0, favourites A then B end up
                // ordered B, A, followed by the hits.
                for (Place place: favourites) {
                    int i = items.indexOf(place);
                    if (i > -1) {
                        double distance = items.get(i).getDistance();
                        place.setDistance(distance);
                        items.set(i, place);
                    } else {
                        LatLng latLng = place.getLatLng();
                        GeoCoordinate source = new GeoCoordinate(latitude, longitude);
                        GeoCoordinate destination = new GeoCoordinate(latLng.latitude, latLng.longitude);
                        double distance = source.distanceTo(destination);
                        place.setDistance(distance);
                        items.add(0, place);
                    }
                }

                // Assigns a new list rather than filling the old one, so the empty-text branch
                // later clears this list.
                adapter.places = items;
                adapter.notifyDataSetChanged();
            }

        } else {
            Log.e(SearchActivity2.class.getName(), "Failed to search places matching string " + searchText.getText().toString()
                    + " Error code: " + errorCode.name());
        }
    };

    /**
     * Refreshes the stored type and mock name from LocalDataStore, looked up by place id, before
     * the place is used.
     */
    public void choosePlace(Place place) {
        LocalDataStore dataStore = new LocalDataStore(this);
        Place place1 = dataStore.getPlaceById(place.getPlaceId());

        if (place1 != null) {
            place.setType(place1.getType());
            place.setMockName(place1.getMockName());
        }

        // When a requestCode extra is present, only 1234 opens the edit dialog. Any other value
        // does nothing: no result is set and the activity stays open. Without the extra, the place
        // is returned at once.
        if (getIntent().hasExtra("requestCode")) {
            int requestCode = getIntent().getIntExtra("requestCode", -1);
            if (requestCode == 1234) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                EditLocationDialog editLocationDialog = new EditLocationDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("place", place);
                editLocationDialog.setArguments(bundle);
                editLocationDialog.show(fragmentManager, "editLocation");
            }
        } else {
            returnPlace(place);
        }
    }

    /**
     * Sends the place back under the "place" key with RESULT_OK and closes the activity.
     */
    public void returnPlace(Place place) {
        Intent returnData = new Intent();
        returnData.putExtra("place", place);
        setResult(RESULT_OK, returnData);

        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("lat", 0);
        longitude = intent.getDoubleExtra("lng", 0);

        findViewById(R.id.back).setOnClickListener(backClickListener);
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        searchText.setFocusable(true);
        searchText.addTextChangedListener(searchTextWatcher);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The search key only hides the keyboard and is consumed; searching is driven by
            // typing alone.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty, so the list shows nothing until a search response arrives.
        adapter = new PlaceAdapter2(this, new ArrayList<>());
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<Place> adapterPlaces = adapter.places;
                Place place = null;
                // Out-of-range positions leave place null, and the click is then ignored.
                if (adapterPlaces != null && adapterPlaces.size() != 0 && position > -1
                        && position < adapter.places.size()) {
                    place = adapter.places.get(position);
                }
                if (place == null) {
                    return;
                }
                choosePlace(place);

                // Logging runs after choosePlace even when that call has finished the activity,
                // because finish does not stop this method.
                FirebaseLogger firebaseLogger = new FirebaseLogger(SearchActivity2.this);
                firebaseLogger.logNavigation("destinationChosen", "pageSearch",
                        place.getLatLng().latitude, place.getLatLng().longitude, place.getName());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, itemClickListener));
        recyclerView.setAdapter(adapter);

        // Loads every saved Tags row, newest update first, into places for the merge in
        // searchListener. A cursor with no rows leaves the list empty.
        List<Place> items = new ArrayList<>();

        SQLiteDatabase db = new AppDatabaseHelper(this).getReadableDatabase();
        Cursor cursor = db.query("Tags", null, null, null, null, null, "updated DESC");

        try {
            Gson gson = new Gson();
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        String json = cursor.getString(cursor.getColumnIndex("json"));
                        Place place = gson.fromJson(json, Place.class);
                        items.add(place);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        places = items;
    }

    /**
     * Focus is requested first so the input method has a focused view to attach to.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }


    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, since there is then no window token to pass.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The three connection callbacks below take no action.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
