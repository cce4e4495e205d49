/*
 * Drives the main screen's destination flows under Robolectric with a fresh signed-in user per
 * test. Screens opened for a result are rebuilt from the intent the caller started, and their
 * answer goes back through answer, which pauses the caller, delivers the result and resumes it, as
 * Android would. Taps and long presses are real touch events whose hold time is run on the main
 * looper's clock, and most steps end with idle so posted work settles before asserting. Results
 * are read from the main screen's mode, its bottom panel and the places saved in LocalDataStore.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.LocalDataStore;
import app.format.Prefs;
import app.location.ui.LocationDetailFragment;
import app.ui.NavigationScreen;
import app.ui.NearbyFragment;
import app.ui.PlaceListFragment;
import app.ui.SearchActivity2;
import app.ui.TagsFragment;

import calvinix.lechal.pod.location_data_models.Place;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.guidance.NavigationManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Finding a destination from the main screen, as a user does after login: the search and its
 * History and Nearby tabs, a place on the map and its panels, Home, sharing, the shared link and
 * the mocked current location.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDestinationTest {

    /**
     * Kept so later steps can pause, resume and send new intents to the same main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("find" + System.nanoTime() + "@walk.example");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the main screen's delayed start-up work run; the test then waits until a current
        // place is known, which searches centre on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Server.await(() -> main.currentPlace != null);
    }

    @After
    public void tearDown() {
        // The map SDK's NavigationManager is a process-wide instance, so navigation a test started
        // is stopped before the next test.
        NavigationManager.getInstance().stop();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A down, the looper run for holdMillis, then an up at the same point: 50 ms acts as a tap,
     * while 1000 ms passes the platform's long-press timeout.
     */
    private static void touch(View view, float x, float y, long holdMillis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the row at position as a finger does. */
    private static void tap(RecyclerView list, int position) {
        // Only laid-out rows are found; a position off screen gives null and the touch throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        touch(list, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 50);
    }

    /** The screen that from started for a result, opened with the intent it was given. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type, int requestCode) {
        // Takes the caller's next start-for-result, checks its target and request code, then
        // builds and starts that screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ActivityController<T> screen = Robolectric.buildActivity(type, started.intent).setup();
        idle();
        return screen;
    }

    /** Hands the answer of a finished screen back to the one that opened it, paused under it. */
    private static void answer(Activity screen, ActivityController<? extends Activity> to) {
        assertTrue(screen.isFinishing());
        // The order matters: the caller is paused while the other screen is on top, gets
        // onActivityResult, and only then resumes, the order Android uses.
        to.pause();
        // The request intent names the finished screen's class so Robolectric can match it to the
        // earlier start and its request code.
        shadowOf(to.get()).receiveResult(new Intent(to.get(), screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        to.resume();
        idle();
    }

    private void answerMain(Activity screen) {
        answer(screen, controller);
    }

    /**
     * The destination field on the home screen opens the search with request code 1235.
     */
    private SearchActivity searchFromHome() {
        main.findViewById(R.id.hf_enter_destination).performClick();
        return opened(main, SearchActivity.class, 1235).get();
    }

    private static void type(SearchActivity2 search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    /**
     * Presses OK in the AlertDialog of the dialog fragment found by tag; the fragment must already
     * be shown, or the lookup gives null.
     */
    private static void confirm(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Title in whatever fragment fills the bottom sheet container, the place panel these tests
     * read.
     */
    private String bottomTitle() {
        Fragment bottom = main.getSupportFragmentManager().findFragmentById(R.id.bottomSheetFL);
        return ((TextView) bottom.requireView().findViewById(R.id.location_title)).getText().toString();
    }

    @Test
    public void typedTextFindsAPlaceAroundTheUserAndTheMainScreenShowsIt() {
        SearchActivity search = searchFromHome();
        // The search opens around the user: it must get the main screen's last coordinate within
        // 1e-6 degrees.
        GeoCoordinate here = main.lastCoordinate;
        assertEquals(here.getLatitude(), search.latitude, 1e-6);
        assertEquals(here.getLongitude(), search.longitude, 1e-6);

        type(search, "coffee");
        // While text is typed, the result list replaces the tab pager.
        assertEquals(View.VISIBLE, search.recyclerView.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.viewpager).getVisibility());
        assertEquals("Gulzar Houz Tea Stall", search.adapter.places.get(0).getName());
        tap(search.recyclerView, 0);
        // The chosen place goes back to the main screen, which switches to showing it as the
        // destination.
        answerMain(search);

        assertEquals(NavigationScreen.DESTINATION, main.mode);
        assertTrue(bottomTitle().startsWith("Gulzar Houz Tea Stall"));
    }

    @Test
    public void aTextWithNoPlaceListsNothing() {
        SearchActivity search = searchFromHome();
        type(search, "zzqx");
        // A query with no match leaves the list empty and keeps the search open.
        assertEquals(0, search.adapter.getItemCount());
        assertFalse(search.isFinishing());
    }

    @Test
    public void clearingTheTextBringsBackTheTabs() {
        SearchActivity search = searchFromHome();
        type(search, "coffee");
        type(search, "");
        assertEquals(0, search.adapter.getItemCount());
        assertEquals(View.GONE, search.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void editingTheHomeTagSearchesAroundTheUserAndSetsTheNewHome() {
        // A Home place saved directly in LocalDataStore as favourite and tag, so the Tags tab has
        // a Home row to edit.
        Place home = app.route.util.AppUtils.toPlace(17.3616, 78.4747);
        home.setMockName("Home");
        new LocalDataStore(main).savePlace(Place.makeTag(Place.makeFavourite(home, true), true));
        main.findViewById(R.id.hf_enter_destination).performClick();
        ActivityController<SearchActivity> searchScreen = opened(main, SearchActivity.class, 1235);
        SearchActivity search = searchScreen.get();
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        RecyclerView tags = ((TagsFragment) search.pagerAdapter.fragments.get(2)).recyclerView;
        // Row 0's tag layout is clicked first; then row 1's edit button opens the place search
        // with request code 1238.
        tags.getLayoutManager().findViewByPosition(0).findViewById(R.id.tag_layout).performClick();
        idle();
        tags.getLayoutManager().findViewByPosition(1).findViewById(R.id.edit).performClick();

        SearchPlaceActivity newPlace = opened(search, SearchPlaceActivity.class, 1238).get();
        // The place search is centred on the user's last coordinate as well.
        assertEquals(main.lastCoordinate.getLatitude(), newPlace.latitude, 1e-6);
        assertEquals(main.lastCoordinate.getLongitude(), newPlace.longitude, 1e-6);
        type(newPlace, "salar jung");
        View row = newPlace.recyclerView.getLayoutManager().findViewByPosition(0);
        // The expected "1.2km" holds only for the centre checked just above.
        assertEquals("1.2km", ((TextView) row.findViewById(R.id.distance)).getText().toString());
        tap(newPlace.recyclerView, 0);
        // Two answers in turn: the place search to the search screen, then the search to the main
        // screen.
        answer(newPlace, searchScreen);
        answerMain(search);
        assertEquals(NavigationScreen.SET_HOME, main.mode);
        assertEquals("Salar Jung Museum", main.destinationPlace.getName());

        // Set as Home: the newer Home is the one the History tab shows.
        main.findViewById(R.id.homeWorkTV).performClick();
        idle();
        search = searchFromHome();
        // History row 1 shows Home's address; after the change it must show the new place.
        View homeRow = ((PlaceListFragment) search.pagerAdapter.fragments.get(0)).recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals("Salar Jung Museum", ((TextView) homeRow.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void aPlaceNavigatedToIsInTheHistoryAndCanBeChosenAgain() {
        SearchActivity search = searchFromHome();
        type(search, "coffee");
        tap(search.recyclerView, 0);
        answerMain(search);
        main.findViewById(R.id.navigate).performClick();
        // Route calculation finishes asynchronously, so the test waits for ROUTES mode before
        // pressing start.
        Server.await(() -> main.mode == NavigationScreen.ROUTES);
        idle();
        main.findViewById(R.id.start).performClick();
        idle();
        assertEquals(NavigationScreen.NAVIGATION, main.mode);

        search = searchFromHome();
        PlaceListFragment history = (PlaceListFragment) search.pagerAdapter.fragments.get(0);
        View row = history.recyclerView.getLayoutManager().findViewByPosition(4);   // after the History header
        assertEquals("Gulzar Houz Tea Stall", ((TextView) row.findViewById(R.id.primary_text)).getText().toString());
        // Choosing a history row finishes the search at once with the place in its "place" extra.
        row.findViewById(R.id.primary_text).performClick();
        assertTrue(search.isFinishing());
        Place chosen = shadowOf(search).getResultIntent().getParcelableExtra("place");
        assertEquals("Gulzar Houz Tea Stall", chosen.getName());
    }

    @Test
    public void aNearbyCategoryListsItsPlacesNearestFirst() {
        main.findViewById(R.id.hf_enter_destination).performClick();
        ActivityController<SearchActivity> searchScreen = opened(main, SearchActivity.class, 1235);
        SearchActivity search = searchScreen.get();
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        NearbyFragment nearby = (NearbyFragment) search.pagerAdapter.fragments.get(1);
        nearby.requireView().findViewById(R.id.poi_type_swap).performClick();
        idle();
        RecyclerView categories = nearby.recyclerView;
        categories.getLayoutManager().findViewByPosition(3).performClick();   // Eat & drink
        idle();
        // Scrolls so the wanted row is laid out; the loop looks only at rows on screen, and if
        // none reads Coffee/Tea, coffee stays null and the click throws.
        categories.scrollToPosition(8);
        idle();
        View coffee = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = categories.getChildAt(i).findViewById(R.id.tvName);
            if ("Coffee/Tea".contentEquals(name.getText())) coffee = categories.getChildAt(i);
        }
        coffee.findViewById(R.id.llView).performClick();

        // A category opens NearbyActivity with request code 1237; its first row must be the
        // expected place, nearest first.
        NearbyActivity places = opened(search, NearbyActivity.class, 1237).get();
        RecyclerView list = places.findViewById(R.id.recycler_view);
        assertEquals("Gulzar Houz Tea Stall",
                ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.primary_text)).getText().toString());
        tap(list, 0);
        // The answer goes back through both screens, as with the place search.
        answer(places, searchScreen);
        answerMain(search);
        assertEquals("Gulzar Houz Tea Stall", main.destinationPlace.getName());
        assertEquals(NavigationScreen.DESTINATION, main.mode);
    }

    @Test
    public void aPlaceSearchedForHomeIsSetAsHomeAndShownNextTime() {
        SearchActivity search = searchFromHome();
        PlaceListFragment history = (PlaceListFragment) search.pagerAdapter.fragments.get(0);
        // With no Home set, row 1's favourite button leads the main screen into SET_HOME mode.
        history.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.favourite).performClick();
        answerMain(search);
        assertEquals(NavigationScreen.SET_HOME, main.mode);

        // In SET_HOME mode the location name opens the same search, request code 1235, to pick the
        // place.
        main.findViewById(R.id.location_name).performClick();
        search = opened(main, SearchActivity.class, 1235).get();
        type(search, "coffee");
        tap(search.recyclerView, 0);
        answerMain(search);
        assertEquals(NavigationScreen.SET_HOME, main.mode);
        // homeWorkTV saves the shown place as Home and returns to HOME mode; the first favourite
        // place then carries the mock name "Home".
        main.findViewById(R.id.homeWorkTV).performClick();
        idle();

        assertEquals(NavigationScreen.HOME, main.mode);
        Place home = new LocalDataStore(main).getFavouritePlaces().get(0);
        assertEquals("Home", home.getMockName());
        search = searchFromHome();
        history = (PlaceListFragment) search.pagerAdapter.fragments.get(0);
        View homeRow = history.recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals("Gulzar Houz Tea Stall", ((TextView) homeRow.findViewById(R.id.address)).getText().toString());
    }

    /** A long-press on the map where the place is. */
    private void longPress(double latitude, double longitude) {
        View map = main.mapFragment.getView();
        // The map is centred on the place first, so a press at the map's middle lands on it.
        main.mapFragment.getMap().setCenter(new GeoCoordinate(latitude, longitude), com.here.android.mpa.mapping.Map.Animation.NONE);
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f, 1000);
    }

    @Test
    public void aLongPressShowsThePressedPlaceInThePanels() {
        // Home, then Work, from their empty rows in the History tab; each is set to the place pressed last.
        NavigationScreen[] screens = {NavigationScreen.SET_HOME, NavigationScreen.SET_WORK};
        // Each row holds two presses as latitude, longitude pairs: press p uses indexes 2p and
        // 2p+1, so row 2's second press is 17.3642, 78.4738 and expects names[1][1].
        double[][] pressed = {{17.3660, 78.4732, 17.3606, 78.4760}, {17.3631, 78.4741, 17.3642, 78.4738}};
        String[][] names = {{"Madina Guest House", "Charminar Police Station"}, {"Old City Biryani House", "Pathergatti ATM"}};
        // Row 1 is the empty Home row and row 2 the empty Work row of the History tab, giving
        // SET_HOME and then SET_WORK.
        for (int row = 1; row <= 2; row++) {
            SearchActivity search = searchFromHome();
            ((PlaceListFragment) search.pagerAdapter.fragments.get(0)).recyclerView.getLayoutManager()
                    .findViewByPosition(row).findViewById(R.id.favourite).performClick();
            answerMain(search);
            assertEquals(screens[row - 1], main.mode);
            for (int press = 0; press < 2; press++) {
                longPress(pressed[row - 1][2 * press], pressed[row - 1][2 * press + 1]);
                assertTrue(bottomTitle().startsWith(names[row - 1][press]));
            }
            main.findViewById(R.id.homeWorkTV).performClick();
            idle();
            // The first favourite must be the last place pressed, names[row-1][1], so the second
            // press replaced the first.
            assertEquals(names[row - 1][1], new LocalDataStore(main).getFavouritePlaces().get(0).getRealName());
        }

        // The bg view puts the main screen in EDIT_LOCATION mode, where a long press picks a
        // destination.
        main.findViewById(R.id.bg).performClick();
        idle();
        longPress(17.3713, 78.4804);
        assertEquals(NavigationScreen.DESTINATION, main.mode);
        // A second press updates both the panel title and the location name.
        longPress(17.3762, 78.4817);
        assertTrue(bottomTitle().startsWith("State Central Library"));
        assertEquals("State Central Library", ((TextView) main.findViewById(R.id.location_name)).getText().toString());
    }

    @Test
    public void aLongPressedPlaceIsSharedAndItsLinkOpensTheMapAndNavigates() {
        main.findViewById(R.id.bg).performClick();
        idle();
        assertEquals(NavigationScreen.EDIT_LOCATION, main.mode);
        longPress(17.3616, 78.4747);
        assertEquals(NavigationScreen.DESTINATION, main.mode);
        assertTrue(bottomTitle().startsWith("Charminar"));

        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text has the link on its first line; only that line is used.
        String link = shared.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0];

        // The manifest resolves a view intent for the link to DestinationMapActivity, which lets
        // the link open the app.
        assertEquals(DestinationMapActivity.class.getName(),
                main.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);
        DestinationMapActivity destination = openLink(link);
        assertNotNull(destination.mapMarker);
        assertEquals(17.3616, destination.latitude, 1e-6);
        assertEquals("Charminar", destination.locationName.getText().toString());

        navigate(destination);
        assertEquals("Charminar", main.destinationPlace.getName());
    }

    /** A link opened on the phone: its map screen. */
    private DestinationMapActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClassName(main, DestinationMapActivity.class.getName());
        DestinationMapActivity destination = Robolectric.buildActivity(DestinationMapActivity.class, view).setup().get();
        idle();
        while (shadowOf(destination).getNextStartedActivity() != null) ;
        return destination;
    }

    /** Navigate on the link's screen: its intent goes to the running main screen. */
    private void navigate(DestinationMapActivity destination) {
        destination.navigate.performClick();
        idle();
        Intent next = shadowOf(destination).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // newIntent delivers the intent to the main screen already running, as a singleTask
        // activity gets it through onNewIntent.
        controller.newIntent(next);
        idle();
    }

    @Test
    public void eachLinkNavigatesOnTheRunningMainScreen() throws Exception {
        // The manifest makes the running main screen the one that gets the link screen's intent.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        double[][] links = {{17.3713, 78.4804}, {17.3762, 78.4817}};
        String[] names = {"Salar Jung Museum", "State Central Library"};
        for (int i = 0; i < links.length; i++) {
            // buildNavigationUrl returns text whose first line is the link, like the shared text
            // above.
            navigate(openLink(app.format.AppUtils.buildNavigationUrl(links[i][0], links[i][1], names[i]).split("\n")[0]));
            assertEquals(NavigationScreen.ROUTES, main.mode);
            assertEquals(names[i], ((TextView) main.findViewById(R.id.to_name)).getText().toString());
            // Each link routes from the current location, and the second link replaces the first
            // destination.
            assertEquals("Current location", ((TextView) main.findViewById(R.id.from_name)).getText().toString());
        }
    }

    @Test
    public void theLinkRefusesToNavigateWhileLoggedOut() {
        // Removing "userID" from the lechalPref preferences logs the user out for the link screen.
        main.getSharedPreferences("lechalPref", 0).edit().remove("userID").commit();
        DestinationMapActivity destination = openLink(app.format.AppUtils.buildNavigationUrl(17.3616, 78.4747, "x").split("\n")[0]);
        destination.navigate.performClick();
        idle();
        // Logged out, navigate starts nothing and shows a dialog fragment tagged "DialogLauncher"
        // with the message in its arguments, leaving the screen open.
        assertNull(shadowOf(destination).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) destination.getSupportFragmentManager().findFragmentByTag("DialogLauncher");
        assertEquals("Please, login to the app to navigate.", dialog.requireArguments().getString("message"));
        assertFalse(destination.isFinishing());
    }

    @Test
    public void aChosenCurrentLocationIsShownAtHomeUntilSwitchedBack() {
        main.findViewById(R.id.bg).performClick();
        idle();
        // In EDIT_LOCATION mode the edit button opens the search with request code 1234, for
        // choosing the location to use as the user's own.
        main.findViewById(R.id.edit).performClick();
        SearchActivity search = opened(main, SearchActivity.class, 1234).get();
        type(search, "salar jung");
        tap(search.recyclerView, 0);
        // The choice must be confirmed in the "editLocation" dialog before the search answers.
        confirm(search, "editLocation");
        answerMain(search);

        assertTrue(Prefs.isLocationMocked(main));
        main.onBackPressed();
        idle();
        assertEquals(NavigationScreen.HOME, main.mode);
        // The home screen's current location label updates asynchronously, hence the wait for the
        // chosen name.
        Server.await(() -> ((TextView) main.findViewById(R.id.hf_current_location)).getText().toString().contains("Salar Jung Museum"));
        View switchBack = main.findViewById(R.id.hf_switch_to_current_location);
        assertEquals(View.VISIBLE, switchBack.getVisibility());

        // Switching back asks for confirmation in the "currentLocation" dialog; only after it is
        // the mock flag cleared.
        switchBack.performClick();
        idle();
        confirm(main, "currentLocation");
        assertFalse(Prefs.isLocationMocked(main));
    }
}
