/*
 * A bottom panel showing a Place's name and secondary name, with navigate, share and tag actions.
 * The factory puts the place in the arguments under "place". onViewCreated registers the fragment
 * with MainActivity as a panel and renders it. refresh copies the activity's destinationPlace into
 * that same argument and renders again, so the arguments hold the place on screen. Clicks pass
 * through LambdaClickListener2 to onClick, which forwards them to the LocationDetailListener host
 * captured in onAttach.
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
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.main.location.RefreshablePanel
import app.ui.ViewIds
import calvinix.lechal.pod.MainActivity
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.location_data_models.Place

class LocationDetailFragment : Fragment(), RefreshablePanel {
    interface LocationDetailListener {
        fun onNavigateClick()
        fun onShareClick()
        fun onLocationTitleClick()
    }

    companion object Factory {
        fun newInstance(place: Place)
                : Fragment {
            val bundle = Bundle()
            bundle.putParcelable("place", place)
            val fragment = LocationDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Null outside attach and detach, which makes clicks in that window do nothing.
     */
    private var listener: LocationDetailListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        val root = inflater.inflate(R.layout.fragment_location_view_bottom, container, false)
        // Wired on the inflated root because the fragment's view is not set yet inside
        // onCreateView, so findCachedView would return null here.
        root.findViewById<CardView>(ViewIds.navigate)
                .setOnClickListener(LambdaClickListener2 {
                    onClick(
                            it
                    )
                })
        root.findViewById<CardView>(ViewIds.share)
                .setOnClickListener(LambdaClickListener2 {
                    onClick(
                            it
                    )
                })
        return root
    }

    /**
     * location_title reaches this only for untagged places, because showPlace removes the title
     * listener for tags.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.navigate -> listener?.onNavigateClick()
            R.id.share -> listener?.onShareClick()
            R.id.location_title -> listener?.onLocationTitleClick()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).addPanel(this, this)
        showPlace()
    }

    /** Shows the host's place again: a long-press on the map or a new tag changes it. */
    override fun refresh() {
        // Storing the new place in the arguments makes a later showPlace, including after
        // recreation, use it.
        arguments!!.putParcelable("place", (activity as MainActivity).destinationPlace)
        showPlace()
    }

    private fun showPlace() {
        // The !! on the next line throws if the arguments hold no place.
        val place = arguments!!.getParcelable<Place>("place")
        // The shown name (a tag's own name) and the secondary name are joined by a newline; the
        // second line is shrunk below.
        val str: CharSequence = ("${place!!.getName()}\n${place.secondaryName}")
        val spannableString = SpannableString(str)
        // The span covers only the secondary name. For example, "Cafe" and "Downtown" give
        // "Cafe\nDowntown", length 13, so the span runs from 13 − 8 = 5 to 13. An empty secondary
        // name gives a zero-width span.
        spannableString.setSpan(RelativeSizeSpan(.8f), spannableString.length - place.secondaryName.length
                , spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findCachedView<TextView>(ViewIds.location_title)!!.text = spannableString

        // Tagged places lose the title click and get the grey tag icon. Untagged ones get a
        // clickable title and the unfilled icon. The content description tells screen readers
        // which state applies.
        if (Place.isTag(place)) {
            findCachedView<TextView>(ViewIds.location_title)!!.setOnClickListener(null)
            findCachedView<TextView>(ViewIds.location_title)!!.contentDescription = "This location is tagged"
            // context!! throws if showPlace runs while the fragment is detached.
            findCachedView<TextView>(ViewIds.location_title)!!.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                    .getDrawable(context!!, R.mipmap.ic_tag_circle_grey), null, null, null)
        } else {
            findCachedView<TextView>(ViewIds.location_title)!!
                    .setOnClickListener(LambdaClickListener2 { onClick(it) })
            findCachedView<TextView>(ViewIds.location_title)!!.contentDescription = "Tag this location"
            findCachedView<TextView>(ViewIds.location_title)!!
                .setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                        .getDrawable(context!!, R.mipmap.ic_tag_unfilled), null, null, null)
        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LocationDetailListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement InteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Same lazy id-to-view cache as EditLocationFragment2, emptied in onDestroyView.
     */
    private var cachedViews: HashMap<Int, View?>? = null
    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    // Looks up views by id once and caches them; null while the fragment has no view
    fun <T : View?> findCachedView(id: Int): T? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        // Misses, including stored nulls, query the current view again.
        if (view == null) {
            val viewRoot = this.view
                    ?: return null
            view = viewRoot.findViewById<View>(id)
            cachedViews!![id] = view
        }
        // Unchecked cast; a wrong T is not caught here.
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so that a recreated view is looked up fresh.
        clearCachedViews()
    }
}
