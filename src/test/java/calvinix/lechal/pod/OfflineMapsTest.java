package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvinix.lechalapp.R;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("maps" + System.nanoTime() + "@walk.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void probe() {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_offline));
        Intent next = shadowOf(main).getNextStartedActivity();
        DownloadMapHelpActivity help = Robolectric.buildActivity(DownloadMapHelpActivity.class, next).setup().get();
        System.out.println("PROBE " + ((TextView) help.findViewById(R.id.tv_memory_left)).getText().toString().replace("\n"," ") + " dir=" + android.os.Environment.getDataDirectory()
            + " total=" + android.os.Environment.getDataDirectory().getTotalSpace());
        help.findViewById(R.id.cv_download_maps).performClick();
        System.out.println("PROBE next " + shadowOf(help).getNextStartedActivity());
        help.onOptionsItemSelected(new RoboMenuItem(R.id.manage_maps));
        System.out.println("PROBE next " + shadowOf(help).getNextStartedActivity());
    }
}
