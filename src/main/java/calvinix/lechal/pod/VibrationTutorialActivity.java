/*
 * Lets the user try each navigation vibration on a chosen pod. Taps on the turn, destination and
 * route rows either send command packets built by MacPacket.buildMac through
 * BleProtocol.broadcastCommand, or play VoiceGuidance sounds. Two pieces of shared state steer the
 * turn and destination sends. podIndex, set by the left and right pod buttons, picks which of the
 * two buildMac code arguments carries the code. vibrationLevel, set by the five distance buttons,
 * picks which code is sent. onCreate must run first because it binds the view fields that onClick
 * and the icon and selection helpers use; it also opens VibrationTutorialDemo on first use, and
 * the menu opens it again.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.ToolbarActivity;
import app.ui.VoiceGuidance;
import app.ble.packet.BleProtocol;
import app.ble.packet.MacPacket;
import app.format.Marker;
import app.format.Prefs;

import com.calvinix.lechalapp.R;

/**
 * Implements View.OnClickListener itself, so a single onClick serves every row, pod button and
 * distance button registered in onCreate.
 */
public class VibrationTutorialActivity extends ToolbarActivity implements View.OnClickListener, Marker {
    /**
     * Turn icons whose drawables are swapped between the two icon sets whenever the pod selection
     * changes.
     */
    public ImageView slightTurnIcon, turnIcon, sharpTurnIcon, uTurnIcon, continueStraightIcon, destinationIcon;
    /**
     * Kept equal to podIndex == 0; it is read only to choose which icon set to apply.
     */
    public boolean leftPodSelected;
    /**
     * The first six are turn rows, cleared together by clearTurnSelection, and the last three are
     * route rows, cleared by clearRouteSelection, so one turn row and one route row can be
     * highlighted at the same time.
     */
    public LinearLayout slightTurnLayout, turnLayout, sharpTurnLayout, uTurnLayout, continueStraightLayout, destinationLayout,
            reeRouteLayout, lookAtYourPhoneLayout, destinationReachedLayout;
    /**
     * Pod and distance buttons; their selected state is the only on-screen record of podIndex and
     * vibrationLevel.
     */
    public TextView leftPodText, rightPodText, vib1000Text, vib500Text, vib250Text, vib150Text, vibNowText;
    // podIndex: 0 = left pod, 1 = right pod.
    // vibrationLevel: 0 = 1000, 1 = 500, 2 = 250, 3 = 150, 4 = now.
    public int podIndex = 0, vibrationLevel = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup would find
        // no view.
        setContentView(R.layout.activity_vibration1);
        leftPodSelected = true;
        SharedPreferences prefs = getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
        // The flag defaults to true, so the demo opens each time this screen is created until
        // VibrationTutorialDemo's close button stores false.
        if (prefs.getBoolean("vibrationDemo", true)) {
            Intent intent = new Intent(VibrationTutorialActivity.this, VibrationTutorialDemo.class);
            // The demo is started on top while this activity goes on binding its views underneath.
            startActivity(intent);
        }

        // Every row registers this activity as its listener; onClick tells them apart by view id.
        slightTurnLayout = (LinearLayout) findViewById(R.id.llSlightTurn);
        slightTurnLayout.setOnClickListener(this);
        uTurnLayout = (LinearLayout) findViewById(R.id.llUTurn);
        uTurnLayout.setOnClickListener(this);
        turnLayout = (LinearLayout) findViewById(R.id.llTurn);
        turnLayout.setOnClickListener(this);
        continueStraightLayout = (LinearLayout) findViewById(R.id.llContinueStraight);
        continueStraightLayout.setOnClickListener(this);
        sharpTurnLayout = (LinearLayout) findViewById(R.id.llSharpTurn);
        sharpTurnLayout.setOnClickListener(this);
        destinationLayout = (LinearLayout) findViewById(R.id.llDestination);
        destinationLayout.setOnClickListener(this);
        reeRouteLayout = (LinearLayout) findViewById(R.id.llRee_route);
        reeRouteLayout.setOnClickListener(this);
        lookAtYourPhoneLayout = (LinearLayout) findViewById(R.id.llLookAtYourPhone);
        lookAtYourPhoneLayout.setOnClickListener(this);
        destinationReachedLayout = (LinearLayout) findViewById(R.id.llDestinationReached);
        destinationReachedLayout.setOnClickListener(this);

        rightPodText = (TextView) findViewById(R.id.pod_right);
        leftPodText = (TextView) findViewById(R.id.pod_left);
        leftPodText.setOnClickListener(this);
        rightPodText.setOnClickListener(this);

        // The left pod starts highlighted, matching podIndex 0 and leftPodSelected true.
        leftPodText.setSelected(true);

