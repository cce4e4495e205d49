/*
 * Passes every click on a view to the given lambda.
 */
package app.location.ui

import android.view.View

class InvokeClickListener(val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
