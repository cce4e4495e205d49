/*
 * Tests, under Robolectric, the workouts reached from MainActivity's Activity tab: setting up a
 * walk with a step goal, counting steps from the pod pair, pausing, resuming and stopping, naming
 * and saving, and syncing workouts with the server through scheduled jobs. setUp puts pods in
 * range, signs a new user in, builds MainActivity, starts the pods connectivity service and
 * selects tab 1. connectPods pairs the pods through the Pods tab. setUpWalk drives the mode and
 * goal dialogs, then builds SessionService and StartSessionActivity by hand and binds one to the
 * other; startWalk runs both helpers and waits until the pods are streaming. runJobs executes
 * scheduled jobs synchronously, so upload and download results can be checked against the server
 * straight away.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.data.LocalDataStore;
import app.dialog.ModePickerDialogFragment;
import app.format.AppUtils;
import app.format.Prefs;
import app.journey.ui.GoalDialogFragment;
import app.ui.DialogLauncher;

import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.retrofit.response.SessionStatus;
import calvinix.lechal.pod.service.SessionService;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.SaveWorkoutDialogFragment;
import calvinix.lechal.pod.ble.PodsConnectivityService;
import calvinix.lechal.pod.dialoges.PodsFoundDialogFragment;
import io.reactivex.plugins.RxJavaPlugins;
import stubs.pods.PodPair;

/**
 * Workouts from the main screen's Activity tab: starting one, and the saved workouts.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    /**
     * Built fresh in setUp for every test; every helper finds its views and dialogs through it.
     */
    private MainActivity main;
    private PodPair pods;
    private ServiceController<PodsConnectivityService> podsService;
    /**
     * Kept so tearDown can destroy the service; it stays null in tests that never set up a walk.
     */
    private ServiceController<SessionService> sessions;

    @Before
    public void setUp() throws Exception {
        pods = Device.podsInRange();
        Server.get();
        Server.signIn("workout" + System.nanoTime() + "@walk.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so tearDown can destroy the pods service.
        podsService = PodsTest.startService(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling lets the Activity tab finish laying out before tests click its views.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Cancels the job requests a test scheduled, so none are left behind for the next one.
        com.evernote.android.job.JobManager.instance().cancelAll();
        // Only tests that went through setUpWalk created a SessionService to destroy.
        if (sessions != null) sessions.destroy();
        // the workout tracker is app-wide and outlives the test's Application (a saved walk leaves it started)
        app.ui.AppInitializer.INSTANCE.stop();
        pods.uninstall();
        podsService.destroy();
        // Removes any global Rx hooks installed during the test.
        RxJavaPlugins.reset();
    }

    /** Connects the pods from the Pods tab as a user does, then comes back to the Activity tab. */
    private void connectPods() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        PodsTest.idle(100);
        shadowOf(main).clickMenuItem(R.id.action_pods);
        PodsTest.idle(100);
        PodsFoundDialogFragment dialog = PodsFoundDialogFragment.findFragment(main.getSupportFragmentManager());
        // The found-pods dialog fills asynchronously; wait until it lists exactly the one pair.
        PodsTest.until(() -> dialog.devices.size() == 1);
        // Choosing the first row connects that pair, as a tap would; main.podsConnected turns true
        // once the link is up.
        dialog.itemClickListener.onItemClick(null, 0);
        PodsTest.until(() -> main.podsConnected);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        PodsTest.idle(100);
    }

    /** Sets up a walk of 500 steps from the Activity tab and opens its screen with SessionService bound. */
    private StartSessionActivity setUpWalk() {
        // The start-session card opens the mode dialog; walk mode is checked and confirmed, which
        // opens the goal dialog.
        main.findViewById(R.id.cv_start_session).performClick();
        shadowOf(getMainLooper()).idle();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_mode_walk)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        GoalDialogFragment goal = (GoalDialogFragment) main.getSupportFragmentManager().findFragmentByTag(GoalDialogFragment.class.getName());
        // no goal saved yet: Start waits for a value
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Goal type at position 1 with value 500; aWalkOf500StepsIsSetUpFromTheActivityTab reads
        // these back as target type 1 and goal 500.
        goal.goalTypeSpinner.setSelection(1);
        goal.goalValueInput.setText("500");
        press(DialogInterface.BUTTON_POSITIVE);
        // Start launches StartSessionActivity with the walk parceled under SESSION_PAYLOAD.
        Intent opened = shadowOf(main).getNextStartedActivity();
        Session walk = opened.getParcelableExtra(StartSessionActivity.SESSION_PAYLOAD);
        // The service the screen starts and binds, answering the bind as the system would.
        Intent sessionIntent = new Intent(Device.app(), SessionService.class).putExtra(StartSessionActivity.SESSION_PAYLOAD, walk);
        // The service is created and started with that same payload, as a start request would do.
        sessions = Robolectric.buildService(SessionService.class, sessionIntent).create().startCommand(0, 1);
        // Any bindService for SessionService now gets this instance's binder, so the screen and
        // the test's sessions.get() share one service.
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.app(), SessionService.class), sessions.get().onBind(sessionIntent));
        StartSessionActivity workout = Robolectric.buildActivity(StartSessionActivity.class, opened).setup().get();
        shadowOf(getMainLooper()).idle();
        return workout;
    }

    private StartSessionActivity startWalk() {
        // Pods must be connected before the walk starts; without them the start is refused.
        connectPods();
        StartSessionActivity workout = setUpWalk();
        // the screen starts the walk as soon as the service connects
        PodsTest.until(() -> pods.sessionStatus() == 1);
        // the pods send live steps once the view model's link asked for them
        PodsTest.until(() -> pods.received().contains("c02 fe0b01"));
        return workout;
    }

    private String title(StartSessionActivity workout) {
        // The title shows the steps still needed to reach the goal.
        return workout.mTitleTextView.getText().toString();
    }

    @Test
    public void aWalkCountsThePodsSteps() {
        StartSessionActivity workout = startWalk();
        // Steps add up across reports: 120 then 30 give 150.
        pods.walk(120);
        PodsTest.until(() -> sessions.get().getSession().getSteps() == 120);
        pods.walk(30);
        PodsTest.until(() -> sessions.get().getSession().getSteps() == 150);
        // Goal 500 minus 150 walked leaves 350, shown with no space before "steps".
        PodsTest.until(() -> title(workout).equals("350steps left"));
    }

    @Test
    public void aWalkIsPausedResumedStoppedSavedAsMorningWalkAndUploaded() throws Exception {
        StartSessionActivity workout = startWalk();
        pods.walk(100);
        PodsTest.until(() -> sessions.get().getSession().getSteps() == 100);
        // The same ivPause view both pauses and, at the second click, resumes.
        workout.findViewById(R.id.ivPause).performClick();
        PodsTest.until(() -> pods.sessionStatus() == 3);
        pods.walk(50); // while paused: put aside, not counted
        // Steps reported while paused collect in sessionDelta, and the session count stays at 100.
        PodsTest.until(() -> sessions.get().sessionDelta.getSteps() == 50);
        assertEquals(100, sessions.get().getSession().getSteps());
        workout.findViewById(R.id.ivPause).performClick();
        PodsTest.until(() -> pods.sessionStatus() == 4);
        pods.walk(20);
        // After resuming, 20 more give 100 + 20 = 120; the 50 from the pause are still left out.
        PodsTest.until(() -> sessions.get().getSession().getSteps() == 120);

        // the user looks at the screen: it asks for a name
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(workout.getWindow().getDecorView(), "getViewRootImpl")))
                .callWindowFocusChanged(true);
        // Stop is confirmed next; because the window has focus, a naming dialog follows instead of
        // the default name.
        workout.findViewById(R.id.cwStop).performClick();
        shadowOf(getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        PodsTest.until(() -> workout.getSupportFragmentManager().findFragmentByTag("saveSession") != null);
        SaveWorkoutDialogFragment save = (SaveWorkoutDialogFragment) workout.getSupportFragmentManager().findFragmentByTag("saveSession");
        save.sessionTimeInput.setText("Morning walk");
        // Saving under the typed name ends the workout and finishes the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        PodsTest.until(workout::isFinishing);

        Session saved = new LocalDataStore(main).getSessions().get(0);
        assertEquals("Morning walk", saved.getName());
        assertEquals(120, saved.getSteps());
        // SyncWorkoutsToServerJob takes it to the server
        runJobs("workouts_to_server");
        // Reading this user's sessions back from the server confirms the upload carried the name.
        assertEquals("Morning walk", ApiClient.getInstance().fitnessService.getSessions(Prefs.getUserId(main), 114).execute().body().get(0).getName());
    }

    @Test
    public void podsOutOfRangeAreShownOnTheWorkout() {
        StartSessionActivity workout = startWalk();
        pods.setInRange(false);
        // Dropping out of range shows the out-of-range view and sets the session state checked
        // below.
        PodsTest.until(() -> workout.mPodsOutOfRangeView.getVisibility() == android.view.View.VISIBLE);
        assertEquals(8, sessions.get().getSession().getState());
    }

    @Test
    public void reachingTheGoalEndsTheWalkAndSavesItUnderTheTimeOfDay() {
        StartSessionActivity workout = startWalk();
        // Walking exactly the 500-step goal ends the walk without any click.
        pods.walk(500);
        // the screen is not looked at: no name is asked, the time of day names it
        PodsTest.until(workout::isFinishing);
        Session saved = new LocalDataStore(main).getSessions().get(0);
        assertEquals(500, saved.getSteps());
        // With no window focus no name was asked, so the time-of-day greeting names the workout.
        assertEquals(AppUtils.greetingWithTime(), saved.getName());
    }

    @Test
    public void noNetworkKeepsTheWorkoutForTheNextSync() throws Exception {
        // Written straight to the local store, this workout is what the upload job picks up.
        Session walk = new Session();
        walk.setName("Morning walk");
        walk.setTargetType(1);
        walk.setGoalValue(500);
        walk.setSteps(520);
        new LocalDataStore(main).saveSession(walk);
        android.net.ConnectivityManager connectivity = Device.app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the job runs but nothing reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.job.SyncWorkoutsToServerJob.Companion.schedule();
        runJobs("workouts_to_server");
        assertTrue(ApiClient.getInstance().fitnessService.getSessions(Prefs.getUserId(main), 114).execute().body().isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // online, but no server answers on this address: the workout waits for the next run
        System.setProperty("app.server.url", "http://127.0.0.1:9/");
        // Clearing the singleton makes the next getInstance build a client, which here uses the
        // unreachable address set above.
        ApiClient.instance = null;
        // A failed upload asks to be rescheduled, so the workout is kept for a later run.
        assertEquals(com.evernote.android.job.Job.Result.RESCHEDULE, runJobs("workouts_to_server"));
        // Server.get is called again, as in setUp, and a fresh schedule then uploads the 520
        // steps.
        Server.get();
        app.job.SyncWorkoutsToServerJob.Companion.schedule();
        runJobs("workouts_to_server");
        assertEquals(520, ApiClient.getInstance().fitnessService.getSessions(Prefs.getUserId(main), 114).execute().body().get(0).getSteps());
    }

    @Test
    public void theServersWorkoutsComeDownOnce() throws Exception {
        // Saved on the server only, so just the download job can bring it into the local store.
        ApiClient.getInstance().fitnessService.saveSession(Prefs.getUserId(main), 102, "Evening run", "",
                1, 1, 21, 390, 400, 520, 100, 500, "[]").execute();
        app.job.SyncSessionsJob.Companion.schedule();
        runJobs("workouts_from_server");
        assertEquals("Evening run", new LocalDataStore(main).getSessions().get(0).getName());
    }

    /**
     * Runs each request under the tag synchronously through JobProxy.Common and returns the last
     * result; with no request to run, the assert fails and names the tag.
     */
    private static com.evernote.android.job.Job.Result runJobs(String tag) {
        com.evernote.android.job.Job.Result result = null;
        for (com.evernote.android.job.JobRequest request : com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag(tag)) {
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(Device.app(),
                    new com.evernote.android.job.util.JobCat("test"), request.getJobId());
            com.evernote.android.job.JobRequest pending = common.getPendingRequest(true, true);
            // A request that getPendingRequest no longer returns is skipped.
            if (pending != null) result = common.executeJobRequest(pending, null);
        }
        assertTrue("no " + tag + " job scheduled", result != null);
        return result;
    }

    /**
     * Clicks a view on main, checks which activity it started, and builds that activity from the
     * same intent.
     */
    private <T extends android.app.Activity> T open(int view, Class<T> screen) {
        main.findViewById(view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling finishes the click's handling, and any dialog it opens, before the next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aWalkOf500StepsIsSetUpFromTheActivityTab() {
        StartSessionActivity workout = setUpWalk();
        Session walk = sessions.get().getSession();
        // The values chosen in setUpWalk, read back from the bound service's session.
        assertEquals(0, walk.getTargetMode());
        assertEquals(1, walk.getTargetType());
        assertEquals(500f, walk.getGoalValue(), 0f);
        Intent service = shadowOf(Device.app()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(SessionService.class.getName())) service = shadowOf(Device.app()).getNextStartedService();
        assertEquals(500f, ((Session) service.getParcelableExtra(StartSessionActivity.SESSION_PAYLOAD)).getGoalValue(), 0f);

        // no pods connected: starting is refused
        workout.findViewById(R.id.cwStart).performClick();
        shadowOf(getMainLooper()).idle();
        // With no pods connected, the refusal dialog's title argument is checked.
        assertEquals("Pods not connected", workout.getSupportFragmentManager().findFragmentByTag(DialogLauncher.class.getSimpleName()).getArguments().getString("title"));
    }

    @Test
    public void homeQuickActionWorkoutAsksForTheMode() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.fam).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        HomeQuickActionActivity quick = Robolectric.buildActivity(HomeQuickActionActivity.class, opened).setup().get();
        quick.findViewById(R.id.fam_workout).performClick();
        // The quick-action screen's result is handed to main by hand; main then shows the mode
        // picker.
        shadowOf(main).receiveResult(opened, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ModePickerDialogFragment.class.getName()) != null);
    }

    @Test
    public void aSavedWorkoutIsListedOpenedForReviewAndDeleted() throws Exception {
        String userId = Prefs.getUserId(main);
        // a workout that SyncWorkoutsToServerJob uploaded and kept under the server's id
        SessionStatus uploaded = ApiClient.getInstance().fitnessService.saveSession(userId, 102, "Morning walk", "",
                0, 1, 21, 390, 400, 520, 100, 500, "[]").execute().body();
        Session walk = new Session();
        // Kept under the server's id and marked synced, so deleting it locally should remove it
        // from the server too.
        walk.setId(uploaded.getSessionId());
        walk.setSync(true);
        walk.setName("Morning walk");
        walk.setTargetMode(0);
        walk.setTargetType(1);
        walk.setGoalValue(500);
        walk.setSteps(520);
        walk.setDuration(400);
        new LocalDataStore(main).saveSession(walk);

        ViewSessionActivity saved = open(R.id.viewSavedSession, ViewSessionActivity.class);
        RecyclerView list = saved.findViewById(R.id.recycler_view);
        // A measure and layout on a 1080x1920 frame bind the rows, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning walk", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the row opens the workout for review in StartSessionActivity.
        saved.itemListener.onItemClick(list.getChildAt(0), 0);
        Intent review = shadowOf(saved).getNextStartedActivity();
        StartSessionActivity workout = Robolectric.buildActivity(StartSessionActivity.class, review).setup().get();
        assertEquals(5000, workout.mProgressSeekBar.getMax());

        // Renaming through the menu writes the new name to the local store.
        workout.onOptionsItemSelected(new RoboMenuItem(R.id.renameSession));
        shadowOf(getMainLooper()).idle();
        ((com.google.android.material.textfield.TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.input_layout_name))
                .getEditText().setText("Sunday walk");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sunday walk", new LocalDataStore(main).getSessions().get(0).getName());

        workout.onOptionsItemSelected(new RoboMenuItem(R.id.deleteSession));
        shadowOf(getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting finishes the review screen; its result is handed back to the list, which then
        // holds no rows.
        Server.await(workout::isFinishing);
        shadowOf(saved).receiveResult(review, shadowOf(workout).getResultCode(), shadowOf(workout).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
        // The server's copy is gone as well.
        assertTrue(ApiClient.getInstance().fitnessService.getSessions(userId, 114).execute().body().isEmpty());
    }
}
