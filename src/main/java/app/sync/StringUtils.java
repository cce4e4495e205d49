package app.sync;

import android.content.Context;
import android.util.Log;

import app.data.LocalDataStore;
import app.format.AppUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.service.SessionService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the sync code and the screens.
 */
public class StringUtils {

    /**
     * Compares two texts; a null text equals nothing.
     */
    public static boolean equalsText(String text, String other, boolean ignoreCase) {
        if (text == null) {
            return false;
        }
        return ignoreCase ? text.equalsIgnoreCase(other) : text.equals(other);
    }

    /**
     * True while SessionService holds a workout.
     */
    public static boolean isWorkoutRunning(Context context) {
        return SessionService.running;
    }

    /**
     * Today as yyyyMMdd, the day key of the fitness records.
     */
    public static String getTodayFormattedDate() {
        return AppUtils.compactDateFormat.format(new Date());
    }

    /**
     * The time of the pods' latest report, which is now, e.g. "3:07 PM".
     */
    public static String lastSyncTime() {
        return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(new Date());
    }

    public static void logError(Throwable throwable) {
        app.route.util.AppUtils.logFailure("GoogleFit", throwable);
    }

    /**
     * Writes today's fitness totals to Google Fit once the client has connected.
     */
    public static void syncClient(Context context, GoogleApiClient client) {
        syncFitnessData(context, client, Integer.parseInt(getTodayFormattedDate()));
    }

    /**
     * Writes the stored totals of one day (yyyyMMdd) to Google Fit as steps, calories and distance
     * over that day, up to now for today. A day without a stored record writes nothing.
     */
    public static void syncFitnessData(Context context, GoogleApiClient client, int date) {
        FitnessData data = new LocalDataStore(context).getFitnessDataById(String.valueOf(date));
        if (data.getDay() != date) {
            Log.i("GoogleFit", "No fitness data to sync for " + date);
            return;
        }
        long start;
        try {
            start = AppUtils.compactDateFormat.parse(String.valueOf(date)).getTime();
        } catch (ParseException e) {
            logError(e);
            return;
        }
        long end = Math.min(start + TimeUnit.DAYS.toMillis(1) - 1, System.currentTimeMillis());
        if (end <= start) return;

        insertData(client, buildDataSet(context, DataType.TYPE_STEP_COUNT_DELTA, start, end, data.getSteps()));
        insertData(client, buildDataSet(context, DataType.TYPE_CALORIES_EXPENDED, start, end, data.getCal()));
        insertData(client, buildDataSet(context, DataType.TYPE_DISTANCE_DELTA, start, end, (float) data.getDistance()));
    }

    /**
     * Writes one finished workout, with its totals, to Google Fit as a session.
     */
    public static void syncSession(Context context, GoogleApiClient client, Session session) {
        Fitness.SessionsApi.insertSession(client, buildSessionInsertRequest(context, session))
                .setResultCallback(status -> Log.i("GoogleFit", "Session insert: " + status));
    }

    public static void syncToGoogleFit(Context context, GoogleApiClient client, Session session) {
        syncSession(context, client, session);
    }

    /**
     * A Google Fit session from the workout's name, id, mode (0 walking, 1 running, 2 cycling)
     * and times, with its steps, calories and distance (meters) over the whole workout.
     */
    public static SessionInsertRequest buildSessionInsertRequest(Context context, Session session) {
        long end = session.getEndTime() > 0 ? session.getEndTime() : System.currentTimeMillis();
        long start = session.getStartTime() > 0 ? session.getStartTime() : end - session.getDuration();
        if (start >= end) start = end - 1;

        String activity;
        switch (session.getTargetMode()) {
            case 1:
                activity = FitnessActivities.RUNNING;
                break;
            case 2:
                activity = FitnessActivities.BIKING;
                break;
            default:
                activity = FitnessActivities.WALKING;
                break;
        }
        com.google.android.gms.fitness.data.Session fitSession = new com.google.android.gms.fitness.data.Session.Builder()
                .setName(session.getName())
                .setIdentifier(String.valueOf(session.getId()))
                .setActivity(activity)
                .setStartTime(start, TimeUnit.MILLISECONDS)
                .setEndTime(end, TimeUnit.MILLISECONDS)
                .build();
        return new SessionInsertRequest.Builder()
                .setSession(fitSession)
                .addDataSet(buildDataSet(context, DataType.TYPE_STEP_COUNT_DELTA, start, end, session.getSteps()))
                .addDataSet(buildDataSet(context, DataType.TYPE_CALORIES_EXPENDED, start, end, session.getCalories()))
                .addDataSet(buildDataSet(context, DataType.TYPE_DISTANCE_DELTA, start, end, (float) session.getDistance()))
                .build();
    }

    /**
     * One data point of the given type over [start, end]; an Integer value is written as an int,
     * any other as a float.
     */
    private static DataSet buildDataSet(Context context, DataType type, long start, long end, Number value) {
        DataSource source = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(type)
                .setStreamName("pods-" + type.getName())
                .setType(DataSource.TYPE_RAW)
                .build();
        DataSet dataSet = DataSet.create(source);
        DataPoint point = dataSet.createDataPoint()
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        if (value instanceof Integer) {
            point.setIntValues(value.intValue());
        } else {
            point.setFloatValues(value.floatValue());
        }
        dataSet.add(point);
        return dataSet;
    }

    private static void insertData(GoogleApiClient client, DataSet dataSet) {
        Fitness.HistoryApi.insertData(client, dataSet)
                .setResultCallback(status -> Log.i("GoogleFit", "Data insert " + dataSet.getDataType().getName() + ": " + status));
    }
}
