/*
 * Shows recent places, each with its name, secondary name and formatted distance. The constructor
 * sorts the given list in place by Place's natural ordering. The caller's list is reordered too,
 * and anything added later is not re-sorted by this adapter.
 */
package app.journey.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.Collections;
import java.util.List;

import app.format.AppUtils;
import app.ui.ViewInflater;

public class HistoryAdapter extends RecyclerView.Adapter{

    public List<Place> places;
    public final Context context;

    public HistoryAdapter(Context context, List<Place> places){
        this.context = context;
        this.places = places;
        // Collections.sort reorders the list object it is given, using Place.compareTo, so the
        // list must be modifiable.
        Collections.sort(this.places);
    }

    @Override
    public int getItemCount() {
        // Counts the sorted list that binding reads from, so positions match the sorted order.
        return places.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder hh = (HistoryViewHolder) holder;
        Place place = places.get(position);
        hh.primaryView.setText(place.getName());
        hh.secondaryView.setText(place.getSecondaryName());
        // The distance text comes from the shared formatter, called with the same flag the other
        // place lists use.
        hh.distanceView.setText(AppUtils.formatDistance(this.context, place.getDistance(),false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent,R.layout.view_history, parent, false);
        HistoryViewHolder h = new HistoryViewHolder(v);
        return h;
    }

    /**
     * Static holder that caches the row's text views so binding avoids repeated view lookups.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView primaryView, secondaryView, distanceView;

        public HistoryViewHolder(View v) {
            super(v);
            primaryView = v.findViewById(R.id.primary_text);
            secondaryView = v.findViewById(R.id.secondary_text);
            ImageView placeType = v.findViewById(R.id.place_type);
            distanceView = v.findViewById(R.id.distance);
        }
    }
}
