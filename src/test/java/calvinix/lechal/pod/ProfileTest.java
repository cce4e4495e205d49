/*
 * Checks the profile screens against the test server: the six-digit lifetime step counter, the
 * friend count and achievement list, sharing the total, editing the name and birth date, and
 * setting and removing a photo. Each test signs in a new account, may seed data through the
 * ApiClient services, opens the profile from the main screen's drawer header, and waits with
 * Server.await until the screen or the server shows the change. NATIVE graphics mode gives real
 * Bitmap pixels and PNG encoding, which the photo test needs.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.format.Prefs;

import calvinix.lechal.pod.server_models.User;

import com.calvinix.lechalapp.R;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile from the drawer: lifetime steps, friends, achievements; editing name, birth date and photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private String userId;
    /**
     * Kept so a test can pause and resume the profile and have it show the edited name.
     */
    private org.robolectric.android.controller.ActivityController<ProfileAchievements> profileScreen;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("profile" + System.nanoTime() + "@walk.example");
        // The signed-in account's id, which every server call in these tests takes.
        userId = Prefs.getUserId(Device.app());
    }

    private User serverUser() {
        try {
            // A synchronous Retrofit call whose IOException is wrapped unchecked, so the lambdas
            // passed to Server.await can call it.
            return ApiClient.getInstance().lechalService.getUser(userId, "104").execute().body();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the profile from the drawer header of the main screen, as a person does. */
    private ProfileAchievements openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileAchievements.class.getName(), next.getComponent().getClassName());
        profileScreen = Robolectric.buildActivity(ProfileAchievements.class, next).setup();
        return profileScreen.get();
    }

    private EditProfileActivity openEditProfile(ProfileAchievements profile) {
        shadowOf(profile).clickMenuItem(R.id.editProfile);
        Intent next = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsLifetimeStepsFriendsAndAchievements() throws Exception {
        // One friend added, so the count reads "1 friends".
        Server.friend("friend" + System.nanoTime() + "@walk.example");
        ApiClient.getInstance().fitnessService.syncDailyFitnessData(userId, 118, "20261201:500-12345-9000").execute();
        ProfileAchievements profile = openProfile();
        RecyclerView list = profile.findViewById(R.id.rv_profile_achievements);
        // The heading reads ACHIEVEMENTS before any list arrives, so wait for the list itself.
        Server.await(() -> text(profile, R.id.tv_six).equals("5") && list.getAdapter() != null
                && text(profile, R.id.tv_friends_count).equals("1 friends"));
        assertEquals("ACHIEVEMENTS", text(profile, R.id.tv_achievemets));
        // Each of the six views holds one digit, left-padded with zeros, so a five-digit total
        // shows as 0,1,2,3,4,5.
        assertEquals("012345", text(profile, R.id.tv_one) + text(profile, R.id.tv_two) + text(profile, R.id.tv_three)
                + text(profile, R.id.tv_four) + text(profile, R.id.tv_five) + text(profile, R.id.tv_six));
        assertTrue(list.getAdapter().getItemCount() > 0);

        // a phone with an app that takes shared text: the total goes out in the text
        android.content.pm.ResolveInfo sharer = new android.content.pm.ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "text.sharer";
        sharer.activityInfo.name = "text.sharer.Share";
        // Registering a handler for text/plain ACTION_SEND makes the share resolve; the app then
        // starts a chooser whose EXTRA_INTENT carries the send intent read below.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        shadowOf(profile).clickMenuItem(R.id.shareTotalSteps);
        Intent shared = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("I've reached 12345 "));

        profile.findViewById(R.id.tv_friends_count).performClick();
        Intent friends = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddFriendsToChallengeActivity.class.getName(), friends.getComponent().getClassName());
        // The friends screen opens in its friends-list mode, flagged by the friends_list extra.
        assertTrue(friends.getBooleanExtra("friends_list", false));
    }

    @Test
    public void aMillionLifetimeStepsTurnTheSixDigitCounterOver() throws Exception {
        ApiClient.getInstance().fitnessService.syncDailyFitnessData(userId, 118, "20261201:40000-1012345-700000").execute();
        ProfileAchievements profile = openProfile();
        // The seeded record differs from the first test's, yet the counter shows the same six
        // digits, since it has only six places.
        Server.await(() -> text(profile, R.id.tv_six).equals("5"));
        assertEquals("012345", text(profile, R.id.tv_one) + text(profile, R.id.tv_two) + text(profile, R.id.tv_three)
                + text(profile, R.id.tv_four) + text(profile, R.id.tv_five) + text(profile, R.id.tv_six));
    }

    @Test
    public void aNewUserHasNoAchievementsYet() {
        ProfileAchievements profile = openProfile();
        // A new account gets the "NO ACHIEVEMENTS" heading and an empty list adapter.
        Server.await(() -> text(profile, R.id.tv_achievemets).equals("NO ACHIEVEMENTS"));
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.rv_profile_achievements)).getAdapter().getItemCount());
    }

    @Test
    public void editNameAndBirthDate() {
        ProfileAchievements profile = openProfile();
        EditProfileActivity edit = openEditProfile(profile);
        ((EditText) edit.findViewById(R.id.edt_first_name)).setText("Meera");
        edit.findViewById(R.id.txtDob).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so MAY is 4, and the field shows it as 05: "1990-05-17".
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1990-05-17", text(edit, R.id.txtDob));

        edit.findViewById(R.id.llProfileSave).performClick();
        // Saving finishes the edit screen; only then are the name and birth date read back from
        // the server.
        Server.await(edit::isFinishing);
        assertEquals("Meera", serverUser().firstName);
        assertEquals("1990-05-17", serverUser().dob);
        // The resume makes the profile show the new name; startsWith allows for the last name that
        // follows it.
        profileScreen.pause().resume();
        assertTrue(text(profile, R.id.tv_profile_name).startsWith("Meera "));
    }

    @Test
    public void aBirthDateUnderSixYearsAgoIsRefused() {
        EditProfileActivity edit = openEditProfile(openProfile());
        // A date two years back is under six years old, so it is refused with a toast and the
        // field stays empty.
        edit.onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) - 2, Calendar.JANUARY, 1);
        assertEquals("Please choose a valid birth date", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(edit, R.id.txtDob));
    }

    @Test
    public void setAPhotoFromTheGalleryThenRemoveIt() {
        EditProfileActivity edit = openEditProfile(openProfile());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // An 800×600 PNG registered at the picked URI gives the app real image bytes when it reads
        // the gallery result.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        sheetChoice(edit, R.id.goto_gallery);
        // The gallery choice must start ACTION_PICK for a result; the test answers it with the
        // picked URI.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until both the server user and the user stored in Prefs carry an image.
        Server.await(() -> serverUser().img != null && Prefs.getUser(edit).img != null);

        sheetChoice(edit, R.id.remove_profile_img);
        Server.await(() -> serverUser().img == null && Prefs.getUser(edit).img == null);
        assertEquals("Photo removed.", ShadowToast.getTextOfLatestToast());
    }

    private static void sheetChoice(EditProfileActivity edit, int id) {
        // The photo tap opens a bottom sheet tagged profileImage; after a choice the sheet must be
        // gone.
        edit.findViewById(R.id.imvProfile).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment sheet = edit.getSupportFragmentManager().findFragmentByTag("profileImage");
        assertNotNull(sheet);
        sheet.getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("profileImage"));
    }
}
