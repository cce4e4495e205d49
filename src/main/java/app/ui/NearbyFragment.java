/*
 * Shows a quick menu of six category chips and a full category list, with one toggle button
 * switching between them. Tapping a chip restyles all six chips, marks the tapped one and replaces
 * the nested PlacesFragment with one for that category. The fragment uses the latitude and
 * longitude that newInstance stored in the arguments. Tapping a row of the full list starts
 * NearbyActivity with request code 1237. A matching OK result reaching onActivityResult is stored,
 * then handed to the host in the next onResume when the host is a SearchActivity, and logged.
 * onViewCreated wires every view and ends by tapping the coffee shops chip, so a places list shows
 * from the start.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.FirebaseLogger;
import app.format.PlaceCategories;
import app.journey.ui.CategoryAdapter;
import app.journey.ui.ChildItem;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.NearbyActivity;
import calvinix.lechal.pod.SearchActivity;
import calvinix.lechal.pod.location_data_models.Place;

/**
 * Nearby fragment with a quick menu of category chips and a category list.
 * It also hosts the nested fragment that shows the list of nearby places.
 */

public class NearbyFragment extends Fragment {
    /**
     * The full category list. The swap button shows it while hiding the quick menu bottom sheet,
     * and the reverse.
     */
    public RecyclerView recyclerView;
    /**
     * The six quick menu chips, in the order that matches positions 0 to 5 in
     * categoryClickListener, PlaceCategories.featuredTypes and quickMenuLabels.
     */
    public TextView groceryLabel, restaurantsLabel, coffeeShopsLabel, atmLabel, pharmacyLabel, gasStationLabel;
    /**
     * The child places fragment now in the container, or null before the first chip tap. It is
     * kept so the next tap can remove it.
     */
    public PlacesFragment placesFragment;
    /**
     * Loaded in onViewCreated and indexed by chip position to title the places list.
     */
    public String[] quickMenuLabels;
    public ImageView swapButton;
    public TextView poiNameView;
    /**
     * Set together with placeChosen in onActivityResult and read in onResume.
     */
    public Place selectedPlace;
    /**
     * Cleared in onResume before the place is delivered, so each chosen place is delivered at most
     * once.
     */
    public boolean placeChosen;

    /**
     * Opens the nearby places screen for a category picked from the list
     */
    public CategoryAdapter.ChildClickListener poiSelectListener = item -> {
        // The tapped category item travels as the "poi" extra, with the coordinates copied from
        // this fragment's arguments.
        final Intent intent = new Intent(getContext(), NearbyActivity.class);
        intent.putExtra("poi", (ChildItem) item);
        // Requires the arguments written by newInstance. Without them the getDouble calls have no
        // bundle to read.
        final Bundle arguments = getArguments();
        intent.putExtra("lat", arguments.getDouble("lat"));
        intent.putExtra("lng", arguments.getDouble("lng"));
        // Started from the host activity with 1237, the same code onActivityResult checks for.
        getActivity().startActivityForResult(intent, 1237);
    };

