/*
 * Asks for a name for the finished workout, prefilled from AppUtils.greetingWithTime, and reports
 * the result to the host activity bound in onAttach. The Save button or the keyboard Done action
 * calls onSave with the typed name, and "Don't save" calls onCanceled. Back presses, outside taps
 * and cancellation are blocked, so one of those paths must close the dialog. A text watcher keeps
 * Save disabled while the name is blank.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvinix.lechalapp.R;

import app.ui.BaseDialogFragment;
import app.format.AppUtils;

public class SaveWorkoutDialogFragment extends BaseDialogFragment {

    public interface SaveWorkoutListener {
        void onSave(String status);

        void onCanceled();
    }

    public SaveWorkoutListener listener;
    public EditText sessionTimeInput;
    /**
     * Kept in a field because textWatcher needs it to reach the positive button. It is assigned at
     * the end of onCreateDialog.
     */
    public AlertDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SaveWorkoutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + SaveWorkoutListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Save workout");
        View view = getActivity().getLayoutInflater().inflate(R.layout.save_session_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        sessionTimeInput = view.findViewById(R.id.edtSessionTime);
        String sessionTime = AppUtils.greetingWithTime();
        // The prefill happens before textWatcher is attached, so this setText does not reach the
        // watcher while dialog is still null.
        sessionTimeInput.setText(sessionTime);
        sessionTimeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action saves only when the field is not empty or
                // whitespace-only; otherwise the event is left unhandled.
                if (TextUtils.isEmpty(sessionTimeInput.getText().toString().trim())) {
                    return false;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveWorkout(SaveWorkoutDialogFragment.this);
                    // An editor action does not close the dialog the way a button click does, so
                    // the dialog is dismissed here after saving.
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        sessionTimeInput.addTextChangedListener(textWatcher);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                saveWorkout(SaveWorkoutDialogFragment.this);
            }
        });
        builder.setNegativeButton("Don't save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                listener.onCanceled();
            }
        });
        // Consumes the back key so the dialog stays open. Together with the cancel flags below,
        // only the buttons or Done can end it.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog = builder.create();
        // These flags on the created dialog block cancellation by back and by outside taps.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check uses the trimmed text: a name of only spaces disables Save, and any other
            // character enables it.
            if (s.toString().trim().isEmpty()) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by the Save button and the Done action. It hides the keyboard through the base class,
     * then passes the field text to onSave without trimming it.
     */
    public static void saveWorkout(SaveWorkoutDialogFragment fragment) {
        fragment.hideKeyboard();
        String sessionName = fragment.sessionTimeInput.getText().toString();
        fragment.listener.onSave(sessionName);
    }

}
