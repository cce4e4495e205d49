/*
 * Backs the splash screen with bleClient and statusMessage, both set up when the view model is
 * constructed.
 */
package calvinix.lechal.pod.veiwmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.l

import com.polidea.rxandroidble2.ad

import calvinix.lechal.pod.LechalApplication

class SplashViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Being lateinit, reading it before the inject call in init has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bleClient: ad
    var statusMessage: l<String> = l()

    /**
     * The cast throws ClassCastException unless the running Application is a LechalApplication.
     */
    init {
        // Dependencies are supplied through the application's component
        (application as LechalApplication).appComponent.inject(this)
    }
}
