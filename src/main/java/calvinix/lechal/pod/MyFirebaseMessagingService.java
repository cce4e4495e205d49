/*
 * Handles incoming Firebase data messages. Each payload is a JSON string under the data key
 * "price", and its "type" field chooses the branch. Group journey invites (1001) and challenge
 * invites (1006) are stored locally with status 1 and then shown as notifications. Group location
 * lists (1002) are sent as a local broadcast. Challenge results (1008) become a plain
 * notification. JSONException from any parse is caught and printed, so the message is dropped.
 */
package calvinix.lechal.pod;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.LocalDataStore;
import app.job.FcmTokenUpdateJob;
import app.data.GroupJourneyStore;
import app.ui.GroupLocationListToken;

import com.calvinix.lechalapp.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import calvinix.lechal.pod.beans.GroupJourney;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.server_models.GroupLocation;
import calvinix.lechal.pod.service.RejectChallengeService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * A new FCM token goes to the server through FcmTokenUpdateJob.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FcmTokenUpdateJob.scheduleTokenUpdate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        try {
            // The "content" field is itself a JSON string, so each branch parses it a second time.
            JSONObject jObject = new JSONObject(data.get("price"));
            // The match uses contains, not equals, so a type that merely includes "1001" matches
            // too. The branches are tested in order and only the first match runs.
            if (jObject.getString("type").contains("1001")) {
                JSONObject jObjectGroup = new JSONObject(jObject.getString("content"));
                Gson gson = new Gson();
                GroupJourney groupJourney = gson.fromJson(jObjectGroup.getString("group"), GroupJourney.class);
                // Status is set to 1 before saving, so the stored record and the notification's
                // extras carry the same value.
                groupJourney.setStatus(1);
                new GroupJourneyStore(this).saveGroupJourney(groupJourney);
                showGroupJourneyNotification(jObjectGroup.getString("message"), groupJourney.getGroupId(), groupJourney);
            } else if (jObject.getString("type").contains("1002")) {
                JSONObject jObjectGroup = new JSONObject(jObject.getString("content"));
                Gson gson = new Gson();
                // GroupLocationListToken supplies the generic Type, so Gson builds an ArrayList of
                // GroupLocation instead of raw maps.
                Type type = new GroupLocationListToken(this).getType();
                ArrayList<GroupLocation> groupLocations = gson.fromJson(jObjectGroup.getJSONArray("group").toString(), type);
                // Goes through LocalBroadcastManager, so only receivers inside this app that are
                // registered for this action get the list.
                Intent intent = new Intent("calvinix.lechal.pod.ble.sa.groupLocations");
                intent.putParcelableArrayListExtra("groups", groupLocations);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                if (!groupLocations.isEmpty()) Log.i("groupName", groupLocations.get(0).getName());
            } else if (jObject.getString("type").contains("1006")) {
                String content = jObject.getString("content");
                // notification_id is passed through to every intent the invite notification can
                // fire.
                String notificationId = jObject.getString("notification_id");
                Log.i(MyFirebaseMessagingService.class.getName(), content);
                Gson gson = new Gson();
                Challenge challenge = gson.fromJson(content, Challenge.class);
                challenge.setStatus(1);
                new LocalDataStore(this).saveChallenge(challenge);
                showChallengeInviteNotification(notificationId, challenge);
            }else if (jObject.getString("type").contains("1008")) {
                String content = jObject.getString("content");
                JSONObject jsonObject=new JSONObject(content);
                String result = jsonObject.getString("result");
                showChallengeCompletedNotification(result);
                Log.e("Challenge","Capture"+result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed id 100, the same id as the group journey invite, so each new completion or
     * invite notification replaces the one currently shown.
     */
    public final void showChallengeCompletedNotification(String message){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "LechalChannel");
        android.app.Notification notificationObj = notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Challenge completed")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000, })
                .build();
        NotificationManager notifyMgr
                = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(100, notificationObj);
    }


    /**
     * Each PendingIntent gets its own request code, 105, 106 or 107, offset by 1000 times the
     * challenge id so each challenge keeps its own PendingIntents. Android would treat intents
     * with the same code and target as one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
     * its extras. Tapping the body or ACCEPT opens MainActivity, while REJECT starts
     * RejectChallengeService without opening any screen.
     */
    public final void showChallengeInviteNotification(String notificationId,Challenge challenge) {
        int REQUEST_ID_JOURNEY_NOTIFICATION = 105 + 1000 * (int) challenge.getChallengeId();
        int REQUEST_ID_REJECT_CHALLENGE_ACCEPT = 106 + 1000 * (int) challenge.getChallengeId();
        int REQUEST_ID_REJECT_CHALLENGE_REJECT = 107 + 1000 * (int) challenge.getChallengeId();
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_ID_JOURNEY_NOTIFICATION,
                MainActivity.newChallengeIntent(getApplicationContext(),notificationId,1,challenge,false), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent acceptIntent=PendingIntent.getActivity(this, REQUEST_ID_REJECT_CHALLENGE_ACCEPT,
                MainActivity.newChallengeIntent(getApplicationContext(),notificationId,2,challenge,true), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent rejectIntent = PendingIntent.getService(this, REQUEST_ID_REJECT_CHALLENGE_REJECT,
                RejectChallengeService.createIntent(getApplicationContext(),notificationId,3,challenge), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "LechalChannel");
        android.app.Notification notificationObj = notificationBuilder
                .setSmallIcon(R.mipmap.lechal_white)
                .setContentTitle(challenge.getChallengedBy()+" challenged you")
                .setContentText(challenge.getMessage())
                .setAutoCancel(true)
                .addAction(R.mipmap.ic_accept_white, "ACCEPT", acceptIntent)
                .addAction(R.mipmap.ic_cross_round_white, "REJECT", rejectIntent)
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000, })
                .build();
        NotificationManager notifyMgr
                = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The challenge id cast to int is the notification id. Different challenges therefore
        // stack, and a repeated invite for the same challenge replaces its own notification.
        notifyMgr.notify((int)challenge.getChallengeId(), notificationObj);
        // Tells in-app listeners that a new notification has arrived.
        Intent intent=new Intent("calvinix.lechal.pod.action_new_notification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * The request codes 101–103 are fixed, so with FLAG_UPDATE_CURRENT a newer invite overwrites
     * the extras of the pending intents behind any earlier invite. Only the body intent carries
     * the whole GroupJourney; the two action intents carry just the groupId and a type string.
     */
    public final void showGroupJourneyNotification(String message, int groupId, GroupJourney groupJourney) {

        int REQUEST_ID_JOURNEY_NOTIFICATION = 101;
        int REQUEST_ID_GROUP_JOURNEY_ACCEPT = 102;
        int REQUEST_ID_GROUP_JOURNEY_REJECT = 103;

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("type", "groupRequest");
        resultIntent.putExtra("groupId", groupId);
        resultIntent.putExtra("group", groupJourney);

        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_ID_JOURNEY_NOTIFICATION,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent acceptIntent = new Intent(this, MainActivity.class);
        acceptIntent.putExtra("type", "typeAccept");
        acceptIntent.putExtra("groupId", groupId);
        PendingIntent acceptGroupJourneyPendingIntent = PendingIntent.getActivity(this, REQUEST_ID_GROUP_JOURNEY_ACCEPT, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent rejectIntent = new Intent(this, MainActivity.class);
        rejectIntent.putExtra("type", "typeReject");
        rejectIntent.putExtra("groupId", groupId);
        PendingIntent rejectGroupJourneyPendingIntent = PendingIntent.getActivity(this, REQUEST_ID_GROUP_JOURNEY_REJECT, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "LechalChannel");
        android.app.Notification notificationObj = notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Group Journey Invite")
                .setContentText(message)
                .setAutoCancel(true)
                .addAction(R.mipmap.icon_play, "ACCEPT", acceptGroupJourneyPendingIntent)
                .addAction(R.drawable.ic_info_black_24dp, "REJECT", rejectGroupJourneyPendingIntent)
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000, })
                .build();
        NotificationManager notifyMgr
                = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shares id 100 with the challenge-completed notification, so at most one of the two is
        // visible.
        notifyMgr.notify(100, notificationObj);


    }
}
