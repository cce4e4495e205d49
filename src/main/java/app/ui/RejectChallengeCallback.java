/*
 * Handles the server reply to rejecting a challenge for a StartSessionActivity. A success with a
 * valid status logs the body, sets the result to OK and closes the activity. Any other reply, or a
 * network failure, shows an error dialog and logs the problem. The progress indicator is hidden on
 * every path.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;

import calvinix.lechal.pod.StartSessionActivity;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;
import calvinix.lechal.pod.retrofit.response.SessionStatus;

import app.route.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RejectChallengeCallback implements Callback<SessionStatus> {

    public final StartSessionActivity activity;

    public RejectChallengeCallback(StartSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<SessionStatus> call, Response<SessionStatus> response) {
        // An empty body counts as failure, and so does a status that ResponseValidator rejects.
        if (response.isSuccessful() && response.body() != null && ResponseValidator.isSuccessStatus(response.body().getStatus())) {
            Log.i("Reject Challenge", response.body().toString());
            // The result is set before closeActivity so it is in place when the activity finishes.
            activity.setResult(Activity.RESULT_OK);
            activity.closeActivity();
        } else {
            DialogLauncher.Companion.show(activity.getSupportFragmentManager(), "Reject Challenge",
                    "Problem with the server. Please try again later.", -1);
            AppUtils.logErrorBody("Reject Challenge", response.errorBody());
        }
        // On success this runs after closeActivity, so hideProgress is still called on an activity
        // that has been asked to close.
        activity.hideProgress();
    }

    @Override
    public void onFailure(Call<SessionStatus> call, Throwable t) {
        // Here the indicator is hidden before the dialog, the reverse of the order in onResponse.
        activity.hideProgress();
        DialogLauncher.Companion.show(activity.getSupportFragmentManager(), "Reject Challenge",
                "Problem with the server. Please try again later.", -1);
        AppUtils.logFailure("Reject Challenge", t);
    }
}
