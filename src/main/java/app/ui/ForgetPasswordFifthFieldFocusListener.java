package app.ui;

import android.view.View;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ForgetPasswordActivity;

/**
 * Switches the background of the activity's fifth field when it gains or
 * loses focus.
 */
public class ForgetPasswordFifthFieldFocusListener implements View.OnFocusChangeListener {

    /**
     * Holds the activity whose fifth field this listener restyles on focus change.
     */
    public final ForgetPasswordActivity activity;

    /**
     * @param activity to be associated with
     */
    public ForgetPasswordFifthFieldFocusListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus shows the focused background, and losing focus restores the normal one.
            activity.passwordToggle.setBackgroundResource(R.drawable.edittext_bg_focused);
        } else {
            activity.passwordToggle.setBackgroundResource(R.drawable.edittext_bg_normal);
        }
    }
}
