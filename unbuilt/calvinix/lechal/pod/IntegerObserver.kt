/*
 * Passes each Int, null included, to the LechalActivityKT setter chosen by kind 0 to 3; other
 * kinds throw NullPointerException.
 */
package calvinix.lechal.pod

import androidx.lifecycle.Observer

class IntegerObserver(private val kind: Int, private val activity: LechalActivityKT): Observer<Int?> {
	override fun onChanged(i: Int?) {
		when (kind) {
			0 -> activity.setProgressValue(i)
			1 -> activity.setBadgeCount(i)
			2 -> activity.setRouteCount(i)
			3 -> activity.setStepIndex(i)
			else -> throw NullPointerException()
		}
	}
}
