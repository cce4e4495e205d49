/*
 * Tests the shoe pods from the main screen against a simulated PodPair: scanning, connecting,
 * battery and firmware on the Pods tab, intensity, vibration and calibration commands,
 * disconnecting, and the failure paths. setUp gets the pair, signs in, builds the main activity
 * and then runs the connectivity service that activity asked to start. Tests act through clicks
 * and menu items, then poll the pod stub or the activity with until. tearDown removes the stub,
 * destroys the service and resets RxJava's global hooks so nothing carries into the next test.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.DeviceFragment;
import app.ui.DisconnectFragment;

import calvinix.lechal.pod.ble.PodsConnectivityService;
import calvinix.lechal.pod.dialoges.PodsFoundDialogFragment;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.pods.PodPair;

/** The pods from the main screen: scan, connect, the Pods tab, intensity, tutorial, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class PodsTest {

    private MainActivity main;
    private PodPair pods;
    /**
     * Kept so tearDown can destroy the service that startService created.
     */
    private ServiceController<PodsConnectivityService> service;

    @Before
    public void setUp() throws Exception {
        pods = Device.podsInRange();
        Server.get();
        Server.signIn("pods" + System.nanoTime() + "@walk.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = startService(main);
        idle(1000);
    }

    @After
    public void tearDown() {
        // Null checks cover a setUp that failed before these were assigned.
        if (pods != null) pods.uninstall();
        if (service != null) service.destroy();
        // Clears any RxJava scheduler or error hooks left set globally, which would otherwise
        // outlive this test.
        RxJavaPlugins.reset();
    }

    /** Runs the connectivity service the main screen asked for, as the system would. */
    static ServiceController<PodsConnectivityService> startService(MainActivity main) {
        Intent started;
        // Drains the queue of started-service intents; any other service in the queue is consumed
        // and skipped until the pods service turns up.
        while ((started = shadowOf(main).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(PodsConnectivityService.class.getName())) {
                // Runs create and then onStartCommand with flags 0 and start id 1, as the first
                // start of a service would.
                return Robolectric.buildService(PodsConnectivityService.class, started).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the main screen did not start the pods service");
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits on the main looper's clock and the real one (the service waits on an Rx timer). */
    static void until(BooleanSupplier condition) {
        // A 15-second wall-clock deadline; each round advances the looper 100 ms and sleeps 10 ms
        // in real time, so a condition that stays false fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    private Fragment shown() {
        // The fragment in R.id.container is whatever the selected tab currently shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void openPodsTab() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(100);
    }

    private PodsFoundDialogFragment scan() {
        openPodsTab();
        // The action_pods menu item starts a scan and shows PodsFoundDialogFragment.
        shadowOf(main).clickMenuItem(R.id.action_pods);
        idle(100);
        PodsFoundDialogFragment dialog = PodsFoundDialogFragment.findFragment(main.getSupportFragmentManager());
        assertNotNull(dialog);
        return dialog;
    }

    /** Scans from the Pods tab, picks the pod listed and waits until both pods are set up. */
    private void connect() {
        PodsFoundDialogFragment dialog = scan();
        // The pair shows as one entry, so the test waits for exactly one device and then picks
        // position 0 with a null view.
        until(() -> dialog.devices.size() == 1);
        dialog.itemClickListener.onItemClick(null, 0);
        until(() -> main.podsConnected);
        // Waits until the second pod's MAC is saved under slaveMacId in the lechalPref
        // preferences, which marks both pods as set up.
        until(() -> pods.slaveMac().equals(main.getSharedPreferences("lechalPref", 0).getString("slaveMacId", null)));
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void findsAndConnectsThePods() {
        openPodsTab();
        assertTrue(shown() instanceof DisconnectFragment);
        connect();
        assertTrue(pods.isConnected());
        // The master pod's MAC is the id the app stores for the pods.
        assertEquals(pods.masterMac(), app.format.Prefs.getPodsMacId(main));
        assertTrue(shown() instanceof DeviceFragment);
    }

    @Test
    public void podsTabShowsBatteryAndVersions() {
        pods.setBattery(64, 70);
        connect();
        openPodsTab();
        assertTrue(shown() instanceof DeviceFragment);
        until(() -> text(R.id.fwv_msr).contains("1.4.1") && text(R.id.fwv_qtr).contains("1.4.1"));
        // The tab shows the first figure given to setBattery, 64, and not 70.
        until(() -> text(R.id.battery_text).equals("64%"));
    }

    @Test
    public void intensityThreeReachesThePods() {
        connect();
        openPodsTab();
        shown().getView().findViewById(R.id.intensity_text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntensityActivity.class.getName(), next.getComponent().getClassName());
        IntensityActivity intensity = Robolectric.buildActivity(IntensityActivity.class, next).setup().get();
        intensity.findViewById(R.id.intensityMedium).performClick();
        // The medium button must leave the pod holding intensity character '3'.
        until(() -> pods.intensity() == '3');
    }

    @Test
    public void tutorialBuzzesAPod() {
        connect();
        openPodsTab();
        shown().getView().findViewById(R.id.tutorials_text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        VibrationTutorialActivity tutorial = Robolectric.buildActivity(VibrationTutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.llTurn).performClick();
        // The turn example must send a vibration command that the pod stub records.
        until(() -> pods.lastVibration() != null);
    }

    @Test
    public void disconnectsFromThePodsTab() {
        connect();
        openPodsTab();
        shown().getView().findViewById(R.id.tvDisconnect).performClick();
        idle(100);
        // This dialog is looked up by its simple class name, unlike the battery dialog further
        // down, which uses getName.
        app.dialog.DisconnectDialogFragment dialog = (app.dialog.DisconnectDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(app.dialog.DisconnectDialogFragment.class.getSimpleName());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming disconnects the stub and clears the stored pods id.
        until(() -> !pods.isConnected());
        assertNull(app.format.Prefs.getPodsMacId(main));
    }

    @Test
    public void calibratesTheMasterPod() {
        connect();
        shown().getView().findViewById(R.id.calibrateMaster).performClick();
        idle(100);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(app.dialog.CalibrateDialogFragment.class.getSimpleName());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Calibration of the master pod starts after the dialog's positive button and ends with
        // calibrateMasterStop.
        until(() -> pods.isCalibrating(true));
        shown().getView().findViewById(R.id.calibrateMasterStop).performClick();
        until(() -> !pods.isCalibrating(true));
    }

    @Test
    public void batteryDialogShowsTheLowerPod() {
        pods.setBattery(90, 35);
        connect();
        // With batteries at 90 and 35, podState settles on 35, and the battery dialog shows that
        // lower value as "35%".
        until(() -> main.podState == 35);
        main.onBatteryClicked();
        idle(100);
        calvinix.lechal.pod.dialoges.BatteryStatusDialogFragment dialog = (calvinix.lechal.pod.dialoges.BatteryStatusDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag(calvinix.lechal.pod.dialoges.BatteryStatusDialogFragment.class.getName());
        assertEquals("35%", dialog.tvPercentage.getText().toString());
    }

    @Test
    public void standAlonePickerReturnsThePod() {
        org.robolectric.android.controller.ActivityController<PodsConnectionActivity> controller =
                Robolectric.buildActivity(PodsConnectionActivity.class).setup();
        PodsConnectionActivity picker = controller.get();
        // The picker starts its own scan; the devices null check covers a dialog that exists
        // before its list is made.
        until(() -> {
            PodsFoundDialogFragment dialog = PodsFoundDialogFragment.findFragment(picker.getSupportFragmentManager());
            return dialog != null && dialog.devices != null && dialog.devices.size() == 1;
        });
        PodsFoundDialogFragment.findFragment(picker.getSupportFragmentManager()).itemClickListener.onItemClick(null, 0);
        until(picker::isFinishing);
        // The picker finishes with the master MAC in the bleDevice extra of its result intent.
        assertEquals(pods.masterMac(), shadowOf(picker).getResultIntent().getStringExtra("bleDevice"));
    }

    @Test
    public void bluetoothOffRefusesTheScan() {
        // With Bluetooth off, the scan menu item shows no dialog at all.
        Device.bluetooth(false);
        openPodsTab();
        shadowOf(main).clickMenuItem(R.id.action_pods);
        idle(100);
        assertNull(PodsFoundDialogFragment.findFragment(main.getSupportFragmentManager()));
    }

    @Test
    public void noPodsFoundOffersTroubleshooting() {
        pods.setInRange(false);
        PodsFoundDialogFragment dialog = scan();
        // Advances 31 seconds of looper time with the pods out of range, so the scan ends with the
        // not-found title and the troubleshoot view.
        idle(31_000);
        assertEquals("Pods not found", dialog.title.getText().toString());
        assertEquals(android.view.View.VISIBLE, dialog.troubleshoot.getVisibility());
    }

    @Test
    public void aPodOutOfRangeIsNotConnected() {
        PodsFoundDialogFragment dialog = scan();
        until(() -> dialog.devices.size() == 1);
        // The pod is seen during the scan but leaves range before it is picked, so the connect
        // attempt cannot reach it and the tab stays on DisconnectFragment.
        pods.setInRange(false);
        dialog.itemClickListener.onItemClick(null, 0);
        idle(31_000);
        assertFalse(pods.isConnected());
        assertFalse(main.podsConnected);
        openPodsTab();
        assertTrue(shown() instanceof DisconnectFragment);
    }

    @Test
    public void aFailedWriteIsNotTaken() {
        connect();
        // Only the next write fails, which is the high-intensity command; the later medium command
        // must still arrive, and the stub's received log keeps the failed frame, marked
        // "(failed)".
        pods.failNextWrite();
        main.onIntensityClick();
        IntensityActivity intensity = Robolectric.buildActivity(IntensityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        intensity.findViewById(R.id.intensityHigh).performClick();
        idle(1000);
        intensity.findViewById(R.id.intensityMedium).performClick();
        until(() -> pods.intensity() == '3');
        assertTrue(pods.received().stream().anyMatch(frame -> frame.endsWith("(failed)")));
    }
}
