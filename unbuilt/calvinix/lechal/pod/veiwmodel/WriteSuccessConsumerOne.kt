package calvinix.lechal.pod.veiwmodel

import io.reactivex.c.e

/**
 * Logs a successful characteristic write; the model is not used.
 */
class WriteSuccessConsumerOne(private val model: RxBleAndroidViewModel) : e<ByteArray> {

    @Throws(Exception::class)
    override fun accept(bytes: ByteArray) {
        RxBleAndroidViewModel.logWriteSuccess()
    }
}
