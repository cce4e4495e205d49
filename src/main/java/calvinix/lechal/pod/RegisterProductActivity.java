/*
 * Registration moves through two kept fields and two request codes. submit checks the form, stores
 * it in details with type "103" and sends it with validateCallback, which opens
 * EmailOtpVerification under REQUEST_OTP. That result sends a copy of details with type "102" and
 * the returned code through registerCallback. registerCallback keeps the reply in registration and
 * opens PodsConnectionActivity under REQUEST_PODS. That result then hands registration to
 * LoginActivity.signIn.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.api.ApiClient;
import app.format.Prefs;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;

import calvinix.lechal.pod.beans.RegistrationDetails;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

/**
 * Registers the product's owner in four steps: the server checks that the email is free,
 * EmailOtpVerification returns the code mailed to it, the registration with that code is sent, and
 * PodsConnectionActivity pairs the pods before the new user is signed in. The views are bound by RegisterProductActivity_ViewBinding.
 */
public class RegisterProductActivity extends BaseFragmentActivity {

    /**
     * The two request codes tell onActivityResult which screen returned, so they must stay
     * distinct.
     */
    public static final int REQUEST_OTP = 1;
    public static final int REQUEST_PODS = 2;

    public EditText edtFirstName;
    public EditText edtLastName;
    public EditText edtEmailId;
    public EditText edtProductPassword;
    public ImageView btnPassword;

    /**
     * Starts false to match the 0.5 alpha set on btnPassword in onCreate; each tap flips it
     * together with the alpha and the masking.
     */
    public boolean passwordVisible = false;
    /**
     * Set only when submit passes every check. validateCallback reads its email, and the code step
     * needs it non-null before it registers.
     */
    public RegistrationDetails details;
    /**
     * The registration success reply, which LoginActivity.signIn reads as userId and user. It
     * stays null until registerCallback succeeds, so a pods result before then is ignored.
     */
    public JSONObject registration;
    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_product);
        unbinder = ButterKnife.bind(this);
        btnPassword.setAlpha((float) 0.5);
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPassword:
                // A null transformation shows the password as typed, and a new
                // PasswordTransformationMethod masks it again.
                if (passwordVisible) {
                    btnPassword.setAlpha((float) 0.5);
                    edtProductPassword.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    btnPassword.setAlpha((float) 1.0);
                    edtProductPassword.setTransformationMethod(null);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.imvSubmit:
                submit();
                break;
            // Only the four fields are emptied; details and registration keep whatever an earlier
            // submit or reply left in them.
            case R.id.imvClear:
                edtFirstName.setText("");
                edtLastName.setText("");
                edtEmailId.setText("");
                edtProductPassword.setText("");
                break;
            case R.id.txtHyp:
                // Back to the login screen that opened this one.
                finish();
                break;
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        v.setBackgroundResource(hasFocus ? R.drawable.edittext_bg_focused : R.drawable.edittext_bg_normal);
    }

    /**
     * The checks stop at the first failing field, so only one error shows at a time.
     */
    public void submit() {
        String firstName = edtFirstName.getText().toString().trim();
        String lastName = edtLastName.getText().toString().trim();
        String email = edtEmailId.getText().toString().trim();
        String password = edtProductPassword.getText().toString().trim();
        // Fields are trimmed first, so an entry of only spaces counts as empty.
        if (TextUtils.isEmpty(firstName)) {
            edtFirstName.setError("Please enter first name");
        } else if (TextUtils.isEmpty(lastName)) {
            edtLastName.setError("Please enter last name");
        } else if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edtEmailId.setError("Please enter valid mailId");
        } else if (TextUtils.isEmpty(password)) {
            edtProductPassword.setError("Please enter Password");
        } else if (!AppUtils.isNetworkConnected(this)) {
            showToast("No internet connection");
        } else {
            // A new object on each passing submit, so a second submit replaces what the code step
            // will later copy.
            details = new RegistrationDetails();
            details.type = "103";
            details.firstName = firstName;
            details.lastName = lastName;
            details.email = email;
            details.password = password;
            showProgress("Please wait...");
            ApiClient.getInstance().lechalService.registerOrValidate(details).enqueue(validateCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pods step may be skipped: pods can be added later from the main screen.
        if (requestCode == REQUEST_PODS && registration != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The paired pod's address comes back in the "bleDevice" extra and is stored only
                // on RESULT_OK.
                Prefs.setPodsMacId(this, data.getStringExtra("bleDevice"));
            }
            try {
                // Runs for any result code, so cancelling the pods step still signs in; signIn
                // stores the user, schedules the sync jobs and leaves through goOn.
                LoginActivity.signIn(this, registration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The pods branch above is a separate if, not an else, but only one request code can match
        // a given result.
        if (requestCode == REQUEST_OTP && resultCode == Activity.RESULT_OK && details != null) {
            // The Gson round trip copies details, so the copy's type "102" and otp leave the kept
            // details at type "103" for any later attempt.
            RegistrationDetails registration = new Gson().fromJson(new Gson().toJson(details), RegistrationDetails.class);
            registration.type = "102";
            registration.otp = data.getStringExtra("otp");
            showProgress("Registering...");
            ApiClient.getInstance().lechalService.registerOrValidate(registration).enqueue(registerCallback);
        }
    }

    /**
     * The email is free: the code is mailed and entered on the next screen.
     */
    public Callback<ResponseBody> validateCallback = new ReplyCallback(this, "Register") {
        @Override
        public void onSuccess(JSONObject reply) {
            // The email is passed on so the code screen knows which address the code was mailed
            // to.
            Intent intent = new Intent(RegisterProductActivity.this, EmailOtpVerification.class);
            intent.putExtra("email", details.email);
            startActivityForResult(intent, REQUEST_OTP);
        }
    };

    public Callback<ResponseBody> registerCallback = new ReplyCallback(this, "Register") {
        @Override
        public void onSuccess(JSONObject reply) {
            // Registered: the new owner's pods are found and paired next.
            registration = reply;
            // The result of this screen comes back to onActivityResult under REQUEST_PODS.
            startActivityForResult(PodsConnectionActivity.Companion.createIntent(RegisterProductActivity.this), REQUEST_PODS);
        }
    };
}
