/*
 * Static helpers for a map-navigation app, with no fields and no shared state. encodePolyline and
 * decodePolyline are inverse halves of one text format, with encodeValue doing the per-number
 * step. getManeuverText and getManeuverIcon turn a routing Maneuver into a label or drawable, and
 * both fall back to isCarShuttleTrain; getManeuverText also defers roundabout exits to
 * getExitText. chooseMode estimates per-mode costs with the character tests at the bottom of the
 * file and rounds them through fillSegmentCosts. The remaining methods handle connectivity and
 * accessibility checks, response and error logging built on readStream, colour blending, unit
 * conversion and checks over byte grids.
 */
package app.route.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import app.ui.GlideRequestManager;
import app.format.ColorMode;

import com.calvinix.lechalapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.search.PlaceLink;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.components.Component;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.polidea.rxandroidble2.internal.QueueOperation;
import com.polidea.rxandroidble2.internal.RxBleLog;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import okhttp3.ResponseBody;

/**
 * Holds only static methods and no fields, so callers need no instance.
 */
public final class AppUtils {

    /**
     * Requires array sorted ascending. Returns the index of key if present, otherwise the index of
     * the largest element below key. Example: {10,20,30} with key 25 makes binarySearch return -3,
     * and -(-3+2) gives 1, which points at 20.
     */
    public static final int findIndex(long array[], long key) {
        int location = Arrays.binarySearch(array, key);
        if (location >= 0) {
            return location;
        } else {
            // binarySearch encodes a miss as -(insertion point)-1, so this gives insertion point
            // minus one.
            location = -(location + 2);
        }
        // It goes negative only when key is smaller than every element, or when the array is
        // empty.
        if (location >= 0) {
            return location;
        }

        throw new RuntimeException();
    }

    public static void logRemoved(QueueOperation operation) {
        // The level check comes first so the format arguments are only built when that level is
        // enabled; identityHashCode tells apart operations of the same class.
        if (RxBleLog.isAtLeast(Log.DEBUG)) {
            RxBleLog.d("REMOVED  %s(%d)", operation.getClass().getSimpleName(),
                    System.identityHashCode(operation));
        }
    }

    public static void logStarted(QueueOperation operation) {
        if (RxBleLog.isAtLeast(Log.DEBUG)) {
            RxBleLog.d("STARTED  %s(%d)", operation.getClass().getSimpleName(),
                    System.identityHashCode(operation));
        }
    }

    public static boolean isEncodable(char c) {
        // True for space, ASCII digits, ASCII uppercase and the three characters accepted by
        // isSpecialChar; no lowercase letter passes.
        return isSpecialChar(c) || c == ' ' || ('0' <= c && c <= '9') || ('A' <= c && c <= 'Z');
    }


    /**
     * Each point is scaled to an integer of 1e-5 degree units and written as its difference from
     * the previous point, latitude first, by encodeValue. A null path gives an empty string, and
     * decodePolyline reverses the result.
     */
    public static String encodePolyline(List<LatLng> path) {
        // The first point's delta is taken from zero, so its absolute value is written in full.
        long lastLat = 0;
        long lastLng = 0;

        StringBuffer result = new StringBuffer();
        if (path == null)
            return result.toString();


        for (LatLng point : path) {
            // Math.round keeps the value nearest to the input, for example 12.345678 becomes
            // 1234568, so repeated encoding does not drift downward.
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);

            long dLat = lat - lastLat;
            long dLng = lng - lastLng;

            encodeValue(dLat, result);
            encodeValue(dLng, result);

            // The rounded values, not the raw doubles, become the reference, so rounding error
            // never builds up along the path.
            lastLat = lat;
            lastLng = lng;
        }

