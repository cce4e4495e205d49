package app.journey.ui;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;

import g.l.d.q_2;
import g.l.d.y;

import java.util.List;

/**
 * Pages one fragment per route. The transport mode is kept alongside the routes.
 */
public class RouteFragmentAdapter extends y {
    public  List<Route> routes;
    public  RouteOptions.TransportMode transportMode;

    public RouteFragmentAdapter(q_2 fragmentManager, List<Route> routeList, RouteOptions.TransportMode transportMode) {
        super(fragmentManager);
        this.routes = routeList;
        this.transportMode = transportMode;
    }

    /**
     * The page count equals the number of routes.
     */
    @Override
    public int a() {
        return routes.size();
    }
}
