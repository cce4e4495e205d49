/*
 * Drives one workout screen in four modes chosen by an integer intent extra: reviewing a saved
 * session, previewing or answering a fitness challenge, starting a new session, and monitoring a
 * live one. Saved sessions and challenges are read from parcelable extras and drawn directly,
 * while new and live sessions come from a bound SessionService whose Session object the activity
 * reads and changes in place. Live updates arrive as local broadcasts that the receiver turns into
 * UI refreshes, the save flow, battery icons and exit requests, and a pausable chronometer ticks
 * the clock boxes and the spoken summary. Starting sends a goal alarm packet to the pods over BLE,
 * and saving hands the finished session to the server job, the background sync and the Google Fit
 * path before the activity closes.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ui.AcceptChallengeCallback;
import app.ui.AppInitializer;
import app.ui.DeleteWorkoutDialog;
import app.ui.DialogLauncher;
import app.ui.NotificationReadCallback;
import app.ui.RejectChallengeCallback;
import app.ui.RenameWorkoutDialog;
import app.ui.SessionServiceConnection;
import app.ui.ToolbarActivity;
import app.analytics.FirebaseLogger;
import app.api.ApiClient;
import app.ble.packet.AlarmPacket;
import app.ble.packet.BatteryPacket;
import app.ble.packet.VersionPacket;
import app.data.LocalDataStore;
import app.dialog.SaveWorkoutDialogFragment;
import app.dialog.StopWorkoutDialogFragment;
import app.sync.StringUtils;
import app.job.SyncWorkoutsToServerJob;
import app.here.navigation.PodBleViewModel;
import app.format.AppUtils;
import app.format.Prefs;

import com.calvinix.lechalapp.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.firebase.analytics.FirebaseAnalytics;

import calvinix.lechal.pod.customViews.CircularSeekBar;
import calvinix.lechal.pod.customViews.PausableChronometer;
import calvinix.lechal.pod.dialoges.BatteryStatusDialogFragment;
import calvinix.lechal.pod.model.GoalPreferences;
import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.service.SessionService;
import calvinix.lechal.pod.service.SyncFitnessDataService;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the save, stop, rename and delete dialogs it shows, so their results
 * come back here through onSave, onCanceled, onStopWorkout, onSessionSaved and onDeleteConfirmed
 * rather than through return values.
 */
