/*
 * Logs RxJava errors: I/O failures become a generic no-internet message, and anything else logs
 * its message or, failing that, its toString.
 */
package app.here.navigation

import android.util.Log
import io.reactivex.functions.Consumer
import java.io.IOException

private const val TAG = "LechalViewModel"

class ErrorLogger<T> : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (e is IOException) {
            Log.e(TAG, "No Internet, please try again")
        } else {
            Log.e(TAG, e.localizedMessage ?: e.toString())
        }
    }

    companion object {
        @JvmField
        val instance = ErrorLogger<Any>()
    }
}
