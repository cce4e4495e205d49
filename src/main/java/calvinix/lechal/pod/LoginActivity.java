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

import com.calvinix.lechalapp.R;
import com.facebook.login.widget.LoginButton;

import butterknife.ButterKnife;
import butterknife.Unbinder;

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

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
                }
                break;
        }
    }

    /**
     * Focus shows the focused background, and losing focus restores the normal one.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        v.setBackgroundResource(hasFocus ? R.drawable.edittext_bg_focused : R.drawable.edittext_bg_normal);
    }
}
