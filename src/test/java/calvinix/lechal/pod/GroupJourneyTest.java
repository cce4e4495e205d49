/*
 * Checks group journey invites and location pushes end to end. setUp signs in a fresh user, has a
 * second registered user start a journey that invites them, and reads that invite back from the
 * server. deliver wraps a type code and JSON content in a push message under the data key "price"
 * and hands it straight to MyFirebaseMessagingService, which is expected to post an invite as
 * notification 100. Accept and Reject are tested by opening MainActivity with the intent saved in
 * the notification's action, then waiting for the toast and reading the member's status back from
 * the server. Locations are checked through the local broadcast that a location push produces.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.format.Prefs;

import calvinix.lechal.pod.beans.GroupJourney;
import calvinix.lechal.pod.server_models.GroupLocation;

import com.calvinix.lechalapp.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Group journeys: the invite push, its list, Accept and Reject on the server, the locations push. */
@RunWith(RobolectricTestRunner.class)
public class GroupJourneyTest {

    /**
     * The first invite listed for the signed-in user after setUp.
     */
    private GroupJourney invite;

    @Before
    public void setUp() throws Exception {
        Device.ready();
        Server.get();
        Server.signIn("group" + System.nanoTime() + "@walk.example");
        // The new account must start with no groups, so after the journey starts, groups()[0] is
        // its invite.
        assertEquals(0, groups().length);
        // Another user starts a group journey and invites the signed-in user.
        String host = Server.register("host" + System.nanoTime() + "@walk.example", "walk-on");
        // The location is passed as a "latitude,longitude" string, and the signed-in user's id is
        // the invitee.
        Server.get().startGroupJourney(host, "Evening walk to the park", "City Park", "12.9716,77.5946",
                Prefs.getUserId(Device.app()));
        invite = groups()[0];
    }

    private GroupJourney[] groups() throws IOException {
        return ApiClient.getInstance().lechalService
                .groupActivityNotifications(Prefs.getUserId(Device.app()), "113").execute().body();
    }

    private static void deliver(String type, JSONObject content) throws Exception {
        // The content is stored as a JSON string inside the outer object, so it is encoded twice.
        JSONObject price = new JSONObject().put("type", type).put("content", content.toString());
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("price", price.toString()).build();
        // setupService creates the service, and the message is handled on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    private Notification deliverInvite() throws Exception {
        // Type "1001" carries the invite serialized with Gson plus the message text.
        deliver("1001", new JSONObject().put("group", new Gson().toJson(invite))
                .put("message", "Asha Rao invited you to " + invite.getGrouptitle()));
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Invites are expected under notification id 100.
        Notification shown = shadowOf(manager).getNotification(100);
        assertNotNull(shown);
        return shown;
    }

    /** Opens the main screen with an intent from the notification, as a tap does. */
    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Two seconds of looper time let the activity act on the intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private int myStatus(int groupId) throws IOException {
        for (GroupJourney g : groups()) if (g.getGroupId() == groupId) return g.getStatus();
        // -1 when the group is not in the user's list.
        return -1;
    }

    @Test
    public void inviteIsShownAndListed() throws Exception {
        Notification shown = deliverInvite();
        assertEquals("Group Journey Invite", shown.extras.getString(Notification.EXTRA_TITLE));
        // Two actions, ACCEPT and REJECT, are checked by the tests below.
        assertEquals(2, shown.actions.length);

        // The notification's content intent opens MainActivity, which must start
        // JourneyNotifications next.
        MainActivity main = open(shadowOf(shown.contentIntent).getSavedIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JourneyNotifications.class.getName(), next.getComponent().getClassName());

        JourneyNotifications list = Robolectric.buildActivity(JourneyNotifications.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // The adapter is set once the list arrives from the server, which answers off the main
        // thread.
        Server.await(() -> rows.getAdapter() != null);
        // Measuring and laying out make the RecyclerView create its row views; without this,
        // getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(invite.getGrouptitle(), ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** The action's answer is shown, its notification removed, and the server holds the member's status. */
    private void answered(String toast, int status) throws IOException {
        // Polls until the toast shows the expected answer.
        Server.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
        // The server records accepted as 2 and rejected as 3.
        assertEquals(status, myStatus(invite.getGroupId()));
    }

    @Test
    public void acceptJoinsTheGroupOnTheServer() throws Exception {
        Notification shown = deliverInvite();
        assertEquals("ACCEPT", shown.actions[0].title.toString());
        open(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        answered("Group journey accepted.", 2);
    }

    @Test
    public void rejectDeclinesTheGroupOnTheServer() throws Exception {
        Notification shown = deliverInvite();
        assertEquals("REJECT", shown.actions[1].title.toString());
        open(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        answered("Group journey rejected.", 3);
    }

    @Test
    public void locationsAreBroadcastWithTheirMembers() throws Exception {
        List<GroupLocation> received = new ArrayList<>();
        // Registered before the push is delivered, so this receiver is in place when the broadcast
        // is sent.
        LocalBroadcastManager.getInstance(Device.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.addAll(intent.<GroupLocation>getParcelableArrayListExtra("groups"));
            }
        }, new IntentFilter("calvinix.lechal.pod.ble.sa.groupLocations"));

        // Two members are sent; each carries an id, a name, a status, a location string and a
        // location name.
        JSONArray members = new JSONArray()
                .put(new JSONObject().put("userId", "1001").put("name", "Demo Walker").put("status", 2)
                        .put("location", "12.9716,77.5946").put("locationName", "City Park"))
                .put(new JSONObject().put("userId", "1002").put("name", "Asha Rao").put("status", 2)
                        .put("location", "12.9700,77.5900").put("locationName", "Main Road"));
        // Type "1002" carries the member array under "group".
        deliver("1002", new JSONObject().put("group", members));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the checks.
        shadowOf(getMainLooper()).idle();

        // Both members arrive in the order they were sent.
        assertEquals(2, received.size());
        assertEquals("Demo Walker", received.get(0).getName());
        assertEquals("Main Road", received.get(1).getLocationName());
    }
}
