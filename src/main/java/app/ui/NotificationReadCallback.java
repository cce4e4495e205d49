/*
 * Logs the outcome of a request that marks a notification as read: success at info level, and an
 * error body or transport failure through AppUtils. Nothing is shown to the user and no state
 * changes.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import calvinix.lechal.pod.retrofit.response.Acknowledgement;

import app.route.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationReadCallback implements Callback<Acknowledgement> {

    /**
     * The context is accepted but not kept.
     */
    public NotificationReadCallback(Context context) {
        //none to be done
    }

    @Override
    public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
        if (response.isSuccessful()) {
            Log.i("Notification read state", "success");
        } else {
            AppUtils.logErrorBody("Notification read state", response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<Acknowledgement> call, Throwable t) {
        AppUtils.logFailure("Notification read state", t);
    }
}
