/*
 * Shows search or suggestion results as place rows, each with name, secondary name, a type icon
 * and formatted distance. The icon is picked by checking whether the place is a tag, then a
 * history entry, and otherwise uses a generic marker. The list is kept by reference and read on
 * every count and bind.
 */
package app.journey.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.List;

import app.format.AppUtils;
import app.ui.ViewInflater;

public class PlaceAdapter2 extends RecyclerView.Adapter{

    public List<Place> places;
    public Context context;

    public PlaceAdapter2(Context context, List<Place> places){
        this.context = context;
        this.places = places;
    }

    @Override
    public int getItemCount() {
        return this.places.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Place place = this.places.get(position);
        PlaceViewHolder hh = (PlaceViewHolder)holder;
        hh.primaryView.setText(place.getName());
        hh.secondaryView.setText(place.getSecondaryName());

        // Checks run in order, so a place that is both a tag and a history entry gets the tag
        // icon.
        if (Place.isTag(place)) {
            hh.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.ic_tag_circle_grey));
        } else if(Place.isHistory(place)){
            hh.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.ic_history_circle_grey));
        }else {
            hh.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.ic_circle_marker_grey));
        }

        // Uses the same formatter and flag as the history list, so distances look alike across
        // lists.
        hh.distanceView.setText(AppUtils.formatDistance(this.context, place.getDistance(), false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent,R.layout.view_place,parent,false);
        PlaceViewHolder h = new PlaceViewHolder(v);
        return h;
    }

    /**
     * Static holder. Its fields are declared after the constructor, which Java allows because
     * field order in a class does not affect assignment.
     */
    public static class PlaceViewHolder extends RecyclerView.ViewHolder{

        public PlaceViewHolder(View v) {
            super(v);

            primaryView = v.findViewById(R.id.primary_text);
            secondaryView = v.findViewById(R.id.secondary_text);
            iconView = v.findViewById(R.id.place_type);
            distanceView = v.findViewById(R.id.distance);
        }

        public TextView primaryView, secondaryView, distanceView;
        public ImageView iconView;



    }
}
