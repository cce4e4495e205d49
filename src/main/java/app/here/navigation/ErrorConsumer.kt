/*
 * Reports each error it receives, with its target, to PodBleViewModel.onOkN1Error.
 */
package app.here.navigation

import io.reactivex.functions.Consumer

internal class ErrorConsumer<T>(private val target: PodBleViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        PodBleViewModel.onOkN1Error(target, throwable)
    }
}
