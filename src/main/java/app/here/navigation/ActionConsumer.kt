/*
 * Forwards every value an RxJava stream emits to PodBleViewModel.handleEvent and ignores the value
 * itself.
 */
package app.here.navigation

import io.reactivex.functions.Consumer

internal class ActionConsumer<T>(private val target: PodBleViewModel) : Consumer<T> {

    @Throws(Exception::class)
    override fun accept(value: T) {
        target.handleEvent();
    }
}
