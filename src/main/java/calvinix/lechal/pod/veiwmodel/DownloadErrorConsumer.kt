/*
 * Receives the error from a failed firmware download and shows its localized message as the view
 * model's status text.
 */
package calvinix.lechal.pod.veiwmodel

import io.reactivex.functions.Consumer

internal class DownloadErrorConsumer(private val model: FirmwareUpdateViewModel) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val t = o as Throwable
        model.statusMessage.setValue(t.localizedMessage)
    }
}
