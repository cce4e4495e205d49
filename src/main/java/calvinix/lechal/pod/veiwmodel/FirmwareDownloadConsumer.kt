/*
 * Handles a finished firmware download by turning the response body into BLE packets and moving
 * the update on. A non-master download stores the essential packets and then starts the master
 * download from the version's ms path. A master download stores its packets and then writes CMOTA
 * or OTA to the device, depending on the version check.
 */
package calvinix.lechal.pod.veiwmodel

import calvinix.lechal.pod.ble.BleUtils
import app.format.AppUtils

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

internal class FirmwareDownloadConsumer(private val model: FirmwareUpdateViewModel,
                               private val isMaster: Boolean) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val file = o as ResponseBody
        model.statusMessage.setValue("Download complete")
        val chunks = BleUtils.createPackets(file, model.isMaster)
        model.statusMessage.setValue("Packets ready")
        if (isMaster) {
            model.setMasterPackets(chunks)
            // The version record is picked by the view model's isMaster flag, not by this
            // consumer's own isMaster.
            val version = if (model.isMaster) model.essentialVersion else model.premiumVersion
            val newVersion = AppUtils.extractSegment(version!!.version)
            // Matching versions mark CMOTA as sent, so a later normal-mode discovery also sends
            // CMOTA.
            if (model.deviceVersion == newVersion) {
                model.isCmotaSent = true
                model.sendCmota(model.gatt!!)
            } else {
                model.sendOta(model.gatt!!)
            }
        } else {
            model.setEssentialPackets(chunks)
            val version = if (model.isMaster) model.essentialVersion else model.premiumVersion
            model.downloadFirmware(version!!.ms, true)
        }
    }
}
