/*
 * Logs a failed write of the RBT request from handleEvent; btReceived stays false, so RBT remains
 * next.
 */
package calvinix.lechal.pod.veiwmodel

import app.here.navigation.PodBleViewModel
import io.reactivex.functions.Consumer

class WriteFailureConsumerOne(private val model: PodBleViewModel) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        PodBleViewModel.logWriteFailure(throwable)
    }
}