        vib1000Text = (TextView) findViewById(R.id.vib_1000_text);
        vib1000Text.setOnClickListener(this);
        vib500Text = (TextView) findViewById(R.id.vib_500_text);
        vib500Text.setOnClickListener(this);
        vib250Text = (TextView) findViewById(R.id.vib_250_text);
        vib250Text.setOnClickListener(this);
        vib150Text = (TextView) findViewById(R.id.vib_150_text);
        vib150Text.setOnClickListener(this);
        vibNowText = (TextView) findViewById(R.id.vib_now_text);
        vibNowText.setOnClickListener(this);
        vibNowText.setSelected(true);

        // Set to 4 so the value matches the highlighted Now button; left at the field's initial 0,
        // turn taps would send the first-distance codes while Now looks selected.
        vibrationLevel = 4;

        slightTurnIcon = (ImageView) findViewById(R.id.ivSlightTurn);
        turnIcon = (ImageView) findViewById(R.id.ivTurn);
        sharpTurnIcon = (ImageView) findViewById(R.id.ivSharpTurn);
        uTurnIcon = (ImageView) findViewById(R.id.ivUTurn);
        continueStraightIcon = (ImageView) findViewById(R.id.ivContinueStraight);
        destinationIcon = (ImageView) findViewById(R.id.ivDestination);
        // These route icons and the text views below are kept only as locals, since nothing later
        // in this class reads or changes them.
        ImageView reeRouteIcon = (ImageView) findViewById(R.id.ivRee_route);
        ImageView lookAtYourPhoneIcon = (ImageView) findViewById(R.id.ivlookAtYourPhone);
        ImageView destinationReachedIcon = (ImageView) findViewById(R.id.ivDestinationReached);

        TextView slightTurnText = (TextView) findViewById(R.id.tvSlightTurn);
        TextView turnText = (TextView) findViewById(R.id.tvTurn);
        TextView sharpTurnText = (TextView) findViewById(R.id.tvSharpTurn);
        TextView uTurnText = (TextView) findViewById(R.id.tvUTurn);
        TextView continueStraightText = (TextView) findViewById(R.id.tvContinueStraight);
        TextView destinationText = (TextView) findViewById(R.id.tvDestination);
        TextView reeRouteText = (TextView) findViewById(R.id.tvRee_route);
        TextView lookAtYourPhoneText = (TextView) findViewById(R.id.tvlookAtYourPhone);
        TextView destinationReachedText = (TextView) findViewById(R.id.tvDestinationReached);

        // leftPodSelected was set to true just above, so at creation this always applies
        // setRightTurnIcons, the same pairing the pod buttons use in onClick.
        if (leftPodSelected) {
            setRightTurnIcons();
        } else {
            setLeftTurnIcons();
        }

