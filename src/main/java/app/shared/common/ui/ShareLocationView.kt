package app.shared.common.ui

import calvinix.lechal.pod.location_data_models.Place

/**
 * A panel that shows one place and can be told to show another.
 */
interface ShareLocationView {
    fun showPlace(place: Place)
}
