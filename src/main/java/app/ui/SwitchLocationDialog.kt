/*
 * Confirmation dialog asking whether to switch from a given place back to the current location.
 * show puts the place in the arguments and shows the dialog under the tag "currentLocation";
 * onCreateDialog reads it back to build the question. Confirming calls the host activity, which
 * must implement SwitchLocationListener, while cancel only dismisses.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import calvinix.lechal.pod.location_data_models.Place

@Suppress("DEPRECATION")
class SwitchLocationDialog : DialogFragment() {

    /**
     * Non-null only between onAttach and onDetach; the positive button null-checks it.
     */
    private var listener: SwitchLocationListener? = null
    private var place: Place? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SwitchLocationListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        place = arguments!!.getParcelable("place")
        val builder = AlertDialog.Builder(activity!!)
        // The arguments must hold the place set by show; its name fills the %s in the question.
        val spanned = Html.fromHtml(String.format("Do you want to switch your location from %s to your current location?", place!!.name))
        builder.setMessage(spanned)
        builder.setTitle("Current location")
        builder.setPositiveButton(
            resources.getString(android.R.string.yes),
            DialogInterface.OnClickListener { dialog, which -> listener?.onLocationSwitchConfirmed() })
        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton(resources.getString(android.R.string.cancel), null)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        fun show(fragmentManager: FragmentManager, place: Place) {
            SwitchLocationDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("place", place)
                }
            }.show(fragmentManager, "currentLocation")
        }
    }

    interface SwitchLocationListener {
        fun onLocationSwitchConfirmed()
    }
}
