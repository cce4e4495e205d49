/*
 * Passes each String, null included, to the LechalActivityKT title, subtitle or status setter for
 * kind 0, 1 or 2; other kinds throw NullPointerException.
 */
package calvinix.lechal.pod

import androidx.lifecycle.Observer

class StringObserver(private val kind: Int, private val activity: LechalActivityKT): Observer<String> {
	override fun onChanged(s: String?) {
		when (kind) {
			0 -> activity.setTitle(s)
			1 -> activity.setSubtitle(s)
			2 -> activity.setStatusMessage(s)
			else -> throw NullPointerException()
		}
	}
}
