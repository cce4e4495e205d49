/*
 * Lists places of one category around a point, using the HERE SDK's AroundRequest, and reports a
 * tapped place to the host activity. newInstance stores the category item and coordinates in the
 * arguments. onAttach requires the host activity to implement OnPlaceSelectedListener.
 * onViewCreated sets up the list and its touch handling. onStart runs the search each time the
 * fragment starts and, for a non-empty result, shows a new adapter of the place results. A tap
 * passes the place at that position to the listener, or null when the position is outside the
 * list.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.ui.ChildItem;
import app.journey.ui.HistoryAdapter;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AroundRequest;
import com.here.android.mpa.search.CategoryFilter;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.PlaceLink;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The nested fragment that shows the list of places around a location for one category.
 * The nearby fragment shows it for the picked category chip.
 */

public class PlacesFragment extends Fragment {
    /**
     * The host activity, cast in onAttach.
     */
    public OnPlaceSelectedListener listener;
    /**
     * Null until the first non-empty search result arrives. Replaced by each later one, and read
     * by itemClickListener.
     */
    public HistoryAdapter placesAdapter;
    public RecyclerView recyclerView;

    public static PlacesFragment newInstance(final ChildItem poi, final double lat,
                                             final double lng) {
        final Bundle args = new Bundle();
        args.putParcelable("poi", poi);
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        final PlacesFragment fragment = new PlacesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (OnPlaceSelectedListener) getActivity();
        } catch (final ClassCastException e) {
            // Rethrown with a message naming the host activity and the interface it lacks.
            throw new ClassCastException(getActivity().toString()
                                         + " must implement "
                                         + OnPlaceSelectedListener.class.getName());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override public void onStart() {
        super.onStart();
        final Bundle arguments = getArguments();
        final ChildItem poi = arguments.getParcelable("poi");
        final double lat = arguments.getDouble("lat");
        final double lng = arguments.getDouble("lng");

        // The item's subtitle is used as the category id for the search filter.
        final CategoryFilter categoryFilter = new CategoryFilter().add(poi.subtitle);
        // execute returns an error code for starting the request straight away. The lambda runs
        // later with the results or a search error.
        final ErrorCode result = new AroundRequest().setCategoryFilter(categoryFilter)
                                                    .setSearchArea(new GeoCoordinate(lat, lng), 100_000)
                                                    .setCollectionSize(50).execute((data, error) -> {
                    if (error == ErrorCode.NONE) {
                        final List<DiscoveryResult> results = data.getItems();
                        // An empty result leaves any earlier adapter in place.
                        if (results.size() > 0) {
                            final List<Place> livePlaces = new ArrayList<>();
                            for (final DiscoveryResult discoveryResult : results) {
                                // Only results of type PLACE are converted to Place. Other result
                                // types are skipped, so the list may be shorter than the result
                                // count.
                                if (discoveryResult.getResultType() == DiscoveryResult.ResultType.PLACE) {
                                    final Place place = AppUtils.toPlace(((PlaceLink) discoveryResult));
                                    livePlaces.add(place);
                                }
                            }
                            // A fresh adapter replaces the old one on every successful search.
                            placesAdapter = new HistoryAdapter(getContext(), livePlaces);
                            recyclerView.setAdapter(placesAdapter);
                        }
                    } else {
                        Log.e(PlacesFragment.class.getName(), "Failed to get places around for POI " + poi.subtitle + " Error code:" + error.name());
                    }
                });
        // Covers a request that failed to start, which the callback's error handling does not see.
        if (result != ErrorCode.NONE) {
            Log.e(PlacesFragment.class.getName(), "Failed to get places around for POI " + poi.subtitle + " Error code:" + result.name());
        }
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        Context context = getContext();
        // The touch listener is attached to the RecyclerView, not to an adapter, so taps keep
        // working when the adapter is replaced.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, itemClickListener));
    }

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override public void onItemClick(View view, int position) {
            HistoryAdapter adapter = placesAdapter;
            List<Place> adapterPlaces = adapter.places;
            Place place;
            // Example: with 3 places, position 3 or -1 yields null. That null is still passed to
            // the listener.
            if (adapterPlaces == null || adapterPlaces.size() == 0 || position < 0 || position >= adapter.places.size()) {
                place = null;
            } else {
                HistoryAdapter currentAdapter = placesAdapter;
                List<Place> currentPlaces = currentAdapter.places;
                place = currentPlaces.get(position);
            }
            listener.onPlaceSelected(place);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * Implemented by the host activity. onPlaceSelected can receive null.
     */
    public interface OnPlaceSelectedListener {
        void onPlaceSelected(Place selected);
    }
}
