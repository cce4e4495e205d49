/*
 * Moves fitness data from a Bluetooth pod into local storage and on to a server, and pulls the
 * server's daily totals back. A daily pod pass stores the pod's day count and then requests each
 * day with a mode packet. It saves each returned day total. It then uploads the daily totals and,
 * five seconds later, starts an hourly pass over the same days. In the hourly pass each day reply
 * gives an address range, which is walked with step packets. Five-minute slots are summed in
 * preferences and stored as hour rows, which are uploaded at the end. The passes share preference
 * state: the day count, the requested day index, the hourly flag, the hourly header, the packet
 * accumulator and the sync dates. The handlers depend on that state being written in this order.
 */
package calvinix.lechal.pod.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.AnalyticsLogger;
import app.analytics.FirebaseLogger;
import app.api.ApiClient;
import app.ble.packet.BleProtocol;
import app.ble.packet.ModePacket;
import app.ble.packet.StepPacket;
import app.ble.packet.SyncPacket;
import app.data.AppDatabaseHelper;
import app.data.LocalDataStore;
import app.format.Prefs;
import app.sync.StringUtils;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;

import calvinix.lechal.pod.model.HourlyFitness;
import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.route.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * IntentService runs each queued intent on one worker thread, one at a time. The Retrofit
 * callbacks and the posted hourly sync run later on the main thread, after onHandleIntent has
 * returned.
 */
public class SyncFitnessDataService extends IntentService {


    private final static String INTENT_ACTION_FETCH_OFFLINE_DATA_FROM_SERVER = "calvinix.lechal.pod.service.action.get_fitness_data_from_server";
    /* days count sent to the service */
    private final static String EXTRA_FITNESS_DATA_AVAILABLE_DAYS = "fitness_data_available_days";
    /* to sync day fitness data with server */
    private final static String INTENT_ACTION_SYNC_OFFLINE_DATA_WITH_SERVER = "calvinix.lechal.pod.service.action.sync_offline_data_with_server";
    private final static String INTENT_ACTION_SYNC_OFFLINE_HOURLY_DATA_WITH_SERVER = "calvinix.lechal.pod.service.action.sync_offline_hourly_data_with_server";
    /* received fitness data to process in bytes */
    private final static String EXTRA_FITNESS_DATA_RAW = "fitness_data_raw";
    /**
     * Kept apart from the daily key so that the two handlers read different extras.
     */
    private static final String EXTRA_FITNESS_HOURLY_DATA_RAW = "fitness_data_raw_hourly_data";
    private final static String INTENT_ACTION_SYNC_PODS_DAILY_FITNESS_DATA =
            "calvinix.lechal.pod.service.action.sync_pods_daily_fitness_data";
    private final static String INTENT_ACTION_SYNC_PODS_HOURLY_FITNESS_DATA =
            "calvinix.lechal.pod.service.action.sync_pods_hourly_fitness_data";
    private final static String INTENT_ACTION_FETCH_DAY_FITNESS_DATA_FROM_PODS =
            "calvinix.lechal.pod.service.action.fitness_data_of_day";
    private static final String INTENT_ACTION_FETCH_DAY_HOURLY_DATA_FROM_PODS = "calvinix.lechal.pod.service.action.fitness_data_of_hour";
    /* pods sent available days count */
    private static final String INTENT_ACTION_FETCH_PW_DAYS_COUNT_FROM_SA =
            "calvinix.lechal.pod.service.action.fitness_data_available_days_count";
    private static final String TAG = "FS";

    public SyncFitnessDataService() {
        super("SyncFitnessDataService");
    }

