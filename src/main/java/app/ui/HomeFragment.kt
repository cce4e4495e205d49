/*
 * Home screen showing today's steps against the daily goal, the current place with its what3words
 * text, and a recenter or transport-mode icon. onAttach loads the two fonts used to style the
 * place text and takes the host as HomeListener. onCreateView sends every clickable view through
 * one onClick that forwards to the listener, and fills steps from LocalDataStore and the place
 * from the arguments set by create. Once the view exists it reports running or paused HERE
 * navigation to the listener, and the host pushes later changes through the public update methods,
 * which all need the view.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.data.LocalDataStore
import app.font.FontSpan
import app.format.AppUtils
import app.format.Prefs
import com.calvinix.lechalapp.R
import com.here.android.mpa.common.MapEngine
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.RouteOptions
import calvinix.lechal.pod.location_data_models.Place
import calvinix.lechal.pod.retrofit.response.FitnessData
import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.create] factory method to
 * create an instance of this fragment.
 *
 */
class HomeFragment : Fragment() {

    /**
     * Loaded in onAttach; buildLocationText uses them, so the fragment must be attached before
     * place text is built.
     */
    private var boldTypeface: Typeface? = null
    private var lightTypeface: Typeface? = null

    private var listener: HomeListener? = null

    /**
     * Shows the count as text and as bar progress; the bar's max is the daily goal set in
     * onCreateView, so counts above it fill the bar. fitnessData must not be null.
     */
    fun updateSteps(fitnessData: FitnessData?) {
        val stepCountView = requireView().findViewById<TextView>(R.id.step_count)
        stepCountView.text = fitnessData!!.steps.toString()
        val goalProgressView = requireView().findViewById<ProgressBar>(R.id.goalProgress)
        goalProgressView.progress = fitnessData.steps
    }

