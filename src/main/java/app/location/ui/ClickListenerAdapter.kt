/*
 * Wraps a Kotlin function as a View click listener, asserting the clicked view is non-null.
 */
package app.location.ui

import android.view.View

class ClickListenerAdapter(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback.invoke(view!!)
    }
}
