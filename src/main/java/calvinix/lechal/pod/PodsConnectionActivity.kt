/*
 * Lets the user pick a pod over Bluetooth LE and returns its address to the caller.
 * PodsConnectionViewModel does the scanning and connecting. onCreate subscribes to its status,
 * scanning state, scan results and connected address, and passes each update to the status text or
 * to the PodsFoundDialogFragment. The dialog reports the user's choice through the Listener
 * methods, and a chosen pod goes to connect; the address that follows ends the activity with
 * RESULT_OK. The view model must be set in onCreate before any lifecycle or dialog callback uses
 * it.
 */
package calvinix.lechal.pod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.format.AppUtils
import app.here.navigation.PodsConnectionViewModel
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.beans.LechalBluetoothDevice
import calvinix.lechal.pod.dialoges.PodsFoundDialogFragment
import com.polidea.rxandroidble2.scan.ScanResult
import kotlinx.android.synthetic.main.activity_ble_connection.*

class PodsConnectionActivity : BaseFragmentActivity(), PodsFoundDialogFragment.Listener {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PodsConnectionActivity::class.java)
        }

        private fun setStatusText(activity: PodsConnectionActivity, s: String) {
            activity.tv_connectivity_status.text = s
        }

        /**
         * A true state shows the found-pods dialog; false leaves any open dialog on screen and
         * only has it refresh its status.
         */
        private fun setDialogVisible(activity: PodsConnectionActivity, on: Boolean) {
            if (on) {
                PodsFoundDialogFragment.showSingle(activity.supportFragmentManager)
            } else {
                val df = PodsFoundDialogFragment.findFragment(activity.supportFragmentManager)
                df?.refreshStatus()
            }
        }

        /**
         * Results that arrive while no dialog is attached are dropped; each one that is kept wraps
         * the device together with its signal strength.
         */
        private fun showFoundDevice(activity: PodsConnectionActivity, scanResult: ScanResult) {
            val df = PodsFoundDialogFragment.findFragment(activity.supportFragmentManager)
            if (df != null) {
                df.addDevice(LechalBluetoothDevice(scanResult.bleDevice.bluetoothDevice, scanResult.rssi))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_connection)

        progress.visibility = View.INVISIBLE
        tv_connectivity_status.text = ""

        viewModel = ViewModelProvider(this).get(PodsConnectionViewModel::class.java)
        viewModel!!.getStatusMessage().observe(this, Observer { s -> setStatusText(this, s!!) })
        viewModel!!.getScanningState().observe(this, Observer { b -> setDialogVisible(this, b!!) })
        viewModel!!.getScanResults().observe(this, Observer { b -> showFoundDevice(this, b!!) })
        // Once an address is reported, the link is closed and the address goes back to the caller
        // under the "bleDevice" extra.
        viewModel!!.getConnectedAddress().observe(this, Observer { s ->
            viewModel!!.disconnect()
            val intent = Intent()
            intent.putExtra("bleDevice", s!!)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    private var viewModel : PodsConnectionViewModel? = null

    // Scanning starts again on every resume and is stopped in onStop.
    override fun onResume() {
        super.onResume()
        viewModel!!.startScan()
    }

    override fun onStop() {
        super.onStop()
        viewModel!!.stopScan()
    }

    override fun onTroubleshoot() {
        finish()
        startActivity(FirmwareUpdateActivityKT.createIntent(this))
    }

    override fun onScanAgain() {
        viewModel!!.startScan()
    }

    override fun onCancel() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    // The spinner keeps running until the connected address arrives and the activity finishes.
    override fun onPodSelected(lechalBluetoothDevice : LechalBluetoothDevice) {
        viewModel!!.connect(lechalBluetoothDevice)
        progress.visibility = View.VISIBLE
        progress.startAnimation(AppUtils.createRotateAnimation())
    }
}
