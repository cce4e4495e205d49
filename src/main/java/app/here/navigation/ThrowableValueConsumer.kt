/*
 * Forwards each error it receives, together with its target view model, to
 * PodBleViewModel.onOkN2Error.
 */
package app.here.navigation

import io.reactivex.functions.Consumer

internal class ThrowableValueConsumer<T>(private val target: PodBleViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        PodBleViewModel.onOkN2Error(target, throwable)
    }
}
