/*
 * Runs a two-phase BLE firmware update: it scans for a pod, connects over GATT, reads its firmware
 * version, fetches and packetizes the matching firmware through the consumer classes, then puts
 * the device in OTA mode and streams packets as the device asks for them. After connection, the
 * GATT callback drives each step, often after fixed timer delays, and it shares state with the
 * consumers. isMaster selects the server query and header layout, searchingEssential selects the
 * device names and packet list, and isCmotaSent turns the next normal-mode discovery into a CMOTA
 * write. Status, progress and completion are published through LiveData.
 */
package calvinix.lechal.pod.veiwmodel

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings

import app.di.DaggerAppComponent
import app.format.AppUtils
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.ble.BleUtils
import calvinix.lechal.pod.retrofit.LechalService
import calvinix.lechal.pod.server_models.Version

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class FirmwareUpdateViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Both injected fields are filled in init from the application's component.
     */
    @Inject
    lateinit var rxBleClient: RxBleClient
    @Inject
    lateinit var lechalService: LechalService

    private val bluetoothAdapter: BluetoothAdapter
    /**
     * Current connection; connect and every reconnect replace it, and writeHeader, writePacket and
     * FirmwareDownloadConsumer use it.
     */
    internal var gatt: BluetoothGatt? = null
    /**
     * Last matched device, kept so that disconnectGatt can reconnect to it.
     */
    private var device: BluetoothDevice? = null
    private var scanDisposable: Disposable? = null
    /**
     * Set by VersionResponseConsumer; premiumVersion is set by PremiumResponseConsumer.
     */
    internal var essentialVersion: Version? = null
    internal var premiumVersion: Version? = null
    /**
     * Reconnect budget: connect sets 3, a successful connection and onCleared set 0, and each
     * disconnectGatt with budget left spends one.
     */
    private var retriesLeft: Int = 0
    /**
     * Set when the essential transfer finishes or the versions match; it makes the next
     * normal-mode discovery write CMOTA instead of requesting the version.
     */
    internal var isCmotaSent = false
    /**
     * True unless the version reply contains _PS_. It picks the essential or premium lookup, the
     * createPackets mode and the header layout.
     */
    internal var isMaster = false
    private var essentialPackets: List<ByteArray>? = null
    private var masterPackets: List<ByteArray>? = null

    val statusMessage = MutableLiveData<String>()
    val otaComplete = MutableLiveData<Boolean>()
    /**
     * Integer percent of the current transfer, from 0 to 99.
     */
    val progress = MutableLiveData<Int>()
    /**
     * True in the first phase. It is cleared 15 s after CMOTA is written, which switches the name
     * filter to MS/PM and the packet source to masterPackets.
     */
    private var searchingEssential: Boolean = true
    internal var deviceVersion: String = ""

    private var scanning: Boolean = false
    private var connected: Boolean = false
    /**
     * Once set by onCleared, pending timers can no longer start a scan.
     */
    private var cleared: Boolean = false

    private val gattCallback: BluetoothGattCallback

    init {
        // The cast requires the app component to be the concrete DaggerAppComponent.
        val component = (application as LechalApplication).appComponent as DaggerAppComponent
        rxBleClient = component.sdk.get()
        lechalService = component.lechalService.get()
        statusMessage.setValue("init")
        otaComplete.setValue(false)
        progress.setValue(0)
        val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        scanning = false
        connected = false

        gattCallback = object : BluetoothGattCallback() {

            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                // Any status other than success, GATT_FAILURE included, tears the link down, and
                // disconnectGatt reconnects while retries remain.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    disconnectGatt()
                    return
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnectGatt()
                    return
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Clearing the budget here means a later drop does not reconnect on its own.
                    resetRetries()
                    connected = true
                    statusMessage.postValue("Connected")
                    Log.i(ContentValues.TAG, "refresh gatt " + BleUtils.refreshGatt(gatt))
                    // Service discovery starts 1 s after connection.
                    Completable
                            .timer(1000, TimeUnit.MILLISECONDS)
                            .subscribe(Action {
                                statusMessage.postValue("Discovering services...")
                                gatt.discoverServices()
                            })
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnectGatt()
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                super.onServicesDiscovered(gatt, status)
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    statusMessage.postValue("Failed to discover services")
                    return
                }
                statusMessage.postValue("Services discovered")
                // The number of characteristics in this service tells the mode: exactly 5 means
                // normal firmware, and any other count is treated as OTA mode.
                val service = gatt.getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                if (service.getCharacteristics().size == 5) {
                    statusMessage.postValue("Device is normal")
                    // In the master phase, a device in normal mode gets no action here.
                    if (searchingEssential) {
                        // After the essential transfer, the device is switched with CMOTA and its
                        // version is not read again.
                        if (isCmotaSent) {
                            sendCmota(gatt)
                        } else {
                            enableVersionNotification(gatt)
                            // The version request waits 1 s after the descriptor write, because
                            // Android runs one GATT request at a time.
                            Completable.timer(1000, TimeUnit.MILLISECONDS).subscribe(Action { requestFirmwareVersion(gatt) })
                        }
                    }
                } else {
                    statusMessage.postValue("Device in OTA")
                    // In OTA mode, data notifications are enabled after 500 ms so the device can
                    // start asking for the header and packets.
                    Completable.timer(500, TimeUnit.MILLISECONDS).subscribe(Action { enableDataNotification(gatt) })
                }
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                super.onCharacteristicWrite(gatt, characteristic, status)
                // The characteristic holds the value just written, so its text tells which command
                // finished; header and packet writes match neither branch.
                val cmd = String(characteristic.value)
                if (cmd.contentEquals("OTA")) {
                    // After OTA: wait 5 s, disconnect, wait 5 s more, then rescan in the same
                    // phase.
                    statusMessage.postValue("Disconnecting in 5 secs")
                    Completable
                            .timer(5000, TimeUnit.MILLISECONDS)
                            .subscribe(Action {
                                disconnectGatt()
                                statusMessage.postValue("Scanning in 5 secs")
                                Completable
                                        .timer(5000, TimeUnit.MILLISECONDS)
                                        .subscribe(Action { startScan() })
                            })
                } else if (cmd.contentEquals("CMOTA")) {
                    Log.i(ContentValues.TAG, "CMOTA command written")
                    Completable
                            .timer(10000, TimeUnit.MILLISECONDS)
                            .subscribe(Action {
                                disconnectGatt()
                                Completable
                                        .timer(5000, TimeUnit.MILLISECONDS)
                                        .subscribe(Action {
                                            searchingEssential = false
                                            startScan()
                                        })
                            })
                }
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                super.onCharacteristicChanged(gatt, characteristic)
                // Notification bytes are decoded as text, both for the version reply and for the
                // binary data requests.
                val response = String(characteristic.value)
                Log.i(ContentValues.TAG, "Char changed " + response)
                when (characteristic.uuid.toString()) {
                    "ed0efb1a-9b0d-11e4-89d3-123b93f75c04" -> if (response.contains("FV")) {
                        statusMessage.postValue("Firmware $response")
                        // For example, a reply containing _PS_ gives isMaster false and takes the
                        // premium lookup.
                        isMaster = !response.contains("_PS_")
                        deviceVersion = AppUtils.extractSegment(response)
                        if (isMaster) {
                            statusMessage.postValue("Checking essential firmware")
                            lechalService
                                    .getFirmwareVersion("APP_KEY", 102)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            VersionResponseConsumer(this@FirmwareUpdateViewModel),
                                            VersionErrorConsumer(this@FirmwareUpdateViewModel)
                                    )
                        } else {
                            fetchPremiumVersion()
                        }
                    }
                    "ed0efb1a-9b0d-11e4-89d3-123b93f75c01" -> {
                        val value = characteristic.value
                        if (value == null || value.isEmpty()) {
                            return
                        }
                        // The device asks for the header (0xbb), a packet by index (0xaa) or reports completion (0xcc)
                        if (value[0] == 0xbb.toByte()) {
                            statusMessage.postValue("Sending header")
                            if (searchingEssential) {
                                writeHeader(essentialPackets)
                            } else {
                                writeHeader(masterPackets)
                            }
                        } else if (value[0] == 0xaa.toByte()) {
                            // A packet request must be at least 20 bytes, because bytes 18 and 19
                            // carry the packet index.
                            if (value.size < 20) {
                                return
                            }
                            val pi = BleUtils.bytesToInt(byteArrayOf(value[18], value[19]))
                            statusMessage.postValue("Send packet for " + pi.toString())
                            if (searchingEssential) {
                                val packetsSize = essentialPackets!!.size
                                // Indexes outside the packet list are ignored and nothing is
                                // written.
                                if (pi < 0 || pi >= packetsSize) {
                                    return
                                }
                                writePacket(essentialPackets!![pi])
                                // Progress is the requested index as an integer percent: index 50
                                // of 200 gives 25, and the last index, 199, gives 99.
                                progress.postValue(
                                        pi * 100 / packetsSize
                                )
                            } else {
                                val packetsSize = masterPackets!!.size
                                if (pi < 0 || pi >= packetsSize) {
                                    return
                                }
                                writePacket(masterPackets!![pi])
                                progress.postValue(
                                        pi * 100 / packetsSize
                                )
                            }
                        } else if (value[0] == 0xcc.toByte()) {
                            Log.i(TAG, "Done")
                            // After 1 s the link is closed. The essential phase then sets
                            // isCmotaSent and rescans after 5 s, so the next normal-mode discovery
                            // sends CMOTA; the master phase reports completion instead.
                            Completable.timer(1000, TimeUnit.MILLISECONDS).subscribe(Action {
                                disconnectGatt()
                                if (searchingEssential) {
                                    isCmotaSent = true
                                    Completable.timer(5000, TimeUnit.MILLISECONDS).subscribe(Action { startScan() })
                                } else {
                                    otaComplete.postValue(true)
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain alias of retriesLeft, with no checks.
     */
    private var retries: Int
        get() = retriesLeft
        set(retries) {
            this.retriesLeft = retries
        }

    private fun resetRetries() {
        retriesLeft = 0
    }


    /**
     * Called by FirmwareDownloadConsumer after packetizing a download.
     */
    fun setEssentialPackets(packets: List<ByteArray>) {
        essentialPackets = packets
    }

    fun setMasterPackets(packets: List<ByteArray>) {
        masterPackets = packets
    }

    /**
     * Does nothing once cleared or when the client is not READY, and logs the state in that case.
     * Each result goes to onScanResult; a scan error shows its message and clears the scanning
     * flag.
     */
    fun startScan() {
        if (cleared) {
            return
        }
        if (rxBleClient.state != RxBleClient.State.READY) {
            Log.e(TAG, rxBleClient.state.toString())
            return
        }
        scanDisposable = rxBleClient
                .scanBleDevices(ScanSettings.Builder().build())
                .subscribe(
                        { o ->
                            val result = o as ScanResult
                            onScanResult(result.bleDevice.bluetoothDevice, result.rssi)
                        },
                        { o ->
                            val throwable = o as Throwable
                            statusMessage.postValue(throwable.localizedMessage)
                            scanning = false
                        }
                )
        scanning = true
        statusMessage.postValue("Scanning...")
    }

    /**
     * Called on a device match, so that only one device is connected per scan.
     */
    private fun stopScan() {
        scanDisposable?.dispose()
        scanning = false
        statusMessage.postValue("Scan stopped")
    }

    /**
     * Zeroing retries keeps any later disconnectGatt from reconnecting, and cleared makes pending
     * timer scans return early.
     */
    override fun onCleared() {
        cleared = true
        retries = 0
        scanDisposable?.dispose()
        gatt?.disconnect()
        gatt?.close()
        super.onCleared()
    }

    /**
     * Sets a budget of 3 reconnects and opens a direct connection, since autoConnect is false; the
     * callback takes it from there.
     */
    private fun connect(device: BluetoothDevice) {
        retries = 3
        gatt = device.connectGatt(getApplication(), false, gattCallback)
        statusMessage.postValue("Connecting to " + device.address + "-" + retries)
    }

    /**
     * Only devices stronger than -50 dBm with a non-empty name count: rssi -45 passes and -60 is
     * ignored. The essential phase takes names containing QTR or PS, the master phase MS or PM; a
     * match stops the scan, stores the device and connects.
     */
    private fun onScanResult(device: BluetoothDevice, rssi: Int) {
        statusMessage.postValue("Device " + device.address + ", rssi " + rssi)
        if (rssi > -50) {
            if (!TextUtils.isEmpty(device.name)) {
                if (searchingEssential && device.name.contains("QTR")) {
                    stopScan()
                    this.device = device
                    connect(device)
                } else if (searchingEssential && device.name.contains("PS")) {
                    stopScan()
                    this.device = device
                    connect(device)
                } else if (!searchingEssential && (device.name.contains("MS") || device.name.contains("PM"))) {
                    stopScan()
                    this.device = device
                    connect(device)
                }
            }
        }
    }

    /**
     * Writes CMOTA to the command characteristic; its write callback schedules the disconnect and
     * the switch to the master phase.
     */
    internal fun sendCmota(gatt: BluetoothGatt) {
        val characteristic: BluetoothGattCharacteristic
        characteristic = gatt
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c03"))
        characteristic.setValue("CMOTA")
        gatt.writeCharacteristic(characteristic)
    }

    /**
     * Writes OTA to the same command characteristic; its write callback disconnects and rescans.
     */
    internal fun sendOta(gatt: BluetoothGatt) {
        statusMessage.postValue("Sending over the air command")

        val sw: BluetoothGattCharacteristic
        sw = gatt
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c03"))
        sw.setValue("OTA")
        gatt.writeCharacteristic(sw)
    }


    /**
     * The flag chooses the branch FirmwareDownloadConsumer takes. The download runs on the io
     * scheduler, and both consumers run on the main thread.
     */
    internal fun downloadFirmware(path: String, isMaster: Boolean) {
        statusMessage.postValue("Downloading file " + (if (isMaster) "master" else "slave"))
        lechalService
                .downloadFileWithDynamicUrlSync(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FirmwareDownloadConsumer(this, isMaster),
                        DownloadErrorConsumer(this)
                )
    }

    /**
     * Closes the link and, while budget remains, spends one and reconnects to the stored device.
     * After connect sets 3, four failed attempts in a row end the retries: 3, 2 and 1 each
     * reconnect, and at 0 it stops.
     */
    private fun disconnectGatt() {
        connected = false
        if (gatt != null) {
            gatt!!.disconnect()
            gatt!!.close()
        }
        statusMessage.postValue("Disconnected")
        if (retries > 0) {
            retries = retries - 1
            gatt = device!!.connectGatt(getApplication(), false, gattCallback)
            statusMessage.postValue("Connecting to " + device!!.address + "-" + retries)
        }
    }

    /**
     * Notifications need both the local flag and the descriptor write to the device; the version
     * reply then arrives in onCharacteristicChanged.
     */
    private fun enableVersionNotification(gatt: BluetoothGatt) {
        statusMessage.postValue("Enabling 4 notification")
        val characteristic: BluetoothGattCharacteristic = gatt
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c04"))
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor: BluetoothGattDescriptor
        descriptor = characteristic.getDescriptor(UUID.fromString(BleUtils.TC))
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    /**
     * Asks for the version with RFV on the command characteristic; the reply comes as a
     * notification on the version characteristic.
     */
    private fun requestFirmwareVersion(gatt: BluetoothGatt) {
        statusMessage.postValue("Reading firmware version")
        val characteristic: BluetoothGattCharacteristic
        characteristic = gatt
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c03"))
        characteristic.setValue("RFV")
        gatt.writeCharacteristic(characteristic)
    }

    /**
     * Same steps for the data characteristic; from then on the device sends its header, packet and
     * done requests.
     */
    private fun enableDataNotification(gatt: BluetoothGatt) {
        statusMessage.postValue("Enabling 1 notification")
        val characteristic: BluetoothGattCharacteristic = gatt
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01"))
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor: BluetoothGattDescriptor
        descriptor = characteristic.getDescriptor(UUID.fromString(BleUtils.TC))
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    /**
     * Premium lookup for devices whose version reply contains _PS_; its consumers download the qtr
     * file.
     */
    private fun fetchPremiumVersion() {
        lechalService
                .getPremiumVersion("APP_KEY", 102)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        PremiumResponseConsumer(this),
                        PremiumErrorConsumer(this)
                )
    }

    /**
     * Builds a 20-byte header. Bytes 0 to 17 hold 40 to 57. For isMaster, bytes 18 and 19 hold 58
     * and 59; otherwise they hold the packet count as a high byte then a low byte, so 300 packets
     * gives 1 and 44.
     */
    private fun writeHeader(packets: List<ByteArray>?) {
        val header = ByteArray(20)
        if (isMaster) {
            for (i in 0..19) {
                header[i] = (i + 40).toByte()
            }
        } else {
            for (i in 0..17) {
                header[i] = (i + 40).toByte()
            }
            header[18] = (packets!!.size / 256 and 0xff).toByte()
            header[19] = (packets!!.size and 0xff).toByte()
        }
        val genuineLink: BluetoothGattCharacteristic
        genuineLink = gatt!!
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01"))
        genuineLink.value = header
        gatt!!.writeCharacteristic(genuineLink)
    }

    /**
     * Sends one packet as requested by index over the data characteristic, with no queueing.
     */
    private fun writePacket(packet: ByteArray) {
        val genuineLink: BluetoothGattCharacteristic
        genuineLink = gatt!!
                .getService(UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
                .getCharacteristic(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01"))
        genuineLink.value = packet
        gatt!!.writeCharacteristic(genuineLink)
    }

    companion object {
        internal val TAG = FirmwareUpdateViewModel::class.java!!.getSimpleName()
    }

}
