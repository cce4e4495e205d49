/*
 * Hands each received byte array and its target to PodBleViewModel.handleNotification.
 */
package app.here.navigation

import io.reactivex.functions.Consumer

internal class ByteValueConsumer<T>(private val target: PodBleViewModel) : Consumer<ByteArray> {
    override fun accept(bytes: ByteArray) {
        PodBleViewModel.handleNotification(target, bytes)
    }
}
