/*
 * Shows an alert dialog for renaming the workout session passed in the fragment arguments under
 * "session", prefilled with its current name. A text watcher keeps OK enabled only while the
 * trimmed name is non-empty. OK or the keyboard's Done action writes the name into the session and
 * hands it to the host activity, which must implement SessionListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calvinix.lechalapp.R;
import com.google.android.material.textfield.TextInputLayout;

import calvinix.lechal.pod.retrofit.response.Session;

import androidx.appcompat.app.AlertDialog;

public class RenameWorkoutDialog extends BaseDialogFragment {

    public TextInputLayout nameLayout;
    public Session session;
    /**
     * Set from the host context in onAttach; saveWorkout skips saving when it is null.
     */
    public SessionListener listener;
    /**
     * Created in onCreateDialog; the watcher reaches the OK button through it.
     */
    public AlertDialog dialog;

    /**
     * Callback for results from the DialogFragment to the parent
     */
    public interface SessionListener {
        void onSessionSaved(Session session);
    }

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //leave blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text, such as three spaces, counts as empty and disables OK.
            if(s.toString().trim().isEmpty()){
                nameLayout.setError("Enter workout name");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            else {
                nameLayout.setError("");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //leave blank
        }
    };

    /**
     * Static entry used by the Done action; it only forwards to saveWorkout.
     */
    public static void submitWorkout(RenameWorkoutDialog workoutDialog) {
        workoutDialog.saveWorkout();
    }

    /**
     * Stores the untrimmed field text, so leading or trailing spaces stay in the name. It changes
     * the argument's session object itself before passing it on.
     */
    public final void saveWorkout() {
        hideKeyboard();
        if(listener!=null) {
            session.setName(nameLayout.getEditText().getText().toString());
            listener.onSessionSaved(session);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            listener = (SessionListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement " + SessionListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_edit_tag_dialog, null);
        builder.setView(view);
        builder.setTitle("Rename workout");
        // Requires an arguments bundle holding a parcelable under "session"; without one, this
        // line or the setText below fails.
        session = getArguments().getParcelable("session");

        nameLayout = view.findViewById(R.id.input_layout_name);
        nameLayout.setHint("Name of the workout");
        final EditText editText = nameLayout.getEditText();
        editText.setText(session.getName());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key is ignored on text that is blank after trimming, like the OK
                // button check.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Saves before dismissing, while the dialog still has its focused view for
                    // hideKeyboard.
                    submitWorkout(RenameWorkoutDialog.this);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // The watcher is added after the prefilled text is set, so that setText does not run it
        // before dialog has been assigned.
        editText.addTextChangedListener(nameWatcher);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveWorkout();
            }
        });
        // Cancel only closes the dialog; the session is not touched.
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        return dialog;
    }
}