public class StartSessionActivity extends ToolbarActivity implements SaveWorkoutDialogFragment.SaveWorkoutListener, StopWorkoutDialogFragment.StopWorkoutListener,
        RenameWorkoutDialog.SessionListener, DeleteWorkoutDialog.DeleteWorkoutListener {

    /**
     * Key of the int extra holding one of the SESSION_TYPE_ constants; onCreate reads it with a
     * default of 0, which matches no case in its switch, so an intent built without it binds no
     * session data at all.
     */
    private static final java.lang.String SESSION_TYPE_KEY = "session_type";
    /**
     * Used for an intent that carries a Session to hand to SessionService; the Start button also
     * rewrites sessionType to this value, and updateModeImage picks the alternate image of each
     * mode whenever it is set.
     */
    public static final int SESSION_TYPE_VIEW = 1;
    public static final int SESSION_TYPE_SAVED_SESSION = 2;
    /**
     * Key of an int extra, despite the String constant, carrying the challenge handling action
     * given to newChallengeIntent; handleChallengeIntent treats 2 as the accept-or-start path and
     * any other value as the accept/reject layout.
     */
    public static final String SESSION_TYPE_CHALLENGE = "challengeType";
    public static final int SESSION_TYPE_NEW_CHALLENGE = 3;
    /**
     * Mode for reattaching to a session the service already holds; newMonitorIntent builds it with
     * no payload, so every value shown comes from the bound service.
     */
    public static final int SESSION_TYPE_LIVE_VIEW = 4;
    /**
     * Keys of the parcelable Challenge and Session payloads; SESSION_PAYLOAD is also the key used
     * on the intent that starts SessionService and on the Google Fit sync broadcast.
     */
    public static final String CHALLENGE_TYPE_PAYLOAD = "challenge";
    public static final String SESSION_PAYLOAD = "session";
    /**
     * Progress ring whose max and progress are both held at ten times the goal units, so
     * fractional goals keep one decimal: a 2.5 goal gives max 25, and progress 13 then reads as 13
     * * 100 / 25 = 52%.
     */
    @BindView(R.id.cvStartSession)
    public CircularSeekBar mProgressSeekBar;
    @BindView(R.id.tvStartSessionPercentage)
    public TextView mPercentageTextView;
    /**
     * Container whose content description receives the spoken workout summary built by
     * setAccessibilitySummary, so screen readers get one sentence for the whole progress area.
     */
    @BindView(R.id.tvAccessibilityView)
    public RelativeLayout mAccessibilityView;
    /**
     * Assigned only when the binder connects; it stays null for saved-session screens and for
     * challenges shown without binding, so the receiver, the tick listener, the pause button and
     * the save and cancel callbacks all assume a bound service.
     */
    public SessionService sessionService;
    @BindView(R.id.clStartSessionProgressGroup)
    public RelativeLayout mProgressGroupLayout;
    @BindView(R.id.tvStartSessionTitle)
    public TextView mTitleTextView;
    @BindView(R.id.tvStartSessionSubTitle)
    public TextView mSubtitleTextView;
    @BindView(R.id.cwStart)
    public CardView mStartCardView;
    @BindView(R.id.cwStop)
    public CardView mStopCardView;
    @BindView(R.id.cardAccept)
    public CardView mAcceptCardView;
    @BindView(R.id.cardReject)
    public CardView mRejectCardView;
    @BindView(R.id.llStartSessionChallengeLayout)
    public LinearLayout mChallengeLayout;
    @BindView(R.id.ucbPodsOutOfRange)
    public View mPodsOutOfRangeView;
    /**
     * Clock whose time is set and read in milliseconds through setCurrentTime and getCurrentTime;
     * its formatted text is split on colons by the tick listener to fill the hour, minute and
     * second boxes.
     */
    @BindView(R.id.ucOverShadowStartSession)
    public PausableChronometer mPausableChronometer;
    @BindView(R.id.tvStartSessionHours)
    public TextView mHourTextView;
    @BindView(R.id.tvStartSessionMinutes)
    public TextView mMinuteTextView;
    @BindView(R.id.tvStartSessionSeconds)
    public TextView mSecondsTextView;
    @BindView(R.id.ivPause)
    public ImageView mPauseImageView;
    @BindView(R.id.imgBatteryStatus)
    public ImageView mBatteryStatusImageView;
    @BindView(R.id.sessionMode)
    public ImageView mModeImageView;

    /**
     * One of the SESSION_TYPE_ constants taken from the intent; the Start click rewrites it to
     * SESSION_TYPE_VIEW, which changes what a later service connection does.
     */
    public int sessionType;
    /**
     * Session shown on saved-session and challenge screens, and the one handed to the service when
     * a challenge is started; the live session is read from sessionService instead.
     */
    public Session session;
    public Challenge challenge;
    /**
     * Last known pod battery level; -1 until the stored preference or a battery broadcast supplies
     * one, and passed unchanged to AppUtils.setBatteryIcon and to the battery dialog.
     */
    public int batteryLevel = -1;

    /**
     * Created by syncSessionToFit and auto-managed by this activity; onDestroy stops the auto
     * management and disconnects it.
     */
    public GoogleApiClient googleApiClient;
    /**
     * True between onResume and onPause; together with window focus it decides whether the save
     * dialog can be shown or the finished session is saved without asking.
     */
    public boolean isResumed;
    /**
     * Mode as 0, 1 or 2, labelled Walking, Running and Cycling in updateModeImage and
     * setAccessibilitySummary; it selects the mode image, the session title and the spoken mode
     * word.
     */
    public int targetMode = 0;

    // pointer images indexed by target type: calories, steps, distance
    public int redPointerImages[] = new int[]{2131231047, 2131231051, 2131231049};
    /**
     * The blue set is used by applyBlueTheme for saved sessions and challenges, the red set by
     * applyRedTheme for live ones; both are indexed by the session target type, so valid types are
     * 0 to 2.
     */
    public int bluePointerImages[] = new int[]{2131231046, 2131231050, 2131231048};


    /**
     * Guards against binding the same connection twice and lets onStop unbind only after a bind
     * has connected; it becomes true only in onServiceConnected.
     */
    public boolean isServiceBound = false;
    /**
     * Set isServiceBound to false as soon as SessionService is disconnected
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast holds because SessionService is bound in this process and returns its
            // LocalBinder, from which the service instance is taken directly.
            SessionService.LocalBinder localBinder = (SessionService.LocalBinder) iBinder;
            sessionService = localBinder.getService();

            // A service with no session means nothing is running, so the screen asks to close; the
            // bound flag is still set afterwards so onStop can unbind.
            if (sessionService.getSession() == null) {
                closeActivity();
            }

            isServiceBound = true;

            // the activity is closing when the service has no session
            if (sessionService.getSession() == null) {
                return;
            }


            if (sessionType == SESSION_TYPE_LIVE_VIEW) {
                /**
                 * Displaying the realtime session data
                 */
                targetMode = sessionService.getSession().getTargetMode();
                // The max is the goal times ten to match the tenths scale used for progress; a
                // 5000-step goal gives max 50000.
                mProgressSeekBar.setMax((int) (sessionService.getSession().getGoalValue() * 10.0F));
                // The live broadcasts are registered only here and on the Start click, both after
                // the service is known to hold a session, because most receiver cases read the
                // service session.
                registerSessionReceiver();
                mStopCardView.setVisibility(View.VISIBLE);
                mStartCardView.setVisibility(View.GONE);


                // Shows the level read from preferences in onCreate until a battery broadcast
                // updates it.
                AppUtils.setBatteryIcon(batteryLevel, mBatteryStatusImageView);
                showSessionSummary(sessionService.getSession());
                applyRedTheme();
                updateModeImage();


                // a running session continues from its stored duration, a paused one shows the last session data
                if (sessionService.getSession().getState() != 7 && !sessionService.isPaused()) {
                    // A running session rebuilds its clock as the stored duration plus wall time
                    // since the end time written in onBackPressed; a duration of 600000 ms and an
                    // end time 30000 ms ago restart the clock at 630000 ms.
                    // Without a stored end time the clock is rebuilt from the session start time.
                    long endTime = sessionService.getSession().getEndTime();
                    mPausableChronometer.setCurrentTime(endTime == 0 ? System.currentTimeMillis() - sessionService.getSession().getStartTime() : System.currentTimeMillis() - endTime + sessionService.getSession().getDuration());
                    mPausableChronometer.start();
                    mPauseImageView.setImageResource(R.mipmap.icon_pause);
                    AppInitializer.INSTANCE.start();

                } else {
                    // State 7 or a paused service freezes the clock at the stored duration, and
                    // showElapsedTime gets whole seconds from getCurrentTime divided by 1000.
                    mPausableChronometer.setCurrentTime(sessionService.getSession().getDuration());
                    mPausableChronometer.stop();
                    mPauseImageView.setImageResource(R.mipmap.icon_play);
                    AppInitializer.INSTANCE.pause();
                    showElapsedTime(mPausableChronometer.getCurrentTime() / 1000);

                }

                // show the pod is out of range cardview
                if (sessionService.getSession().getState() == 8) {
                    mPodsOutOfRangeView.setVisibility(View.VISIBLE);
                }

                // The end time is reset to 0 once it has been used to rebuild the clock;
                // onBackPressed sets it again when the screen is left.
                sessionService.getSession().setEndTime(0);


            } else {

                /**
                 * Starting a new session
                 */
                targetMode = sessionService.getSession().getTargetMode();
                // Same tenths scale as the live branch, set before Start so showSessionSummary
                // computes its percentage against the right max.
                mProgressSeekBar.setMax((int) (sessionService.getSession().getGoalValue() * 10.0F));
                AppUtils.setBatteryIcon(batteryLevel, mBatteryStatusImageView);
                // performClick runs the cwStart path of onClick, which checks the pods, sends the
                // alarm packet, resets the session and starts the clock, so a new session begins
                // as soon as the service connects.
                mStartCardView.performClick();

                // Save the session as a default saved goal
                Session session = sessionService.getSession();
                // The goal value is truncated to int here, so a 2.5 goal is stored as 2 in the
                // saved default.
                GoalPreferences goalPreferences = new GoalPreferences(session.getTargetMode(), session.getTargetType(), (int) session.getGoalValue(), session.getMilestoneFreq());
                SharedPreferences sharedPref = StartSessionActivity.this.getSharedPreferences
                        ("lechalPref", Context.MODE_PRIVATE);

                // Stored as one comma-joined string in the order mode, type, value, milestone, for
                // example 1,2,5,1, so any reader must split on commas in that order.
                sharedPref.edit().putString("fitness_workout_goal_preferences", goalPreferences.getGoalMode() + "," + goalPreferences.getGoalType() + "," + goalPreferences.getGoalValue() + "," + goalPreferences.getMilestoneValue()).apply();
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService, which is why onStop clears the flag itself.
            isServiceBound = false;
        }
    };
    /**
     * Every case except range, battery and exit reads sessionService, so the receiver relies on
     * being registered only while the service and its session are present.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "calvinix.lechal.pod.constants.action.pods_out_of_range_action":
                    // show the pod is out of range view
                    mPodsOutOfRangeView.setVisibility(View.VISIBLE);
                    break;
                case "calvinix.lechal.pod.constants.action.pods_with_in_range_action":
                    //Hide the pods out of range view
                    mPodsOutOfRangeView.setVisibility(View.GONE);
                    break;
                case "calvinix.lechal.pod.constants.action.session_completed_action":
                    // When one of target is reached show the target is reached UI
                    long sessionDuration = intent.getLongExtra("session_duration", 0);
                    showElapsedTime(sessionDuration);
                    showSessionSummary(sessionService.getSession());
                    // Completion ends the service session and then either shows the save dialog or
                    // saves at once, depending on whether the screen is visible.
                    onSessionCompleted();

                    break;
                case "calvinix.lechal.pod.constants.action.show_session_data_action":
                    // show the current session data
                    showSessionSummary(sessionService.getSession());
                    break;
                case "calvinix.lechal.pod.constants.action.pods_battery_level_action":
                    // getExtras() is read directly, so the battery broadcast must carry an int
                    // under battery; the new level is kept for the battery dialog too.
                    batteryLevel = intent.getExtras().getInt("battery");
                    AppUtils.setBatteryIcon(batteryLevel, mBatteryStatusImageView);
                    break;
                case "calvinix.lechal.pod.constants.action.exit_session_screen_action":
                    // close the fitness screen and unregister events
                    unregisterAndClose(context);
                    break;
                case "calvinix.lechal.pod.constants.action.sync_with_googlefit_action":
                    // syncs the session data to google fit
                    syncSessionToFit(sessionService.getSession());
                    break;
                // End-of-session is in the intent filter but takes no action here; the
                // completed-session action is what drives saving.
                case "calvinix.lechal.pod.constants.action.end_of_the_session_action":
                default:
                    break;
            }


        }
    };

    /**
     * Builds an intent to reattach to the service's running session; no payload is needed because
     * onServiceConnected reads everything from the service.
     */
    public static Intent newMonitorIntent(Context context) {
        Intent intent = new Intent(context, StartSessionActivity.class);
        intent.putExtra(SESSION_TYPE_KEY, SESSION_TYPE_LIVE_VIEW);
        return intent;
    }

    /**
     * Static helper taking the activity explicitly; it swaps the accept/reject layout for a Start
     * button with the same three visibility changes as the non-accept branch of
     * handleChallengeIntent.
     */
    public static void hideChallengeControls(StartSessionActivity activity) {
        activity.mChallengeLayout.setVisibility(View.GONE);
        activity.mStopCardView.setVisibility(View.GONE);
        activity.mStartCardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        // Binding must follow setContentView because the annotated view fields are looked up in
        // the inflated layout.
        ButterKnife.bind(this);

        // Get the battery level from the Shared preferences
        SharedPreferences sharedPref = this.getSharedPreferences(
                "lechalPref", Context.MODE_PRIVATE);
        // -1 when no level has been stored, which is the same unknown value batteryLevel starts
        // with.
        batteryLevel = sharedPref.getInt("battery_level", -1);


        // A missing type defaults to 0, which matches no case below, leaving sessionType 0 for the
        // rest of the screen.
        sessionType = getIntent().getIntExtra(SESSION_TYPE_KEY, 0);
        // process the intent according to the session type
        switch (sessionType) {
            // saved sessions intent
            case SESSION_TYPE_SAVED_SESSION:
                Intent intent = getIntent();

                if (!intent.hasExtra(SESSION_PAYLOAD)) {
                    finish();
                }
                // Saved sessions are read purely from the intent; no service is bound on this
                // path, so sessionService stays null.
                session = intent.getParcelableExtra(SESSION_PAYLOAD);

                if (session == null) {
                    finish();
                }

                //apply the blue theme
                targetMode = session.getTargetMode();
                // applyBlueTheme reads the session field's target type, so session must be
                // assigned before this call.
                applyBlueTheme();

                // The max is set before updateSessionUi so the percentage it computes uses the
                // tenths scale of this goal.
                mProgressSeekBar.setMax((int) (session.getGoalValue() * 10.0F));
                updateSessionUi(session);
                mBatteryStatusImageView.setVisibility(View.GONE);
                mStopCardView.setVisibility(View.GONE);
                mStartCardView.setVisibility(View.GONE);
                mAcceptCardView.setVisibility(View.GONE);
                mRejectCardView.setVisibility(View.GONE);
                mPauseImageView.setVisibility(View.GONE);


                // The percentage is recomputed from the ring after updateSessionUi set its
                // progress; progress 4000 of max 5000 gives 80, and unlike updateSessionUi this
                // value is not capped at 100.
                int progress = (int) ((mProgressSeekBar.getProgress() * 100.0F) / mProgressSeekBar.getMax());

                String percentage = progress + "%";
                // Passed unchanged as the seconds argument of setAccessibilitySummary.
                long completedSeconds = session.getDuration();

                int targetType = session.getTargetType();
                int state = session.getState();
                String summary = "";
                // State 4 gets a sentence that uses the goal value as the achieved amount of the
                // target metric, state 5 gets the measured-against-goal sentence from
                // buildSummaryText, and any other state leaves the summary empty.
                if (state == 4) {
                    if (targetType == 0) {
                        summary = session.getGoalValue() + " calories burned. " + session.getSteps()
                                + " steps completed and " + AppUtils.formatDistance(this, session.getDistance(), false)
                                + " covered.";
                    } else if (targetType == 2) {
                        summary = AppUtils.formatDistance(this, session.getGoalValue(), false) + " covered. "
                                + session.getSteps() + " completed and " + session.getCalories() + " calories burned.";
                    } else if (targetType == 1) {
                        summary = session.getGoalValue() + " steps completed. " + session.getCalories()
                                + " calories burned and " + AppUtils.formatDistance(this, session.getDistance(), false)
                                + " covered.";
                    }
                } else if (state == 5) {
                    summary = buildSummaryText(session);
                }


                setAccessibilitySummary(percentage, completedSeconds, targetMode, summary);
                break;

            // challenge intent
            case SESSION_TYPE_NEW_CHALLENGE:
                Intent challengeIntent = getIntent();

                if (!challengeIntent.hasExtra(CHALLENGE_TYPE_PAYLOAD)) {
                    finish();
                }
                // This challenge is a local variable that shadows the field; the field is filled
                // only by handleChallengeIntent, which reads the payload again from the intent.
                Challenge challenge = challengeIntent.getExtras().getParcelable(CHALLENGE_TYPE_PAYLOAD);

                if (challenge == null) {
                    finish();
                }

                // Status 2 with a session already running binds the service through
                // SessionServiceConnection, passing the intent along; otherwise the challenge is
                // drawn immediately without any service.
                if (challenge.getStatus() == 2 && StringUtils.isWorkoutRunning(this)) {
                    Intent sessionServiceIntent = new Intent(this, SessionService.class);
                    bindService(sessionServiceIntent, new SessionServiceConnection(this, challengeIntent), BIND_AUTO_CREATE);
                } else {
                    handleChallengeIntent(challengeIntent);
                }


                break;
            case SESSION_TYPE_LIVE_VIEW:
            case SESSION_TYPE_VIEW:
                Intent runningSessionIntent = getIntent();
                // Only SESSION_TYPE_VIEW hands a new Session to the service; the live view assumes
                // the service already holds one.
                if (sessionType == SESSION_TYPE_VIEW) {
                    Session session = runningSessionIntent.getParcelableExtra(SESSION_PAYLOAD);

                    Intent serviceIntent = new Intent(this, SessionService.class);
                    serviceIntent.putExtra(SESSION_PAYLOAD, session);

                    // Starting the service, not just binding it, keeps it running after the bind
                    // is released in onStop.
                    startService(serviceIntent);
                }

                // Both types bind through the shared serviceConnection; the live UI is set up in
                // onServiceConnected once the binder arrives.
                bindSessionService();


                break;


        }


        // At this point targetMode is set only for saved sessions and for challenges drawn
        // directly; the service paths set the mode image again after connecting.
        updateModeImage();
        if (sessionType == SESSION_TYPE_SAVED_SESSION) {
            setTitleText(session.getName());

        } else if (sessionType == SESSION_TYPE_VIEW) {

            switch (targetMode) {
                case 0:
                    setTitleRes(R.string.walking_session);
                    break;
                case 1:
                    setTitleRes(R.string.running_session);
                    break;
                case 2:
                    setTitleRes(R.string.cycling_session);
                    break;
            }

        } else if (sessionType == SESSION_TYPE_NEW_CHALLENGE) {
            // Reads the field set by handleChallengeIntent, so the title stays unset when the
            // challenge path bound the service instead.
            if (challenge != null) {
                setTitleText(String.format(java.util.Locale.ENGLISH, "%s's challenge", challenge.getChallengedBy()));
            }
        }

        /**
         * Setting onChronometerTickListener to the chronometer
         * After each tick it displays the session data on the screen
         */
        Chronometer.OnChronometerTickListener listener = chronometer -> {
            // Each tick recomputes the percentage from the ring, because broadcasts may have moved
            // the progress since the last tick.
            int progress = (int) ((mProgressSeekBar.getProgress() * 100.0F) / mProgressSeekBar.getMax());
            String percentage = progress + "%";
            // Chronometer text has two colon-separated parts under an hour and three beyond, so
            // two parts fill minutes and seconds only, leaving the hour box as it was, and three
            // fill all boxes.
            String[] time = mPausableChronometer.getText().toString().split(":");
            if (time.length == 2) {
                mMinuteTextView.setText(time[0]);
                mSecondsTextView.setText(time[1]);
            } else {
                mHourTextView.setText(time[0]);
                mMinuteTextView.setText(time[1]);
                mSecondsTextView.setText(time[2]);
            }

            // Completed seconds are counted by wall clock from the session start time, not from
            // the chronometer, and fed to the spoken summary.
            long completedSeconds = (System.currentTimeMillis() - sessionService.getSession().getStartTime()) / 1000;
            String summary = buildSummaryText(sessionService.getSession());
            setAccessibilitySummary(percentage, completedSeconds, targetMode, summary);

        };

        mPausableChronometer.setOnChronometerTickListener(listener);

        // the progress bar consumes all touches so the user cannot move it
        mProgressSeekBar.setOnTouchListener((view, event) -> true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        // Only saved sessions get the rename, challenge and delete items; other modes return true
        // with an empty menu.
        if (sessionType == SESSION_TYPE_SAVED_SESSION) {
            menuInflater.inflate(R.menu.view_saved_session_popup, menu);
        }

        return true;
    }

    /**
     * Hides any progress dialog started by showProgress before finishing, so the network callbacks
     * that close the screen do not leave it on screen.
     */
    public void closeActivity() {
        hideProgress();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager ignores a receiver it does not hold, so this is harmless when
        // unregisterAndClose already removed it or it was never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (googleApiClient != null) {
            // Auto management ties the client to this activity, so it is stopped before the client
            // is disconnected.
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.renameSession: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                RenameWorkoutDialog renameWorkoutDialog = new RenameWorkoutDialog();
                Bundle bundle = new Bundle();
                // Rename works on the saved-session field passed under the session key; the
                // renamed result returns through onSessionSaved.
                bundle.putParcelable("session", session);
                renameWorkoutDialog.setArguments(bundle);
                renameWorkoutDialog.show(fragmentManager, "renameSession");
                break;
            }
            case R.id.sendChallenging:
                // Challenge sending and deletion need a network; without one the item does
                // nothing.
                if (app.route.util.AppUtils.isNetworkConnected((Activity) this)) {

                    Intent intent = AddFriendsToChallengeActivity.createIntent(this, session);
                    startActivity(intent);
                }
                break;
            case R.id.deleteSession:
                if (app.route.util.AppUtils.isNetworkConnected((Activity) this)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    new DeleteWorkoutDialog().show(fragmentManager, "delete");
                }

                break;
            case android.R.id.home:
                // Home goes through onBackPressed so the duration and end time bookkeeping there
                // runs for toolbar navigation too.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so a completion arriving while the screen is hidden saves automatically
        // instead of showing a dialog.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume; onSessionCompleted also requires window focus before it shows the save
        // dialog.
        isResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the shared serviceConnection is unbound here; the flag is cleared so
        // bindSessionService can bind again later.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Before leaving, the elapsed time is written back into the service session with an end
        // time stamp, which onServiceConnected uses to rebuild the clock when the live view is
        // reopened.
        super.onBackPressed();
        if (sessionService != null && sessionService.getSession() != null) {
            // A paused session stores the chronometer's frozen time; otherwise the running time is
            // taken from the chronometer base.
            if (sessionService.getSession().getState() == 7 || sessionService.isPaused()) {
                sessionService.getSession().setDuration(mPausableChronometer.getCurrentTime());
                sessionService.getSession().setEndTime(System.currentTimeMillis());
            } else if (sessionService.getSession().getState() == 6 || !sessionService.isPaused()) {
                // elapsedRealtime minus the base is how long the chronometer has been running in
                // milliseconds; a base set 90000 ms ago stores a duration of 90000.
                sessionService.getSession().setDuration(SystemClock.elapsedRealtime() - mPausableChronometer.getBase());
                sessionService.getSession().setEndTime(System.currentTimeMillis());
            }
        }
    }

    public final void bindSessionService() {
        // The guard keeps repeated calls, such as from the challenge Start path, from binding the
        // same connection twice.
        if (!isServiceBound) {
            Intent sessionServiceIntent = new Intent(this, SessionService.class);
            bindService(sessionServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        }
    }

    public final void registerSessionReceiver() {
        // The filter lists the actions the receiver expects; all are sent through the local
        // manager, so only senders in this app reach it.
        IntentFilter intentFilter = new IntentFilter("calvinix.lechal.pod.constants.action.pods_out_of_range_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.pods_with_in_range_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.end_of_the_session_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.session_completed_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.show_session_data_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.pods_battery_level_action");
        intentFilter.addAction("calvinix.lechal.pod.constants.action.exit_session_screen_action");

        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }

    public final void applyBlueTheme() {
        // The index comes from the session field's target type, so saved and challenge sessions
        // must carry a type of 0 to 2.
        mProgressSeekBar.setPointerImage(bluePointerImages[session.getTargetType()]);
        mProgressSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.blue));
        mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.blue));

        mHourTextView.setBackgroundResource(R.drawable.border_blue);
        mMinuteTextView.setBackgroundResource(R.drawable.border_blue);
        mSecondsTextView.setBackgroundResource(R.drawable.border_blue);
    }

    public final void applyRedTheme() {
        // Reads the service session, so it is called only after the service has connected or Start
        // has run.
        mProgressSeekBar.setPointerImage(redPointerImages[sessionService.getSession().getTargetType()]);
        mProgressSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.colorPrimaryAlert));
        mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryAlert));

        mHourTextView.setBackgroundResource(R.drawable.boarder_red);
        mMinuteTextView.setBackgroundResource(R.drawable.boarder_red);
        mSecondsTextView.setBackgroundResource(R.drawable.boarder_red);
    }

    /**
     * The content description changes with the image so screen readers announce the mode; a
     * targetMode outside 0 to 2 leaves both unchanged.
     */
    public final void updateModeImage() {
        switch (targetMode) {
            case 0:
                mModeImageView.setContentDescription("Walking mode");
                // Each mode has two images, and sessionType picks between them, so a screen
                // switched to SESSION_TYPE_VIEW by Start shows the other image.
                mModeImageView.setImageResource(sessionType == SESSION_TYPE_VIEW ? 2131231061 : 2131231060);
                break;
            case 1:
                mModeImageView.setContentDescription("Running mode");
                mModeImageView.setImageResource(sessionType == SESSION_TYPE_VIEW ? 2131231058 : 2131231057);
                break;
            case 2:
                mModeImageView.setContentDescription("cycling mode");
                mModeImageView.setImageResource(sessionType == SESSION_TYPE_VIEW ? 2131231055 : 2131231054);
                break;
        }
    }

    /**
     * This function gets called once the session is completed
     */
    public final void onSessionCompleted() {
        Log.i("Session", "Updating completed Session UI");

        // The service ends the session before the clock stops, so its state is final before the
        // save dialog or the automatic save reads it.
        sessionService.endSession();

        mPausableChronometer.stop();

        // Window focus and the resumed flag together mean the user can see the screen; otherwise
        // the session is saved without asking, named by AppUtils.greetingWithTime.
        boolean uiVisible = hasWindowFocus() && isResumed;

        if (uiVisible) {
            Log.i("Session", "Showing save dialog");
            hideProgress();
            FragmentManager fragmentManager = getSupportFragmentManager();
            SaveWorkoutDialogFragment saveWorkoutDialogFragment = new SaveWorkoutDialogFragment();
            saveWorkoutDialogFragment.show(fragmentManager, "saveSession");
        } else {

            Log.i("Session", "Window has no focus. saving automatic");
            String text = AppUtils.greetingWithTime();
            onSave(text);
        }


    }

    @Override
    public void onSave(String name) {

        // Progress is in tenths, so integer division by ten gives whole goal units; progress 4537
        // passes 453.
        sessionService.finishSession(name, mProgressSeekBar.getProgress() / 10);
        // The server upload of the finished session is scheduled as a job.
        SyncWorkoutsToServerJob.Companion.schedule();

        // Google Fit sync is requested by a local broadcast carrying the service session rather
        // than by calling syncSessionToFit directly.
        Intent intentSync = new Intent("syncSessionToGoogleFit");
        intentSync.putExtra(StartSessionActivity.SESSION_PAYLOAD, sessionService.getSession());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentSync);

        // The offline fitness data sync runs only while a network is connected.
        if (app.route.util.AppUtils.isNetworkConnected(this)) {
            SyncFitnessDataService.startOfflineDataSync(this);
        }

        // RESULT_OK lets the caller refresh; the service is stopped before the screen closes,
        // since the session is finished.
        setResult(RESULT_OK);
        sessionService.stopSelf();
        unregisterAndClose(this);
    }

    public final void syncSessionToFit(Session session) {

        // Nothing is built or connected unless the user has turned on Google Fit sync in Prefs.
        if (!Prefs.isGoogleFitSyncEnabled(this)) {
            return;
        }

        // If the clients not connected, begin connection with a callback to sync data after.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // A connected client syncs at once; a client still connecting is left alone, and its
            // own onConnected syncs the session it captured when built.
            StringUtils.syncToGoogleFit(this, googleApiClient, session);
        } else if (googleApiClient == null || !googleApiClient.isConnecting()) {
            // Otherwise, if its not connecting then create the client to connect.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addApi(Fitness.HISTORY_API)
                    .addApi(Fitness.SESSIONS_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle data) {
                            Log.i("GoogleFit", "Connected!!!");
                            // Now you can make calls to the Fitness APIs.
                            StringUtils.syncToGoogleFit(StartSessionActivity.this, googleApiClient, session);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                Log.i("GoogleFit", "Connection lost.  Cause: Network Lost.");
                            } else if (cause
                                    == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                Log.i(
                                        "GoogleFit", "Connection lost.  Reason: Service Disconnected");
                            }
                        }
                    });

            // The previous client is released from auto management before a new one is built,
            // since an activity can auto-manage only one client under the default id.
            if (googleApiClient != null) {
                googleApiClient.stopAutoManage(this);
            }
            // enableAutoManage connects the client with this activity's lifecycle, which leads to
            // onConnected and the sync; connection failures are only logged.
            googleApiClient =
                    builder
                            .enableAutoManage(
                                    this,
                                    connectionResult -> {
                                        Log.i(
                                                "GoogleFit",
                                                "Google Play services connection failed. Cause: "
                                                        + connectionResult.toString());
                                    })
                            .build();
        }
    }

    /**
     * Cancelling logs an analytics event with the service session, ends the workout in
     * AppInitializer and stops the service before closing, so nothing is saved or synced.
     */
    @Override
    public void onCanceled() {

        FirebaseLogger firebaseLogger = new FirebaseLogger(this);
        Session session = sessionService.getSession();
        firebaseLogger.logWorkout("fitness_cancelled_workout", session);

        AppInitializer.INSTANCE.stop();
        sessionService.stopSelf();
        unregisterAndClose(this);
    }

    /**
     * Confirming stop halts the clock and asks the service to stop tracking and finish the
     * workout; the screen is not closed here.
     */
    @Override
    public void onStopWorkout() {
        mPausableChronometer.stop();
        sessionService.stopTracking();
        sessionService.finishWorkout();
    }

    /**
     * Rename result: the renamed session is stored locally and shown as the title, and RESULT_OK
     * tells the caller that its data changed.
     */
    @Override
    public void onSessionSaved(Session session) {

        Log.i(StartSessionActivity.class.getName(), "on save" + session.getId());
        LocalDataStore localDataStore = new LocalDataStore(StartSessionActivity.this);
        localDataStore.saveSession(session);
        setTitleText(session.getName());
        setResult(RESULT_OK);
    }

    /**
     * Unregisters the receiver from the given context and closes the activity
     */
    public final void unregisterAndClose(Context context) {
        // LocalBroadcastManager is shared across the application, so the receiver's context and
        // this activity reach the same manager.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
        closeActivity();
    }

    /**
     * Updates the UI based on the state of the session
     */
    public final void updateSessionUi(Session session) {

        // Title and subtitle text depend on the state and the target type together; progress uses
        // the same tenths scale as the ring's max.
        int targetType = session.getTargetType();

        switch (session.getState()) {
            case 1:

                // State 1 fills the ring to the goal, so a challenge preview shows the full
                // target.
                mProgressSeekBar.setProgress((int) (session.getGoalValue() * 10.0F));
                switch (targetType) {

                    case 0:
                        mTitleTextView.setText("Goal: " + session.getGoalValue() + "cal");
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                AppUtils.formatDistance(this, session.getDistance(), false));
                        break;
                    case 2:
                        mTitleTextView.setText("Goal: " + AppUtils.formatDistance(this, session.getGoalValue(), false));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                getString(R.string.cal_text, Math.round(session.getCalories())));
                        break;
                    case 1:
                        mTitleTextView.setText("Goal: " + (int) session.getGoalValue() + "steps");
                        mSubtitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())) +
                                " | " + AppUtils.formatDistance(this, session.getDistance(), false));
                }

                break;

            case 2:
                // State 2 shows measured progress against the goal; 3200 steps gives progress
                // 32000 against a max of ten times the goal.
                switch (targetType) {
                    case 0:
                        mTitleTextView.setText("Goal: " + session.getGoalValue() + "cal");
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                AppUtils.formatDistance(this, session.getDistance(), false));
                        mProgressSeekBar.setProgress((int) (session.getCalories() * 10.0F));
                        break;
                    case 2:
                        mTitleTextView.setText("Goal: " + AppUtils.formatDistance(this, session.getGoalValue(), false));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                getString(R.string.cal_text, Math.round(session.getCalories())));
                        mProgressSeekBar.setProgress(session.getDistance() * 10);
                        break;

                    case 1:
                        mTitleTextView.setText("Goal: " + (int) session.getGoalValue() + "steps");
                        mSubtitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())) +
                                " | " + AppUtils.formatDistance(this, session.getDistance(), false));
                        mProgressSeekBar.setProgress(session.getSteps() * 10);
                }
                break;

            case 4:

                // State 4 draws a full ring and titles it with the achieved amount, without the
                // Goal prefix.
                mProgressSeekBar.setProgress((int) (session.getGoalValue() * 10.0F));
                switch (targetType) {
                    case 0:
                        mTitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                AppUtils.formatDistance(this, session.getDistance(), false));
                        break;
                    case 2:
                        mTitleTextView.setText(AppUtils.formatDistance(this, session.getGoalValue(), false));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                getString(R.string.cal_text, Math.round(session.getCalories())));
                        break;
                    case 1:
                        mTitleTextView.setText((int) session.getGoalValue() + "steps");
                        mSubtitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())) +
                                " | " + AppUtils.formatDistance(this, session.getDistance(), false));
                }


                break;


            case 5:
                // State 5 titles with the measured amount out of the goal and sets progress from
                // the measured metric of the target type.
                switch (targetType) {
                    case 0:
                        mTitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())) + " out of " +
                                getString(R.string.cal_text, Math.round(session.getGoalValue())));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                AppUtils.formatDistance(this, session.getDistance(), false));
                        mProgressSeekBar.setProgress((int) (session.getCalories() * 10.0F));
                        break;
                    case 2:
                        mTitleTextView.setText(AppUtils.formatDistance(this, session.getDistance(), false) + " out of " +
                                AppUtils.formatDistance(this, session.getGoalValue(), false));
                        mSubtitleTextView.setText(session.getSteps() + "steps | " +
                                getString(R.string.cal_text, Math.round(session.getCalories())));
                        mProgressSeekBar.setProgress(session.getDistance() * 10);
                        break;

                    case 1:
                        mTitleTextView.setText(session.getSteps() + "steps" + " out of " +
                                (int) session.getGoalValue() + "steps");
                        mSubtitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())) +
                                " | " + AppUtils.formatDistance(this, session.getDistance(), false));
                        mProgressSeekBar.setProgress(session.getSteps() * 10);


                }

                break;
        }

        // Challenge screens put the goal in the percentage view; other screens show a percentage
        // capped at 100, so progress 6000 of max 5000 computes 120 and shows 100%.
        if (sessionType == SESSION_TYPE_NEW_CHALLENGE) {


            switch (targetType) {


                case 0:

                    // The newline separates the number from its unit so buildGoalSpannable can
                    // shrink the unit; the distance form has no newline and stays one size.
                    setGoalText(buildGoalSpannable((int) session.getGoalValue() + "\ncalories"));
                    break;
                case 1:

                    setGoalText(buildGoalSpannable((int) session.getGoalValue() + "\nsteps"));
                    break;
                case 2:

                    setGoalText(buildGoalSpannable(AppUtils.formatDistance(this, session.getGoalValue(), false)));
                    break;
            }
        } else {
            int progress = (int) ((mProgressSeekBar.getProgress() * 100.0F) / mProgressSeekBar.getMax());
            progress = progress > 100 ? 100 : progress;
            String percentage = progress + "%";
            setProgressText(percentage);
        }
        // Shows the session duration as seconds in the hour, minute and second boxes.
        showElapsedTime(session.getDuration());

    }

    /**
     * Builds a preview Session from the challenge fields, draws it, chooses the buttons from the
     * challenge handling action, and marks the notification as read.
     */
    public final void handleChallengeIntent(Intent intent) {
        if (intent.hasExtra(CHALLENGE_TYPE_PAYLOAD)) {

            challenge = intent.getExtras().getParcelable(CHALLENGE_TYPE_PAYLOAD);
            // The field is filled from the extras and targetMode follows the challenge's mode.
            targetMode = challenge != null ? challenge.getTargetMode() : 0;

            // A fresh Session copies the challenge's targets and progress so the shared
            // updateSessionUi can draw it; its state is the challenge status.
            session = new Session();
            session.setTargetMode(targetMode);
            session.setChallengeID(challenge.getChallengeId());
            session.setTargetType(challenge.getTargetType());
            session.setState(challenge.getStatus());
            session.setCalories(challenge.getCalories());
            session.setSteps(challenge.getSteps());
            session.setDistance(challenge.getDistance());
            session.setGoalValue(challenge.getTargetValue());
            session.setDuration(challenge.getTime());
            mProgressSeekBar.setMax((int) (session.getGoalValue() * 10.0F));

            AppUtils.setBatteryIcon(batteryLevel, mBatteryStatusImageView);

            updateSessionUi(session);
            // Overwrites the clock that updateSessionUi just set from the session duration with
            // the challenge time.
            showElapsedTime(challenge.getTime());


            // Only intents carrying a handling action change the buttons, theme and notification
            // state; others keep the layout as inflated.
            if (intent.hasExtra(SESSION_TYPE_CHALLENGE)) {

                String notificationId = intent.getStringExtra("challenge_notification_id");

                // Action 2 with a network accepts at once when the notification flag is set, else
                // shows Start; any other action, or no network, sets state 1 and shows the
                // accept/reject layout.
                if (intent.getIntExtra(SESSION_TYPE_CHALLENGE, 0) == 2 && app.route.util.AppUtils.isNetworkConnected((Activity) this)) {

                    // Start the challenge or accept the challenge based on the intent extra
                    if (intent.hasExtra("notification challenge action") && intent.getBooleanExtra("notification challenge action", false)) {
                        mAcceptCardView.performClick();

                    } else {
                        mChallengeLayout.setVisibility(View.GONE);
                        mStopCardView.setVisibility(View.GONE);
                        mStartCardView.setVisibility(View.VISIBLE);
                    }


                } else {
                    // Setting state 1 after updateSessionUi has run affects only later redraws and
                    // the session a Start click hands to the service.
                    session.setState(1);
                    mChallengeLayout.setVisibility(View.VISIBLE);
                    mStartCardView.setVisibility(View.GONE);
                    mStopCardView.setVisibility(View.GONE);
                }


                mPauseImageView.setVisibility(View.GONE);

                // applyBlueTheme needs the session field assigned above in this method.
                applyBlueTheme();


                // Mark  the notification as read
                String token = Prefs.getUserId(this);
                // The user id is passed as the token along with the notification id;
                // NotificationReadCallback handles the reply, and a local broadcast announces the
                // read.
                ApiClient.getInstance().fitnessService.markChallengeNotificationsAsRead(token, 117, notificationId).enqueue(new NotificationReadCallback(this));
                Intent broadCastIntent = new Intent("calvinix.lechal.pod.action_new_notification_read");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
            }

            // The spoken text prefixes whatever the percentage view shows, which on challenge
            // screens is the goal text set by setGoalText.
            String percentage = "Challenge goal " + mPercentageTextView.getText().toString();
            setAccessibilitySummary(percentage, challenge.getTime(), targetMode, "");

        }
    }

    /**
     * Shrinks the text after the first line break
     */
    public final SpannableString buildGoalSpannable(String goal) {

        // indexOf returns -1 when there is no newline, making startIndex 0 and skipping the span;
        // for 5000, newline, steps, startIndex is 5 and the unit shrinks to 40% size.
        int startIndex = goal.indexOf("\n") + 1;
        SpannableString title = new SpannableString(goal);
        if (startIndex > 0) {
            title.setSpan(new RelativeSizeSpan(0.4f), startIndex, goal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return title;
    }

    public final void setProgressText(String progress) {

        mPercentageTextView.setText(progress);

        // The content description gives screen readers the progress label before the value.
        mPercentageTextView.setContentDescription(getString(R.string.progress_text) + " " + progress);
    }

    public final void setGoalText(SpannableString spannableString) {

        mPercentageTextView.setText(spannableString);

        // Concatenating the SpannableString uses its plain text, so the description reads the goal
        // without the size span.
        mPercentageTextView.setContentDescription(getString(R.string.progress_text) + " goal " + spannableString);

    }

    /**
     * Shows the current Session Data On the UI
     */
    public final void showSessionSummary(Session session) {


        String title = getString(R.string.empty_string);
        String subtitle = "";
        float progress = 0;
        // For each target type the remaining amount is clamped at zero, and once the goal is met
        // progress is pinned to the goal; goal 500 cal with 520 burned gives 0 cal left and
        // progress 5000.
        switch (session.getTargetType()) {
            case 0:
                float goal = (session.getGoalValue() - session.getCalories()) > 0
                        ? (session.getGoalValue() - session.getCalories()) : 0;
                progress = goal == 0 ? session.getGoalValue() : session.getCalories();
                title = getString(R.string.cal_left, Math.round(goal));
                subtitle = session.getSteps() + "steps | " +
                        AppUtils.formatDistance(this, session.getDistance(), false);
                break;
            case 2:
                float goal1 = (session.getGoalValue() - session.getDistance()) > 0
                        ? (session.getGoalValue() - session.getDistance()) : 0;
                progress = goal1 == 0 ? session.getGoalValue() : session.getDistance();
                title = AppUtils.formatDistance(this, goal1, false) + " left";
                subtitle = session.getSteps() + "steps | " +
                        getString(R.string.cal_text, Math.round(session.getCalories()));
                break;
            case 1:
                float goal2 = (session.getGoalValue() - session.getSteps()) > 0 ?
                        (session.getGoalValue() - session.getSteps()) : 0;
                progress = goal2 == 0 ? session.getGoalValue() : session.getSteps();
                title = (int) goal2 + "steps" + " left";
                subtitle = getString(R.string.cal_text, Math.round(session.getCalories())) +
                        " | " + AppUtils.formatDistance(this, session.getDistance(), false);
                break;
        }

        mTitleTextView.setText(title);
        mSubtitleTextView.setText(subtitle);
        mProgressSeekBar.setProgress((int) (progress * 10.0F));
        // The percentage is read back from the ring after setting progress, so it reflects the
        // clamp above; 250 of 500 cal gives 2500 of 5000, which is 50%.
        int Percentage = (int) (mProgressSeekBar.getProgress() * 100.0F / mProgressSeekBar.getMax());
        String percentage = Percentage + "%";
        setProgressText(percentage);

        // Completed seconds come from wall time since the session start time, matching the tick
        // listener.
        long completedSeconds = (System.currentTimeMillis() - session.getStartTime()) / 1000;

        String summary = buildSummaryText(session);

        setAccessibilitySummary(percentage + " completed", completedSeconds, targetMode, summary);
    }

    public final String buildSummaryText(Session session) {
        String summary = "";
        // This local targetMode holds the target type and shadows the field; it picks the sentence
        // for calories, steps or distance.
        int targetMode = session.getTargetType();
        String distance = AppUtils.formatDistance(this, session.getDistance(), false);

        switch (targetMode) {
            case 0:
                summary = "Burned " + session.getCalories() + " calories out of "
                        + session.getGoalValue() + "calories. " + session.getSteps() +
                        " steps completed and " + distance + " covered.";
                break;
            case 2:
                summary = "Covered " + distance + " out of " + AppUtils.formatDistance(this, session.getGoalValue(), false) + ". " + session.getSteps() +
                        " completed and " + session.getCalories() + " calories burned.";
                break;
            case 1:
                summary = "Completed " + session.getSteps() + " steps out of " + session.getGoalValue() +
                        " steps. " + session.getCalories() + " calories burned and " + distance + " covered.";
                break;

        }

        return summary;
    }

    public final void setAccessibilitySummary(String percentage, long seconds, int targetMode, String summary) {
        // A mode outside 0 to 2 leaves the mode word empty; the sentence reads percentage,
        // duration, mode, then the summary.
        String duration = AppUtils.formatDuration(seconds);
        String mode = "";
        switch (targetMode) {
            case 0:
                mode = "Walking";
                break;
            case 1:
                mode = "Running";
                break;
            case 2:
                mode = "Cycling";
                break;
        }

        String overAllSummary = percentage + " in " + duration + ". Workout mode is " + mode + ". " + summary;

        mAccessibilityView.setContentDescription(overAllSummary);
    }

    public static Intent newSessionViewIntent(Context context, Session session) {
        // Intent for a session to hand to SessionService; onCreate starts the service with it and
        // binds.
        Intent intent = new Intent(context, StartSessionActivity.class);
        intent.putExtra(SESSION_PAYLOAD, session);
        intent.putExtra(SESSION_TYPE_KEY, SESSION_TYPE_VIEW);
        return intent;
    }

    public static Intent newSavedSessionIntent(Context context, Session session) {
        // Intent for read-only review of a stored session; no service is bound for it.
        Intent intent = new Intent(context, StartSessionActivity.class);
        intent.putExtra(SESSION_PAYLOAD, session);
        intent.putExtra(SESSION_TYPE_KEY, SESSION_TYPE_SAVED_SESSION);
        return intent;
    }

    public static Intent newChallengeIntent(Context context, int challengeHandlingAction, Challenge challenge) {
        // Intent for a challenge screen; challengeHandlingAction is read by handleChallengeIntent,
        // where 2 means accept or start.
        Intent intent = new Intent(context, StartSessionActivity.class);
        intent.putExtra(CHALLENGE_TYPE_PAYLOAD, challenge);
        intent.putExtra(SESSION_TYPE_CHALLENGE, challengeHandlingAction);
        intent.putExtra(SESSION_TYPE_KEY, SESSION_TYPE_NEW_CHALLENGE);
        return intent;
    }

    /**
     * The bundle must already carry the type key and the payload extras that onCreate expects.
     */
    public static Intent newIntentFromBundle(Context context, Bundle bundle) {

        Intent intent = new Intent(context, StartSessionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public final void showElapsedTime(long seconds) {
        // 3725 seconds gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 5 seconds, shown as
        // 01, 02, 05; hours are not capped, so 100 hours prints 100.
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int sec = (int) (seconds % 3600) % 60;

        mHourTextView.setText(String.format(java.util.Locale.ENGLISH, "%02d", hours));
        mMinuteTextView.setText(String.format(java.util.Locale.ENGLISH, "%02d", minutes));
        mSecondsTextView.setText(String.format(java.util.Locale.ENGLISH, "%02d", sec));

    }

    /**
     * One handler for start, stop, accept, reject, battery and pause taps, dispatched on the view
     * id.
     */
    @OnClick({R.id.cardAccept, R.id.cardReject, R.id.cwStart, R.id.cwStop,
            R.id.imgBatteryStatus, R.id.ivPause})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cwStart:
                // Start first requires connected pods, because it sends the goal alarm to them.
                if (!AppUtils.isPodsConnected((Context) this)) {
                    DialogLauncher.Companion.show(getSupportFragmentManager(), "Pods not connected",
                            "Please connect to pods and try again.", -1);

                } else {

                    // A session reported running while this screen has no bound service is refused
                    // with a dialog instead of starting a second one.
                    if (StringUtils.isWorkoutRunning(this) && sessionService == null) {
                        DialogLauncher.Companion.show(getSupportFragmentManager(), "Workout",
                                "To start a new challenge, please stop any active workout.", -1);
                        return;
                    }

                    // Challenge start hands the preview session to the service and binds;
                    // onServiceConnected then sees SESSION_TYPE_VIEW, takes its new-session branch
                    // and clicks Start again, which now takes the else path below.
                    if (sessionType == SESSION_TYPE_NEW_CHALLENGE) {

                        sessionType = SESSION_TYPE_VIEW;
                        Intent serviceIntent = new Intent(this, SessionService.class);
                        serviceIntent.putExtra(SESSION_PAYLOAD, this.session);

                        startService(serviceIntent);
                        bindSessionService();
                        return;

                    } else {

                        //Log a firebase event
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        // The analytics event records the goal as int, plus mode and type of the
                        // started session.
                        Session startedSession = sessionService.getSession();
                        Bundle bundle = new Bundle();
                        bundle.putInt("workout_goal", (int) startedSession.getGoalValue());
                        bundle.putInt("workout_target_mode", startedSession.getTargetMode());
                        bundle.putInt("workout_target_type", startedSession.getTargetType());
                        firebaseAnalytics.logEvent("fitness_start_workout", bundle);

                        registerSessionReceiver();

                        // From here the screen behaves as SESSION_TYPE_VIEW, including the
                        // alternate mode image in updateModeImage.
                        sessionType = SESSION_TYPE_VIEW;


                        int podsTargetMode = -1;

                        //map the app target mode to pods target mode
                        switch (sessionService.getSession().getTargetMode()) {
                            case 0:
                            case 1:
                                podsTargetMode = 0;
                                break;
                            case 2:
                                podsTargetMode = 1;
                                break;
                        }

                        int podsTargetType = -1;


                        // Target types 0 to 3 map to pod codes 4, 1, 2 and 3; these and the goal
                        // truncated to int go into the alarm packet sent to the pods below.
                        switch (sessionService.getSession().getTargetType()) {
                            case 0:
                                podsTargetType = 4;
                                break;
                            case 1:
                                podsTargetType = 1;
                                break;
                            case 2:
                                podsTargetType = 2;
                                break;
                            case 3:
                                podsTargetType = 3;
                                break;
                        }
                        // Convert to an alarm sending packet
                        AlarmPacket alarmSendingPacket
                                =
                                AlarmPacket.buildAlarm((int) sessionService.getSession().getGoalValue(),
                                        sessionService.getSession().getMilestoneFreq(), (byte) podsTargetMode, (byte) podsTargetType);


                        //Set the alarm on pod
                        PodBleViewModel.Companion.sendPacket((Context) this, alarmSendingPacket);
                        // The pods' live steps reach SessionService through this view model's link
                        new ViewModelProvider(this).get(PodBleViewModel.class).connect(Prefs.getPodsMacId(this));


                        // Start resets the service session: start time now, no end time, state 6,
                        // and zero duration, distance, calories, steps and path, so a reused
                        // challenge session begins empty.
                        sessionService.getSession().setStartTime(System.currentTimeMillis());
                        sessionService.getSession().setEndTime(0);
                        sessionService.getSession().setState(6);

                        sessionService.getSession().setDuration(0);
                        sessionService.getSession().setDistance(0);
                        sessionService.getSession().setCalories(0);
                        sessionService.getSession().setSteps(0);
                        sessionService.getSession().setPathPoints(new ArrayList<>());

                        mStopCardView.setVisibility(View.VISIBLE);
                        mStartCardView.setVisibility(View.GONE);
                        mPauseImageView.setVisibility(View.VISIBLE);


                        // The clock starts only after the reset, so its reading matches the zeroed
                        // duration.
                        mPausableChronometer.start();

                        showSessionSummary(sessionService.getSession());

                        AppInitializer appInitializer = AppInitializer.INSTANCE;
                        // The shared AppInitializer locations list is created if absent, and its
                        // state becomes STARTED.
                        if (appInitializer.locations == null) {
                            appInitializer.locations = new ArrayList<>();
                        }
                        appInitializer.state = AppInitializer.TrackingState.STARTED;

                        applyRedTheme();
                        updateModeImage();
                    }
                }
                break;
            // The stop dialog only asks; confirmation returns through onStopWorkout.
            case R.id.cwStop: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                StopWorkoutDialogFragment stopWorkoutDialogFragment = new StopWorkoutDialogFragment();
                stopWorkoutDialogFragment.show(fragmentManager, "abort");

                break;
            }

            case R.id.cardAccept: {
                //accept the challenge

                if (app.route.util.AppUtils.isNetworkConnected((Activity) this)) {

                    // Local state is changed and saved before the server call, so the stored
                    // challenge is already marked accepted while the request is pending;
                    // AcceptChallengeCallback handles the reply.
                    setResult(RESULT_OK);

                    session.setState(2);
                    challenge.setStatus(2);
                    LocalDataStore localDataStore = new LocalDataStore(this);
                    localDataStore.saveChallenge(challenge);

                    long challengeId = challenge.getChallengeId();

                    showProgress("Accepting...");

                    String token = Prefs.getUserId(this);

                    ApiClient.getInstance().fitnessService.respondToChallenge(token, 103, challengeId, 2).enqueue(new AcceptChallengeCallback(this));

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    // This local copy of the field feeds the analytics bundle.
                    Challenge challenge = this.challenge;
                    Bundle bundle = new Bundle();

                    bundle.putLong("challenge_id", challenge.getChallengeId());
                    bundle.putString("challenge_sent_by", challenge.getChallengedBy());
                    bundle.putInt("challenge_goal", challenge.getTargetValue());
                    bundle.putInt("challenge_target_mode", challenge.getTargetMode());
                    bundle.putInt("challenge_target_type", challenge.getTargetType());
                    bundle.putInt("challenge_calories", challenge.getCalories());
                    bundle.putInt("challenge_distance", challenge.getDistance());
                    bundle.putInt("challenge_steps", challenge.getSteps());
                    bundle.putLong("challenge_time", challenge.getTime());

                    firebaseAnalytics.logEvent("fitness_challenge_accepted", bundle);
                }

                break;
            }
            case R.id.cardReject: {
                // reject the challenge
                if (app.route.util.AppUtils.isNetworkConnected((Activity) this)) {
                    setResult(RESULT_OK);
                    // Status 3 is stored locally before the server call, mirroring the accept
                    // path, and RejectChallengeCallback handles the reply.
                    challenge.setStatus(3);
                    LocalDataStore localDataStore = new LocalDataStore(this);
                    localDataStore.saveChallenge(challenge);


                    showProgress("Rejecting...");

                    String token = Prefs.getUserId(this);
                    ApiClient.getInstance().fitnessService.respondToChallenge(token, 103, challenge.getChallengeId(), 3).enqueue(new RejectChallengeCallback(this));


                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Challenge challenge = this.challenge;
                    Bundle bundle = new Bundle();

                    bundle.putLong("challenge_id", challenge.getChallengeId());
                    bundle.putString("challenge_sent_by", challenge.getChallengedBy());
                    bundle.putInt("challenge_goal", challenge.getTargetValue());
                    bundle.putInt("challenge_target_mode", challenge.getTargetMode());
                    bundle.putInt("challenge_target_type", challenge.getTargetType());
                    bundle.putInt("challenge_calories", challenge.getCalories());
                    bundle.putInt("challenge_distance", challenge.getDistance());
                    bundle.putInt("challenge_steps", challenge.getSteps());
                    bundle.putLong("challenge_time", challenge.getTime());

                    firebaseAnalytics.logEvent("fitness_challenge_rejected", bundle);

                }
                break;
            }

            case R.id.imgBatteryStatus:
                // The dialog gets the last known level, -1 if none has been seen.
                BatteryStatusDialogFragment.show(getSupportFragmentManager(), batteryLevel);
                break;

            case R.id.ivPause:
                // Pause toggles the service session between state 6 and state 7; taps in any other
                // state do nothing.
                switch (sessionService.getSession().getState()) {

                    case 6:
                        sessionService.getSession().setState(7);
                        sessionService.setPaused(true);
                        mPausableChronometer.stop();
                        mPauseImageView.setImageResource(R.mipmap.icon_play);
                        AppInitializer.INSTANCE.pause();
                        // Pausing sends a VersionPacket to the pods and resuming sends a
                        // BatteryPacket, each through PodBleViewModel.
                        PodBleViewModel.Companion.sendPacket((Context) this, VersionPacket.buildVersion());
                        break;

                    case 7:
                        sessionService.getSession().setState(6);
                        sessionService.setPaused(false);
                        mPausableChronometer.start();
                        mPauseImageView.setImageResource(R.mipmap.icon_pause);
                        AppInitializer.INSTANCE.start();
                        PodBleViewModel.Companion.sendPacket((Context) this, BatteryPacket.buildBattery());
                        break;
                }
                break;

        }
    }

    @Override
    public void onDeleteConfirmed() {

        String userId = Prefs.getUserId(this);
        showProgress("Deleting...");
        // The local copy is removed only after the server reports success, and the session-deleted
        // extra tells the caller; failures keep the screen open with an error dialog.
        ApiClient.getInstance().fitnessService.deleteSession(userId, 113, 2,
                session.getId()).enqueue(new Callback<Acknowledgement>() {
            @Override
            public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
                if (response.isSuccessful() && response.body() != null &&
                        ResponseValidator.isSuccessStatus(response.body().getStatus())) {
                    LocalDataStore localDataStore = new LocalDataStore(StartSessionActivity.this);
                    localDataStore.deleteSession(session.getId());

                    Intent data = new Intent();
                    data.putExtra("session-deleted", true);
                    setResult(RESULT_OK, data);

                    closeActivity();

                } else {
                    DialogLauncher.Companion.show(getSupportFragmentManager(), "Delete workout",
                            "Failed to delete the workout.", -1);
                    app.route.util.AppUtils.logErrorBody("Session", response.errorBody());
                }

                // Progress is hidden on both outcomes; on success closeActivity has already hidden
                // it once.
                hideProgress();
            }

            @Override
            public void onFailure(Call<Acknowledgement> call, Throwable t) {
                DialogLauncher.Companion.show(getSupportFragmentManager(), "Delete workout",
                        "Failed to delete the workout.", -1);
                app.route.util.AppUtils.logFailure("Session", t);

                hideProgress();
            }
        });
    }
}
