/*
 * Runs a Bluetooth LE firmware update for a master and a slave device and reports status, progress
 * and completion through LiveData. startScan finds a nearby device by name and signal strength,
 * and connect opens GATT. GattCallback then moves through service discovery, notification setup, a
 * version query and the packet exchange, and timers link each disconnect to a new scan. Firmware
 * files come from LechalService; sendPacketsFor cuts them into packets and stores them in
 * masterPackets or slavePackets, and the device then asks for a header and for single packets by
 * notification. The flags usingMaster, pendingNotification and useNewProtocol are shared by these
 * callbacks and choose the branch of each later step, so they must be set before the scan or write
 * that reads them.
 */
package app.here.navigation

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.ble.BleBase
import app.di.DaggerAppComponent
import app.format.Constants
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.retrofit.LechalService
import calvinix.lechal.pod.server_models.FirmwareResponse
import calvinix.lechal.pod.server_models.PremiumImageResponse
import calvinix.lechal.pod.server_models.Version
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

class FirmwareUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var bleClient: RxBleClient
    private lateinit var mService: LechalService

    /**
     * Last device matched by the scan. disconnect() reconnects to it, so it has to be set before
     * any connect whose retries can fire.
     */
    private var device: BluetoothDevice? = null
    /**
     * Current GATT connection, replaced on every connect or reconnect. sendPackets and writePacket
     * dereference it with !!, so they may only run after a connection has been opened.
     */
    private var gatt: BluetoothGatt? = null
    private var scanSubscription: Disposable? = null
    private val gattCallback = GattCallback()

    private var firmwareVersion: Version? = null
    private var latestVersion: Version? = null
    /**
     * Remaining automatic reconnects. connect sets three, each reconnect in disconnect uses one,
     * and a successful connection sets it to zero so later disconnects do not reconnect.
     */
    private var retryCount: Int = 0

    private var scanning: Boolean = false
    /**
     * Set in onCleared. startScan checks it, so timers that are still pending after the model is
     * cleared start no new scan.
     */
    private var cleared: Boolean = false

    /**
     * Turns true when the flow ends: either in the 0xCC branch while usingMaster is false, or
     * after the slave download when useNewProtocol is off.
     */
    private val completion = MutableLiveData<Boolean>()
    private val status = MutableLiveData<String>()
    /**
     * When true, the next normal-mode connection to the master writes CMOTA instead of enabling
     * notifications. It is set when a master transfer ends and after a slave download under the
     * new protocol.
     */
    private var pendingNotification: Boolean = false
    /**
     * Chosen from the version text the device notifies. It selects the essential-firmware path
     * over the premium image and decides what sendPackets puts in the last two header bytes.
     */
    private var useNewProtocol = false
    /**
     * Packets of at most 144 bytes built by sendPacketsFor. The device requests them by index, and
     * usingMaster decides which list answers.
     */
    private var masterPackets: List<ByteArray>? = null
    private var slavePackets: List<ByteArray>? = null

    private val progress = MutableLiveData<Int>()
    /**
     * Selects which name patterns startScan accepts, which packet list answers requests, and
     * whether the 0xCC branch rescans or completes. It starts true, and the code here only ever
     * sets it to false.
     */
    private var usingMaster = true

    private var firmwareVersionName = ""

    /**
     * Takes the RxBleClient and LechalService from the application's Dagger component, so the
     * Application must be a LechalApplication or the cast throws. The LiveData values start at
     * "init", false and 0.
     */
    init {
        val component =
            (application as LechalApplication).appComponent as DaggerAppComponent
        bleClient = component.sdk.get()
        mService = component.lechalService.get()

        status.setValue("init")
        completion.value = false
        progress.value = 0

        val btAdapter = (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * Asks the service for the essential firmware. A status of "150" stores the result and starts
     * the slave download; any other status shows the error text. Results are observed on the main
     * thread, which is why value is assigned directly here.
     */
    fun checkEssentialFirmware() {
        status.postValue("Checking essential firmware")
        mService.getFirmwareVersion("", 102)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(o: Any) {
                    val r = o as FirmwareResponse
                    if (r.status.contentEquals("150")) {
                        status.value = r.result.version
                        firmwareVersion = r.result
                        // sendPacketsFor is called with false, so the qtr file is stored as
                        // slavePackets and is followed by the slave-side disconnect and rescan
                        // logic.
                        status.postValue("Essential firmware available")
                        // Now write to the slave
                        sendPacketsFor(this@FirmwareUpdateViewModel.firmwareVersion!!.qtr, false)
                    } else {
                        status.value = r.error
                    }
                }
            },
                object : Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(throwable: Any) {
                    // An IOException from the request is shown as a network message. Every other
                    // failure is cast to Throwable for its text.
                    if (throwable is IOException) {
                        status.value = "No Internet, please try again"
                    } else {
                        status.value = (throwable as Throwable).localizedMessage
                    }
                }
            })
    }

    /**
     * Handles every GATT event for the connections opened by connect or disconnect. These
     * callbacks arrive off the main thread, so they post to LiveData instead of assigning it.
     */
    private inner class GattCallback : BluetoothGattCallback() {

            /**
             * Any nonzero status, 257 included, goes to disconnect(), which reconnects while
             * retryCount is above zero. On success the count is set to zero, a cache refresh is
             * attempted, and discovery starts one second later. A later STATE_DISCONNECTED also
             * goes to disconnect(), which by then has no retries left.
             */
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                // Fail
                if (status == 257) {
                    disconnect()
                    return
                }

                // Fail!
                if (status != 0) {
                    // Close
                    disconnect()
                    return
                }

                // Connect and disconnect
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Reset the count
                    retryCount = 0

                    setConnected(true)

                    getStatus().postValue("Connected")
                    // If connected then refresh
                    var isRefreshed = false
                    try {
                        // refresh is not public API, so it is looked up by reflection. It asks the
                        // stack to drop services cached from an earlier connection before
                        // discovery. If the lookup or the call throws, the error is only logged
                        // and isRefreshed stays false.
                        val localMethod = gatt.javaClass.getMethod("refresh")
                        if (localMethod != null)
                            isRefreshed = localMethod!!.invoke(gatt) as Boolean
                    } catch (localException: Exception) {
                        Log.e(
                            (BleBase::class.java as Class<*>).getSimpleName(),
                            "An exception occured while refreshing device " + localException.localizedMessage
                        )
                    }

                    Log.i("ContentValues", "refresh gatt " + isRefreshed)

                    // Delay service discovery
                    Completable.timer(1000, TimeUnit.MILLISECONDS).subscribe(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                // Completable.timer runs this on a background scheduler one second
                                // after the connect event, which is why the status is posted.
                                getStatus().postValue("Discovering services...")
                                gatt.discoverServices()
                            }
                        })
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnect()
                }
            }

            /**
             * Chooses the next step from the discovered services. A service with exactly five
             * characteristics counts as normal mode, and any other count as OTA mode. A failed
             * discovery only posts a message and is not retried.
             */
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                super.onServicesDiscovered(gatt, status)
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    getStatus().postValue("Services discovered")

                    // First check that we are normal or Ota
                    val service = gatt.getService(UUID.fromString(""))

                    // Should be an initial bootloader
                    if (service.characteristics.size == 5) {
                        // In normal mode only the master gets a further step. With usingMaster
                        // false, this callback does nothing more.
                        getStatus().postValue("Device is normal")
                        if (usingMaster){
                            // pendingNotification is set once a stage ends, so a later pass sends
                            // CMOTA. The first pass enables notifications, and one second later
                            // GattStepTask 0 writes the version request.
                            if (pendingNotification) {
                                // Write the CMOTA command
                                sendCmotaCommand(gatt)
                            } else {
                                this@FirmwareUpdateViewModel.status.postValue("Enabling 4 notification")
                                // Enable notification and then wait for 1000 ms
                                val characteristic = gatt.getService(UUID.fromString("")).getCharacteristic(
                                    UUID.fromString(""))
                                gatt.setCharacteristicNotification(characteristic, true)
                                val descriptor = characteristic.getDescriptor(UUID.fromString(""))
                                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                gatt.writeDescriptor(descriptor)
                                // The one-second timer lets the descriptor write finish before the
                                // next characteristic write, because Android GATT handles one
                                // operation at a time.
                                Completable.timer(1000, TimeUnit.MILLISECONDS).subscribe(GattStepTask(0, this, gatt))
                            }
                        }
                    } else {
                        getStatus().postValue("Device in OTA")
                        // GattStepTask 1 enables notifications after 500 ms. Later steps come from
                        // the notifications handled in onCharacteristicChanged.
                        Completable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribe(GattStepTask(1, this, gatt))
                    }
                } else {
                    getStatus().postValue("Failed to discover services")
                }
            }

            /**
             * Reacts to the value that was just written. One value disconnects after five seconds
             * and scans again five seconds later. A written CMOTA waits ten seconds, disconnects,
             * and after five more seconds switches usingMaster off and scans. Other values and the
             * write status are ignored.
             */
            @SuppressLint("DefaultLocale")
            override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, status: Int) {
                super.onCharacteristicWrite(gatt, characteristic, status)
                // Kotlin decodes the bytes as UTF-8, and only exact matches below trigger any
                // action.
                val string = String(characteristic.value)
                if (string.contentEquals("")) {
                    getStatus().postValue("Disconnecting in 5 secs")
                    Completable.timer(5000, TimeUnit.MILLISECONDS)
                        .subscribe(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                disconnect()
                                getStatus().postValue("Scanning in 5 secs")
                                Completable.timer(5000, TimeUnit.MILLISECONDS)
                                    .subscribe(object : Action {
                                        @Throws(Exception::class)
                                        override fun run() {
                                            startScan()
                                        }
                                    })
                            }
                        })

                } else if (string.contentEquals("CMOTA")) {
                    Log.i("ContentValues", "CMOTA command written")
                    // Give some time for the device to reset
                    Completable.timer(10000, TimeUnit.MILLISECONDS)
                        .subscribe(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                disconnect()
                                Completable.timer(5000, TimeUnit.MILLISECONDS)
                                    .subscribe(object : Action{
                                        @Throws(Exception::class)
                                        override fun run() {
                                            // Cleared before startScan so the new scan matches
                                            // only the second set of name patterns.
                                            usingMaster = false
                                            startScan()
                                        }
                                    })
                            }
                        })

                }
            }

            /**
             * Called when notification is received
             */
            @SuppressLint("DefaultLocale")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                // Dispatches on the UUID of the notifying characteristic. The version branch picks
                // the download path, and the other branch answers the transfer protocol according
                // to the first byte.
                super.onCharacteristicChanged(gatt, characteristic)
                val value = characteristic.value
                val string = String(value)
                Log.i("ContentValues", "Char changed $string")

                when (characteristic.uuid.toString()) {
                    "" -> if (string.startsWith("")) {
                        status.postValue("Firmware $string")
                        // The version text decides useNewProtocol. That flag later selects the
                        // header form and whether the slave download is followed by another pass
                        // on the master that sends CMOTA.
                        useNewProtocol = !string.contains("")

                        val versionName = Constants.getFirmwareVersion(string)
                        firmwareVersionName = versionName
                        // With the new protocol, essential firmware is fetched and sent to the
                        // slave first. With the old protocol, the premium image is fetched and
                        // downloaded as master packets.
                        if (useNewProtocol) {
                            checkEssentialFirmware()

                        } else {
                            mService.getPremiumVersion("", 102)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Any> {
                                        @Throws(Exception::class)
                                        override fun accept(o: Any) {
                                            // Check of response has no errors
                                            val imageResponse = o as PremiumImageResponse
                                            status.value = imageResponse.error
                                            // error is shown even when it is null. The image is
                                            // downloaded only when there is no error and a result
                                            // exists.
                                            if (imageResponse.error == null && imageResponse.result != null) {
                                                sendPacketsFor(imageResponse.result.imageUrl, true)
                                            }
                                        }
                                    },
                                    object : Consumer<Any> {
                                        @Throws(Exception::class)
                                        override fun accept(o: Any) {
                                            status.value = o.toString()
                                        }
                                    })
                        }
                    }
                    "" -> when {
                        // Byte 0 selects the message. 0xBB and 0xCC read only value[0], while the
                        // packet request also needs 20 bytes for its index, so a shorter 0xAA
                        // message matches no branch.
                        value[0] == 0xBB.toByte() -> {
                            // This is the response message
                            status.postValue("Sending header")
                            // 0xBB is answered with the header built from the packet list of the
                            // current side.
                            if (usingMaster) {
                                sendPackets(masterPackets)
                            } else {
                                sendPackets(slavePackets)
                            }


                        }
                        value.size >= 20 && value[0] == 0xAA.toByte() -> {
                            // Its the packet request
                            // Get the packet then
                            val indexBytes = byteArrayOf(value[18], value[19])
                            var index = 0
                            for (b in indexBytes) {
                                // Bytes 18 and 19 form a big-endian unsigned index, and negative
                                // bytes get 256 added. Example: 0x01 and 0xC8 (-56 as a byte, so
                                // 200) give 1*256+200 = 456.
                                index = index * 256 + if (b < 0) 256 + b.toInt() else b.toInt()
                            }
                            status.postValue("Send packet for $index")
                            if (usingMaster) {
                                val packet = masterPackets!!
                                // Requests beyond the end of the list are ignored and get no
                                // reply.
                                if (index < packet.size) {
                                    writePacket(packet[index])
                                    val packets = masterPackets!!
                                    // Progress is the integer percent of the index. Example:
                                    // request 456 out of 600 packets posts 45600/600 = 76.
                                    getProgress().postValue(index * 100 / packets.size)
                                }
                            } else {
                                val packet = slavePackets!!
                                if (index < packet.size) {
                                    writePacket(packet[index])
                                    val packets = slavePackets!!
                                    getProgress().postValue(index * 100 / packets.size)
                                }
                            }
                        }
                        // 0xCC ends a transfer, and the link is closed one second later. The
                        // master side then sets pendingNotification and rescans after five seconds
                        // so the next connection writes CMOTA; the other side posts completion.
                        value[0] == 0xCC.toByte() -> {
                            Log.i(TAG, "Done")

                            // Disconnect and reset the push
                            Completable.timer(1000, TimeUnit.MILLISECONDS)
                                .subscribe(object : Action {
                                    @Throws(Exception::class)
                                    override fun run() {
                                        disconnect()
                                        if (usingMaster) {
                                            pendingNotification = true
                                            Completable.timer(5000, TimeUnit.MILLISECONDS)
                                                .subscribe(object : Action {
                                                    override fun run() {
                                                        startScan()
                                                    }
                                                })
                                        } else {
                                            getCompletion().postValue(true)
                                        }
                                    }
                                })

                        }
                    }
                }
            }
        }

        /**
         * Delayed GATT step: 0 requests the firmware version, 1 enables notifications.
         */
        private inner class GattStepTask(
            private val index: Int,
            private val owner: GattCallback,
            private val gatt: BluetoothGatt
        ) : Action {
            @SuppressLint("DefaultLocale")
            @Throws(Exception::class)
            override fun run() {
                // Index 0 writes the version request, whose reply arrives as a notification. Index
                // 1 enables notifications by setting the local flag and writing the descriptor.
                when (index) {
                    0 -> {
                        status.postValue("Reading firmware version")
                        val characteristic = gatt.getService(UUID.fromString("")).getCharacteristic(
                            UUID.fromString(""))
                        characteristic.setValue("")
                        gatt.writeCharacteristic(characteristic)
                    }
                    1 -> {
                        status.postValue("Enabling 1 notification")
                        // Enable notification and then wait for 1000 ms
                        val characteristic = gatt.getService(UUID.fromString("")).getCharacteristic(
                            UUID.fromString(""))
                        gatt.setCharacteristicNotification(characteristic, true)
                        val descriptor = characteristic.getDescriptor(UUID.fromString(""))
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(descriptor)
                    }
                    else -> {
                        throw IllegalStateException()
                    }
                }
            }
        }

    companion object {
        private val TAG = ""
    }

    /**
     * Scans for our device
     */
    fun startScan() {
        // Returns early once cleared or while the RxBleClient is in any state other than READY. In
        // that case only the state is logged: nothing is posted and no retry is scheduled.
        if (cleared) {
            return
        }
        // Check Bluetooth is on or off
        val state = bleClient.state
        if (state != RxBleClient.State.READY) {
            Log.e("", bleClient.state.toString())
            return
        }

        // CALLBACK_TYPE_ALL_MATCHES delivers every advertisement, so the same devices are reported
        // again and again until one of them matches.
        scanSubscription = bleClient.scanBleDevices(ScanSettings.Builder()
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build())
            .subscribe(object : Consumer<ScanResult> {
                override fun accept(scanResult: ScanResult) {
                    val device = scanResult.bleDevice.bluetoothDevice
                    val rssi = scanResult.rssi
                    status.postValue("Device " + device.address + ", rssi " + rssi)
                    // Only devices stronger than -50 with a non-empty name are considered.
                    // Example: an rssi of -45 passes and -60 is skipped.
                    if (rssi > -50 && (!TextUtils.isEmpty(device.name))) {
                        // Create the stream and connect
                        if (usingMaster) {
                            // Master mode accepts either of two name patterns. Both branches stop
                            // the scan, remember the device for reconnects and connect.
                            if (device.name.contains("")) {
                                stopScan()
                                this@FirmwareUpdateViewModel.device = device
                                connect(device)
                                return
                            } else if (device.name.contains("")) {
                                stopScan()
                                this@FirmwareUpdateViewModel.device = device
                                connect(device)
                                return
                            }
                        }
                        // With usingMaster false, the other two name patterns are accepted
                        // instead.
                        if ((!usingMaster) && (device.name.contains("") || device.name.contains(""))) {
                             stopScan()
                            this@FirmwareUpdateViewModel.device = device
                            connect(device)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    status.postValue(throwable.localizedMessage)
                    scanning = false
                }
            })
        status.postValue("Scanning...")
    }

    /**
     * Stops the scanner
     */
    fun stopScan() {
        // Only disposes the scan; the stored device and any open connection are left as they are.
        if (scanSubscription != null) {
            scanSubscription!!.dispose()
        }
        status.postValue("Scan stopped")
    }

    private fun setConnected(isConnected: Boolean) {
    }

    /**
     * retryCount is set to zero so any later disconnect() makes no new connection, and cleared
     * stops pending timers from rescanning. The gatt is disconnected and closed directly.
     */
    override fun onCleared() {
        cleared = true
        retryCount = 0
        scanSubscription?.dispose()
        gatt?.disconnect()
        gatt?.close()
        super.onCleared()
    }

    /**
     * Allows three reconnects in disconnect() if the attempt fails before reaching
     * STATE_CONNECTED. autoConnect is false, so Android makes a direct connection attempt.
     */
    fun connect(device: BluetoothDevice) {
        retryCount = 3
        gatt = device.connectGatt(getApplication(), false, gattCallback)
        status.postValue("Connecting to " + device.address + "-" + retryCount)
    }

    /**
     * Always closes the current gatt. If retries remain, it decrements the count and reconnects to
     * the stored device with the same GattCallback. Example: after connect sets 3, three failures
     * reconnect with 2, 1 and 0 left, and a fourth failure only closes.
     */
    private fun disconnect() {
        gatt?.disconnect()
        gatt?.close()
        status.postValue("Disconnected")

        // Try connecting again to the disconnected device
        if (retryCount > 0) {
            retryCount--
            gatt = device!!.connectGatt(getApplication(), false, gattCallback)
            status.postValue("Connecting to " + device!!.address + "-" + retryCount)
        }
    }

    /**
     * Sends the header for the packets
     */
    private fun sendPackets(packets: List<ByteArray>?) {
        // Send the header first
        val headerBytes = ByteArray(20)

        // Bytes 0 to 17 always run upward from 0x28 to 0x39. The new protocol continues that run
        // through byte 19; the old protocol puts the packet count there, high byte first, and only
        // it dereferences packets.
        if (useNewProtocol) {
            for (i in 0..19) {
                headerBytes[i] = (0x28 + i).toByte()
            }
        } else {
            for (i in 0..17) {
                headerBytes[i] = (0x28 + i).toByte()
            }
            val packetsList = packets!!
            // Example: 600 packets give 600/256 = 2 and 600 and 0xFF = 88, so bytes 18 and 19 are
            // 0x02 and 0x58. The count must fit in 16 bits.
            headerBytes[18] = (packetsList.size / 256 and 0xFF).toByte()
            headerBytes[19] = (packetsList.size and 0xFF).toByte()

        }

        // Write the header
        val characteristic = gatt!!.getService(UUID.fromString("")).getCharacteristic(
            UUID.fromString(""))
        characteristic.value = headerBytes
        gatt!!.writeCharacteristic(characteristic)
    }

    /**
     * We have the packet index, write it
     */
    private fun writePacket(packetBytes: ByteArray) {
        // Writes one packet that was requested by index. The device asks for the next packet with
        // another 0xAA notification, so packets go out one per request.
        val characteristic = gatt!!.getService(UUID.fromString(""))
            .getCharacteristic(UUID.fromString(""))
        characteristic.value = packetBytes
        gatt!!.writeCharacteristic(characteristic)
    }

    /**
     * Downloads the bin files for the required firmware
     */
    private fun sendPacketsFor(storedHexVersion: String, isMaster: Boolean) {
        // Downloads the file, cuts it into packets and stores them as master or slave packets
        // according to isMaster, then starts the next stage. An IOException while reading the body
        // is only printed, and the flow stops there.
        status.postValue("Downloading file " + if (isMaster) "master" else "slave")
        mService.downloadFileWithDynamicUrlSync(storedHexVersion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(o: Any) {
                    val responseBody = o as ResponseBody

                    val bytes: ByteArray
                    try {
                        bytes = responseBody.bytes()

                        // Now that its done, load the data
                        val packets = ArrayList<ByteArray>()
                        var i = 0
                        // Steps through the body in 144-byte chunks (128 + 16), and the last chunk
                        // keeps only the remaining bytes. Example: 300 bytes give packets of 144,
                        // 144 and 12, and an empty body gives an empty list.
                        while (i < bytes.size) {
                            val packet = ByteArray(128 + 16)
                            System.arraycopy(bytes, i, packet, 0, minOf(packet.size, bytes.size - i))

                            // Get the actual remaining data
                            val remaining = bytes.size - i

                            var actualLength = 128 + 16
                            if (remaining < (128 + 16)) {
                                actualLength = remaining
                            }

                            val writePacket = ByteArray(actualLength)
                            System.arraycopy(bytes, i, writePacket, 0, actualLength)
                            packets.add(writePacket)

                            // Next iteration
                            i += 144
                        }

                        // Assign
                        if (isMaster) {
                            // The list that receives the packets follows isMaster, not the current
                            // usingMaster.
                            this@FirmwareUpdateViewModel.masterPackets = packets
                        } else {
                            this@FirmwareUpdateViewModel.slavePackets = packets
                        }

                        // Check if slave or master
                        if (isMaster) {
                            // Connect to the slave
                            this@FirmwareUpdateViewModel.usingMaster = false
                            // After the master image, usingMaster turns false, the link closes,
                            // and a scan starts five seconds later, so the next device matched
                            // uses the second set of name patterns.
                            disconnect()
                            Completable.timer(5000, TimeUnit.MILLISECONDS)
                                .subscribe(object : Action {
                                @Throws(Exception::class)
                                override fun run() {
                                    startScan()
                                }
                            })
                        } else {
                            // After the slave image, the link is closed one second later. With the
                            // new protocol, pendingNotification is set and scanning restarts after
                            // five seconds; otherwise completion is posted.
                            Completable.timer(1000, TimeUnit.MILLISECONDS)
                                .subscribe(object : Action {
                                @Throws(Exception::class)
                                override fun run() {
                                    // Disconnect
                                    disconnect()

                                    // Check if slave is older or not
                                    if (useNewProtocol) {
                                        pendingNotification = true
                                        Completable.timer(5000, TimeUnit.MILLISECONDS)
                                            .subscribe(object : Action {
                                                @Throws(Exception::class)
                                                override fun run() {
                                                    startScan()
                                                }
                                            })
                                    } else {
                                        completion.postValue(true)
                                    }
                                }
                            })
                        }

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }, object : Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(throwable: Any) {
                    (throwable as Throwable).printStackTrace()
                    status.postValue(throwable.localizedMessage)
                }
            })
    }

    /**
     * Writes the text CMOTA. onCharacteristicWrite watches for this value to schedule the
     * disconnect and the scan for the slave.
     */
    fun sendCmotaCommand(gatt: BluetoothGatt) {
        val characteristic = gatt.getService(UUID.fromString(""))
            .getCharacteristic(UUID.fromString(""))
        characteristic.setValue("CMOTA")
        gatt.writeCharacteristic(characteristic)
    }

    fun getCompletion(): MutableLiveData<Boolean> {
        return completion
    }

    /**
     * status and progress are posted from several threads, and postValue keeps only the latest
     * value before dispatch, so observers can miss intermediate messages.
     */
    fun getStatus(): MutableLiveData<String> {
        return status
    }

    fun getProgress(): MutableLiveData<Int> {
        return progress
    }

}
