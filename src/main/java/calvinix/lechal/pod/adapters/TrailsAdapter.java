/*
 * Lists trails, showing each one's name and its total track length. On each bind, the trail's
 * points are added in order to a HERE GeoPolyline. The polyline's length is formatted with
 * AppUtils.formatDistance, and the result is placed into the holder's format string. Each holder
 * hides its place-type image and distance views when it is created and pads its two text views
 * from a bound dimension.
 */
package calvinix.lechal.pod.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.format.AppUtils;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.server_models.Trail;

import java.util.List;
import java.util.Locale;

import app.ui.ViewInflater;

public class TrailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to AppUtils.formatDistance when a row is bound.
     */
    public final Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null.
     */
    public List<Trail> trails;

    public TrailsAdapter(Context context, List<Trail> trails) {
        this.context = context;
        this.trails = trails;
    }

    @Override
    public int getItemCount() {
        return trails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View placeContainer = ViewInflater.inflate(viewGroup,R.layout.view_place, viewGroup, false);
        return new ViewHolder(placeContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderItem, int i) {
        ViewHolder viewHolder = (ViewHolder) holderItem;

        Trail trail = trails.get(i);

        viewHolder.nameTextView.setText(trail.getName());

        // The polyline is rebuilt from every point on each bind, so the work grows with the number
        // of points in the trail.
        GeoPolyline geoPolyline=new GeoPolyline();
        for (LatLng l:trail.getPoints()){
            geoPolyline.add(new GeoCoordinate(l.latitude,l.longitude));
        }
        double distance_value = geoPolyline.length();

        String distanceText = AppUtils.formatDistance(context, distance_value, false);

        // Locale.ENGLISH keeps the pattern's formatting independent of the device locale; the
        // distance text is already formatted.
        String trackLengthText = String.format(Locale.ENGLISH, viewHolder.distanceFormat, distanceText);
        viewHolder.trackLengthTextView.setText(trackLengthText);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView placeTypeImageView;
        public TextView nameTextView;
        public TextView trackLengthTextView;
        public TextView distanceTextView;

        public int padding;
        public String distanceFormat;


        public ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
            // These views are hidden only here and never shown during binding, so they stay hidden
            // across recycling.
            placeTypeImageView.setVisibility(View.GONE);
            distanceTextView.setVisibility(View.GONE);
            // padding was filled by ButterKnife.bind just above; before that call it would be 0.
            nameTextView.setPadding(padding, 0, padding, 0);
            trackLengthTextView.setPadding(padding, 0, padding, 0);

        }

    }
}
