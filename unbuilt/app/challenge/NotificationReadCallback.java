/*
 * Logs the result of a notification read-state request: a success line for an HTTP 2xx reply,
 * otherwise the error body, and the throwable on network failure. The service passed to the
 * constructor is not stored.
 */
package app.challenge;

import android.util.Log;

import app.util.AppUtils;

import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.service.RejectChallengeService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationReadCallback implements Callback<Acknowledgement> {

    public NotificationReadCallback(RejectChallengeService service) {
    }

    @Override
    public void onFailure(Call<Acknowledgement> call, Throwable t) {
        AppUtils.logError("Notification read state", t);
    }

    @Override
    public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
        // Only the HTTP status is checked; the Acknowledgement body isn't read.
        if (response.isSuccessful()) {
            Log.i("Notification read state", "success");
        } else {
            AppUtils.logError("Notification read state", response.errorBody());
        }
    }
}