        // Relabels the five distance buttons for the stored map unit setting 0, 1 or 2; any other
        // value keeps the labels from the layout. Only the labels change: each button still sets
        // the same vibrationLevel and so sends the same codes in every unit.
        switch (Prefs.getMapUnits(this)) {
            case 0:
                vib1000Text.setText(getString(R.string.meters_1000));
                vib500Text.setText(getString(R.string.meters_500m));
                vib250Text.setText(getString(R.string.meters_250));
                vib150Text.setText(getString(R.string.meters_150m));
                vibNowText.setText(getString(R.string.meters_now));
                break;
            case 1:
                vib1000Text.setText(getString(R.string.mi_0_6));
                vib500Text.setText(getString(R.string.mi_0_3));
                vib250Text.setText(getString(R.string.mi_0_2));
                vib150Text.setText(getString(R.string.feet_500));
                vibNowText.setText(getString(R.string.meters_now));
                break;
            case 2:
                vib1000Text.setText(getString(R.string.mi_0_6));
                vib500Text.setText(getString(R.string.mi_0_3));
                vib250Text.setText(getString(R.string.mi_0_2));
                vib150Text.setText(getString(R.string.yd_150));
                vibNowText.setText(getString(R.string.meters_now));
                break;
            default:
                break;
        }

    }

    /**
     * Applied while the left pod is selected: sets the slight-turn icon to its right variant and
     * the turn, sharp-turn and U-turn icons to their left variants.
     */
    public final void setRightTurnIcons() {
        slightTurnIcon.setBackgroundResource(R.mipmap.icon_slight_turn_right);
        turnIcon.setBackgroundResource(R.mipmap.icon_turn_left);
        sharpTurnIcon.setBackgroundResource(R.mipmap.icon_sharp_turn_left);
        uTurnIcon.setBackgroundResource(R.mipmap.icon_u_turn_left);
        continueStraightIcon.setBackgroundResource(R.mipmap.icon_continue_straight);
        destinationIcon.setBackgroundResource(R.mipmap.icon_destination);
    }

    /**
     * Counterpart of setRightTurnIcons for the right pod; the straight and destination icons are
     * identical in both sets.
     */
    public final void setLeftTurnIcons() {
        slightTurnIcon.setBackgroundResource(R.mipmap.icon_slight_turn_left);
        turnIcon.setBackgroundResource(R.mipmap.icon_turn_right);
        sharpTurnIcon.setBackgroundResource(R.mipmap.icon_sharp_turn_right);
        uTurnIcon.setBackgroundResource(R.mipmap.icon_u_turn_right);
        continueStraightIcon.setBackgroundResource(R.mipmap.icon_continue_straight);
        destinationIcon.setBackgroundResource(R.mipmap.icon_destination);
    }

    /**
     * Clears only the six turn rows; the route rows keep their highlight.
     */
    public final void clearTurnSelection() {
        sharpTurnLayout.setSelected(false);
        turnLayout.setSelected(false);
        slightTurnLayout.setSelected(false);
        uTurnLayout.setSelected(false);
        continueStraightLayout.setSelected(false);
        destinationLayout.setSelected(false);
    }

    /**
     * Clears only the three route rows.
     */
    public final void clearRouteSelection() {
        reeRouteLayout.setSelected(false);
        lookAtYourPhoneLayout.setSelected(false);
        destinationReachedLayout.setSelected(false);
    }

    /**
     * Clears all five distance buttons so that exactly one can be reselected.
     */
    public final void clearVibrationSelection() {
        vib1000Text.setSelected(false);
        vib500Text.setSelected(false);
        vib250Text.setSelected(false);
        vib150Text.setSelected(false);
        vibNowText.setSelected(false);
    }


    /**
     * Dispatches by view id. A turn row sends one packet chosen from podIndex and vibrationLevel.
     * The pod and distance buttons change only that state and the highlight, so they send nothing
     * themselves and take effect on the next turn tap.
     */
    @Override
    public void onClick(View v) {
        ContextCompat.getColor(this, R.color.blue);
        ContextCompat.getColor(this, android.R.color.white);
        switch (v.getId()) {
            // podIndex 0 puts the code in the first buildMac argument with "00" in the second, and
            // podIndex 1 swaps them. Levels 0, 1, 2 and 4 each have their own code; level 3 sends
            // "16", the same code Slight Turn and Sharp Turn send at that level. Example: right
            // pod at level 1 sends buildMac("00", "33", 0).
            case R.id.llTurn:
                clearTurnSelection();
                turnLayout.setSelected(true);
                if (podIndex == 0) {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("32", "00", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("33", "00", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("34", "00", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("16", "00", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("35", "00", 0));
                    }
                } else {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "32", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "33", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "34", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "16", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "35", 0));
                    }
                }
                break;

            // Destination ignores podIndex for levels 0 to 3 and puts the same code in both
            // arguments; for example, level 2 sends ("34", "34").
            case R.id.llDestination:
                clearTurnSelection();
                destinationLayout.setSelected(true);
                if (vibrationLevel == 0) {
                    BleProtocol.broadcastCommand(this, MacPacket.buildMac("32", "32", 0));
                } else if (vibrationLevel == 1) {
                    BleProtocol.broadcastCommand(this, MacPacket.buildMac("33", "33", 0));
                } else if (vibrationLevel == 2) {
                    BleProtocol.broadcastCommand(this, MacPacket.buildMac("34", "34", 0));
                } else if (vibrationLevel == 3) {
                    BleProtocol.broadcastCommand(this, MacPacket.buildMac("16", "16", 0));
                } else {
                    BleProtocol.broadcastCommand(this, MacPacket.buildMac("19", "19", 0));
                    if (podIndex == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("01", "00", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "01", 0));
                    }
                }
                break;

            case R.id.llContinueStraight:
                clearTurnSelection();
                continueStraightLayout.setSelected(true);
                // Sends one fixed packet to both pods, whatever podIndex and vibrationLevel hold.
                BleProtocol.broadcastCommand(this, MacPacket.buildMac("20", "20", 0));
                break;

            case R.id.llSharpTurn:
                clearTurnSelection();
                // Same structure as Turn, with codes "48" to "51" for levels 0, 1, 2 and 4; level
                // 3 again falls back to "16".
                sharpTurnLayout.setSelected(true);
                if (podIndex == 0) {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("48", "00", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("49", "00", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("50", "00", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("16", "00", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("51", "00", 0));
                    }
                } else {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "48", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "49", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "50", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "16", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "51", 0));
                    }
                }
                break;
            case R.id.llUTurn:
                clearTurnSelection();
                uTurnLayout.setSelected(true);
                // Tests podIndex == 1 first, unlike the other turns, but the mapping is the same:
                // the right pod gets the code in the second argument. Level 3 sends "17" here
                // instead of "16".
                if (podIndex == 1) {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "40", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "41", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "42", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "17", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "43", 0));
                    }
                } else {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("40", "00", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("41", "00", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("42", "00", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("17", "00", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("43", "00", 0));
                    }
                }
                break;
            case R.id.llSlightTurn:
                clearTurnSelection();
                // Codes "28" to "31" for levels 0, 1, 2 and 4, and "16" at level 3, placed by
                // podIndex as in Turn.
                slightTurnLayout.setSelected(true);
                if (podIndex == 0) {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("28", "00", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("29", "00", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("30", "00", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("16", "00", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("31", "00", 0));
                    }
                } else {
                    if (vibrationLevel == 0) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "28", 0));
                    } else if (vibrationLevel == 1) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "29", 0));
                    } else if (vibrationLevel == 2) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "30", 0));
                    } else if (vibrationLevel == 3) {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "16", 0));
                    } else {
                        BleProtocol.broadcastCommand(this, MacPacket.buildMac("00", "31", 0));
                    }
                }
                break;

            case R.id.llRee_route:
                clearRouteSelection();
                reeRouteLayout.setSelected(true);
                // Route rows play sounds through VoiceGuidance instead of sending packets;
                // Destination Reached is the only route row that sends.
                VoiceGuidance.playPrompt(this);
                break;
            case R.id.llLookAtYourPhone:
                clearRouteSelection();
                lookAtYourPhoneLayout.setSelected(true);
                VoiceGuidance.playChime(this);
                break;
            case R.id.llDestinationReached:
                clearRouteSelection();
                destinationReachedLayout.setSelected(true);
                // Sent immediately to both pods; the packet for the selected pod follows after the
                // delay.
                BleProtocol.broadcastCommand(this, MacPacket.buildMac("19", "19", 0));
                // The no-argument Handler binds to the calling thread's looper, here the UI
                // thread, so the delayed send also runs on it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // podIndex is read when the runnable fires, 3000 ms after the tap, so
                        // switching pods within that window sends "01" to the newly chosen pod.
                        if (podIndex == 0) {
                            BleProtocol.broadcastCommand(VibrationTutorialActivity.this, MacPacket.buildMac("01", "00", 0));
                        } else {
                            BleProtocol.broadcastCommand(VibrationTutorialActivity.this, MacPacket.buildMac("00", "01", 0));
                        }
                    }
                }, 3000);

                break;
            case R.id.pod_right:
                // Changes only state and icons; nothing is sent until a turn or destination row is
                // tapped.
                leftPodSelected = false;
                podIndex = 1;
                // Both pod buttons are cleared before one is selected, so only one is ever
                // highlighted.
                leftPodText.setSelected(false);
                rightPodText.setSelected(false);
                rightPodText.setSelected(true);
                leftPodSelected = false;

                // leftPodSelected is false at this point, so setLeftTurnIcons always runs.
                if (leftPodSelected) {
                    setRightTurnIcons();
                } else {
                    setLeftTurnIcons();
                }
                break;

            case R.id.pod_left:
                podIndex = 0;
                leftPodText.setSelected(false);
                rightPodText.setSelected(false);
                leftPodText.setSelected(true);
                leftPodSelected = true;

                // leftPodSelected is true at this point, so setRightTurnIcons always runs.
                if (leftPodSelected) {
                    setRightTurnIcons();
                } else {
                    setLeftTurnIcons();
                }
                break;


            // The distance buttons set vibrationLevel 0 to 4 in button order; the value is read on
            // the next turn or destination tap.
            case R.id.vib_1000_text:
                clearVibrationSelection();
                vib1000Text.setSelected(true);
                vibrationLevel = 0;
                break;
            case R.id.vib_500_text:
                clearVibrationSelection();
                vib500Text.setSelected(true);
                vibrationLevel = 1;
                break;
            case R.id.vib_250_text:
                clearVibrationSelection();
                vib250Text.setSelected(true);
                vibrationLevel = 2;
                break;
            case R.id.vib_150_text:
                clearVibrationSelection();
                vib150Text.setSelected(true);
                vibrationLevel = 3;
                break;
            case R.id.vib_now_text:
                clearVibrationSelection();
                vibNowText.setSelected(true);
                vibrationLevel = 4;
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vibartion_menu, menu);
        // Replaces this item's title in code, so any title given in the menu resource is
        // overwritten.
        MenuItem mItem = menu.findItem(R.id.vibDemo);
        mItem.setTitle("What is vibration tutorial");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the demo on request, whatever the stored vibrationDemo flag holds; super still
        // runs for every item.
        if (item.getItemId() == R.id.vibDemo) {
            Intent intent = new Intent(VibrationTutorialActivity.this, VibrationTutorialDemo.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
