/*
 * Asks the server to send a one-time code to an email address, then collects the code the user
 * types. onCreate reads the address from the "email" extra and enqueues sendOTP with
 * sendOtpCallback, which hides the progress indicator and shows a toast on failure. The submit
 * button returns the typed code to the calling activity as the "otp" result extra. The clear
 * button closes the screen without setting a result.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.api.ApiClient;

import com.calvinix.lechalapp.R;

import java.io.IOException;

import app.route.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailOtpVerification extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = EmailOtpVerification.class.getSimpleName();
    public Unbinder unbinder;

    public ImageView mImageViewClear;

    public ImageView mImageViewOtpSubmit;

    public EditText mEditTextOtpVerification;

    public String otp = null;
    public String email;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        unbinder = ButterKnife.bind(this);
        // The starting intent must carry extras containing an "email" string; with no extras,
        // getExtras returns null and this line throws.
        email= getIntent().getExtras().getString("email");

        showProgress("Sending otp...");
        // The request runs asynchronously, and both callback methods hide the progress shown
        // above.
        ApiClient.getInstance().lechalService.sendOTP(email, 122).enqueue(sendOtpCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvOtpSubmit:
                if (TextUtils.isEmpty(mEditTextOtpVerification.getText().toString())) {
                    mEditTextOtpVerification.setError("Enter code");
                    return;
                }
                // The code is not checked here; the caller receives it in the "otp" extra with
                // RESULT_OK.
                otp = mEditTextOtpVerification.getText().toString();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("otp", otp);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;

            case R.id.imvClear:
                // No result is set, so the caller gets the activity's default, RESULT_CANCELED.
                finish();
                break;
        }
    }

    public Callback<ResponseBody> sendOtpCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            hideProgress();
            // A non-successful HTTP response only hides the progress indicator and shows no
            // message.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                try {
                    String string = AppUtils.readStream(body.byteStream());
                    JSONObject jsonObject = new JSONObject(string);
                    String status = jsonObject.optString("status", "");
                    // Any status other than "150", including a missing one read as "", shows the
                    // server's "error" text or a default message.
                    if (!status.equalsIgnoreCase("150")) {
                        String errorMessage = jsonObject.optString("error", "Please, try again.");
                        showToast(errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("Please, try again.");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Please, try again.");
                }

            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            hideProgress();
            // IOException covers network failures such as a missing connection; any other
            // throwable shows its own message.
            if (t instanceof IOException) {
                showToast("No Internet, please try again");
            } else {
                showToast(t.getMessage());
            }
            Log.d(TAG, "onFailure" + t.getMessage());
        }
    };
}
