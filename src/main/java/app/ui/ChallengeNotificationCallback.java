/*
 * Retrofit callback for the challenge-notification request. On a successful response it scans the
 * returned list, and at the first unread entry it sets the activity's hasNotifications flag and
 * invalidates its options menu so the menu is rebuilt. Error responses and transport failures are
 * only logged.
 */
package app.ui;

import calvinix.lechal.pod.MainActivity;
import calvinix.lechal.pod.retrofit.response.ChallengeNotification;

import java.util.List;

import app.route.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeNotificationCallback implements Callback<List<ChallengeNotification>> {
    public final MainActivity activity;

    public ChallengeNotificationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<ChallengeNotification>> call, Response<List<ChallengeNotification>> response) {

        if (response == null || !response.isSuccessful()) {
            AppUtils.logErrorBody("Challenge Notifcations", response.errorBody());
            return;
        }

        List<ChallengeNotification> notifications = response.body();
        // The loop breaks at the first unread item, and the flag is only ever set to true here. An
        // empty or all-read list leaves the activity unchanged.
        for (ChallengeNotification notification : notifications) {

            if (notification.getNotificationReadStatus() == ChallengeNotification.NOTIFICATION_UNREAD_STATUS) { // Unread
                activity.hasNotifications = true;
                activity.invalidateOptionsMenu();
                break;
            }
        }
    }

    @Override
    public void onFailure(Call<List<ChallengeNotification>> call, Throwable t) {
        AppUtils.logFailure("Challenge Notifcations", t);
    }
}
