/*
 * Runs the turn-by-turn header: it shows the next maneuver's icon, instruction, road and distance,
 * plus a preview of the maneuver after it, and offers a back button and a popup menu of navigation
 * options. The hosting context must implement NavigationHeaderListener. onAttach enforces that and
 * stores the listener. onViewCreated builds the popup and then hands the fragment to the host
 * through onNavigationActive. Maneuver data comes from the NavigationManager singleton through
 * updateManeuver and updateDistance, or from the route's first maneuver while navigation is idle.
 * setRoute must run before the menu button is clicked, because that handler reads the lateinit
 * route. Clicks and menu picks only forward events to the listener, which onDetach clears.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import app.ui.ViewIds
import app.format.AppUtils
import app.format.ColorMode
import app.format.Prefs
import com.calvinix.lechalapp.R
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.Maneuver
import com.here.android.mpa.routing.Route
import app.route.util.AppUtils as ManeuverUtils

class NavigationHeaderFragment : Fragment(), PopupMenu.OnMenuItemClickListener {
    /**
     * Callbacks the host must provide; onNavigationActive hands over this fragment once its view
     * and menu are ready, and each of the six menu and toggle callbacks matches one popup item.
     */
    interface NavigationHeaderListener {
        fun onBack()
        fun onNavigationActive(fragment: Fragment)

        fun onVoiceToggled()
        fun onTrafficToggled()
        fun onSimpleTurnToggled()
        fun onNormalMapSelected()
        fun onSatelliteMapSelected()
        fun onWaypointRequested()
    }

    /**
     * Set in onAttach and cleared in onDetach; click paths use safe calls, so events after detach
     * are dropped.
     */
    private var listener: NavigationHeaderListener? = null
    /**
     * Read when the menu opens and when the next maneuver is the destination, so it must be
     * assigned first.
     */
    private lateinit var route: Route
    /**
     * Built once per view; onClick refreshes its item states every time before showing it.
     */
    private var popupMenu: PopupMenu? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_header, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val ctx = context!!
        // Anchored to the menu button, so the popup opens next to it.
        val popupMenu = PopupMenu(ctx, v.findViewById(ViewIds.menu))
        this.popupMenu = popupMenu
        SupportMenuInflater(ctx).inflate(R.menu.navigation_menu, popupMenu.getMenu())
        popupMenu.setOnMenuItemClickListener(this)
        v.findViewById<ImageView>(ViewIds.back).setOnClickListener(ClickListenerAdapter(::onClick))
        v.findViewById<ImageView>(ViewIds.menu).setOnClickListener(ClickListenerAdapter(::onClick))
        // Called last, so the host receives a fragment whose view, popup and click handlers
        // already exist.
        listener!!.onNavigationActive(this)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun setRoute(route: Route) {
        this.route = route
        val navManager = NavigationManager.getInstance()
        // While navigation is idle, the header is filled from the route's first maneuver instead
        // of the navigation manager; in any other state it defers to updateManeuver.
        if (navManager.runningState == NavigationManager.NavigationState.IDLE) {
            val maneuver = route.firstManeuver
            requireView().findViewById<ImageView>(ViewIds.maneuver).setImageResource(
                    ManeuverUtils.getManeuverIcon(maneuver, ColorMode.WHITE))
            requireView().findViewById<TextView>(ViewIds.maneuver_name).setText(
                    ManeuverUtils.getManeuverText(maneuver))
            // With road number "A1" and name "Main St" the line reads "A1 Main St"; with an empty
            // number it reads just "Main St".
            if (TextUtils.isEmpty(maneuver.getNextRoadNumber()))
                requireView().findViewById<TextView>(ViewIds.road_name).setText(maneuver.getNextRoadName())
            else
                requireView().findViewById<TextView>(ViewIds.road_name).setText(maneuver.getNextRoadNumber() + " " + maneuver.getNextRoadName())
            requireView().findViewById<TextView>(ViewIds.distance).setText(
                    AppUtils.formatDistance(context, maneuver.getDistanceToNextManeuver().toDouble(), false))
        } else {
            updateManeuver()
        }
    }

    /**
     * Refreshes icon, instruction, road line and the "then" preview; when the manager reports no
     * next maneuver it changes nothing, so the previous contents stay.
     */
    fun updateManeuver() {
        val navManager = NavigationManager.getInstance()
        var maneuver = navManager.getNextManeuver()

        if (maneuver != null) {
            if (maneuver.getAction() == Maneuver.Action.END) {
                requireView().findViewById<TextView>(ViewIds.maneuver_name).setText(R.string.destination)
                // At the destination, the side text is right when isHeadingReversed(route) holds
                // and left otherwise, and it is formatted into the destination_side_next_line
                // string.
                val side = getString(if (ManeuverUtils.isHeadingReversed(route)) R.string.right else R.string.left)
                requireView().findViewById<TextView>(ViewIds.road_name).setText(
                        getString(R.string.destination_side_next_line, side))
            } else if (maneuver.getAction() == Maneuver.Action.STOPOVER) {
                // a stopover is a waypoint
                requireView().findViewById<TextView>(ViewIds.maneuver_name).setText("Waypoint")
                requireView().findViewById<TextView>(ViewIds.road_name).setText("")
            } else {
                requireView().findViewById<TextView>(ViewIds.maneuver_name).setText(
                        ManeuverUtils.getManeuverText(maneuver))
                val roadName = maneuver.getNextRoadName()
                val roadNumber = maneuver.getNextRoadNumber()
                // An empty road name clears the road line even when a road number exists.
                if (TextUtils.isEmpty(roadName))
                    requireView().findViewById<TextView>(ViewIds.road_name).setText("")
                else {
                    if (!TextUtils.isEmpty(roadNumber)) {
                        // Avoids showing the number twice, matching case-sensitively: name "A1
                        // Bypass" with number "A1" stays "A1 Bypass", while name "Bypass" becomes
                        // "A1 Bypass".
                        if (roadName.contains(roadNumber, ignoreCase = false))
                            requireView().findViewById<TextView>(ViewIds.road_name).setText(roadName)
                        else
                            requireView().findViewById<TextView>(ViewIds.road_name).setText(
                                    roadNumber + " " + roadName)
                    } else {
                        requireView().findViewById<TextView>(ViewIds.road_name).setText(roadName)
                    }
                }
            }

            // Set after all three branches, so END and STOPOVER maneuvers also get their icon.
            requireView().findViewById<ImageView>(ViewIds.maneuver).setImageResource(
                    ManeuverUtils.getManeuverIcon(maneuver, ColorMode.WHITE))

            // Reuses the variable for the maneuver after next; the "then" label, its icon and the
            // background are hidden or shown together.
            maneuver = navManager.getAfterNextManeuver()
            if (maneuver == null) {
                requireView().findViewById<TextView>(ViewIds.then).setVisibility(View.GONE)
                requireView().findViewById<ImageView>(ViewIds.next_maneuver).setVisibility(View.GONE)
                requireView().findViewById<View>(ViewIds.bg).setVisibility(View.GONE)
            } else {
                requireView().findViewById<ImageView>(ViewIds.next_maneuver).setImageResource(
                        ManeuverUtils.getManeuverIcon(maneuver, ColorMode.THEN))
                requireView().findViewById<TextView>(ViewIds.then).setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(ViewIds.next_maneuver).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(ViewIds.bg).setVisibility(View.VISIBLE)
            }
        }
    }

    // Update distance from next maneuver.
    fun updateDistance() {
        // Reads the manager's distance directly, so it does not depend on updateManeuver having
        // run.
        val navManager = NavigationManager.getInstance()
        requireView().findViewById<TextView>(ViewIds.distance).setText(
                AppUtils.formatDistance(context,
                        navManager.getNextManeuverDistance().toDouble(), false))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, so a host that lacks the interface cannot display the header.
        if (context !is NavigationHeaderListener) {
            throw RuntimeException(context.toString() + " must implement "
                    + NavigationHeaderListener::class.java.getName())
        }

        this.listener = context
    }

    /**
     * Dispatches on the view id; ids other than back and menu are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.back -> {
                listener?.onBack()
            }
            R.id.menu -> {
                // Check or uncheck menu item as required, based on current app status:
                if (Prefs.isNormalSatelliteState(context))
                    popupMenu!!.getMenu().findItem(R.id.menu_map_satellite).setChecked(true)
                else
                    popupMenu!!.getMenu().findItem(R.id.menu_map_normal).setChecked(true)
                // Exactly two waypoints labels the item as adding one; any other count, such as
                // three, labels it as removing one.
                if (route.getWaypoints().size == 2) {
                    popupMenu!!.getMenu().findItem(R.id.action_way_point).setTitle(getString(
                            R.string.add_waypoint))
                } else {
                    popupMenu!!.getMenu().findItem(R.id.action_way_point).setTitle(getString(
                            R.string.remove_waypoint))
                }
                // Check marks mirror the stored preferences each time the menu opens, and the
                // traffic item is disabled in offline mode.
                popupMenu!!.getMenu().findItem(R.id.action_traffic).setChecked(
                        Prefs.isTrafficFlowsEnabled(context))
                popupMenu!!.getMenu().findItem(R.id.action_voice).setChecked(
                        Prefs.isVoiceOn(context))
                popupMenu!!.getMenu().findItem(R.id.action_simple_turn).setChecked(
                        Prefs.isSimpleTurns(context))
                popupMenu!!.getMenu().findItem(R.id.action_traffic).setEnabled(
                        !Prefs.isOfflineMode(context))
                popupMenu!!.show()
            }
        }
    }

    /**
     * Each item forwards to one listener callback; only the waypoint item returns true, and every
     * other id, including unknown ones, returns false.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_map_normal -> {
                listener?.onNormalMapSelected()
            }

            R.id.menu_map_satellite -> {
                listener?.onSatelliteMapSelected()
            }

            R.id.action_way_point -> {
                listener?.onWaypointRequested()
                return true
            }

            R.id.action_voice -> {
                listener?.onVoiceToggled()
            }

            R.id.action_traffic -> {
                listener?.onTrafficToggled()
            }

            R.id.action_simple_turn -> {
                listener?.onSimpleTurnToggled()
            }
        }
        return false
    }
}
