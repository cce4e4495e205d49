/*
 * Shows a paired device's battery level, last sync time, footwear and intensity settings, firmware
 * versions and update status, and sends taps on the screen to the hosting activity. newInstance
 * puts the starting values into the argument bundle, and onCreateView reads them once to fill the
 * inflated layout. Public setters such as updateBattery and setMasterFirmwareVersion later change
 * the same views in place, so they need the view to exist, since requireView throws otherwise.
 * Every tap goes through onClick to the DeviceFragmentListener captured in onAttach and cleared in
 * onDetach. Each calibration button has a start and a stop view, and the fragment swaps their
 * visibility itself.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.format.AppUtils
import app.format.Prefs
import app.sync.StringUtils
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.customViews.CircleProgressView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceFragment : Fragment(), View.OnClickListener {

    /**
     * Host activity, set in onAttach and set to null in onDetach; the !! calls in onClick assume a
     * tap only arrives while the fragment is attached.
     */
    private var listener: DeviceFragmentListener? = null
    /**
     * Swaps the master calibrate button for its stop button; INVISIBLE rather than GONE keeps the
     * start button's space, so the layout does not shift. The calibrateMasterStop case in onClick
     * swaps them back.
     */
    fun showMasterCalibrating() {
        requireView().findViewById<TextView>(ViewIds.calibrateMasterStop).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.calibrateMaster).visibility = View.INVISIBLE
    }

    /**
     * Same swap as showMasterCalibrating, for the slave pod's pair of views.
     */
    fun showSlaveCalibrating() {
        requireView().findViewById<TextView>(ViewIds.calibrateSlaveStop).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.calibrateSlave).visibility = View.INVISIBLE
    }

    /**
     * Builder for creating a [DeviceFragment] instance
     */
    companion object factory {
        /**
         * battery is required: a null value throws NullPointerException at the !!. The other three
         * values are stored only when non-null, so onCreateView can tell an absent value by its
         * missing key and shows ".." for it. Pass -1 as battery when the level is unknown.
         */
        fun newInstance(battery: Int?, masterVersion: String?, slaveVersion: String?, isOutDated: Boolean?): Fragment {
            val b = Bundle()
            b.putInt("bundle_battery", battery!!)
            masterVersion?.also { b.putString("bundle_master_version", masterVersion) }
            slaveVersion?.also { b.putString("bundle_slave_version", slaveVersion) }
            isOutDated?.also { b.putBoolean("bundle_firmware_update", isOutDated) }
            val f = DeviceFragment()
            f.arguments = b
            return f
        }
    }

    /**
     * Updates the battery level and the last synced time
     */
    fun updateBattery(battery: Int?) {
        // -1 marks an unknown level and is shown as 0%. Any other value, for example 73, sets the
        // ring to 73 and the label to "73%". A null battery also takes this branch and throws at
        // the !!.
        if (battery != -1) {
            requireView().findViewById<CircleProgressView>(ViewIds.battery_progress).progress = battery!!
            requireView().findViewById<TextView>(ViewIds.battery_text).text = "$battery%"
            // The spoken description combines the pod type, the level and the sync-time text
            // currently on screen. That text still holds the previous time, because it is
            // refreshed only on the last line of this method.
            requireView().findViewById<CircleProgressView>(ViewIds.battery_progress).contentDescription =
                getString(R.string.pod_battery_accessibility,
                    requireView().findViewById<TextView>(ViewIds.podType).text.toString(), battery, requireView().findViewById<TextView>(ViewIds.tv_pod_sync_time).text.toString())
        } else {
            requireView().findViewById<TextView>(ViewIds.battery_text).text = "0%"
            requireView().findViewById<CircleProgressView>(ViewIds.battery_progress).progress = 0
            requireView().findViewById<CircleProgressView>(ViewIds.battery_progress).contentDescription =
                getString(R.string.pod_battery_accessibility,
                    requireView().findViewById<TextView>(ViewIds.podType).text.toString(), 0, requireView().findViewById<TextView>(ViewIds.tv_pod_sync_time).text.toString())
        }
        // Refreshes the sync label in both branches, using whatever time StringUtils.lastSyncTime
        // returns.
        requireView().findViewById<TextView>(ViewIds.tv_pod_sync_time).text = String.format(Locale.ENGLISH, resources.getString(R.string.last_synced_text), StringUtils.lastSyncTime())
    }

    fun showShoeType(footwareType: String) {
        requireView().findViewById<TextView>(ViewIds.txtShoeType).text = footwareType
    }


    /**
     * Both firmware setters show only the part that AppUtils.extractSegment returns from the raw
     * version string. Unlike onCreateView, they never fall back to "..".
     */
    fun setMasterFirmwareVersion(v: String?) {
        requireView().findViewById<TextView>(ViewIds.fwv_msr).text = String.format(
            getString(R.string.firmware_format_master),
            AppUtils.extractSegment(v)
        )
    }

    fun setSlaveFirmwareVersion(v: String?) {
        requireView().findViewById<TextView>(ViewIds.fwv_qtr).text = String.format(
            getString(R.string.firmware_format_slave),
            AppUtils.extractSegment(v)
        )
    }

    /**
     * true shows the update-available text and false the up-to-date text, the same choice
     * onCreateView makes from bundle_firmware_update.
     */
    fun showFirmwareUpdateStatus(isOutdated: Boolean) {
        if (isOutdated) {
            requireView().findViewById<TextView>(ViewIds.tvUpToDate).text = getString(R.string.update_available)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvUpToDate).text = getString(R.string.up_to_date)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement DeviceFragmentListener, otherwise attaching fails with a
        // RuntimeException, so a wrong host is caught at once rather than on the first tap.
        if (context is DeviceFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + "must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View) {
        // The cases match R.id constants, while the views are registered through ViewIds, so both
        // must name the same ids for a case to fire; an unmatched id is ignored. The footwear
        // label and its value share one callback, and so do the intensity label and its value.
        when (v.id) {
            R.id.cwPodsPosition -> {
                listener!!.onPodsPositionClick()
            }
            R.id.footwear_text, R.id.txtShoeType -> {
                listener!!.onShoeTypeClick()
            }
            R.id.intensity_text, R.id.intensityView -> listener!!.onIntensityClick()
            R.id.tutorials_text -> {
                listener!!.onTutorialsClick()
            }
            R.id.tvDisconnect -> {
                listener!!.onDisconnectClick()
            }
            R.id.calibrateMaster -> {
                listener!!.onMasterCalibrateClick()
            }
            // Stopping updates the buttons before the listener is told. Starting only notifies the
            // listener and leaves the swap to showMasterCalibrating.
            R.id.calibrateMasterStop -> {
                requireView().findViewById<TextView>(ViewIds.calibrateMasterStop).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(ViewIds.calibrateMaster).visibility = View.VISIBLE
                listener!!.onMasterCalibrateStopped()
            }
            R.id.calibrateSlave -> {
                listener!!.onSlaveCalibrateClick()
            }
            R.id.calibrateSlaveStop -> {
                requireView().findViewById<TextView>(ViewIds.calibrateSlaveStop).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(ViewIds.calibrateSlave).visibility = View.VISIBLE
                listener!!.onSlaveCalibrateStopped()
            }
            R.id.tvUpToDate -> {
                listener!!.onUpToDateClick()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_device, container, false)
        // getInt returns 0 if the key is missing, but newInstance always stores a battery value.
        val battery = requireArguments().getInt("bundle_battery")
        if (battery == -1) {
            v.findViewById<TextView>(ViewIds.battery_text)!!.text = "0%"
            v.findViewById<CircleProgressView>(ViewIds.battery_progress).progress = 0

            // Built from the podType and sync-time texts as inflated, because the sync time is set
            // only further down.
            v.findViewById<CircleProgressView>(ViewIds.battery_progress)!!.contentDescription =
                getString(R.string.pod_battery_accessibility,
                    v.findViewById<TextView>(ViewIds.podType)!!.text.toString(), 0, v.findViewById<TextView>(ViewIds.tv_pod_sync_time)!!.text.toString())
        } else {
            v.findViewById<CircleProgressView>(ViewIds.battery_progress)!!.progress = battery
            v.findViewById<TextView>(ViewIds.battery_text)!!.text = "$battery%"
            v.findViewById<CircleProgressView>(ViewIds.battery_progress)!!.contentDescription =
                getString(R.string.pod_battery_accessibility,
                    v.findViewById<TextView>(ViewIds.podType)!!.text.toString(), battery, v.findViewById<TextView>(ViewIds.tv_pod_sync_time)!!.text.toString())
        }
        // The sync time here is the moment the view is created, formatted like "3:05 PM", not
        // StringUtils.lastSyncTime as in updateBattery.
        val dateFormat = SimpleDateFormat("h:mm a", Locale.ENGLISH)
        v.findViewById<TextView>(ViewIds.tv_pod_sync_time)!!.text = String.format(Locale.ENGLISH, resources.getString(R.string.last_synced_text), dateFormat.format(Date()))

        // The stored footwear and intensity types are used as array indexes, so they must lie
        // within the bounds of each string array, or get throws ArrayIndexOutOfBoundsException.
        v.findViewById<TextView>(ViewIds.txtShoeType).text=resources.getStringArray(R.array.footware).get(Prefs.getFootwearType(context))
        v.findViewById<TextView>(ViewIds.intensityView).text=resources.getStringArray(R.array.intensity).get(Prefs.getIntensityType(context))
        if(requireArguments().containsKey("bundle_master_version")){
            v.findViewById<TextView>(ViewIds.fwv_msr).text = String.format(
                getString(R.string.firmware_format_master),
                AppUtils.extractSegment(requireArguments().getString("bundle_master_version"))
            )
        }else{
            v.findViewById<TextView>(ViewIds.fwv_msr).text = ".."
        }
        if(requireArguments().containsKey("bundle_slave_version")){
            // If the key exists but holds null, the text is left as inflated; the master branch
            // instead passes the value straight to extractSegment.
            requireArguments().getString("bundle_slave_version")?.let {
                v.findViewById<TextView>(ViewIds.fwv_qtr).text = String.format(
                    getString(R.string.firmware_format_slave),
                    AppUtils.extractSegment(it)
                )
            }
        }else{
            v.findViewById<TextView>(ViewIds.fwv_qtr).text = ".."
        }
        if(requireArguments().containsKey("bundle_firmware_update")){
            if (requireArguments().getBoolean("bundle_firmware_update")) {
                v.findViewById<TextView>(ViewIds.tvUpToDate).text = getString(R.string.update_available)
            } else {
                v.findViewById<TextView>(ViewIds.tvUpToDate).text = getString(R.string.up_to_date)
            }
        }else{
            v.findViewById<TextView>(ViewIds.tvUpToDate).text = ".."
        }
        // Every clickable view routes to this fragment's onClick, so a view added to the when in
        // onClick must also be registered here.
        v.findViewById<CardView>(ViewIds.cwPodsPosition).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.intensity_text).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.tutorials_text).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.footwear_text).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.txtShoeType).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.tvDisconnect).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.calibrateMaster).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.calibrateMasterStop).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.calibrateSlave).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.calibrateSlaveStop).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.tvUpToDate).setOnClickListener(this)
        v.findViewById<TextView>(ViewIds.intensityView).setOnClickListener(this)
        return v
    }

    /**
     * Drops the host reference so the detached fragment does not keep the activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Listener implemented for interaction between fragment and container activity
     */
    interface DeviceFragmentListener {
        fun onPodsPositionClick()

        fun onIntensityClick()

        fun onTutorialsClick()

        fun onDisconnectClick()

        fun onMasterCalibrateClick()

        fun onMasterCalibrateStopped()

        fun onSlaveCalibrateClick()

        fun onSlaveCalibrateStopped()

        fun onUpToDateClick()

        fun onShoeTypeClick()
    }

    /**
     * Re-reads the intensity type on every resume, so the label follows Prefs even after the view
     * was built; the same bounds rule as in onCreateView applies.
     */
    override fun onResume() {
        super.onResume()
        val str=resources.getStringArray(R.array.intensity)
        val x= Prefs.getIntensityType(context)
        requireView().findViewById<TextView>(ViewIds.intensityView).text = str[x]
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
