/*
 * Static getters and setters over the "lechalPref" SharedPreferences file, opened in private mode.
 * Every method reads or writes that one file, fetching it again on each call. Getters return a
 * fixed default when a key is absent. Setters use apply, which updates the in-memory values at
 * once and writes to disk in the background. Structured values are stored as strings: users and
 * places as Gson JSON, and the hourly packets, hourly header and goal preferences as
 * comma-separated integers.
 */
package app.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import calvinix.lechal.pod.location_data_models.Place;
import calvinix.lechal.pod.model.GoalPreferences;
import calvinix.lechal.pod.server_models.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper over a few common shared preferences with getters and setters.
 */
public class Prefs {

    /**
     * Writes the same four-zero string that getHourlyPackets uses as its default, so a reset value
     * and a never-written value read back identically.
     */
    public static void resetHourlyPackets(Context context) {
        context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .edit().putString("fitness_data_hourly_packets", "0,0,0,0").apply();
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getFitnessDataDayCount(Context context) {
        return getLechalPrefs(context)
                .getInt("fitness_data_available_day_count", 0);
    }

    /**
     * Returns -1 when nothing is stored, which no valid index of 0 or more can equal.
     */
    public static int getRequestDayIndex(Context context) {
        return getLechalPrefs(context)
                .getInt("fitness_data_request_day_index", -1);
    }
    /**
     * Returns -1L when no sync time is stored.
     */
    public static long getHourlySyncDate(Context context) {
        return getLechalPrefs(context).getLong("fitness_data_pods_hourly_sync_date", -1L);
    }

    /**
     * "3,0,12,7" gives [3, 0, 12, 7]. A non-numeric or empty token, including a stored empty
     * string, makes Integer.parseInt throw NumberFormatException.
     */
    public static List<Integer> getHourlyPackets(Context context) {
        String packetsString = getLechalPrefs(context).getString("fitness_data_hourly_packets", "0,0,0,0");
        List<Integer> packets = new ArrayList<>();
        String[] tokens = packetsString.split(",");
        for(int i = 0; i < tokens.length; i++) {
            packets.add(Integer.parseInt(tokens[i]));
        }
        return packets;
    }

    public static boolean isLocationMocked(Context context) {
        return getLechalPrefs(context).getBoolean("locationMocked", false);
    }

    public static void setLocationMocked(Context context, boolean mocked) {
        getLechalPrefs(context).edit().putBoolean("locationMocked", mocked).apply();
    }

    public static boolean isTrafficFlowsEnabled(Context context) {
        // The getter and setter must both use exactly the key spelling "traficFlowsState", or they
        // read and write different entries.
        return getLechalPrefs(context).getBoolean("traficFlowsState", false);
    }

    public static void setTrafficFlowsState(Context context, boolean state) {
        getLechalPrefs(context).edit().putBoolean("traficFlowsState", state).apply();
    }

    public static int getIntensityType(Context context) {
        return getLechalPrefs(context).getInt("intensityType", 0);
    }

    public static int getDailyGoalSteps(Context context) {
        // Defaults to 10000 steps.
        return getLechalPrefs(context).getInt("dailyGoalSteps", 10000);
    }

    public static int getFootwearType(Context context) {
        return getLechalPrefs(context).getInt("footwearType", 0);
    }

    /**
     * The default of 0 is read by AppUtils.isNightTime as forced night.
     */
    public static int getDayNight(Context context) {
        return getLechalPrefs(context).getInt("dayNight", 0);
    }

    public static int getGender(Context context) {
        return getLechalPrefs(context).getInt("gender", 0);
    }

    public static boolean isOfflineMode(Context context) {
        return getLechalPrefs(context).getBoolean( "offlineMode", false);
    }

    public static void setOfflineMode(Context context, boolean isOfflineMode) {
        getLechalPrefs(context).edit().putBoolean("offlineMode", isOfflineMode).apply();
    }

    public static boolean isNormalSatelliteState(Context context) {

        SharedPreferences prefs = getLechalPrefs(context);
        // Defaults to false.
        return prefs.getBoolean("normalSatelliteState", false);
    }

    public static void setNormalSatelliteState(Context context, boolean isNormalSatelliteState) {
        getLechalPrefs(context).edit().putBoolean("normalSatelliteState", isNormalSatelliteState).apply();
    }

    /**
     * Get map unit for display on maps
     *
     * @return 0 - Meter, 1 - feet, 2 - yards
     */
    public static int getMapUnits(Context context) {
        return getLechalPrefs(context).getInt( "mapUnits", 0);
    }

    public static boolean isSimpleTurns(Context context) {

        SharedPreferences prefs = getLechalPrefs(context);
        // Defaults to true, the only boolean in this class with that default.
        return prefs.getBoolean("simpleTurns", true);
    }

    public static void setSimpleTurns(Context context, boolean simpleTurns) {
        getLechalPrefs(context).edit().putBoolean("simpleTurns", simpleTurns).apply();
    }


    public static Set<String> getRouteOptions(Context context) {
        // Each call passes a new empty HashSet as the default. Copy the returned set before
        // changing it, since SharedPreferences may return its own instance.
        return getLechalPrefs(context).getStringSet("routeOptions", new HashSet<String>());
    }

    public static boolean isVoiceOn(Context context) {

        SharedPreferences prefs = getLechalPrefs(context);
        // Defaults to false; setVoiceOn writes the same key.
        return prefs.getBoolean("voiceOnOff", false);
    }

    /**
     * This returns current voice id to be used with app
     *
     * @param context - context instance
     * @return -1 if no voice id is stored
     */
    public static long getVoiceId(Context context) {

        SharedPreferences prefs = getLechalPrefs(context);
        return prefs.getLong("voiceId", -1);
    }

    public static void setVoiceId(Context context, long id) {
        getLechalPrefs(context).edit().putLong("voiceId", id).apply();
    }

    public static boolean isSwapped(Context context) {

        SharedPreferences prefs = getLechalPrefs(context);
        // Defaults to false.
        return prefs.getBoolean("isSwapped", false);
    }

    public static String getPodsMacId(Context context) {
        // Returns null when no pods are stored; AppUtils.isPodsConnected then reports false.
        return getLechalPrefs(context).getString("podsMacId", null);
    }

    public static String getUserId(Context context) {
        // Returns null when no user id is stored.
        return getLechalPrefs(context).getString("userID", null);
    }

    public static void setPodsMacId(Context context, String macId) {
        getLechalPrefs(context).edit().putString("podsMacId", macId).apply();
    }

    public static void setSlaveMacId(Context context, String macId) {
        getLechalPrefs(context).edit().putString("slaveMacId", macId).apply();
    }

    private static SharedPreferences getLechalPrefs(Context context) {
        // The shared accessor behind most methods here. resetHourlyPackets and getGoalPreferences
        // open the same file name directly.
        return context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
    }

    public static void setHourlySyncFlag(Context context, boolean status) {
        getLechalPrefs(context).edit().putBoolean("fitness_data_hourly_sync_flag", status).apply();
    }

    public static void setFitnessDataDayCount(Context context, int days) {
        getLechalPrefs(context).edit().putInt("fitness_data_available_day_count", days).apply();
    }

    public static void setRequestDayIndex(Context context, int index) {
        getLechalPrefs(context).edit().putInt("fitness_data_request_day_index", index).apply();
    }

    public static void setHourlyHeader(Context context, int part1, int part2, int part3, int part4) {
        // The values (1, 2, 3, 4) are stored as "1,2,3,4", under a key separate from the hourly
        // packets.
        String hourlyHeader = part1 + "," + part2 + "," + part3 + "," + part4;
        getLechalPrefs(context).edit().putString("fitness_data_hourly_header", hourlyHeader).apply();
    }

    public static void setIntensityType(Context context, int intensityType) {
        getLechalPrefs(context).edit().putInt("intensityType", intensityType).apply();
    }

    public static void setUser(Context context, User user) {
        // A null user removes the key, so getUser then returns null.
        if(user == null) {
            getLechalPrefs(context).edit().remove("user").apply();
        } else {
            getLechalPrefs(context).edit().putString("user", new Gson().toJson(user)).apply();
        }
    }

    public static GoalPreferences getGoalPreferences(Context context) {
        String preferences = context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).
                getString("fitness_workout_goal_preferences", null);
        // Returns null when no preferences have been stored.
        if(preferences == null) {
            return null;
        } else {
            // Tokens map by position: "5000,30,200,3" becomes the four constructor arguments in
            // that order. Fewer than four tokens throws ArrayIndexOutOfBoundsException, and a
            // non-integer token throws NumberFormatException.
            String[] tokens = preferences.split(",");
            return new GoalPreferences(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]),
                    Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
        }
    }

    public static void setMockedPlace(Context context, Place place) {
        // A null place removes the key, so getMockedPlace then returns null.
        if(place == null) {
            getLechalPrefs(context).edit().remove("mockedPlace").apply();
        } else {
            getLechalPrefs(context).edit().putString("mockedPlace", new Gson().toJson(place)).apply();
        }
    }

    public static User getUser(Context context) {
        String userJson = getLechalPrefs(context).getString("user", "");
        // The default "" and the isEmpty check both map an absent key to null. Stored JSON that is
        // malformed makes Gson throw JsonSyntaxException.
        if(TextUtils.isEmpty(userJson)) {
            return null;
        }
        return new Gson().fromJson(userJson, User.class);
    }

    public static Place getMockedPlace(Context context) {
        String placeJson = getLechalPrefs(context).getString("mockedPlace", null);
        // TextUtils.isEmpty treats both null and "" as empty, so an absent key returns null.
        if(TextUtils.isEmpty(placeJson)) {
            return null;
        }
        return new Gson().fromJson(placeJson, Place.class);
    }

    public static void setGoogleFitSyncEnabled(Context context, boolean enabled) {
        getLechalPrefs(context).edit().putBoolean("fitness_google_fit_sync_preferences", enabled).apply();
    }

    public static boolean isGoogleFitSyncEnabled(Context context) {
        boolean enabled = getLechalPrefs(context).getBoolean("fitness_google_fit_sync_preferences", false);
        // Logs the value on every read.
        Log.i("GoogleFit", "GoogleFit sync enabled : " + enabled);
        return enabled;
    }

    public static void clearPlace(Context applicationContext) {
        // Removes only the "place" key; "mockedPlace" is a separate entry.
        getLechalPrefs(applicationContext).edit().remove("place").apply();
    }

    public static Place getPlace(Context applicationContext) {
        String placeJson = getLechalPrefs(applicationContext).getString("place", "");
        // An absent or empty entry returns null; otherwise the stored JSON is parsed with Gson.
        if(TextUtils.isEmpty(placeJson)) {
            return null;
        }
        return new Gson().fromJson(placeJson, Place.class);
    }

    /**
     * Stores the lower of the two pod levels last reported, read back as "battery_level" when the
     * pods are ready again.
     */
    public static void saveBatteryLevel(Context context, int level) {
        getLechalPrefs(context).edit().putInt("battery_level", level).apply();
    }

    public static void setVoiceOn(Context context, boolean voiceOn) {
        getLechalPrefs(context).edit().putBoolean("voiceOnOff", voiceOn).apply();
    }

    /**
     * Whether pedestrian guidance also sends each maneuver's map orientation to the pods as a goal.
     * Off until stored.
     */
    public static boolean isOrientationEnabled(Context context) {
        return getLechalPrefs(context).getBoolean("orientationEnabled", false);
    }
}
