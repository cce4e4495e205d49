/*
 * Turns the distance to the next navigation maneuver into staged cues that are sent as commands
 * over the app's BLE layer and, for some maneuvers, as spoken text through the navigation audio
 * player. onPositionUpdate is the driver: on each position fix it widens four distance thresholds
 * by speed, compares the remaining distance with them and moves a numeric stage down a ladder, and
 * each step calls one announcement method. The announcement methods choose a command by the
 * ordinal of the next maneuver's icon. updateStage sets the starting stage from the current
 * distance, and speakText and playSideCue add delayed follow-ups. All timing goes through Android
 * Handlers on the calling thread.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import app.ble.packet.BleProtocol;
import app.ble.packet.MacPacket;
import app.format.Prefs;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.guidance.AudioPlayerDelegate;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.RouteOptions;

import app.route.util.AppUtils;

/**
 * The shared instance is reached through the static field, and its mutable stage and threshold
 * fields carry state from one position update to the next, so calls are expected to come from the
 * single thread that owns the Handler looper.
 */
public class VoiceGuidance {
    /**
     * These defaults equal the base values onPositionUpdate adds speed to, so before the first fix
     * they act as the thresholds for zero speed. They are public and overwritten on every position
     * update.
     */
    public int thresholdFar   = 1025;
    public int thresholdMid   = 525;
    public int thresholdNear  = 275;
    public int thresholdClose = 175;

    /**
     * Position on the announcement ladder. 0 means not yet placed, 2 to 9 mean increasingly far
     * bands (2 is closest), and 1 is set once the final at-the-turn cue has fired. No case in
     * onPositionUpdate handles 1.
     */
    public int stage = 0;
    /**
     * Selects which of the two mirrored commands playSideCue sends. It is only read when a cue is
     * played.
     */
    public boolean alternateOrder;

    /**
     * May be null, and speakText then drops text silently. It is set through setAudioPlayer.
     */
    public AudioPlayerDelegate audioPlayer;
    /**
     * Set only by updateStage. It is read by the stage 0 far-distance branch (road name) and by
     * the stage 2 final cue.
     */
    public Maneuver currentManeuver;

    /**
     * Eagerly created shared instance. Callers read this field each time rather than caching the
     * object, because reset swaps it.
     */
    public static VoiceGuidance instance = new VoiceGuidance();

    /**
     * Replaces the shared static instance with a fresh one, which has stage 0 and default
     * thresholds. The object reset is called on keeps its own fields, so any caller still holding
     * that reference sees the old state.
     */
    public void reset() {
        instance = new VoiceGuidance();
    }

