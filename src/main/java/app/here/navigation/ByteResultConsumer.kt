/*
 * Passes each byte array it receives, with its target view model, to PodBleViewModel.onOkN1Data.
 */
package app.here.navigation

import io.reactivex.functions.Consumer

internal class ByteResultConsumer<T>(private val target: PodBleViewModel) : Consumer<ByteArray> {
    override fun accept(ackBytes: ByteArray) {
        PodBleViewModel.onOkN1Data(target, ackBytes)
    }
}
