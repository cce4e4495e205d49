package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.LocalDataStore;

import calvinix.lechal.pod.retrofit.response.Session;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Workouts from the main screen's Activity tab: starting one, and the saved workouts.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("workout" + System.nanoTime() + "@walk.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
    }

    private <T extends android.app.Activity> T open(int view, Class<T> screen) {
        main.findViewById(view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void startWithoutPodsAsksToConnectThem() {
        StartSessionActivity workout = open(R.id.cv_start_session, StartSessionActivity.class);
        workout.findViewById(R.id.cwStart).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(workout.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void aSavedWorkoutIsListedAndOpensForReview() {
        Session walk = new Session();
        walk.setName("Morning walk");
        walk.setTargetMode(0);
        walk.setTargetType(1);
        walk.setGoalValue(500);
        walk.setSteps(520);
        walk.setDuration(400);
        new LocalDataStore(main).saveSession(walk);

        ViewSessionActivity saved = open(R.id.viewSavedSession, ViewSessionActivity.class);
        RecyclerView list = saved.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning walk", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        saved.itemListener.onItemClick(list.getChildAt(0), 0);
        Intent review = shadowOf(saved).getNextStartedActivity();
        StartSessionActivity workout = Robolectric.buildActivity(StartSessionActivity.class, review).setup().get();
        assertFalse(workout.isFinishing());
        assertEquals(5000, workout.mProgressSeekBar.getMax());
    }
}
