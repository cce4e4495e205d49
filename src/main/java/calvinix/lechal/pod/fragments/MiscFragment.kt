/*
 * Small overlay with battery and recenter icons that forwards their taps to the host activity.
 * newInstance stores a battery level in the arguments. onViewCreated hides both icons, shows the
 * battery icon only while navigation is not idle, and applies the stored level. The host later
 * calls setRecenterVisible and setBatteryLevel, which both need the view to exist, and must
 * implement InteractionListener.
 */
package calvinix.lechal.pod.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.format.AppUtils
import com.calvinix.lechalapp.R
import com.here.android.mpa.guidance.NavigationManager
import kotlinx.android.synthetic.main.fragment_misc.*

class MiscFragment : Fragment() {

    companion object {
        fun newInstance(batteryLevel: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt("battery", batteryLevel)
            val fragment = MiscFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface InteractionListener {
        fun onBatteryClicked()
        fun onRecenterClicked()
    }

    private var listener: InteractionListener? = null

    fun setRecenterVisible(visible: Boolean) {
        // requireView throws if this runs before onCreateView or after the view is destroyed.
        val view = requireView().findViewById<ImageView>(R.id.recenter)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBatteryLevel(battery: Int) {
        // Null while the fragment has no view yet
        val imageView = this.battery
        AppUtils.setBatteryIcon(battery, imageView)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_misc, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val batteryView = requireView().findViewById<ImageView>(R.id.battery)
        batteryView.setOnClickListener { onClick(it) }
        val location = requireView().findViewById<ImageView>(R.id.recenter)
        location.setOnClickListener { onClick(it) }
        // Both icons start hidden; recenter stays hidden until the host calls
        // setRecenterVisible(true).
        requireView().findViewById<ImageView>(R.id.recenter).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.battery).visibility = View.GONE
        val navigationManager = NavigationManager.getInstance()
        // getInstance may return null, so it is checked. Any running state other than IDLE reveals
        // the battery icon.
        if (navigationManager != null && navigationManager.runningState != NavigationManager.NavigationState.IDLE) {
            requireView().findViewById<ImageView>(R.id.battery).visibility = View.VISIBLE
        }
        // Reads the level passed to newInstance; getInt returns 0 when the key is absent.
        setBatteryLevel(arguments!!.getInt("battery"))
    }

    // Shared by both icons and dispatched by view id; listener is null after onDetach, so taps
    // then do nothing.
    fun onClick(view: View) {
        when (view.id) {
            R.id.battery -> {
                listener?.onBatteryClicked()
            }
            R.id.recenter -> {
                listener?.onRecenterClicked()
            }
        }
    }
}
