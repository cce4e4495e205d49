/*
 * Declares the analytics calls the app makes, one method per kind of event. Each method takes the
 * event name plus the values that describe that event. Implementations decide how the values are
 * recorded.
 */
package app.analytics;

import calvinix.lechal.pod.retrofit.response.Session;

public interface AnalyticsLogger {

    void logEvent(String eventName);

    void logScreenView(String screenClass);

    void logEnabled(String eventName, boolean isEnabled);

    void logToggle(String eventName, boolean isEnabled);

    void logAction(String eventName);

    /**
     * Records where a route is headed: the page it was started from, the target coordinates and
     * the destination's place name.
     */
    void logNavigation(String eventName, String page, double toLat, double toLng, String destinationPlaceName);

    void logName(String eventName, String userName);

    void logNameChange(String eventName, String newName);

    void logEmail(String eventName, String email);

    void logPodConnect(String eventName, String podName, String podMac);

    void logGoalEdit(String eventName, long steps, int calories);

    void logDailySync(String eventName, int fitnessRecords);

    void logHourlySync(String eventName, int fitnessRecords);

    void logWaypoint(String eventName, double wpLat, double wpLng, String fromPlace);

    void logAnnotation(String eventName, String type, double latitude, double longitude);

    void logIntensity(String eventName, String intensityType);

    /**
     * Takes the whole session so that an implementation can choose which of its figures to record.
     */
    void logWorkout(String eventName, Session session);

    void logFitnessFetch(String eventName, int days);
}
