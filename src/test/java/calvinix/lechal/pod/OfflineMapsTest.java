/*
 * Drives the offline map and voice screens end to end under Robolectric, reaching each screen the
 * way a user does: from the main drawer into navigation settings, then the map help, download and
 * manage screens, and the voice option, download and select screens. The private helpers chain in
 * a fixed order, each opening the next activity from the one before it, and the main looper is
 * idled after clicks so posted work, dialogs and toasts settle before each assertion. Free storage
 * and network state are faked through a swapped static File on Environment and through
 * MapEngine.setOnline, and tearDown puts both back.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DeleteMapDialogFragment;
import app.dialog.DeleteVoiceDialogFragment;
import app.dialog.OfflineModeDialogFragment;
import app.dialog.OfflineModeDialogFragment2;
import app.format.Prefs;
import app.ui.DialogLauncher;

import com.calvinix.lechalapp.R;
import com.google.android.material.navigation.NavigationView;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.odml.MapLoader;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

    /**
     * Kept as the controller, not only the activity, so a test can pause and resume the main
     * screen after choosing a voice.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * The real data directory, captured before freeSpace replaces it, so tearDown can restore it.
     */
    private File dataDirectory;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        // System.nanoTime makes the sign-in address new for every test run, so tests do not share
        // an account.
        Server.signIn("maps" + System.nanoTime() + "@walk.example");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        // Two seconds of looper time let the main screen's start-up posts run before any
        // navigation begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        dataDirectory = Environment.getDataDirectory();
        // Defaults to 8 GiB (8 × 1024³ = 8589934592 bytes), which the help screen shows as "8GB
        // available"; the 8L keeps the product in long, since in int arithmetic 2^33 would
        // overflow.
        freeSpace(8L * 1024 * 1024 * 1024);
    }

    /** The phone's free storage, whatever the machine the tests run on. */
    private void freeSpace(final long bytes) {
        // A File subclass with the same path replaces Environment's static data directory, so
        // other path uses still resolve to the real directory and only getUsableSpace reports the
        // chosen figure.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", new File(dataDirectory.getPath()) {
            @Override
            public long getUsableSpace() {
                return bytes;
            }
        });
    }

    /** The map SDK keeps its catalogue state per process: a new start has none of it. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        // Clearing both singletons drops the maps and voices installed in this test, so the next
        // test does not see them.
        ReflectionHelpers.setStaticField(MapLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceCatalog.class, "instance", null);
        // Restores the network after anInstallFailsWithoutTheNetwork turns it off.
        MapEngine.setOnline(true);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        return NavigationSettingsTest.open(from, screen);
    }

    private NavigationSettingsActivity settings() {
        // Choosing the navigation item in the drawer menu is what starts
        // NavigationSettingsActivity, which open then picks up.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_navigation));
        return open(main, NavigationSettingsActivity.class);
    }

    private DownloadMapHelpActivity help() {
        NavigationSettingsActivity settings = settings();
        settings.findViewById(R.id.ll_downLoad_maps).performClick();
        return open(settings, DownloadMapHelpActivity.class);
    }

    private static void idle() {
        // Three seconds of looper time, so that delayed posts such as install results have run
        // before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A finger tap on the row at position, as RecyclerTouchListener sees it. */
    private static void tap(RecyclerView list, int position) {
        // Rows have no bounds until the list is measured and laid out, so it is forced to 480×2000
        // px; without this, findViewByPosition returns null and the touch misses the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre, so the touch point falls inside the row the listener resolves for this
        // position.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a short press with no movement,
        // which reads as a tap and not as a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers that the tap posted.
        shadowOf(getMainLooper()).idle();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Throws if the row at that position has not been laid out, because findViewByPosition
        // then returns null.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private static void ok(FragmentActivity activity, Class<? extends DialogFragment> type) {
        ((AlertDialog) NavigationSettingsTest.dialog(activity, type)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's action run before the caller checks its result.
        shadowOf(getMainLooper()).idle();
    }

    /** Europe's countries are France, Germany and the United Kingdom; Germany holds Bavaria and Berlin. */
    private DownloadMapActivity europe() {
        DownloadMapHelpActivity help = help();
        help.findViewById(R.id.cv_download_maps).performClick();
        DownloadMapActivity download = open(help, DownloadMapActivity.class);
        // Lets the download screen finish loading before the continent is picked.
        idle();
        // After this click, rv_countries holds France at 0, Germany at 1 and the United Kingdom at
        // 2.
        download.findViewById(R.id.img_europe).performClick();
        return download;
    }

    private void install(DownloadMapActivity download, RecyclerView countries, int position) {
        // The tap opens the DialogLauncher confirmation, ok accepts it and idle lets the install
        // finish.
        tap(countries, position);
        ok(download, DialogLauncher.class);
        idle();
    }

    @Test
    public void helpShowsFreeStorageAndOpensDownloadAndManage() {
        DownloadMapHelpActivity help = help();
        // The 8 GB comes from the default freeSpace set in setUp.
        assertEquals("Phone memory:\n8GB available", ((TextView) help.findViewById(R.id.tv_memory_left)).getText().toString());
        help.findViewById(R.id.cv_download_maps).performClick();
        assertEquals(DownloadMapActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // A RoboMenuItem with the manage_maps id reaches the options handler without inflating the
        // menu.
        help.onOptionsItemSelected(new RoboMenuItem(R.id.manage_maps));
        assertEquals(ManageMapsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStateIsInstalledThenDeleted() {
        DownloadMapActivity download = europe();
        RecyclerView countries = download.findViewById(R.id.rv_countries);
        // Tapping Germany, which has states, opens it in the same list, so the later tap at
        // position 1 installs a state and not the whole country.
        tap(countries, 1);
        assertEquals("GERMANY", download.titleText.getText().toString());
        install(download, countries, 1);
        assertEquals("Map download completed", ShadowToast.getTextOfLatestToast());
        // Tapping a row that is already installed shows its delete icon in place of a new install.
        tap(countries, 1);
        assertEquals(View.VISIBLE, countries.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivmapDelete).getVisibility());

        ok(download, DeleteMapDialogFragment.class);
        idle();
        assertEquals("Map deleted successfully", ShadowToast.getTextOfLatestToast());
        // Once the map is deleted, the row's tvMem view is visible again.
        assertEquals(View.VISIBLE, countries.getLayoutManager().findViewByPosition(1).findViewById(R.id.tvMem).getVisibility());
    }

    @Test
    public void installedMapsAreListedAndDeleted() {
        DownloadMapActivity download = europe();
        // Installs France (0) and the United Kingdom (2), so the manage list holds two rows with
        // France first; deleting row 0 leaves the United Kingdom alone at row 0.
        install(download, download.findViewById(R.id.rv_countries), 0);
        install(download, download.findViewById(R.id.rv_countries), 2);
        // Built directly and not through the help screen's menu; it lists whatever the install
        // steps above left in place.
        ManageMapsActivity manage = Robolectric.buildActivity(ManageMapsActivity.class).setup().get();
        idle();
        RecyclerView installed = manage.findViewById(R.id.rv_manage_maps);
        assertEquals(2, installed.getAdapter().getItemCount());
        tap(installed, 0);
        assertEquals("France", rowText(installed, 0, R.id.tvMangeMaps));
        ok(manage, DeleteMapDialogFragment.class);
        idle();
        assertEquals(1, installed.getAdapter().getItemCount());
        assertEquals("United Kingdom", rowText(installed, 0, R.id.tvMangeMaps));
    }

    @Test
    public void anInstallNeedsTheDiskSpace() {
        // 100 MiB (104857600 bytes) is set before europe runs, so the install check sees the low
        // figure; the expected toast keeps its trailing space.
        freeSpace(100L * 1024 * 1024);
        DownloadMapActivity download = europe();
        install(download, download.findViewById(R.id.rv_countries), 0);
        assertEquals("Not enough space ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstallFailsWithoutTheNetwork() {
        DownloadMapActivity download = europe();
        // The network goes off only after the country list has loaded, so only the install itself
        // meets the offline engine.
        MapEngine.setOnline(false);
        install(download, download.findViewById(R.id.rv_countries), 0);
        assertEquals("check connectivity", ShadowToast.getTextOfLatestToast());
    }

    private VoiceOptionActivity voiceOptions() {
        NavigationSettingsActivity settings = settings();
        settings.findViewById(R.id.ll_voice_options).performClick();
        return open(settings, VoiceOptionActivity.class);
    }

    /** The catalogue sorted: English (UK), English (US), French, German, Hindi, Spanish, Tamil, Telugu. */
    private DownloadVoiceActivity downloadGerman(VoiceOptionActivity options) {
        // Each call downloads German, so a test starts from German being installed.
        options.findViewById(R.id.llDownloadLanguage).performClick();
        DownloadVoiceActivity download = open(options, DownloadVoiceActivity.class);
        idle();
        RecyclerView voices = download.findViewById(R.id.rv_download_voice);
        // In the sorted catalogue German is index 3: English (UK) 0, English (US) 1, French 2,
        // German 3.
        assertEquals("German", rowText(voices, 3, R.id.tvLangName));
        tap(voices, 3);
        idle();
        assertEquals("Voice download completed.", ShadowToast.getTextOfLatestToast());
        return download;
    }

    @Test
    public void aDownloadedVoiceIsSelectedAndGuides() {
        VoiceOptionActivity options = voiceOptions();
        // Before any download, the option screen names English (US) (Female) as the voice.
        assertEquals("English (US) (Female)", ((TextView) options.findViewById(R.id.tvSelectGender)).getText().toString());
        downloadGerman(options);

        options.findViewById(R.id.llSelectVoice).performClick();
        SelectVoiceActivity select = open(options, SelectVoiceActivity.class);
        RecyclerView skins = select.findViewById(R.id.rvSelectVoice);
        // The select screen orders its rows differently from the download list: German is at
        // position 2 there.
        assertEquals("German", rowText(skins, 2, R.id.tvVoiceName));
        tap(skins, 2);
        // Tapping the row stores the skin id in Prefs; the guidance check below compares against
        // this same id.
        assertEquals(7, Prefs.getVoiceId(main));

        // The phone's speech engine is ready.
        shadowOf(main.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Pausing and resuming gives the main screen a resume after the speech engine is ready;
        // after it, the navigation manager's voice skin must carry the chosen id.
        mainScreen.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(7, NavigationManager.getInstance().getVoiceGuidanceOptions().getVoiceSkin().getId());
    }

    @Test
    public void deletingTheVoiceInUseFallsBackToAnInstalledOne() {
        VoiceOptionActivity options = voiceOptions();
        DownloadVoiceActivity download = downloadGerman(options);
        // Marks German as the voice in use before it is deleted from row 3 of the download list.
        Prefs.setVoiceId(main, 7);
        tap(download.findViewById(R.id.rv_download_voice), 3);
        ok(download, DeleteVoiceDialogFragment.class);
        // With the voice in use deleted, the chosen id falls to 1 and German is no longer a local
        // skin.
        assertEquals(1, Prefs.getVoiceId(main));
        assertTrue(!VoiceCatalog.getInstance().isLocalVoiceSkin(7));
    }

    @Test
    public void deletingAnotherVoiceKeepsTheChosenOne() {
        DownloadVoiceActivity download = downloadGerman(voiceOptions());
        Prefs.setVoiceId(main, 7);
        // English (US)
        tap(download.findViewById(R.id.rv_download_voice), 1);
        ok(download, DeleteVoiceDialogFragment.class);
        assertEquals(7, Prefs.getVoiceId(main));
    }

    @Test
    public void theVoiceOptionsOpenWithNoVoiceInstalled() {
        // Every local skin is removed, so the option screen finds no voice to name and its label
        // stays empty.
        for (com.here.android.mpa.guidance.VoiceSkin skin : VoiceCatalog.getInstance().getLocalVoiceSkins()) {
            VoiceCatalog.getInstance().deleteVoiceSkin(skin.getId());
        }
        VoiceOptionActivity options = voiceOptions();
        assertEquals("", ((TextView) options.findViewById(R.id.tvSelectGender)).getText().toString());
    }

    @Test
    public void offlineModeKeepsMapsAndVoicesFromDownloading() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.switch_offline).performClick();
        // The switch stores offline mode; both download entries below must then show an offline
        // dialog and not their download screens.
        assertTrue(Prefs.isOfflineMode(main));
        DownloadMapHelpActivity help = help();
        help.findViewById(R.id.cv_download_maps).performClick();
        shadowOf(getMainLooper()).idle();
        NavigationSettingsTest.dialog(help, OfflineModeDialogFragment.class);

        VoiceOptionActivity options = voiceOptions();
        options.findViewById(R.id.llDownloadLanguage).performClick();
        shadowOf(getMainLooper()).idle();
        NavigationSettingsTest.dialog(options, OfflineModeDialogFragment2.class);
    }
}
