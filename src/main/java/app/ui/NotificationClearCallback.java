/*
 * Handles the server's reply to a request that clears all fitness notifications. Both paths first
 * hide the activity's progress indicator. When the HTTP call succeeds and ResponseValidator
 * accepts the body's status, it empties the activity's adapter list, reports the removal, shows
 * the empty view, toasts and re-prepares the options menu. Otherwise, or on a transport failure,
 * it toasts the error and logs it under the activity's class name.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import app.route.util.AppUtils;

import calvinix.lechal.pod.FitnessNotificationsActivity;
import calvinix.lechal.pod.NotificationAdapter;
import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationClearCallback implements Callback<Acknowledgement> {

    public final FitnessNotificationsActivity activity;

    public NotificationClearCallback(FitnessNotificationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
        activity.hideProgress();
        Log.e("Clear Notifications", String.valueOf(response.body()));
        // The body is read only after isSuccessful passes, and its status must also pass
        // ResponseValidator.
        if (response.isSuccessful() && ResponseValidator.isSuccessStatus(response.body().getStatus())) {
            NotificationAdapter adapter = activity.adapter;
            // The count is taken before clear(), because afterwards the size is 0. Example: 7
            // items give notifyItemRangeRemoved(0, 7).
            int rangeToRemove = adapter.items.size();
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, rangeToRemove);
            activity.mNotificationListView.setEmptyView(activity.mEmptyView);
            Toast.makeText(activity, "Notification cleared.", Toast.LENGTH_SHORT).show();
            // The options menu is rebuilt so it reflects the now empty list.
            activity.invalidateOptionsMenu();
        } else {
            ResponseBody errorBody = response.errorBody();
            Toast.makeText(activity, "Error" + errorBody, Toast.LENGTH_SHORT).show();
            AppUtils.logErrorBody(FitnessNotificationsActivity.class.getSimpleName(), response.errorBody());
        }
    }

    @Override public void onFailure(Call<Acknowledgement> call, Throwable t) {
        activity.hideProgress();
        Toast.makeText(activity, "Error" + t.getMessage(), Toast.LENGTH_SHORT).show();
        AppUtils.logFailure(FitnessNotificationsActivity.class.getSimpleName(), t);
    }
}
