/*
 * Drives the pods' firmware update end to end under Robolectric. Each test connects to a simulated
 * pod pair through the Pods tab's scan dialog, taps the up-to-date link to open the update screen,
 * and then checks both that screen and the pair's recorded updates, loader and firmware strings.
 * connect must run before openUpdate, because openUpdate reads the view of the DeviceFragment that
 * connect waits for. restartsAtSplash passes only once the update screen finishes. The fields
 * main, pods and service are shared by the helpers within one test, and tearDown releases the pods
 * and the service and resets RxJava's global hooks.
 */
package calvinix.lechal.pod;

import static calvinix.lechal.pod.PodsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.DeviceFragment;

import calvinix.lechal.pod.ble.PodsConnectivityService;
import calvinix.lechal.pod.dialoges.PodsFoundDialogFragment;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.pods.PodPair;

/** The pods' firmware update, from the Pods tab's "up to date" as a connected user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Replaced by every connect and connectSaved; the helpers read the shown fragment through this
     * activity's fragment manager.
     */
    private MainActivity main;
    private PodPair pods;
    /**
     * Started lazily by connect and destroyed in tearDown; connect's null check keeps a second
     * call in the same test from starting another service.
     */
    private ServiceController<PodsConnectivityService> service;

    /** The update screen's server client is built with the app: the stand-in server comes first. */
    @BeforeClass
    public static void server() {
        Server.get();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh pod pair before signing in, and tearDown uninstalls it.
        pods = Device.podsInRange();
        Server.get();
        // The nanoTime suffix gives every test its own account, so journal and firmware state from
        // earlier tests is not seen.
        Server.signIn("firmware" + System.nanoTime() + "@walk.example");
    }

    @After
    public void tearDown() {
        // Guarded because setUp may fail before pods is assigned.
        if (pods != null) pods.uninstall();
        if (service != null) service.destroy();
        // Clears any global RxJava hooks installed while the test ran, so they do not carry into
        // the next test.
        RxJavaPlugins.reset();
    }

    /** Waits on the main looper's clock and the real one (the server answers on its own threads). */
    private static void until(BooleanSupplier condition) {
        // A 60-second wall-clock budget; the condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Lets queued main-looper work run, then sleeps briefly so results posted from the
            // server's threads can arrive before the next check.
            idle(200);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked because until is called with lambdas and declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    private Fragment shown() {
        // Null until a tab has put a fragment into the container, which is why callers test
        // instanceof before reading views.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The main screen, its pods service, and the pods picked from the Pods tab's scan. */
    private void connect() {
        // Builds a new MainActivity each time, so main always points at the latest screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (service == null) service = PodsTest.startService(main);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(100);
        // Opening the pods menu item shows the scan dialog looked up on the next lines.
        shadowOf(main).clickMenuItem(R.id.action_pods);
        idle(100);
        PodsFoundDialogFragment dialog = PodsFoundDialogFragment.findFragment(main.getSupportFragmentManager());
        // Waits until the scan has listed exactly one device, the simulated pair, before picking
        // position 0.
        until(() -> dialog.devices.size() == 1);
        // Only the position is passed; the row view is null.
        dialog.itemClickListener.onItemClick(null, 0);
        // substring(6) drops the firmware prefix, so "FV_ES_1.4.1" becomes "1.4.1", the version
        // the tab's field is expected to contain.
        until(() -> shown() instanceof DeviceFragment && text(R.id.fwv_msr).contains(pods.masterFirmware().substring(6)));
    }

    private String text(int id) {
        // Callers must first see a DeviceFragment shown, otherwise the fragment or its view may be
        // null here.
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** Taps "up to date" on the Pods tab and runs the update screen it opens. */
    private FirmwareUpdateActivityKT openUpdate() {
        // Tapping the up-to-date text must start FirmwareUpdateActivityKT; the captured intent is
        // then used to build that activity, so it gets the same extras.
        shown().getView().findViewById(R.id.tvUpToDate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivityKT.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FirmwareUpdateActivityKT.class, next).setup().get();
    }

    private void restartsAtSplash(FirmwareUpdateActivityKT update) {
        try {
            // Finishing is taken as the update screen reaching its end.
            until(update::isFinishing);
        } catch (AssertionError e) {
            // On timeout, the error reports the status text, loader, updates and at most the last
            // 8 frames; Math.max keeps the start at 0 for shorter lists, e.g. 5 frames give
            // subList(0, 5).
            List<String> frames = pods.received();
            throw new AssertionError("status " + ((TextView) update.findViewById(R.id.status)).getText() + ", loader " + pods.loader()
                    + ", updates " + pods.updates() + ", last frames " + frames.subList(Math.max(0, frames.size() - 8), frames.size()));
        }
        // A finished update must hand over to SplashActivity as its next started activity.
        assertEquals(SplashActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatesBothPodsAndTheTabShowsTheNewVersion() {
        connect();
        FirmwareUpdateActivityKT update = openUpdate();
        restartsAtSplash(update);
        // Both images are expected in this order, the essential one before the master's.
        assertEquals(Arrays.asList("essential 2304", "master 2304"), pods.updates());
        assertEquals("FV_ES_1.4.2", pods.masterFirmware());
        assertEquals("FV_ES_1.4.2", pods.slaveFirmware());
        // the app starts again and connects to the saved pods
        connectSaved();
        // The restarted app must show the new version once it reconnects to the saved pods.
        until(() -> shown() instanceof DeviceFragment && text(R.id.fwv_msr).contains("1.4.2"));
    }

    private void connectSaved() {
        // Unlike connect, no scan dialog is used, and the service from the first connect is
        // reused.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(100);
    }

    @Test
    public void upToDatePodsOnlyRestartTheMaster() {
        // Both pods already report the new version before connecting.
        pods.setFirmware("FV_ES_1.4.2", "FV_ES_1.4.2");
        connect();
        restartsAtSplash(openUpdate());
        // Only the master entry is recorded.
        assertEquals(Collections.singletonList("master 2304"), pods.updates());
    }

    @Test
    public void premiumPodsGetThePremiumImages() {
        // A pair reporting an FV_PS firmware is expected to end with the master on an FV_PM image.
        pods.setFirmware("FV_PS_2.0.0", "FV_PS_2.0.0");
        connect();
        restartsAtSplash(openUpdate());
        assertEquals(2, pods.updates().size());
        assertEquals("FV_PM_2.1.0", pods.masterFirmware());
    }

    @Test
    public void aFailedDownloadLeavesThePodsAlone() {
        // Images are turned off inside try and turned back on in finally, so later tests are
        // served images even if an assertion here fails.
        Server.get().setFirmwareImagesServed(false);
        try {
            connect();
            FirmwareUpdateActivityKT update = openUpdate();
            TextView status = update.findViewById(R.id.status);
            until(() -> status.getText().toString().startsWith("HTTP 404"));
            // A further 30 seconds of looper time shows that nothing after the 404 goes on to
            // finish the screen.
            idle(30_000);
            assertFalse(update.isFinishing());
            assertTrue(pods.updates().isEmpty());
            // No pod was switched into its loader.
            assertEquals(null, pods.loader());
        } finally {
            Server.get().setFirmwareImagesServed(true);
        }
    }

    @Test
    public void aPodThatDropsMidUpdateIsNotReportedDone() {
        connect();
        FirmwareUpdateActivityKT update = openUpdate();
        // the slave's image is in; the master restarts into its loader and is gone
        until(() -> "master".equals(pods.loader()));
        // The pair leaves range while the master is in its loader.
        pods.setInRange(false);
        // A full minute of looper time, so any timeouts in the update flow can fire.
        idle(60_000);
        assertFalse(update.isFinishing());
        assertEquals(Collections.singletonList("essential 2304"), pods.updates());
        // The master keeps its starting version because its update never completed.
        assertEquals("FV_ES_1.4.1", pods.masterFirmware());
    }
}
