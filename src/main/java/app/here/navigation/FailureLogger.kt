/*
 * Logs the exception message when a Google Fit session insert fails; one shared instance serves
 * every insert, and nothing is retried.
 */
package app.here.navigation

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

private const val TAG = "LechalViewModel"

class FailureLogger : OnFailureListener {

    override fun onFailure(e1: Exception) {
        Log.e(TAG,"Session failed to insert on google fit " + e1.localizedMessage)
    }

    companion object {
        @JvmField
        val instance = FailureLogger()
    }
}
