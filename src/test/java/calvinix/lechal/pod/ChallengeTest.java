/*
 * Tests how a challenge between friends flows through push messages, the system notification and
 * the server. setUp signs in a fresh user, makes a friend who saves a session and challenges the
 * user with it, and keeps the server's first challenge notification in received. deliver feeds a
 * data message straight to the app's messaging service, and the notification it posts is then
 * looked up by challenge id in the shadow NotificationManager. Server state is checked by awaited
 * queries through ApiClient, because the app's own calls finish asynchronously.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.format.Prefs;

import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.ChallengeNotification;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.service.RejectChallengeService;

import com.calvinix.lechalapp.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A friend's challenge arrives by push; accepted from its notification it opens the workout, rejected it is answered on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * Id of the signed-in user, read back from Prefs after Server.signIn.
     */
    private String me;
    private String friend;
    /**
     * The user's first challenge notification after setUp's single challenge; every test works on
     * this challenge.
     */
    private ChallengeNotification received;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        // System.nanoTime makes each address unique, so tests never share an account.
        Server.signIn("challenged" + System.nanoTime() + "@walk.example");
        me = Prefs.getUserId(Device.app());

        // A friend does a workout and challenges the user with it.
        friend = Server.friend("friend" + System.nanoTime() + "@walk.example");
        long sessionId = ApiClient.getInstance().fitnessService.saveSession(friend, 102, "Morning walk", "", 0, 1,
                80, 1500, 900, 2000, 0, 2000, "[]").execute().body().getSessionId();
        ApiClient.getInstance().fitnessService.sendChallenge(friend, 119, sessionId, me).execute();
        // setUp sends exactly one challenge, so index 0 is that one.
        received = notifications().get(0);
    }

    private List<ChallengeNotification> notifications() throws IOException {
        return ApiClient.getInstance().fitnessService.getChallengeNotifications(me, 111).execute().body();
    }

    /**
     * Builds an FCM message whose data holds the JSON under the key "price" and hands it straight
     * to onMessageReceived of a service set up by Robolectric.
     */
    private static void deliver(JSONObject price) {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("price", price.toString()).build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    private Notification deliverInvite(Challenge challenge) throws Exception {
        // The invite goes under type "1006" with the server's notification id and the challenge
        // serialized by Gson.
        deliver(new JSONObject().put("type", "1006").put("notification_id", received.getNotificationId())
                .put("content", new Gson().toJson(challenge)));
        // The challenge id is narrowed to int, which keeps only its low 32 bits; null means
        // nothing is posted under that id.
        return shadowOf(manager()).getNotification((int) challenge.getChallengeId());
    }

    private static NotificationManager manager() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Waits until the server reports the given status for the first notification; the IOException
     * is rethrown unchecked because the lambda may not throw checked exceptions.
     */
    private void awaitStatus(int status) {
        Server.await(() -> {
            try {
                return notifications().get(0).getStatus() == status;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void acceptFromTheNotificationOpensTheWorkoutWithTheChallenge() throws Exception {
        Notification shown = deliverInvite(received.getChallenge());
        // The title is built from the challenger named in the challenge, and the first action is
        // the accept button.
        assertEquals(received.getChallenge().getChallengedBy() + " challenged you", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ACCEPT", shown.actions[0].title.toString());
        // posted on the channel the app created, so Android 8 and later show it
        assertNotNull(manager().getNotificationChannel(shown.getChannelId()));
        // a second challenge arrives before the first is answered
        long second = ApiClient.getInstance().fitnessService.saveSession(friend, 102, "Evening walk", "", 0, 1,
                60, 1200, 600, 1500, 0, 1500, "[]").execute().body().getSessionId();
        ApiClient.getInstance().fitnessService.sendChallenge(friend, 119, second, me).execute();
        // Only the new challenge is delivered, so two notifications are posted; the checks below
        // prove the first one's accept still opens the first challenge, not the later one.
        for (ChallengeNotification n : notifications()) {
            if (n.getChallenge().getChallengeId() != received.getChallenge().getChallengeId()) deliverInvite(n.getChallenge());
        }

        // The PendingIntent's saved intent is what a tap would send; here it is used to build
        // MainActivity directly.
        Intent accept = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, accept).setup().get();
        // Runs main-looper work posted up to 2 seconds ahead, so the main screen can go on to the
        // workout screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent workout = shadowOf(main).getNextStartedActivity();
        assertEquals(StartSessionActivity.class.getName(), workout.getComponent().getClassName());
        // The challenge arrives as a Parcelable extra; its id and target must match the first
        // challenge even after the second invite.
        Challenge opened = workout.getParcelableExtra("challenge");
        assertEquals(received.getChallenge().getChallengeId(), opened.getChallengeId());
        assertEquals(received.getChallenge().getTargetValue(), opened.getTargetValue());
    }

    @Test
    public void rejectFromTheNotificationAnswersTheServer() throws Exception {
        Notification shown = deliverInvite(received.getChallenge());
        assertEquals("REJECT", shown.actions[1].title.toString());
        Intent reject = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        // Reject targets RejectChallengeService rather than an activity, so no screen opens.
        assertEquals(RejectChallengeService.class.getName(), reject.getComponent().getClassName());

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(RejectChallengeService.class, reject).create().handleIntent();
        // After the reject the server reports status 3, and the notification is removed.
        awaitStatus(3);
        Server.await(() -> shadowOf(manager()).getNotification((int) received.getChallenge().getChallengeId()) == null);
    }

    @Test
    public void aRejectTheServerRefusesStillClearsTheNotification() throws Exception {
        // Answers the challenge first with response 2, so the reject from the notification meets a
        // challenge already answered.
        ApiClient.getInstance().fitnessService.respondToChallenge(me, 103, received.getChallenge().getChallengeId(), 2).execute();
        Notification shown = deliverInvite(received.getChallenge());
        Intent reject = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(RejectChallengeService.class, reject).create().handleIntent();
        Server.await(() -> shadowOf(manager()).getNotification((int) received.getChallenge().getChallengeId()) == null);
        // The server keeps the earlier status 2, yet the notification was still cleared, as the
        // wait above shows.
        awaitStatus(2);
    }

    @Test
    public void theNotificationsListOpensTheChallengeAndClearsAll() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same 2-second idle as when opening from a notification, so the main screen's delayed
        // start-up work is done before its menu is used.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FitnessNotificationsActivity.class.getName(), next.getComponent().getClassName());
        FitnessNotificationsActivity list = Robolectric.buildActivity(FitnessNotificationsActivity.class, next).setup().get();
        Server.await(() -> list.adapter.getItemCount() == 1);
        // Opening the list is expected to mark the notification read on the server, read status 1.
        Server.await(() -> {
            try {
                return notifications().get(0).getNotificationReadStatus() == 1;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // A tap on the row opens the workout screen with the challenge.
        RecyclerView rows = list.mNotificationListView;
        // A RecyclerView creates its row views only during layout, so an exact 1080 by 1920
        // measure and layout are forced before getChildAt(0) can return a row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a long press or a scroll;
        // the idle after it runs the click they post.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(StartSessionActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The workout screen is started for a result, with request code 1001.
        assertEquals(1001, opened.requestCode);

        // Clear all asks for confirmation first; the positive button of the latest dialog confirms
        // it, and both the list and the server must then be empty.
        shadowOf(list).clickMenuItem(R.id.clear_all_notifications);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.await(() -> list.adapter.getItemCount() == 0);
        assertEquals(0, notifications().size());
    }

    @Test
    public void aChallengeFinishedFromTheListLeavesIt() throws Exception {
        FitnessNotificationsActivity list = Robolectric.buildActivity(FitnessNotificationsActivity.class).setup().get();
        Server.await(() -> list.adapter.getItemCount() == 1);
        // the workout opened from the row ends and its result reaches the server
        long challengeId = received.getChallenge().getChallengeId();
        // The test does the workout screen's part itself: accepts with response 2, saves a short
        // session and submits it as the challenge result.
        ApiClient.getInstance().fitnessService.respondToChallenge(me, 103, challengeId, 2).execute();
        long walk = ApiClient.getInstance().fitnessService.saveSession(me, 102, "Walk", "", 0, 1,
                10, 100, 60, 100, 0, 100, "[]").execute().body().getSessionId();
        ApiClient.getInstance().fitnessService.submitChallengeResult(me, 119, challengeId, walk, 5).execute();
        // Calls the list's result handler with its own requestCode and no data, as when the
        // workout screen returns; the finished challenge must then drop out.
        list.onActivityResult(list.requestCode, android.app.Activity.RESULT_OK, null);
        Server.await(() -> list.adapter.getItemCount() == 0);
    }

    @Test
    public void challengeAFriendWithAWorkout() throws Exception {
        // The session is looked up again in the server's list because the screen's intent needs a
        // Session object; workout stays null if the id is not found.
        long sessionId = ApiClient.getInstance().fitnessService.saveSession(me, 102, "Evening walk", "", 2, 1,
                60, 1200, 600, 1500, 0, 1500, "[]").execute().body().getSessionId();
        Session workout = null;
        for (Session s : ApiClient.getInstance().fitnessService.getSessions(me, 114).execute().body()) {
            if (s.getId() == sessionId) workout = s;
        }
        // The friend's count before the request; the last check needs exactly one more.
        int before = ApiClient.getInstance().fitnessService.getChallengeNotifications(friend, 111).execute().body().size();

        AddFriendsToChallengeActivity screen = Robolectric.buildActivity(AddFriendsToChallengeActivity.class,
                AddFriendsToChallengeActivity.createIntent(Device.app(), workout)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvChallengeList);
        Server.await(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Ticks the checkbox of the only row, the friend from setUp, then sends; the screen
        // finishes once done and shows a toast.
        rows.getChildAt(0).findViewById(R.id.cbChallenge).performClick();
        screen.findViewById(R.id.cw_challenge_request).performClick();
        Server.await(screen::isFinishing);
        assertEquals("Challenge sent.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ApiClient.getInstance().fitnessService.getChallengeNotifications(friend, 111).execute().body().size());
    }

    @Test
    public void aChallengeResultIsNotified() throws Exception {
        // The result message, type "1008", nests its content as a JSON string holding the text to
        // show.
        deliver(new JSONObject().put("type", "1008").put("content", new JSONObject().put("result", "You won the challenge!").toString()));
        // The result notification is posted under id 100, not under a challenge id.
        Notification shown = shadowOf(manager()).getNotification(100);
        assertNotNull(shown);
        assertEquals("Challenge completed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won the challenge!", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
