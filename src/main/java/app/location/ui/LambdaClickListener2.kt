/*
 * Turns a Kotlin view callback into an OnClickListener.
 */
package app.location.ui

import android.view.View

class LambdaClickListener2(val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
