/*
 * Reports a failed premium version lookup: an IOException shows a no-Internet prompt, and any
 * other error shows its localized message.
 */
package calvinix.lechal.pod.veiwmodel

import io.reactivex.functions.Consumer

import java.io.IOException

internal class PremiumErrorConsumer(private val model: FirmwareUpdateViewModel) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val t = o as Throwable
        if (t is IOException) {
            model.statusMessage.setValue("No Internet, please try again")
        } else {
            model.statusMessage.setValue(t.localizedMessage)
        }
    }
}
