/*
 * Robolectric tests for the navigation settings screen opened from the main screen's drawer. They
 * check that each setting is stored and reaches the map, the voice, the units, the route options,
 * traffic and the search history. setUp signs in a new account, builds MainActivity through a
 * controller kept in mainScreen, selects the drawer item and builds the NavigationSettingsActivity
 * it started. Tests click rows with click, find the dialog a row shows with dialog or choice, and
 * call backToMap so the main screen pauses, resumes and applies the settings.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.LocalDataStore;
import app.dialog.ClearHistoryDialogFragment;
import app.dialog.DayNightDialogFragment;
import app.dialog.MapUnitsDialogFragment;
import app.dialog.StayOfflineDialogFragment;
import app.format.Prefs;
import app.ui.PlaceListFragment;
import app.ui.RouteOptionsDialog;
import app.ui.VoiceGuidance;

import calvinix.lechal.pod.location_data_models.Place;

import com.calvinix.lechalapp.R;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsTest {

    /**
     * Kept as a controller, not just the activity, so backToMap can drive the main screen's pause
     * and resume.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private NavigationSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("settings" + System.nanoTime() + "@walk.example");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_navigation));
        // The settings screen is built from the intent the drawer item started, so it gets the
        // same extras it would in the app.
        settings = open(main, NavigationSettingsActivity.class);
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when the last click started another screen; when it started none, the null intent
        // throws a NullPointerException instead.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // Idles after the click so dialogs and fragment transactions the click posted are shown
        // before the test looks for them.
        shadowOf(getMainLooper()).idle();
    }

    static android.app.Dialog dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the Dialog of the first fragment of that type in the activity's fragment
            // manager; child fragment managers are not searched.
            if (type.isInstance(f)) return ((DialogFragment) f).getDialog();
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private android.app.AlertDialog choice(Class<? extends DialogFragment> type) {
        // The cast fits only dialogs built as the platform AlertDialog; the route options and
        // clear history dialogs are AndroidX ones and are cast separately.
        return (android.app.AlertDialog) dialog(settings, type);
    }

    /** The user comes back to the map: the main screen resumes and applies the settings. */
    private void backToMap() {
        mainScreen.pause().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void voiceTurnedOffSilencesTheMapVoiceWithPods() {
        SwitchCompat voice = settings.findViewById(R.id.swVoice);
        click(R.id.ll_select_voice);
        assertTrue(voice.isChecked());
        // podsConnected is set by hand; with voice on, playText returns false, and once voice is
        // switched off it returns true.
        main.podsConnected = true;
        assertFalse(main.audioPlayerDelegate.playText("Turn left"));
        click(R.id.ll_select_voice);
        assertFalse(voice.isChecked());
        assertTrue(main.audioPlayerDelegate.playText("Turn left"));
    }

    @Test
    public void dayOrNightPicksTheMapScheme() {
        click(R.id.ll_day_night);
        // Item 1 of the list gives Day and item 0 gives Night, as the label checks show; the map
        // takes the scheme only after backToMap.
        shadowOf(choice(DayNightDialogFragment.class)).clickOnItem(1);
        assertEquals("Day", ((TextView) settings.findViewById(R.id.tvDayNight)).getText().toString());
        backToMap();
        // mapScheme is read by reflection from main.hereMap after the main screen resumed.
        assertEquals("normal.day", ReflectionHelpers.getField(main.hereMap, "mapScheme"));

        click(R.id.ll_day_night);
        shadowOf(choice(DayNightDialogFragment.class)).clickOnItem(0);
        assertEquals("Night", ((TextView) settings.findViewById(R.id.tvDayNight)).getText().toString());
        backToMap();
        assertEquals("normal.night", ReflectionHelpers.getField(main.hereMap, "mapScheme"));
    }

    @Test
    public void milesShowInDistancesAndSimpleTurns() {
        click(R.id.ll_map_units);
        shadowOf(choice(MapUnitsDialogFragment.class)).clickOnItem(1);
        assertEquals("Miles and feet", ((TextView) settings.findViewById(R.id.tvMapUnits)).getText().toString());
        // The shared formatter follows the setting: once miles are chosen, 800 formats as "0.5mi".
        assertEquals("0.5mi", app.format.AppUtils.formatDistance(main, 800, false));
        click(R.id.ll_simple_turns);
        SimpleTurnsActivity turns = open(settings, SimpleTurnsActivity.class);
        // The simple turns screen opened afterwards must show feet, so the unit choice carries
        // over into its text.
        assertTrue(((TextView) turns.findViewById(R.id.tvSimpleTurn)).getText().toString().contains("ft"));
    }

    @Test
    public void trafficShowsOnTheMapUnlessOffline() {
        click(R.id.ll_traffic_flows);
        TrafficFlowActivity traffic = open(settings, TrafficFlowActivity.class);
        SwitchCompat sw = traffic.findViewById(R.id.swTraficFlows);
        // Traffic starts off; one click turns it on, and the map shows traffic after the main
        // screen resumes.
        assertFalse(sw.isChecked());
        sw.performClick();
        backToMap();
        assertTrue((boolean) ReflectionHelpers.getField(main.hereMap, "trafficInfoVisible"));

        Prefs.setOfflineMode(main, true);
        // Offline mode is set before this screen is built, so its switch click shows
        // StayOfflineDialogFragment instead of switching; dialog throws if that fragment is
        // absent.
        TrafficFlowActivity offline = Robolectric.buildActivity(TrafficFlowActivity.class).setup().get();
        ((SwitchCompat) offline.findViewById(R.id.swTraficFlows)).performClick();
        shadowOf(getMainLooper()).idle();
        dialog(offline, StayOfflineDialogFragment.class);
        assertFalse(((SwitchCompat) offline.findViewById(R.id.swTraficFlows)).isChecked());
        // The new screen's switch stays unchecked even though the stored traffic preference is
        // still true from the first half of the test.
        assertTrue(Prefs.isTrafficFlowsEnabled(main));
    }

    private androidx.appcompat.app.AlertDialog routeOptions() {
        click(R.id.ll_route_options);
        // Route options use an AndroidX AlertDialog with a multi-choice list; row clicks toggle
        // choices until the positive button saves them.
        return (androidx.appcompat.app.AlertDialog) dialog(settings, RouteOptionsDialog.class);
    }

    @Test
    public void avoidedRoutesAreStoredAndShownAfterARestart() {
        androidx.appcompat.app.AlertDialog avoid = routeOptions();
        // Row 1 stores the toll roads option, as the check after the save shows; row 2 is added
        // when the dialog is opened a second time.
        avoid.getListView().performItemClick(null, 1, 1);
        avoid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Prefs.getRouteOptions(main).contains(main.getString(R.string.toll_roads)));
        avoid = routeOptions();
        avoid.getListView().performItemClick(null, 2, 2);
        avoid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The app starts again: the preferences held in memory are gone, what was written stays.
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.QueuedWork"), "waitToFinish");
        // Clearing the shared preferences cache makes the next read load the file from disk, after
        // waitToFinish above has flushed pending apply writes; without both steps the test would
        // only see in-memory values.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ContextImpl"), "sSharedPrefsCache", null);
        settings = Robolectric.buildActivity(NavigationSettingsActivity.class).setup().get();
        android.widget.ListView options = routeOptions().getListView();
        // Rows 1 and 2, chosen in two separate dialogs, are both checked, so the reopened dialog
        // kept row 1 when row 2 was added; row 0 was never chosen.
        assertTrue(options.isItemChecked(1) && options.isItemChecked(2));
        assertFalse(options.isItemChecked(0));
    }

    @Test
    public void simpleTurnsDropTheDistanceCues() {
        List<Intent> cues = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cues.add(intent);
            }
        }, new IntentFilter("calvinix.lechal.pod.blecommand"));
        click(R.id.ll_simple_turns);
        SimpleTurnsActivity turns = open(settings, SimpleTurnsActivity.class);
        SwitchCompat sw = turns.findViewById(R.id.simpleTurn);
        // Simple turns start enabled; clicking the row, not the switch itself, toggles them.
        assertTrue(sw.isChecked());
        turns.findViewById(R.id.llSimpleTurns).performClick();
        assertFalse(sw.isChecked());
        VoiceGuidance.instance.playDistanceCue(main);
        shadowOf(getMainLooper()).idle();
        // With simple turns off, one distance cue sends one command; with them on again the next
        // cue sends none, so the count stays at 1.
        assertEquals(1, cues.size());
        turns.findViewById(R.id.llSimpleTurns).performClick();
        assertTrue(sw.isChecked());
        VoiceGuidance.instance.playDistanceCue(main);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, cues.size());
    }

    private static Place history(String id, int type) {
        Place place = new Place();
        place.setPlaceId(id);
        place.setName("Place " + id);
        // type is stored as given; the tests below pass 8 and 8 + 4.
        place.setType(type);
        return place;
    }

    private static int historyInSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Idles so the search screen's fragments and their place lists are filled before they are
        // counted.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaceListFragment) {
                int count = 0;
                // The list also holds the adapter's heading rows, which are no history.
                for (Place place : ((PlaceListFragment) f).places) if (Place.isHistory(place)) count++;
                return count;
            }
        }
        // Thrown when the search screen holds no PlaceListFragment.
        throw new AssertionError("no history tab");
    }

    @Test
    public void clearingHistoryEmptiesTheSearchHistory() {
        LocalDataStore store = new LocalDataStore(main);
        store.savePlace(history("h1", 8));
        store.savePlace(history("h2", 8 + 4));
        // Both saved places count as history before clearing.
        assertEquals(2, historyInSearch());
        click(R.id.ll_clear_history);
        ((androidx.appcompat.app.AlertDialog) dialog(settings, ClearHistoryDialogFragment.class))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, historyInSearch());
        // After clearing, neither place counts as history, yet "h2", saved with type 8 + 4, is
        // still stored and still a favourite.
        assertTrue(Place.isFavourite(store.getPlaceById("h2")));
    }

    @Test
    public void cancellingADialogKeepsTheOldValue() {
        new LocalDataStore(main).savePlace(history("h1", 8));
        click(R.id.ll_day_night);
        // Each dialog is either cancelled or dismissed with its negative button, and every value
        // must stay at its default: day/night and units at 0, no route options, one history place.
        choice(DayNightDialogFragment.class).cancel();
        click(R.id.ll_map_units);
        choice(MapUnitsDialogFragment.class).cancel();
        androidx.appcompat.app.AlertDialog avoid = routeOptions();
        // Row 0 is ticked before the negative button, so the empty options below prove the tick
        // was not saved.
        avoid.getListView().performItemClick(null, 0, 0);
        avoid.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(R.id.ll_clear_history);
        ((androidx.appcompat.app.AlertDialog) dialog(settings, ClearHistoryDialogFragment.class))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(0, Prefs.getDayNight(main));
        assertEquals(0, Prefs.getMapUnits(main));
        assertTrue(Prefs.getRouteOptions(main).isEmpty());
        assertEquals(1, historyInSearch());
    }
}
