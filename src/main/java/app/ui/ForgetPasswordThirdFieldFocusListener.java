package app.ui;

import android.view.View;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ForgetPasswordActivity;

/**
 * Switches the background of the activity's third field when it gains or
 * loses focus.
 */
public class ForgetPasswordThirdFieldFocusListener implements View.OnFocusChangeListener {

    /**
     * Holds the activity whose third field this listener restyles on focus change.
     */
    public final ForgetPasswordActivity activity;

    /**
     * @param activity to be associated with
     */
    public ForgetPasswordThirdFieldFocusListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus shows the focused background, and losing focus restores the normal one.
            activity.passwordField.setBackgroundResource(R.drawable.edittext_bg_focused);
        } else {
            activity.passwordField.setBackgroundResource(R.drawable.edittext_bg_normal);
        }
    }
}
