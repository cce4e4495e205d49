package calvinix.lechal.pod.veiwmodel

import android.app.Application
import android.support.v4.a.d

import io.reactivex.b.c_2
import io.reactivex.c.a_2

/**
 * Tears down the model: stops receiving commands, cancels subscriptions, and clears version and
 * ready values.
 */
class TeardownRunnable(private val model: RxBleAndroidViewModel, private val application: Application) : a_2 {

    @Throws(Exception::class)
    override fun run() {
        // Unregisters first so no command can be written during or after teardown.
        d.a(application).a(model.commandReceiver)
        var disposable: c_2?
        disposable = model.notificationSubscription
        disposable?.a()
        disposable = model.intervalSubscription
        disposable?.a()
        disposable = model.connectionSubscription
        disposable?.a()
        // Cancels any pending reconnect timer as well as the readiness check.
        disposable = model.readinessSubscription
        disposable?.a()
        model.firmwareVersion.a(null as String?)
        model.secondaryVersion.a(null as String?)
        // Clearing readyFlag lets readiness be signalled again on a later connection.
        model.readyFlag.a(null as Boolean?)
    }
}
