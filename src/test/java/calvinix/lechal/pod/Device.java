package calvinix.lechal.pod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import stubs.pods.PodPair;

/**
 * The state of the phone the app runs on under Robolectric: Bluetooth, location and the
 * permissions a user grants.
 */
public class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth and location switched on, and the permissions the splash screen asks for granted. */
    public static void ready() {
        newProcess();
        bluetooth(true);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each test runs in a new Application, as after a new start of the app. Static fields that the
     * libraries keep would carry the previous test's state: androidx's view model factory would hand
     * view models the previous Application, and ButterKnife's click debouncing would stay off when
     * its re-enabling message was dropped with the previous main looper, and the local broadcasts
     * would reach receivers with the previous Application.
     */
    public static void newProcess() {
        try {
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone ready with the stand-in pods in range. The Rx timers of the pods service and the
     * screens run on the main looper's clock, as its handler does. Tests reset RxJavaPlugins after
     * each run.
     */
    public static PodPair podsInRange() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
        ready();
        return PodPair.install(app());
    }

    public static void bluetooth(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }
}
