package calvinix.lechal.pod.veiwmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.l
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import android.os.Parcelable
import android.support.v4.a.d
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.a.e
import com.polidea.rxandroidble2.ag
import com.polidea.rxandroidble2.ah

import calvinix.lechal.pod.ble.commands.BaseCommand
import calvinix.lechal.pod.common.FirmwareVersions
import calvinix.lechal.pod.common.UserPrefs
import calvinix.lechal.pod.database.FitnessDatabase
import calvinix.lechal.pod.retrofit.response.FitnessData
import calvinix.lechal.pod.service.SyncFitnessDataService
import calvinix.lechal.pod.utils.Utilities

import io.reactivex.b.c_2
import io.reactivex.b_2

import java.nio.charset.Charset
import java.util.Arrays
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds the BLE connection to a pair of pods, runs the handshake on connect and republishes what
 * the pods report through the observable fields below.
 */
class RxBleAndroidViewModel(application: Application) : AndroidViewModel(application) {
    var rxConnection: ag? = null

    private val rxBleClient: RxBleClient
    val scanResults: l<e>
    val scanning: l<Boolean>
    var firmwareVersion: l<String>
    var secondaryVersion: l<String>
    var connectionState: l<ag.a_2>
    var batteryLevel: l<Int>
    var fitnessData: l<FitnessData>

    val readyFlag: l<Boolean>
    val readyState: l<Boolean>

    private var connectTimeoutSubscription: c_2? = null
    private var scanSubscription: c_2? = null

    private var device: ah? = null
    private var stateSubscription: c_2? = null
    internal var connectionSubscription: c_2? = null
    internal var notificationSubscription: c_2? = null

    internal var intervalSubscription: c_2? = null
    internal var readinessSubscription: c_2? = null

    private var handshakeStarted: Boolean = false
    var btReceived = false
    var macReceived = false
    var stepsReceived = false
    var chaReceived = false
    var ackReceived = false
    var userDisconnected = false

    private var leftBattery = -1
    private var rightBattery = -1
    var caseBattery: l<Int>

