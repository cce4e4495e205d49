/*
 * Shows a splash screen until the BLE permission checks report READY, then fades it out and opens
 * the login screen. onCreate sets up RxPermissions and the BlePermissionViewModel and observes its
 * permissionMessage strings. onResume re-runs checkPermissions, so coming back from settings or a
 * permission dialog checks again. handleStatus turns each message into a toast and exit, a
 * snackbar prompt, or the fade-out.
 */
package calvinix.lechal.pod

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.format.AppUtils
import app.here.navigation.BlePermissionViewModel
import com.calvinix.lechalapp.R
import com.google.android.material.snackbar.Snackbar
import com.polidea.rxandroidble2.RxBleClient
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseFragmentActivity() {
    companion object {
        /**
         * Addresses this activity by explicit package and class name; NEW_TASK lets a non-activity
         * context start it.
         */
        fun createLauncherIntent(): Intent {
            val component = ComponentName(
                    "com.calvinix.lechalapp",
                    SplashActivity::class.java.name)
            return Intent.makeMainActivity(component)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }
    }

    // Both are null until onCreate assigns them; onResume and the snackbar actions dereference
    // them with !!.
    var viewModel: BlePermissionViewModel? = null
    var permissions: RxPermissions? = null

    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        // Hides the splash image, opens LoginActivity and finishes, so Back does not return to the
        // splash.
        override fun onAnimationEnd(animation: Animation) {
            findViewById<View>(R.id.splash_walk).visibility = View.GONE
            val intent = LoginActivity.createIntent(this@SplashActivity)
            startActivity(intent)
            finish()
        }

        override fun onAnimationStart(animation: Animation) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a state fixed in settings is picked up when the user returns.
        viewModel!!.checkPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        permissions = RxPermissions(this)
        permissions!!.setLogging(true)
        viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory).get(BlePermissionViewModel::class.java)
        // Bound to this activity's lifecycle; it!! assumes the view model never posts null.
        viewModel!!.permissionMessage.observe(this, Observer { handleStatus(it!!) })
    }

    // Compares against the string forms of RxBleClient.State values plus two literal strings; an
    // unmatched message does nothing and the splash stays up.
    private fun handleStatus(permissionMessage: String) {
        when (permissionMessage) {
            // Missing Bluetooth hardware cannot be fixed by the user, so the activity closes.
            RxBleClient.State.BLUETOOTH_NOT_AVAILABLE.toString() -> {
                Toast.makeText(this@SplashActivity, "Bluetooth not available", Toast.LENGTH_SHORT).show()
                finish()
            }
            RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED.toString() -> {
                // LENGTH_INDEFINITE keeps the prompt until the user acts; the action only opens
                // settings, and the next onResume check sees the result.
                Snackbar.make(root!!, "Location is turned OFF", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Turn ON") {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                        }
                        .show()
            }
            "gps" -> {
                Snackbar.make(root!!, "Location is turned OFF", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Turn ON") {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                        }
                        .show()
            }
            RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED.toString() -> {
                Snackbar.make(root!!, "App requires location permission", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Allow") {
                            val permissionManager = permissions!!
                            val permissionList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                            // The request result is not observed; once the dialog closes, onResume
                            // triggers a new check that reports the outcome.
                            permissionManager.request(*permissionList).subscribe()
                        }
                        .show()
            }
            "android.permission.WRITE_EXTERNAL_STORAGE" -> {
                Snackbar.make(root!!, "App requires storage permission", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Allow") {
                            val permissionManager = permissions!!
                            val permissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            permissionManager.request(*permissionList).subscribe()
                        }
                        .show()
            }
            RxBleClient.State.BLUETOOTH_NOT_ENABLED.toString() -> {
                Snackbar.make(root!!, "Bluetooth is turned OFF", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Turn ON") {
                            // Started without a result callback; the next onResume check shows
                            // whether Bluetooth was turned on.
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            startActivity(intent)
                        }
                        .show()
            }
            RxBleClient.State.READY.toString() -> {
                // Only starts the fade; navigation waits for animationListener.onAnimationEnd.
                val animation = AppUtils.createFadeOutAnimation()
                animation.setAnimationListener(animationListener)
                findViewById<View>(R.id.splash_walk).startAnimation(animation)
            }

        }
    }

}
