/*
 * Sends app events to Firebase Analytics by packing each call's values into a Bundle under fixed
 * keys and passing it to logEvent with the caller's event name. The methods share one
 * FirebaseAnalytics instance, fetched once in the constructor, and hold no other state. Plain
 * events go out with an empty Bundle. Workouts and challenges are flattened field by field into
 * numeric parameters. The event name always comes from the caller, so events that use the same
 * keys are told apart only by that name.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.Session;

public class FirebaseLogger implements AnalyticsLogger {
    /**
     * Set once in the constructor and used by every log call; callers can also reach it directly.
     */
    public FirebaseAnalytics analytics;

    /**
     * FirebaseAnalytics.getInstance hands back the instance tied to the application, so creating
     * several loggers does not set up separate analytics clients.
     */
    public FirebaseLogger(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Writes the same "isEnabled" key as logEnabled, so the two are told apart only by the event
     * name.
     */
    @Override
    public void logToggle(String eventName, boolean isEnabled) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("isEnabled", isEnabled);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logName(String eventName, String userName) {
        Bundle bundle = new Bundle();

        bundle.putString("name", userName);

        analytics.logEvent(eventName, bundle);
    }

    /**
     * Uses the same "name" key as logName; only the event name shows whether the value was set or
     * changed.
     */
    @Override
    public void logNameChange(String eventName, String newName) {
        Bundle bundle = new Bundle();

        bundle.putString("name", newName);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logEmail(String eventName, String email) {
        Bundle bundle = new Bundle();

        bundle.putString("email", email);

        analytics.logEvent(eventName, bundle);
    }



    /**
     * An empty Bundle is passed instead of null, so the event carries no parameters.
     */
    @Override
    public void logEvent(String eventName) {
        analytics.logEvent(eventName, new Bundle());
    }

    @Override
    public void logEnabled(String eventName, boolean isEnabled) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("isEnabled", isEnabled);

        analytics.logEvent(eventName, bundle);
    }

    /**
     * Records exactly what logEvent records; the two differ only in what callers use them for.
     */
    @Override
    public void logAction(String eventName) {
        analytics.logEvent(eventName, new Bundle());
    }

    @Override
    public void logGoalEdit(String eventName, long steps, int calories) {
        // Steps go in as a long and calories as an int, under keys that include the goal-edit
        // wording whatever the event name is.
        Bundle bundle = new Bundle();

        bundle.putLong("edit_daily_goal_steps", steps);
        bundle.putInt("edit_daily_goal_calories", calories);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logFitnessFetch(String eventName, int days) {
        Bundle bundle = new Bundle();

        // The day count is stored under a fixed key, so every event sent through this method
        // carries it under that same key.
        bundle.putInt("get_fitness_data", days);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logNavigation(String eventName, String page, double toLat, double toLng, String destinationPlaceName) {
        Bundle bundle = new Bundle();

        bundle.putString("page", page);
        bundle.putDouble("toLat", toLat);
        bundle.putDouble("toLng", toLng);
        bundle.putString("destinationPlaceName", destinationPlaceName);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logDailySync(String eventName, int fitnessRecords) {
        // The record count is stored under a key for daily sync; logHourlySync does the same with
        // an hourly key.
        Bundle bundle = new Bundle();

        bundle.putInt("sync_daily_fitness_data", fitnessRecords);

        analytics.logEvent(eventName, bundle);
    }

    /**
     * The screen class string itself becomes the event name, with no parameters attached.
     */
    @Override
    public void logScreenView(String screenClass) {
        analytics.logEvent(screenClass, new Bundle());
    }

    /**
     * Records a shared challenge in exactly the way logChallenge does, using the caller's event
     * name.
     */
    public void shareChallenge(String event, Challenge challenge) {
        logChallenge(event, challenge);
    }

    @Override
    public void logHourlySync(String eventName, int fitnessRecords) {
        Bundle bundle = new Bundle();

        bundle.putInt("sync_hourly_fitness_data", fitnessRecords);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logWaypoint(String eventName, double wpLat, double wpLng, String fromPlace) {
        Bundle bundle = new Bundle();

        bundle.putDouble("wpLat", wpLat);
        bundle.putDouble("wpLng", wpLng);
        // The fromPlace argument is stored under the "wayPointName" key.
        bundle.putString("wayPointName", fromPlace);

        analytics.logEvent(eventName, bundle);
    }

    /**
     * Flattens a workout session into numeric parameters. The goal value and calories pass through
     * an int cast, which drops any fraction, so a goal of 5000.9 is recorded as 5000. Duration
     * keeps its long type.
     */
    public final void logWorkoutDetails(String event_name, Session session) {
        Bundle bundle = new Bundle();

        bundle.putInt("workout_goal", (int) session.getGoalValue());
        bundle.putInt("workout_target_mode", session.getTargetMode());
        bundle.putInt("workout_target_type", session.getTargetType());
        bundle.putInt("workout_calories", (int) session.getCalories());
        bundle.putInt("workout_distance", session.getDistance());
        bundle.putInt("workout_steps", session.getSteps());
        bundle.putLong("workout_time", session.getDuration());
        bundle.putInt("workout_progress", session.getProgress());

        analytics.logEvent(event_name, bundle);
    }

    @Override
    public void logAnnotation(String eventName, String type, double latitude, double longitude) {
        Bundle bundle = new Bundle();

        bundle.putString("annotationName", type);
        bundle.putDouble("annLat", latitude);
        bundle.putDouble("annLng", longitude);

        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void logPodConnect(String event_name, String podName, String podMac) {
        Bundle bundle = new Bundle();

        bundle.putString("podName", podName);
        bundle.putString("macID", podMac);

        analytics.logEvent(event_name, bundle);
    }

    @Override
    public void logIntensity(String eventName, String intensityType) {
        Bundle bundle = new Bundle();

        bundle.putString("intensityName", intensityType);

        analytics.logEvent(eventName, bundle);
    }

    /**
     * Hands the call to logWorkoutDetails, which does all the packing.
     */
    @Override
    public void logWorkout(String event_name, Session session) {
        logWorkoutDetails(event_name, session);
    }

    /**
     * Flattens a challenge into parameters: its id and time as longs, the sender as a string, and
     * goal, mode, type, calories, distance and steps as ints.
     */
    public final void logChallenge(String event_name, Challenge challenge) {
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

        analytics.logEvent(event_name, bundle);
    }

}