    /**
     * Writes a broadcast command only while connected; commands that arrive in any other state are
     * dropped, not queued.
     */
    val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "calvinix.lechal.pod.blecommand") {
                val command = intent!!.getParcelableExtra<BaseCommand>("calvinix.lechal.pod.blecommand")
                if (connectionState.a() == ag.a_2.CONNECTED) {
                    val connection = rxConnection
                    connection!!.a(command.characteristicUuid(), command.payload())
                        .a({ logWriteSuccess(); }, { logWriteFailure(it); })
                }
            }
        }
    }

    init {
        this.rxBleClient = RxBleClient.create(application)
        this.scanResults = l()
        this.scanning = l()
        this.firmwareVersion = l()
        this.secondaryVersion = l()
        this.connectionState = l()
        this.batteryLevel = l()

        this.readyFlag = l()
        this.readyState = l()
        this.fitnessData = l()
        this.caseBattery = l()
        // Battery starts at -1, the same "unknown" value used by leftBattery and rightBattery.
        this.batteryLevel.b(-1)
        this.connectionState.b(ag.a_2.DISCONNECTED)
    }

    fun connect(macAddress: String) {
        Log.i(logTag, "connecting to $macAddress")
        device = rxBleClient.a(macAddress)
        // Every state change cancels the periodic writers, so they never outlive the connection
        // they were started on.
        stateSubscription = device!!.a().b { s ->
            Log.i(logTag, s.name)
            connectionState.a(s)
            notificationSubscription?.a()
            intervalSubscription?.a()
            readinessSubscription?.a()
            // On an unexpected drop, a reconnect is tried after 5 seconds while a MAC address is
            // still saved; disconnect() clears that address, so user-initiated disconnects do not
            // loop.
            if (s == ag.a_2.DISCONNECTED) {
                stateSubscription?.a()
                device = null
                d.a(getApplication<Application>()).a(Intent("podsDisConnected"))
                val macAddress = UserPrefs.getMacAddress(getApplication<Application>())
                if (!TextUtils.isEmpty(macAddress) && !userDisconnected) {
                    Log.e(logTag, "reconnecting...")
                    // The timer reuses readinessSubscription, so the next state change or teardown
                    // cancels a pending reconnect.
                    readinessSubscription = b_2.a(5, TimeUnit.SECONDS).c {
                        connect(macAddress)
                    }
                }
            } else if (s == ag.a_2.CONNECTED) {
                // The address is saved only once connected, so a device that never connects is not
                // remembered for reconnects.
                UserPrefs.saveMacAddress(getApplication<Application>(), device?.c())
            }
        }

        connectionSubscription = device!!.b()
            .a(
                { device -> onConnected(device) },
                { throwable -> logConnectionFailure(throwable) })
    }

    fun startScan() {
        if (rxBleClient.a() != RxBleClient.State.READY) {
            Toast.makeText(getApplication<Application>(), rxBleClient.a().toString(), Toast.LENGTH_LONG).show()
            return
        }
        // Only devices advertising this service UUID are reported.
        val scanFilter = com.polidea.rxandroidble2.a.c_2.a_2()
            .a(ParcelUuid.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"))
            .a()
        val scanSettings = com.polidea.rxandroidble2.a.f.a_2()
            .a()
        scanSubscription = rxBleClient.a(scanSettings, scanFilter)
            .a({ scanResult -> scanResults.a(scanResult) },
                { scanning.a(false) })
        // The scan stops by itself after 10 seconds; stopScan() cancels this timer so it cannot
        // clear a later scan.
        connectTimeoutSubscription = b_2.a(10, TimeUnit.SECONDS).c {
            scanSubscription?.a()
            scanning.a(false)
        }
        scanning.a(true)
    }

    fun stopScan() {
        connectTimeoutSubscription?.a()
        scanSubscription?.a()
        scanning.a(false)
    }

    fun disconnect() {
        // Clearing the saved address first is what stops the DISCONNECTED handler from scheduling
        // a reconnect.
        UserPrefs.saveMacAddress(getApplication<Application>(), "")
        notificationSubscription?.a()
        intervalSubscription?.a()
        connectionSubscription?.a()
        firmwareVersion.a(null as String?)
        secondaryVersion.a(null as String?)
        // Resetting readyFlag to null lets readyState fire again after the next connection.
        readyFlag.a(null as Boolean?)
    }

    private fun onConnected(connection: ag) {
        Log.i(logTag, "onConnectionReceived")
        rxConnection = connection
        // The handshake flags are reset on each connection so the polling loop restarts from its
        // first step.
        handshakeStarted = false
        macReceived = false
        stepsReceived = false
        btReceived = false
        chaReceived = false
        ackReceived = false
        // each notification, once set up, sets up the next one
        rxConnection!!.a(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01"))
            .a {
                Log.i(logTag, "OK_N1 Ready")
                rxConnection!!.a(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"))
                    .a {
                        Log.i(logTag, "OK_N2 Ready")
                        rxConnection!!.a(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c04"))
                            .a {
                                Log.i(logTag, "OK_N3 Ready")
                                rxConnection!!.a(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c06"))
                                    .a {
                                        Log.i(logTag, "OK_N4 Ready")
                                        rxConnection!!.a(UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c07"))
                                            .a {
                                                Log.i(logTag, "OK_N5 Ready")
                                                // every second, request the first handshake reply still missing
                                                intervalSubscription =
                                                        io.reactivex.l.a(1, 1, TimeUnit.SECONDS)
                                                            .b {
                                                                if (!chaReceived) {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                        chaBytes
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                } else if (!btReceived) {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                        rbtBytes
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                } else if (!ackReceived) {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"),
                                                                        buildTimeSyncCommand()
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                } else if (!macReceived) {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                        macBytes
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                } else if (!stepsReceived) {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02"),
                                                                        fitnessHeader
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                } else {
                                                                    rxConnection!!.a(
                                                                        UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                        buildDeviceCommand()
                                                                    ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                    // After the final channel command is sent, polling
                                                                    // stops and "podsReady" is broadcast once per
                                                                    // connection.
                                                                    intervalSubscription!!.a()
                                                                    d.a(getApplication<Application>())
                                                                        .a(Intent("podsReady"))
                                                                    SyncFitnessDataService.startSync(getApplication<Application>())
                                                                    // Every 25 seconds battery is polled, and firmware
                                                                    // versions are requested again (after 3 s) until
                                                                    // both are known.
                                                                    notificationSubscription = io.reactivex.l.a(25, 25, TimeUnit.SECONDS)
                                                                        .b {
                                                                            rxConnection!!.a(
                                                                                UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                                rbtBytes
                                                                            ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                            if (
                                                                                TextUtils.isEmpty(
                                                                                    firmwareVersion.a()
                                                                                ) ||
                                                                                TextUtils.isEmpty(
                                                                                    secondaryVersion.a()
                                                                                )
                                                                            ) {
                                                                                b_2.a(3, TimeUnit.SECONDS)
                                                                                    .c {
                                                                                        rxConnection!!.a(
                                                                                            UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05"),
                                                                                            rfvBytes
                                                                                            ).a ({ logWriteSuccess(); }, ::logWriteFailure);
                                                                                    }
                                                                            }
                                                                            // readyState is raised only when both versions are
                                                                            // non-empty and readyFlag was never set or was
                                                                            // cleared.
                                                                            if (
                                                                                !TextUtils.isEmpty(
                                                                                    firmwareVersion.a()
                                                                                ) &&
                                                                                !TextUtils.isEmpty(
                                                                                    secondaryVersion.a()
                                                                                ) &&
                                                                                readyFlag.a() == null
                                                                            ) {
                                                                                readyState.a(true)
                                                                            }
                                                                        }
                                                                }
                                                            }
                                            }
                                            .a({ notificationObservable -> notificationObservable }, Int.MAX_VALUE)
                                            .a(

                                                { okN5Received ->
                                                    if (String(okN5Received).contains("BT")) {
                                                        // obtain battery level from N5 string
                                                        Log.i(
                                                            logTag,
                                                            "QTR: " + String(okN5Received)
                                                        )
                                                        // Any battery reply sets btReceived, so a reply from
                                                        // either pod is enough to move the handshake on.
                                                        btReceived = true
                                                        val bat: String =
                                                            String(okN5Received).substring(2, 5)
                                                        rightBattery = Integer.parseInt(bat)
                                                        updateBatteryLevel()
                                                    } else if (String(okN5Received).contains("FV_")) {
                                                        secondaryVersion.a(
                                                                String(okN5Received))
                                                    } else {
                                                        Log.i(
                                                            logTag,
                                                            "okN5Received: " + String(
                                                                okN5Received
                                                            ) + "||||" + Utilities.bytesToHex(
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
                                    .a({ notificationObservable -> notificationObservable }, Int.MAX_VALUE)
                                    .a(

                                        { okN4Received ->
                                            if (okN4Received[0] == macBytes[0] &&
                                                okN4Received[1] == macBytes[1] &&
                                                okN4Received[2] == macBytes[2]
                                            ) {
                                                var slaveMac = String.format(
                                                    "%02X:%02X:%02X",
                                                    okN4Received[3],
                                                    okN4Received[4],
                                                    okN4Received[5]
                                                )
                                                // The first three bytes of the MAC are fixed, e.g.
                                                // bytes 1A 2B 3C give "D0:93:80:1A:2B:3C".
                                                slaveMac = "D0:93:80:".plus(slaveMac)
                                                Log.i(
                                                    logTag,
                                                    "Slave MacId: ".plus(slaveMac)
                                                )
                                                macReceived = true
                                                UserPrefs.saveSlaveMacAddress(
                                                    getApplication<Application>(),
                                                    slaveMac
                                                )
                                            } else if (String(okN4Received).contains("BT")) {
                                                // obtain battery level from N4 string
                                                Log.i(logTag, "MS: " + String(okN4Received))
                                                btReceived = true
                                                val bat: String =
                                                    String(okN4Received).substring(2, 5)
                                                leftBattery = Integer.parseInt(bat)
                                                updateBatteryLevel()
                                            } else if (String(okN4Received).contains("CHA")) {
                                                Log.i(logTag, String(okN4Received))
                                                chaReceived = true
                                            } else if (String(okN4Received).contains("02ACK")) {
                                                Log.i(logTag, String(okN4Received))
                                                ackReceived = true
                                            } else if (String(okN4Received).contains("FV_")) {
                                                firmwareVersion.a(String(okN4Received))
                                            } else {
                                                Log.i(
                                                    logTag,
                                                    "okN4Received: " + String(
                                                        okN4Received
                                                    ) + "||||" + Utilities.bytesToHex(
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
                            .a({ notificationObservable -> notificationObservable }, Int.MAX_VALUE)
                            .a(

                                { okN3Received ->
                                    Log.i(logTag, "okN3Received: " + Utilities.bytesToHex(okN3Received))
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
                    .a({ notificationObservable -> notificationObservable }, Int.MAX_VALUE)
                    .a(

                        { okN2Received ->
                            val application = getApplication<Application>()
                            // N2 packets are routed by their first two bytes. Each header is
                            // compared on two bytes only, so fitnessHeader's third byte is not
                            // checked.
                            if (okN2Received[0] == fitnessHeader[0] && okN2Received[1] == fitnessHeader[1]) {
                                Log.i(logTag, "Received:Steps")
                                stepsReceived = true
                                val data = FitnessData(okN2Received)
                                if (data.isValid) {
                                    fitnessData.a(data)
                                    // The day is stamped after the value is posted to fitnessData,
                                    // so observers of that field can see the record before its day
                                    // is set.
                                    data.day = FirmwareVersions.dayFormat.format(Calendar.getInstance().time).toInt()
                                    FitnessDatabase.getInstance(application).saveFitnessData(data)
                                    val fitnessBroadcast = Intent("fitnessData")
                                    fitnessBroadcast.putExtra("fitnessData", data)
                                    d.a(application)
                                        .a(fitnessBroadcast)
                                }
                            } else if (okN2Received[0] == sessionsHeader[0] && okN2Received[1] == sessionsHeader[1]) {
                                val availableSessionsCount = okN2Received[2]
                                // Status values 1, 3 and 4 count as an active session.
                                val activeSessionFlag = okN2Received[3] == 1.toByte()
                                        || okN2Received[3] == 3.toByte()
                                        || okN2Received[3] == 4.toByte()
                                Log.i("Session", "Session count " + availableSessionsCount + " is active " + activeSessionFlag);
                                // Nothing is broadcast when there are no completed sessions and
                                // none is active.
                                if (availableSessionsCount > 0 || activeSessionFlag) {
                                    val intent = Intent("calvinix.lechal.pod.action.available_sessions_count")
                                    intent.putExtra("available_completed_sessions_count", availableSessionsCount.toInt())
                                    intent.putExtra("active_sessions_flag", activeSessionFlag)
                                    d.a(application).a(intent)
                                }
                            } else if (okN2Received[0] == completedSessionHeader[0] && okN2Received[1] == completedSessionHeader[1]) {
                                val intent = Intent("calvinix.lechal.pod.action.completed_session_data")
                                intent.putExtra("completed_session_index", okN2Received[2].toInt())
                                // Bytes 3 onward are the session payload; byte 2 is the session
                                // index.
                                intent.putExtra("completed_session_data", Arrays.copyOfRange(okN2Received, 3, okN2Received.size))
                                d.a(application).a(intent)
                            } else if (okN2Received[0] == syncRequestHeader[0] && okN2Received[1] == syncRequestHeader[1]) {
                                val chunkCount = okN2Received[2]
                                SyncFitnessDataService.onSyncRequest(application, chunkCount)
                            } else if (okN2Received[0] == syncDataHeader[0] && okN2Received[1] == syncDataHeader[1]) {
                                SyncFitnessDataService.onSyncData(application, okN2Received)
                            } else if (okN2Received[0] == syncStatusHeader[0] && okN2Received[1] == syncStatusHeader[1]) {
                                SyncFitnessDataService.onSyncStatus(application, okN2Received)
                            } else {
                                Log.i(
                                    logTag,
                                    "okN2Received: " + Utilities.bytesToHex(okN2Received)
                                )
                            }
                        },
                        { okN2SetupFailure ->
                            Log.i(
                                logTag,
                                "okN2SetupFailure: " + okN2SetupFailure
                            )
                        }
                    )

            }
            .a({ notificationObservable -> notificationObservable }, Int.MAX_VALUE)
            .a(
                {
                    // Successful read of N1
                    Log.i(logTag, "okN1Received: " + Utilities.bytesToHex(it))
                },
                { okN1SetupFailure ->
                    // handle N1 setup failure
                    Log.i(logTag, "okN1SetupFailure: $okN1SetupFailure")
                }
            )
    }

    private fun logConnectionFailure(throwable: Throwable) {
        Log.i(logTag, "onConnectionFailure: ".plus(throwable.message.toString()))
    }

    // reports the lower of the two pod battery levels that are known
    private fun updateBatteryLevel() {
        // Nothing is reported until at least one pod has sent its level.
        if (leftBattery == -1 && rightBattery == -1) {
            return
        }
        // Reports the lower known level, e.g. left 80 and right 60 gives 60; a side still at -1 is
        // ignored.
        val levelToNotify = when {
            rightBattery == -1 -> leftBattery
            leftBattery == -1 -> rightBattery
            leftBattery > rightBattery -> rightBattery
            else -> leftBattery
        }

        batteryLevel.a(levelToNotify)
        UserPrefs.saveBatteryLevel(getApplication<Application>(), levelToNotify)
        val intent = Intent("battery")
        intent.putExtra("battery", levelToNotify)
        d.a(getApplication<Application>()).a(intent)
    }

    private fun buildDeviceCommand(): ByteArray {
        // The saved channel index must lie in 0..4, or this lookup throws.
        val deviceChannelCode = channelCodes[UserPrefs.getChannelIndex(getApplication<Application>())]
        return byteArrayOf('C'.toByte(), 'D'.toByte(), deviceChannelCode)
    }

    companion object {
        private val logTag = RxBleAndroidViewModel::class.java.simpleName
        private var commandPrefix = byteArrayOf('C'.toByte(), 'D'.toByte())
        private val rbtBytes = byteArrayOf('R'.toByte(), 'B'.toByte(), 'T'.toByte())
        private val fitnessHeader = byteArrayOf(0xFE.toByte(), 0x0B.toByte(), 0x01.toByte())
        private val chaBytes = byteArrayOf('C'.toByte(), 'H'.toByte(), 'A'.toByte())
        private val macBytes = byteArrayOf('R'.toByte(), 'Q'.toByte(), 'M'.toByte())
        private val extraHeader = byteArrayOf('\u00FE'.toByte(), 6.toByte())
        private val sessionsHeader = byteArrayOf(0xFE.toByte(), 5.toByte())
        private val completedSessionHeader = byteArrayOf(0xFE.toByte(), 4.toByte())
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
         * Indexed by the saved channel index; the digit sent is the last byte of the "CD" command.
         */
        val channelCodes = byteArrayOf('1'.toByte(), '3'.toByte(), '2'.toByte(), '3'.toByte(), '4'.toByte())

        fun buildVersionRequest(): ByteArray {
            val versionToRequest = "01".toByteArray(Charset.defaultCharset())
            val headChar = "00".toByteArray(Charset.defaultCharset())
            return byteArrayOf('V'.toByte(), 'B'.toByte(), versionToRequest[0], versionToRequest[1], headChar[0], headChar[1])
        }

        fun buildVersionRequestReversed(): ByteArray {
            val versionToRequest = "01".toByteArray(Charset.defaultCharset())
            val headChar = "00".toByteArray(Charset.defaultCharset())
            return byteArrayOf('V'.toByte(), 'B'.toByte(), headChar[0], headChar[1], versionToRequest[0], versionToRequest[1])
        }

        fun buildCommand(command: Byte): ByteArray {
            return byteArrayOf(commandPrefix[0], commandPrefix[1], command)
        }

        /**
         * The 9-byte frame is 0xFE, 8, then day, month (1-12), two-digit year, day of week
         * (Sunday=1), hour, minute, second.
         */
        fun buildTimeSyncCommand(): ByteArray {
            val header = 0xFE.toByte()
            val now = Calendar.getInstance()
            val day = now.get(Calendar.DAY_OF_MONTH).toByte()
            val month = (1 + now.get(Calendar.MONTH)).toByte()
            // The year is stored as an offset from 2000, e.g. 2024 becomes 24.
            val year = (now.get(Calendar.YEAR) - 2000).toByte()
            val dayOfWeek = now.get(Calendar.DAY_OF_WEEK).toByte()
            val hour = now.get(Calendar.HOUR_OF_DAY).toByte()
            val minute = now.get(Calendar.MINUTE).toByte()
            val second = now.get(Calendar.SECOND).toByte()

            return byteArrayOf(header, 8.toByte(), day, month, year, dayOfWeek, hour, minute, second)
        }

        /**
         * Commands are passed through a local broadcast to commandReceiver and are written only if
         * it is registered and connected.
         */
        fun sendBleCommand(context: Context, command: BaseCommand) {
            val intent = Intent("calvinix.lechal.pod.blecommand")
            intent.putExtra("calvinix.lechal.pod.blecommand", command as Parcelable)
            d.a(context).a(intent)
        }

        fun logWriteSuccess() {
            Log.i(logTag, "Write Success")
        }

        fun logWriteFailure(throwable: Throwable) {
            Log.i(logTag, "Write Failure: " + throwable.message)
        }
    }
}
