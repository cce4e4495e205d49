/*
 * RejectChallengeService answers a challenge in the background. createIntent packs the challenge,
 * its notification id and the response type into an Intent. onHandleIntent runs on the
 * IntentService worker thread and does nothing without a network connection. It stores the type as
 * the challenge status, saves the challenge locally and logs an analytics event. It then sends the
 * response and a notification-read request through ApiClient and broadcasts locally that a
 * notification was read.
 */
package calvinix.lechal.pod.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.analytics.FirebaseLogger;
import app.challenge.ChallengeRejectCallback;
import app.data.LocalDataStore;
import app.format.Prefs;
import app.ui.NotificationReadCallback;

import calvinix.lechal.pod.retrofit.response.Challenge;

import app.route.util.AppUtils;

public class RejectChallengeService extends IntentService {
    public RejectChallengeService() {
        super("RejectChallengeService");
    }

    /**
     * Extra keys here must match the ones onHandleIntent reads; the challenge goes in as a
     * Parcelable.
     */
    public static Intent createIntent(Context context, String challengeNotId, int challengeType, Challenge challenge) {
        Intent intent = new Intent(context, RejectChallengeService.class);
        intent.putExtra("challengeType", challengeType);
        intent.putExtra("challenge_notification_id", challengeNotId);
        intent.putExtra("challenge", challenge);
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Without a network, the intent is dropped entirely: nothing is saved, logged or sent.
        if (intent != null && AppUtils.isNetworkConnected(getApplicationContext())) {
            // Only the type and challenge extras are required; the notification id is read but not
            // checked.
            if (!intent.hasExtra("challengeType") || !intent.hasExtra("challenge"))
                return;
            Challenge challenge = intent.getExtras().getParcelable("challenge");
            int acceptType = intent.getIntExtra("challengeType", 0);
            String challengeNotId = intent.getStringExtra("challenge_notification_id");
            if (challenge == null) return;
            // The status is set before saving and before the request, so challenge.getStatus() in
            // the call below carries this type; a missing type extra would default to 0.
            challenge.setStatus(acceptType);
            new LocalDataStore(this).saveChallenge(challenge);
            new FirebaseLogger(this).shareChallenge("fitness_challenge_rejected", challenge);
            // Both requests are enqueued asynchronously and the method returns without waiting;
            // their results are handled only in the given callbacks.
            ApiClient.getInstance().fitnessService.respondToChallenge(Prefs.getUserId(this),
                    103,
                    challenge.getChallengeId(), challenge.getStatus()).enqueue(new ChallengeRejectCallback(this, challenge));

            String userId = Prefs.getUserId(this);
            ApiClient.getInstance().fitnessService.markChallengeNotificationsAsRead(userId,
                    117, challengeNotId).enqueue(new NotificationReadCallback(this));

            // Sent right after the requests are queued, not after they succeed, so listeners
            // refresh before the server has confirmed the read.
            Intent intent1 = new Intent("calvinix.lechal.pod.action_new_notification_read");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        }
    }
}
