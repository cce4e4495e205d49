/*
 * Handles the premium version reply. Status 150 stores the result as premiumVersion, shows its
 * version and downloads its qtr file as the non-master step, which later starts the ms download.
 * Any other status shows the reply's error.
 */
package calvinix.lechal.pod.veiwmodel

import android.util.Log

import calvinix.lechal.pod.server_models.FirmwareResponse

import io.reactivex.functions.Consumer

internal class PremiumResponseConsumer(private val model: FirmwareUpdateViewModel) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val response = o as FirmwareResponse
        if (response.status!!.contentEquals("150")) {
            model.statusMessage.setValue(response.result!!.version)
            model.premiumVersion = response.result
            Log.i(FirmwareUpdateViewModel.TAG, "premium firmware available")
            model.downloadFirmware(model.premiumVersion!!.qtr, false)
        } else {
            model.statusMessage.setValue(response.error)
        }
    }
}
