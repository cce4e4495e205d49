/*
 * Checks in order that the BLE client is ready, that GPS is on (only below Android M) and that
 * external storage write permission is granted. It then publishes to permissionMessage one string
 * naming the first check that fails. The client comes from the application's Dagger component.
 */
package app.here.navigation

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.di.DaggerAppComponent
import com.polidea.rxandroidble2.RxBleClient
import calvinix.lechal.pod.LechalApplication

class BlePermissionViewModel constructor(application: Application) : AndroidViewModel(application) {
    var permissionMessage = MutableLiveData<String>()
    private var rxBleClient: RxBleClient =
            ((application as LechalApplication).appComponent as DaggerAppComponent).sdk.get()

    /**
     * A non-ready client publishes its state name, disabled GPS the provider name, and a missing
     * permission its name. Only when all three pass is READY's name published. Because it sets
     * value, it must run on the main thread.
     */
    fun checkPermissions() {
        if (rxBleClient.state == RxBleClient.State.READY) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val manager = (getApplication<Application>() as LechalApplication)
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    permissionMessage.value = LocationManager.GPS_PROVIDER
                    return
                }
            }
            if (ContextCompat.checkSelfPermission(getApplication<Application>(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionMessage.value = Manifest.permission.WRITE_EXTERNAL_STORAGE
            } else {
                permissionMessage.value = RxBleClient.State.READY.toString()
            }
        } else {
            permissionMessage.value = rxBleClient.state.toString()
        }
    }
}
