package calvinix.lechal.pod.veiwmodel

import io.reactivex.c.e

/**
 * Logs a failed characteristic write; the model is not used.
 */
class WriteFailureConsumerTwo(private val model: RxBleAndroidViewModel) : e<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        RxBleAndroidViewModel.logWriteFailure(throwable)
    }
}
