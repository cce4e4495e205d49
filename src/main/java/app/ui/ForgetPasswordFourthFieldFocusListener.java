package app.ui;

import android.view.View;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ForgetPasswordActivity;

/**
 * Switches the background of the activity's fourth field when it gains or
 * loses focus.
 */
public class ForgetPasswordFourthFieldFocusListener implements View.OnFocusChangeListener {

    /**
     * Holds the activity whose fourth field this listener restyles on focus change.
     */
    public final ForgetPasswordActivity activity;

    /**
     * @param activity to be associated with
     */
    public ForgetPasswordFourthFieldFocusListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus shows the focused background, and losing focus restores the normal one.
            activity.reEnterPasswordField.setBackgroundResource(R.drawable.edittext_bg_focused);
        } else {
            activity.reEnterPasswordField.setBackgroundResource(R.drawable.edittext_bg_normal);
        }
    }
}
