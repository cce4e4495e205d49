/*
 * Logs a successful fitness request write; stepsReceived changes only when the N2 reply arrives.
 */
package calvinix.lechal.pod.veiwmodel

import app.here.navigation.PodBleViewModel
import io.reactivex.functions.Consumer

class WriteSuccessConsumerFour(private val model: PodBleViewModel) : Consumer<ByteArray> {

    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        PodBleViewModel.logWriteSuccess()
    }
}
