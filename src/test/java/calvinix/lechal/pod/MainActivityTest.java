/*
 * Robolectric tests for the main screen after a sign-in: the home map, the three tabs, the drawer
 * items, the options menu and the back key. setUp signs in a fresh account, builds MainActivity
 * and lets the main looper run two seconds of posted work. Each test then acts on main and reads
 * either the fragment in the container or the next activity the shadow recorded as started.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.ExitAppDialogFragment;
import app.ui.DisconnectFragment;
import app.ui.FitnessFragment;
import app.ui.HomeFragment;
import app.ui.LogoutDialog;

import com.calvinix.lechalapp.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        // System.nanoTime makes every sign-in address unique, so tests never share an account.
        Server.signIn("main" + System.nanoTime() + "@walk.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the looper clock two seconds ahead so work posted with delays up to that long
        // during creation has run before any test starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String startedScreen() {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when nothing was started since the last read; each read takes the intent off the
        // shadow's queue, so two calls never return the same one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsThePlaceWhereTheUserIs() {
        assertTrue(main.mapFragment.getMap() != null);
        // The condition is handed to Server.await; it holds once the current-location text has
        // more than one character.
        Server.await(() -> ((TextView) main.findViewById(R.id.hf_current_location)).getText().length() > 1);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void theThreeTabsSwitch() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Each select is followed by an idle because the fragment swap is posted to the main
        // looper rather than done at once.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof FitnessFragment);
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof DisconnectFragment);
        tabs.getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_about, R.id.nav_help, R.id.nav_fitness, R.id.nav_navigation, R.id.nav_offline};
        Class<?>[] screens = {AboutActivity.class, HelpActivity.class, FitnessSettingsActivity.class,
                NavigationSettingsActivity.class, DownloadMapHelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Calls the listener directly instead of tapping the drawer; items and screens are
            // paired by index, so index 2 pairs nav_fitness with FitnessSettingsActivity.
            main.onNavigationItemSelected(drawer.findItem(items[i]));
            assertEquals(screens[i].getName(), startedScreen());
        }
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_logout));
        shadowOf(getMainLooper()).idle();
        // Logout starts no screen; it shows LogoutDialog, which is found by its simple class name
        // as tag once the looper has committed it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(LogoutDialog.class.getSimpleName()) != null);
    }

    @Test
    public void menuOpensNotificationsAndScansForPods() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        assertEquals(FitnessNotificationsActivity.class.getName(), startedScreen());

        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("calvinix.lechal.pod.blescanPods"));
        // The receiver counts local broadcasts with the pods scan action, and exactly one must
        // arrive once the looper idles.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pods));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, sent.size());
    }

    @Test
    public void backOnTheHomeMapAsksToExit() {
        // On the home map, back does not finish the screen; it shows ExitAppDialogFragment, tagged
        // with its full class name.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ExitAppDialogFragment.class.getName()) != null);
    }
}
