/*
 * Checks under Robolectric that RouteStepAdapter shows one item per maneuver of a computed walking
 * route. The test asks the map SDK's router for a route through three points and idles the main
 * looper to collect the result. It then builds the adapter on the route's maneuvers. It binds each
 * position of view type 2 and checks that the turn text begins with AppUtils.getManeuverText for
 * that maneuver.
 */
package app.journey.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.route.util.AppUtils;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteStepAdapterTest {

    @Test
    public void showsEachManeuverOfACalculatedRoute() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RoutePlan plan = new RoutePlan()
                .addWaypoint(new RouteWaypoint(new GeoCoordinate(17.3616, 78.4747)))
                .addWaypoint(new RouteWaypoint(new GeoCoordinate(17.3713, 78.4804)))
                .addWaypoint(new RouteWaypoint(new GeoCoordinate(17.3850, 78.4867)))
                .setRouteOptions(new RouteOptions().setTransportMode(RouteOptions.TransportMode.PEDESTRIAN));
        // This is a one-element array because the anonymous listener can only capture effectively
        // final locals; the callback stores the route in its single slot.
        Route[] route = new Route[1];
        new CoreRouter().calculateRoute(plan, new CoreRouter.Listener() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                route[0] = results.get(0).getRoute();
            }
        });
        // The route is read only after this call has run the tasks queued on the main looper,
        // where the router's callback is expected to have filled route[0].
        shadowOf(getMainLooper()).idle();

        List<Maneuver> maneuvers = route[0].getManeuvers();
        // The last two arguments are null; the test uses only the item count, the view types and
        // binding.
        RouteStepAdapter adapter = new RouteStepAdapter(activity, maneuvers, null, null);
        assertEquals(maneuvers.size(), adapter.getItemCount());
        // Requiring at least three maneuvers makes sure the loop below has positions to check.
        assertTrue(maneuvers.size() >= 3);
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < maneuvers.size(); i++) {
            // Only type 2 positions are bound, since the holder created for type 2 is cast to
            // StepViewHolder to read its turn text.
            if (adapter.getItemViewType(i) != 2) continue;
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 2);
            adapter.onBindViewHolder(holder, i);
            String shown = ((RouteStepAdapter.StepViewHolder) holder).turnDetailsView.getText().toString();
            // startsWith, rather than equals, lets the shown text go on past the maneuver text.
            assertTrue(shown.startsWith(AppUtils.getManeuverText(maneuvers.get(i))));
        }
    }
}
