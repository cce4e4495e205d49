/*
 * Releases what the view model holds when it is cleared: it unregisters commandReceiver, disposes
 * four of the model's Rx subscriptions and resets the version and session LiveData to null.
 */
package calvinix.lechal.pod.veiwmodel

import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.here.navigation.PodBleViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

class TeardownRunnable(private val model: PodBleViewModel, private val application: Application) : Action {

    @Throws(Exception::class)
    override fun run() {
        LocalBroadcastManager.getInstance(application).unregisterReceiver(model.commandReceiver)
        var disposable: Disposable?
        disposable = model.notificationSubscription
        disposable?.dispose()
        disposable = model.intervalSubscription
        disposable?.dispose()
        disposable = model.connectionSubscription
        disposable?.dispose()
        disposable = model.readinessSubscription
        disposable?.dispose()
        // postValue lets this run off the main thread; the casts only give each null its type.
        model.firmwareLiveData.postValue(null as String?)
        model.secondaryVersion.postValue(null as String?)
        model.sessionFlagLiveData.postValue(null as Boolean?)
    }
}
