package app.location.ui

import android.view.View

/**
 * A [View.OnClickListener] that invokes handler whenever the view
 * it's attached to is clicked.
 */
class FunctionClickListener2(private val handler: (View) -> Unit) : View.OnClickListener {

	/**
	 * The clicked view is passed through, so one handler can branch on its id.
	 */
	override fun onClick(view: View) = handler(view)
}
