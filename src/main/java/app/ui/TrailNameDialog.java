/*
 * Shows a dialog that asks for a trail name and offers two outcomes to the host activity, which
 * must implement TrailActionListener. Save passes the typed name to onTrailNameSaved, and Delete
 * trail calls onDeleteRequested. The field starts empty with Save disabled, and a text watcher
 * enables Save once any text is entered. The keyboard's Done action saves and dismisses like Save.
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

import androidx.appcompat.app.AlertDialog;

public class TrailNameDialog extends BaseDialogFragment {

    public TextInputLayout nameLayout;
    /**
     * Assigned in onCreateDialog; the watcher and the show listener reach the Save button through
     * it.
     */
    public AlertDialog dialog;
    /**
     * Assigned in onAttach from the host context; saveTrail and the Delete button call it
     * directly.
     */
    public TrailActionListener callback;

    public interface TrailActionListener {
        void onTrailNameSaved(String trailName);
        void onDeleteRequested();
    }

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only empty text disables Save; a single space is enough to enable it.
            if(TextUtils.isEmpty(s)){
                nameLayout.setError("Enter trail name");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            else {
                nameLayout.setError("");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static void submitTrail(TrailNameDialog trailDialog) {
        trailDialog.saveTrail();
    }

    /**
     * Hides the keyboard first, then passes the field text untrimmed.
     */
    public final void saveTrail() {
        hideKeyboard();
        callback.onTrailNameSaved(nameLayout.getEditText().getText().toString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            callback = (TrailActionListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement " + TrailActionListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_edit_tag_dialog, null);
        builder.setView(view);
        builder.setTitle("Save trail");

        nameLayout = view.findViewById(R.id.input_layout_name);
        nameLayout.setHint("Name of the trail");
        final EditText editText = nameLayout.getEditText();
        // The watcher only runs on later edits; the starting state of Save is set in the show
        // listener below.
        editText.addTextChangedListener(nameWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With empty text no action is consumed here, so Done neither saves nor dismisses.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Saving runs before dismiss, while the dialog still has its focused view for
                    // hideKeyboard.
                    submitTrail(TrailNameDialog.this);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveTrail();
                    }
                };
        builder.setPositiveButton("Save", positiveListener);
        DialogInterface.OnClickListener negativeListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks the host to delete without saving a name; the dialog then closes as
                        // after any button press.
                        callback.onDeleteRequested();
                    }
                };
        builder.setNegativeButton("Delete trail", negativeListener);
        dialog = builder.create();
        // Save starts disabled when the field is empty. The button only exists once the
        // dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TrailNameDialog.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(editText.getText()));
            }
        });
        return dialog;
    }
}
