/*
 * Exercises step sync and the fitness screens under Robolectric, using a simulated pod pair seeded
 * with three days of daily steps and a fresh server account for each test. Sync tests start
 * MainActivity, start PodsConnectivityService and broadcast a connect request. runUntil then pumps
 * the main looper and, by hand, runs each SyncFitnessDataService intent the app starts, recording
 * its action in handled. Results are checked in three places: the server, read back through the
 * app's own API client; LocalDataStore rows keyed by a year-month-day number; and the data sets
 * gathered in Fitness.insertedDataSets. The daily goal and settings tests drive the activities
 * opened from the Activity tab and the drawer.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.data.LocalDataStore;
import app.dialog.HeightDialogFragment;
import app.dialog.WeightDialogFragment;
import app.format.Prefs;
import app.sync.StringUtils;

import calvinix.lechal.pod.ble.PodsConnectivityService;
import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.service.SyncFitnessDataService;

import com.calvinix.lechalapp.R;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.pods.PodPair;

/**
 * Steps and fitness from the main screen: the pods' steps synced to the server and Google Fit, the
 * Activity tab, the daily goal and the fitness settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessTest {

    /**
     * Kept so the daily goal test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PodPair pods;
    /**
     * Set only by connectPods, so tearDown destroys the service only in tests that started it.
     */
    private ServiceController<PodsConnectivityService> podsService;
    /** The fitness intents the app handed to SyncFitnessDataService, by action. */
    private final List<String> handled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("fit" + System.nanoTime() + "@walk.example");
        // The inserted data sets are held in a static list, so it is cleared here to let fitSteps
        // count only this test's inserts.
        Fitness.insertedDataSets.clear();
        pods = PodPair.install(Device.app());
        // The first argument is days ago: today has 4200 steps, yesterday 6100 and two days ago
        // 7300, matching the serverSteps checks.
        pods.setDailySteps(0, 4200);
        pods.setDailySteps(1, 6100);
        pods.setDailySteps(2, 7300);
    }

    @After
    public void tearDown() {
        if (podsService != null) podsService.destroy();
        pods.uninstall();
    }

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Two seconds of looper time let the main screen's startup work run before the test acts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The pods service running and told to connect to the pods, as the Pods tab does once they are picked. */
    private void connectPods() {
        // Created and started with flags 0 and start id 1, the same way the system would start it.
        podsService = Robolectric.buildService(PodsConnectivityService.class).create().startCommand(0, 1);
        // The service connects on this local broadcast, and the master's MAC is sent as the
        // "bleDevice" extra.
        Intent connect = new Intent("calvinix.lechal.pod.bleconnectToDeviceWithMacID");
        connect.putExtra("bleDevice", pods.masterMac());
        LocalBroadcastManager.getInstance(main).sendBroadcast(connect);
    }

    /** Runs the main looper and the fitness intents the app starts until the condition holds. */
    private void runUntil(BooleanSupplier condition) {
        // A 240-second budget, because a sync spans several service runs.
        long end = System.currentTimeMillis() + 240_000;
        while (!condition.getAsBoolean()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent started;
            // Drains every started service intent on each pass; intents for other services are
            // taken off the queue and not run.
            while ((started = shadowOf(Device.app()).getNextStartedService()) != null) {
                if (SyncFitnessDataService.class.getName().equals(started.getComponent().getClassName())) {
                    handled.add(started.getAction());
                    // Runs the intent service's work on the test thread, then destroys it, as the
                    // system would after handling one intent.
                    Robolectric.buildIntentService(SyncFitnessDataService.class, started).create().handleIntent().destroy();
                }
            }
            // The timeout is checked only after a pump, so each pass still runs queued work before
            // failing.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds the day key as year*10000 + month*100 + day; Calendar.MONTH counts from 0, hence the
     * +1. For example, month 11 and day 7 give year*10000 + 1107. add rolls the month and year
     * back when daysAgo crosses them.
     */
    private static long day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The steps the server holds for a day, read through the app's fitness service; -1 for none. */
    private int serverSteps(int daysAgo) {
        try {
            // Asks the server for daily data up to today's date for the signed-in user, then picks
            // the row whose day key matches.
            List<FitnessData> days = ApiClient.getInstance().fitnessService.getDailyFitnessData(
                    Prefs.getUserId(Device.app()), 104, StringUtils.getTodayFormattedDate()).execute().body();
            for (FitnessData d : days) if (d.getDay() == day(daysAgo)) return d.getSteps();
            // -1 means the server has no row for that day.
            return -1;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private int storedSteps(int daysAgo) {
        // Local rows are looked up by the same day key as a string.
        return new LocalDataStore(Device.app()).getFitnessDataById(String.valueOf(day(daysAgo))).getSteps();
    }

    private boolean hourlyDone() {
        // Hourly sync counts as done once its action has run and the request day index is back at
        // -1.
        return handled.contains("calvinix.lechal.pod.service.action.fitness_data_of_hour")
                && Prefs.getRequestDayIndex(Device.app()) == -1;
    }

    private float fitSteps() {
        float steps = 0;
        for (DataSet set : Fitness.insertedDataSets) {
            // Only step-count delta sets are added, and only the first data point of each is read.
            if (set.getDataType() == DataType.TYPE_STEP_COUNT_DELTA) steps += ((Number) set.getDataPoints().get(0).getValue(Field.FIELD_STEPS)).intValue();
        }
        return steps;
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling lets the tab switch show its fragment before views are read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void podStepsOfThreeDaysReachTheServerGoogleFitAndTheActivityTab() {
        // Google Fit sync is enabled before the main screen starts.
        Prefs.setGoogleFitSyncEnabled(Device.app(), true);
        startMain();
        connectPods();
        // The Google Fit total must equal all three days together, 4200 + 6100 + 7300 = 17600.
        runUntil(() -> serverSteps(0) == 4200 && serverSteps(1) == 6100 && serverSteps(2) == 7300
                && hourlyDone() && fitSteps() == 4200 + 6100 + 7300);

        selectTab(1);
        // Tab 1 shows today's count, 4200.
        assertEquals("4200", ((TextView) main.findViewById(R.id.daily_steps_count)).getText().toString());
    }

    @Test
    public void dailyGoalSetFromTheActivityTabIsShownAgainstTodaysSteps() {
        startMain();
        selectTab(1);
        main.findViewById(R.id.dailyGoals).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The goal editor is built from the intent the Activity tab started, so it gets the same
        // extras.
        EditDailySession goal = Robolectric.buildActivity(EditDailySession.class, opened).setup().get();
        ((EditText) goal.findViewById(R.id.edtSteps)).setText("8000");
        // The calorie field, derived from the typed steps, must be positive once 8000 is entered.
        assertTrue(Integer.parseInt(((TextView) goal.findViewById(R.id.tvCal)).getText().toString()) > 0);
        goal.findViewById(R.id.cwSaveGoals).performClick();
        // Saving closes the editor.
        assertTrue(goal.isFinishing());

        // Pausing and resuming the main screen makes it show the saved goal, which is formatted
        // into the steps-goal string.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.fitness_steps_goal, 8000),
                ((TextView) main.findViewById(R.id.targetSteps)).getText().toString());
    }

    private FitnessSettingsActivity openSettings() {
        startMain();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer item is selected by calling the listener directly, without opening the
        // drawer.
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_fitness));
        Intent opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FitnessSettingsActivity.class, opened).setup().get();
    }

    private void save() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fitnessSettingsFromTheDrawerKeepTheProfileAndTheGoogleFitChoice() {
        FitnessSettingsActivity settings = openSettings();
        settings.findViewById(R.id.llHeight).performClick();
        shadowOf(getMainLooper()).idle();
        // The height and weight dialogs are both added under the tag "position".
        HeightDialogFragment height = (HeightDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("position");
        height.feetInput.setText("5");
        height.inchesInput.setText("9");
        save();
        // Five feet and nine inches are shown as 5' 9".
        assertEquals("5' 9\"", ((TextView) settings.findViewById(R.id.tvHeight)).getText().toString());

        settings.findViewById(R.id.llWeight).performClick();
        shadowOf(getMainLooper()).idle();
        WeightDialogFragment weight = (WeightDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("position");
        weight.weightInput.setText("70");
        save();
        assertEquals("70 Kgs", ((TextView) settings.findViewById(R.id.tvWeight)).getText().toString());

        ((Switch) settings.findViewById(R.id.switch_sync_with_google_fit)).setChecked(true);
        // The switch writes the preference at once, with no separate save.
        assertTrue(Prefs.isGoogleFitSyncEnabled(settings));
    }

    @Test
    public void aHeightWithTooManyInchesIsRefused() {
        FitnessSettingsActivity settings = openSettings();
        settings.findViewById(R.id.llHeight).performClick();
        shadowOf(getMainLooper()).idle();
        HeightDialogFragment height = (HeightDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("position");
        height.feetInput.setText("5");
        // Fourteen inches is above the range and must be refused.
        height.inchesInput.setText("14");
        save();
        assertEquals("Wrong value for inch", ShadowToast.getTextOfLatestToast());
        // The stored inches stay at 0; a missing key also reads as 0 here.
        assertEquals(0, settings.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("heightInches", 0));
    }

    @Test
    public void withoutPodsNothingIsAskedOrSent() {
        startMain();
        // Ninety seconds of looper time give any scheduled sync time to start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        runUntil(() -> true);
        assertTrue(handled.isEmpty());
        assertEquals(-1, serverSteps(0));
    }

    @Test
    public void offlineStepsAreKeptAndSentWhenTheNetworkReturns() {
        // The current network is saved so it can be restored later in the test.
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startMain();
        connectPods();
        // Steps are kept locally and the hourly pass completes while offline, but the server has
        // nothing for today.
        runUntil(() -> storedSteps(0) == 4200 && storedSteps(2) == 7300 && hourlyDone());
        assertEquals(-1, serverSteps(0));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and sending the connectivity broadcast should trigger sending the
        // kept days.
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> serverSteps(0) == 4200 && serverSteps(1) == 6100 && serverSteps(2) == 7300);
    }

    @Test
    public void aDayAlreadySyncedTodayIsNotAskedAgainButTodayIs() {
        startMain();
        connectPods();
        runUntil(() -> serverSteps(2) == 7300 && hourlyDone());
        // Cleared so the count below covers only the second sync.
        handled.clear();

        // Adds 300 steps to today, so today's total becomes 4200 + 300 = 4500.
        pods.walk(300);
        SyncFitnessDataService.startDailyPodSync(main);
        runUntil(() -> serverSteps(0) == 4500);
        // Exactly one day request is expected in the second sync.
        assertEquals(1, handled.stream().filter("calvinix.lechal.pod.service.action.fitness_data_of_day"::equals).count());
    }
}
