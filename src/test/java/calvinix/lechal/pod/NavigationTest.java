/*
 * Robolectric tests of routing and guidance on the main screen, driving the map SDK's navigation
 * and positioning manager singletons. setUp signs in a fresh account, sets a voice, builds
 * MainActivity, reports the speech engine ready and records the payload of every pod command
 * broadcast in podCommands. tearDown stops navigation and resets the SDK singletons so no state
 * carries into the next test. pickDestination returns a search result to the main screen,
 * showRoutes then taps Navigate, and startGuidance taps Start; tests step the navigation or move
 * the position and check the mode, fragments, routes and commands sent.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.ble.packet.BlePacket;
import app.dialog.StopNavigationDialogFragment;
import app.format.Prefs;
import app.core.main.PreloadDialogFragment;
import app.ble.packet.MacPacket;
import app.location.ui.NavigationFooterFragment;
import app.location.ui.NavigationHeaderFragment;
import app.location.ui.RouteFooterFragment;
import app.location.ui.RouteHeaderFragment;
import app.route.util.AppUtils;
import app.ui.NavigationScreen;

import calvinix.lechal.pod.location_data_models.Place;
import calvinix.lechal.pod.service.NavigationForegroundService;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.RouteOptions;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import android.speech.tts.TextToSpeech;

/**
 * Routes and guidance from the main screen: a place picked in the search, its routes, walking or
 * driving, guidance with its instructions and pod commands as the position moves, and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Filled by the receiver registered in setUp; tests clear it just before the step they check,
     * so only commands from that step count.
     */
    private final List<byte[]> podCommands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("route" + System.nanoTime() + "@walk.example");
        // The user chose a voice for guidance in the settings.
        Prefs.setVoiceId(Device.app(), 1);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle(2);
        // The phone's speech engine reports it is ready.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the init listener with SUCCESS so the app treats the speech engine as ready before
        // any test speaks.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The packet is read from an extra named like the action; its payload bytes are
                // what sent compares.
                BlePacket packet = intent.getParcelableExtra("calvinix.lechal.pod.blecommand");
                podCommands.add(packet.payload);
            }
        }, new IntentFilter("calvinix.lechal.pod.blecommand"));
    }

    @After
    public void tearDown() throws Exception {
        // Guidance is stopped first; then each SDK singleton's static instance field is set to
        // null by reflection, so the next test's getInstance builds a fresh one without a running
        // navigation or a moved position.
        NavigationManager.getInstance().stop();
        for (Class<?> singleton : new Class<?>[]{NavigationManager.class, PositioningManager.class,
                MapDataPrefetcher.class, VoiceCatalog.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The last screen of that class the main screen opened. */
    private Intent started(Class<?> screen) {
        Intent found = null;
        // Drains every intent the main screen started and keeps the last one of the given class;
        // returns null when none matched.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(screen.getName())) found = next;
        }
        return found;
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.topSheetFL);
    }

    private Fragment bottom() {
        return main.getSupportFragmentManager().findFragmentById(R.id.bottomSheetFL);
    }

    /** The user searches a destination and the search answers with the place. */
    private void pickDestination(String name, double latitude, double longitude) {
        main.onEnterDestination();
        Intent search = started(SearchActivity.class);
        Place place = AppUtils.toPlace(latitude, longitude);
        place.setName(name);
        // The result is delivered between pause and resume, as when a screen the main screen
        // started finishes and the main screen comes back to the front.
        screen.pause();
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("place", place));
        screen.resume();
        // Runs a second of posted work so the destination state is in place before the caller goes
        // on.
        idle(1);
    }

    /** From the picked place's card, Navigate calculates the routes and shows them. */
    private void showRoutes(String name, double latitude, double longitude) {
        pickDestination(name, latitude, longitude);
        main.findViewById(R.id.navigate).performClick();
        idle(1);
    }

    private void startGuidance() {
        showRoutes("Salar Jung Museum", 17.3713, 78.4804);
        // Start belongs to the bottom sheet fragment's view, so it is looked up there rather than
        // in the activity.
        bottom().requireView().findViewById(R.id.start).performClick();
        idle(1);
    }

    @Test
    public void placeShowsTwoRoutesToPickFrom() {
        showRoutes("Salar Jung Museum", 17.3713, 78.4804);

        assertEquals(NavigationScreen.ROUTES, main.mode);
        assertTrue(top() instanceof RouteHeaderFragment);
        assertEquals("Salar Jung Museum", ((TextView) main.findViewById(R.id.to_name)).getText().toString());
        assertTrue(bottom() instanceof RouteFooterFragment);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // At least two alternatives must appear, both as pager pages and as list rows.
        assertTrue(pager.getAdapter().getCount() >= 2);
        assertTrue(((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 2);

        pager.setCurrentItem(1);
        idle(1);
        // Moving the pager to page 1 selects the second route in routeIndex.
        assertEquals(1, main.routeIndex);
    }

    private boolean sent(MacPacket packet) {
        // Compares payloads by content with Arrays.equals, because equals on byte arrays compares
        // identity.
        for (byte[] payload : podCommands) if (Arrays.equals(packet.payload, payload)) return true;
        return false;
    }

    private String dialogMessage(String tag) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // Reads the platform message view of the dialog shown by the fragment with this tag;
        // assertNotNull fails with the tag as its message when no such fragment exists.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drivingCalculatesTheRoutesAgain() {
        showRoutes("Salar Jung Museum", 17.3713, 78.4804);
        // The first maneuver of the first route is PEDESTRIAN, so routes start out as walking
        // routes.
        assertEquals(RouteOptions.TransportMode.PEDESTRIAN, main.routes.get(0).getManeuvers().get(0).getTransportMode());

        bottom().requireView().findViewById(R.id.fam).performClick();
        Intent picker = started(ModeQuickActionActivity.class);
        ModeQuickActionActivity quick = Robolectric.buildActivity(ModeQuickActionActivity.class, picker).setup().get();
        quick.findViewById(R.id.fam_driving).performClick();
        assertTrue(quick.isFinishing());
        // The picker's result code and intent are handed back to the main screen by hand, because
        // the test built the picker itself.
        shadowOf(main).receiveResult(picker, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        idle(1);

        assertEquals(RouteOptions.TransportMode.CAR, main.transportMode);
        // After the result the routes are calculated again, now with CAR maneuvers, and the routes
        // footer stays shown.
        assertEquals(RouteOptions.TransportMode.CAR, main.routes.get(0).getManeuvers().get(0).getTransportMode());
        assertTrue(bottom() instanceof RouteFooterFragment);
    }

    @Test
    public void startGuidesWithSpokenInstructionsAndPodCommands() {
        showRoutes("Salar Jung Museum", 17.3713, 78.4804);
        // The second alternative bends halfway, so it has a turn to guide through.
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        bottom().requireView().findViewById(R.id.start).performClick();
        idle(1);
        assertEquals(NavigationScreen.NAVIGATION, main.mode);
        assertEquals(NavigationManager.NavigationState.RUNNING, NavigationManager.getInstance().getRunningState());
        assertTrue(top() instanceof NavigationHeaderFragment);
        assertTrue(bottom() instanceof NavigationFooterFragment);
        // The main screen starts the pods service too.
        Intent service = shadowOf(Device.app()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(NavigationForegroundService.class.getName())).findFirst().orElse(null);
        // The stream picks the first started service of this class among all started services, so
        // other services do not affect the check.
        assertEquals(NavigationForegroundService.class.getName(), service.getComponent().getClassName());

        podCommands.clear();
        // Steps 20 at a time, at most 40 steps, until the next maneuver's action is END; three
        // seconds of looper time after each step let guidance callbacks and commands arrive.
        for (int i = 0; i < 40 && NavigationManager.getInstance().getNextManeuver().getAction() != com.here.android.mpa.routing.Maneuver.Action.END; i++) {
            NavigationManager.getInstance().step(20);
            idle(3);
        }
        assertEquals(NavigationManager.NavigationState.RUNNING, NavigationManager.getInstance().getRunningState());
        // Guidance must still be running at the end, and at least one pod command must have gone
        // out on the way.
        assertFalse(podCommands.isEmpty());
        // Each instruction the delegate leaves to the SDK's voice is spoken; the stand-in logs it.
        List<String> spoken = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudioPlayer")) spoken.add(item.msg);
        // At least one logged instruction mentions "bear" or "turn", so a turn instruction was
        // spoken.
        assertTrue(spoken.stream().anyMatch(text -> text.contains("bear") || text.contains("turn")));
    }

    @Test
    public void stopConfirmedReturnsToThePlace() {
        startGuidance();
        main.findViewById(R.id.stop).performClick();
        idle(1);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(StopNavigationDialogFragment.class.getSimpleName())).getDialog();
        // The negative button confirms the stop in this dialog, as the checks below show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(2);

        assertEquals(NavigationScreen.HOME, main.mode);
        assertEquals(NavigationManager.NavigationState.IDLE, NavigationManager.getInstance().getRunningState());
        // After the stop the main screen is back home with no routes, destination or map objects,
        // and the pods service is the next one stopped.
        assertNull(main.routes);
        assertEquals(NavigationForegroundService.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertNull(main.destinationPlace);
        assertTrue(main.mapObjects.isEmpty());
    }

    @Test
    public void loggingOutEndsTheGuidance() {
        startGuidance();
        main.onLogoutConfirmed();
        idle(2);

        assertEquals(NavigationManager.NavigationState.IDLE, NavigationManager.getInstance().getRunningState());
        List<String> stopped = new ArrayList<>();
        // Collects every stopped service, because others may be stopped before the pods service.
        for (Intent i; (i = shadowOf(Device.app()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(NavigationForegroundService.class.getName()));
    }

    @Test
    public void unroutablePlaceShowsNoRoutes() {
        // Latitude 95 is outside the valid range of -90 to 90, so no route is found; the screen
        // stays on the destination with no routes and no progress dialog showing.
        showRoutes("Nowhere", 95.0, 78.4804);
        assertEquals(NavigationScreen.DESTINATION, main.mode);
        assertNull(main.routes);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress == null || !progress.isShowing());
    }

    @Test
    public void leavingTheRouteReroutesFromThere() {
        startGuidance();
        podCommands.clear();
        GeoCoordinate aside = new GeoCoordinate(17.3616, 78.4700);
        // Moving off the route must send this command and replace the routes with a single one
        // whose first point has distanceTo below 1 from the new position, while guidance keeps
        // running.
        PositioningManager.getInstance().setPosition(new GeoPosition(aside));
        idle(2);

        assertTrue(sent(MacPacket.buildMac("21", "00", 0)));
        assertEquals(1, main.routes.size());
        assertTrue(main.routes.get(0).getRouteGeometry().get(0).distanceTo(aside) < 1);
        assertEquals(NavigationManager.NavigationState.RUNNING, NavigationManager.getInstance().getRunningState());
    }

    @Test
    public void waypointAddedIsAnnouncedWhenReached() {
        startGuidance();
        ((NavigationHeaderFragment) top()).onMenuItemClick(new RoboMenuItem(R.id.action_way_point));
        Intent search = started(SearchActivity.class);
        Place stop = AppUtils.toPlace(17.3660, 78.4732);
        stop.setName("Madina Guest House");
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("place", stop));
        idle(1);
        assertEquals(NavigationManager.NavigationState.RUNNING, NavigationManager.getInstance().getRunningState());
        // The recalculated route has three waypoints, one more than start and destination.
        assertEquals(3, main.routes.get(0).getRouteWaypoints().size());

        podCommands.clear();
        // Steps at most 40 times, until the main screen has cleared waypointPlace.
        for (int i = 0; i < 40 && main.waypointPlace != null; i++) {
            NavigationManager.getInstance().step(20);
            idle(1);
        }
        assertNull(main.waypointPlace);
        assertTrue(sent(MacPacket.buildMac("46", "00", 0)));
    }

    @Test
    public void arrivalTellsTheSideAndVibratesThePods() {
        startGuidance();
        podCommands.clear();
        // One very large step reaches the end of the route at once.
        NavigationManager.getInstance().step(100000);
        idle(2);

        assertTrue(sent(MacPacket.buildMac("19", "19", 0)));
        // Either of these two commands is accepted.
        assertTrue(sent(MacPacket.buildMac("00", "01", 0)) || sent(MacPacket.buildMac("01", "00", 0)));
        // The arrival dialog, tagged DialogLauncher, names the destination, and the screen is back
        // in HOME mode.
        assertTrue(dialogMessage("DialogLauncher").contains("Salar Jung Museum"));
        assertEquals(NavigationScreen.HOME, main.mode);
    }

    @Test
    public void preloadOfTheRouteIsReported() {
        showRoutes("Salar Jung Museum", 17.3713, 78.4804);
        // Preload is started by hand while routes are shown; after two seconds of looper time its
        // dialog must report the route as loaded.
        main.startPreload();
        idle(2);
        assertTrue(dialogMessage(PreloadDialogFragment.class.getSimpleName()).contains("The route is loaded"));
    }
}