    /**
     * Handled by the daily case of onHandleIntent, which clears the hourly flag so that the day
     * records that follow are read as totals.
     */
    public static void startDailyPodSync(Context context) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_SYNC_PODS_DAILY_FITNESS_DATA);
        context.startService(intent);
    }

    /**
     * Handled by the hourly-packet case, which rejects payloads shorter than 19 bytes.
     */
    public static void startHourlyFitnessDataProcessing(Context context, byte[] data) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_FETCH_DAY_HOURLY_DATA_FROM_PODS);
        intent.putExtra(EXTRA_FITNESS_HOURLY_DATA_RAW, data);
        context.startService(intent);
    }

    /**
     * The same action carries day records for both passes. The stored hourly flag decides whether
     * the bytes are read as totals or as an address range.
     */
    public static void startDayFitnessDataProcessing(Context context, byte[] data) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_FETCH_DAY_FITNESS_DATA_FROM_PODS);
        intent.putExtra(EXTRA_FITNESS_DATA_RAW, data);
        context.startService(intent);
    }

    /**
     * The flag is set before the packet goes out, so the day replies are parsed as hourly headers.
     * The packet is identical to the daily pass's, so the flag alone tells the two passes apart.
     */
    public final void startHourlyPodSync() {
        Log.i(TAG, "Starting hourly pod syncing...");

        Prefs.setHourlySyncFlag(getApplicationContext(), true);
        int moduleId = 0;
        SyncPacket packet = new SyncPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c02", BleProtocol.framePrefixA, moduleId);
        BleProtocol.broadcastCommand(this, packet);
    }

    /**
     * The lambda keeps this service instance. startHourlyPodSync runs on the main looper 5000 ms
     * later, well after onHandleIntent has finished.
     */
    public void schedulePostDelayedHourlySync() {
        Log.i(TAG, "Post delayed hourly pod sync called.");
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(this::startHourlyPodSync, 5000);
    }

    public static void startOfflineDataSync(Context context) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_SYNC_OFFLINE_DATA_WITH_SERVER);
        context.startService(intent);
    }

    /**
     * Joins every unsynced day row into one comma-separated string and posts it. On success it
     * flags the rows as synced and pulls the server's data. Offline it returns at once and does
     * not reach the hourly upload or its preference reset.
     */
    public final void syncOfflineDailyDataWithServer() {
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        Log.i(TAG, "Sync day's offline fitness data with server started.");
        Context context = getApplicationContext();
        List<FitnessData> localFitnessData = new LocalDataStore(context).getFitnessDataBySync(false);
        String dayData = "";
        for (FitnessData data : localFitnessData) {
            // The cast truncates, so 152.9 calories are sent as 152.
            int calories = (int) data.getCal();
            // With three unsynced rows the loop yields "A,B,C": the first entry gets no leading
            // comma and later ones get one each, never a trailing comma.
            String dailyDataToSend = getString(R.string.daily_fitness_data_to_server_format,
                    data.getDay(), calories, data.getSteps(), data.getDistance());
            if (TextUtils.isEmpty(dayData)) {
                dayData = dailyDataToSend;
            } else {
                dayData = dayData + "," + dailyDataToSend;
            }
        }
        Log.i(TAG, "day data yyyymmdd:c-s-d: " + dayData);
        // Nothing to upload, so the hourly step runs directly. Hourly rows still go out and the
        // hourly preferences are still reset.
        if (TextUtils.isEmpty(dayData)) {
            syncOfflineHourlyDataWithServer();
            return;
        }
        ApiClient.getInstance().fitnessService.syncDailyFitnessData(Prefs.getUserId(getApplicationContext()),
                118, dayData).enqueue(new Callback<Acknowledgement>() {
            @Override
            public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
                // Success needs an HTTP success code, a non-null body and a status that
                // ResponseValidator accepts. Any other reply leaves the rows unsynced for the next
                // run.
                if (response.isSuccessful() && response.body() != null
                        && ResponseValidator.isSuccessStatus(response.body().getStatus())) {
                    Log.i(TAG, "Sync day's offline fitness data with server successful.");
                    Context context = getApplicationContext();
                    AnalyticsLogger analyticsLogger = new FirebaseLogger(context);
                    // The rows are queried again before they are flagged, so the logged count is
                    // the number unsynced at reply time.
                    analyticsLogger.logDailySync("fitness_sync_daily_data",
                            new LocalDataStore(getApplicationContext()).getFitnessDataBySync(false).size());

                    // After a successful daily upload the pod day counters are cleared, unless the
                    // hourly pod sync has begun since and counts with them. The hourly step below
                    // clears them again.
                    if (!isHourlyPodSyncRunning()) {
                        Prefs.setFitnessDataDayCount(getApplicationContext(), 0);
                        Prefs.setRequestDayIndex(getApplicationContext(), -1);
                    }
                    Context applicationContext = getApplicationContext();
                    LocalDataStore localDataStore = new LocalDataStore(applicationContext);
                    // Reads the unsynced rows again at reply time, so the rows flagged are those
                    // unsynced now, not the list captured before the request.
                    List<FitnessData> localDailyFitnessDataList = localDataStore.getFitnessDataBySync(false);
                    for (FitnessData _data : localDailyFitnessDataList) {
                        _data.setSync(true);
                        localDataStore.saveFitnessData(_data);
                    }
                    // Runs after the local rows are flagged. The server copies are then saved over
                    // them with sync set to true.
                    fetchDailyFitnessFromServer();

                } else {
                    AppUtils.logErrorBody(TAG, response.errorBody());
                }
                // The hourly upload runs after the daily one whatever its outcome, including
                // network failure. An hourly pod sync that has begun since uploads when it ends.
                if (!isHourlyPodSyncRunning()) {
                    syncOfflineHourlyDataWithServer();
                }
            }

            @Override
            public void onFailure(Call<Acknowledgement> call, Throwable error) {
                AppUtils.logFailure(TAG, error);
                if (!isHourlyPodSyncRunning()) {
                    syncOfflineHourlyDataWithServer();
                }
            }
        });

    }

    /**
     * True from the start of the hourly pod sync until its upload resets the day index, so that a
     * late daily upload reply leaves the counters and the hourly header to it.
     */
    public final boolean isHourlyPodSyncRunning() {
        // Both checks are needed. In this code only the daily pod case clears the flag, so it
        // stays true after an hourly pass. The -1 day index written by the hourly upload is what
        // ends the running state.
        return getApplicationContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getBoolean("fitness_data_hourly_sync_flag", false)
                && Prefs.getRequestDayIndex(getApplicationContext()) != -1;
    }

    /**
     * Resets the pod-pass preferences before anything else, even when offline. It then groups the
     * unsynced hour rows by date and posts one request per date.
     */
    public final void syncOfflineHourlyDataWithServer() {
        /* Prefs reset */
        Prefs.setFitnessDataDayCount(getApplicationContext(), 0);
        Prefs.setRequestDayIndex(getApplicationContext(), -1);
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
        // Four zero fields, matching the default that the hourly-packet handler reads when no
        // header was stored.
        preferences.edit()
                .putString("fitness_data_hourly_header", "0,0,0,0").apply();
        Prefs.resetHourlyPackets(getApplicationContext());
        Log.i(TAG, "Reset pod syncing hourly preferences.");

        // Offline: the preferences are already reset, the rows keep sync 0 and are retried on a
        // later upload.
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        Log.i(TAG, "Sync hourly offline fitness data with server started.");
        Context context = getApplicationContext();
        List<HourlyFitness> localHourlyFitnessDataList = new LocalDataStore(context).getHourlyFitnessBySync(false);

        Log.i(TAG, "hourly data count sending to server " + localHourlyFitnessDataList.size());

        // SparseArray keeps its int keys sorted, so the requests are enqueued in ascending date
        // order. Their replies may still arrive in any order.
        SparseArray<List<HourlyFitness>> fitnessDataSparseArray = new SparseArray<>();

        for (HourlyFitness hourlyFitness : localHourlyFitnessDataList) {
            List<HourlyFitness> fitnessDataArrayList = fitnessDataSparseArray.get(hourlyFitness.getFormattedDate());
            // The first row of a date starts a new list. The put below then only matters for that
            // new list, because later rows are added to the same list object.
            if (fitnessDataArrayList == null || fitnessDataArrayList.isEmpty()) {
                fitnessDataArrayList = new ArrayList<>();
                fitnessDataArrayList.add(hourlyFitness);
            } else {
                fitnessDataArrayList.add(hourlyFitness);
            }
            fitnessDataSparseArray.put(hourlyFitness.getFormattedDate(), fitnessDataArrayList);
        }

        if (fitnessDataSparseArray.size() == 0) return;

        for (int i = 0; i < fitnessDataSparseArray.size(); i++) {
            Integer date = fitnessDataSparseArray.keyAt(i);
            List<HourlyFitness> dataList = fitnessDataSparseArray.get(date);
            if (dataList == null || dataList.isEmpty()) continue;
            String hourlyData = "";
            for (HourlyFitness fitness : dataList) {
                // Hour 9 with 120 calories, 1500 steps and distance 1100 gives "9:120-1500-1100".
                // Entries are joined with commas, in the order the store returned them.
                String format = fitness.getHour() + ":" + fitness.getCalories() + "-" + fitness.getSteps() + "-" + fitness.getDistance();
                hourlyData += hourlyData.isEmpty() ? format : "," + format;
            }

            if (TextUtils.isEmpty(hourlyData)) {
                continue;
            }

            Log.e(TAG, "Day " + date + " hourly data " + hourlyData);
            // Kept for the callback, which logs the number of rows sent for this date.
            final List<HourlyFitness> finalDataList = dataList;
            ApiClient.getInstance().fitnessService.syncHourlyFitnessData(Prefs.getUserId(getApplicationContext()),
                    101, String.valueOf(date), hourlyData, Prefs.getDailyGoalSteps(SyncFitnessDataService.this)).enqueue(new Callback<Acknowledgement>() {
                @Override
                public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
                    if (response.isSuccessful() && response.body() != null
                            && ResponseValidator.isSuccessStatus(response.body().getStatus())) {
                        // mark the day's hourly records as synced
                        ContentValues values = new ContentValues();
                        values.put("sync", 1);
                        values.put("updated", System.currentTimeMillis());
                        SQLiteDatabase database = new AppDatabaseHelper(SyncFitnessDataService.this).getWritableDatabase();
                        int number;
                        try {
                            // saveHourlyFitnessToDatabase stores the date in fitnessID for every
                            // hour row. This update flags every row of that date, including rows
                            // stored after the request was built.
                            number = database.update("HourlyFitness", values, "fitnessID=?",
                                    new String[]{String.valueOf(date)});
                        } finally {
                            // Closed in finally so the handle is released even if the update
                            // throws.
                            database.close();
                        }
                        Log.i(TAG, "Successfully sent " + number + " records for " + date);
                        Context context = getApplicationContext();
                        new FirebaseLogger(context).logHourlySync("fitness_sync_hourly_data",
                                finalDataList.size());
                        // Tells local listeners which date's hourly data reached the server.
                        Intent broadcastIntent = new Intent("calvinix.lechal.pod.ble.sa.sync_fitness_with_google_fit");
                        broadcastIntent.putExtra("fitness_data_date", date);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                    } else {
                        // Rows of a failed date keep sync 0 and are sent again on the next hourly
                        // upload.
                        AppUtils.logErrorBody(TAG, response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<Acknowledgement> call, Throwable error) {
                    AppUtils.logFailure(TAG, error);
                }
            });

        }
    }

    public static void startServerFitnessDataFetch(Context context) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_FETCH_OFFLINE_DATA_FROM_SERVER);
        context.startService(intent);
    }

    /**
     * Offline it does nothing. Otherwise it asks for daily data with today's formatted date and
     * saves every returned row as synced.
     */
    public final void fetchDailyFitnessFromServer() {
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        Log.i(TAG, "Getting day fitness data from server.");
        ApiClient.getInstance().fitnessService.getDailyFitnessData(Prefs.getUserId(getApplicationContext()),
                104, StringUtils.getTodayFormattedDate()).enqueue(new Callback<List<FitnessData>>() {
            @Override
            public void onResponse(Call<List<FitnessData>> call, Response<List<FitnessData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.i(TAG, "Daily fitness data response from server : " + response.body().size());
                    Context context = getApplicationContext();
                    for (FitnessData data : response.body()) {
                        data.setSync(true);
                        new LocalDataStore(context).saveFitnessData(data);
                    }

                    // Sent only after all rows are saved, so listeners read the refreshed store.
                    broadcastServerFitnessRequest();
                    Context context1 = getApplicationContext();
                    new FirebaseLogger(context1).logFitnessFetch("fitness_get_data", response.body().size());
                } else {
                    AppUtils.logErrorBody(TAG, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<FitnessData>> call, Throwable error) {
                AppUtils.logFailure(TAG, error);
            }
        });
    }

    public final void broadcastServerFitnessRequest() {
        Intent localEventIntent = new Intent("calvinix.lechal.pod.action.request_server_fitness_data");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localEventIntent);
    }

    /**
     * The count is handled by the days-count case, which stores it and requests day 0.
     */
    public static void startAvailableDaysCount(Context context, int count) {
        Intent intent = new Intent(context, SyncFitnessDataService.class);
        intent.setAction(INTENT_ACTION_FETCH_PW_DAYS_COUNT_FROM_SA);
        intent.putExtra(EXTRA_FITNESS_DATA_AVAILABLE_DAYS, count);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, so it is dropped before getAction is called.
        if (intent == null) return;
        String action = intent.getAction();
        Log.i(TAG, "handle intent " + action);
        // Actions with no matching case are ignored.
        switch (action) {
            case INTENT_ACTION_SYNC_PODS_DAILY_FITNESS_DATA: {
                // Clearing the flag makes the day-record case read the replies as daily totals.
                Prefs.setHourlySyncFlag(getApplicationContext(), false);
                int moduleId = 0;
                SyncPacket packet = new SyncPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c02", BleProtocol.framePrefixA, moduleId);
                BleProtocol.broadcastCommand(this, packet);
                break;
            }

            case INTENT_ACTION_SYNC_PODS_HOURLY_FITNESS_DATA: {
                startHourlyPodSync();
                break;
            }

            case INTENT_ACTION_FETCH_PW_DAYS_COUNT_FROM_SA: {
                // A missing extra gives 0 days. Day 0 is still requested.
                int daysCount = intent.getIntExtra(EXTRA_FITNESS_DATA_AVAILABLE_DAYS, 0);
                Log.e(TAG, "Available days count " + daysCount);
                Prefs.setFitnessDataDayCount(getApplicationContext(), daysCount);
                // Stores index 0 and sends the mode packet for it. Each day reply then moves the
                // index on until the stop conditions below are met.
                setDaySyncIndex(0);
                break;
            }

            case INTENT_ACTION_FETCH_DAY_FITNESS_DATA_FROM_PODS: {

                byte[] value = intent.getByteArrayExtra(EXTRA_FITNESS_DATA_RAW);
                // Read before branching. Only the daily branch uses these copies, and the hourly
                // branch reads the preferences again.
                int requestDayIndex = Prefs.getRequestDayIndex(getApplicationContext());
                int totalDayCount = Prefs.getFitnessDataDayCount(getApplicationContext());
                Log.i(TAG, "Day indexes is " + requestDayIndex + " and available was " + totalDayCount);
                SharedPreferences sharedPreferences = getApplicationContext()
                        .getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean("fitness_data_hourly_sync_flag", false)) {
                    Log.i(TAG, "Hourly sync");
                    // The start and end addresses come from bytes 13–14 and 11–12, passed to
                    // byteToInt with the higher index first.
                    int startAddress = Math.round(FitnessData.byteToInt(new byte[]{value[14], value[13]}));
                    int endAddress = Math.round(FitnessData.byteToInt(new byte[]{value[12], value[11]}));

                    // Out-of-range values become 0, so the zero check below rejects them: a day
                    // above 31, a month above 12, or a negative value.
                    byte day = value[15] < 0 || value[15] > 31 ? 0 : value[15];
                    byte month = value[16] < 0 || value[16] > 12 ? 0 : value[16];
                    byte year = value[17] < 0 ? 0 : value[17];

                    String formattedDate = getString(R.string.server_date_format, year, month, day);


                    // When the date is invalid, the next day is requested only while days remain
                    // and the date differs from the stored hourly sync date. Otherwise the pass
                    // stops here with no upload.
                    if (day == 0 || month == 0 || year == 0) {
                        Log.i(TAG, "Hourly sync invalid day, month and year from pods.");
                        if (Prefs.getRequestDayIndex(getApplicationContext()) < Prefs.getFitnessDataDayCount(getApplicationContext()) && Integer.valueOf(formattedDate).intValue() != Prefs.getHourlySyncDate(getApplicationContext())) {
                            setDaySyncIndex(Prefs.getRequestDayIndex(getApplicationContext()) + 1);
                        }
                        return;
                    }

                    Calendar cal = Calendar.getInstance();
                    Calendar receivedCal = Calendar.getInstance();
                    // The year byte is added to 2000, and the month is reduced by one because
                    // Calendar months start at 0. The time is set to midnight.
                    receivedCal.set(year + 2000, month - 1, day, 0, 0, 0);

                    int trimmedEndAddress = endAddress;
                    // Only a record for today has its end address cut down to the time that has
                    // passed so far.
                    if (receivedCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && receivedCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {

                        //check time difference of current and received date
                        int diffMins = (int) ((cal.getTimeInMillis() - receivedCal.getTimeInMillis()) / (60 * 1000));

                        // One address step is treated as one minute. At 10:30 today diffMins is
                        // 630, so with start 0 and end 1440 the end is trimmed to 630.
                        if (diffMins < (endAddress - startAddress)) {
                            trimmedEndAddress = diffMins + startAddress;
                        }
                    }


                    Log.i(TAG, "Hourly sync of day +" + receivedCal.getTime() + " "
                            + "end address and trimmed address " + endAddress +
                            ", " + trimmedEndAddress);

                    // The header holds the date, start, trimmed end and current address, with
                    // current set to the start. The hourly-packet case reads the first three
                    // fields.
                    Prefs.setHourlyHeader(getApplicationContext(), Integer.parseInt(formattedDate), startAddress, trimmedEndAddress, startAddress);
                    Log.i(TAG, "Hourly sync for the day " + formattedDate + " startAddress" + startAddress + " end address " + trimmedEndAddress);

                    // Asks the pod for the first packet at the start address. Each reply then
                    // requests the next one.
                    BleProtocol.broadcastCommand(this, StepPacket.buildStep(startAddress));
                } else {

                    Log.i(TAG, "Daily sync");

                    // -1 when no daily pass has finished yet, so it never matches a record's day.
                    long fitnessDataDaySyncDate = getApplicationContext()
                            .getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                            .getLong("fitness_data_pods_daily_sync_date", -1);

                    // The totals come from byte pairs 3–4, 5–6, 7–8 and 9–10, each passed with the
                    // higher index first and rounded to int.
                    int steps = Math.round(FitnessData.byteToInt(new byte[]{value[4], value[3]}));
                    int intTimeToActiveMins = Math.round(FitnessData.byteToInt(new byte[]{value[6], value[5]}));
                    int calories = Math.round(FitnessData.byteToInt(new byte[]{value[8], value[7]}));
                    int distance = Math.round(FitnessData.byteToInt(new byte[]{value[10], value[9]}));
                    Long day = null;
                    byte date = value[15];
                    byte month = value[16];
                    byte year = value[17];


                    // Any zero date byte leaves day null. This branch has no range check like the
                    // hourly one.
                    if (date != 0 && month != 0 && year != 0) {
                        String fitnessDataDate = getString(R.string.server_date_format, year, month, date);
                        try {
                            // A date string that does not parse also leaves day null, and the
                            // record is then not saved.
                            day = Long.valueOf(fitnessDataDate);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    FitnessData fitnessData = day == null ? null
                            : new FitnessData(day, distance, calories, steps, intTimeToActiveMins, false);

                    if (fitnessData != null) {
                        Context context = getApplicationContext();
                        new LocalDataStore(context).saveFitnessData(fitnessData);
                    }

                    // With a count of 3 the index goes 0, 1, 2, 3. The reply at index 3 ends the
                    // loop. It also ends early on a record whose day equals the stored daily sync
                    // date, so a repeat run on the same day stops at that record.
                    if (requestDayIndex != totalDayCount && (fitnessData == null || fitnessDataDaySyncDate != fitnessData.getDay())) {
                        setDaySyncIndex(requestDayIndex + 1);
                        return;
                    }

                    // Stores today as the daily sync date. The next pass can then stop at today's
                    // record.
                    getApplicationContext()
                            .getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("fitness_data_pods_daily_sync_date", Long.valueOf(StringUtils.getTodayFormattedDate()))
                            .apply();
                    // The upload is enqueued first, and the hourly pod pass starts 5 s later.
                    // isHourlyPodSyncRunning keeps a late upload reply from resetting the counters
                    // that the hourly pass is using.
                    syncOfflineDailyDataWithServer();
                    schedulePostDelayedHourlySync();
                }
                break;
            }

            case INTENT_ACTION_FETCH_DAY_HOURLY_DATA_FROM_PODS: {

                byte[] value = intent.getByteArrayExtra(EXTRA_FITNESS_HOURLY_DATA_RAW);
                Log.i(TAG, "Received data");
                // The highest index read is 5*2+8 = 18, so 19 bytes is the minimum.
                if (value == null || value.length < 19) {
                    Log.e(TAG, "Invalid hourly fitness data from pods.");
                    return;
                } else {
                    // There are three 5-byte slots, at offsets 4, 9 and 14. Each holds a two-byte
                    // address followed by single bytes for steps, calories and active time.
                    for (int i = 0; i < 3; i++) {

                        byte[] startAddressArray = new byte[2];
                        startAddressArray[0] = value[5 * i + 4];
                        startAddressArray[1] = value[5 * i + 5];

                        int startAddress = Math.round(FitnessData.byteToInt(startAddressArray));

                        // Plain Java bytes are signed, so each value is in −128..127.
                        int newSteps = value[5 * i + 6];
                        int newCalories = value[5 * i + 7];
                        int newActiveTime = value[5 * i + 8];

                        SharedPreferences sharedPreferences = getApplicationContext()
                                .getSharedPreferences("lechalPref", Context.MODE_PRIVATE);

                        // Adds the slot to the stored sums, with steps and calories scaled by 10.
                        // From 0,100,50,3, a slot with address 7, steps 12, calories 4 and time 2
                        // gives "7,220,90,5".
                        List<Integer> hourlyPackets = Prefs.getHourlyPackets(getApplicationContext());
                        String fitnessData = (hourlyPackets.get(0) + startAddress) + "," + (hourlyPackets.get(1) + (newSteps * 10)) + ","
                                + (hourlyPackets.get(2) + (newCalories * 10)) + "," + (hourlyPackets.get(3) + newActiveTime);

                        sharedPreferences.edit().putString("fitness_data_hourly_packets", fitnessData).apply();
                        Log.i(TAG, "5 mins fitness data SDTC " + startAddress + ":" + (newSteps * 10) + ":"
                                + (newCalories * 10) + ":" + newActiveTime);

                    }

                }

                SharedPreferences sharedPreferences = getApplicationContext()
                        .getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
                // Written by the day-record case of the hourly pass. Without it the default gives
                // date 0, start 0 and end 0.
                String hourlyHeader = sharedPreferences.getString("fitness_data_hourly_header", "0,0,0,0");
                List<Integer> headerData = new ArrayList<>();
                String[] strArray = hourlyHeader.split(",");
                for (int i = 0; i < strArray.length; i++) {
                    headerData.add(Integer.parseInt(strArray[i]));
                }
                int formattedDate = headerData.get(0);
                int startAddress = headerData.get(1);
                int endAddress = headerData.get(2);

                // This packet's address comes from bytes 2 and 3, passed in ascending order.
                int currentAdress = Math.round(FitnessData.byteToInt(new byte[]{value[2], value[3]}));
                // The next request address is 15 past this packet's address.
                int trimCurrentAdress=currentAdress+15;

                Log.i(TAG, "Address were  startAddress " + startAddress + " endAddress " + endAddress + " currentAddress " + currentAdress + " formatted date " + formattedDate);

                // a full hour of packets has been collected
                int temp = trimCurrentAdress - startAddress;
                // With start 0, a packet at 45 gives next address 60: temp is 60, so hour 1 is
                // stored. A packet at 105 gives 120 and stores hour 2.
                if (temp%60 ==0)
                {
                    int hour = temp / 60;
                    // Stores the accumulated sums as this hour and clears the accumulator for the
                    // next hour.
                    saveHourlyFitnessToDatabase(formattedDate, hour);
                }

                Log.i(TAG,"Next address  "+trimCurrentAdress);

                // More addresses remain: the header is saved with the new current address before
                // the next step request is sent.
                if(trimCurrentAdress<endAddress)
                {
                    Prefs.setHourlyHeader(getApplicationContext(),formattedDate,startAddress,endAddress,trimCurrentAdress);
                    BleProtocol.broadcastCommand(this,StepPacket.buildStep(trimCurrentAdress));
                }
                else
                {
                    // End of this day's range with more days to request. A trailing partial hour
                    // is stored, then the next day record is asked for, and the still-set hourly
                    // flag routes it to the header branch.
                    if (Prefs.getRequestDayIndex(getApplicationContext()) < Prefs.getFitnessDataDayCount(getApplicationContext()) && formattedDate != Prefs.getHourlySyncDate(getApplicationContext()))
                    {
                        if ((endAddress-startAddress)%60!=0)
                        {
                            // The division is already integer division, so floor changes nothing.
                            // Start 0 and end 630 give 630/60 = 10, plus 1, so the partial hour is
                            // stored as hour 11.
                            int hourlyTimeDiffInHours = (int)Math.floor((endAddress - startAddress)/60)+1;
                            saveHourlyFitnessToDatabase(formattedDate,hourlyTimeDiffInHours);
                        }
                        setDaySyncIndex(Prefs.getRequestDayIndex(getApplicationContext()) + 1);
                    }
                    else if(Prefs.getRequestDayIndex(getApplicationContext()) == Prefs.getFitnessDataDayCount(getApplicationContext()) || formattedDate == Prefs.getHourlySyncDate(getApplicationContext()))
                    {
                        if ((endAddress-startAddress)%60!=0)
                        {
                            int hourlyTimeDiffInHours = (int)Math.floor((endAddress - startAddress)/60)+1;
                            saveHourlyFitnessToDatabase(formattedDate,hourlyTimeDiffInHours);
                        }
                        getApplicationContext()
                                .getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("fitness_data_pods_hourly_sync_date", Long.valueOf(StringUtils.getTodayFormattedDate()))
                                .apply();
                        syncOfflineHourlyDataWithServer();
                    }

                }

                break;
            }

            case INTENT_ACTION_SYNC_OFFLINE_DATA_WITH_SERVER: {
                syncOfflineDailyDataWithServer();
                break;
            }

            case INTENT_ACTION_SYNC_OFFLINE_HOURLY_DATA_WITH_SERVER: {
                syncOfflineHourlyDataWithServer();
                break;
            }

            case INTENT_ACTION_FETCH_OFFLINE_DATA_FROM_SERVER: {
                fetchDailyFitnessFromServer();
                break;
            }
        }
    }

    /**
     * Builds an hour row from the four accumulated sums. It inserts the row only when the date is
     * non-zero and the hour is at most 24. The accumulator is cleared in every case, so skipped or
     * failed hours are not carried into the next hour.
     */
    public final void saveHourlyFitnessToDatabase(int formattedDate, int hour) {


        List<Integer> hourlyPackets = Prefs.getHourlyPackets(getApplicationContext());
        HourlyFitness hourlyFitness = new HourlyFitness(formattedDate, hour, hourlyPackets.get(0),
                hourlyPackets.get(1), hourlyPackets.get(2), hourlyPackets.get(3));


        Log.i(TAG, "saving data to sql is " + hourlyFitness.getFormattedDate() + " H" + hourlyFitness.getHour() + " C" + hourlyFitness.getCalories() + " S" + hourlyFitness.getSteps() + " D" + hourlyFitness.getDistance() + " T" + hourlyFitness.getTime());
        Context context = getApplicationContext();
        long sqlId = -1;
        if (hourlyFitness.getFormattedDate() != 0 && hourlyFitness.getHour() <= 24) {
            ContentValues values = new ContentValues();
            values.put("fitnessID", hourlyFitness.getFormattedDate());
            // The whole object is stored as Gson JSON under its date. Many hour rows therefore
            // share one fitnessID, and the upload's update relies on that.
            values.put("json", new Gson().toJson(hourlyFitness));
            values.put("updated", System.currentTimeMillis());
            values.put("sync", hourlyFitness.isSync() ? 1 : 0);
            SQLiteDatabase database = new AppDatabaseHelper(context).getWritableDatabase();
            try {
                // insertOrThrow raises SQLException on failure. The exception is caught, and sqlId
                // stays -1.
                sqlId = database.insertOrThrow("HourlyFitness", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close();
            }
        }
        Log.i(TAG, "saved sql id " + sqlId);
        Prefs.resetHourlyPackets(getApplicationContext());
        Log.i(TAG, "SP data reset" + sqlId);
    }


    /**
     * The index is stored before the mode packet is sent, so the reply handler reads the index
     * that matches the request.
     */
    public final void setDaySyncIndex(int dayIndex) {
        Prefs.setRequestDayIndex(getApplicationContext(), dayIndex);
        BleProtocol.broadcastCommand(this, ModePacket.buildMode(dayIndex));
    }

    /**
     * Called after the queued intents are handled. Pending Retrofit callbacks and the posted
     * hourly sync still run after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
