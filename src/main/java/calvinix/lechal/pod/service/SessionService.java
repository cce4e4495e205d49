/*
 * SessionService is a foreground service that holds the current workout Session, which it receives
 * through the "session" extra of a start command. Bound screens reach it through LocalBinder.
 * podsReceiver tracks pod connection and battery, while sessionDataReceiver turns live fitness
 * readings into session totals, measured against a first-reading baseline with pause-time progress
 * removed. When the goal is reached or the pods report finished sessions, their stored records are
 * requested one index at a time and summed. A bound client is then notified; with no client bound,
 * the service finalizes and saves the session itself and stops. Pod commands all go through
 * PodBleViewModel.sendPacket.
 */
package calvinix.lechal.pod.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.AppInitializer;
import app.ble.packet.InfoPacket;
import app.ble.packet.IntensityPacket;
import app.ble.packet.ReadPacket;
import app.ble.packet.ResetPacket;
import app.data.LocalDataStore;
import app.format.AppUtils;
import app.job.SyncWorkoutsToServerJob;
import app.here.navigation.PodBleViewModel;
import app.here.navigation.SyncManager;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.Session;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class SessionService extends Service {
    public static final String logTag = SessionService.class.getSimpleName();
    /**
     * Every client gets the same binder; getService returns this instance so screens can call its
     * methods directly.
     */
    public IBinder binder = new LocalBinder();
    /**
     * -1 means no known level: it is set on disconnect and is the preference default when nothing
     * was stored.
     */
    public int batteryLevel = -1;
    /**
     * First fitness reading taken while a session is tracked; every later reading is measured from
     * it.
     */
    public FitnessData fitnessBaseline;
    /**
     * Progress gathered while the session is in state 7, subtracted from live totals; created
     * together with the baseline.
     */
    public FitnessData sessionDelta = null;
    /**
     * Number of completed-session records to fetch; fetching stops once the index reaches this
     * count.
     */
    public int availableSessionsCount;
    /**
     * Filled by index as records arrive; each row is replaced by the received array, so its length
     * is whatever the pods sent, not the 17 allocated.
     */
    public byte[][] completedSessionData;
    public Session session;
    /**
     * Chooses, when a completed-data run ends, between notifying a bound client and finishing the
     * session here.
     */
    public boolean bound = false;
    /**
     * True from the start command that hands over a session until the service is destroyed;
     * StringUtils.isWorkoutRunning reads it.
     */
    public static volatile boolean running = false;
    /**
     * Set by setPaused and returned by isPaused; picks state 7 over 6 when the pods report a
     * session still running.
     */
    public boolean sessionActive = false;

    public boolean isPaused() {
        return sessionActive;
    }

    /**
     * Sends a ResetPacket built with getCommandM after one second; the Handler is tied to the
     * looper of the calling thread.
     */
    public void finishWorkout() {
        new Handler().postDelayed(() -> {
            Log.i(logTag, "Request pods for available sessions");
            PodBleViewModel.Companion.sendPacket(SessionService.this, new ResetPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",
                    PodBleViewModel.Companion.getCommandM(), 0));
        },1000);
    }

    /**
     * The completed-data handler calls this again with index + 1 until every record is fetched.
     */
    public final void requestCompletedData(int index) {
        Log.i(logTag, "Request pods for completed mSession data of " + index);
        PodBleViewModel.Companion.sendPacket(SessionService.this, IntensityPacket.buildIntensity(index));
    }

    /**
     * Sends a ReadPacket built with getCommandO; used after completed records are summed and again
     * in onDestroy.
     */
    public final void requestResetSessionData() {
        Log.i(logTag, "Request pods to reset mSession data");
        PodBleViewModel.Companion.sendPacket(SessionService.this, new ReadPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",
                PodBleViewModel.Companion.getCommandO(), 0));
    }

    public void stopTracking() {
        Log.i(logTag, "Request pods to stop current running session.");
        // Called when the goal is reached and on destroy.
        PodBleViewModel.Companion.sendPacket(SessionService.this, InfoPacket.buildInfo());
    }

    public BroadcastReceiver podsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "podsReady":
                    Log.i(logTag, "Pods connected");
                    // Battery is taken from the "lechalPref" preferences, falling back to -1 when
                    // no level was saved.
                    batteryLevel = getApplicationContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("battery_level", -1);
                    // A session moved to state 8 by a disconnect becomes state 9 on reconnect and
                    // triggers finishWorkout.
                    if (session != null && session.getState() == 8) {
                        session.setState(9);
                        finishWorkout();
                    }
                    break;
                case "battery":
                    batteryLevel = intent.getIntExtra("battery", 0);
                    Log.i(logTag, "Battery " + batteryLevel);
                    break;
                case "podsDisConnected":
                    Log.i(logTag, "Pods disconnected");
                    // Clearing the level here means the broadcast below tells listeners the level
                    // is unknown.
                    batteryLevel = -1;
                    if(session != null) {
                        session.setState(8);
                        LocalBroadcastManager.getInstance(SessionService.this)
                                .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.pods_out_of_range_action"));
                    }
                    break;
                default:
                    break;
            }
            // Runs after every action, unknown ones included, so listeners always get the current
            // level, for example -1 right after a disconnect.
            Intent batteryIntent = new Intent("calvinix.lechal.pod.constants.action.pods_battery_level_action");
            batteryIntent.putExtra("battery", batteryLevel);
            LocalBroadcastManager.getInstance(SessionService.this).sendBroadcast(batteryIntent);
        }
    };

    public BroadcastReceiver sessionDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "fitnessData":
                    if (session != null) {
                        // Readings are ignored while no session is set or while it is in state 4,
                        // 9 or 8, so nothing changes after the goal is hit or while pods are out
                        // of range.
                        if (session.getState() == 4 ||
                                session.getState() == 9 ||
                                session.getState() == 8) return;
                        FitnessData fitnessData = (FitnessData) intent.getSerializableExtra("fitnessData");
                        Calendar cal = Calendar.getInstance();
                        // Stamps the reading with today's date as an integer from
                        // compactDateFormat before saving it, whatever state the session is in.
                        fitnessData.setDay(Integer.parseInt(AppUtils.compactDateFormat.format(cal.getTime())));
                        new LocalDataStore(context).saveFitnessData(fitnessData);
                        // The first accepted reading becomes the baseline, with a zeroed delta, so
                        // totals start from 0.
                        if (fitnessBaseline == null) {
                            fitnessBaseline = fitnessData;
                            sessionDelta = new FitnessData();
                        }

                        // While paused, the progress made meanwhile is collected so it can be left out of the session
                        if (session.getState() == 7) {
                            // Example: baseline 1000 steps, session at 200 when paused, reading
                            // 1250 gives a delta of 1250 - 1000 - 200 = 50; nothing else updates
                            // while paused.
                            sessionDelta.setSteps(fitnessData.getSteps() - fitnessBaseline.getSteps() - session.getSteps());
                            sessionDelta.setCal(fitnessData.getCal() - fitnessBaseline.getCal() - session.getCalories());
                            sessionDelta.setDistance(fitnessData.getDistance() - fitnessBaseline.getDistance() - session.getDistance());
                            return;
                        }

                        if (fitnessBaseline != null && sessionDelta != null) {
                            // Continuing the example, a later reading of 1400 gives 1400 - 1000 -
                            // 50 = 350 session steps, leaving out the 50 taken while paused.
                            session.setSteps(fitnessData.getSteps() - fitnessBaseline.getSteps() - sessionDelta.getSteps());
                            session.setCalories(fitnessData.getCal() - fitnessBaseline.getCal() - sessionDelta.getCal());
                            session.setDistance(fitnessData.getDistance() - fitnessBaseline.getDistance() - sessionDelta.getDistance());
                            LocalBroadcastManager.getInstance(SessionService.this)
                                    .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.show_session_data_action"));
                        }

                        // Target type 0 compares calories, 2 distance and 1 steps; any other type
                        // keeps -1, which only meets a goal value of -1 or less.
                        float goalValue = -1;
                        if (session.getTargetType() == 0) {
                            goalValue = session.getCalories();
                        } else if (session.getTargetType() == 2) {
                            goalValue = session.getDistance();
                        } else if (session.getTargetType() == 1) {
                            goalValue = session.getSteps();
                        }

                        // Example: a steps goal of 500 with 520 steps ends the session. Setting
                        // state 4 also blocks further readings, then the pods are told to stop and
                        // finish.
                        if (goalValue >= session.getGoalValue()) {
                            LocalBroadcastManager.getInstance(SessionService.this).sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.end_of_the_session_action"));
                            Log.i("Session", "Session workout completed. Going to check completed mSession count.");
                            session.setState(4);
                            stopTracking();
                            finishWorkout();
                        }
                    }
                    break;
                case "calvinix.lechal.pod.action.available_sessions_count":
                    availableSessionsCount = intent.getIntExtra("available_completed_sessions_count", 0);
                    boolean activeSessionsFlag = intent.getBooleanExtra("active_sessions_flag", false);

                    Log.i(logTag, "Available mSession count : " + availableSessionsCount + " and has active sessions: " + activeSessionsFlag);
                    // Records are fetched only when some exist and none is active; rows are
                    // pre-sized to 17 bytes but are overwritten as data arrives.
                    if (availableSessionsCount > 0 && !activeSessionsFlag) {
                        completedSessionData = new byte[availableSessionsCount][17];
                        requestCompletedData(0);
                    } else {
                        Log.i(logTag, "Session still running...");
                        // Otherwise the pods still hold a running session, so the state goes back
                        // to 7 if sessionActive is set, else 6, and screens are told the pods are
                        // back in range.
                        session.setState(sessionActive ? 7 : 6);
                        LocalBroadcastManager.getInstance(SessionService.this)
                                .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.pods_with_in_range_action"));
                    }
                    break;
                case "calvinix.lechal.pod.action.completed_session_data":
                    int sessionNum = intent.getIntExtra("completed_session_index", -1);
                    byte[] completedSessionDataByte = intent.getByteArrayExtra("completed_session_data");
                    Log.i(logTag, "Completed mSession data " + completedSessionDataByte.length);
                    // A missing index extra reads as -1, and that record is ignored.
                    if (sessionNum == -1) return;
                    completedSessionData[sessionNum] = completedSessionDataByte;

                    // Example with 3 records: index 0 requests 1 and index 1 requests 2; only
                    // index 2 falls through to the summing below.
                    if ((sessionNum + 1) < availableSessionsCount) {
                        Log.i(logTag, "Requesting again for completed mSession data index " + sessionNum + "1");
                        requestCompletedData(sessionNum + 1);
                        return;
                    }

                    byte type = -1; //Check type of mSession if it isn't as same as SDCT, type = mSession type
                    int steps = 0, cal = 0, dis = 0;
                    long duration = 0;
                    // Sums records in index order while each first byte matches record 0's; the
                    // first mismatch ends the loop, so records after it are not counted. Within a
                    // record, byte pairs 2–3, 6–7, 10–11 and 12–13 hold steps, distance, calories
                    // and duration, each passed to FitnessData.byteToInt with the higher index
                    // first.
                    for (int i = 0; i < availableSessionsCount; i++) {
                        byte[] data = completedSessionData[i];
                        if (i == 0) //Store the first mSession type
                            type = data[0];
                        if (type != data[0])
                            break; //Break only for SDCT sessions

                        int tempSteps = FitnessData.byteToInt(new byte[]{data[3], data[2]});
                        steps = steps + Math.round(tempSteps);

                        int tempDist = FitnessData.byteToInt(new byte[]{data[7], data[6]});
                        dis = dis + tempDist;

                        int tempCal = FitnessData.byteToInt(new byte[]{data[11], data[10]});
                        cal = cal + Math.round(tempCal);

                        int tempDuration = FitnessData.byteToInt(new byte[]{data[13], data[12]});
                        duration = duration + Math.round(tempDuration);
                    }

                    Log.i(logTag, "Completed mSession data SDCT" + steps + ", " + dis + ", " + cal + ", " + duration);
                    LocalBroadcastManager.getInstance(SessionService.this)
                            .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.pods_with_in_range_action"));
                    // The summed record totals replace the live totals built from fitness
                    // readings.
                    session.setSteps(steps);
                    session.setCalories(cal);
                    session.setDistance(dis);
                    session.setDuration(duration);
                    session.setEndTime(System.currentTimeMillis());

                    requestResetSessionData();
                    // A bound screen receives the duration and finishes the session itself; with
                    // no client bound, the service evaluates and saves the session, schedules a
                    // server sync, broadcasts the session for SyncManager, closes the session
                    // screen and stops, which also runs onDestroy.
                    if (bound) {
                        Intent intent1 = new Intent("calvinix.lechal.pod.constants.action.session_completed_action");
                        intent1.putExtra("session_duration", duration);
                        LocalBroadcastManager.getInstance(SessionService.this).sendBroadcast(intent1);
                    } else {
                        endSession();
                        finishSession(AppUtils.greetingWithTime(), 100);
                        SyncWorkoutsToServerJob.Companion.schedule();
                        Intent intent1 = new Intent(SyncManager.getSyncAction());
                        intent1.putExtra("session", session);
                        LocalBroadcastManager.getInstance(SessionService.this).sendBroadcast(intent1);
                        LocalBroadcastManager.getInstance(SessionService.this)
                                .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.exit_session_screen_action"));
                        stopSelf();
                    }
                    break;
            }
        }
    };

    public class LocalBinder extends Binder {
        public SessionService getService() {
            return SessionService.this;
        }
    }

    /**
     * Below the goal the state becomes 5; at or above it, the state becomes 4 and the value is
     * clamped to the goal. Example: a steps goal of 500 with 520 steps stores 500. Target types
     * other than 0, 1 and 2 leave the session unchanged.
     */
    public void endSession() {
        switch (session.getTargetType()) {
            case 1:
                if (session.getSteps() < session.getGoalValue()) {
                    session.setState(5);
                } else {
                    session.setState(4);
                    session.setSteps((int) session.getGoalValue());
                }
                break;
            case 0:
                if (session.getCalories() < session.getGoalValue()) {
                    session.setState(5);
                } else {
                    session.setState(4);
                    session.setCalories(session.getGoalValue());
                }
                break;
            case 2:
                if (session.getDistance() < session.getGoalValue()) {
                    session.setState(5);
                } else {
                    session.setState(4);
                    session.setDistance((int) session.getGoalValue());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Marks a client as present, which decides how a completed-data run ends.
        bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "OnCreate");
        // Both receivers are registered here and unregistered in onDestroy, so they exist for
        // exactly the service's lifetime.
        IntentFilter filter = new IntentFilter("fitnessData");
        filter.addAction("calvinix.lechal.pod.action.available_sessions_count");
        filter.addAction("calvinix.lechal.pod.action.completed_session_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionDataReceiver, filter);

        IntentFilter filterPods = new IntentFilter("podsReady");
        filterPods.addAction("battery");
        filterPods.addAction("podsDisConnected");
        LocalBroadcastManager.getInstance(this).registerReceiver(podsReceiver, filterPods);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LechalChannel");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Workout session is active");
        builder.setSmallIcon(R.mipmap.lechal_white);

        // Promotes the service to the foreground with notification id 1 on the "LechalChannel"
        // channel, so the system is less likely to stop it during a workout.
        startForeground(1, builder.build());
    }

    public Session getSession() {
        return session;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start command carrying a session activates the service; any other intent,
        // including null, stops it and asks not to be recreated.
        if (intent != null && intent.hasExtra("session")) {
            session = intent.getParcelableExtra("session");
            running = true;
            Log.i(logTag, "on start command start sticky compatibility");
            // START_STICKY_COMPATIBILITY lets the system restart the service after it is killed,
            // without guaranteeing another onStartCommand call.
            return Service.START_STICKY_COMPATIBILITY;
        } else {
            stopSelf();
            Log.i(logTag, "on start command start not sticky");
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "OnDestroy");
        // Clears the flag first, then tells the pods to stop and reset, unregisters both receivers
        // and closes the session screen; after a self-finish the reset packet is sent a second
        // time here.
        running = false;
        stopTracking();
        requestResetSessionData();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(podsReceiver);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("calvinix.lechal.pod.constants.action.exit_session_screen_action"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(logTag, "onTaskRemoved");
        // Removing the app task ends the workout service; cleanup then runs in onDestroy.
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        super.onUnbind(intent);
        // Returning true makes later binds call onRebind, which sets bound again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    /**
     * Names the session, attaches the tracker's path points and stamps its id with the current
     * time. An analytics event with the same fields is logged only for state 5 or state 4. The
     * session is saved locally, then the shared tracker's locations are cleared and it is set to
     * IDLE; the path is read before the clear, so this order must stay.
     */
    public void finishSession(String sessionName, int progress) {
        session.setName(sessionName);
        session.setPathPoints(AppInitializer.INSTANCE.locations);
        session.setProgress(progress);
        session.setId(System.currentTimeMillis());
        if (session.getState() == 5) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putInt("workout_goal", (int) session.getGoalValue());
            bundle.putInt("workout_target_mode", session.getTargetMode());
            bundle.putInt("workout_target_type", session.getTargetType());
            bundle.putInt("workout_calories", (int) session.getCalories());
            bundle.putInt("workout_distance", session.getDistance());
            bundle.putInt("workout_steps", session.getSteps());
            bundle.putLong("workout_time", session.getDuration());
            bundle.putInt("workout_progress", session.getProgress());
            analytics.logEvent("fitness_stopped_workout", bundle);
        } else if (session.getState() == 4) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putInt("workout_goal", (int) session.getGoalValue());
            bundle.putInt("workout_target_mode", session.getTargetMode());
            bundle.putInt("workout_target_type", session.getTargetType());
            bundle.putInt("workout_calories", (int) session.getCalories());
            bundle.putInt("workout_distance", session.getDistance());
            bundle.putInt("workout_steps", session.getSteps());
            bundle.putLong("workout_time", session.getDuration());
            bundle.putInt("workout_progress", session.getProgress());
            analytics.logEvent("fitness_completed_workout", bundle);
        }
        Log.i(logTag, "on Name Set" + session.getId());
        new LocalDataStore(this).saveSession(session);
        AppInitializer tracker = AppInitializer.INSTANCE;
        tracker.locations = null;
        tracker.state = AppInitializer.TrackingState.IDLE;
    }

    /**
     * Read by isPaused and by the still-running branch of the available-sessions handler.
     */
    public void setPaused(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }
}
