/*
 * Resets a forgotten password in two steps on one screen. The send card checks that an email was
 * entered and requests an OTP; when sendOtpCallback sees a success status, it hides that card and
 * shows the OTP fields and the reset card. The reset card checks the email, OTP and both password
 * fields in order and sends the reset only when the two passwords match. resetPasswordCallback
 * closes the activity on a success status. Both requests need a network connection, show progress
 * first and hide it in every response and failure branch.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.ui.DialogLauncher;
import app.ui.ForgetPasswordFifthFieldFocusListener;
import app.ui.ForgetPasswordFirstFieldFocusListener;
import app.ui.ForgetPasswordFourthFieldFocusListener;
import app.ui.ForgetPasswordSecondFieldFocusListener;
import app.ui.ForgetPasswordThirdFieldFocusListener;
import app.ui.ToolbarActivity;
import app.api.ApiClient;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.retrofit.LechalService;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;

import java.io.IOException;

import app.route.util.AppUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Values are trimmed before they are checked and sent, so leading or trailing spaces never
     * become part of a password.
     */
    public EditText emailField,otpField,passwordField,reEnterPasswordField;
    public ImageView passwordToggle;
    public CardView resetCard,sendEmailCard;
    public LinearLayout otpLayout;
    /**
     * Tracks whether reEnterPasswordField shows plain text; it starts false, matching the 0.5
     * alpha set in onCreate.
     */
    public boolean passwordVisible = false;
    /**
     * Set in onCreate; onClick calls it without a null check.
     */
    public LechalService service;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llsendEmail:
                String emailId = emailField.getText().toString().trim();
                // Only emptiness is checked here; the address format is left to the server.
                if (TextUtils.isEmpty(emailId)){
                    emailField.setError("Please enter valid mailId");
                }else{
                    // Progress is shown before the connectivity check and hidden again if the
                    // device is offline.
                    showProgress("Please wait...");
                    if (AppUtils.isNetworkConnected(this))
                        service.sendOTP(emailId, 112)
                                .enqueue(sendOtpCallback);
                    else {
                        hideProgress();
                        Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.llReRegistarion:
                String emailId_r = emailField.getText().toString().trim();
                String otp = otpField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String reEnterPassword = reEnterPasswordField.getText().toString().trim();
                // The checks stop at the first empty field, so only one error shows at a time.
                if (TextUtils.isEmpty(emailId_r)){
                    emailField.setError("Please enter emailId");
                }else if (TextUtils.isEmpty(otp)){
                    otpField.setError("Please enter OTP");
                }else if (TextUtils.isEmpty(password)){
                    passwordField.setError("Please enter Password");
                }else if (TextUtils.isEmpty(reEnterPassword)){
                    reEnterPasswordField.setError("Please enter Password");
                }else if (password.equals(reEnterPassword)) {
                    boolean isInternet = AppUtils.isNetworkConnected(this);
                    showProgress("Please wait...");
                    if (isInternet)
                        service.forgetPassword(emailId_r, otp, password, reEnterPassword, 113)
                                .enqueue(resetPasswordCallback);
                    else {
                        hideProgress();
                        Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"Passwords doesn't match",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnReEnterPassword1:
                // Only the re-entered field toggles. A null transformation shows its text in plain
                // form, and a new PasswordTransformationMethod masks it again.
                if (passwordVisible) {
                    passwordToggle.setAlpha((float) 0.5);
                    reEnterPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordToggle.setAlpha((float) 1.0);
                    reEnterPasswordField.setTransformationMethod(null);
                }
                passwordVisible = !passwordVisible;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        service = ApiClient.getInstance().lechalService;
        emailField = (EditText)findViewById(R.id.edtEmailId);
        otpField = (EditText)findViewById(R.id.edtOtp);
        passwordField = (EditText)findViewById(R.id.edtPassword);
        reEnterPasswordField = (EditText)findViewById(R.id.edtReEnterPassword);
        passwordToggle = (ImageView) findViewById(R.id.btnReEnterPassword1);
        sendEmailCard = (CardView) findViewById(R.id.llsendEmail);
        resetCard = (CardView) findViewById(R.id.llReRegistarion);
        otpLayout = (LinearLayout) findViewById(R.id.llOtp);

        sendEmailCard.setOnClickListener(this);
        resetCard.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        // Dims the toggle to match the hidden state that passwordVisible false stands for.
        passwordToggle.setAlpha((float) 0.5);
        emailField.setOnFocusChangeListener(new ForgetPasswordFirstFieldFocusListener(this));
        otpField.setOnFocusChangeListener(new ForgetPasswordSecondFieldFocusListener(this));
        passwordField.setOnFocusChangeListener(new ForgetPasswordThirdFieldFocusListener(this));
        reEnterPasswordField.setOnFocusChangeListener(new ForgetPasswordFourthFieldFocusListener(this));
        passwordToggle.setOnFocusChangeListener(new ForgetPasswordFifthFieldFocusListener(this));
    }

    public Callback<ResponseBody> sendOtpCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                hideProgress();
                ResponseBody responseBody = response.body();
                try {
                    // The raw body is read as a string and parsed by hand, so the JSON must carry
                    // a status key. A missing key, bad JSON or a read failure is only printed and
                    // leaves the screen unchanged.
                    String responseString = AppUtils.readStream(responseBody.byteStream());
                    Log.e("ResponseValidator", "OTP" + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // On success the first step is hidden and the OTP and reset controls
                        // appear; this is the only path that makes the reset card visible.
                        if (jsonObject.getString("status").equals(ResponseValidator.SUCCESS)) {
                            Toast.makeText(ForgetPasswordActivity.this, "Password sent to your mail", Toast.LENGTH_LONG).show();
                            sendEmailCard.setVisibility(View.GONE);
                            otpLayout.setVisibility(View.VISIBLE);
                            resetCard.setVisibility(View.VISIBLE);

                        } else {
                            // A non-success status must carry an error key, whose text is shown in
                            // a dialog with id -1.
                            String message = jsonObject.getString("error");
                            if (message == null) {
                                message = "Sorry, something went wrong.";
                            }
                            DialogLauncher.Companion.show(ForgetPasswordActivity.this.getSupportFragmentManager(), "Error", message, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ResponseBody responseBody = response.errorBody();
                hideProgress();
                Toast.makeText(ForgetPasswordActivity.this, "Error " + responseBody, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            hideProgress();
            Toast.makeText(ForgetPasswordActivity.this, "Error " + t.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("OTP", "RESPONSE::" + t.getMessage());
        }
    };
    public Callback<ResponseBody> resetPasswordCallback= new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                hideProgress();
                ResponseBody responseBody = response.body();
                try {
                    String responseString = AppUtils.readStream(responseBody.byteStream());
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only a success status closes the screen; any other status leaves it open
                    // with no message.
                    if (jsonObject.getString("status").equals(ResponseValidator.SUCCESS)) {
                        finish();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ResponseBody responseBody = response.errorBody();
                hideProgress();
                Toast.makeText(ForgetPasswordActivity.this, "Error" + responseBody, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            hideProgress();
            // Failures go to showError after the progress is hidden.
            showError(t);
        }
    };
}
