/*
 * For kind 0 or 1, each change toggles the activity's menu and ignores the Boolean; other kinds
 * throw NullPointerException.
 */
package calvinix.lechal.pod

import androidx.lifecycle.Observer

class BooleanObserver(private val kind: Int, private val activity: LechalActivityKT): Observer<Boolean> {
	override fun onChanged(b: Boolean?) {
		when (kind) {
			0, 1 -> activity.toggleMenu()
			else -> throw NullPointerException()
		}
	}
}