        return result.toString();

    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // No active network (null info) counts as disconnected.
        return activeInfo != null && activeInfo.isConnected();
    }

    public static boolean isCarShuttleTrain(Maneuver maneuver) {
        List<RoadElement> roadElements = maneuver.getRoadElements();
        // Only the first road element is checked; a null or empty list gives false.
        return roadElements != null && !roadElements.isEmpty() && roadElements.get(0).getAttributes().contains(RoadElement.Attribute.CAR_SHUTTLE_TRAIN);
    }

    /**
     * Turns the icon ordinal into an English instruction. Ordinals 19 to 42 go to getExitText. Any
     * ordinal without a case goes on to the ferry and train check, and otherwise to a debug string
     * joining turn, icon and action.
     */
    public static String getManeuverText(Maneuver maneuver) {
        // cases are Maneuver.Icon ordinals
        switch (maneuver.getIcon().ordinal()) {
            case 1:
                return "Continue";
            case 2:
            case 3:
                return "Make a U-turn";
            case 4:
            case 14:
            case 17:
                return "Keep right";
            case 5:
                return "Turn slightly right";
            case 6:
                return "Turn right";
            case 7:
                return "Sharp right";
            case 8:
                return "Take the street in the middle";
            case 9:
            case 13:
            case 18:
                return "Keep left";
            case 10:
                return "Turn slightly left";
            case 11:
                return "Turn left";
            case 12:
                return "Sharp left";
            case 15:
            case 16:
                return "Take the exit";
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                return getExitText(maneuver);
            case 43:
                // Uses the maneuver's map orientation passed through bearingToCompassPoint to name
                // a direction.
                return "Head " + app.format.AppUtils.bearingToCompassPoint(maneuver.getMapOrientation());
            case 45:
                // Case 45 returns here, so a maneuver with this icon never reaches the
                // car-shuttle-train check below.
                return "Take the ferry";
        }
        if (maneuver.getAction() == Maneuver.Action.FERRY && isCarShuttleTrain(maneuver)) {
            return "Drive onto the train";
        }

        // The last fallback, giving values such as "X:Y:Z" made from the enum names, so unmapped
        // maneuvers still show something.
        return maneuver.getTurn() + ":" + maneuver.getIcon() + ":" + maneuver.getAction();
    }


    /**
     * The start and dest strings go into the request unchanged, as a set component.
     */
    public static Component<?> buildRouteRequest(String start, String dest) {
        return LibraryVersionComponent.create(start, dest);
    }

    public static void logQueued(QueueOperation operation) {
        if (RxBleLog.isAtLeast(Log.DEBUG)) {
            RxBleLog.d("QUEUED   %s(%d)", operation.getClass().getSimpleName(),
                    System.identityHashCode(operation));
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // readLine strips line terminators, so lines are joined with no separator: "a\nb" comes
        // back as "ab". Closing the stream is left to the caller.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }


    /**
     * The result is truncated, not rounded: 10 dp at density 2.625 gives 26.25 and then 26.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * True only when the system accessibility manager is enabled and the first installed
     * spoken-feedback service reports itself active. With no such service installed the result is
     * false.
     */
    public static boolean isAccessibilityFeedbackEnabled(Context context) {


        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = accessibilityManager.isEnabled();

        // Matching on the spoken-feedback category limits the results to screen-reader style
        // services.
        Intent screenReaderIntent = new Intent("android.accessibilityservice.AccessibilityService");
        screenReaderIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> screenReaders =
                packageManager.queryIntentServices(screenReaderIntent, 0);


        ContentResolver cr = context.getContentResolver();
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<String> runningServices = new ArrayList<String>();
        // Collects package names of running services, used as a fallback when a screen reader
        // exposes no status provider.
        for (ActivityManager.RunningServiceInfo service :
                am.getRunningServices(Integer.MAX_VALUE)) {
            runningServices.add(service.service.getPackageName());
        }

        Cursor cursor = null;
        int status = 0;
        boolean accessibilityFound = false;
        // only the first screen reader found is checked
        for (ResolveInfo screenReader : screenReaders) {
            // Builds a status URI under the screen reader's own package name.
            String accessibilityContentProvider = "content://" + screenReader.serviceInfo.packageName + ".providers.StatusProvider";


            cursor = cr.query(Uri.parse(accessibilityContentProvider), null, null, null, null);
            // A status value of 1 counts as active; any other value leaves accessibilityFound
            // false.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(0);
                cursor.close();
                if (status == 1) {
                    accessibilityFound = true;
                }
            } else {
                // When the provider is missing or empty, the reader counts as active if any of its
                // services is running.
                if (cursor != null) {
                    cursor.close();
                }
                accessibilityFound = runningServices.contains(
                        screenReader.serviceInfo.packageName);
            }
            // Unconditional, so only the first entry in screenReaders is ever examined.
            break;
        }


        // Check both if the screen reader is found and accessibility is enabled.
        boolean feedbackEnabled = accessibilityEnabled && accessibilityFound;

        return feedbackEnabled;
    }


    /**
     * Prints endNanos minus startNanos converted from nanoseconds to milliseconds.
     */
    public static void logFinished(QueueOperation operation, long startNanos, long endNanos) {
        if (RxBleLog.isAtLeast(Log.DEBUG)) {
            RxBleLog.d("FINISHED %s(%d) in %d ms", operation.getClass().getSimpleName(),
                    System.identityHashCode(operation), TimeUnit.NANOSECONDS.toMillis(endNanos - startNanos));
        }
    }


    /**
     * Adds a penalty for every run of five or more equal adjacent cells in each row (isHorizontal)
     * or column. A run of length n adds 3 + (n - 5), so a run of 7 adds 5. In the horizontal pass
     * the grid a is read with the first index below c and the second below b; the vertical pass
     * swaps them.
     */
    public static int getRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        int sizeParallel = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int sizePerpendicular = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bits = matrix.getArray();
        int result = 0;
        for (int row = 0; row < sizeParallel; row++) {
            // -1 matches no cell value, so the first cell of every line always starts a new run.
            int previousBit = -1;
            int size = 0;
            for (int col = 0; col < sizePerpendicular; col++) {
                int bit = isHorizontal ? bits[row][col] : bits[col][row];
                if (bit == previousBit) {
                    size++;
                } else {
                    // A run is scored only when it ends, either here when the value changes or
                    // after the inner loop for the run that reaches the edge.
                    if (size >= 5) {
                        result += 3 + (size - 5);
                    }
                    size = 1;  // Include the current bit in the new run
                    previousBit = bit;
                }
            }
            // Scores the run still open at the end of the line, which the loop body never closes.
            if (size >= 5) {
                result += 3 + (size - 5);
            }
        }
        return result;
    }


    /**
     * Returns false when offline and shows a short snackbar, but only when some view currently has
     * focus. If none does, it returns false with nothing shown.
     */
    public static boolean checkInternet(Activity activity) {
        if (!isNetworkConnected(activity)) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                Snackbar.make(
                        view,
                        "No internet connection",
                        Snackbar.LENGTH_SHORT
                ).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Writes one signed value as printable characters. The value is doubled, with a negative
     * value's bits inverted so the lowest bit marks the sign; it is then emitted in 5-bit groups,
     * least significant first, each offset by 63. Example: -3 becomes -6, then ~(-6) = 5, which is
     * written as the single character at 5+63.
     */
    public static void encodeValue(long value, StringBuffer result) {
        // XOR with all ones is bitwise NOT: -1 becomes ~(-2) = 1, and 1 becomes 2, so small values
        // of either sign stay small.
        value = value < 0 ? ((value << 1) ^ 0xFFFFFFFFFFFFFFFFl) : (value << 1);

        while (value >= 0x20) {
            // 0x20 marks that more groups follow. For 17: doubled to 34, this writes (0x20|2)+63 =
            // 'a', shifts to 1, and the final write gives '@', so the output is "a@".
            result.append(Character.toChars((0x20 | ((int) (value & 0x1F))) + 63));
            value >>= 5;
        }

        // The last group carries no 0x20 flag, which is how the decoder knows the value is
        // complete.
        result.append(Character.toChars((int) value + 63));
    }

    /**
     * Returns obj unchanged so the check can be used inline in an expression.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * Inverse of encodePolyline: reads pairs of variable-length values, adds them to running
     * latitude and longitude totals, and scales by 1e-5. A string cut off in the middle of a value
     * throws StringIndexOutOfBoundsException from charAt.
     */
    public static List<LatLng> decodePolyline(String encoded) {

        int len = encoded.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            // Starting at 1 and subtracting 64 instead of 63 per character still gives the plain
            // sum of 5-bit groups. Each continuation group adds (32 + v - 1) << shift, the 32
            // cancels the next group's -1, and the initial 1 cancels the last. Example "a@": 1 +
            // 33 + 0 = 34, which equals (2) + (1 << 5).
            int result = 1;
            int shift = 0;
            int b;
            do {
                 b = (int) encoded.charAt(index++) - 63 - 1;
                  result  += b << shift;
                 shift  += 5;
            } while (b >= 0x1f);
            // An odd result marks a negative value stored inverted: 34 is even, so 17 is added; 1
            // is odd, so ~0 = -1 is added.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do {
                 b =  encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Totals are kept in int units of 1e-5 degrees, so each point is rebuilt from the
            // exact running sum.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    public static Place toPlace(PlaceLink placeLink) {
        // Vicinity text uses "<br/>" between address lines; it is flattened to a comma-separated
        // line.
        String address = placeLink.getVicinity().replaceAll("<br/>", ", ");

        Place place = new Place();
        // The id joins title and address with no separator, so two links with the same title and
        // vicinity get the same id.
        place.setPlaceId(placeLink.getTitle() + address);
        place.setName(placeLink.getTitle());
        place.setSecondaryName(address);
        place.setLatLng(new LatLng(placeLink.getPosition().getLatitude(), placeLink.getPosition().getLongitude()));
        place.setDistance(placeLink.getDistance());

        return place;

    }

    public static void showResponseToast(Context context, ResponseBody body) {
        String resp;
        try {
            // On a read failure the toast shows a fixed message instead of the body.
            resp = readStream(body.byteStream());
        } catch (IOException e) {
            e.printStackTrace();
            resp = "Error parsing...";
        }

        Toast.makeText(context, resp, Toast.LENGTH_SHORT).show();

    }

    /**
     * ratio weights color1: 1 gives color1 and 0 gives color2. Each channel is cast to int, which
     * truncates; for example red 200 and 100 at ratio 0.25 gives 50 + 75 = 125.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        if (ratio < 0 || ratio > 1) throw new IllegalArgumentException("ratio must be between 0 and 1 (inclusive)");

        final float inverseRatio = 1f - ratio;
        float a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverseRatio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }



    /**
     * The id is the decimal text of both coordinates, for example "12.5,77.25", and it also serves
     * as the display name. No distance is set.
     */
    public static Place toPlace(double latitude, double longitude) {

        Place place = new Place();
        place.setPlaceId(latitude+ "," + longitude);
        place.setName(place.getPlaceId());
        place.setSecondaryName("");
        place.setLatLng(new LatLng(latitude, longitude));

        return place;

    }

    public static void logErrorBody(String tag, ResponseBody body) {
        // A null body and an unreadable body each log their own fixed message, so every call
        // writes exactly one error line.
        if (body != null) {
            try {
                Log.e(tag, readStream(body.byteStream()));
            } catch (IOException e) {
                Log.e(tag, "Invalid response error body content.");
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "No response error body from server.");
        }
    }

    public static void logFailure(String tag, Throwable t) {
        // The stack trace is printed only when a message exists; a null throwable or null message
        // logs a fixed line.
        if (t != null && t.getMessage() != null) {
            Log.e(tag, t.getMessage());
            t.printStackTrace();
        } else {
            Log.e(tag, "No failure message from server.");
        }
    }

    /**
     * Checks cells in the half-open range [columnA, columnB), clamped to the row, and treats only
     * the value 1 as set. An empty or inverted range returns true.
     */
    public static boolean isRowClear(byte[] bit_row, int columnA, int columnB) {
        columnA = Math.max(columnA, 0);
        columnB = Math.min(columnB, bit_row.length);
        for (int col = columnA; col < columnB; col++) {
            if (bit_row[col] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the row range is clamped, to [0, bits.length); column must already be valid for every
     * row visited.
     */
    public static boolean isColumnClear(byte[][] bits, int column, int startRow, int endRow) {
        startRow = Math.max(startRow, 0);
        endRow = Math.min(endRow, bits.length);
        for (int row = startRow; row < endRow; row++) {
            if (bits[row][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the maneuver's turn ordinal to an exit number, from 12 for the first exit to 23 for the
     * twelfth. Any other turn ordinal falls back to a compass heading taken from the map
     * orientation.
     */
    public static String getExitText(Maneuver maneuver) {
        // cases are Maneuver.Turn ordinals
        switch (maneuver.getTurn().ordinal()) {
            case 12:
                return "Take the 1st exit";
            case 13:
                return "Take the 2nd exit";
            case 14:
                return "Take the 3rd exit";
            case 15:
                return "Take the 4th exit";
            case 16:
                return "Take the 5th exit";
            case 17:
                return "Take the 6th exit";
            case 18:
                return "Take the 7th exit";
            case 19:
                return "Take the 8th exit";
            case 20:
                return "Take the 9th exit";
            case 21:
                return "Take the 10th exit";
            case 22:
                return "Take the 11th exit";
            case 23:
                return "Take the 12th exit";
        }
        return "Head " + app.format.AppUtils.bearingToCompassPoint(maneuver.getMapOrientation());
    }


    /**
     * Returns a drawable id for the icon ordinal in the given colour mode; a null colorMode throws
     * NullPointerException when the inner switch reads it. Ordinal 48 and any non-matching pass
     * through case 47 reach the ferry and train choice below, and an ordinal with no case returns
     * the launcher icon.
     */
    public static int getManeuverIcon(Maneuver maneuver, ColorMode colorMode) {
        // cases are Maneuver.Icon ordinals; an unmatched color mode falls through to the next case
        switch (maneuver.getIcon().ordinal()) {
            default:
                return R.mipmap.ic_launcher;
            case 0:
                // waypoint marker
                if (maneuver.getAction().ordinal() == 3) {
                    switch (colorMode) {
                        case BLUE: return R.mipmap.ic_marker_way_point;
                        case THEN: return R.mipmap.ic_waypoint_then;
                        case WHITE: return 2131230967;
                    }
                }
            case 1:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_straight_blue;
                    case THEN: return R.mipmap.ic_turn_straight_then;
                    case WHITE: return R.mipmap.ic_turn_straight_white;
                }
            case 2:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_uturn_right_blue;
                    case THEN: return R.mipmap.ic_turn_uturn_right_then;
                    case WHITE: return R.mipmap.ic_turn_uturn_right_white;
                }
            case 3:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_uturn_left_blue;
                    case THEN: return R.mipmap.ic_turn_uturn_left_then;
                    case WHITE: return R.mipmap.ic_turn_uturn_left_white;
                }
            case 4:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_keep_right_blue;
                    case THEN: return R.mipmap.ic_turn_keep_right_then;
                    case WHITE: return R.mipmap.ic_turn_keep_right_white;
                }
            case 5:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_slight_right_blue;
                    case THEN: return R.mipmap.ic_turn_slight_right_then;
                    case WHITE: return R.mipmap.ic_turn_slight_right_white;
                }
            case 6:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_turn_right_blue;
                    case THEN: return R.mipmap.ic_turn_turn_right_then;
                    case WHITE: return R.mipmap.ic_turn_turn_right_white;
                }
            case 7:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_sharp_right_blue;
                    case THEN: return R.mipmap.ic_turn_sharp_right_then;
                    case WHITE: return R.mipmap.ic_turn_sharp_right_white;
                }
            case 8:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_keep_middle_blue;
                    case THEN: return R.mipmap.ic_turn_keep_middle_then;
                    case WHITE: return R.mipmap.ic_turn_keep_middle_white;
                }
            case 9:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_keep_left_blue;
                    case THEN: return R.mipmap.ic_turn_keep_left_then;
                    case WHITE: return R.mipmap.ic_turn_keep_left_white;
                }
            case 10:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_slight_left_blue;
                    case THEN: return R.mipmap.ic_turn_slight_left_then;
                    case WHITE: return R.mipmap.ic_turn_slight_left_white;
                }
            case 11:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_turn_left_blue;
                    case THEN: return R.mipmap.ic_turn_turn_left_then;
                    case WHITE: return R.mipmap.ic_turn_turn_left_white;
                }
            case 12:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_sharp_left_blue;
                    case THEN: return R.mipmap.ic_turn_sharp_left_then;
                    case WHITE: return R.mipmap.ic_turn_sharp_left_white;
                }
            case 13:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_enter_high_way_right_blue;
                    case THEN: return R.mipmap.ic_turn_enter_high_way_right_then;
                    case WHITE: return R.mipmap.ic_turn_enter_high_way_right_white;
                }
            case 14:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_enter_high_way_left_blue;
                    case THEN: return R.mipmap.ic_turn_enter_high_way_left_then;
                    case WHITE: return R.mipmap.ic_turn_enter_high_way_left_white;
                }
            case 15:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_leave_highway_right_blue;
                    case THEN: return R.mipmap.ic_turn_leave_highway_right_then;
                    case WHITE: return R.mipmap.ic_turn_leave_highway_right_white;
                }
            case 16:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_leave_highway_left_blue;
                    case THEN: return R.mipmap.ic_turn_leave_highway_left_then;
                    case WHITE: return R.mipmap.ic_turn_leave_highway_left_white;
                }
            case 17:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_highway_keep_right_blue;
                    case THEN: return R.mipmap.ic_turn_highway_keep_right_then;
                    case WHITE: return R.mipmap.ic_turn_highway_keep_right_white;
                }
            case 18:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_highway_keep_left_blue;
                    case THEN: return R.mipmap.ic_turn_highway_keep_left_then;
                    case WHITE: return R.mipmap.ic_turn_highway_keep_left_white;
                }
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_round_abut_right_blue;
                    case THEN: return R.mipmap.ic_turn_round_abut_right_then;
                    case WHITE: return R.mipmap.ic_turn_round_abut_right_white;
                }
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_round_abut_left_blue;
                    case THEN: return R.mipmap.ic_turn_round_abut_left_then;
                    case WHITE: return R.mipmap.ic_turn_round_abut_left_white;
                }
            case 43:
                switch (colorMode) {
                    case BLUE:
                    // BLUE shares THEN's icon here.
                    case THEN: return R.mipmap.ic_marker_source;
                    case WHITE: return R.mipmap.ic_start_white;
                }
            case 44:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_marker_destination;
                    case THEN: return R.mipmap.ic_flag_then;
                    case WHITE: return R.mipmap.ic_flag_white;
                }
            case 45:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_ferry_blue;
                    case THEN: return R.mipmap.ic_turn_ferry_then;
                    case WHITE: return R.mipmap.ic_turn_ferry_white;
                }
            case 46:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_pass_station_blue;
                    case THEN: return R.mipmap.ic_turn_pass_station_then;
                    case WHITE: return R.mipmap.ic_turn_pass_station_white;
                }
            case 47:
                switch (colorMode) {
                    case BLUE: return R.mipmap.ic_turn_head_to_blue;
                    case THEN: return R.mipmap.ic_turn_head_to_then;
                    case WHITE: return R.mipmap.ic_turn_head_to_white;
                }
            case 48:
                break;
        }
        if (maneuver.getAction() == Maneuver.Action.FERRY && isCarShuttleTrain(maneuver)) {
            switch (colorMode) {
                case BLUE: return R.mipmap.ic_turn_car_shuttle_train_blue;
                case THEN: return R.mipmap.ic_turn_car_shuttle_train_then;
                case WHITE: return R.mipmap.ic_turn_car_shuttle_train_white;
            }
        } else {
            switch (colorMode) {
                case BLUE: return R.mipmap.ic_turn_change_line_blue;
                case THEN: return R.mipmap.ic_turn_change_line_then;
                case WHITE: return R.mipmap.ic_turn_change_line_white;
            }
        }
        // Reached only for a colour mode that none of the final switches match.
        return R.mipmap.ic_launcher;
    }


    /**
     * Picks one of six modes, numbered 0 to 5, for encoding content from start onward, given the
     * current mode. Each mode's running cost is estimated per character, and the method decides
     * once at least four characters favour one mode, or at the end of input. If start is already
     * at or past the end, current is returned unchanged.
     */
    public static int chooseMode(CharSequence content, int start, int current) {
        if (start >= content.length()) {
            return current;
        }
        // estimated cost of each of the six modes, indexed by mode number
        float[] charCounts;
        if (current == 0) {
            // Starting in mode 0, any other mode costs 1 to enter (mode 5 costs 1.25). From any
            // other mode, returning to 0 costs 1 and the rest cost 2 or 2.25, except current
            // itself, which is free.
            charCounts = new float[]{0f, 1f, 1f, 1f, 1f, 1.25f};
        } else {
            charCounts = new float[]{1f, 2f, 2f, 2f, 2f, 2.25f};
            charCounts[current] = 0;
        }
        int charsProcessed = 0;
        while (true) {
            int p = start + charsProcessed;
            // At the end of input, mode 0 wins any tie for the lowest rounded cost. Among the
            // others a single clear minimum is taken in the order 5, 4, 2, 3, and everything else
            // returns mode 1.
            if (p == content.length()) {
                byte[] mins = new byte[6];
                int[] charCountsToIntCounts = new int[6];
                int min = fillSegmentCosts(charCounts, charCountsToIntCounts, Integer.MAX_VALUE, mins);

                int minCount = 0;
                for (int i = 0; i < 6; i++) {
                    minCount += mins[i];
                }
                if (charCountsToIntCounts[0] == min) {
                    return 0;
                }
                if (minCount == 1 && mins[5] > 0) {
                    return 5;
                }
                if (minCount == 1 && mins[4] > 0) {
                    return 4;
                }
                if (minCount == 1 && mins[2] > 0) {
                    return 2;
                }
                if (minCount == 1 && mins[3] > 0) {
                    return 3;
                }
                return 1;
            }

            char c = content.charAt(p);
            charsProcessed++;

            if (isDigit(c)) {
                // Digits cost half a unit in mode 0, so two digits share one unit. The ceil calls
                // below first close a half-used unit before adding a whole one.
                charCounts[0] += 0.5f;
            } else if (isExtendedLatin(c)) {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0] += 2f;
            } else {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0] += 1f;
            }

            // Modes 1 to 4 cost 2/3, 3/4 or more per character. They differ in which characters
            // are cheap, and characters in 0x80 to 0xFF always cost the most.
            boolean isDigitOrUppercase = c == ' ' || ('0' <= c && c <= '9') || ('A' <= c && c <= 'Z');
            if (isDigitOrUppercase) {
                charCounts[1] += 2f / 3f;  //.6667
            } else if (isExtendedLatin(c)) {
                charCounts[1] += 8f / 3f;  // 2.667
            } else {
                charCounts[1] += 4f / 3f;  // 1.333
            }

            boolean isLower = c == ' ' || ('0' <= c && c <= '9') || ('a' <= c && c <= 'z');
            if (isLower) {
                charCounts[2] += 2f / 3f;  // .667
            } else if (isExtendedLatin(c)) {
                charCounts[2] += 8f / 3f;  // 2.667
            } else {
                charCounts[2] += 4f / 3f;  // 1.333
            }

            boolean jis = isEncodable(c);
            if (jis) {
                charCounts[3] += 2f / 3f;
            } else if (isExtendedLatin(c)) {
                charCounts[3] += 13f / 3f;  // 4.3333
            } else {
                charCounts[3] += 10f / 3f;  // 3.3333
            }


            // Mode 4 is cheap for the range 0x20 to 0x5E, which is space through '^', including
            // digits and uppercase.
            boolean p1252 = c >= 0x20 && c <= 0x5e;
            if (p1252) {
                charCounts[4] += 0.75f;  // .75
            } else if (isExtendedLatin(c)) {
                charCounts[4] += 17f / 4f;  // 4.25
            } else {
                charCounts[4] += 13f / 4f;  // 3.25
            }

            // Mode 5 costs a flat 1 per character regardless of content.
            charCounts[5] += 1f;

            // No decision before four characters, so one cheap character cannot settle the mode.
            // Example "1234" from mode 0: the rounded costs are [2,4,4,4,4,6], and since 2 is
            // below all the others, 0 is returned.
            if (charsProcessed < 4) {
                continue;
            }
            int[] charCountsToIntCounts = new int[6];
            byte[] mins = new byte[6];
            fillSegmentCosts(charCounts, charCountsToIntCounts, Integer.MAX_VALUE, mins);
            int minCount = 0;
            for (int i = 0; i < 6; i++) {
                minCount += mins[i];
            }
            if (charCountsToIntCounts[0] < charCountsToIntCounts[5] &&
                    charCountsToIntCounts[0] < charCountsToIntCounts[1] &&
                    charCountsToIntCounts[0] < charCountsToIntCounts[2] &&
                    charCountsToIntCounts[0] < charCountsToIntCounts[3] &&
                    charCountsToIntCounts[0] < charCountsToIntCounts[4])
                return 0;
            // Mode 5 wins when it beats mode 0 outright, or when no mode from 1 to 4 shares the
            // minimum.
            if (charCountsToIntCounts[5] < charCountsToIntCounts[0] ||
                    (mins[1] + mins[2] + mins[3] + mins[4] == 0)
                    ) {
                return 5;
            }
            if (minCount == 1 && mins[4] > 0) {
                return 4;
            }
            if (minCount == 1 && mins[2] > 0) {
                return 2;
            }
            if (minCount == 1 && mins[3] > 0) {
                return 3;
            }

            // Mode 1 must beat modes 0, 5, 4 and 2 by more than one unit before it is chosen; if
            // not, the loop reads more characters.
            if (
                    charCountsToIntCounts[1] + 1 < charCountsToIntCounts[0] &&
                            charCountsToIntCounts[1] + 1 < charCountsToIntCounts[5] &&
                            charCountsToIntCounts[1] + 1 < charCountsToIntCounts[4] &&
                            charCountsToIntCounts[1] + 1 < charCountsToIntCounts[2]
                    ) {
                if (charCountsToIntCounts[1] < charCountsToIntCounts[3]) {
                    return 1;
                }

                if (charCountsToIntCounts[1] == charCountsToIntCounts[3]) {
                    // look at the following characters to break the tie
                    for (int t = start + charsProcessed + 1; t < content.length(); t++) {
                        char trail = content.charAt(t);
                        if (isSpecialChar(trail)) {
                            return 3;
                        }
                        if (!isEncodable(trail)) {
                            break;
                        }
                    }
                    return 1;
                }
            }
        }
    }

    /**
     * Rounds each of the six float costs up into intCounts, and marks in mins every index whose
     * rounded cost equals the smallest. Returns that smallest value. Example: {2, 3.67, 3.67, 4,
     * 4, 6.25} gives intCounts {2,4,4,4,4,7}, minimum 2, and mins only at index 0.
     */
    public static int fillSegmentCosts(float[] floatCounts, int[] intCounts, int minVal, byte[] mins) {
        Arrays.fill(mins, (byte) 0);
        for (int i = 0; i < 6; ++i) {
            int count = intCounts[i] = (int) Math.ceil(floatCounts[i]);
            if (minVal > count) {
                minVal = count;
                // Marks are cleared whenever a new lower minimum appears, so only indices tied at
                // the final minimum stay marked.
                Arrays.fill(mins, (byte) 0);
            }
            if (minVal == count) {
                mins[i]++;
            }
        }
        return minVal;
    }


    /**
     * Always throws. A char is at most 0xFFFF, so the hex text is never longer than four digits
     * and the padding substring stays valid: 'é' gives "00e9".
     */
    public static void throwIllegalCharacter(char c) {
        String hexString = Integer.toHexString(c);
        final String padding = "0000";
        hexString = padding.substring(0, padding.length() - hexString.length()) + hexString;
        throw new IllegalArgumentException("Illegal character: "
                + c + " (0x" + hexString + ')');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isExtendedLatin(char c) {
        // Covers 0x80 to 0xFF, the upper half of the single-byte range; chooseMode charges the
        // most for these.
        return c >= 0x80 && c <= 0xFF;
    }

    public static boolean isSpecialChar(char c) {
        // Carriage return, '*' and '>'.
        return c == 0x0D || c == 0x2A || c == 0x3E;
    }


    /**
     * Needs at least two maneuvers, or the get calls throw. Compares two headings, one between the
     * destination and the last maneuver's coordinate and one between the last two maneuver
     * coordinates, and returns true when the sine of their difference is negative. Example: a
     * difference of -90 degrees gives sine -1 and true; +90 gives false.
     */
    public static boolean isHeadingReversed(com.here.android.mpa.routing.Route route) {
        List<com.here.android.mpa.routing.Maneuver> maneuvers = route.getManeuvers();
        double destinationHeading = route.getDestination().getHeading(maneuvers.get(maneuvers.size() - 1).getCoordinate());
        double arrivalHeading = maneuvers.get(maneuvers.size() - 1).getCoordinate().getHeading(maneuvers.get(maneuvers.size() - 2).getCoordinate());
        // The difference is in degrees and is converted to radians for Math.sin; because sine is
        // periodic, no wrap into 0 to 360 is needed.
        double relativeHeading = (arrivalHeading - destinationHeading) * Math.PI / 180;
        double reversedProb = Math.sin(relativeHeading);
        return reversedProb < 0;
    }


    public static GlideRequestManager getRequestManager(FragmentActivity fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }


}
