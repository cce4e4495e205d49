/*
 * Handles the essential version reply. Status 150 stores the result as essentialVersion, reports
 * that it is available and downloads its qtr file as the non-master step. Any other status shows
 * the reply's error text.
 */
package calvinix.lechal.pod.veiwmodel

import calvinix.lechal.pod.server_models.FirmwareResponse

import io.reactivex.functions.Consumer

internal class VersionResponseConsumer(private val model: FirmwareUpdateViewModel) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val response = o as FirmwareResponse
        if (response.status!!.contentEquals("150")) {
            model.statusMessage.setValue(response.result!!.version)
            model.essentialVersion = response.result
            model.statusMessage.postValue("Essential firmware available")
            model.downloadFirmware(model.essentialVersion!!.qtr, false)
        } else {
            model.statusMessage.setValue(response.error)
        }
    }
}