    /**
     * Sends one command at once and a second one 2000 ms later. The no-argument Handler binds to
     * the calling thread's Looper, so this must be called from a thread that has one, such as the
     * main thread.
     */
    public static void playChime(Context context) {
        BleProtocol.broadcastCommand(context, MacPacket.buildMac("46", "00", 0));
        new Handler().postDelayed(() ->
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "46", 0)), 2000L);
    }

    /**
     * Same two-step pattern as playChime, but with a 300 ms gap and different command codes.
     */
    public static void playPrompt(Context context) {
        BleProtocol.broadcastCommand(context, MacPacket.buildMac("21", "00", 0));
        new Handler().postDelayed(() ->
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "22", 0)), 300L);
    }

    /**
     * Cue for the closest announcement band (stage 2), read from the navigation manager's next
     * maneuver rather than currentManeuver. This method is not gated by the simple-turns
     * preference, so it still plays when that preference is on.
     */
    public final void announceNow(Context context) {
        final Maneuver nextManeuver = NavigationManager.getInstance().getNextManeuver();
        // The icon ordinal picks the command. Several ordinal groups (for example 4/14/17, 5/15, 6
        // and 7) send the same command here, while the other announce methods give them different
        // codes. Ordinals not listed, including 0 and 43, send nothing.
        switch (nextManeuver.getIcon().ordinal()) {
            case 1:
            case 8: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("20", "20", 0));
                break;
            }
            case 2: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "17", 0));
                break;
            }
            case 3: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("17", "00", 0));
                break;
            }
            case 4:
            case 14:
            case 17: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "16", 0));
                break;
            }
            case 5:
            case 15: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "16", 0));
                break;
            }
            case 6: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "16", 0));
                break;
            }
            case 7: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "16", 0));
                break;
            }
            case 9:
            case 13:
            case 18: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("16", "00", 0));
                break;
            }
            case 10:
            case 16: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("16", "00", 0));
                break;
            }
            case 11: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("16", "00", 0));
                break;
            }
            case 12: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("16", "00", 0));
                break;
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
            case 42: {
                // Roundabout maneuvers are also spoken
                playChime(context);
                final String text;
                // The distance unit's ordinal picks the phrasing. 0 is spoken in meters, 1 in
                // yards and 2 in feet, and the three figures describe about the same distance: 150
                // m is about 164 yd, or about 492 ft.
                switch (NavigationManager.getInstance().getDistanceUnit().ordinal()) {
                    case 0:
                        text = "In 150 meters " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    case 1:
                        text = "In 164 yards " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    case 2:
                        text = "In 492 feet " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    // Any other unit ordinal gives an empty string. speakText still queues it, so
                    // the player receives only the fixed prefix.
                    default:
                        text = "";
                }
                speakText(text);
                break;
            }
            // Sends a command immediately, then playSideCue adds a one-sided command after 1000
            // ms. Its direction depends on alternateOrder.
            case 44: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("16", "16", 0));
                playSideCue(context);
                break;
            }
            // Ordinals 45 to 48 only play the chime sequence, with no text.
            case 45:
                playChime(context);
                break;
            case 46:
                playChime(context);
                break;
            case 47:
                playChime(context);
                break;
            case 48:
                playChime(context);
                break;
            default:
                break;
        }
    }

    /**
     * Cue for stage 5, the farthest speed-scaled band. When simple turns is enabled it returns
     * before reading the maneuver, so nothing is sent.
     */
    public final void announceKilometer(Context context) {
        if (Prefs.isSimpleTurns(context)) {
            return;
        }
        final Maneuver nextManeuver = NavigationManager.getInstance().getNextManeuver();
        // Same ordinal grouping as announceNow, but with this band's own command codes.
        switch (nextManeuver.getIcon().ordinal()) {
            case 1:
            case 8: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("20", "20", 0));
                break;
            }
            case 2: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "40", 0));
                break;
            }
            case 3: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("40", "00", 0));
                break;
            }
            case 4:
            case 14:
            case 17: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "28", 0));
                break;
            }
            case 5:
            case 15: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "28", 0));
                break;
            }
            case 6: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "32", 0));
                break;
            }
            case 7: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "48", 0));
                break;
            }
            case 9:
            case 13:
            case 18: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("28", "00", 0));
                break;
            }
            case 10:
            case 16: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("28", "00", 0));
                break;
            }
            case 11: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("32", "00", 0));
                break;
            }
            case 12: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("48", "00", 0));
                break;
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
            case 42: {
                playChime(context);
                final String text;
                switch (NavigationManager.getInstance().getDistanceUnit().ordinal()) {
                    // Unlike announceNow, unit ordinals 1 and 2 share one imperial phrasing here.
                    // 1 km is about 0.62 miles, which is rounded to 0.6 in the text.
                    case 0:
                        text = "In 1 kilo meter " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    case 1:
                    case 2:
                        text = "In 0.6 miles " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    default:
                        text = "";
                }
                speakText(text);
                break;
            }
            case 44: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("32", "32", 0));
                playSideCue(context);
                break;
            }
            case 45:
                playChime(context);
                break;
            case 46:
                playChime(context);
                break;
            case 47:
                playChime(context);
                break;
            case 48:
                playChime(context);
                break;
            default:
                break;
        }
    }

    /**
     * Cue for stage 3. Unlike the kilometer and half-mile announcements it has no simple-turns
     * check, so it plays in both modes.
     */
    public final void announceQuarterMile(Context context) {
        final Maneuver nextManeuver = NavigationManager.getInstance().getNextManeuver();
        switch (nextManeuver.getIcon().ordinal()) {
            case 1:
            case 8: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("20", "20", 0));
                break;
            }
            case 2: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "42", 0));
                break;
            }
            case 3: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("42", "00", 0));
                break;
            }
            case 4:
            case 14:
            case 17: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "30", 0));
                break;
            }
            case 5:
            case 15: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "30", 0));
                break;
            }
            case 6: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "34", 0));
                break;
            }
            case 7: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "50", 0));
                break;
            }
            case 9:
            case 13:
            case 18: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("30", "00", 0));
                break;
            }
            case 10:
            case 16: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("30", "00", 0));
                break;
            }
            case 11: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("34", "00", 0));
                break;
            }
            case 12: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("50", "00", 0));
                break;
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
            case 42: {
                playChime(context);
                final String text;
                switch (NavigationManager.getInstance().getDistanceUnit().ordinal()) {
                    // 250 m is about 0.16 miles, so the imperial text gives 0.2. Both imperial
                    // ordinals get miles.
                    case 0:
                        text = "In 250 meters " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    case 1:
                    case 2:
                        text = "In 0.2 miles " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    default:
                        text = "";
                }
                speakText(text);
                break;
            }
            case 44: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("34", "34", 0));
                playSideCue(context);
                break;
            }
            case 45:
                playChime(context);
                break;
            case 46:
                playChime(context);
                break;
            case 47:
                playChime(context);
                break;
            case 48:
                playChime(context);
                break;
            default:
                break;
        }
    }

    /**
     * Single command for stage 6, the first fixed-distance band (up to 1850 m on a fresh
     * classification). It is skipped in simple-turns mode.
     */
    public final void playDistanceCue(Context context) {
        if (Prefs.isSimpleTurns(context)) {
            return;
        }
        BleProtocol.broadcastCommand(context, MacPacket.buildMac("15", "15", 0));
    }
    /**
     * Stage 7 cue. It currently sends the same command as playDistanceCue and has the same
     * simple-turns gate.
     */
    public final void playLongDistanceCue(Context context) {
        if (Prefs.isSimpleTurns(context)) {
            return;
        }
        BleProtocol.broadcastCommand(context, MacPacket.buildMac("15", "15", 0));
    }

    /**
     * Cue for stage 4, the mid band. It is skipped in simple-turns mode, and otherwise uses the
     * same ordinal grouping as the other announce methods.
     */
    public final void announceHalfMile(Context context) {
        if (Prefs.isSimpleTurns(context)) {
            return;
        }
        final Maneuver nextManeuver = NavigationManager.getInstance().getNextManeuver();
        switch (nextManeuver.getIcon().ordinal()) {
            case 1:
            case 8: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("20", "20", 0));
                break;
            }
            case 2: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "41", 0));
                break;
            }
            case 3: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("41", "00", 0));
                break;
            }
            case 4:
            case 14:
            case 17: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "29", 0));
                break;
            }
            case 5:
            case 15: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "29", 0));
                break;
            }
            case 6: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "33", 0));
                break;
            }
            case 7: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "49", 0));
                break;
            }
            case 9:
            case 13:
            case 18: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("29", "00", 0));
                break;
            }
            case 10:
            case 16: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("29", "00", 0));
                break;
            }
            case 11: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("33", "00", 0));
                break;
            }
            case 12: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("49", "00", 0));
                break;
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
            case 42: {
                playChime(context);
                final String text;
                switch (NavigationManager.getInstance().getDistanceUnit().ordinal()) {
                    // 500 m is about 0.31 miles, spoken as 0.3 for both imperial ordinals.
                    case 0:
                        text = "In 500 meters " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    case 1:
                    case 2:
                        text = "In 0.3 miles " + AppUtils.getManeuverText(nextManeuver) + " at the roundabout";
                        break;
                    default:
                        text = "";
                }
                speakText(text);
                break;
            }
            case 44: {
                BleProtocol.broadcastCommand(context, MacPacket.buildMac("33", "33", 0));
                playSideCue(context);
                break;
            }
            case 45:
                playChime(context);
                break;
            case 46:
                playChime(context);
                break;
            case 47:
                playChime(context);
                break;
            case 48:
                playChime(context);
                break;
            default:
                break;
        }
    }

    public VoiceGuidance() {
        super();
    }

    /**
     * Sets the maneuver and places stage directly in a band without playing any cue, so the next
     * onPositionUpdate only announces bands closer than this one. Each speed-scaled threshold is
     * reduced by 25 first, which places the boundary slightly inside the band onPositionUpdate
     * uses.
     */
    public void updateStage(Maneuver maneuver) {
        currentManeuver = maneuver;
        final long maneuverDistance = NavigationManager.getInstance().getNextManeuverDistance();
        stage = 0;
        // With default thresholds the cut-offs are 150, 250, 500 and 1000, then the fixed 1150,
        // 2000, 4200 and 6500. For example, 300 m gives stage 4 and 5000 m gives stage 9.
        if (maneuverDistance <= (thresholdClose - 25)) {
            stage = 2;
        }
        else if (maneuverDistance <= (thresholdNear - 25)) {
            stage = 3;
        }
        else if (maneuverDistance <= (thresholdMid - 25)) {
            stage = 4;
        }
        else if (maneuverDistance <= (thresholdFar - 25)) {
            stage = 5;
        }
        else if (maneuverDistance <= 1150) {
            stage = 6;
        }
        else if (maneuverDistance <= 2000) {
            stage = 7;
        }
        else if (maneuverDistance <= 4200) {
            stage = 8;
        }
        else if (maneuverDistance <= 6500) {
            stage = 9;
        }
    }


    /**
     * Recomputes the thresholds from speed on every fix, then moves the stage. Each stage case
     * only tests bands closer than itself, so the ladder only moves toward the maneuver and each
     * band's cue plays at most once, until updateStage or reset sets the stage again.
     */
    public void onPositionUpdate(Context context, GeoPosition current, RouteOptions.TransportMode transportMode) {
        // Distance covered in about six seconds at the reported speed. For example, 10 m/s gives
        // 60, so the thresholds become far 1085, mid 585, near 335 and close 235.
        final double threshold = current.getSpeed() * 6.0;

        // Set the threshold far distance.
        thresholdFar   = (int)(1025 + threshold);
        // Set the threshold mid distance.
        thresholdMid   = (int)(525 + threshold);
        // Set the threshold near distance.
        thresholdNear  = (int)(275 + threshold);
        // Set the threshold close distance.
        thresholdClose = (int)(175 + threshold);

        // The same threshold is added to 275 and 175, which are whole numbers, so for non-negative
        // speed this difference stays 100. isCloseProximity is therefore true once speed times 6
        // exceeds 100, which is above about 16.7 m/s.
        final int toCloseThreshold = thresholdNear - thresholdClose;
        final boolean isCloseProximity = (toCloseThreshold < threshold);
        // The navigation API returns a long, which is widened to double only for the comparisons
        // below.
        final double distance = NavigationManager.getInstance().getNextManeuverDistance();
        switch (stage) {
            // Fresh classification: the first matching band sets the stage and plays that band's
            // cue once. Above 6000 and below 6500 nothing matches, and stage stays 0 until a later
            // fix.
            case 0: {
                // At high speed (isCloseProximity) the stage still drops to 2, but the announceNow
                // cue is skipped. The final cue in stage 2 is still checked on later fixes.
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                else if (distance <= thresholdFar) {
                    stage = 5;
                    announceKilometer(context);
                }
                else if (distance <= 1850) {
                    stage = 6;
                    playDistanceCue(context);
                }
                else if (distance <= 4000) {
                    stage = 7;
                    playLongDistanceCue(context);
                }
                else if (distance <= 6000) {
                    stage = 8;
                    if (!Prefs.isSimpleTurns(context)) {
                        BleProtocol.broadcastCommand(context, MacPacket.buildMac("46", "46", 0));
                    }
                }
                else if (distance >= 6500) {
                    stage = 9;
                    if (!Prefs.isSimpleTurns(context)) {
                        playChime(context);
                        final NavigationManager navigationManager = NavigationManager.getInstance();
                        final NavigationManager.UnitSystem distanceUnit = navigationManager.getDistanceUnit();
                        final String roadName = currentManeuver.getRoadName();
                        final long distance1 = navigationManager.getNextManeuverDistance();
                        final String text;
                        switch (distanceUnit.ordinal()) {
                            case 0: {
                                // The value is truncated, not rounded. For example, 8000 m gives 8
                                // kilometers in metric, and 8000 / 1609.34 ≈ 4.97 gives 4 miles.
                                text = "Continue on " + roadName + " for " + ((int) (distance1 / 1000.0f)) + " kilo meter";
                                break;
                            }
                            case 1:
                            case 2: {
                                text = "Continue on " + roadName + " for " + ((int) (distance1 / 1609.34d)) + " miles";
                                break;
                            }
                            default:
                                text = "";
                        }
                        speakText(text);
                    }
                }
                break;
            }
            // Final cue at the turn. It fires once the distance drops inside a trigger that
            // combines speed with GPS accuracy, and never for an END action.
            case 2: {
                if (currentManeuver != null && currentManeuver.getAction() != Maneuver.Action.END) {
                    // Mean of the latitude and longitude accuracy, truncated to int. For example,
                    // 6 and 10 give 8.
                    final int accuracy = (int) ((current.getLatitudeAccuracy() + current.getLongitudeAccuracy()) / 2);
                    final int threshold2;
                    if (transportMode == RouteOptions.TransportMode.PEDESTRIAN) {
                        threshold2 = 15 + accuracy;
                    }
                    else {
                        // Driving example: at 10 m/s with accuracy 8 the trigger is 68 m. A
                        // pedestrian with accuracy 8 gets 23 m.
                        threshold2 = (int) ((current.getSpeed() * 6) + accuracy);
                    }
                    final int lowerBound;
                    if (transportMode == RouteOptions.TransportMode.PEDESTRIAN) {
                        lowerBound = 15;
                    }
                    else {
                        lowerBound = 50;
                    }
                    // The lower bound makes the cue fire within 50 m (15 m on foot) even when
                    // speed and accuracy give a smaller trigger.
                    if (distance <= threshold2 || distance < lowerBound) {
                        // Setting stage 1 ends the ladder for this maneuver, because no case
                        // handles 1, so this cue plays only once.
                        stage = 1;
                        // Uses currentManeuver rather than the navigation manager's next maneuver,
                        // unlike the announce methods. Apart from that it has the same ordinal
                        // grouping with its own command codes.
                        switch (currentManeuver.getIcon().ordinal()) {
                            case 1:
                            case 8: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("20", "20", 0));
                                break;
                            }
                            case 2: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "43", 0));
                                break;
                            }
                            case 3: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("43", "00", 0));
                                break;
                            }
                            case 4:
                            case 14:
                            case 17: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "31", 0));
                                break;
                            }
                            case 5:
                            case 15: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "31", 0));
                                break;
                            }
                            case 6: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "35", 0));
                                break;
                            }
                            case 7: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "51", 0));
                                break;
                            }
                            case 9:
                            case 13:
                            case 18: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("31", "00", 0));
                                break;
                            }
                            case 10:
                            case 16: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("31", "00", 0));
                                break;
                            }
                            case 11: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("35", "00", 0));
                                break;
                            }
                            case 12: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("51", "00", 0));
                                break;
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
                            case 42: {
                                playChime(context);
                                // Unlike the distance announcements, this text has no
                                // unit-dependent distance, so it is built without the unit switch.
                                speakText("Now " + AppUtils.getManeuverText(currentManeuver) + " at the roundabout");
                                break;
                            }
                            case 44: {
                                BleProtocol.broadcastCommand(context, MacPacket.buildMac("19", "19", 0));
                                playSideCue(context);
                                break;
                            }
                            case 45:
                                playChime(context);
                                break;
                            case 46:
                                playChime(context);
                                break;
                            case 47:
                                playChime(context);
                                break;
                            case 48:
                                playChime(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            // From stage 3 the step to stage 2 always calls announceNow. The isCloseProximity
            // check used in the other stages is not applied here.
            case 3: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    announceNow(context);
                }
                break;
            }
            // Stages 4 to 9 repeat the stage 0 ladder but only test the bands closer than
            // themselves.
            case 4: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                break;
            }
            case 5: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                break;
            }
            case 6: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                else if (distance <= thresholdFar) {
                    stage = 5;
                    announceKilometer(context);
                }
                break;
            }
            case 7: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                else if (distance <= thresholdFar) {
                    stage = 5;
                    announceKilometer(context);
                }
                else if (distance <= 1850) {
                    stage = 6;
                    playDistanceCue(context);
                }
                break;
            }
            case 8: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                else if (distance <= thresholdFar) {
                    stage = 5;
                    announceKilometer(context);
                }
                else if (distance <= 1850) {
                    stage = 6;
                    playDistanceCue(context);
                }
                else if (distance <= 4000) {
                    stage = 7;
                    playLongDistanceCue(context);
                }
                break;
            }
            case 9: {
                if (distance <= thresholdClose) {
                    stage = 2;
                    if (!isCloseProximity) {
                        announceNow(context);
                    }
                }
                else if (distance <= thresholdNear) {
                    stage = 3;
                    announceQuarterMile(context);
                }
                else if (distance <= thresholdMid) {
                    stage = 4;
                    announceHalfMile(context);
                }
                else if (distance <= thresholdFar) {
                    stage = 5;
                    announceKilometer(context);
                }
                else if (distance <= 1850) {
                    stage = 6;
                    playDistanceCue(context);
                }
                else if (distance <= 4000) {
                    stage = 7;
                    playLongDistanceCue(context);
                }
                else if (distance <= 6000) {
                    stage = 8;
                    if (!Prefs.isSimpleTurns(context)) {
                        BleProtocol.broadcastCommand(context, MacPacket.buildMac("46", "46", 0));
                    }
                }
                break;
            }
            // Stage 1 (already announced) and any unknown value land here and do nothing.
            default:
                break;
        }
    }
    /**
     * Delayed speech. It does nothing without an audio player, and otherwise posts the text with a
     * fixed prefix after 2000 ms.
     */
    public final void speakText(String text) {
        if (audioPlayer == null) {
            return;
        }
        // The 2000 ms delay equals playChime's gap. Callers run playChime first, so the speech is
        // queued for the same moment as the chime's second command.
        new Handler().postDelayed(() ->
                audioPlayer.playText("::lechal::" + text), 2000L);
    }
    /**
     * Sends one of two mirrored commands 1000 ms after the caller's immediate command. Which one
     * is chosen depends on alternateOrder, read when this method is called.
     */
    public final void playSideCue(Context context) {
        if (alternateOrder) {
            new Handler().postDelayed(() ->
                    BleProtocol.broadcastCommand(context, MacPacket.buildMac("00", "01", 0)), 1000L);
        }
        else {
            new Handler().postDelayed(() ->
                    BleProtocol.broadcastCommand(context, MacPacket.buildMac("01", "00", 0)), 1000L);
        }
    }

    /**
     * Only affects side cues scheduled after this call. Cues already posted have already chosen
     * their command.
     */
    public void setAlternateOrder(boolean alternateOrder) {
        this.alternateOrder = alternateOrder;
    }

    /**
     * Passing null turns off all spoken text, because speakText checks for it before posting.
     */
    public void setAudioPlayer(AudioPlayerDelegate audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

}
