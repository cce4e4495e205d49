/*
 * Shows one place's name and secondary name above a single button that sets the place as home or
 * as work. newInstance stores the screen type and the place in the arguments bundle. The host must
 * be a MainActivity that implements HomeWorkListener, and the button reports the chosen
 * NavigationScreen to it. When the host calls refresh, the fragment copies the host's destination
 * into the arguments and redraws the title.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.main.location.RefreshablePanel
import app.ui.NavigationScreen
import app.ui.ViewIds
import calvinix.lechal.pod.MainActivity
import calvinix.lechal.pod.location_data_models.Place
import com.calvinix.lechalapp.R

/**
 * Place detail view with a single action: 'Set as Home' or 'Set as Work'.
 * Reports the user's choice to the [HomeWorkListener].
 *
 */
class PlaceDetailFragment : Fragment(), RefreshablePanel {

    interface HomeWorkListener {
        fun onHomeWorkTypeSelected(screenType: NavigationScreen)
    }

    var listener: HomeWorkListener? = null

    /**
     * A host that does not implement HomeWorkListener fails at attach time, before any view is
     * created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeWorkListener) {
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_work_view_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).addPanel(this, this)
        // The title is drawn from the stored place, and the cast above throws if the host activity
        // is not a MainActivity.
        showPlace(view)

        // Any value other than SET_HOME, including a missing one, falls through to the "Set as
        // Work" branch.
        val screenType = requireArguments().getSerializable("viewHomeWork")
        if (screenType == NavigationScreen.SET_HOME) {
            view.findViewById<TextView>(ViewIds.homeWorkTV).run {
                text = "Set as Home"
            }
            view.findViewById<TextView>(ViewIds.homeWorkTV).setOnClickListener { listener?.onHomeWorkTypeSelected(NavigationScreen.SET_HOME) }
        } else {
            view.findViewById<TextView>(ViewIds.homeWorkTV).run {
                text = "Set as Work"
            }
            view.findViewById<TextView>(ViewIds.homeWorkTV).setOnClickListener { listener?.onHomeWorkTypeSelected(NavigationScreen.SET_WORK) }
        }
    }

    /** Shows the host's place again: a long-press on the map changes it. */
    override fun refresh() {
        // Writing the host's destination back into the arguments means that showPlace, and any
        // later read of these arguments, sees the new place rather than the one given to
        // newInstance.
        requireArguments().putParcelable("place", (activity as MainActivity).destinationPlace)
        showPlace(requireView())
    }

    private fun showPlace(view: View) {
        // The place must be in the arguments, because the non-null assertion throws if newInstance
        // or refresh did not store it.
        val place = requireArguments().getParcelable<Place>("place")!!
        view.findViewById<TextView>(ViewIds.location_title).run {
            val spanner = SpannableString(place.name + "\n" + place.secondaryName)
            // Only the secondary name is shrunk to 80%. For example, with name "Cafe" and
            // secondary name "Main St", the text "Cafe\nMain St" is 12 characters long, so the
            // span runs from 12 - 7 = 5 to 12 and covers exactly "Main St".
            spanner.setSpan(
                RelativeSizeSpan(0.8f),
                spanner.length - place.secondaryName.length,
                spanner.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spanner
        }
    }

    /**
     * Defines the factory that creates instances of place detail fragments.
     *
     */
    companion object PlaceDetailFactory {

        /**
         * The screen type and the place are stored under the keys that onViewCreated and showPlace
         * read back.
         */
        fun newInstance(screenType: NavigationScreen, place: Place): Fragment {
            val instance = PlaceDetailFragment()
            instance.arguments = Bundle().apply {
                putSerializable("viewHomeWork", screenType)
                putParcelable("place", place)
            }
            return instance
        }
    }
}
