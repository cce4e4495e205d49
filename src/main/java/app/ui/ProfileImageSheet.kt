/*
 * Shows a bottom sheet with three profile-image choices: camera, gallery and removal. onCreateView
 * wires the three rows to onClick, which calls the matching ProfileImageListener method on the
 * host captured in onAttach and then closes the sheet. onDetach clears that host reference.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvinix.lechalapp.R

class ProfileImageSheet : BottomSheetDialogFragment(), View.OnClickListener {
    private var listener: ProfileImageListener? = null

    /**
     * Builder for creating a new [ProfileImageSheet] instance
     */
    companion object factory {
        fun newInstance(): ProfileImageSheet {
            return ProfileImageSheet()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ProfileImageListener makes attaching fail with
        // ClassCastException, and the message names the host through activity!!.
        if (context is ProfileImageListener) {
            listener = context
        } else {
            throw ClassCastException(activity!!.toString()
                    + " must implement " + ProfileImageListener::class.java.name)
        }
    }

    /**
     * Each choice notifies the host first and then dismisses, so the host gets the choice before
     * the sheet closes; taps on other ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.goto_camera -> {
                listener!!.onGotoCameraClick()
                dismiss()
            }
            R.id.goto_gallery -> {
                listener!!.onGotoGalleryClick()
                dismiss()
            }
            R.id.remove_profile_img -> {
                listener!!.onRemoveProfileImageClick()
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dailog_bottom, container, false)
        v.findViewById<LinearLayout>(ViewIds.goto_camera).setOnClickListener(this)
        v.findViewById<LinearLayout>(ViewIds.goto_gallery).setOnClickListener(this)
        v.findViewById<LinearLayout>(ViewIds.remove_profile_img).setOnClickListener(this)
        return v
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the sheet does not keep the activity after detaching; a tap after this point
        // would throw at the !! in onClick.
        listener = null
    }

    /**
     * Listener containing callbacks needed for interaction between fragment and container activity
     */
    interface ProfileImageListener {
        fun onGotoGalleryClick()
        fun onGotoCameraClick()
        fun onRemoveProfileImageClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
