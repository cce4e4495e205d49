/*
 * Handles the server reply to a reject-challenge request made from RejectChallengeService. On
 * every path (network failure, error response or accepted reply) it logs the outcome and then
 * cancels the notification whose id is the challenge id cast to int. The NotificationManager is
 * obtained through the service, used as a Context.
 */
package app.challenge;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import app.route.util.AppUtils;

import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;
import calvinix.lechal.pod.retrofit.response.SessionStatus;
import calvinix.lechal.pod.service.RejectChallengeService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeRejectCallback implements Callback<SessionStatus> {

    /**
     * Supplies the id of the notification to cancel once the reply arrives.
     */
    public final Challenge challenge;
    public final RejectChallengeService service;

    public ChallengeRejectCallback(RejectChallengeService service, Challenge challenge) {
        this.service = service;
        this.challenge = challenge;
    }

    @Override
    public void onFailure(Call<SessionStatus> call, Throwable t) {
        AppUtils.logFailure("Reject challenge", t);

        final NotificationManager mNotificationManager
                = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled on failure too, so it goes away whatever the request's
        // outcome.
        mNotificationManager.cancel((int) challenge.getChallengeId());
    }

    @Override
    public void onResponse(Call<SessionStatus> call, Response<SessionStatus> response) {
        // Counts as success only with an HTTP 2xx, a non-null body and a status that
        // ResponseValidator accepts; a 2xx reply with a rejected status also goes to the error
        // branch.
        if (response.isSuccessful() && response.body() != null
                && ResponseValidator.isSuccessStatus(response.body().getStatus())) {
            Log.i("Reject challenge", response.body().toString());
        } else {
            AppUtils.logErrorBody("Reject challenge", response.errorBody());
        }

        final NotificationManager mNotificationManager
                = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel((int) challenge.getChallengeId());
    }
}
