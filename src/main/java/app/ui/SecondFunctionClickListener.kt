/*
 * Wraps a lambda as a View.OnClickListener that receives the clicked view.
 */
package app.ui

import android.view.View

class SecondFunctionClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action.invoke(v)
    }
}
