/*
 * Logs a fixed info line when a Google Fit session insert succeeds; the result is ignored, and one
 * shared instance serves every insert.
 */
package app.here.navigation

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

private const val TAG = "LechalViewModel"

class SuccessLogger<TResult> : OnSuccessListener<Void> {

    override fun onSuccess(result: Void?) {
        Log.i(TAG, "Session successfully inserted on google fit")
    }

    companion object {
        @JvmField
        val instance = SuccessLogger<Any>()
    }
}