    /**
     * Builds two lines, name then secondary name, with a missing part becoming empty. The light
     * span covers the name and the bold span covers the newline plus the secondary name; for
     * example "Park" and "Main St" give light over 0 to 4 and bold over 4 to 12.
     */
    private fun buildLocationText(place: Place): SpannableString {
        val namePart = "${place.name ?: ""}"
        val secondaryNamePart = "${place.secondaryName ?: ""}"
        val spannable = SpannableString(namePart + "\n" + secondaryNamePart)
        spannable.setSpan(FontSpan("", lightTypeface), 0, namePart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(FontSpan("", boldTypeface), namePart.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Same display as the place branch in onCreateView, for updates after the view exists.
     */
    fun showLocation(place: Place) {
        val locationView = requireView().findViewById<TextView>(R.id.hf_current_location)
        locationView.text = buildLocationText(place)
        val w3w = place.w3w
        requireView().findViewById<TextView>(R.id.hf_w3w).text = w3w
        requireView().findViewById<TextView>(R.id.hf_w3w).contentDescription = "what3word location is $w3w double tap to know more."
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        boldTypeface = ResourcesCompat.getFont(context, R.font.lato_bold)
        lightTypeface = ResourcesCompat.getFont(context, R.font.lato_light)
        if (context is HomeListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Every clickable view shares the one onClick, which dispatches by view id.
        view.findViewById<TextView>(R.id.hf_w3w).setOnClickListener(FunctionClickListener(this::onClick))
        view.findViewById<ImageView>(R.id.hf_w3w_help).setOnClickListener(FunctionClickListener(this::onClick))
        view.findViewById<ImageView>(R.id.fam).setOnClickListener(FunctionClickListener(this::onClick))
        view.findViewById<LinearLayout>(R.id.hf_enter_destination).setOnClickListener(FunctionClickListener(this::onClick))
        view.findViewById<ImageView>(R.id.hf_switch_to_current_location).setOnClickListener(FunctionClickListener(this::onClick))
        view.findViewById<ConstraintLayout>(R.id.bg).setOnClickListener(FunctionClickListener(this::onClick))

        // When Prefs reports a mocked location the icon shows as a recenter button; otherwise it
        // is hidden.
        if (Prefs.isLocationMocked(context)) {
            view.findViewById<ImageView>(R.id.hf_switch_to_current_location).setImageResource(R.drawable.recenter)
            view.findViewById<ImageView>(R.id.hf_switch_to_current_location).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.hf_switch_to_current_location).contentDescription = "switch to your original current location"
        } else view.findViewById<ImageView>(R.id.hf_switch_to_current_location).visibility = View.GONE

        val goalProgressView = view.findViewById<ProgressBar>(R.id.goalProgress)
        // The goal becomes the bar's max before progress is set, so progress is measured against
        // it.
        goalProgressView.max = Prefs.getDailyGoalSteps(context)
        // Today's date in AppUtils.compactDateFormat is the key for the stored fitness record.
        val date = AppUtils.compactDateFormat.format(Calendar.getInstance().time)
        val localDataStore = LocalDataStore(context)
        val fitness = localDataStore.getFitnessDataById(date)
        view.findViewById<TextView>(R.id.step_count).text = fitness.steps.toString()
        goalProgressView.progress = fitness.steps
        // create may store a null place; the location views then keep their layout defaults.
        val place = arguments?.getParcelable<Place>("place")
        if (place != null) {
            val locationView = view.findViewById<TextView>(R.id.hf_current_location)
            locationView.text = buildLocationText(place)
            val w3w = place.w3w
            view.findViewById<TextView>(R.id.hf_w3w).text = w3w
            view.findViewById<TextView>(R.id.hf_w3w).contentDescription = "what3word location is $w3w double tap to know more."
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // NavigationManager is queried only after the HERE map engine reports it is initialized.
        if (MapEngine.isInitialized()) {
            val navigationManager = NavigationManager.getInstance()
            if (navigationManager.runningState != null) {
                when (navigationManager.runningState) {
                    // Only a running or paused route notifies the listener, passing this fragment;
                    // other states do nothing.
                    NavigationManager.NavigationState.RUNNING, NavigationManager.NavigationState.PAUSED -> {
                        listener!!.onNavigationActive(this)
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * The listener is null-checked, so clicks arriving after detach are ignored.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.hf_w3w, R.id.hf_w3w_help -> listener?.onElneViaHelp()
            R.id.fam -> listener?.onFamilyClicked()
            R.id.hf_enter_destination -> listener?.onEnterDestination()
            // The switch is only forwarded while navigation is idle, so a running or paused route
            // is left as is.
            R.id.hf_switch_to_current_location -> {
                val navigationManager = NavigationManager.getInstance()
                if (navigationManager != null && navigationManager.runningState == NavigationManager.NavigationState.IDLE) {
                    listener?.onSwitchToCurrentLocation()
                }
            }
            R.id.bg -> listener?.onHomeBackgroundClicked()
        }
    }

    /**
     * visible must not be null; true shows the icon and false hides it.
     */
    fun setRecenterVisible(visible: Boolean?) {
        when (visible!!) {
            true -> requireView().findViewById<ImageView>(R.id.hf_switch_to_current_location).visibility = View.VISIBLE
            else -> requireView().findViewById<ImageView>(R.id.hf_switch_to_current_location).visibility = View.GONE
        }
    }

    /**
     * Uses the recenter icon slot for the transport mode and always makes it visible; pedestrian
     * and car get their own images, and other modes keep the current image.
     */
    fun updateTransportIcon(transportMode: RouteOptions.TransportMode) {
        requireView().findViewById<ImageView>(R.id.hf_switch_to_current_location).visibility =
                View.VISIBLE
        when (transportMode) {
            RouteOptions.TransportMode.PEDESTRIAN -> {
                requireView().findViewById<ImageView>(R.id.hf_switch_to_current_location)
                        .setImageResource(R.drawable.ic_basic_walk)
            }
            RouteOptions.TransportMode.CAR -> {
                requireView().findViewById<ImageView>(R.id.hf_switch_to_current_location)
                        .setImageResource(
                        R.drawable.drive_mode
                )
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The place may be null, and onCreateView then skips filling the location views.
         */
        fun create(place: Place?): Fragment {
            return HomeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("place", place)
                }
            }
        }
    }

    interface HomeListener {
        fun onFamilyClicked()
        fun onEnterDestination()
        fun onNavigationActive(homeFragment: Fragment)
        fun onElneViaHelp()
        fun onHomeBackgroundClicked()
        fun onSwitchToCurrentLocation()
    }
}
