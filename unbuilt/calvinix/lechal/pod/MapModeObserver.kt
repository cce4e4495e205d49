/*
 * Sends each Boolean change to the LechalActivityKT map setting chosen by kind 0 to 6; other kinds
 * throw NullPointerException. Kind 5 unwraps the value with !!, and so does kind 2 once it finds a
 * MiscFragment. The other setters receive null as it is.
 */
package calvinix.lechal.pod

import androidx.lifecycle.Observer
import app.ui.NavigationScreen
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.fragments.MiscFragment

class MapModeObserver(private val kind: Int, private val activity: LechalActivityKT): Observer<Boolean?> {
	override fun onChanged(b: Boolean?) {
		when (kind) {
			0 -> activity.setAvoidanceEnabled(b)
			1 -> activity.setTrafficVisible(b)
			2 -> {
				// For the listed setup and navigation screens, this sets the MiscFragment in
				// miscFL, if there is one, active to b. Any other screen, or a null screen, does
				// nothing.
				when (activity.mMapViewModel.screenLiveData.value) {
					NavigationScreen.SET_HOME, NavigationScreen.SET_WORK,
					NavigationScreen.DESTINATION, NavigationScreen.EDIT_LOCATION, NavigationScreen.ROUTES -> {
						(activity.getSupportFragmentManager().findFragmentById(R.id.miscFL) as? MiscFragment)?.let {
							it.setActive(b!!)
						}
					}
					NavigationScreen.NAVIGATION, NavigationScreen.HOME_NAVIGATION -> {
						(activity.getSupportFragmentManager().findFragmentById(R.id.miscFL) as? MiscFragment)?.let {
							it.setActive(b!!)
						}
					}
					else -> {}
				}
			}
			3 -> activity.setCompassVisible(b)
			4 -> activity.setZoomEnabled(b)
			5 -> activity.setFollowPosition(b!!)
			6 -> activity.setMapLocked(b)
			else -> throw NullPointerException()
		}
	}
}
