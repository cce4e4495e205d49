package app.ui;

import android.view.View;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ForgetPasswordActivity;

/**
 * Switches the background of the activity's first field when it gains or
 * loses focus.
 */
public class ForgetPasswordFirstFieldFocusListener implements View.OnFocusChangeListener {

    /**
     * Holds the activity so its field can be restyled. This listener is tied to that one activity.
     */
    public final ForgetPasswordActivity activity;

    /**
     * @param activity to be associated with
     */
    public ForgetPasswordFirstFieldFocusListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus shows the focused background, and losing focus restores the normal one.
        if (hasFocus) {
        	// background of focused editText
            activity.emailField.setBackgroundResource(R.drawable.edittext_bg_focused);
        } else {
        	// default background of editText
            activity.emailField.setBackgroundResource(R.drawable.edittext_bg_normal);
        }
    }
}
