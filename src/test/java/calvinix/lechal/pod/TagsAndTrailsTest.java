/*
 * Drives the main screen as a newly signed-in user against the local server: setUp points the app
 * at the server, registers and signs in a fresh address, builds MainActivity and drains the
 * tags_from_server job. Tests save places as tags through the place panel's dialog, manage them in
 * the search screen's Tags tab, and record trails by feeding positions to PositioningManager, then
 * manage them in the Trails tab. The app's scheduled sync jobs are run by tag through runJobs, and
 * serverTagNames reads back what the server holds. controller, main and recordedLength are shared
 * by the helpers. tearDown cancels the jobs and clears the SDK singletons so the next test starts
 * from nothing.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClient;
import app.data.LocalDataStore;
import app.format.Prefs;
import app.route.util.AppUtils;
import app.ui.EditTrailDialog;

import com.calvinix.lechalapp.R;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.material.textfield.TextInputLayout;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;

import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;
import calvinix.lechal.pod.server_models.Trail;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Saved places (tags) and trails, from the main screen after login: save from the place panel,
 * the Tags and Trails tabs of the search screen, the sync jobs against the stand-in server, and
 * recording a trail from Home's quick actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsAndTrailsTest {

    /**
     * Kept so helpers can pause and resume MainActivity around receiveResult, as happens when
     * another screen returns to it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Also serves as the Context for Prefs and LocalDataStore reads.
     */
    private MainActivity main;
    /** The length the recording screen showed when it stopped. */
    private String recordedLength;

    /**
     * Order matters: Server.get sets the server URL and drops the cached ApiClient, and only then
     * can signIn register and log in through it.
     */
    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        // A new address on every run, because the same server serves every test in the run.
        Server.signIn("tags" + System.nanoTime() + "@walk.example");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Two seconds of looper time let the main screen's startup work and its queued callbacks
        // run before anything is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Login asked for the server's tags of this (new) user: there are none.
        assertEquals(Job.Result.SUCCESS, runJobs("tags_from_server"));
    }

    @After
    public void tearDown() throws Exception {
        // The map SDK stand-in's singletons and the job manager outlive the test's Application.
        JobManager.instance().cancelAll();
        // The instance fields are private statics, so reflection with setAccessible is needed, and
        // the first argument of set is null because the field is static.
        for (Class<?> c : new Class<?>[]{PositioningManager.class, NavigationManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Restores the real server URL and clears ApiClient.instance, undoing any dead address a
        // test left behind.
        Server.get();
    }

    // ---- tags

    @Test
    public void savesTwoPlacesListsThemRenamesAndDeletesOneWithTheServer() throws Exception {
        // Each save may schedule tags_to_server; runJobs runs every request under that tag and
        // asserts that at least one ran.
        savePlaceFromItsPanel(place("p-lake", "Lake View", 17.4239, 78.4738), "Lake");
        savePlaceFromItsPanel(place("p-fort", "Old Fort", 17.3833, 78.4011), "Fort");
        assertEquals(Job.Result.SUCCESS, runJobs("tags_to_server"));
        // serverTagNames sorts the names, so the order of the two saves does not matter.
        assertEquals("[Fort, Lake]", serverTagNames());

        SearchActivity search = openTagsTab();
        RecyclerView list = tagList(search);
        // Two rows before any tap: the action row appears only after a tag is tapped.
        assertEquals(2, list.getAdapter().getItemCount());

        // Rename "Lake" through its action row.
        int lake = rowText(list, 0).equals("Lake") ? 0 : 1;
        // Which index holds Lake is read from the row text, because the list's order is not fixed
        // here; if Lake is at 0, its action row is expected at 1.
        tapTag(list, lake);
        // The opened action row sits at the tapped position plus one, so with Lake at 1 the edit
        // button is looked up at 2.
        list.findViewHolderForAdapterPosition(lake + 1).itemView.findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        // The rename reuses the same editTag dialog as saving from the place panel.
        typeAndConfirm(search, "editTag", "Picnic");
        // Renaming keeps the row at the same position, so the lake index is still valid.
        assertEquals("Picnic", rowText(list, lake));
        assertEquals(Job.Result.SUCCESS, runJobs("tags_to_server"));
        assertEquals("[Fort, Picnic]", serverTagNames());

        // Delete it: gone from the list, then from the server.
        tapTag(list, lake);
        // The delete button is in the same action row, at lake + 1, which tapTag opened again.
        list.findViewHolderForAdapterPosition(lake + 1).itemView.findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idle();
        // A count of 1 means that neither the deleted tag nor its action row remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fort", rowText(list, 0));
        // Deleting locally schedules tags_delete_server, and the server loses the tag only when
        // that job runs.
        assertEquals(Job.Result.SUCCESS, runJobs("tags_delete_server"));
        assertEquals("[Fort]", serverTagNames());
    }

    @Test
    public void twoTagsDeletedBeforeTheJobRunsAreBothDeletedOnTheServer() throws Exception {
        savePlaceFromItsPanel(place("p-lake", "Lake View", 17.4239, 78.4738), "Lake");
        savePlaceFromItsPanel(place("p-fort", "Old Fort", 17.3833, 78.4011), "Fort");
        assertEquals(Job.Result.SUCCESS, runJobs("tags_to_server"));
        RecyclerView list = tagList(openTagsTab());
        // Each pass taps the top tag and deletes it through the action row at position 1, so both
        // deletions happen before any delete job runs.
        for (int left = 2; left > 0; left--) {
            tapTag(list, 0);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        // runJobs executes every request under the tag, so an empty server list shows that both
        // deletions reached the server, whether the app queued one request or two.
        assertEquals(Job.Result.SUCCESS, runJobs("tags_delete_server"));
        assertEquals("[]", serverTagNames());
    }

    @Test
    public void aTagIsChosenToNavigateTo() throws Exception {
        savePlaceFromItsPanel(place("p-lake", "Lake View", 17.4239, 78.4738), "Lake");
        SearchActivity search = openTagsTab();
        RecyclerView list = tagList(search);
        tapTag(list, 0);
        // The navigate action ends the search screen with the tag's place as its result.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.navigate).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        // The result carries the tag's Place under "place", and its id must match the saved
        // p-lake.
        Place chosen = shadowOf(search).getResultIntent().getParcelableExtra("place");
        assertEquals("p-lake", chosen.getPlaceId());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void signingInBringsTheUsersTagsFromTheServer() throws Exception {
        // Saves a tag for this user straight through the API, without the app's local store, so
        // only the sign-in sync can bring it into LocalDataStore.
        ApiClient.getInstance().navigationService.saveTag(Prefs.getUserId(main), 105, "Old Fort!%!Golconda",
                "17.3833 , 78.4011", 2, "Fort").execute();
        // The same user signs in again, as on a new phone.
        String email = Prefs.getUser(main).email;
        // The email is read before this line because clearing the lechalPref preferences file
        // removes the app's local record of the signed-in user.
        main.getSharedPreferences("lechalPref", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtUserName)).setText(email);
        ((TextView) login.findViewById(R.id.edtPassword)).setText("walk-on");
        login.findViewById(R.id.llLogin).performClick();
        // The login answer comes through Retrofit on the main thread, so Server.await runs the
        // looper until the login screen finishes.
        Server.await(login::isFinishing);
        // The new sign-in scheduled tags_from_server again, and running it copies the server's tag
        // into the local store.
        assertEquals(Job.Result.SUCCESS, runJobs("tags_from_server"));
        List<Place> tags = new LocalDataStore(main).getTags();
        assertEquals(1, tags.size());
        assertEquals("Fort", tags.get(0).getName());
        // A tag that came from the server is stored as already synced.
        assertTrue(tags.get(0).isSynced());
    }

    @Test
    public void deletingAnUnsyncedTagAsksNothingOfTheServer() throws Exception {
        savePlaceFromItsPanel(place("p-lake", "Lake View", 17.4239, 78.4738), "Lake");
        // Cancelling the upload before it runs leaves the tag unsynced, which is the case under
        // test.
        JobManager.instance().cancelAllForTag("tags_to_server");
        SearchActivity search = openTagsTab();
        RecyclerView list = tagList(search);
        tapTag(list, 0);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new LocalDataStore(main).getTags().isEmpty());
        // An unsynced tag is dropped locally only, so no delete job may be scheduled.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("tags_delete_server").isEmpty());
        assertEquals("[]", serverTagNames());
    }

    @Test
    public void aTagStaysUnsyncedWhileTheServerFailsAndIsSentLater() throws Exception {
        savePlaceFromItsPanel(place("p-lake", "Lake View", 17.4239, 78.4738), "Lake");
        // No server answers on this address.
        System.setProperty("app.server.url", "http://127.0.0.1:9/");
        // Clearing the cached client makes the next getInstance build one with the dead URL.
        ApiClient.instance = null;
        // A failed upload returns RESCHEDULE, and the tag keeps its unsynced flag.
        assertEquals(Job.Result.RESCHEDULE, runJobs("tags_to_server"));
        assertFalse(new LocalDataStore(main).getTags().get(0).isSynced());

        // Points the app back at the real server and clears the client again.
        Server.get();
        // A request is scheduled by hand so that runJobs has a pending tags_to_server request to
        // execute.
        JobManager.instance().schedule(new JobRequest.Builder("tags_to_server").setExecutionWindow(1000L, 180000L).build());
        assertEquals(Job.Result.SUCCESS, runJobs("tags_to_server"));
        assertTrue(new LocalDataStore(main).getTags().get(0).isSynced());
        assertEquals("[Lake]", serverTagNames());
    }

    @Test
    public void anEmptyNameCannotBeSaved() {
        showPlaceOnTheMap(place("p-lake", "Lake View", 17.4239, 78.4738));
        panelTitle().performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping the panel title opens the same editTag dialog that savePlaceFromItsPanel uses.
        AlertDialog dialog = dialog(main, "editTag");
        input(dialog).setText("");
        // With an empty name the positive button is disabled, so nothing can be confirmed.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("Enter tag name", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.input_layout_name)).getError()));
    }

    // ---- trails

    @Test
    public void recordsATrailFromHomeQuickActions() {
        Trail trail = recordTrail("Morning walk", "Bench");
        assertEquals("Morning walk", trail.getName());
        // Four points are the phone's start position plus the three walk positions, so index 1
        // holds the first walk entry, 17.3620.
        assertEquals(4, trail.getPoints().size());
        assertEquals(17.3620, trail.getPoints().get(1).latitude, 1e-5);
        // The one annotation comes from tagging the walk's first position.
        assertEquals(1, trail.getGeoAnnotations().size());
        assertEquals("Bench", trail.getGeoAnnotations().get(0).getName());
    }

    @Test
    public void viewsRenamesAndDeletesATrailFromTheTrailsTab() {
        recordTrail("Morning walk", "Bench");
        // Tab 3 holds the trails list.
        SearchActivity search = openTab(3);
        RecyclerView list = trailList(search);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(textsOf(row).contains("Morning walk"));
        // recordedLength is the distance text read before Stop, and the list must show that same
        // string.
        assertTrue(textsOf(row).contains(recordedLength));

        // Open it: the screen shows the trail's name.
        clickRow(list, 0);
        // Opening the trail uses startActivityForResult, so the intent is read from the for-result
        // queue and can be passed back later to receiveResult.
        Intent open = shadowOf(search).getNextStartedActivityForResult().intent;
        ActivityController<ViewTrailActivity> viewController = Robolectric.buildActivity(ViewTrailActivity.class, open).setup();
        ViewTrailActivity view = viewController.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Morning walk", ((TextView) view.findViewById(R.id.trail_name)).getText().toString());

        // A RoboMenuItem carrying the menu id drives the option handler without inflating a menu.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.edit_trail));
        shadowOf(getMainLooper()).idle();
        // EditTrailDialog is shown under its class name as the fragment tag.
        typeAndConfirm(view, EditTrailDialog.class.getName(), "Evening walk");
        assertEquals("Evening walk", ((TextView) view.findViewById(R.id.trail_name)).getText().toString());
        assertEquals("Evening walk", new LocalDataStore(main).getTrails().get(0).getName());

        view.onOptionsItemSelected(new RoboMenuItem(R.id.delete_trail));
        shadowOf(getMainLooper()).idle();
        // The delete confirmation is the dialog shown under the DialogLauncher tag, and its
        // positive button deletes.
        dialog(view, "DialogLauncher").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(view.isFinishing());
        assertTrue(new LocalDataStore(main).getTrails().isEmpty());

        // Hands RESULT_OK back to the search screen as the trail screen would on finishing, and
        // that result is what refreshes the list.
        shadowOf(search).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // ---- how a user gets there

    private static Place place(String id, String name, double lat, double lng) {
        // Builds a Place with the fields the panel and the tags use; the secondary name is the
        // same for every place.
        Place place = new Place();
        place.setPlaceId(id);
        place.setName(name);
        place.setSecondaryName("Hyderabad");
        place.setLatLng(new LatLng(lat, lng));
        return place;
    }

    /** Home's "enter destination" opens the search screen; the place it hands back is shown. */
    private void showPlaceOnTheMap(Place place) {
        main.findViewById(R.id.hf_enter_destination).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        // Pausing before receiveResult and resuming after copies the lifecycle of returning from
        // the search screen, so the place is delivered and then onResume runs.
        controller.pause();
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("place", place));
        controller.resume();
        // Two seconds let the map and the place panel settle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private TextView panelTitle() {
        return main.findViewById(R.id.location_title);
    }

    /** The place panel's title tags the place through EditTagDialog. */
    private void savePlaceFromItsPanel(Place place, String tagName) {
        showPlaceOnTheMap(place);
        panelTitle().performClick();
        shadowOf(getMainLooper()).idle();
        typeAndConfirm(main, "editTag", tagName);
        // Both panels show the place under its tag name.
        assertTrue(panelTitle().getText().toString().startsWith(tagName + "\n"));
        assertEquals(tagName, ((TextView) main.findViewById(R.id.location_name)).getText().toString());
        // Back closes the place panel, so the next save starts from Home.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog names the one that was expected.
        assertNotNull(tag, fragment);
        // The fragment's dialog is cast to AlertDialog, so getButton can reach its buttons.
        return (AlertDialog) fragment.getDialog();
    }

    private static TextView input(AlertDialog dialog) {
        // The text field is reached through its TextInputLayout, which is also where the error
        // text is set.
        return ((TextInputLayout) dialog.findViewById(R.id.input_layout_name)).getEditText();
    }

    private static void typeAndConfirm(FragmentActivity activity, String tag, String text) {
        AlertDialog dialog = dialog(activity, tag);
        input(dialog).setText(text);
        // The positive button applies the text and dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private SearchActivity openTab(int tab) {
        main.findViewById(R.id.hf_enter_destination).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The search screen is built from the intent the main screen sent, not through the result
        // path.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(getMainLooper()).idle();
        return search;
    }

    private SearchActivity openTagsTab() {
        return openTab(2);
    }

    private static RecyclerView listIn(SearchActivity search, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped; only a tab that was actually created counts.
            if (tab.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                // RecyclerView makes view holders only during layout, and
                // findViewHolderForAdapterPosition returns null for rows that have none, so the
                // list is laid out first.
                relayout(list);
                return list;
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private static RecyclerView tagList(SearchActivity search) {
        return listIn(search, app.ui.TagsFragment.class);
    }

    private static RecyclerView trailList(SearchActivity search) {
        return listIn(search, app.ui.TrailsFragment.class);
    }

    private static void relayout(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        // Exact pixel sizes give the list room to lay out every row the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String rowText(RecyclerView list, int position) {
        relayout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.primary_text))
                .getText().toString();
    }

    private static void tapTag(RecyclerView list, int position) {
        // The layout after the click gives the newly shown action row a view holder, so it can be
        // found at position + 1.
        relayout(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tag_layout).performClick();
        relayout(list);
    }

    private static void clickRow(RecyclerView list, int position) {
        relayout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A down event and an up event 50 ms later at the row's centre send a real tap through the
        // list's touch handling, not only a click on the row's view.
        long now = android.os.SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        // The centre comes from the row's bounds; a row with top 0 and height 200 is tapped at y =
        // 100.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static String textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        // Every TextView's text, each followed by a newline, is gathered depth-first, so callers
        // can check a string with contains.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.append(textsOf(group.getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Home's quick-action button, "Record trail", a walk over four positions with one tagged
     * point, then Stop and a name.
     */
    private Trail recordTrail(String name, String pointName) {
        main.findViewById(R.id.fam).performClick();
        Intent quick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The quick-action button opens HomeQuickActionActivity for a result.
        assertEquals(HomeQuickActionActivity.class.getName(), quick.getComponent().getClassName());
        HomeQuickActionActivity actions = Robolectric.buildActivity(HomeQuickActionActivity.class, quick).setup().get();
        actions.findViewById(R.id.fam_trail).performClick();
        assertTrue(actions.isFinishing());
        controller.pause();
        // The trail choice returns through the quick-action screen's result, and the main screen
        // then starts recording.
        shadowOf(main).receiveResult(quick, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        controller.resume();
        // Recording is started with startActivity, not for a result, so the plain queue is read.
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordTrailActivity.class.getName(), record.getComponent().getClassName());

        RecordTrailActivity recording = Robolectric.buildActivity(RecordTrailActivity.class, record).setup().get();
        shadowOf(getMainLooper()).idle();
        // The walk starts where the phone is; three more positions follow.
        double[][] walk = {{17.3620, 78.4750}, {17.3625, 78.4755}, {17.3630, 78.4760}};
        for (int i = 0; i < walk.length; i++) {
            // Each new position reaches the recording screen only once the looper runs.
            PositioningManager.getInstance().setPosition(new GeoPosition(new GeoCoordinate(walk[i][0], walk[i][1])));
            shadowOf(getMainLooper()).idle();
            // Only the first walk position is tagged, which gives the trail its one annotation.
            if (i == 0) {
                recording.findViewById(R.id.rt_tag).performClick();
                shadowOf(getMainLooper()).idle();
                typeAndConfirm(recording, "AddTagOnTrail", pointName);
            }
        }
        // The distance text is read before Stop, which is when the tests compare it with the
        // trails list.
        recordedLength = ((TextView) recording.findViewById(R.id.rt_distance)).getText().toString();
        assertFalse(recordedLength.isEmpty());

        recording.findViewById(R.id.rt_stop).performClick();
        shadowOf(getMainLooper()).idle();
        // After Stop, the saveTrail dialog asks for the trail's name, and confirming it finishes
        // the screen.
        typeAndConfirm(recording, "saveTrail", name);
        assertTrue(recording.isFinishing());
        // The new trail is expected at index 0 of the local store.
        return new LocalDataStore(main).getTrails().get(0);
    }

    /** Runs the jobs the app scheduled under this tag, as the job service would. */
    private static Job.Result runJobs(String tag) {
        Job.Result result = null;
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            // Each request is run through JobProxy.Common by its job id, bypassing the job service
            // and its timing.
            JobProxy.Common common = new JobProxy.Common(Device.app(), new JobCat("test"), request.getJobId());
            // Only requests still pending are executed; the result of the last one is returned.
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) result = common.executeJobRequest(pending, null);
        }
        // Fails when nothing ran under the tag, which also catches a job the app never scheduled.
        assertNotNull("no " + tag + " job scheduled", result);
        return result;
    }

    /** The names of the signed-in user's tags on the server, sorted. */
    private String serverTagNames() throws Exception {
        // Reads the response body as a string, then takes the tagName of each entry in the tags
        // array.
        String body = AppUtils.readStream(ApiClient.getInstance().navigationService
                .getTags(Prefs.getUserId(main), 115).execute().body().byteStream());
        JSONArray tags = new JSONObject(body).getJSONArray("tags");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < tags.length(); i++) names.add(tags.getJSONObject(i).getString("tagName"));
        // Sorting makes the result independent of the server's order, so comparisons such as
        // "[Fort, Lake]" are stable.
        java.util.Collections.sort(names);
        return names.toString();
    }
}
