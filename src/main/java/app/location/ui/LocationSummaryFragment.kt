/*
 * A toolbar panel showing a Place's name and a back button. It reuses the edit-location toolbar
 * layout with the edit view hidden. Unlike the other fragments, it wires and fills its views
 * directly in onCreateView. It registers with MainActivity as a panel in onViewCreated. On refresh
 * it stores the activity's destinationPlace in its arguments and rewrites the name.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.main.location.RefreshablePanel
import app.ui.ViewIds
import calvinix.lechal.pod.MainActivity
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.location_data_models.Place

class LocationSummaryFragment : Fragment(), RefreshablePanel {
    interface LocationSummaryListener {
        fun onBack()
    }

    companion object Factory {
        fun newInstance(place: Place)
                : Fragment {
            val bundle = Bundle()
            bundle.putParcelable("place", place)
            val fragment = LocationSummaryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without this interface makes onAttach throw, so the fragment cannot be added to
        // it.
        if (context is LocationSummaryListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Cleared in onDetach; the safe call in the back listener then ignores clicks.
     */
    private var listener: LocationSummaryListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        val view = inflater.inflate(R.layout.view_edit_location_tool_bar, container, false)
        val backView = view.findViewById<ImageView>(ViewIds.back)
        backView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any click on the back view goes straight to the host's onBack.
                listener?.onBack()
            }
        })
        view.findViewById<ImageView>(ViewIds.edit).visibility = View.GONE
        val nameView = view.findViewById<TextView>(ViewIds.location_name)
        // Both !! throw unless the arguments hold a place, as newInstance provides.
        val place: Place = arguments!!.getParcelable("place")!!
        nameView.text = place.getName()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).addPanel(this, this)
    }

    /** Shows the name of the host's place again: a long-press on the map or a new tag changes it. */
    override fun refresh() {
        // Keeps the arguments in step with the name shown.
        arguments!!.putParcelable("place", (activity as MainActivity).destinationPlace)
        // requireView throws when refresh runs while the fragment has no view.
        requireView().findViewById<TextView>(ViewIds.location_name).text = (activity as MainActivity).destinationPlace.getName()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews?.clear()
    }

    var cachedViews: HashMap<Int, View?>? = null
}
