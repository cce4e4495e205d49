/*
 * Writes each observed Place, null included, to MainActivity: kind 0 sets destinationPlace and
 * kind 1 sets currentPlace. Other kinds throw NullPointerException.
 */
package calvinix.lechal.pod

import androidx.lifecycle.Observer
import calvinix.lechal.pod.location_data_models.Place

class PlaceObserver(private val kind: Int, private val activity: MainActivity): Observer<Place> {
	override fun onChanged(t: Place?) {
		when (kind) {
			0 -> activity.destinationPlace = t
			1 -> activity.currentPlace = t
			else -> throw NullPointerException()
		}
	}
}
