package app.ui;

import android.view.View;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ForgetPasswordActivity;

/**
 * Switches the background of the activity's second field when it gains or
 * loses focus.
 */
public class ForgetPasswordSecondFieldFocusListener implements View.OnFocusChangeListener {

    /**
     * Holds the activity whose second field this listener restyles on focus change.
     */
    public final ForgetPasswordActivity activity;

    /**
     * @param activity to be associated with
     */
    public ForgetPasswordSecondFieldFocusListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus shows the focused background, and losing focus restores the normal one.
            activity.otpField.setBackgroundResource(R.drawable.edittext_bg_focused);
        } else {
            activity.otpField.setBackgroundResource(R.drawable.edittext_bg_normal);
        }
    }
}
