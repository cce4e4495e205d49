/*
 * Shows history places in a RecyclerView, read from the Tags table newest first, and reacts to
 * taps on each row. loadTags builds a fresh list and adapter each time it runs. It runs when the
 * view is created, and again on a historyChanged broadcast delivered by the receiver that is
 * registered between onStart and onStop. A tap stores the row's position in selectedIndex, which
 * onTagEdited later uses to replace that entry once EditTagDialog returns. Tag changes go out as a
 * tagChanged local broadcast.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabaseHelper;
import app.data.LocalDataStore;
import app.journey.ui.PlaceAdapter;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import calvinix.lechal.pod.SearchActivity;
import calvinix.lechal.pod.location_data_models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaceListFragment extends Fragment implements EditTagDialog.OnTagEditListener {

    public RecyclerView recyclerView;

    public List<Place> places;

    public PlaceAdapter adapter;

    /**
     * Adapter position of the last tapped row; the home and work edit broadcasts set it to 1 and
     * 2, and it becomes the title extra when a favourite without a place id is chosen.
     */
    public int selectedIndex;

    /**
     * Checked in onResume: if set, tagChanged is broadcast once and the flag is cleared.
     */
    public boolean pendingTagRefresh;

    public BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "favouriteEditHome":
                    selectedIndex = 1;
                    break;
                case "favouriteEditWork":
                    selectedIndex = 2;
                    break;
                case "favouriteChanged":
                    // favouriteChanged asks the existing adapter to reload itself, whereas
                    // historyChanged rebuilds both the list and a new adapter through loadTags.
                    adapter.loadPlaces(getContext());
                    break;
                case "historyChanged":
                    reload(PlaceListFragment.this);
                    break;
            }
        }
    };

    public PlaceListFragment() {
        // Required empty public constructor
    }

    /**
     * Reloads the given fragment's list; same as calling loadTags on it.
     */
    public static void reload(PlaceListFragment placeListFragment) {
        placeListFragment.loadTags();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingTagRefresh) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("tagChanged"));
            pendingTagRefresh = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter("favouriteEditHome");
        intentFilter.addAction("favouriteEditWork");
        intentFilter.addAction("favouriteChanged");
        intentFilter.addAction("historyChanged");

        // Paired with the unregister in onStop, so broadcasts arrive only while the fragment is
        // started and any sent while it is stopped are missed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favouriteReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favouriteReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // loadTags attaches its adapter to recyclerView, so it must run after recyclerView is
        // found and given a layout manager above.
        loadTags();
    }

    /**
     * Reads every Tags row ordered by updated descending, parses its json column with Gson into a
     * Place and keeps only rows Place.isHistory accepts. The cursor and database are closed in
     * finally even if parsing throws. The result replaces places, and a new adapter bound to
     * itemClickListener is attached.
     */
    public final void loadTags() {
        Context context = getContext();
        List<Place> places = new ArrayList<>();

        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(context);
        SQLiteDatabase db = appDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("Tags", null, null, null, null, null, "updated DESC");

        try {
            Gson gson = new Gson();
            // extract places
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        String json = cursor.getString(cursor.getColumnIndex("json"));
                        Place place = gson.fromJson(json, Place.class);
                        if (Place.isHistory(place)) {
                            places.add(place);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        this.places = places;
        this.adapter = new PlaceAdapter(getContext(), this.places, itemClickListener);
        recyclerView.setAdapter(this.adapter);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Several child views of a row share this listener, and the row is taken as the
            // clicked view's parent, so each clickable view must sit directly inside the row root.
            View viewRoot = (View) v.getParent();
            selectedIndex = recyclerView.getChildAdapterPosition(viewRoot);

            List<Place> adapterPlaces = PlaceListFragment.this.adapter.places;
            Place place = null;
            // A position of -1 (row no longer attached) or one outside the adapter's list leaves
            // place null and the click is ignored.
            if (adapterPlaces != null && adapterPlaces.size() != 0 && selectedIndex > -1
                    && selectedIndex < adapterPlaces.size()) {
                place = adapterPlaces.get(selectedIndex);
            }
            if (place == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.place_type:
                    // The tag editor opens only for plain history places, never for ones already
                    // tagged or marked as favourite.
                    if (!Place.isTag(place) && !Place.isFavourite(place)) {
                        EditTagDialog.showEditTag(getFragmentManager(), place);
                    }
                    break;
                case R.id.primary_text:
                case R.id.secondary_text:
                    // Only inside SearchActivity is the place chosen and a destinationChosen
                    // analytics event logged, with page pageHistory, the coordinates and the name.
                    if (getActivity() instanceof SearchActivity) {
                        ((SearchActivity) getActivity()).choosePlace(place);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        double toLat = place.getLatLng().latitude;
                        double toLng = place.getLatLng().longitude;
                        String destinationPlaceName = place.getName();

                        Bundle bundle = new Bundle();
                        bundle.putString("page", "pageHistory");
                        bundle.putDouble("toLat", toLat);
                        bundle.putDouble("toLng", toLng);
                        bundle.putString("destinationPlaceName", destinationPlaceName);
                        firebaseAnalytics.logEvent("destinationChosen", bundle);
                    }
                    break;
                case R.id.favourite:
                    // A favourite with no place id ends the activity with viewHomeWork and
                    // selectedIndex as title; for example, tapping the second row sends title 1.
                    if (TextUtils.isEmpty(place.getPlaceId())) {
                        Intent intent = new Intent();
                        intent.putExtra("viewHomeWork", true);
                        intent.putExtra("title", PlaceListFragment.this.selectedIndex);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        ((SearchActivity2) getActivity()).choosePlace(place);

                        // Same analytics event as the history path, tagged pageFavourite instead.
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        double toLat = place.getLatLng().latitude;
                        double toLng = place.getLatLng().longitude;
                        String destinationPlaceName = place.getName();

                        Bundle bundle = new Bundle();
                        bundle.putString("page", "pageFavourite");
                        bundle.putDouble("toLat", toLat);
                        bundle.putDouble("toLng", toLng);
                        bundle.putString("destinationPlaceName", destinationPlaceName);
                        firebaseAnalytics.logEvent("destinationChosen", bundle);
                    }
                    break;
            }
        }
    };

    /**
     * Packs the coordinates into the arguments under lat and lng and returns a new instance on
     * each call.
     */
    public static Fragment newInstance(double lat, double lng) {
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        Fragment fragment = new PlaceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the edited place into a tag, saves it through LocalDataStore and puts it into places
     * at selectedIndex, so selectedIndex must still hold the tapped row. Only that row is redrawn,
     * and tagChanged tells other listeners.
     */
    @Override
    public void onTagEdited(Place place) {
        Place tag = Place.makeTag(place, true);
        Context context = getContext();
        LocalDataStore localDataStore = new LocalDataStore(context);
        localDataStore.savePlace(tag);
        this.places.set(selectedIndex, tag);

        adapter.notifyItemChanged(selectedIndex);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("tagChanged"));
    }

}
