/*
 * Dialog fragment for renaming a trail. The caller must put the current name in the arguments
 * under "trail". The dialog pre-fills the field with it, disables OK while the field is empty, and
 * on OK passes the edited text to the hosting context. That context must implement
 * OnTrailNameListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;
import com.google.android.material.textfield.TextInputLayout;

public class EditTrailDialog extends DialogFragment {
    public OnTrailNameListener listener;
    public TextInputLayout inputLayout;
    public AlertDialog dialog;

    /**
     * The watcher uses both inputLayout and dialog, and both are assigned in onCreateDialog before
     * any user edit can fire it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(s)) {
                inputLayout.setError("Enter trail name");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                inputLayout.setError("");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here with a message naming
            // OnTrailNameListener.
            listener = (OnTrailNameListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    OnTrailNameListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_edit_tag_dialog, null);
        builder.setView(view);

        // Set a title for alert dialog
        builder.setTitle("Edit Trail");

        // A missing "trail" argument leaves this null, and the length call two lines below would
        // then throw.
        String trail = getArguments().getString("trail");

        inputLayout = view.findViewById(R.id.input_layout_name);
        inputLayout.setHint("Name of the trail");
        EditText trailInput = inputLayout.getEditText();
        trailInput.setText(trail);
        // This places the cursor after the pre-filled name, so typing appends to it.
        trailInput.setSelection(trail.length());
        // Adding the watcher after setText keeps the pre-fill from firing it while dialog is still
        // null.
        trailInput.addTextChangedListener(textWatcher);

        // Set a positive button
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // This passes the current field text, which may differ from the original argument.
                listener.onTrailNamed(trailInput.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        // The dialog is stored so the watcher can reach its positive button.
        dialog = builder.create();

        return dialog;
    }

    public interface OnTrailNameListener {
        void onTrailNamed(String trail);
    }
}
