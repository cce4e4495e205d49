/*
 * Handles the server reply to accepting a challenge for a StartSessionActivity. A success with a
 * valid status hides the challenge controls, cancels the challenge's notification and sets the
 * result to OK. Any other reply, or a network failure, shows an error dialog and logs the problem.
 * Either way the progress indicator is hidden last.
 */
package app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import calvinix.lechal.pod.StartSessionActivity;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;
import calvinix.lechal.pod.retrofit.response.SessionStatus;

import app.route.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcceptChallengeCallback implements Callback<SessionStatus> {
    public final StartSessionActivity activity;

    public AcceptChallengeCallback(StartSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<SessionStatus> call, Response<SessionStatus> response) {
        // A successful response with an empty body is treated as a failure.
        if (response.isSuccessful() && response.body() != null
                && ResponseValidator.isSuccessStatus(response.body().getStatus())) {

            StartSessionActivity.hideChallengeControls(activity);

            // A notification is cancelled only if it was posted under the same int, which here is
            // the challenge id narrowed by a cast.
            if (activity.challenge != null) {
                ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel((int) activity.challenge.getChallengeId());
            }

            // The result is set but the activity stays open, unlike the reject path, which closes
            // it.
            activity.setResult(Activity.RESULT_OK);
            Log.i("Accept Challenge", response.body().toString());
        } else {
            // This branch also covers an HTTP success whose body is missing or whose status fails
            // validation.
            DialogLauncher.Companion.show(activity.getSupportFragmentManager(), "Accept Challenge",
                    "Problem with the server. Please try again later.", -1);
            AppUtils.logErrorBody("Accept Challenge", response.errorBody());
        }
        activity.hideProgress();
    }

    @Override
    public void onFailure(Call<SessionStatus> call, Throwable t) {
        DialogLauncher.Companion.show(activity.getSupportFragmentManager(), "Accept Challenge",
                "Problem with the server. Please try again later.", -1);
        AppUtils.logFailure("Accept Challenge", t);
        activity.hideProgress();
    }
}