    /**
     * Toggles the swap button between two states kept in its view tag as the text "0" or "1". The
     * tag is read through String.valueOf, so it must hold an integer.
     */
    public View.OnClickListener swapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Only the swap button is handled. Any other view given this listener does nothing.
            if (viewId == R.id.poi_type_swap) {
                int tag = Integer.parseInt(String.valueOf(view.getTag()));
                // Example: with tag "0" the title and full list are shown, the bottom sheet is
                // hidden and the tag becomes "1". The next tap takes the other branch and restores
                // tag "0".
                if (tag == 0) {
                    swapButton.setContentDescription("Show less nearby categories");
                    final ImageView imageView = (ImageView) view;
                    final Context context = getContext();
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, 2131230956));
                    View root = getView();
                    root.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    root.findViewById(R.id.bottom_sheet).setVisibility(View.GONE);
                    view.setTag("1");
                } else {
                    swapButton.setContentDescription("Show more nearby categories");
                    final ImageView imageView = (ImageView) view;
                    final Context context = getContext();
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, 2131230957));
                    View root = getView();
                    root.findViewById(R.id.title).setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    root.findViewById(R.id.bottom_sheet).setVisibility(View.VISIBLE);
                    view.setTag("0");
                }
            }
        }
    };

    /**
     * Resets all six chips to the unselected look first, with blue text, the default icon and an
     * empty description, so that after a tap only one chip looks selected.
     */
    public View.OnClickListener categoryClickListener = view -> {
        Context context = getContext();
        int textColor = ContextCompat.getColor(context, R.color.blue);
        groceryLabel.setTextColor(textColor);
        restaurantsLabel.setTextColor(textColor);
        coffeeShopsLabel.setTextColor(textColor);
        atmLabel.setTextColor(textColor);
        pharmacyLabel.setTextColor(textColor);
        gasStationLabel.setTextColor(textColor);

        groceryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230939, 0, 0);
        restaurantsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230954, 0, 0);
        coffeeShopsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230935, 0, 0);
        atmLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230933, 0, 0);
        pharmacyLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230952, 0, 0);
        gasStationLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230937, 0, 0);

        groceryLabel.setContentDescription("");
        restaurantsLabel.setContentDescription("");
        coffeeShopsLabel.setContentDescription("");
        atmLabel.setContentDescription("");
        pharmacyLabel.setContentDescription("");
        gasStationLabel.setContentDescription("");

        // Colour for the selected chip. It is applied only to the chip matched in the switch
        // below.
        context = getContext();
        textColor = ContextCompat.getColor(context, R.color.text_gray);
        // Stays -1 when the tapped view's id matches none of the six chips.
        int position = -1;
        switch (view.getId()) {
            // Example: tapping coffee shops sets position 2. That picks featuredTypes[2] and
            // quickMenuLabels[2], and the chip's description becomes its text plus " selected".
            case R.id.grocery:
                position = 0;
                groceryLabel.setTextColor(textColor);
                groceryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230940, 0, 0);
                groceryLabel.setContentDescription(groceryLabel.getText().toString() + " selected");
                break;
            case R.id.restaurants:
                position = 1;
                restaurantsLabel.setTextColor(textColor);
                restaurantsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230955, 0, 0);
                restaurantsLabel.setContentDescription(restaurantsLabel.getText().toString() + " selected");
                break;
            case R.id.coffee_shops:
                position = 2;
                coffeeShopsLabel.setTextColor(textColor);
                coffeeShopsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230936, 0, 0);
                coffeeShopsLabel.setContentDescription(coffeeShopsLabel.getText().toString() + " selected");
                break;
            case R.id.atm:
                position = 3;
                atmLabel.setTextColor(textColor);
                atmLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230934, 0, 0);
                atmLabel.setContentDescription(atmLabel.getText().toString() + " selected");
                break;
            case R.id.pharmacy:
                position = 4;
                pharmacyLabel.setTextColor(textColor);
                pharmacyLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230953, 0, 0);
                pharmacyLabel.setContentDescription(pharmacyLabel.getText().toString() + " selected");
                break;
            case R.id.gas_station:
                position = 5;
                gasStationLabel.setTextColor(textColor);
                gasStationLabel.setCompoundDrawablesWithIntrinsicBounds(0, 2131230938, 0, 0);
                gasStationLabel.setContentDescription(gasStationLabel.getText().toString() + " selected");
                break;
        }

        // Position less than 0 will be when the user taps on a non-functional view on the quick menu view
        if (position > -1) {
            // featuredTypes must hold at least six entries, in chip order.
            ChildItem selected = PlaceCategories.featuredTypes[position];
            // The old places fragment is removed in its own transaction before the new one is
            // added, so the container holds one list. Both commits are queued and run in that
            // order.
            if (placesFragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(placesFragment);
                ft.commit();
            }
            final Bundle arguments = getArguments();
            // The new fragment searches around the same coordinates this fragment was created
            // with.
            placesFragment = PlacesFragment.newInstance(selected, arguments.getDouble("lat"), arguments.getDouble("lng"));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.container, placesFragment);
            ft.commit();
            poiNameView.setText(quickMenuLabels[position].toUpperCase());
        }
    };

    /**
     * The only path shown that sets the lat and lng arguments. poiSelectListener and
     * categoryClickListener both read them.
     */
    public static Fragment newInstance(final double lat, final double lng) {
        final Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        final Fragment fragment = new NearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1237 result with RESULT_OK is kept. data is read without a null check, so such a
        // result must carry the "place" extra.
        if (requestCode == 1237 && resultCode == Activity.RESULT_OK) {
            // Delivery waits for onResume, with placeChosen as the signal.
            selectedPlace = (Place) data.getParcelableExtra("place");
            placeChosen = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before delivery, so a later resume does not deliver the same place
        // again.
        if (placeChosen) {
            placeChosen = false;
            // When the host is not a SearchActivity the place is not delivered, though the flag is
            // already cleared.
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).choosePlace(selectedPlace);
                Context context = getContext();
                FirebaseLogger firebaseLogger = new FirebaseLogger(context);
                // The navigation log carries the event "destinationChosen", the source
                // "pageNearby", and the place's coordinates and name.
                firebaseLogger.logNavigation("destinationChosen", "pageNearby", selectedPlace.getLatLng().latitude,
                        selectedPlace.getLatLng().longitude, selectedPlace.getName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Resources resources = getResources();
        // Indexed by chip position in categoryClickListener, so it must hold at least six labels.
        quickMenuLabels = resources.getStringArray(R.array.nearby_quick_menu_labels);
        swapButton = (ImageView) view.findViewById(R.id.poi_type_swap);
        swapButton.setOnClickListener(swapClickListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        poiNameView = (TextView) view.findViewById(R.id.poi_name);
        groceryLabel = (TextView) view.findViewById(R.id.grocery);
        restaurantsLabel = (TextView) view.findViewById(R.id.restaurants);
        coffeeShopsLabel = (TextView) view.findViewById(R.id.coffee_shops);
        atmLabel = (TextView) view.findViewById(R.id.atm);
        pharmacyLabel = (TextView) view.findViewById(R.id.pharmacy);
        gasStationLabel = (TextView) view.findViewById(R.id.gas_station);
        // All six chips share one listener, which tells them apart by view id.
        groceryLabel.setOnClickListener(categoryClickListener);
        restaurantsLabel.setOnClickListener(categoryClickListener);
        coffeeShopsLabel.setOnClickListener(categoryClickListener);
        atmLabel.setOnClickListener(categoryClickListener);
        pharmacyLabel.setOnClickListener(categoryClickListener);
        gasStationLabel.setOnClickListener(categoryClickListener);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final Context context = getContext();
        // The full list shows every category, and a row tap goes to poiSelectListener.
        CategoryAdapter adapter = new CategoryAdapter(context, PlaceCategories.allCategories, poiSelectListener);
        recyclerView.setAdapter(adapter);

        // A simulated tap on coffee shops (position 2) selects that chip and loads its places. It
        // must stay last, because the listener uses all six labels and poiNameView, which are
        // assigned above.
        coffeeShopsLabel.performClick();
    }

}
