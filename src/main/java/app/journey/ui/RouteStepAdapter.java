/*
 * Turns a route's list of map Maneuvers into the rows of a directions list. getItemViewType maps
 * each position to a numeric row type and onCreateViewHolder builds the matching holder.
 * onBindViewHolder calls getItemViewType again before casting, so all three switches must use the
 * same numbers. The last maneuver always becomes the destination footer, stopovers become waypoint
 * rows with a remove button, and public-transport maneuvers become transit rows. Remaining
 * maneuvers become turn steps or spacers.
 */
package app.journey.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.RouteOptions;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.List;

import app.format.AppUtils;
import app.format.ColorMode;
import app.ui.ViewInflater;

public class RouteStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Held by reference; positions map one-to-one onto maneuvers, so the footer is the list's last
     * entry.
     */
    public List<Maneuver> maneuvers;
    /**
     * The destination. When null, the footer reads "My location".
     */
    public Place place;
    /**
     * Every waypoint row shows this same text.
     */
    public String stopoverLabel;
    /**
     * Compared in getItemViewType. While it is null, pedestrian maneuvers are always type 2 steps.
     */
    public RouteOptions.TransportMode previousMode;
    /**
     * Handed to each WayPointViewHolder when it is created. It must be set before waypoint rows
     * are built, and later changes do not reach existing holders.
     */
    public View.OnClickListener clickListener;


    public RouteStepAdapter(Context context, List<Maneuver> steps, Place start, Place end) {
        this.context = context;
        this.maneuvers = steps;
        // Only the destination is kept, in place.
        this.place = end;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is checked first, so a final stopover or transit maneuver still
        // renders as the footer. With 4 maneuvers, position 3 is type 7 whatever its action.
        if (maneuvers.size() - 1 == position) {
            return 7;
        } else {
            Maneuver maneuver = maneuvers.get(position);
            if (maneuver.getAction() == Maneuver.Action.STOPOVER) {
                return 8;
            } else {
                RouteOptions.TransportMode mode = maneuvers.get(position).getTransportMode();
                // Transit is tested before the pedestrian case, so any public-transport maneuver
                // is type 4.
                if (maneuvers.get(position).getTransportMode() == RouteOptions.TransportMode.PUBLIC_TRANSPORT) {
                    return 4;
                } else {
                    // A pedestrian maneuver gets the spacer type 3 only when previousMode is
                    // public transport; otherwise it is a normal step, type 2.
                    if (mode == RouteOptions.TransportMode.PEDESTRIAN && previousMode == RouteOptions.TransportMode.PUBLIC_TRANSPORT) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 7: {
                View v = ViewInflater.inflate(parent, R.layout.view_step_header_footer, parent, false);
                // Footer and waypoint rows get 16 dp bottom padding, converted to pixels for this
                // context.
                v.setPaddingRelative(0, 0, 0, AppUtils.dpToPx(this.context, 16));
                holder = new HeaderFooterViewHolder(v);
            }
            break;
            case 8: {
                View v = ViewInflater.inflate(parent, R.layout.view_step_way_point, parent, false);
                v.setPaddingRelative(0, 0, 0, AppUtils.dpToPx(this.context, 16));
                // Uses the current clickListener value, which stays fixed for this holder.
                holder = new WayPointViewHolder(v, clickListener);
            }
            break;
            case 5:
            case 6:
                holder = new ArrivalDepartureViewHolder(ViewInflater.inflate(parent, R.layout.view_transit_arrival_departure_place, parent, false));
                break;
            case 4:
                holder = new TransitViewHolder(ViewInflater.inflate(parent, R.layout.view_travel_mode_transit, parent, false));
                break;
            case 3: {
                // The spacer is built in code with no inflated layout: an empty vertical
                // LinearLayout spanning the list's width with wrap-content height.
                LinearLayout ll = new LinearLayout(this.context);
                ll.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                holder = new SpacerViewHolder(ll);
            }
            break;
            case 2:
                holder = new StepViewHolder(ViewInflater.inflate(parent, R.layout.view_step, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Maneuver maneuver = maneuvers.get(position);
        // The type is recomputed from the same position, so it matches the holder created for this
        // row.
        switch (getItemViewType(position)) {
            case 3: {
                SpacerViewHolder spacer = (SpacerViewHolder) holder;
            }
            break;
            case 4: {
                TransitViewHolder transitViewHolder = (TransitViewHolder) holder;
                CharSequence stations = "";

                // With stations empty, the text is " (distance)". The distance to the next
                // maneuver is formatted as a distance.
                String distanceAndDuration = String.format("%s (%s)", stations,
                        AppUtils.formatDistance(this.context, maneuver.getDistanceToNextManeuver(), false));
                // Transit rows show only the distance, because the stations text is empty.
                transitViewHolder.distanceTimeView.setText(distanceAndDuration);
            }
            break;
            case 5: {
                Maneuver pat;
                pat = maneuvers.get(position - 1);
                ArrivalDepartureViewHolder h = (ArrivalDepartureViewHolder) holder;
            }
            break;
            case 6: {
                Maneuver nat;
                nat = maneuvers.get(position + 1);
                ArrivalDepartureViewHolder h = (ArrivalDepartureViewHolder) holder;
            }
            break;
            case 2: {
                StepViewHolder vh = (StepViewHolder) holder;
                String nextRoadName;
                String turnDetails = app.route.util.AppUtils.getManeuverText(maneuver);
                // If the next road has a name, it goes on a second line, prefixed by its number
                // unless the name already starts with it. For number "A1" and name "Main St" the
                // text is "turn text\nA1 Main St"; for name "A1 Main St" only the name is added.
                if (!TextUtils.isEmpty(nextRoadName = maneuver.getNextRoadName())) {
                    if (!TextUtils.isEmpty(maneuver.getNextRoadNumber()) && !nextRoadName.startsWith(maneuver.getNextRoadNumber())) {
                        turnDetails = ViewInflater.builder(turnDetails, "\n").append(maneuver.getNextRoadNumber()).append(" ").append(nextRoadName).toString();
                    } else {
                        turnDetails = ViewInflater.concat(turnDetails, "\n", nextRoadName);
                    }
                }
                if (turnDetails.contains("\n")) {
                    Spannable spannable = new SpannableString(turnDetails);
                    // Text from the newline onward is drawn at 80% size, so the road line sits
                    // under the larger turn instruction.
                    spannable.setSpan(new RelativeSizeSpan(0.8f), turnDetails.indexOf("\n"), spannable.length(), 33);
                    vh.turnDetailsView.setText(spannable);
                } else {
                    vh.turnDetailsView.setText(turnDetails);
                }
                vh.distanceView.setText(AppUtils.formatDistance(this.context, maneuver.getDistanceToNextManeuver(), false));
                // The turn icon is picked from the maneuver in the blue color mode.
                vh.turnIcon.setImageResource(app.route.util.AppUtils.getManeuverIcon(maneuver, ColorMode.BLUE));

            }
            break;
            case 8: {
                WayPointViewHolder vh = (WayPointViewHolder) holder;
                vh.nameView.setText(stopoverLabel);
            }
            break;
            case 7: {
                HeaderFooterViewHolder vh = (HeaderFooterViewHolder) holder;
                vh.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.ic_marker_destination));
                if(place == null){
                    // With no destination place, the footer falls back to the user's current
                    // position label.
                    vh.titleView.setText("My location");
                }else {
                    vh.titleView.setText(place.getName());
                }
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return maneuvers.size();
    }

    /**
     * Holder for the destination footer row: its icon and title.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;

        public HeaderFooterViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.shf_img);
            titleView = v.findViewById(R.id.shf_title);
        }
    }

    public static class WayPointViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView removeView;

        public WayPointViewHolder(View v, View.OnClickListener listener) {
            super(v);
            nameView = v.findViewById(R.id.wp_name);
            removeView = v.findViewById(R.id.wp_remove);
            // One shared listener goes on every waypoint's remove button.
            removeView.setOnClickListener(listener);
        }
    }

    public static class ArrivalDepartureViewHolder extends RecyclerView.ViewHolder {

        public ArrivalDepartureViewHolder(View v) {
            super(v);
            TextView name = v.findViewById(R.id.arrival_departure_name);
        }
    }

    /**
     * Holder for a transit row; only the combined distance and time view is kept as a field.
     */
    public static class TransitViewHolder extends RecyclerView.ViewHolder {

        public TextView distanceTimeView;

        public TransitViewHolder(View v) {
            super(v);
            distanceTimeView = v.findViewById(R.id.distance_time);
            TextView busDetails = v.findViewById(R.id.bus_details);
            TextView stopCount = v.findViewById(R.id.stop_count);
        }
    }

    /**
     * Holder for a turn step row: instruction text, distance and turn icon.
     */
    public static class StepViewHolder extends RecyclerView.ViewHolder {

        public TextView turnDetailsView, distanceView;
        public ImageView turnIcon;

        public StepViewHolder(View v) {
            super(v);
            turnDetailsView = v.findViewById(R.id.turn_details);
            distanceView = v.findViewById(R.id.distance);
            turnIcon = v.findViewById(R.id.turn);
        }
    }

    /**
     * Holder wrapping the spacer layout built in onCreateViewHolder.
     */
    public static class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(LinearLayout ll) {
            super(ll);
        }
    }
}
