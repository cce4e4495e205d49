/*
 * Supplies one RouteSummaryFragment page per route to a pager. Each page gets its route, the
 * shared transport mode, its index and the route count, set directly on the fragment's fields.
 */
package app.journey.ui;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.RouteSummaryFragment;

import java.util.List;

public class RouteFragmentAdapter extends FragmentStatePagerAdapter {
    public  List<Route> routes;
    public  RouteOptions.TransportMode transportMode;

    /**
     * Keeps the given list, so the page count and each page's route follow that list's current
     * contents.
     */
    public RouteFragmentAdapter(FragmentManager fragmentManager, List<Route> routeList, RouteOptions.TransportMode transportMode) {
        super(fragmentManager);
        this.routes = routeList;
        this.transportMode = transportMode;
    }

    /**
     * Each page summarises its route; the index and count feed the page's spoken description.
     */
    @Override
    public Fragment getItem(int position) {
        RouteSummaryFragment fragment = new RouteSummaryFragment();
        fragment.route = routes.get(position);
        fragment.transportMode = transportMode;
        fragment.routeCount = routes.size();
        fragment.routeIndex = position;
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per route; an empty list gives no pages.
        return routes.size();
    }
}
