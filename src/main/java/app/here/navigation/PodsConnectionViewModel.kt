/*
 * Scans for pods with RxAndroidBle and connects to a chosen one through a plain BluetoothGatt,
 * exposing the scan results, scanning flag, status text and connected address as LiveData. A scan
 * filters on one service UUID and stops after ten seconds, or earlier when connect or stopScan
 * runs. The GATT callback reacts to connection changes. Success with a connected state records the
 * address, and a successful disconnect closes the GATT. A failure status starts a new scan only if
 * no address has been recorded.
 */
package app.here.navigation

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.os.ParcelUuid
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.di.DaggerAppComponent
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.beans.LechalBluetoothDevice
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

class PodsConnectionViewModel(application: Application) : AndroidViewModel(application) {
    private val scanning = MutableLiveData<Boolean>()
    private val statusMessage = MutableLiveData<String>()
    private val scanResult = MutableLiveData<ScanResult>()
    private val connectedAddress = MutableLiveData<String>()

    /**
     * Kept so stopScan can end both the running scan and its timeout.
     */
    private var scanSubscription: Disposable? = null
    private var timeoutSubscription: Disposable? = null

    private val rxBleClient: RxBleClient
    private val gattCallback: BluetoothGattCallback

    /**
     * Set by connect and cleared by disconnect; it is non-null only while a GATT client is open.
     */
    var gatt: BluetoothGatt? = null

    init {

        val appComponent = (application as LechalApplication).appComponent as DaggerAppComponent

        rxBleClient = appComponent.sdk.get()

        // setValue must run on the main thread, unlike the postValue calls elsewhere, so the
        // ViewModel has to be constructed there.
        statusMessage.value = "init"

        gattCallback = object : BluetoothGattCallback() {

            // GATT callbacks arrive on a Binder thread, which is why every LiveData update here
            // uses postValue.
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                when (status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        when (newState) {
                            BluetoothProfile.STATE_CONNECTED -> {
                                statusMessage.postValue("Connected")
                                connectedAddress.postValue(gatt.device.address)
                            }
                            BluetoothProfile.STATE_DISCONNECTED -> disconnect()
                        }

                    }
                    else -> {
                        gatt.close()
                        this@PodsConnectionViewModel.gatt = null
                        statusMessage.postValue("Not connected")
                        // Rescans only if no address was ever recorded; once a connection has
                        // succeeded, later failures don't restart scanning.
                        if (TextUtils.isEmpty(connectedAddress.value)) {
                            startScan()
                        }
                    }
                }

            }
        }
    }


    /**
     * Stops any running scan first. With autoConnect false, Android makes a direct connection
     * attempt, and the result arrives in gattCallback.
     */
    fun connect(device: LechalBluetoothDevice) {
        stopScan()
        gatt = device.bluetoothDevice.connectGatt(getApplication<Application>(), false, gattCallback)
        statusMessage.postValue("Connecting to pods...")
    }

    /**
     * With no open GATT it only posts the status. It also runs from the callback on a successful
     * disconnect. connectedAddress is not cleared.
     */
    fun disconnect() {
        if (gatt != null) {
            gatt!!.disconnect()
            gatt!!.close()
        }
        gatt = null
        statusMessage.postValue("Disconnected")
    }

    override fun onCleared() {
        stopScan()
        disconnect()
        super.onCleared()
    }

    fun getConnectedAddress(): MutableLiveData<String> {
        return connectedAddress
    }

    fun getScanResults():MutableLiveData<ScanResult>{
        return scanResult
    }

    fun getScanningState(): MutableLiveData<Boolean> {
        return scanning
    }

    fun getStatusMessage(): MutableLiveData<String> {
        return statusMessage
    }

    /**
     * In any client state other than READY, it only logs the state and returns, leaving the
     * scanning flag and status text unchanged.
     */
    fun startScan() {
        if (rxBleClient.state != RxBleClient.State.READY) {
            Log.e("c.a.a.a.p",""+rxBleClient.state)
            return
        }
        val services_to_scan = ParcelUuid.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00")
        // Only devices advertising the pods' service UUID are reported
        val filter_services = ScanFilter.Builder().setServiceUuid(services_to_scan).build()
        // Each matching advertisement is posted as it arrives, so observers see only the latest
        // one. An error ends the scan and reports its message.
        scanSubscription = rxBleClient.scanBleDevices(ScanSettings.Builder().build(), filter_services)
                .subscribe({
                    scanResult.postValue(it)
                    }, {
                    statusMessage.postValue(it.localizedMessage)
                    scanning.postValue(false)
                })
        scanning.postValue(true)
        statusMessage.postValue("Scanning...")

        // Stops the scan after 10 seconds
        timeoutSubscription = Completable.complete()
                .delay(10L, TimeUnit.SECONDS).doOnComplete(
            object : Action {
                // stopScan also disposes this timer's own subscription and resets its field.
                override fun run() {
                    stopScan()
                }
            }).subscribe()

    }

    /**
     * Always posts scanning false and "Scan stopped", even when no scan ran. The scan disposable
     * isn't nulled, but disposing it again has no effect.
     */
    fun stopScan() {
        if (scanSubscription != null) {
            scanSubscription!!.dispose()

        }
        scanning.postValue(false)
        statusMessage.postValue("Scan stopped")
        if (timeoutSubscription != null) {
            timeoutSubscription!!.dispose()
            timeoutSubscription = null
        }

    }

}
