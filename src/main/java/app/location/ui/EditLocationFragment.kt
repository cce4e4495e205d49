/*
 * Shows the edit-location toolbar and passes its clicks to the host activity through
 * EditLocationListener. Tapping the location name or the edit icon reports onEditLocation, and the
 * back icon reports onBack.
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
import app.ui.ViewIds
import com.calvinix.lechalapp.R

class EditLocationFragment : Fragment() {

    interface EditLocationListener {
        fun onBack()
        fun onEditLocation()
    }

    var listener: EditLocationListener? = null

    /**
     * The host activity becomes the listener, so a host that does not implement
     * EditLocationListener fails when the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditLocationListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Clearing the listener here means that clicks arriving after detach call nothing.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each of the three views sends its clicks to onClick, which tells them apart by view id.
        return inflater.inflate(R.layout.view_edit_location_tool_bar, container, false).apply {
            findViewById<ImageView>(ViewIds.back).run { setOnClickListener { onClick(it) } }
            findViewById<TextView>(ViewIds.location_name).run { setOnClickListener { onClick(it) } }
            findViewById<ImageView>(ViewIds.edit).run { setOnClickListener { onClick(it) } }
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.location_name, R.id.edit -> listener?.onEditLocation()
            R.id.back -> listener?.onBack()
        }
    }

}
