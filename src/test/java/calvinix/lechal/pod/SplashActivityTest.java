/*
 * Checks the splash screen under Robolectric: with the phone made ready, four seconds of
 * main-looper time hide the walking figure and hand over to the login screen; with Bluetooth then
 * switched off, a snackbar asks for it and no screen opens.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvinix.lechalapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensLoginAfterTheFadeOut() {
        Device.ready();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed steps run only when
        // its clock is advanced; four seconds covers the whole fade-out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(View.GONE, splash.findViewById(R.id.splash_walk).getVisibility());
        // This takes the intent the splash queued with startActivity, so a second call in the same
        // test would return null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void asksToTurnBluetoothOn() {
        Device.ready();
        // Bluetooth is switched off after the ready call, so this setting is the one the splash
        // sees.
        Device.bluetooth(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        // The snackbar's text view carries an id from the Material library and sits inside the
        // splash's own view tree, so the activity can find it.
        TextView message = splash.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Bluetooth is turned OFF", message.getText().toString());
        // Null means the splash opened no screen while Bluetooth was off.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
