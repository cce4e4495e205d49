/*
 * Lets the user pick one of five pod intensity levels from a set of cards. A pick highlights the
 * card, plays a matching animation, sends the level to the pod over BLE and saves it in
 * preferences. On start, the saved level is replayed by clicking its card in code, so the same
 * onClick path restores the highlight and resends the stored level. The selectedProgrammatically
 * flag is set just before such a click and cleared inside onClick, which keeps restored selections
 * out of the analytics log while user taps are logged.
 */
package calvinix.lechal.pod;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.ui.ToolbarActivity;
import app.analytics.FirebaseLogger;
import app.ble.packet.BleProtocol;
import app.ble.packet.LedPacket;
import app.format.Marker;
import app.format.Prefs;

import com.calvinix.lechalapp.R;

public class IntensityActivity extends ToolbarActivity implements View.OnClickListener,Marker {
    public ImageView rotateImage;
    public CardView veryLowCard, veryHighCard, highCard, mediumCard, lowCard;
    /**
     * Set only right before a performClick in onCreate. performClick calls the listener
     * synchronously, so the flag is consumed and cleared by that same onClick call.
     */
    public boolean selectedProgrammatically = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intensity);
        rotateImage = findViewById(R.id.imvRotate);
        veryLowCard = findViewById(R.id.intensityVeryLow);
        veryLowCard.setOnClickListener(this);
        veryHighCard = findViewById(R.id.intensityVeryHigh);
        veryHighCard.setOnClickListener(this);
        highCard = findViewById(R.id.intensityHigh);
        highCard.setOnClickListener(this);
        mediumCard = findViewById(R.id.intensityMedium);
        mediumCard.setOnClickListener(this);
        lowCard = findViewById(R.id.intensityLow);
        lowCard.setOnClickListener(this);
        // Stored values map 0 to very high, 1 to high, 2 to medium, 3 to low and 4 to very low,
        // matching what each onClick branch saves. Any other value matches no case, so no card is
        // highlighted, no animation runs and nothing is sent to the pod.
        switch (Prefs.getIntensityType(this)) {
            case 0:
                selectedProgrammatically = true;
                veryHighCard.performClick();
                break;
            case 1:
                selectedProgrammatically = true;
                highCard.performClick();
                break;
            case 2:
                selectedProgrammatically = true;
                mediumCard.performClick();
                break;
            case 3:
                selectedProgrammatically = true;
                lowCard.performClick();
                break;
            case 4:
                selectedProgrammatically = true;
                veryLowCard.performClick();
                break;
        }
    }


    @Override
    public void onClick(View view) {

        // The cast holds because only the five cards register this listener.
        CardView temp = ((CardView) view);

        // Every card is first reset to white and to its plain description. The tapped card is then
        // turned blue, and its branch adds "selected" to its description, so exactly one card
        // shows as chosen.
        int whiteColor = ContextCompat.getColor(this,  android.R.color.white);
        veryLowCard.setCardBackgroundColor(whiteColor);
        veryHighCard.setCardBackgroundColor(whiteColor);
        highCard.setCardBackgroundColor(whiteColor);
        mediumCard.setCardBackgroundColor(whiteColor);
        lowCard.setCardBackgroundColor(whiteColor);
        veryLowCard.setContentDescription("Very low intensity");
        lowCard.setContentDescription("Low intensity");
        mediumCard.setContentDescription("Medium intensity");
        highCard.setContentDescription("High intensity");
        veryHighCard.setContentDescription("Very high intensity");
        temp.setCardBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        switch (view.getId()) {


            case R.id.intensityHigh: {
                rotateImage.setVisibility(View.VISIBLE);

                // Setting the background resource replaces the drawable, so the AnimationDrawable
                // read back on the next line belongs to this level.
                rotateImage.setBackgroundResource(R.drawable.animation_high);
                AnimationDrawable rocketAnimation = (AnimationDrawable) rotateImage.getBackground();
                // High sends BleProtocol.code4. Across the branches, code1 through code5 go from
                // very low to very high, each with a second argument of 0.
                BleProtocol.broadcastCommand(this, LedPacket.buildLed(BleProtocol.code4, 0));

                // A running animation is stopped; an idle one is stopped first to reset it and
                // then started.
                if (rocketAnimation.isRunning()) {
                    rocketAnimation.stop();

                } else {
                    rocketAnimation.stop();
                    rocketAnimation.start();
                }
                // High is stored as 1; onCreate reads this value to reselect the card on the next
                // start.
                Prefs.setIntensityType(this, 1);
                highCard.setContentDescription("High intensity selected");
                // Only user taps are logged; a click replayed from onCreate is skipped, and the
                // flag is cleared either way.
                if(!selectedProgrammatically) {
                    new FirebaseLogger(this).logIntensity("podIntensityChanged", "High");
                }
                selectedProgrammatically=false;
            }
            break;
            // Each remaining branch repeats the high case with its own drawable, packet code,
            // stored value and event label.
            case R.id.intensityMedium: {
                rotateImage.setVisibility(View.VISIBLE);

                rotateImage.setBackgroundResource(R.drawable.animation_medium);
                AnimationDrawable mediumAnimation = (AnimationDrawable) rotateImage.getBackground();
                BleProtocol.broadcastCommand(this, LedPacket.buildLed(BleProtocol.code3, 0));

                if (mediumAnimation.isRunning()) {
                    mediumAnimation.stop();

                } else {
                    mediumAnimation.stop();
                    mediumAnimation.start();
                }
                Prefs.setIntensityType(this, 2);
                mediumCard.setContentDescription("Medium intensity selected");
                if(!selectedProgrammatically) {
                    new FirebaseLogger(this).logIntensity("podIntensityChanged", "Medium");
                }
                selectedProgrammatically=false;
            }
            break;
            case R.id.intensityLow: {
                rotateImage.setVisibility(View.VISIBLE);

                rotateImage.setBackgroundResource(R.drawable.animation_low);
                AnimationDrawable lowAnimation = (AnimationDrawable) rotateImage.getBackground();
                BleProtocol.broadcastCommand(this, LedPacket.buildLed(BleProtocol.code2, 0));

                if (lowAnimation.isRunning()) {
                    lowAnimation.stop();

                } else {
                    lowAnimation.stop();
                    lowAnimation.start();
                }
                Prefs.setIntensityType(this, 3);
                lowCard.setContentDescription("Low intensity selected");
                if(!selectedProgrammatically) {
                    new FirebaseLogger(this).logIntensity("podIntensityChanged", "Low");
                }
                selectedProgrammatically=false;
            }
            break;
            case R.id.intensityVeryLow: {
                rotateImage.setVisibility(View.VISIBLE);

                rotateImage.setBackgroundResource(R.drawable.animation_very_low);
                AnimationDrawable animateVeryLow = (AnimationDrawable) rotateImage.getBackground();
                BleProtocol.broadcastCommand(this, LedPacket.buildLed(BleProtocol.code1, 0));

                if (animateVeryLow.isRunning()) {
                    animateVeryLow.stop();

                } else {
                    animateVeryLow.stop();
                    animateVeryLow.start();
                }
                Prefs.setIntensityType(this, 4);
                veryLowCard.setContentDescription("Very low intensity selected");
                if(!selectedProgrammatically) {
                    new FirebaseLogger(this).logIntensity("podIntensityChanged", "Very Low");
                }
                selectedProgrammatically=false;

            }
            break;
            case R.id.intensityVeryHigh: {
                rotateImage.setVisibility(View.VISIBLE);

                rotateImage.setBackgroundResource(R.drawable.animation_very_high);
                AnimationDrawable animateVeryHigh = (AnimationDrawable) rotateImage.getBackground();
                BleProtocol.broadcastCommand(this, LedPacket.buildLed(BleProtocol.code5, 0));

                if (animateVeryHigh.isRunning()) {
                    animateVeryHigh.stop();

                } else {
                    animateVeryHigh.stop();
                    animateVeryHigh.start();
                }
                // Very high is stored as 0, the first value in onCreate's switch.
                Prefs.setIntensityType(this, 0);
                veryHighCard.setContentDescription("Very high intensity selected");
                if(!selectedProgrammatically) {
                    new FirebaseLogger(this).logIntensity("podIntensityChanged", "Very high");
                }
                selectedProgrammatically=false;
            }
            break;
        }
    }
}
