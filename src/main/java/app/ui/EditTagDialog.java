/*
 * Dialog fragment for renaming a tagged place. showEditTag passes the Place in the arguments under
 * "place", onCreateDialog reads it and pre-fills the field, and the hosting context must implement
 * OnTagEditListener. OK or the keyboard's Done action calls saveTag. saveTag rejects a name
 * already used by a stored favourite, compared case-insensitively, and otherwise sets the place's
 * mock name and hands it to the listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.calvinix.lechalapp.R;
import com.google.android.material.textfield.TextInputLayout;

import calvinix.lechal.pod.location_data_models.Place;

import app.data.LocalDataStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class EditTagDialog extends BaseDialogFragment {
    public OnTagEditListener listener;
    public TextInputLayout inputLayout;
    public EditText tagNameInput;
    public Place place;
    public AlertDialog dialog;

    /**
     * This watcher reads both inputLayout and dialog. It is only attached after the initial
     * setText, so it cannot fire before onCreateDialog has assigned them.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(s)) {
                inputLayout.setError("Enter tag name");
                // Disabling OK while the field is empty stops an empty name from being saved
                // through the button.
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

    /**
     * The place travels as a Parcelable in the fragment arguments, so onCreateDialog can read it
     * back under the same "place" key.
     */
    public static void showEditTag(FragmentManager fragmentManager, Place place) {
        EditTagDialog dialog = new EditTagDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("place", place);
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, "editTag");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host activity that does not implement the interface fails here, with a message
            // naming the interface, rather than later when a tag is saved.
            listener = (OnTagEditListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    OnTagEditListener.class.getName());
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
        builder.setTitle("Edit Tag");

        place = getArguments().getParcelable("place");

        inputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        inputLayout.setHint("Name of the tag");
        tagNameInput = inputLayout.getEditText();
        // setText is called before addTextChangedListener so the pre-fill does not trigger the
        // watcher while dialog is still null.
        tagNameInput.setText(place.getName());
        tagNameInput.addTextChangedListener(textWatcher);

        tagNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // An empty field or any action other than Done returns false, which leaves the
                // event to the default handling.
                if (TextUtils.isEmpty(tagNameInput.getText().toString())) {
                    return false;
                }

                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }

                saveTag();

                // Unlike the OK button, an editor action does not close an AlertDialog by itself,
                // so it is dismissed here explicitly.
                dismiss();

                return true;
            }
        });

        // Set a positive button
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> saveTag());
        builder.setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();

        return dialog;
    }

    public final void saveTag() {
        hideKeyboard();

        Context context = getContext();

        LocalDataStore localDataStore = new LocalDataStore(context);

        // Reject a name that a saved place already uses
        List<Place> places = localDataStore.getFavouritePlaces();
        if (places.size() > 0) {

            for (Place p : places) {

                // For example, typing "home" matches a stored mock name "Home"; the toast shows
                // "Home already set" and the method returns without calling the listener.
                if (p.getMockName().equalsIgnoreCase(tagNameInput.getText().toString())) {
                    Toast.makeText(getContext(), p.getMockName()+" already set", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The mock name is only changed when a listener exists, so the place object is left
        // untouched otherwise.
        if (listener != null) {

            place.setMockName(tagNameInput.getText().toString());
            listener.onTagEdited(place);
        }
    }

    public interface OnTagEditListener {
        void onTagEdited(Place place);
    }
}
