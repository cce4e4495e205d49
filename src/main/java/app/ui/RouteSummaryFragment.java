/*
 * Fills one route's summary card: travel time, bracketed distance, a transport mode icon and a via
 * line that names a road near the middle of the route. route, transportMode, routeIndex and
 * routeCount are public fields read in onViewCreated, so they must be set before the view is
 * created. The host activity must implement OnRouteClickListener, which is told when the card is
 * tapped.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.format.AppUtils;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RouteSummaryFragment.OnRouteClickListener} interface
 * to handle interaction events.
 */
public class RouteSummaryFragment extends Fragment {

    public OnRouteClickListener listener;

    public Route route;

    public RouteOptions.TransportMode transportMode;

    public int routeCount;

    public int routeIndex;

    public RouteSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the context.
            listener = (OnRouteClickListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement " + OnRouteClickListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_distance_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no route, the views keep their layout defaults and no click listener is set.
        if (route == null) {
            return;
        }

        int distance = route.getLength();
        // 268435455: travel time for the whole route
        int tta = route.getTta(Route.TrafficPenaltyMode.OPTIMAL, 268435455).getDuration();

        TextView tvTime = (TextView) view.findViewById(R.id.time);
        TextView tvDistance = (TextView) view.findViewById(R.id.distance);

        tvTime.setText(AppUtils.formatDurationShort(tta));
        tvDistance.setText("(" + AppUtils.formatDistance(getContext(), distance, false) + ")");

        //set mode icon , main road & turn time

        ImageView modeImage = view.findViewById(R.id.mode);
        TextView timeToLeave = view.findViewById(R.id.time_to_leave);

        List<Maneuver> maneuverList = route.getManeuvers();
        int size = maneuverList.size();

        // The via search walks backward from the middle manoeuvre to the first and takes the first
        // non-empty road name; with 7 manoeuvres it checks indexes 3, 2, 1 and 0.
        int midPoint = size / 2;
        String via = "";
        for (int i = midPoint; i > -1; i--) {
            Maneuver maneuver = maneuverList.get(i);
            String streetName = maneuver.getRoadName();
            if (TextUtils.isEmpty(streetName)) {
                continue;
            }
            via = streetName;
            // The road number is prefixed unless the name already starts with it; number A1 and
            // name High Street give A1 High Street.
            if (!TextUtils.isEmpty(maneuver.getRoadNumber()) && !via.startsWith(maneuver.getRoadNumber())) {
                via = new StringBuilder(maneuver.getRoadNumber()).append(' ').append(via).toString();
            }
            break;
        }

        // Reached only when no manoeuvre up to the middle has a road name; with 7 manoeuvres the
        // fallback checks indexes 4 and 5.
        if (TextUtils.isEmpty(via)) {
            // Fallback searches forward from just past the middle, stopping before the last
            // manoeuvre. Like the first search it prefixes the road number unless the name
            // already starts with it.
            for (int i = midPoint + 1; i < size - 1; i++) {
                Maneuver maneuver = maneuverList.get(i);
                String streetName = maneuver.getRoadName();
                if (TextUtils.isEmpty(streetName)) {
                    continue;
                }
                via = streetName;

                if (!TextUtils.isEmpty(maneuver.getRoadNumber()) && !via.startsWith(maneuver.getRoadNumber())) {
                    via = new StringBuilder(maneuver.getRoadNumber()).append(' ').append(via).toString();
                }
                break;
            }
        }

        // With no road name found, the via line is hidden rather than left blank.
        if (TextUtils.isEmpty(via)) {
            timeToLeave.setVisibility(View.GONE);
        } else {
            timeToLeave.setVisibility(View.VISIBLE);
            timeToLeave.setText("via " + via);
        }

        // Transport modes not listed here keep the icon from the layout.
        switch (transportMode) {
            case CAR:
                modeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_car_circle_blue));
                break;
            case PEDESTRIAN:
                modeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_walk_circle_blue));
                break;
            case PUBLIC_TRANSPORT:
                modeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_bus_circle_blue));
                timeToLeave.setText("TODO");
                break;
        }

        // The description joins the 1-based position with the shown texts: routeIndex 0 and
        // routeCount 3 read Showing route 1 of 3., followed by the time, the bracketed distance
        // and, after a newline, the via text.
        view.findViewById(R.id.routeDetails).setContentDescription(String.format("Showing route %d of %d. "
                + tvTime.getText().toString() + tvDistance.getText().toString() + "\n" + timeToLeave.getText().toString(),
                routeIndex + 1, routeCount));

        // The listener sits on the root view, and clickListener reacts only when that view's id is
        // R.id.root.
        view.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.root) {
                if (listener != null) {
                    listener.onRouteClick();
                }
            }
        }
    };

    /**
     * Host callback fired on a tap of the summary card; it passes no route details.
     */
    public interface OnRouteClickListener {
        void onRouteClick();
    }
}
