package calvinix.lechal.pod;

import app.route.util.AppUtils;
import app.ui.DialogLauncher;

import calvinix.lechal.pod.retrofit.response.ResponseValidator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads a reply of the server after hiding the screen's progress: a success status goes to
 * onSuccess, any other to onRefused (by default the server's error text in a dialog with the
 * screen's title).
 */
public abstract class ReplyCallback implements Callback<ResponseBody> {
    public final BaseFragmentActivity activity;
    public final String title;

    public ReplyCallback(BaseFragmentActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public abstract void onSuccess(JSONObject reply) throws JSONException;

    /** A reply without a success status; the sign-in screens show its error text in a dialog. */
    public void onRefused(JSONObject reply) {
        DialogLauncher.Companion.show(activity.getSupportFragmentManager(), title,
                reply.optString("error", "Sorry, something went wrong."), -1);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        activity.hideProgress();
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        try {
            JSONObject json = new JSONObject(AppUtils.readStream(body.byteStream()));
            if (ResponseValidator.isSuccessStatus(json.optString("status"))) {
                onSuccess(json);
            } else {
                onRefused(json);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            activity.showToast("Please, try again.");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        activity.hideProgress();
        activity.showError(t);
    }
}
