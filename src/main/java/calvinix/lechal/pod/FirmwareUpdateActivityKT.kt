/*
 * Shows firmware-update progress by observing three LiveData values from FirmwareUpdateViewModel:
 * the status text, the circle progress, and completion, which finishes this activity and opens
 * SplashActivity. The observers are registered before startScan so its updates reach the views,
 * and each observer is bound to this activity's lifecycle.
 */
package calvinix.lechal.pod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import calvinix.lechal.pod.veiwmodel.FirmwareUpdateViewModel
import app.ui.ViewIds
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.customViews.CircleProgressView

class FirmwareUpdateActivityKT: BaseFragmentActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_firmware_update)
		mViewModel = ViewModelProvider(this).get(FirmwareUpdateViewModel::class.java)
		mViewModel.statusMessage.observe(this) { status ->
			findViewById<TextView>(ViewIds.status).apply {
				text = status
			}
		}
		mViewModel.progress.observe(this) { progress ->
			findViewById<CircleProgressView>(ViewIds.progress_view_firmware_update).apply {
				// A null progress value throws here.
				setProgress(progress!!)
			}
		}
		mViewModel.otaComplete.observe(this) { isCompleted ->
			if (isCompleted!!) {
				finish()
				startActivity(SplashActivity.createIntent(this))
			}
		}
		mViewModel.startScan()
	}

	/**
	 * Assigned in onCreate; ViewModelProvider returns the same instance across configuration
	 * changes.
	 */
	lateinit var mViewModel: FirmwareUpdateViewModel

	companion object {
		fun createIntent(context: Context): Intent {
			return Intent(context, FirmwareUpdateActivityKT::class.java)
		}
	}
}
