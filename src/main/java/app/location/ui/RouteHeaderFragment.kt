/*
 * Shows a route header with the from and to names, a back button and an overflow menu, and reports
 * the user's actions to the host activity through RouteHeaderListener. The names arrive in the
 * arguments bundle under the keys "1" and "2", which newInstance sets. Tapping the menu icon
 * builds a new PopupMenu each time, and its checked and enabled states come from Prefs. The
 * fragment itself handles the menu's item clicks and turns them into listener calls.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import app.ui.ViewIds
import app.format.Prefs
import com.calvinix.lechalapp.R

class RouteHeaderFragment : Fragment(), PopupMenu.OnMenuItemClickListener {

    interface RouteHeaderListener {
        fun onBack()
        fun onTrafficToggled()
        fun onNormalMapSelected()
        fun onSatelliteMapSelected()
        fun onRouteOptionsSelected()
    }

    var listener: RouteHeaderListener? = null

    /**
     * A host that does not implement RouteHeaderListener fails at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RouteHeaderListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement InteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_route_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing key reads as null and leaves the view with no text.
        view.findViewById<TextView>(ViewIds.from_name).run { text = args.getString("1") }
        view.findViewById<TextView>(ViewIds.to_name).run { text = args.getString("2") }
        view.findViewById<ImageView>(ViewIds.back).run { setOnClickListener { onClick(it) } }
        view.findViewById<ImageView>(ViewIds.menu).run { setOnClickListener { onClick(it) } }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.back -> listener?.onBack()
            R.id.menu -> {
                val context = requireContext()
                // The menu is anchored to the menu icon and inflated again on every tap, so it
                // always shows the current preferences.
                PopupMenu(context, requireView().findViewById<ImageView>(ViewIds.menu)).run {
                    menuInflater.inflate(R.menu.start_navigation_menu, menu)
                    setOnMenuItemClickListener(this@RouteHeaderFragment)
                    // Exactly one map type is checked: satellite when the preference is set,
                    // normal otherwise.
                    if (Prefs.isNormalSatelliteState(context)) {
                        menu.findItem(R.id.menu_map_satellite).isChecked = true
                    } else {
                        menu.findItem(R.id.menu_map_normal).isChecked = true
                    }
                    menu.findItem(R.id.action_traffic).isChecked = Prefs.isTrafficFlowsEnabled(context)
                    // Traffic stays visible while offline mode is on, but it is disabled so that
                    // it cannot be toggled.
                    menu.findItem(R.id.action_traffic).isEnabled = !Prefs.isOfflineMode(context)
                    show()
                }
            }
        }
    }

    /**
     * Item ids that are not listed are ignored, and false is returned for every item, including
     * the four that are forwarded.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_traffic -> listener?.onTrafficToggled()
            R.id.menu_map_satellite -> listener?.onSatelliteMapSelected()
            R.id.menu_map_normal -> listener?.onNormalMapSelected()
            R.id.action_route_options -> listener?.onRouteOptionsSelected()
        }
        return false
    }

    companion object RouteHeaderFactory {

        /**
         * The from and to names are stored under "1" and "2", the keys that onViewCreated reads.
         */
        fun newInstance(fromName: String, toName: String): Fragment {
            val bundle = Bundle().apply {
                putString("1", fromName)
                putString("2", toName)
            }
            val instance = RouteHeaderFragment()
            instance.arguments = bundle
            return instance
        }
    }
}
