/*
 * Static helpers that turn raw numbers (meters, seconds, bearings, battery levels, kilograms) into
 * display strings or drawables, build view animations, and answer device-state questions. Several
 * of them read settings through Prefs on every call: distance units, the day/night override and
 * the stored pods address. Because of this, their results follow preference changes at once.
 * formatDistanceAndTime reuses formatDistance for its first half, and greetingWithTime uses the
 * shared timestampFormat field.
 */
package app.format;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.calvinix.lechalapp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * All four patterns are pinned to Locale.ENGLISH, so month and weekday names stay in English
     * whatever the device language is.
     */
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static final SimpleDateFormat usDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEEE dd MMM, yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
    public static String defaultRange = "150";

    /**
     * Scales by the display density and then truncates. At density 2.625, 10 dp is 26.25 px, which
     * is returned as 26.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics());
    }

    /**
     * True only when the pods address saved in Prefs matches, ignoring case, a device currently
     * connected over GATT. With no saved address the device list is never checked and the result
     * is false.
     */
    public static boolean isPodsConnected(Context context){
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        String podsMacId = Prefs.getPodsMacId(context);
        if(podsMacId != null) {
            for (BluetoothDevice device : devices) {
                if (podsMacId.equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses 10-point steps with an inclusive upper bound. A level of 25 shows battery_30 and 10
     * shows battery_10. Any negative level shows the inactive icon, and anything above 90 shows
     * full. A null view is ignored.
     */
    public static void setBatteryIcon(int level, ImageView view) {
        if (view == null) {
            return;
        }
        if (level < 0) {
            view.setImageResource(R.drawable.battery_inactive);
        } else if (level == 0) {
            view.setImageResource(R.drawable.battery_0);
        } else if (level <= 10) {
            view.setImageResource(R.drawable.battery_10);
        } else if (level <= 20) {
            view.setImageResource(R.drawable.battery_20);
        } else if (level <= 30) {
            view.setImageResource(R.drawable.battery_30);
        } else if (level <= 40) {
            view.setImageResource(R.drawable.battery_40);
        } else if (level <= 50) {
            view.setImageResource(R.drawable.battery_50);
        } else if (level <= 60) {
            view.setImageResource(R.drawable.battery_60);
        } else if (level <= 70) {
            view.setImageResource(R.drawable.battery_70);
        } else if (level <= 80) {
            view.setImageResource(R.drawable.battery_80);
        } else if (level <= 90) {
            view.setImageResource(R.drawable.battery_90);
        } else if (level >= 90) {
            view.setImageResource(R.drawable.battery_full);
        }
    }

    /**
     * Lower bounds are exclusive. The cardinal points get 30° sectors and the diagonals get 60°
     * sectors, so 90 gives east and 200 gives south-west. Every int lands in a branch, because any
     * value at or below 15 (negatives included) or above 345 is north.
     */
    public static String bearingToCompassPoint(int b) {
        String dir = "north";
        if (b > 345 || b <= 15) {
            dir = "north";
        } else if (b > 15 && b <= 75) {
            dir = "north-east";
        } else if (b > 75 && b <= 105) {
            dir = "east";
        } else if (b > 105 && b <= 165) {
            dir = "south-east";
        } else if (b > 165 && b <= 195) {
            dir = "south";
        } else if (b > 195 && b <= 255) {
            dir = "south-west";
        }  else if (b > 255 && b <= 285) {
            dir = "west";
        } else if (b > 285 && b <= 345) {
            dir = "north-west";
        }
        return dir;
    }

    /**
     * Makes one full turn about the view's centre every 2 seconds at constant speed, repeating
     * until it is cancelled.
     */
    public static RotateAnimation createRotateAnimation(){
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Keeps the view opaque for 1 second, then fades it out over 2 seconds, slowly at first and
     * then faster.
     */
    public static AlphaAnimation createFadeOutAnimation(){
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
        fadeOutAnimation.setDuration(2000);
        fadeOutAnimation.setStartOffset(1000);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        return fadeOutAnimation;
    }

    /**
     * Appends the clock time reached by adding timeInSeconds to now. With metric units, 2500 m and
     * 900 s at 14:10 give "2.5km | 14:25".
     */
    public static String formatDistanceAndTime(Context context, double distanceInMeter, int timeInSeconds){
        String distStr = formatDistance(context, distanceInMeter, false);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, timeInSeconds);
        return String.format("%s | %s", distStr, dateFormat.format(cal.getTime()));
    }

    /**
     * Hours 0–11 are morning, 12–15 afternoon, 16–19 evening, and 20 onwards night. One calendar
     * supplies both the hour and the appended timestamp, so the two always agree.
     */
    public static String greetingWithTime(){
        String greetingStr = "";
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour >=0 && hour < 12){
            greetingStr = "Morning workout";
        }else if(hour >=12 && hour < 16){
            greetingStr = "Afternoon workout";
        }else if(hour >=16 && hour < 20){
            greetingStr = "Evening workout";
        }else{
            greetingStr = "Night workout";
        }
        greetingStr = greetingStr+" "+timestampFormat.format(calendar.getTime());
        return greetingStr;
    }

    /**
     * Each unit switches to the larger unit once the distance passes a tenth of it (100 m, 528 ft,
     * 176 yd). fullform picks spelled-out suffixes instead of abbreviations.
     */
    public static String formatDistance(Context context, double distanceInMeter, boolean fullform){
        String distStr = "";

        // 0 - meters, 1 - feet, 2 - yards; any other value gives an empty string
        int mapUnits = Prefs.getMapUnits(context);
        switch (mapUnits){
            case 0:
                // Shows at most one decimal and drops a trailing zero: 1234 gives "1.2km" and 2000
                // gives "2km". At or below 100, 87.6 rounds to "88m".
                if(distanceInMeter > 100){
                    DecimalFormat formatter = new DecimalFormat("#.#"+(fullform? " kilo meters":"km"));
                    distStr = formatter.format(distanceInMeter/1000);
                }else{
                    DecimalFormat formatter = new DecimalFormat("#"+(fullform? " meters":"m"));
                    distStr = formatter.format(distanceInMeter);
                }
                break;
            case 1:
                // For example, 1000 m is 3280.84 ft, which is 0.62 mi and is shown as "0.6mi".
                double f = distanceInMeter * 3.28084;
                if(f > 528){
                    DecimalFormat formatter = new DecimalFormat("#.#"+(fullform? " miles":"mi"));
                    distStr = formatter.format(f/5280);
                }else{
                    DecimalFormat formatter = new DecimalFormat("#"+(fullform? " feet":"ft"));
                    distStr = formatter.format(f);
                }
                break;
            case 2:
                // For example, 100 m is 109.36 yd, which stays under 176 and is shown as "109yd".
                double d = distanceInMeter * 1.09361;
                if(d > 176){
                    DecimalFormat formatter = new DecimalFormat("#.#"+(fullform? " miles":"mi"));
                    distStr = formatter.format(d/1760);
                }else{
                    DecimalFormat formatter = new DecimalFormat("#"+(fullform? " yards":"yd"));
                    distStr = formatter.format(d);
                }
                break;
        }
        return distStr;
    }

    /**
     * Shows at most two units and drops the smaller ones. 3725 gives "1h 2min", 3600 gives "1hrs",
     * 125 gives "2min", 45 gives "45sec", and 0 gives an empty string.
     */
    public static String formatDurationShort(long timeInSeconds) {
        int seconds = (int) timeInSeconds % 60;
        int minutes = (int) ((timeInSeconds / 60) % 60);
        int hours = (int) (timeInSeconds / 3600);
        String duration = "";
        if (hours > 0) {
            if (minutes > 0) {
                duration = hours + "h " + minutes + "min";
            } else {
                duration = hours + "hrs";
            }
        } else if (minutes > 0) {
            duration = minutes + "min";
        } else if (seconds > 0) {
            duration = seconds + "sec";
        }
        return duration;
    }

    /**
     * Appends each nonzero part in the order hours, minutes, seconds. Zero yields an empty string.
     */
    public static String formatDuration(long timeInSeconds) {
        int seconds = (int) timeInSeconds % 60;
        int minutes = (int) ((timeInSeconds / 60) % 60);
        int hours = (int) (timeInSeconds / 3600);
        String duration = "";
        if (hours > 0) {
            duration = duration + hours + " hours";
        }
        if (minutes > 0) {
            duration = duration + minutes + " minutes";
        }
        if (seconds > 0) {
            duration = duration + seconds + " seconds";
        }
        return duration;
    }

    /**
     * Built by plain concatenation, so lat and lng appear in Java's default double form. The name
     * is placed on its own line after the URL, outside the query.
     */
    public static String buildNavigationUrl(double lat, double lng, String name){
        return "https://app.shoenav.example/navigation" + "?lat=" + lat + "&lng=" + lng +"\n" +name;
    }

    /**
     * A null action throws NullPointerException.
     */
    public static boolean isNotPm(String action) {
        return !action.contains("_PM_");
    }

    /**
     * "A_B_C_D" gives "C". Fewer than three tokens throws ArrayIndexOutOfBoundsException, and
     * adjacent underscores produce empty tokens that still count.
     */
    public static String extractSegment(String action) {
        String[] bits = action.split("_");
        return bits[2];
    }

    /**
     * Preference 0 forces night and 1 forces day. Any other value follows the clock: night before
     * 6 and from 18 on.
     */
    public static boolean isNightTime(Context context) {
        int timeofthe = Prefs.getDayNight(context);
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Prefs.getDayNight defaults to 0, so with nothing stored this reports night. In clock
        // mode, hours 5 and 18 count as night and hours 6 and 17 as day.
        switch (timeofthe) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return hours < 6 || hours >= 18;

        }
    }
    /**
     * The cast truncates: 70 kg is 154.32 lb, returned as 154.
     */
    public static int kilogramsToPounds(int kilograms) {
        return (int) (kilograms*2.20462);
    }

    /**
     * This also truncates, so 154 lb becomes 69.85, returned as 69. A round trip can therefore
     * drift by one.
     */
    public static int poundsToKilograms(int pounds) {
        return (int)(pounds * 0.453592);
    }

}
