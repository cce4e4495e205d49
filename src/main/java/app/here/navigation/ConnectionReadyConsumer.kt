/*
 * Ignores the observable it receives and calls PodBleViewModel.setupOkN1 for its target view
 * model.
 */
package app.here.navigation

import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class ConnectionReadyConsumer<T>(private val target: PodBleViewModel) : Consumer<Observable<*>> {
    override fun accept(notification: Observable<*>) {
        PodBleViewModel.setupOkN1(target)
    }
}
