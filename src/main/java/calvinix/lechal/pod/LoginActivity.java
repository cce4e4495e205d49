package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.api.ApiClient;
import app.format.Prefs;
import app.job.FcmTokenUpdateJob;
import app.job.SyncSessionsJob;
import app.job.SyncTagsFromServerJob;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import calvinix.lechal.pod.beans.RegistrationDetails;
import calvinix.lechal.pod.server_models.User;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

/**
 * Signs the user in with email and password. The views and their click and focus handlers are
 * bound by LoginActivity_ViewBinding.
 */
public class LoginActivity extends BaseFragmentActivity {

    public EditText edtUserName;
    public EditText edtPassword;
    public ImageView btnPassword;
    public CardView llLogin;
    public LoginButton loginButton;

    /**
     * Tracks whether edtPassword shows plain text; it starts false, matching the 0.5 alpha set in
     * onCreate.
     */
    public boolean passwordVisible = false;
    public Unbinder unbinder;
    public CallbackManager callbackManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);
        btnPassword.setAlpha((float) 0.5);
        callbackManager = CallbackManager.Factory.create();
        loginButton.setPermissions("email");
        loginButton.registerCallback(callbackManager, facebookCallback);
        // A user who signed in before goes straight on.
        if (Prefs.getUserId(this) != null) {
            goOn(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPassword:
                // A null transformation shows the password in plain form, and a new
                // PasswordTransformationMethod masks it again.
                if (passwordVisible) {
                    btnPassword.setAlpha((float) 0.5);
                    edtPassword.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    btnPassword.setAlpha((float) 1.0);
                    edtPassword.setTransformationMethod(null);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.llLogin:
                String email = edtUserName.getText().toString().trim();
                String password = edtPassword.getText().toString().trim();
                // The checks stop at the first failing field, so only one error shows at a time.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    edtUserName.setError("Please enter valid mailId");
                } else if (TextUtils.isEmpty(password)) {
                    edtPassword.setError("Please enter Password");
                } else if (!AppUtils.isNetworkConnected(this)) {
                    showToast("No internet connection");
                } else {
                    showProgress("Signing in...");
                    ApiClient.getInstance().lechalService.loginUser(email, password, "101").enqueue(loginCallback);
                }
                break;
            case R.id.llRegistarion:
                startActivity(new Intent(this, RegisterProductActivity.class));
                break;
            case R.id.tvGamilLogin:
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    socialLogin("google", account.getId(), account.getEmail(), account.getGivenName(), account.getFamilyName());
                }
                break;
            case R.id.btnFBLogin:
                loginButton.performClick();
                break;
            case R.id.tvForgetPassword:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    /**
     * A success reply carries the user, who is signed in.
     */
    public Callback<ResponseBody> loginCallback = new ReplyCallback(this, "Login") {
        @Override
        public void onSuccess(JSONObject reply) throws JSONException {
            signIn(LoginActivity.this, reply);
        }
    };

    /**
     * A Facebook sign-in asks Facebook for the account's name and email, then signs in with the
     * server as that account.
     */
    public FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (me, response) ->
                    socialLogin("facebook", me.optString("id"), me.optString("email"),
                            me.optString("first_name"), me.optString("last_name")));
            Bundle fields = new Bundle();
            fields.putString("fields", "id,first_name,last_name,email");
            request.setParameters(fields);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            showError(error);
        }
    };

    /**
     * Signs in, registering the account on its first use, with an account from Facebook or Google.
     */
    public void socialLogin(String loginType, String socialId, String email, String firstName, String lastName) {
        RegistrationDetails details = new RegistrationDetails();
        details.type = "107";
        details.loginType = loginType;
        details.socialId = socialId;
        details.email = email;
        details.firstName = firstName;
        details.lastName = lastName;
        showProgress("Signing in...");
        ApiClient.getInstance().lechalService.fbGoogleIsLoginOrReg(details).enqueue(loginCallback);
    }

    /**
     * Keeps the signed-in user from a success reply ({userId, user}), schedules the jobs that fetch
     * the user's tags and workouts and send the push token, then leaves the sign-in screens.
     */
    public static void signIn(BaseFragmentActivity activity, JSONObject reply) throws JSONException {
        activity.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).edit()
                .putString("userID", reply.getString("userId")).apply();
        Prefs.setUser(activity, new Gson().fromJson(reply.getJSONObject("user").toString(), User.class));
        FcmTokenUpdateJob.scheduleTokenUpdate();
        SyncTagsFromServerJob.Companion.schedule();
        SyncSessionsJob.Companion.schedule();
        goOn(activity);
    }

    /**
     * The first time the disclaimer shows, and agreeing to it opens the main screen; after that the
     * main screen opens directly.
     */
    public static void goOn(BaseFragmentActivity activity) {
        boolean agreed = activity.getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getBoolean("disclaimer", false);
        activity.startActivity(agreed ? new Intent(activity, MainActivity.class)
                : DisclaimerActivity.newIntent(activity, false));
        activity.finish();
    }

    /**
     * Focus shows the focused background, and losing focus restores the normal one.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        v.setBackgroundResource(hasFocus ? R.drawable.edittext_bg_focused : R.drawable.edittext_bg_normal);
    }
}
