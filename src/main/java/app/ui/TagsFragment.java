/*
 * Lists the user's saved tags from LocalDataStore in a RecyclerView and handles taps on them. The
 * places field is the same list that PlaceAdapter3 shows, so each insert or removal is made on
 * places and then reported to the adapter. Tapping a tag opens an extra row of type 0 below it
 * with delete, edit and navigate actions. When the host was started with request code 1234, a tap
 * picks the tag at once instead. While the fragment is started, a local tagChanged broadcast
 * reloads the list from the store. onTagEdited saves edits.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.LocalDataStore;
import app.job.SyncTagsToServerJob;
import app.job.TagDeleteJob;
import app.journey.ui.PlaceAdapter3;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import calvinix.lechal.pod.SearchActivity;
import calvinix.lechal.pod.SearchPlaceActivity;
import calvinix.lechal.pod.customViews.EmptyRecyclerView;
import calvinix.lechal.pod.location_data_models.Place;

import java.util.List;

public class TagsFragment extends Fragment implements EditTagDialog.OnTagEditListener {

    public EmptyRecyclerView recyclerView;
    public PlaceAdapter3 adapter;
    public List<Place> places;

    /**
     * Registered only between onStart and onStop, so tag changes made elsewhere refresh the list
     * only while the fragment is started.
     */
    public BroadcastReceiver tagChangedReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // c starts at a no-match value and becomes 0 only when the equals check confirms the
            // hash case, so only the exact action tagChanged triggers a reload.
            char c=65535;
            switch (action.hashCode()) {
                case 974281146:
                    if (action.equals("tagChanged")) {
                        c=0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    reloadTags(TagsFragment.this);
            }
        }
    };
    public android.view.View.OnClickListener itemClickListener=new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            // The clicked view sits inside a row, so its parent is the row whose adapter position
            // is looked up.
            int adapterPosition = recyclerView.getChildAdapterPosition((android.view.View) v.getParent());
            Place place = adapter.getPlace(adapterPosition);
            if (place == null) {
                return;
            }
            if (place.getType() == 0) {
                // Type 0 rows are the action rows shown below the tag they belong to.
                int placeIndex = adapterPosition - 1;
                Place childPlace = adapter.getPlace(placeIndex);
                switch (v.getId()) {
                    case R.id.delete:
                        // favouriteChanged is sent only when the place was a favourite before its
                        // flags are cleared below.
                        if (Place.isFavourite(childPlace)) {
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("favouriteChanged"));
                        }

                        // Deleting keeps the place in the store with its tag and favourite flags
                        // cleared, then removes it from the list. reloadTags then replaces the
                        // list from the store so that the adapter matches the store.
                        childPlace = Place.makeFavourite(Place.makeTag(childPlace, false),false);
                        LocalDataStore localStore = new LocalDataStore(getContext());
                        localStore.savePlace(childPlace);
                        places.remove(childPlace);
                        adapter.notifyItemRangeChanged(placeIndex, 2);
                        reloadTags(TagsFragment.this);
                        Intent localIntent = new Intent("historyChanged");
                        LocalBroadcastManager.getInstance(TagsFragment.this.getContext()).sendBroadcast(localIntent);


                        if(childPlace.getServerId()>0)
                            TagDeleteJob.Companion.scheduleDelete(childPlace.getServerId());
                            break;
                        case R.id.edit:
                            if(Place.isFavourite(childPlace)){
                                // Any mock name other than Home, in any letter case, is treated as
                                // the Work favourite.
                                String tagName = childPlace.getMockName().equalsIgnoreCase("Home") ? "favouriteEditHome" : "favouriteEditWork";
                                Intent intent = new Intent(tagName);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                Intent intent2=new Intent(getContext(),SearchPlaceActivity.class);
                                // The search is centred where the host's search is.
                                intent2.putExtra("lat", ((SearchActivity) getActivity()).latitude);
                                intent2.putExtra("lng", ((SearchActivity) getActivity()).longitude);
                                // Started from the host activity with request code 1238, so the
                                // result goes to the activity. The casts above require the host to
                                // be a SearchActivity.
                                getActivity().startActivityForResult(intent2,1238);
                                break;
                            }
                            else {
                                // Other tags are edited in EditTagDialog; this fragment implements
                                // its OnTagEditListener.
                                EditTagDialog.showEditTag(getFragmentManager(), childPlace);
                            }
                            break;
                        case R.id.navigate:
                            // Navigation works only with a SearchActivity host; with any other
                            // host the tap does nothing.
                            if (!(getActivity() instanceof SearchActivity)) {
                                break;
                            }else {
                                ((SearchActivity) getActivity()).choosePlace(childPlace);
                                sendAnalytics(childPlace);
                                break;
                            }
                }
            } else if (getActivity().getIntent().getIntExtra("requestCode", -1) == 1234) {
                if ((getActivity() instanceof SearchActivity)) {
                    ((SearchActivity) getActivity()).choosePlace(place);
                    sendAnalytics(place);
                }
            } else {
                // Toggle the action row below the tapped tag and close any other open one.
                int headerPosition = adapterPosition + 1;
                // Example: with places [A, B, C], tapping C at 2 gives headerPosition 3, which
                // equals the size, so an action row is appended. Tapping C again finds the type 0
                // row at 3 and removes it, returning before the loop below.
                if (places.size() == headerPosition||places.get(headerPosition).getType() != 0) {
                    Place place2=new Place();
                    place2.setType(0);
                    places.add(headerPosition,place2);
                    adapter.notifyItemRangeInserted(headerPosition, 1);
                }
                else {
                    places.remove(headerPosition);
                    adapter.removeAt(headerPosition);
                    return;
                }

                // Keeps a single action row open. With [A, row, B, C], tapping B at 2 inserts a
                // row at 3, and this loop removes the older row at 1.
                for (int i2 = 0; i2 < places.size(); i2++) {
                    if (i2 != headerPosition && places.get(i2).getType() == 0) {
                        places.remove(i2);
                        adapter.removeAt(i2);
                        break;
                    }
                }
            }
        }
    };


    public TagsFragment() {

    }

    /**
     * Replaces places with a fresh list from the store and points the adapter at that same list,
     * so later changes to places stay visible to the adapter.
     */
    public static void reloadTags(TagsFragment tagsFragment) {
        List<Place> tags = new LocalDataStore(tagsFragment.getContext()).getTags();
        tagsFragment.places = tags;
        tagsFragment.adapter.places = tagsFragment.places;
        tagsFragment.adapter.notifyDataSetChanged();
    }

    /**
     * Logs a destinationChosen event with the place's coordinates and name, marked with page
     * pageTags.
     */
    void sendAnalytics(Place place) {
        double latLng = place.getLatLng().latitude;
        double latLng2 = place.getLatLng().longitude;
        String displayName = place.getName();
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("page", "pageTags");
        bundle.putDouble("toLat", latLng);
        bundle.putDouble("toLng", latLng2);
        bundle.putString("destinationPlaceName", displayName);
        instance.logEvent("destinationChosen", bundle);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_tags, container, false);
        places = new LocalDataStore(getContext()).getTags();
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PlaceAdapter3(places, itemClickListener);
        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onTagEdited(Place place) {
        // Only places the server already knows are marked unsynced and queued for upload; every
        // edit is saved locally either way.
        if (place.getServerId() > 0) {
            place.setSynced(false);
            SyncTagsToServerJob.Companion.schedule();
        }
        new LocalDataStore(getContext()).savePlace(place);
        // indexOf finds the old entry through Place.equals. The edited instance then replaces it
        // at the same index, and only that row is refreshed. An edit for a place that is not in
        // the list is saved, but nothing changes on screen and no historyChanged is sent.
        int indexOf = places.indexOf(place);
        if (indexOf > -1) {
            places.remove(place);
            places.add(indexOf, place);
            adapter.refreshAt(indexOf);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("historyChanged"));
        }
    }

    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("tagChanged");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tagChangedReceiver, intentFilter);
    }

    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tagChangedReceiver);
    }
}
