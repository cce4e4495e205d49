/*
 * Bottom panel that shows a place's title and a share button. newInstance stores the Place in the
 * arguments under "place", and onCreateView reads it back to render the title. showPlace can
 * replace the title later. The host activity must implement InteractionListener, which gets share
 * clicks between onAttach and onDetach.
 */
package calvinix.lechal.pod.fragments

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.shared.common.ui.ShareLocationView
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.location_data_models.Place
import kotlinx.android.synthetic.main.view_edit_share_location_bottom.*
import kotlinx.android.synthetic.main.view_edit_share_location_bottom.view.*

class EditShareLocationViewBottomFragment : Fragment(), ShareLocationView {
    companion object {
        fun newInstance(place: Place): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("place", place)
            val fragment = EditShareLocationViewBottomFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface InteractionListener {
        fun onShareClicked()
    }

    // The name goes on the first line and secondaryName on the second at 80% size. The span starts
    // at the length minus secondaryName's length: "Cafe\nMain St" has length 12, so it covers 5 to
    // 12.
    private fun buildTitle(place: Place): SpannableString {
        val title = SpannableString(place.name + "\n" + place.secondaryName)
        title.setSpan(
                RelativeSizeSpan(0.8f),
                title.length - place.secondaryName.length,
                title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return title
    }

    private var listener: InteractionListener? = null

    // The synthetic location_title resolves only once the view exists.
    override fun showPlace(place: Place) {
        location_title.text = buildTitle(place)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without InteractionListener fails here at attach time rather than at the first
        // click.
        if (context is InteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement InteractionListener")
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.view_edit_share_location_bottom, container, false)
        val locationTitle = root.location_title
        // Both !! throw if the fragment was not built through newInstance.
        val location = arguments!!.getParcelable<Place>("place")!!
        locationTitle.text = buildTitle(location)
        root.share.setOnClickListener { onClick(it) }
        return root
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; the safe call in onClick then ignores taps.
        listener = null
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.share -> {
                listener?.onShareClicked()
            }
        }
    }

}
