/*
 * Shows a BLE connection that is not up: a reconnect card and image when disconnected, or a
 * spinner and label while connecting. create stores the starting state's enum name in the
 * arguments, onCreateView reads it back to choose which views show, and updateConnectionState
 * applies later changes. A tap on the card is passed to the host activity as DisconnectListener.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.calvinix.lechalapp.R
import com.polidea.rxandroidble2.RxBleConnection

class DisconnectFragment : Fragment(), View.OnClickListener {

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private var listener: DisconnectListener? = null

    /**
     * Only CONNECTING changes anything, swapping the card and image for the spinner and label;
     * other states and null leave the views as they are. The view must already exist, since
     * requireView is used.
     */
    fun updateConnectionState(connectionState: RxBleConnection.RxBleConnectionState?) {
        if(connectionState == RxBleConnection.RxBleConnectionState.CONNECTING) {
            requireView().findViewById<CardView>(R.id.cwConnect).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.nopods).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.connecting).visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement DisconnectListener, or attaching throws.
        if (context is DisconnectListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + "must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragmnet_disconnect_device, container, false)
        // Reads back the enum name written by create; the not-null assertion means the fragment
        // must be built through create.
        val connectedState = RxBleConnection.RxBleConnectionState.valueOf(requireArguments().getString(getStateArgumentKey())!!)
        when (connectedState) {
            RxBleConnection.RxBleConnectionState.DISCONNECTED -> {
                view.findViewById<CardView>(R.id.cwConnect).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.nopods).visibility = View.VISIBLE
                view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                view.findViewById<TextView>(R.id.connecting).visibility = View.GONE
            }
            RxBleConnection.RxBleConnectionState.CONNECTING -> {
                view.findViewById<CardView>(R.id.cwConnect).visibility = View.GONE
                view.findViewById<ImageView>(R.id.nopods).visibility = View.GONE
                view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.connecting).visibility = View.VISIBLE
            }
            RxBleConnection.RxBleConnectionState.CONNECTED -> TODO()
            RxBleConnection.RxBleConnectionState.DISCONNECTING -> TODO()
        }

        // Clicks go to this fragment's onClick, which dispatches by view id.
        view.findViewById<CardView>(R.id.cwConnect).setOnClickListener(this)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The card is the only view registered here, so it is the one id that reaches the
            // listener.
            R.id.cwConnect -> listener!!.onReconnect()
        }
    }

    interface DisconnectListener {
        fun onReconnect()
    }

    companion object {

        private fun getStateArgumentKey(): String {
            return "bundle_connect_state"
        }

        /**
         * The state is stored by its enum name, so it fits in the Bundle as a plain string.
         */
        fun create(connectState: RxBleConnection.RxBleConnectionState?): Fragment {
            return DisconnectFragment().apply {
                arguments = Bundle().apply {
                    putString(getStateArgumentKey(),connectState!!.name)
                }
            }
        }
    }
}
