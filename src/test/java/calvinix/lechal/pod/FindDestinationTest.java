package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import calvinix.lechal.pod.location_data_models.Place;

import com.calvinix.lechalapp.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FindDestinationTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("find" + System.nanoTime() + "@walk.example");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row at position as a finger does: down and up on its centre. */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens the screen main started for a result and hands its answer back to main. */
    private <T extends Activity> T opened(Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return screen;
    }

    private void answer(Activity screen, int requestCode) {
        assertTrue(screen.isFinishing());
        controller.pause();
        Intent request = new Intent(main, screen.getClass());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        idle();
    }

    @Test
    public void typedTextFindsAPlaceAndTheMainScreenShowsIt() {
        main.findViewById(R.id.hf_enter_destination).performClick();
        SearchActivity search = opened(SearchActivity.class, 1235);
        ((EditText) search.findViewById(R.id.search_text)).setText("coffee");
        idle();
        RecyclerView results = search.recyclerView;
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(search.adapter.getItemCount() > 0);
        assertEquals("Gulzar Houz Tea Stall", search.adapter.places.get(0).getName());
        tap(results, 0);
        answer(search, 1235);
        assertEquals(app.ui.NavigationScreen.DESTINATION, main.mode);
        assertEquals("Gulzar Houz Tea Stall", main.destinationPlace.getName());
    }
}
