/*
 * Sends the signed-in user's id and Firebase messaging token to the server from a background job,
 * and records success in shared preferences so later runs stop early. scheduleTokenUpdate replaces
 * any pending run with one due between one second and three minutes later, and only with a network
 * connection. onRunJob checks the saved flag, then the user id and token, then makes a blocking
 * request and sets the flag only when the reply's status field is 150.
 */
package app.job;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.api.ApiClient;
import app.format.Prefs;
import app.route.util.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Job that sends the FCM id of the logged in user to the server.
 */
public class FcmTokenUpdateJob extends Job {

    /**
     * <p>
     *     Cancels pending token update jobs and schedules a new one in the near future.
     * </p>
     */
    public static void scheduleTokenUpdate() {
        // Cancelling by tag first means repeated calls leave one fresh pending request instead of
        // piling up; the count is only logged.
        int count = JobManager.instance().cancelAllForTag("job_fcm_token_update_tag"); // to be rescheduled
        Log.i(FcmTokenUpdateJob.class.getSimpleName(), "Jobs cancelled count:" + count);

        // With requirements enforced the job doesn't run without a connection, even once the
        // window has passed.
        new JobRequest.Builder("job_fcm_token_update_tag")
                .setExecutionWindow(1_000L, TimeUnit.MINUTES.toMillis(3))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    @Override
    public Result onRunJob(Params params) {
        Log.i(FcmTokenUpdateJob.class.getSimpleName(), "Job started");
        final Context context = getContext();

        //user-uid//
        String uip = Prefs.getUserId(context);

        //FCM id//
        String gip = FirebaseInstanceId.getInstance().getToken();

        boolean isSuccess =
                context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getBoolean("isFCMIdSent", false);
        // Once the flag is set, each later run returns SUCCESS without a request.
        if (isSuccess) {
            return Result.SUCCESS;
        }

        // FAILURE ends the job with no retry, unlike the RESCHEDULE at the end.
        if (TextUtils.isEmpty(uip) || TextUtils.isEmpty(gip)) {
            Log.i(FcmTokenUpdateJob.class.getSimpleName(), "Either user not logged in or fcm id is not yet generated");
            //don't reschedule this job
            return Result.FAILURE;
        }


        Call<ResponseBody> call = ApiClient.getInstance().lechalService.pushIdFCM(
                uip,
                "111", gip, "android");

        try {
            // execute runs the call synchronously on the job's thread; a network error lands in
            // the outer catch.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    final String s = AppUtils.readStream(response.body().byteStream());
                    Log.i(FcmTokenUpdateJob.class.getName(), s);
                    final JSONObject jsonObject = new JSONObject(s);
                    // Only status 150 counts; a 2xx reply with another status, an unreadable body
                    // or JSON without that field falls through to RESCHEDULE.
                    if (jsonObject.getString("status").equalsIgnoreCase("150")) {
                        getContext()
                                .getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("isFCMIdSent", true)
                                .apply();
                        Log.i(FcmTokenUpdateJob.class.getSimpleName(), "FCM Updated successfully");
                        return Result.SUCCESS;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(FcmTokenUpdateJob.class.getSimpleName(), "IO Exception");
        }

        // Reached for a non-2xx reply, a rejected status or an IO error, so the job library
        // retries later.
        return Result.RESCHEDULE;
    }
}
