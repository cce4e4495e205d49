/*
 * Shows an alert dialog that asks for a geo-annotation name and reports the result to the host,
 * which must implement GeoAnnotationListener. onAttach stores the host as listener. onCreateDialog
 * builds the view and keeps the AlertDialog in the dialog field. The shared textWatcher then uses
 * nameLayout and dialog to show an error and to enable the Add button only while the field holds
 * text. Add passes the typed text to onNameEntered, and Cancel calls onCancel.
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

import com.calvinix.lechalapp.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AddGeoAnnotationDialog extends DialogFragment {
    public TextInputLayout nameLayout;
    public GeoAnnotationListener listener;
    public AlertDialog dialog;
    /**
     * Reads both nameLayout and dialog, so it relies on onCreateDialog having set them; that holds
     * because text is only typed once the dialog is showing. The -1 passed to getButton is
     * DialogInterface.BUTTON_POSITIVE, the Add button.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // A field emptied again, for example by deleting its last character, disables Add so
            // an empty name cannot be submitted.
            if (TextUtils.isEmpty(charSequence)) {
                nameLayout.setError("Enter geo-annotation name");
                dialog.getButton(-1).setEnabled(false);
            } else {
                nameLayout.setError("");
                dialog.getButton(-1).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public AddGeoAnnotationDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a message naming the required interface, instead of
            // failing later when a button is pressed.
            listener = (GeoAnnotationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + GeoAnnotationListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.fragment_edit_tag_dialog, null);
        builder.setView(dialogView);
        builder.setTitle("Add Geo-annotation");

        nameLayout =(TextInputLayout)dialogView.findViewById(R.id.input_layout_name);
        nameLayout.setHint("Name of the geo-annotation");
        nameLayout.getEditText().addTextChangedListener(textWatcher);

        DialogInterface.OnClickListener positiveClickedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNameEntered(nameLayout
                        .getEditText()
                        .getText()
                        .toString());
            }
        };
        builder.setPositiveButton("Add", positiveClickedListener);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });

        dialog = builder.create();
        // The positive button stays disabled until a name is typed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // AlertDialog creates its buttons only when it is shown, so Add has to be disabled
                // here rather than right after create().
                AddGeoAnnotationDialog.this.dialog.getButton(-1)
                        .setEnabled(false);
            }
        });

        return dialog;
    }

    public interface GeoAnnotationListener {
        public void onNameEntered(String name);
        public void onCancel();
    }
}
