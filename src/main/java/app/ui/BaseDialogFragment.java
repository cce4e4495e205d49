/*
 * Base dialog fragment with one helper that hides the soft keyboard using the window token of
 * whichever view in the dialog has focus; with no focused view it does nothing.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    public void hideKeyboard() {
        if (getDialog().getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().
                    getWindowToken(), 0);
        }
    }
}
