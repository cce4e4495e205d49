/*
 * Connects the app to a pair of pods over Bluetooth LE with RxAndroidBle. startScan looks for
 * devices that advertise one service UUID. connect opens a link and watches its state, and after
 * an unexpected drop it retries after 5 seconds with the MAC saved in Prefs. Once connected,
 * onConnected and the companion's setupOk methods subscribe to notification characteristics one
 * after another, and handleEvent walks a fixed handshake (CHA, RBT, time sync, RQM, fitness
 * header) by writing the first request whose reply flag is still false. Replies on the
 * notifications set those flags, update the battery, version, MAC and fitness LiveData, and pass
 * session and sync packets on as local broadcasts or to SyncFitnessDataService. After the
 * handshake a 25-second poll asks for battery levels, and asks for firmware versions while one is
 * missing; every write goes through rxConnection, so no write may run before onConnected has
 * stored it.
 */
package app.here.navigation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice

import app.ble.packet.BlePacket
import app.ble.packet.BleProtocol
import app.format.AppUtils
import app.format.Prefs
import app.data.LocalDataStore
import calvinix.lechal.pod.retrofit.response.FitnessData
import calvinix.lechal.pod.service.SyncFitnessDataService
import app.sync.HexUtils
import calvinix.lechal.pod.veiwmodel.*

import io.reactivex.disposables.Disposable
import io.reactivex.Completable

import java.nio.charset.Charset
import java.util.Arrays
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Each connect call replaces device and the subscription fields, so one pod link is tracked at a
 * time. The Rx disposables are kept in fields so that state changes, disconnect and onCleared can
 * cancel them.
 */
class PodBleViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Stored by onConnected. handleEvent, sendCommandP, the poll and the setupOk methods
     * dereference it with !!, so they throw if called while it is still null.
     */
    var rxConnection: RxBleConnection? = null

    private val rxBleClient: RxBleClient
    /**
     * Each scan result is posted on its own. Results that arrive close together can coalesce, and
     * an inactive observer sees only the latest one.
     */
    val scanResults: MutableLiveData<ScanResult>
    /**
     * True from startScan until stopScan, the 10-second timeout or a scan error posts false.
     */
    val scanning: MutableLiveData<Boolean>
    /**
     * Holds the whole N4 reply that contains "FV_", not a parsed number. It is null after
     * disconnect or teardown, which makes the poll ask for versions again.
     */
    var firmwareLiveData: MutableLiveData<String>
    /**
     * The same for the N5 reply that contains "FV_"; the poll checks both before it raises
     * versionMatchLiveData.
     */
    var secondaryVersion: MutableLiveData<String>
    /**
     * The slave pod's MAC id, posted when the master answers the RQM request.
     */
    val macIdLiveData: MutableLiveData<String>
    /**
     * Starts as DISCONNECTED and follows every state the device reports; commandReceiver writes
     * only while this reads CONNECTED.
     */
    var connectionState: MutableLiveData<RxBleConnection.RxBleConnectionState>
    /**
     * Holds -1 until either pod reports a battery level, then the lower of the known levels from
     * updateBatteryLevel.
     */
    var batteryLevel: MutableLiveData<Int>
    /**
     * The latest valid fitness packet from N2, with its day already stamped.
     */
    var fitnessData: MutableLiveData<FitnessData>

    val sessionFlagLiveData: MutableLiveData<Boolean>
    /**
     * Posted true again on every 25-second tick for as long as its conditions hold, not just once
     * per connection.
     */
    val versionMatchLiveData: MutableLiveData<Boolean>

    /**
     * The 10-second timer that ends a scan.
     */
    private var connectTimeoutSubscription: Disposable? = null
    private var scanSubscription: Disposable? = null

    /**
     * Set by connect and cleared when the state observer sees DISCONNECTED.
     */
    private var device: RxBleDevice? = null
    private var stateSubscription: Disposable? = null
    /**
     * Disposing it closes the RxAndroidBle connection; disconnect and the teardown rely on this.
     */
    internal var connectionSubscription: Disposable? = null
    /**
     * Holds the 25-second battery poll that starts when the handshake finishes; it is disposed on
     * every connection state change.
     */
    internal var notificationSubscription: Disposable? = null

    /**
     * Holds the one-second interval started in setupOkN2. handleEvent disposes it when the
     * handshake completes, and every state change disposes it too.
     */
    internal var intervalSubscription: Disposable? = null
    /**
     * Holds the 5-second reconnect timer. Every state change disposes it, so a pending reconnect
     * is cancelled if the device reports a new state first.
     */
    internal var readinessSubscription: Disposable? = null

    private var handshakeStarted: Boolean = false
    /**
     * These reply flags are reset by onConnected and set by the notification handlers; handleEvent
     * tests them in the order cha, bt, ack, mac, steps. btReceived is set by a BT reply from
     * either pod.
     */
    var btReceived = false
    var macReceived = false
    var stepsReceived = false
    var chaReceived = false
    var ackReceived = false
    /**
     * When true, a DISCONNECTED state does not schedule a reconnect, even if a MAC is stored.
     */
    var userDisconnected = false

    /**
     * The last level from the N4 BT reply; -1 means none has arrived yet.
     */
    private var leftBattery = -1
    /**
     * The last level from the N5 BT reply; -1 means none has arrived yet.
     */
    private var rightBattery = -1
    var caseBattery: MutableLiveData<Int>

    /**
     * Hands the view model to the helpers that run the periodic pod commands.
     */
    class PodCommandSender(val viewModel: PodBleViewModel)

    /**
     * setValue, unlike postValue, stores the value before the constructor returns, so observers
     * read -1 and DISCONNECTED from the start.
     */
    init {
        this.rxBleClient = RxBleClient.create(application)
        this.scanResults = MutableLiveData()
        this.scanning = MutableLiveData()
        this.firmwareLiveData = MutableLiveData()
        this.secondaryVersion = MutableLiveData()
        this.macIdLiveData = MutableLiveData()
        this.connectionState = MutableLiveData()
        this.batteryLevel = MutableLiveData()

        this.sessionFlagLiveData = MutableLiveData()
        this.versionMatchLiveData = MutableLiveData()
        this.fitnessData = MutableLiveData()
        this.caseBattery = MutableLiveData()
        this.batteryLevel.setValue(-1)
        this.connectionState.setValue(RxBleConnection.RxBleConnectionState.DISCONNECTED)
    }

    /**
     * Writes the payload of each BlePacket that arrives under this action to the characteristic
     * the packet names. While the state is not CONNECTED the packet is dropped, not queued;
     * TeardownRunnable unregisters this receiver.
     */
    val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "calvinix.lechal.pod.blecommand") {
                // The packet is read under the same string as the action, and command!! throws if
                // the intent carries no packet.
                val command = intent!!.getParcelableExtra<BlePacket>("calvinix.lechal.pod.blecommand")
                if (connectionState.value == RxBleConnection.RxBleConnectionState.CONNECTED) {
                    val connection = rxConnection
                    connection!!.writeCharacteristic(UUID.fromString(command!!.characteristicUUID), command.payload)
                        .subscribe({ logWriteSuccess(); }, { logWriteFailure(it); })
                }
            }
        }
    }

    /**
     * The state observer is disposed before the teardown closes the connection. The DISCONNECTED
     * state that follows then neither broadcasts nor schedules a reconnect for a cleared view
     * model.
     */
    override fun onCleared() {
        stateSubscription?.dispose()
        TeardownRunnable(this, getApplication()).run()
    }

    /**
     * The reconnect timer calls this again with the stored MAC. Each call subscribes a new state
     * observer and opens a new connection.
     */
    fun connect(macAddress: String) {
        Log.i(logTag, "connecting to $macAddress")
        device = rxBleClient.getBleDevice(macAddress)
        // Subscribed before establishConnection, so the CONNECTING and CONNECTED states of this
        // attempt are seen.
        stateSubscription = device!!.observeConnectionStateChanges().subscribe { s ->
            Log.i(logTag, s.name)
            connectionState.postValue(s)
            // Any state change cancels the battery poll, the handshake interval and a pending
            // reconnect; a new connection sets them up again.
            notificationSubscription?.dispose()
            intervalSubscription?.dispose()
            readinessSubscription?.dispose()
            if (s == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                stateSubscription?.dispose()
                device = null
                LocalBroadcastManager.getInstance(getApplication<Application>()).sendBroadcast(Intent("podsDisConnected"))
                // This is the MAC stored in Prefs, not the parameter. For example, disconnect()
                // stores "", so TextUtils.isEmpty is true and no reconnect follows. After an
                // unexpected drop the stored MAC is still there, and connect runs again 5 seconds
                // later.
                val macAddress = Prefs.getPodsMacId(getApplication<Application>())
                if (!TextUtils.isEmpty(macAddress) && !userDisconnected) {
                    Log.e(logTag, "reconnecting...")
                    readinessSubscription = Completable.timer(5, TimeUnit.SECONDS).subscribe {
                        connect(macAddress)
                    }
                }
            } else if (s == RxBleConnection.RxBleConnectionState.CONNECTED) {
                // The MAC is saved only on CONNECTED, so an address that never connects is not
                // stored for later reconnects.
                Prefs.setPodsMacId(getApplication<Application>(), device?.getMacAddress())
            }
        }

        // With autoConnect false, RxAndroidBle tries a direct connection rather than waiting in
        // the background; a failure is only logged here.
        connectionSubscription = device!!.establishConnection(false)
            .subscribe(
                { device -> onConnected(device) },
                { throwable -> logConnectionFailure(throwable) })
    }

    /**
     * If the client is not READY, the current state's name is shown in a toast and no scan starts.
     */
    fun startScan() {
        if (rxBleClient.getState() != RxBleClient.State.READY) {
            Toast.makeText(getApplication<Application>(), rxBleClient.getState().toString(), Toast.LENGTH_LONG).show()
            return
        }
        // Only devices advertising this service UUID are reported.
        val scanFilter = com.polidea.rxandroidble2.scan.ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
            .build()
        val scanSettings = com.polidea.rxandroidble2.scan.ScanSettings.Builder()
            .build()
        // Cancelling the previous scan and timer first keeps one scan and one timeout alive at a
        // time, so an old timer cannot stop a newer scan.
        connectTimeoutSubscription?.dispose()
        scanSubscription?.dispose()
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
            .subscribe({ scanResult -> scanResults.postValue(scanResult) },
                { scanning.postValue(false) })
        // Ends the scan after 10 seconds, whether or not a device was found.
        connectTimeoutSubscription = Completable.timer(10, TimeUnit.SECONDS).subscribe {
            scanSubscription?.dispose()
            scanning.postValue(false)
        }
        scanning.postValue(true)
    }

    fun stopScan() {
        connectTimeoutSubscription?.dispose()
        scanSubscription?.dispose()
        scanning.postValue(false)
    }

    /**
     * The stored MAC is cleared first, so the DISCONNECTED handler in connect finds it empty and
     * does not reconnect. stateSubscription is left running, so that handler still broadcasts
     * podsDisConnected.
     */
    fun disconnect() {
        Prefs.setPodsMacId(getApplication<Application>(), "")
        notificationSubscription?.dispose()
        intervalSubscription?.dispose()
        connectionSubscription?.dispose()
        firmwareLiveData.postValue(null)
        secondaryVersion.postValue(null)
        // Resetting sessionFlagLiveData to null lets versionMatchLiveData fire again after the
        // next connection.
        sessionFlagLiveData.postValue(null)
    }

    /**
     * Resets the reply flags so that every new connection starts the handshake again from CHA.
     */
    private fun onConnected(connection: RxBleConnection) {
        Log.i(logTag, "onConnectionReceived")
        rxConnection = connection
        handshakeStarted = false
        macReceived = false
        stepsReceived = false
        btReceived = false
        chaReceived = false
        ackReceived = false
        // each notification, once set up, sets up the next one
        rxConnection!!.setupNotification(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01"))
            .doOnNext(ConnectionReadyConsumer<Any>(this))
            .flatMap(NotificationIdentityFunction<ByteArray>())
            .subscribe(ByteResultConsumer<Any>(this), ErrorConsumer<Any>(this))
    }

    /**
     * One tick of the one-second handshake poll: requests the first handshake reply still
     * missing.
     */
    fun handleEvent() {
        // The chain moves forward one request per call. For example, with chaReceived true and
        // btReceived false, the call writes RBT; once a BT reply from N4 or N5 sets btReceived,
        // the next call writes the time sync. If a reply never comes, each call resends the same
        // request.
        if (!chaReceived) {
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                chaBytes
            ).subscribe(WriteSuccessConsumer(this), WriteFailureConsumer(this))
        } else if (!btReceived) {
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                rbtBytes
            ).subscribe(WriteSuccessConsumerOne(this), WriteFailureConsumerOne(this))
        } else if (!ackReceived) {
            // The time sync and fitness requests go to the ...c02 characteristic, while CHA, RBT,
            // RQM and the final commands go to ...c05.
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"),
                buildTimeSyncCommand()
            ).subscribe(WriteSuccessConsumerTwo(this), WriteFailureConsumerTwo(this))
        } else if (!macReceived) {
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                macBytes
            ).subscribe(WriteSuccessConsumerThree(this), WriteFailureConsumerThree(this))
        } else if (!stepsReceived) {
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"),
                fitnessHeader
            ).subscribe(WriteSuccessConsumerFour(this), WriteFailureConsumerFour(this))
        } else {
            // Reached once every flag is true. It sends CD plus the stored intensity channel,
            // stops the one-second interval, announces podsReady, and starts the daily sync and
            // the 25-second poll.
            rxConnection!!.writeCharacteristic(
                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                buildDeviceCommand()
            ).subscribe ({ logWriteSuccess(); }, ::logWriteFailure);
            // Relies on setupOkN2 having stored the one-second interval; the !! throws otherwise.
            intervalSubscription!!.dispose()
            LocalBroadcastManager.getInstance(getApplication<Application>())
                .sendBroadcast(Intent("podsReady"))
            SyncFitnessDataService.startDailyPodSync(getApplication<Application>())
            // The first tick comes 25 seconds after the handshake, then one every 25 seconds; each
            // tick sends RBT to refresh both battery levels.
            notificationSubscription = io.reactivex.Observable.interval(25, 25, TimeUnit.SECONDS)
                .subscribe {
                    rxConnection!!.writeCharacteristic(
                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                        buildCommand()
                    ).subscribe ({ logWriteSuccess(); }, ::logWriteFailure);
                    if (
                        TextUtils.isEmpty(
                            firmwareLiveData.value
                        ) ||
                        TextUtils.isEmpty(
                            secondaryVersion.value
                        )
                    ) {
                        // This 3-second timer is not kept in a field, so disposing the poll does
                        // not cancel one that is already waiting.
                        Completable.timer(3, TimeUnit.SECONDS)
                            .subscribe {
                                sendCommandP()
                            }
                    }
                    // versionMatchLiveData is raised only when both versions are
                    // non-empty and sessionFlagLiveData was never set or was
                    // cleared.
                    if (
                        !TextUtils.isEmpty(
                            firmwareLiveData.value
                        ) &&
                        !TextUtils.isEmpty(
                            secondaryVersion.value
                        ) &&
                        sessionFlagLiveData.value == null
                    ) {
                        versionMatchLiveData.postValue(true)
                    }
                }
        }
    }

    /**
     * Asks both pods for their firmware versions; the replies arrive on N4 and N5.
     */
    fun sendCommandP() {
        // The version replies set firmwareLiveData and secondaryVersion, and once both are set the
        // poll stops asking.
        rxConnection!!.writeCharacteristic(
            UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
            rfvBytes
            ).subscribe ({ logWriteSuccess(); }, ::logWriteFailure);
    }

    private fun logConnectionFailure(throwable: Throwable) {
        Log.i(logTag, "onConnectionFailure: ".plus(throwable.message.toString()))
    }

    // reports the lower of the two pod battery levels that are known
    private fun updateBatteryLevel() {
        // Nothing is posted until at least one pod reports.
        if (leftBattery == -1 && rightBattery == -1) {
            return
        }
        // For example, left 80 and right -1 gives 80; left 80 and right 65 gives 65; equal levels
        // give the left one.
        val levelToNotify = when {
            rightBattery == -1 -> leftBattery
            leftBattery == -1 -> rightBattery
            leftBattery > rightBattery -> rightBattery
            else -> leftBattery
        }

        batteryLevel.postValue(levelToNotify)
        // The same level is saved in Prefs and broadcast under the action "battery", with an extra
        // of the same name.
        Prefs.saveBatteryLevel(getApplication<Application>(), levelToNotify)
        val intent = Intent("battery")
        intent.putExtra("battery", levelToNotify)
        LocalBroadcastManager.getInstance(getApplication<Application>()).sendBroadcast(intent)
    }

    private fun buildDeviceCommand(): ByteArray {
        // The stored intensity type indexes channelCodes, so it must be 0 to 4 or this throws.
        // Type 2, for instance, sends C, D, '2', and types 1 and 3 both send '3'.
        val deviceChannelCode = channelCodes[Prefs.getIntensityType(getApplication<Application>())]
        return byteArrayOf('C'.toByte(), 'D'.toByte(), deviceChannelCode)
    }

    companion object {
        private val logTag = PodBleViewModel::class.java.simpleName
        private var commandPrefix = byteArrayOf('C'.toByte(), 'D'.toByte())
        private val rbtBytes = byteArrayOf('R'.toByte(), 'B'.toByte(), 'T'.toByte())
        /**
         * Sent as the fitness request. When N2 replies come back, only its first two bytes are
         * compared.
         */
        private val fitnessHeader = byteArrayOf(0xFE.toByte(), 0x0B.toByte(), 0x01.toByte())
        private val chaBytes = byteArrayOf('C'.toByte(), 'H'.toByte(), 'A'.toByte())
        private val macBytes = byteArrayOf('R'.toByte(), 'Q'.toByte(), 'M'.toByte())
        private val extraHeader = byteArrayOf('\u00FE'.toByte(), 6.toByte())
        private val sessionsHeader = byteArrayOf(0xFE.toByte(), 5.toByte())
        private val completedSessionHeader = byteArrayOf(0xFE.toByte(), 4.toByte())
        /**
         * handleNotification compares only two bytes, so this third byte plays no part in routing
         * replies.
         */
        private val sessionSyncHeader = byteArrayOf(0xFE.toByte(), 5.toByte(), 1.toByte())
        private val rfvBytes = byteArrayOf('R'.toByte(), 'F'.toByte(), 'V'.toByte())
        val cmsBytes = byteArrayOf('C'.toByte(), 'M'.toByte(), 'S'.toByte())
        val cqtBytes = byteArrayOf('C'.toByte(), 'Q'.toByte(), 'T'.toByte())
        val csmsBytes = byteArrayOf('C'.toByte(), 'S'.toByte(), 'M'.toByte(), 'S'.toByte())
        val csqtBytes = byteArrayOf('C'.toByte(), 'S'.toByte(), 'Q'.toByte(), 'T'.toByte())
        private val syncRequestHeader = byteArrayOf(0xFE.toByte(), 1.toByte())
        private val syncDataHeader = byteArrayOf(0xFE.toByte(), 2.toByte())
        private val syncStatusHeader = byteArrayOf(0xFE.toByte(), 3.toByte())
        /**
         * Indexed by buildDeviceCommand; these are ASCII digit bytes, not numeric values.
         */
        val channelCodes = byteArrayOf('1'.toByte(), '3'.toByte(), '2'.toByte(), '3'.toByte(), '4'.toByte())

        /**
         * Asks the pods how many completed sessions they hold; they answer with sessionsHeader.
         */
        val commandM: ByteArray
            get() = sessionSyncHeader.copyOf()

        /**
         * Asks the pods to clear the sessions they hold.
         */
        val commandO: ByteArray
            get() = extraHeader.copyOf()

        /**
         * The two header bytes of the request for one completed session; the session index
         * follows them, and the pods answer under the same header.
         */
        fun sendCommandR(): ByteArray {
            // Returns a copy, so a caller that edits the request cannot change the shared header.
            return completedSessionHeader.copyOf()
        }

        fun buildVersionRequest(): ByteArray {
            // In UTF-8, Android's default charset, "01" and "00" become ASCII digit bytes, so this
            // returns V, B, '0', '1', '0', '0'.
            val versionToRequest = "01".toByteArray(Charset.defaultCharset())
            val headChar = "00".toByteArray(Charset.defaultCharset())
            return byteArrayOf('V'.toByte(), 'B'.toByte(), versionToRequest[0], versionToRequest[1], headChar[0], headChar[1])
        }

        fun buildVersionRequestReversed(): ByteArray {
            val versionToRequest = "01".toByteArray(Charset.defaultCharset())
            val headChar = "00".toByteArray(Charset.defaultCharset())
            // The same bytes with the two pairs swapped: V, B, '0', '0', '0', '1'.
            return byteArrayOf('V'.toByte(), 'B'.toByte(), headChar[0], headChar[1], versionToRequest[0], versionToRequest[1])
        }

        fun buildCommand(command: Byte): ByteArray {
            // For example, buildCommand('2'.toByte()) gives C, D, '2', the same shape that
            // buildDeviceCommand writes.
            return byteArrayOf(commandPrefix[0], commandPrefix[1], command)
        }

        /**
         * The battery request that the 25-second poll sends to both pods.
         */
        fun buildCommand(): ByteArray {
            // A copy of the RBT request used in the handshake, so each caller gets its own array.
            return rbtBytes.copyOf()
        }

        fun buildTimeSyncCommand(): ByteArray {
            val header = 0xFE.toByte()
            val now = Calendar.getInstance()
            // The result is nine bytes: the header, 8, then fields read from the local clock.
            // Calendar.MONTH is zero-based, so January goes out as 1, and DAY_OF_WEEK counts
            // Sunday as 1. The year is sent minus 2000, so years up to 2127 fit a byte as a
            // positive value.
            val day = now.get(Calendar.DAY_OF_MONTH).toByte()
            val month = (1 + now.get(Calendar.MONTH)).toByte()
            val year = (now.get(Calendar.YEAR) - 2000).toByte()
            val dayOfWeek = now.get(Calendar.DAY_OF_WEEK).toByte()
            val hour = now.get(Calendar.HOUR_OF_DAY).toByte()
            val minute = now.get(Calendar.MINUTE).toByte()
            val second = now.get(Calendar.SECOND).toByte()

            return byteArrayOf(header, 8.toByte(), day, month, year, dayOfWeek, hour, minute, second)
        }

        fun sendPacket(context: Context, command: BlePacket) {
            // Only delegates to BleProtocol.broadcastCommand.
            BleProtocol.broadcastCommand(context, command)
        }

        fun logWriteSuccess() {
            Log.i(logTag, "Write Success")
        }

        fun logWriteFailure(throwable: Throwable) {
            Log.i(logTag, "Write Failure: " + throwable.message)
        }

        /**
         * Runs once N1 is set up: sets up N2, whose replies go to handleNotification.
         */
        fun setupOkN1(target: PodBleViewModel) {
            Log.i(logTag, "OK_N1 Ready")
            // N2 is the ...c02 notification, the same characteristic that the time sync and
            // fitness requests are written to.
            target.rxConnection!!.setupNotification(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"))
                .doOnNext(DisconnectConsumer<Any>(target))
                .flatMap(NotificationPassThroughFunction<ByteArray>())
                .subscribe(ByteValueConsumer<Any>(target), ThrowableValueConsumer<Any>(target))
        }

        /**
         * Runs once N2 is set up: sets up N3, N4 and N5 in turn, and after N5 starts the
         * one-second handshake poll.
         */
        fun setupOkN2(target: PodBleViewModel) {
            Log.i(logTag, "OK_N2 Ready")
            // N3 is ...c04, N4 is ...c06 and N5 is ...c07. Each one is set up inside the previous
            // one's doOnNext, so if one fails to set up, no later one is set up and the one-second
            // interval never starts.
            target.rxConnection!!.setupNotification(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c04"))
                .doOnNext {
                    Log.i(logTag, "OK_N3 Ready")
                    target.rxConnection!!.setupNotification(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c06"))
                        .doOnNext {
                            Log.i(logTag, "OK_N4 Ready")
                            target.rxConnection!!.setupNotification(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c07"))
                                .doOnNext {
                                    Log.i(logTag, "OK_N5 Ready")
                                    // every second, request the first handshake reply still missing
                                    target.intervalSubscription =
                                            io.reactivex.Observable.interval(1, 1, TimeUnit.SECONDS)
                                                .subscribe(ActionConsumer<Long>(target))
                                }
                                .flatMap { notificationObservable -> notificationObservable }
                                .subscribe(

                                    { okN5Received ->
                                        if (String(okN5Received).contains("BT")) {
                                            // obtain battery level from N5 string
                                            Log.i(
                                                logTag,
                                                "QTR: " + String(okN5Received)
                                            )
                                            // The three characters after the first two are the
                                            // level, so "BT085" puts 85 into rightBattery. A reply
                                            // shorter than five characters, or with non-digits
                                            // there, throws; RxJava passes that to the failure
                                            // lambda and ends the N5 stream.
                                            target.btReceived = true
                                            val bat: String =
                                                String(okN5Received).substring(2, 5)
                                            target.rightBattery = Integer.parseInt(bat)
                                            target.updateBatteryLevel()
                                        } else if (String(okN5Received).contains("FV_")) {
                                            // The whole reply string is posted, prefix included.
                                            target.secondaryVersion.postValue(
                                                    String(okN5Received))
                                        } else {
                                            Log.i(
                                                logTag,
                                                "okN5Received: " + String(
                                                    okN5Received
                                                ) + "||||" + HexUtils.toHex(
                                                    okN5Received
                                                )
                                            )

                                        }
                                    }
                                    ,
                                    { okN5SetupFailure ->
                                        Log.i(
                                            logTag,
                                            "okN5SetupFailure: " + okN5SetupFailure
                                        )
                                    }
                                )
                        }
                        .flatMap { notificationObservable -> notificationObservable }
                        .subscribe(

                            { okN4Received ->
                                if (okN4Received[0] == macBytes[0] &&
                                    okN4Received[1] == macBytes[1] &&
                                    okN4Received[2] == macBytes[2]
                                ) {
                                    // Three MAC bytes follow RQM, and %02X prints each byte as two
                                    // unsigned hex digits. Bytes 0x1A, 0x2B and 0xC3 give
                                    // "1A:2B:C3" and the full id "D0:93:80:1A:2B:C3". An RQM
                                    // packet shorter than six bytes throws here, and any N4 packet
                                    // under three bytes throws at the RQM check.
                                    var slaveMac = String.format(
                                        "%02X:%02X:%02X",
                                        okN4Received[3],
                                        okN4Received[4],
                                        okN4Received[5]
                                    )
                                    slaveMac = "D0:93:80:".plus(slaveMac)
                                    Log.i(
                                        logTag,
                                        "Slave MacId: ".plus(slaveMac)
                                    )
                                    // Once this is set, the next handleEvent call moves on to the
                                    // fitness request.
                                    target.macReceived = true
                                    Prefs.setSlaveMacId(
                                        target.getApplication<Application>(),
                                        slaveMac
                                    )
                                    target.macIdLiveData.postValue(slaveMac)
                                } else if (String(okN4Received).contains("BT")) {
                                    // obtain battery level from N4 string
                                    Log.i(logTag, "MS: " + String(okN4Received))
                                    // The branches are tried in order and use contains, not a
                                    // prefix test, so a reply holding both "BT" and "CHA" counts
                                    // as a battery reply.
                                    target.btReceived = true
                                    val bat: String =
                                        String(okN4Received).substring(2, 5)
                                    // Same parse as the N5 branch; the N4 level goes to
                                    // leftBattery.
                                    target.leftBattery = Integer.parseInt(bat)
                                    target.updateBatteryLevel()
                                } else if (String(okN4Received).contains("CHA")) {
                                    Log.i(logTag, String(okN4Received))
                                    // Lets handleEvent move on from CHA to RBT.
                                    target.chaReceived = true
                                } else if (String(okN4Received).contains("02ACK")) {
                                    Log.i(logTag, String(okN4Received))
                                    // Lets handleEvent move on from the time sync to RQM.
                                    target.ackReceived = true
                                } else if (String(okN4Received).contains("FV_")) {
                                    // The whole reply string is posted, as in the N5 branch.
                                    target.firmwareLiveData.postValue(String(okN4Received))
                                } else {
                                    Log.i(
                                        logTag,
                                        "okN4Received: " + String(
                                            okN4Received
                                        ) + "||||" + HexUtils.toHex(
                                            okN4Received
                                        )
                                    )
                                }
                            }
                            ,
                            { okN4SetupFailure ->
                                Log.i(
                                    logTag,
                                    "okN4SetupFailure: " + okN4SetupFailure
                                )
                            }
                        )

                }
                .flatMap { notificationObservable -> notificationObservable }
                .subscribe(

                    { okN3Received ->
                        Log.i(logTag, "okN3Received: " + HexUtils.toHex(okN3Received))
                    }
                    ,
                    { okN3SetupFailure ->
                        Log.i(
                            logTag,
                            "okN3SetupFailure: " + okN3SetupFailure
                        )
                    }
                )
        }

        /**
         * Routes one N2 packet by its first two bytes.
         */
        fun handleNotification(target: PodBleViewModel, okN2Received: ByteArray) {
            // Every branch reads the first two bytes, so a shorter packet throws; the sessions
            // branch needs four bytes and the completed-session branch needs three.
            val application = target.getApplication<Application>()
            if (okN2Received[0] == fitnessHeader[0] && okN2Received[1] == fitnessHeader[1]) {
                Log.i(logTag, "Received:Steps")
                // Set even when the packet fails isValid, so any reply under the fitness header
                // completes the handshake.
                target.stepsReceived = true
                val data = FitnessData(okN2Received)
                if (data.isValid) {
                    // The day is stamped before the value is posted to fitnessData,
                    // so observers of that field always see the record with its day
                    // set.
                    data.day = AppUtils.compactDateFormat.format(Calendar.getInstance().time).toLong()
                    target.fitnessData.postValue(data)
                    // The same record is also saved locally and broadcast as "fitnessData".
                    LocalDataStore(application).saveFitnessData(data)
                    val fitnessBroadcast = Intent("fitnessData")
                    fitnessBroadcast.putExtra("fitnessData", data)
                    LocalBroadcastManager.getInstance(application)
                        .sendBroadcast(fitnessBroadcast)
                }
            } else if (okN2Received[0] == sessionsHeader[0] && okN2Received[1] == sessionsHeader[1]) {
                val availableSessionsCount = okN2Received[2]
                // Flag values 1, 3 and 4 count as an active session; 0, 2 and all others do not.
                // For example, FE 05 02 00 broadcasts a count of 2 with no active session, and FE
                // 05 00 02 broadcasts nothing.
                val activeSessionFlag = okN2Received[3] == 1.toByte()
                        || okN2Received[3] == 3.toByte()
                        || okN2Received[3] == 4.toByte()
                Log.i("Session", "Session count " + availableSessionsCount + " is active " + activeSessionFlag);
                if (availableSessionsCount > 0 || activeSessionFlag) {
                    val intent = Intent("calvinix.lechal.pod.action.available_sessions_count")
                    intent.putExtra("available_completed_sessions_count", availableSessionsCount.toInt())
                    intent.putExtra("active_sessions_flag", activeSessionFlag)
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                }
            } else if (okN2Received[0] == completedSessionHeader[0] && okN2Received[1] == completedSessionHeader[1]) {
                val intent = Intent("calvinix.lechal.pod.action.completed_session_data")
                // The index comes from byte 2 and the data runs from byte 3 to the end, so a
                // 10-byte packet carries 7 data bytes.
                intent.putExtra("completed_session_index", okN2Received[2].toInt())
                intent.putExtra("completed_session_data", Arrays.copyOfRange(okN2Received, 3, okN2Received.size))
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
            } else if (okN2Received[0] == syncRequestHeader[0] && okN2Received[1] == syncRequestHeader[1]) {
                val chunkCount = okN2Received[2]
                // The count byte is passed to the service as an Int.
                SyncFitnessDataService.startAvailableDaysCount(application, chunkCount.toInt())
            } else if (okN2Received[0] == syncDataHeader[0] && okN2Received[1] == syncDataHeader[1]) {
                // The whole packet, header included, goes to the service, and the same holds for
                // the next branch.
                SyncFitnessDataService.startDayFitnessDataProcessing(application, okN2Received)
            } else if (okN2Received[0] == syncStatusHeader[0] && okN2Received[1] == syncStatusHeader[1]) {
                SyncFitnessDataService.startHourlyFitnessDataProcessing(application, okN2Received)
            } else {
                Log.i(
                    logTag,
                    "okN2Received: " + HexUtils.toHex(okN2Received)
                )
            }
        }

        fun onOkN2Error(target: PodBleViewModel, okN2SetupFailure: Throwable) {
            Log.i(
                logTag,
                "okN2SetupFailure: " + okN2SetupFailure
            )
        }

        fun onOkN1Data(target: PodBleViewModel, okN1Received: ByteArray) {
            // Successful read of N1
            Log.i(logTag, "okN1Received: " + HexUtils.toHex(okN1Received))
        }

        fun onOkN1Error(target: PodBleViewModel, okN1SetupFailure: Throwable) {
            // handle N1 setup failure
            Log.i(logTag, "okN1SetupFailure: $okN1SetupFailure")
        }
    }
}
